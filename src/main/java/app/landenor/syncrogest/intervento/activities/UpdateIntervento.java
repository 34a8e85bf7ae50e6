/*
 * Opens the intervento editor for a new or an existing intervento and gathers its inputs into
 * public and static fields. onCreate either takes the Intervento from the intent or builds a new
 * one with a random client token and today's date. A new one can also get cliente, commessa and
 * impianto prefills and, when the autolocation preference allows, a geocoder position. onCreate
 * then loads assigned products, price lists, activities and ids to open, and reuses a restored
 * UpdateContainer or adds a new one. Activity results are noted in updActivity and forwarded to
 * the container, and getAttivita reads activities by position.
 */
package app.landenor.syncrogest.intervento.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.AttivitaIntervento;
import app.landenor.syncrogest.entities.AttivitaInterventoApiResponse;
import app.landenor.syncrogest.entities.Categoria;
import app.landenor.syncrogest.entities.Commessa;
import app.landenor.syncrogest.entities.Contatto;
import app.landenor.syncrogest.entities.Impianto;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.InterventoConfig;
import app.landenor.syncrogest.entities.ListinoProdotti;
import app.landenor.syncrogest.entities.Priorita;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.Sede;
import app.landenor.syncrogest.entities.Stato;
import app.landenor.syncrogest.intervento.updates.UpdateContainer;
import app.landenor.syncrogest.utils.common.ListUtils;
import app.landenor.syncrogest.utils.common.MenuMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class UpdateIntervento extends MenuActivity {

    public static final int REQUEST_CODE_ADD_PRODUCT = 1;
    public static final int REQ_ATTIVITA = 1023;

    public ArrayList<Anagrafica> anagrafiche;
    public ArrayList<Sede> sedi;
    public ArrayList<Contatto> contatti;
    public ArrayList<Impianto> impianti;
    public ArrayList<Commessa> commesse;
    public ArrayList<Stato> stati;
    public ArrayList<Categoria> categorie;
    public ArrayList<Priorita> priorita;

    /**
     * These statics are shared: onCreate replaces prodotti_assegnati and intervento, while
     * DettaglioIntervento reads intervento and writes attivitaInterventoApiResponse.
     */
    public static ArrayList<Prodotto> prodotti_assegnati;
    public static AttivitaInterventoApiResponse attivitaInterventoApiResponse;
    public static Intervento intervento;
    public static InterventoConfig interventoConfig;
    /**
     * Stays null when an existing intervento is edited; only a new one gets a token, which
     * onCreate passes to the container.
     */
    String client_token = null;

    public UpdateContainer updateContainer;

    public ArrayList<ListinoProdotti> listini;
    public ListinoProdotti listino_selezionato;

    public String frag_name;

    public boolean updActivity = false;

    public String[] fatturato_array;

    public String openTaskWithId;
    public String openProductWithId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared first, so activities left by an earlier screen are dropped; it is set again only
        // if the intent carries attivita_intervento.
        attivitaInterventoApiResponse = null;
        setContentView(R.layout.menu_container);
        Intent i = getIntent();
        frag_name = i.getStringExtra("frag_name");
        intervento = null;
        intervento = (Intervento) i.getSerializableExtra("intervento");
        if (intervento == null) {
            // Nuovo intervento
            client_token = UUID.randomUUID().toString().toUpperCase();
            intervento = new Intervento();
            Calendar cal = Calendar.getInstance();
            // Day and month are not zero-padded, and MONTH is zero-based, hence the +1: day 5 with
            // MONTH index 2 in year Y gives "5/3/Y".
            String data_oggi = "" + cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);
            intervento.setInterventoData(data_oggi);
            // Each prefill pair, an id and its label, is applied only when its id extra is
            // present, though the label is null if its own extra is missing.
            if (i.hasExtra("anagrafica_id")) {
                int anagrafica_id = i.getIntExtra("anagrafica_id", 0);
                String anagrafica_ragione_sociale = i.getStringExtra("anagrafica_ragione_sociale");
                intervento.setInterventoClienteId(anagrafica_id);
                intervento.setInterventoAnagraficaRagioneSociale(anagrafica_ragione_sociale);
            }
            if (i.hasExtra("commessa_id")) {
                int commessa_id = i.getIntExtra("commessa_id", 0);
                String commessa_titolo = i.getStringExtra("commessa_titolo");
                intervento.setInterventoCommessaId(commessa_id);
                intervento.setInterventoCommessaTitolo(commessa_titolo);
            }
            if (i.hasExtra("impianto_id")) {
                int impianto_id = i.getIntExtra("impianto_id", 0);
                String impianto_nome = i.getStringExtra("impianto_nome");
                intervento.setInterventoImpiantoId(impianto_id);
                intervento.setInterventoImpiantoNome(impianto_nome);
            }
            SharedPreferences preferences = getSharedPreferences("SYNCROGEST", MODE_PRIVATE);
            // The preference is stored as a string. A missing value counts as "true", and any
            // value other than "true" (ignoring case) turns the feature off.
            boolean autoloc = Boolean.parseBoolean(preferences.getString("autolocation", "true"));
            if (autoloc) {
                String geocoder_address = i.getStringExtra("geocoder_address");
                intervento.setInterventoLocalita(geocoder_address);
                // Coordinates arrive as Double extras; each one is narrowed to float and set only
                // when present, so a missing one leaves that field untouched.
                Double geocoder_latitude = (Double) i.getSerializableExtra("geocoder_latitude");
                if (geocoder_latitude != null) {
                    intervento.setInterventoLatitudine(geocoder_latitude.floatValue());
                }
                Double geocoder_longitude = (Double) i.getSerializableExtra("geocoder_longitude");
                if (geocoder_longitude != null) {
                    intervento.setInterventoLongitudine(geocoder_longitude.floatValue());
                }
            }
        }

        // A missing extra becomes an empty list, so the static is never null once onCreate has
        // run.
        prodotti_assegnati = (ArrayList<Prodotto>) i.getSerializableExtra("prodotti_assegnati");
        if (prodotti_assegnati == null) {
            prodotti_assegnati = new ArrayList<>();
        }

        listini = (ArrayList<ListinoProdotti>) i.getSerializableExtra("listini");
        if (listini == null) {
            listini = new ArrayList<>();
        }

        // Any exception from reading or casting the extra is swallowed, which leaves the field
        // null from the reset above.
        if (i.hasExtra("attivita_intervento")) {
            try {
                attivitaInterventoApiResponse = (AttivitaInterventoApiResponse) i.getSerializableExtra("attivita_intervento");
            } catch (Exception e) {}
        }

        openTaskWithId    = i.hasExtra("openTaskWithId")    ? (String) i.getSerializableExtra("openTaskWithId")    : null;
        openProductWithId = i.hasExtra("openProductWithId") ? (String) i.getSerializableExtra("openProductWithId") : null;

        fatturato_array = getResources().getStringArray(R.array.fatturato_values);

        // After recreation the container is already restored and is reused; only a fresh one is
        // added, so two never stack. The token and the initial fragment name are set on both
        // paths.
        androidx.fragment.app.Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        boolean isRestored = restored instanceof UpdateContainer;
        updateContainer = isRestored ? (UpdateContainer) restored : new UpdateContainer();
        updateContainer.setClient_token(client_token);
        updateContainer.setInitialFragName(frag_name);
        if (!isRestored) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, updateContainer).commit();
        }

        FrameLayout frameLayout = findViewById(R.id.content_menu);
        getLayoutInflater().inflate(R.layout.sidebar_menu, frameLayout, true);
        initNavbarMenu();
        initMenu(false);
        changeActiveMenuButton(MenuMap.FRAGMENT_INTERVENTI);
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

    /**
     * Returns null for a negative position, a missing response or a position at or past
     * ListUtils.size of the list. For example, with 3 activities positions 0 to 2 return items and
     * 3 returns null.
     */
    public static AttivitaIntervento getAttivita(int position) {
        if (position < 0) {
            return null;
        }
        AttivitaIntervento attivita = null;
        if(attivitaInterventoApiResponse != null && ListUtils.size(attivitaInterventoApiResponse.getAttivitaIntervento()) > position) {
            attivita = attivitaInterventoApiResponse.getAttivitaIntervento().get(position);
        }
        return attivita;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recorded only for RESULT_OK with the extra present; otherwise the earlier value stays.
        if (resultCode == RESULT_OK && data != null && data.hasExtra("upd_activity")) {
            updActivity = data.getBooleanExtra("upd_activity", false);
        }
        // Every result is forwarded to the container, whatever its request or result code.
        updateContainer.onActivityResult(requestCode, resultCode, data);
    }

    public void goToFirstTab() {
        // Exceptions from the container are caught and printed, so they don't reach the caller.
        try {
            if (updateContainer != null) {
                updateContainer.goToFirstTab();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getClient_token() {
        return client_token;
    }

    /**
     * Only updates this field; the value already handed to the container in onCreate stays as it
     * was.
     */
    public void setClient_token(String client_token) {
        this.client_token = client_token;
    }
}
