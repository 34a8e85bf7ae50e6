/*
 * Hosts the create-or-edit form for an anagrafica. It takes the record, its sedi and the
 * launch-origin flags from the intent, and fills any gaps with an empty record and an empty list.
 * It then hands an UpdateContainer those flags as arguments, plus a client token. The token is
 * made only for new records, survives recreation through onSaveInstanceState, and is pushed again
 * into a restored container, so the container keeps the same value across recreation. Fragments
 * read the public fields through the activity.
 */
package app.landenor.syncrogest.anagrafiche.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.anagrafiche.updates.UpdateContainer;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.Sede;
import app.landenor.syncrogest.utils.common.MenuMap;

import java.util.ArrayList;
import java.util.UUID;

public class UpdateAnagrafica extends MenuActivity {

    public Anagrafica anagrafica;
    public ArrayList<Sede> sedi;
    public String frag_name;
    public boolean new_anagrafica_from_opportunity;
    public boolean newAnagraficaFromTask;

    String client_token = null;

    UpdateContainer fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_container);

        // Get bundle
        Intent bundle = getIntent();
        frag_name = bundle.getStringExtra("frag_name");
        // Both flags default to false when the launching intent omits them.
        newAnagraficaFromTask = bundle.getBooleanExtra("new_anagrafica_from_task",false);
        new_anagrafica_from_opportunity = bundle.getBooleanExtra("new_anagrafica_from_opportunity", false);
        anagrafica = (Anagrafica) bundle.getSerializableExtra("anagrafica");

        // A missing record means creation, and only then is a token made: a 36-character
        // upper-case UUID string. When an existing record is edited, client_token stays null
        // unless saved state supplies one.
        if(anagrafica == null){
            anagrafica = new Anagrafica();
            client_token = UUID.randomUUID().toString().toUpperCase();
        }

        // The serialized extra is cast without a check. An absent extra becomes an empty list, so
        // readers of sedi never see null.
        sedi = (ArrayList<Sede>) bundle.getSerializableExtra("sedi");

        if(sedi == null){
            sedi = new ArrayList<>();
        }

        // These arguments reach only a newly created container; a restored one keeps the arguments
        // it was first given.
        Bundle data = new Bundle();
        data.putBoolean("new_anagrafica_from_task", newAnagraficaFromTask);
        data.putBoolean("new_anagrafica_from_opportunity", new_anagrafica_from_opportunity);

        // A recreated activity keeps the token of the first instance, which the restored
        // container and its attachments already use.
        if(savedInstanceState != null){
            client_token = savedInstanceState.getString("client_token", client_token);
        }

        fragment = (UpdateContainer) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if(fragment == null){
            fragment = new UpdateContainer();
            fragment.setClient_token(client_token);
            fragment.setArguments(data);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        } else {
            // The restored container lost its token field; an insert would send a null client_token.
            fragment.setClient_token(client_token);
        }

        // Inflate menu.
        final FrameLayout menuLayout = findViewById(R.id.content_menu);
        getLayoutInflater().inflate(R.layout.sidebar_menu, menuLayout, true);

        // Init views and listeners
        initNavbarMenu();
        initMenu(false);
        changeActiveMenuButton(MenuMap.FRAGMENT_ANAGRAFICHE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        sendScreen(); // invio come pagina visita corrente
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the current token, null when editing, so the restore in onCreate can recover it
        // after recreation.
        outState.putString("client_token", client_token);
    }

    public String getClient_token() {
        return client_token;
    }

    /**
     * Replaces only the activity's copy. The value reaches a container in onCreate and is
     * persisted in onSaveInstanceState.
     */
    public void setClient_token(String client_token) {
        this.client_token = client_token;
    }
}
