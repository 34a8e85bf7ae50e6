/*
 * Hosts the create/edit screen for an impianto. onCreate takes the impianto from the intent, or
 * builds a new one with today's date, a fresh upper-case UUID client token and an optional
 * preselected client. It then gives the flags, token and initial page name to an UpdateContainer
 * fragment. impianto and prodotti_assegnati are static, so every instance shares them and each
 * onCreate overwrites them. onActivityResult records an upd_activity flag sent back by a child
 * screen and forwards every result to the container.
 */
package app.landenor.syncrogest.impianto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.Impianto;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.Sede;
import app.landenor.syncrogest.impianto.updates.UpdateContainer;
import app.landenor.syncrogest.utils.common.MenuMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class UpdateImpianto extends MenuActivity {
    /**
     * Static: any code can reach it through the class, and every onCreate replaces it.
     */
    public static Impianto impianto;
    public ArrayList<Sede> sedi;
    public ArrayList<Anagrafica> anagrafiche;
    public static ArrayList<Prodotto> prodotti_assegnati;
    /**
     * Null when the intent lacks the extra. Otherwise the extra is read with getSerializableExtra
     * and cast to String.
     */
    public String openProductWithId;

    public boolean updActivity = false;
    public String frag_name;

    /**
     * Only given a value when a new impianto is built, so it stays null while editing an existing
     * one.
     */
    public String client_token;
    public String getClient_token() {
        return client_token;
    }

    public void setClient_token(String client_token) {
        this.client_token = client_token;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_container);

        Intent i = getIntent();
        frag_name = i.getStringExtra("frag_name");
        newImpiantoFromTask = i.getBooleanExtra("new_impianto_from_task", false);
        openProductWithId = (i.hasExtra("openProductWithId") ? (String) i.getSerializableExtra("openProductWithId") : null);
        impianto = null;
        impianto = (Impianto)i.getSerializableExtra("impianto");

        if (impianto == null) {
            impianto = new Impianto();
            client_token = UUID.randomUUID().toString().toUpperCase();

            Calendar c = Calendar.getInstance();
            // Calendar.MONTH counts from 0, so it gets +1. Nothing is zero-padded: day 5 of the
            // third month gives "5/3/" followed by the year.
            String now = c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
            impianto.setImpiantoData(now);

            //Verifico presenza filtro cliente
            if(i.hasExtra("anagrafica_id")) {
                // The default 0 is never used, because the hasExtra check guarantees the extra is
                // present.
                int anagrafica_id = i.getIntExtra("anagrafica_id", 0);
                String anagrafica_ragione_sociale = i.getStringExtra("anagrafica_ragione_sociale");

                impianto.setImpiantoClienteId(anagrafica_id);
                impianto.setImpiantoAnagraficaRagioneSociale(anagrafica_ragione_sociale);
            }
        }

        prodotti_assegnati = (ArrayList<Prodotto>)i.getSerializableExtra("prodotti");
        // An empty list stands in for a missing extra, so later code can use the list without a
        // null check.
        if(prodotti_assegnati == null) prodotti_assegnati = new ArrayList<>();

        Bundle args = new Bundle();
        // A container can only already exist after a recreation, so the lookup is skipped on a
        // first start.
        updateContainer = savedInstanceState != null ? (UpdateContainer) getSupportFragmentManager().findFragmentById(R.id.content_frame) : null;
        boolean addContainer = updateContainer == null;
        if (addContainer) {
            updateContainer = new UpdateContainer();
            updateContainer.setArguments(args);
        }
        // These setters run on both new and restored containers. A restored container therefore
        // gets this onCreate's values, including a newly generated token when the intent holds no
        // impianto.
        updateContainer.setNewImpiantoFromTask(newImpiantoFromTask);
        updateContainer.setClient_token(client_token);
        updateContainer.setInitialFragName(frag_name);


        // Only a newly built container is added; a restored one is already attached to
        // content_frame.
        if (addContainer) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.content_frame, updateContainer);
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
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // updActivity changes only on RESULT_OK with the extra present; otherwise it keeps its
        // earlier value.
        if(resultCode == RESULT_OK && data != null) {
            if(data.hasExtra("upd_activity")) updActivity = data.getBooleanExtra("upd_activity", false);
        }

        // Every result is forwarded, whatever the result code or data.
        updateContainer.onActivityResult(requestCode, resultCode, data);
    }


    /* Flags and Static constants */
    public static final int REQUEST_CODE_ADD_PRODUCT = 1;
    /**
     * Read from the new_impianto_from_task extra and passed to the container; false when the extra
     * is absent.
     */
    public boolean newImpiantoFromTask;

    /* Activity Vars */
    public UpdateContainer updateContainer;
}
