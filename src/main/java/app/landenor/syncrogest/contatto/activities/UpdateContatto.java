/*
 * Shows the screen that edits an existing contact or creates a new one. It reads frag_name,
 * openAfter (default true), contatto and new_contatto_from_task (default false) from the intent
 * into public fields. If no contact was passed in, it builds a new one, prefilled from an
 * "anagrafica" extra when one is present. The task flag is handed to UpdateContainer as a fragment
 * argument; the other values stay on this activity's fields.
 */
package app.landenor.syncrogest.contatto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.contatto.updates.UpdateContainer;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.Contatto;
import app.landenor.syncrogest.utils.common.MenuMap;

public class UpdateContatto extends MenuActivity {

    /**
     * The default here matches the default used in getBooleanExtra, so the value is true whether
     * or not the extra is sent.
     */
    public boolean openAfter = true;
    public String frag_name;
    public Contatto contatto;
    public boolean newContattoFromTask=false;

    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_container);
        Intent intent = getIntent();

        /**passo fuori activity se chiudo con il default come destinazione**/
        frag_name = intent.getStringExtra("frag_name");

        /**se faccio update/new e voglio tornare nel dettaglio dopo il salvataggio**/
        openAfter = intent.getBooleanExtra("openAfter", true);

        /**passo fuori activity il contatto modificato**/
        contatto = (Contatto) intent.getSerializableExtra("contatto");
        newContattoFromTask = intent.getBooleanExtra("new_contatto_from_task", false);

        /**se è nuovo, creo il contatto, in questo caso lo inizializzo**/
        if (contatto == null) {
            // This path runs only when no contact was passed in, so an edited contact is never
            // overwritten with registry data.
            contatto = new Contatto();
            if (intent.hasExtra("anagrafica")) {
                Anagrafica anagrafica = (Anagrafica) intent.getSerializableExtra("anagrafica");
                if (anagrafica != null) {

                    // Copies the registry record's id, business name, tax code, phone, fax, email,
                    // web, and address fields. Fields it does not copy, such as mobile, role, and
                    // name, start at the Contatto defaults.
                    contatto.setContattoClienteId(anagrafica.getAnagraficaId());
                    contatto.setContattoAnagraficaRagioneSociale(anagrafica.getAnagraficaRagioneSociale());
                    contatto.setContattoCodFisc(anagrafica.getAnagraficaCodiceFiscale());

                    contatto.setContattoTelefono(anagrafica.getAnagraficaTelefono());
                    contatto.setContattoFax(anagrafica.getAnagraficaFax());
                    contatto.setContattoEmail(anagrafica.getAnagraficaEmail());
                    contatto.setContattoWWW(anagrafica.getAnagraficaWWW());
                    contatto.setContattoIndirizzo(anagrafica.getAnagraficaIndirizzo());
                    contatto.setContattoCap(anagrafica.getAnagraficaCap());
                    contatto.setContattoCitta(anagrafica.getAnagraficaCitta());
                    contatto.setContattoProvincia(anagrafica.getAnagraficaProvincia());
                    contatto.setContattoProvinciaSigla(anagrafica.getAnagraficaProvinciaSigla());
                }
            }
        }


        // The bundle carries only the task flag. The fragment gets everything else from this
        // activity.
        Bundle bundle = new Bundle();
        bundle.putBoolean("new_contatto_from_task", newContattoFromTask);

        // On recreation the restored fragment keeps the arguments it was first given.
        if (savedInstanceState == null) {
            UpdateContainer frag = new UpdateContainer();
            frag.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, frag).commit();
        }

        FrameLayout fl = findViewById(R.id.content_menu);
        getLayoutInflater().inflate(R.layout.sidebar_menu, fl, true);

        initNavbarMenu();
        initMenu(false);
        changeActiveMenuButton(MenuMap.FRAGMENT_CONTATTI);
    }

    

    @Override protected void onResume() {
        super.onResume();
        sendScreen();
    }

    

}
