/*
 * Hosts the product edit screen, and the create screen when no product is passed, around an
 * UpdateContainer fragment. A missing "prodotto" extra switches to creation mode: a blank Prodotto
 * is used and a random upper-case UUID becomes the client token. The token is written in
 * onSaveInstanceState and read back before the container is looked up, so a new or restored
 * container always receives the same token. Activity results are passed on to that container.
 */
package app.landenor.syncrogest.prodotto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.entities.CategoriaProdotto;
import app.landenor.syncrogest.entities.Marca;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.UnitaDiMisura;
import app.landenor.syncrogest.prodotto.updates.UpdateContainer;
import app.landenor.syncrogest.utils.common.MenuMap;

import java.util.ArrayList;
import java.util.UUID;

public class UpdateProdotto extends MenuActivity {

    /**
     * Static, so the value is shared by every instance of this class; each onCreate overwrites it
     * with the Intent extra or a new Prodotto.
     */
    public static Prodotto prodotto;
    public ArrayList<CategoriaProdotto> categorie;
    public ArrayList<Marca> marche;
    public ArrayList<UnitaDiMisura> unitaDiMisura;

    UpdateContainer fragment;
    String client_token;
    public String frag_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_container);

        Intent intent = getIntent();
        // The fragment path of the detail tab that was selected when UPDATE was pressed in
        // DettaglioContainer; it is null when the screen is opened without that extra.
        this.frag_name = intent.getStringExtra("frag_name");
        this.prodotto = (Prodotto) intent.getSerializableExtra("prodotto");
        //se prodotto è null siamo in fase di creazione
        if(this.prodotto == null){
            prodotto = new Prodotto();
            // Only creation mode gets a token here; when editing an existing product client_token
            // stays null unless a saved bundle supplies one.
            this.client_token = UUID.randomUUID().toString().toUpperCase();
        }
        this.categorie = (ArrayList<CategoriaProdotto>) intent.getSerializableExtra("categorie");
        if(categorie == null){
            //siccome categorie non può essere null lo inizializzo
            categorie = new ArrayList<>();
        }

        // A recreated activity keeps the token of the first instance, which the restored
        // container and its attachments already use.
        if(savedInstanceState != null){
            // In creation mode a recreated activity has just generated a fresh UUID above; the
            // saved one replaces it, and the default argument keeps the fresh one only if the key
            // is absent.
            client_token = savedInstanceState.getString("client_token", client_token);
        }

        // After recreation the restored container is found here by its frame id, so a new one is
        // built only on first creation.
        fragment = (UpdateContainer) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if(fragment == null){
            fragment = new UpdateContainer();
            fragment.setClient_token(client_token);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        } else {
            // The restored container lost its token field; an insert would send a null client_token.
            fragment.setClient_token(client_token);
        }

        //inflate del menu
        FrameLayout view_menu = findViewById(R.id.content_menu);
        getLayoutInflater().inflate(R.layout.sidebar_menu, view_menu, true);

        //inizializza icone menu laterale
        initNavbarMenu();

        //inizializza menu laterale
        initMenu(false);
        //imposta pulsante attivo (prodotti)
        changeActiveMenuButton(MenuMap.FRAGMENT_PRODOTTI);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field is assigned on both branches of onCreate, so it is set by the time results
        // arrive; every request code is forwarded unfiltered.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreen();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the token that the restore step in onCreate reads back.
        outState.putString("client_token", client_token);
    }

    public String getClient_token() {
        return client_token;
    }

    public void setClient_token(String client_token) {
        this.client_token = client_token;
    }
}
