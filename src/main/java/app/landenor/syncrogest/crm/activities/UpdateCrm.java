/*
 * Creates or edits a CRM opportunity through the crm UpdateContainer. A missing or unsaved
 * opportunity is replaced by a new Opportunita with a fresh client token, and it can be prefilled
 * from an "anagrafica" extra. The token goes into the saved state, is restored on recreation, and
 * is passed to the container each time the activity is created. Activity results set the
 * updActivity flag and are then forwarded to the container.
 */
package app.landenor.syncrogest.crm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.crm.updates.UpdateContainer;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.Contatto;
import app.landenor.syncrogest.entities.Fonte;
import app.landenor.syncrogest.entities.Opportunita;
import app.landenor.syncrogest.entities.Stato;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.utils.common.MenuMap;

import java.util.ArrayList;
import java.util.UUID;

public class UpdateCrm extends MenuActivity{

    public ArrayList<Anagrafica> utenti;// lista clienti
    public ArrayList<Utente> agenti;//lista agenti
    public ArrayList<Stato> stati;
    public ArrayList<Fonte> fonti;
    public ArrayList<Contatto> contatti;//lista contatti x cliente
    public ArrayList<Anagrafica> anagrafiche;//lista alias x contatti
    String client_token = null;
    public boolean updActivity = false;

    /**
     * Static, so it is shared by all instances; every onCreate overwrites the value any other
     * UpdateCrm instance would see.
     */
    public static Opportunita opportunita;
    public String frag_name;
	public UpdateContainer updateContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_container);

        Intent i = getIntent();
        frag_name = i.getStringExtra("frag_name");
        opportunita = null;
        opportunita = (Opportunita) i.getSerializableExtra("opportunita");

        // Only a new opportunity (none passed, or an unsaved one) gets a client token: an
        // uppercase random UUID in the form 8-4-4-4-12 hex digits. When editing an existing
        // opportunity, the token stays null.
        if(opportunita == null || opportunita.getOpportunita_id() <= 0){
            client_token = UUID.randomUUID().toString().toUpperCase();
            opportunita = new Opportunita();

            if(i.hasExtra("anagrafica")){
                Anagrafica anagrafica = (Anagrafica)i.getSerializableExtra("anagrafica");
                if(anagrafica!=null){
                    // The customer's anagrafica id fills both the client id and the anagrafica id;
                    // the remaining fields copy its contact and address data.
                    opportunita.setOpportunita_cliente_id(anagrafica.getAnagraficaId());
                    opportunita.setAnagrafica_id(anagrafica.getAnagraficaId());
                    opportunita.setAnagrafica_ragione_sociale(anagrafica.getAnagraficaRagioneSociale());
                    opportunita.setAnagrafica_cod_fisc(anagrafica.getAnagraficaCodiceFiscale());
                    opportunita.setAnagrafica_telefono(anagrafica.getAnagraficaTelefono());
                    opportunita.setAnagrafica_fax(anagrafica.getAnagraficaFax());
                    opportunita.setAnagrafica_email(anagrafica.getAnagraficaEmail());
                    opportunita.setAnagrafica_www(anagrafica.getAnagraficaWWW());
                    opportunita.setAnagrafica_indirizzo(anagrafica.getAnagraficaIndirizzo());
                    opportunita.setAnagrafica_cap(anagrafica.getAnagraficaCap());
                    opportunita.setAnagrafica_citta(anagrafica.getAnagraficaCitta());
                    opportunita.setAnagrafica_provincia(anagrafica.getAnagraficaProvincia());
                    opportunita.setAnagrafica_provincia_sigla(anagrafica.getAnagraficaProvinciaSigla());
                }
            }
        }

        if(savedInstanceState != null){
            // After recreation the saved token replaces the one just generated, so a new
            // opportunity keeps one token across recreations. For an existing opportunity the
            // saved token is null.
            client_token = savedInstanceState.getString("client_token");
            updateContainer = (UpdateContainer) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }

        // container di aggiornamento dell'opportunità
        if(updateContainer == null){
		// Only a newly built container gets the initial fragment name; a restored one gets just
		// the token again.
		updateContainer = new UpdateContainer();
        updateContainer.setClient_token(client_token);
        updateContainer.setInitialFragName(frag_name);
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, updateContainer).commit();
        } else {
            updateContainer.setClient_token(client_token);
        }

        FrameLayout frame_layout = (FrameLayout) findViewById(R.id.content_menu);
        getLayoutInflater().inflate(R.layout.sidebar_menu, frame_layout, true);

        initNavbarMenu();
        initMenu(false);
        changeActiveMenuButton(MenuMap.FRAGMENT_CRM);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("client_token", client_token);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // updActivity changes only on RESULT_OK with an upd_activity extra; otherwise it keeps its
        // earlier value.
        if(resultCode == Activity.RESULT_OK){
            if(data != null){
                if(data.hasExtra("upd_activity")){
                    updActivity = data.getBooleanExtra("upd_activity", false);
                }
            }
        }
        // Forwarded whatever the result code is. updateContainer is never null here because
        // onCreate always sets it.
        updateContainer.onActivityResult(requestCode, resultCode, data);
    }

    public void goToFirstTab(){
        try{
            // The container may be missing, and any exception it throws is only printed, so
            // callers never fail here.
            if(updateContainer!=null){
                updateContainer.goToFirstTab();
            }
        }catch (Exception je){
            je.printStackTrace();
        }
    }
    /**
     * The token is null when an existing opportunity is edited, until it is set here or restored.
     */
    public String getClient_token() {
        return client_token;
    }

    public void setClient_token(String client_token) {
        this.client_token = client_token;
    }
}
