/*
 * Hosts AddEventFragment so an event of an opportunity can be created or edited. The opportunity
 * and the event are read from the intent extras, and a blank Evento is used when none is passed.
 * They are kept in public fields that the fragment can read. The fragment is added only on a fresh
 * start, because after recreation the fragment manager restores it.
 */
package app.landenor.syncrogest.crm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.crm.updates.AddEventFragment;
import app.landenor.syncrogest.entities.Evento;
import app.landenor.syncrogest.entities.Opportunita;
import app.landenor.syncrogest.entities.TipologieEvento;
import app.landenor.syncrogest.entities.Utente;

import java.util.ArrayList;

public class AddEvent extends MenuActivity {
	public Opportunita opportunita;

    /**
     * Neither list is assigned in this class; both stay null until other code fills them.
     */
    public ArrayList<Utente> addetti;
    public ArrayList<TipologieEvento> tipologieEvento;

    public Evento evento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_container);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.navbar_main);

        Intent i = getIntent();
        this.opportunita = (Opportunita) i.getSerializableExtra("opportunita");

        this.evento = (Evento) i.getSerializableExtra("evento");
        if(this.evento == null){
            this.evento = new Evento();
        }
        // Skipping the add after recreation avoids placing a second fragment over the one the
        // manager restores.
        if (savedInstanceState == null) {
            AddEventFragment fragment = new AddEventFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }

        FrameLayout frame_layout = (FrameLayout) findViewById(R.id.content_menu);
        getLayoutInflater().inflate(R.layout.sidebar_menu, frame_layout, true);

        initNavbarMenu();
        initMenu(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
