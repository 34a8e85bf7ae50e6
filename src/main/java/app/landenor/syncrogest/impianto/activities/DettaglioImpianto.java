/*
 * Hosts the detail screen for one impianto. onCreate copies the impianto, its product list and any
 * notification data from the launching intent into public fields that the child fragments read
 * through getActivity(). It attaches a DettaglioContainer to the content frame unless one was
 * already restored, and adds the sidebar menu. Activity results go to the container, so an edit
 * made in UpdateImpianto reaches the page being shown.
 */
package app.landenor.syncrogest.impianto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.entities.Impianto;
import app.landenor.syncrogest.entities.NotificationData;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.impianto.details.DettaglioContainer;
import app.landenor.syncrogest.utils.common.MenuMap;

import java.util.ArrayList;

/**
 * Dettaglio impianto
 *
 */
public class DettaglioImpianto extends MenuActivity {

    public Impianto impianto;
    public ArrayList<Prodotto> prodotti;
    public NotificationData notificationData;

    DettaglioContainer fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_container);

        Intent i = getIntent();
        impianto = (Impianto)i.getSerializableExtra("impianto");
        prodotti = (ArrayList<Prodotto>)i.getSerializableExtra("prodotti");
        // notificationData stays null when the intent has no extras; DettaglioContainer checks it
        // to decide whether to open the notes page first.
        if(getIntent().getExtras() != null) notificationData = getIntent().getParcelableExtra("notificationData");

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = (DettaglioContainer) fragmentManager.findFragmentById(R.id.content_frame);

        // After a recreation the fragment manager has already restored the container, so a new one
        // is added only when none is found; adding it every time would stack two containers.
        if (fragment == null) {
            fragment = new DettaglioContainer();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.content_frame, fragment);
            transaction.commit();
        }

        FrameLayout customFrame = (FrameLayout) findViewById(R.id.content_menu);
        getLayoutInflater().inflate(R.layout.sidebar_menu, customFrame, true);

        initNavbarMenu();
        initMenu(false);
        changeActiveMenuButton(MenuMap.FRAGMENT_IMPIANTI);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The container starts UpdateImpianto through activity.startActivityForResult, so the
        // result arrives here and must be passed down by hand.
        fragment.onActivityResult(requestCode, resultCode, data);
    }


}
