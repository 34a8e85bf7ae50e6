/*
 * Shows the detail screen for one product. It reads the product, an optional category list and
 * optional notification data from the launching Intent into public fields, and the child fragments
 * read these through getActivity(). The DettaglioContainer is added only on first creation. After
 * that, the sidebar menu is inflated and initialised with the products button marked active.
 */
package app.landenor.syncrogest.prodotto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.entities.CategoriaProdotto;
import app.landenor.syncrogest.entities.NotificationData;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.prodotto.details.DettaglioContainer;
import app.landenor.syncrogest.utils.common.MenuMap;

import java.util.ArrayList;

public class DettaglioProdotto extends MenuActivity {

    public Prodotto prodotto;
    public ArrayList<CategoriaProdotto> categorie;
    public NotificationData notificationData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_container);

        Intent intent = getIntent();
        this.prodotto = (Prodotto) intent.getSerializableExtra("prodotto");
        // Stays null when the caller passes no "categorie" extra; in that case Descrizione
        // downloads the list and stores it back into this field.
        this.categorie = (ArrayList<CategoriaProdotto>) intent.getSerializableExtra("categorie");
        if(getIntent().getExtras() != null){
            this.notificationData = getIntent().getParcelableExtra("notificationData");
        }

        // A non-null bundle means the activity is being recreated and the fragment manager
        // restores the existing container, so adding another would stack a second one in
        // content_frame.
        if (savedInstanceState == null) {
            DettaglioContainer dettaglioContainer = new DettaglioContainer();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, dettaglioContainer).commit();
        }

        //inflate del menu
        FrameLayout view_menu = findViewById(R.id.content_menu);
        // The sidebar must be in the view hierarchy before initNavbarMenu and initMenu look up its
        // views.
        getLayoutInflater().inflate(R.layout.sidebar_menu, view_menu, true);

        //inizializza icone menu laterale
        initNavbarMenu();

        //inizializza menu laterale
        initMenu(false);
        //imposta pulsante attivo (prodotti)
        changeActiveMenuButton(MenuMap.FRAGMENT_PRODOTTI);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, not only on first creation.
        sendScreen();
    }


}
