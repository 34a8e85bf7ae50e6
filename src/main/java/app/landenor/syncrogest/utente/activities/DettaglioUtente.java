/*
 * Shows the user detail screen. It reads the Utente and Azienda passed as serializable extras into
 * public fields, which the detail fragments read by casting getActivity(). It adds a
 * DettaglioContainer fragment into content_frame and fills the sidebar with MenuActivity's
 * helpers.
 */
package app.landenor.syncrogest.utente.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.entities.Azienda;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.utente.details.DettaglioContainer;

public class DettaglioUtente extends MenuActivity {

    // vars
    public Utente utente;
    public Azienda azienda;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_container);

        Intent i = getIntent();
        this.utente = (Utente) i.getSerializableExtra("utente");
        this.azienda = (Azienda) i.getSerializableExtra("azienda");

        DettaglioContainer dettaglioContainer = new DettaglioContainer();

        // On recreation the fragment manager restores the earlier container by itself, so adding
        // one only on a fresh start keeps two containers from stacking in content_frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, dettaglioContainer)
                    .commit();
        }

        FrameLayout content_menu = (FrameLayout) findViewById(R.id.content_menu);
        getLayoutInflater().inflate(R.layout.sidebar_menu, content_menu, true);
        initNavbarMenu();
        initMenu(false);
        changeActiveMenuButtonWithFirst();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreen();
    }

}
