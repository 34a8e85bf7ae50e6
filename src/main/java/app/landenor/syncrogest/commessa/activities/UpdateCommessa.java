/*
 * Hosts the create and edit screen for a commessa inside the side-menu layout. With no commessa in
 * the intent it builds a new one: it generates an upper-case random UUID as the client token, sets
 * today's start date and may preset the client. The token is saved across recreation and handed to
 * the UpdateContainer, whether that container is new or restored. The container receives
 * new_commessa_from_task as an argument, and activity results are forwarded to it.
 */
package app.landenor.syncrogest.commessa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.commessa.updates.UpdateContainer;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.Commessa;
import app.landenor.syncrogest.utils.common.MenuMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class UpdateCommessa extends MenuActivity {

    public Commessa commessa;
    public boolean newCommessaFromTask = false;
    public ArrayList<Anagrafica> anagrafiche;
    /**
     * Set only for a new commessa or from saved state; it stays null when an existing commessa is
     * edited.
     */
    String client_token = null;
    public String frag_name;

    UpdateContainer fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_container);


        Intent intent = getIntent();
        this.frag_name = intent.getStringExtra("frag_name");
        this.newCommessaFromTask = intent.getBooleanExtra("new_commessa_from_task", false);

        // The assignment inside the condition keeps an incoming commessa as it is; only a missing
        // extra leads to a fresh object.
        if((commessa = (Commessa) intent.getSerializableExtra("commessa")) == null){
            commessa = new Commessa();

            client_token = UUID.randomUUID().toString().toUpperCase();

            Calendar cal = Calendar.getInstance();
            // Calendar months are zero-based, hence the +1. Fields are not zero-padded, so day 5
            // of the third month gives "5/3/" followed by the year.
            String today = cal.get(Calendar.DAY_OF_MONTH) + "/" +(cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.YEAR);
            commessa.setCommessaDataInizio(today);

            // The client is preset only when the caller passed anagrafica_id; the name is taken as
            // given and may be null.
            if(intent.hasExtra("anagrafica_id")){

                int anagrafica_id = intent.getIntExtra("anagrafica_id",0);
                String anagrafica_ragione_sociale = intent.getStringExtra("anagrafica_ragione_sociale");

                commessa.setCommessaClienteId(anagrafica_id);
                commessa.setCommessaRagioneSociale(anagrafica_ragione_sociale);
            }
        }


        // A recreated activity keeps the token of the first instance, which the restored
        // container and its attachments already use.
        if(savedInstanceState != null){
            client_token = savedInstanceState.getString("client_token", client_token);
        }

        // The arguments are attached only to a newly created container; a restored one keeps the
        // arguments it was created with.
        Bundle b = new Bundle();
        b.putBoolean("new_commessa_from_task", newCommessaFromTask);
        fragment = (UpdateContainer) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if(fragment == null){
            fragment = new UpdateContainer();
            fragment.setClient_token(client_token);
            fragment.setArguments(b);

            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        } else {
            // The restored container lost its token field; an insert would send a null client_token.
            fragment.setClient_token(client_token);
        }

        FrameLayout menuFrame = (FrameLayout) findViewById(R.id.content_menu);
        getLayoutInflater().inflate(R.layout.sidebar_menu, menuFrame, true);

        initNavbarMenu();
        initMenu(false);
        changeActiveMenuButton(MenuMap.FRAGMENT_COMMESSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(fragment != null){
            fragment.onActivityResult(requestCode,resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreen();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a recreated screen keeps using the same token.
        outState.putString("client_token", client_token);
    }

    public String getClient_token() {
        return client_token;
    }

    public void setClient_token(String client_token) {
        this.client_token = client_token;
    }
}
