/*
 * Edits the descriptive fields of one plant record held in the shared static
 * UpdateImpianto.impianto, so every page of the host activity sees the same object. onCreateView
 * inflates the layout and calls onLoad, which wires each field in turn. Plain text fields write
 * back into the model on every keystroke through TextWatchers. Language, client, site and map
 * coordinates are picked in SubSectionActivity, started from the parent fragment with one request
 * code each, and onActivityResult copies the returned values into the model and the views. Client
 * and site lists are first fetched from the web service and kept on the host activity. The site
 * picker stays disabled until a client is set, and the warranty end picker until a warranty start
 * is picked.
 */
package app.landenor.syncrogest.impianto.updates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.FlowManager;
import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Sede;
import app.landenor.syncrogest.entities.enums.CustomerType;
import app.landenor.syncrogest.entities.enums.Language;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.impianto.activities.UpdateImpianto;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Descrizione extends PageFragment {

    // Dichiarazioni costanti
    private static final int SUBSECTION_MAP_PICK_LOCATION_REQUEST	=	14000;
    /**
     * Request codes for the four pickers; they must stay distinct, because onActivityResult tells
     * the results apart only by this value.
     */
    private static final int SUBSECTION_ANAGRAFICHE_REQUEST			=	13000;
    private static final int SUBSECTION_SEDE_REQUEST            =	11000;
    private static final int SUBSECTION_LANGUAGE_REQUEST        =	12000;


    // Dichiarazioni variabili
    private View view;
    /**
     * The host activity. It is cast in onCreateView and also holds the anagrafiche and sedi lists
     * that are filled before the client and site pickers open.
     */
    private UpdateImpianto activity;
    /**
     * Static, so one value is shared by every instance of this page; onCreateView puts it back to
     * -1 each time the view is built.
     */
    public static int projectId = -1;
    private TextView title;
    /**
     * Kept as a field, unlike the other views, because the date picker callback in openDataDialog
     * writes the new date into it.
     */
    private TextView impianto_data;

    public Descrizione() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Casting getActivity() ties this page to UpdateImpianto: hosting it in any other activity
        // throws ClassCastException here.
        this.activity = (UpdateImpianto) getActivity();

        this.view = inflater.inflate(R.layout.fragupd_impianto_descrizione, container, false);
        this.title = this.view.findViewById(R.id.title);
        this.impianto_data = this.view.findViewById(R.id.impianto_data);

        // The "N. <counter>" title is set only for a record whose counter is above zero; otherwise
        // the layout's default text stays.
        if (this.title != null && this.activity != null && UpdateImpianto.impianto != null && UpdateImpianto.impianto.getImpiantoContatore() > 0) {
            this.title.setText(this.getResources().getString(R.string.impianto) + " N. " + UpdateImpianto.impianto.getImpiantoContatore());
        }

        // projectId is reset before onLoad, so no earlier value survives a rebuilt view.
        projectId = -1;
        this.onLoad();
        return this.view;
    }

    /**
     * Fills every field from UpdateImpianto.impianto and attaches its listeners. initLocalitaView
     * runs before initIndirizzoView and initCittaView, and each of them disables the address and
     * city fields when a site is linked. Each text field gets its text before its watcher is
     * added, so the initial fill does not write back into the model.
     */
    @Override
    public void onLoad() {

        this.initNomeView();
        this.initAnagraficaView();
        this.initDataView();
        this.initSwitchCoordinate();
        this.initLinguaView();
        this.initLocalitaView();
        this.initIndirizzoView();
        this.initCittaView();
        this.initMatricolaView();
        this.initDescrizioneView();
        this.initGaranziaDaView();
        this.initGaranziaAView();


    }

    /**
     * Shows the stored document language and, on tap, opens the language picker offering EN and
     * IT.
     */
    private void initLinguaView() {
        // findLanguage returns null for an unknown or missing code; the label then keeps its
        // layout text.
        Language lang = Language.findLanguage(UpdateImpianto.impianto.getImpianto_lang());
        if (lang != null) ((TextView) view.findViewById(R.id.documento_lingua)).setText(lang.toString());
        ((ViewGroup) view.findViewById(R.id.documento_lingua_container)).setOnClickListener(v -> {
            ArrayList<Language> availableLanguage = new ArrayList<>();
            availableLanguage.add(Language.EN);
            availableLanguage.add(Language.IT);
            // The current language is looked up again at tap time, so a language picked earlier in
            // this session is the one the picker preselects.
            Language defaultLang = Language.findLanguage(UpdateImpianto.impianto.getImpianto_lang());

            Intent intent = new Intent(this.activity, SubSectionActivity.class);
            intent.putExtra("title_id", R.string.impianto);  // Tab title resource id
            intent.putExtra("subtitle_id", getString(R.string.lingua_documento)); // Page title resource id
            intent.putExtra("info_id", getString(R.string.select_lang_doc_commessa));
            intent.putExtra("flag_fragment", SubSectionActivity.FLAG_LANGUAGE);
            intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_IMPIANTI);
            // module_id is sent only for a record with a counter above zero; the map, client and
            // site pickers send it unconditionally.
            if (UpdateImpianto.impianto.getImpiantoContatore() > 0) {
                intent.putExtra("module_id", UpdateImpianto.impianto.getImpiantoContatore());
            }
            intent.putExtra("lingua", availableLanguage);
            if (defaultLang != null) {
                intent.putExtra("lingua_id", defaultLang.toString());
            }

            // The picker is started through the parent fragment, and nothing starts while the
            // activity is finishing.
            if (! this.activity.isFinishing()) this.getParentFragment().startActivityForResult(intent, Descrizione.SUBSECTION_LANGUAGE_REQUEST);

        });
    }
    /**
     * Puts the stored name into the field, then copies each edit back into the model.
     */
    private void initNomeView() {
        TextView nomeView = (TextView) this.view.findViewById(R.id.impianto_nome);

        // Forzo l'impostazione nella view della variabile impianto dalla class UpdateImpianto
        nomeView.setText(UpdateImpianto.impianto.getImpiantoNome());

        nomeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change writes the whole current text, so the model always matches the field
                // without a separate save step.
                UpdateImpianto.impianto.setImpiantoNome(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Same pattern as the name field, for the serial number.
     */
    private void initMatricolaView() {
        TextView matricolaView = (TextView) this.view.findViewById(R.id.impianto_matricola);

        matricolaView.setText(UpdateImpianto.impianto.getImpiantoMatricola());

        matricolaView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                UpdateImpianto.impianto.setImpiantoMatricola(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Same pattern as the name field, for the free description.
     */
    private void initDescrizioneView() {
        TextView descrizioneView = (TextView) this.view.findViewById(R.id.impianto_descrizione);

        descrizioneView.setText(UpdateImpianto.impianto.getImpiantoDescrizione());

        descrizioneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                UpdateImpianto.impianto.setImpiantoDescrizione(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The address field is filled only when the stored address is not null or blank. It is locked
     * while a site is linked, because the address then comes from the site.
     */
    private void initIndirizzoView() {
        EditText indirizzo = (EditText)view.findViewById(R.id.impianto_indirizzo);

        if (UpdateImpianto.impianto.getImpiantoIndirizzo() != null && ! UpdateImpianto.impianto.getImpiantoIndirizzo().trim().isEmpty()) {
            indirizzo.setText(UpdateImpianto.impianto.getImpiantoIndirizzo());
        }
        // A site id above zero locks the field; cleanLocalita and the site cancel button unlock it
        // again.
        if (UpdateImpianto.impianto.getImpiantoSedeId() > 0) {
            indirizzo.setEnabled(false);
        }
        indirizzo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                UpdateImpianto.impianto.setImpiantoIndirizzo(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Opens the map picker. The whole record goes along as the "impianto" extra, and the chosen
     * point comes back as "latLng" in onActivityResult.
     */
    private void openMappaDialog() {

        Intent intent = new Intent(this.activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.impianto);  // Tab title resource id
        intent.putExtra("subtitle_id", R.string.coordinate); // Page title resource id
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_MAP_PICK_LOCATION);
        intent.putExtra("impianto", UpdateImpianto.impianto);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_IMPIANTI);
        intent.putExtra("module_id", UpdateImpianto.impianto.getImpiantoContatore());

        if (! this.activity.isFinishing()) this.getParentFragment().startActivityForResult(intent, Descrizione.SUBSECTION_MAP_PICK_LOCATION_REQUEST);

    }



    /**
     * Unlike the address, the city is written into the field unconditionally, even when null.
     */
    private void initCittaView() {
        EditText citta = (EditText)view.findViewById(R.id.impianto_citta);

        citta.setText(UpdateImpianto.impianto.getImpiantoCitta());

        if (UpdateImpianto.impianto.getImpiantoSedeId() > 0) {
            citta.setEnabled(false);
        }

        citta.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                UpdateImpianto.impianto.setImpiantoCitta(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sets up the client row. The cancel icon clears the client together with every location
     * value, and tapping the row fetches the customer list before the client picker opens.
     */
    private void initAnagraficaView() {

        ImageView cliente_cancel = (ImageView) this.view.findViewById(R.id.impianto_cliente_cancel);
        cliente_cancel.setOnClickListener(v -> {
            // Clearing the client also runs cleanLocalita, since a site belongs to the client that
            // was just removed.
            UpdateImpianto.impianto.setImpiantoClienteId(0);
            UpdateImpianto.impianto.setImpiantoAnagraficaRagioneSociale(null);

            cleanLocalita();

            TextView clienteView = (TextView) view.findViewById(R.id.impianto_cliente);
            clienteView.setText(R.string.seleziona);
            v.setVisibility(View.GONE);
        });
        ViewGroup cliente_container = (ViewGroup) this.view.findViewById(R.id.impianto_cliente_container);
        // Both branches hide the cancel icon; it becomes visible only after a client is picked in
        // onActivityResult. A client already set at load also locks the row.
        if (UpdateImpianto.impianto.getImpiantoClienteId() > 0) {
            TextView clienteView = (TextView) view.findViewById(R.id.impianto_cliente);
            clienteView.setText(UpdateImpianto.impianto.getImpiantoAnagraficaRagioneSociale());
            cliente_cancel.setVisibility(View.GONE);
            cliente_container.setEnabled(false);
        } else {
            cliente_cancel.setVisibility(View.GONE);
            cliente_container.setEnabled(true);
        }
        // In the intervention flow the cancel icon is INVISIBLE instead of GONE, so it keeps its
        // space but still cannot be tapped.
        if (FlowManager.currentFlowIsIntervento()) cliente_cancel.setVisibility(View.INVISIBLE);
        if (UpdateImpianto.impianto.getImpiantoClienteId() > 0 && UpdateImpianto.impianto.getImpiantoId() == 0)
            cliente_container.setEnabled(false);

        cliente_container.setOnClickListener(v -> {
            // The activity's list is set to null before each request, so a list from an earlier
            // tap is never shown by mistake.
            this.activity.anagrafiche = null;
            LoadingDialog.getLoadingDialog(this.activity).show();
            // Requests customers of type CLIENTE; the loading dialog stays up until onResponse or
            // onFail dismisses it.
            WsClienti.getClienti(
                new ArrayList<>(Arrays.asList(CustomerType.CLIENTE)),
                new ArrayList<>(),
                new ApiCallback() {
                    @Override
                    public void onResponse(int responseCode, JSONObject response) {
                        // The loading dialog is dismissed before any check, so it closes on every
                        // outcome, errors included.
                        LoadingDialog.getLoadingDialog(Descrizione.this.activity).dismiss();
                        // A new empty list replaces the null at once, so after any response the
                        // activity holds a list and not null.
                        Descrizione.this.activity.anagrafiche = new ArrayList<>();
                        if (responseCode == 200) {
                            try {

                                // A missing status_code throws, and the outer catch shows the
                                // generic error toast.
                                int statusCode = response.getInt("status_code");
                                String message = null;
                                // message is optional; when it is absent, null goes on to
                                // Ws.checkWsStatusCode.
                                try {
                                    message = response.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Only status codes 1 and 20 lead to the picker; every other code
                                // is handed to Ws.checkWsStatusCode.
                                if ( statusCode == 1 || statusCode == 20 ) {
                                    try {
                                        // A JSONException while reading data, clienti or any
                                        // single entry is swallowed. Entries parsed before it stay
                                        // in the list, and the picker still opens, possibly with
                                        // an empty list.
                                        JSONArray rawCustomers = response.getJSONObject("data").getJSONArray("clienti");

                                        for ( int i = 0; i < rawCustomers.length(); i++ ) {
                                            Anagrafica a = new Anagrafica(new JSONUtil(rawCustomers.getJSONObject(i)));

                                            Descrizione.this.activity.anagrafiche.add(a);
                                        }
                                    } catch (JSONException ignored) {}

                                    openAnagraficheDialog();
                                } else {
                                    Ws.checkWsStatusCode(statusCode,message);
                                }

                            } catch (JSONException e) {
                                Toast.makeText(Descrizione.this.activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(Descrizione.this.activity, R.string.generic_error, Toast.LENGTH_SHORT).show() ;
                        }
                    }

                    @Override
                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(Descrizione.this.activity).dismiss();
                        // Failures with code 999 close the loading dialog without a toast; every
                        // other code shows the generic error.
                        if (error.getCode() != 999) Toast.makeText(Descrizione.this.activity, R.string.generic_error, Toast.LENGTH_SHORT).show() ;
                    }
                }
            );
        });
    }

    // Funzione che inizializza a vista DATA
    private void initDataView() {
        // A record with no date gets today's date as a d/M/yyyy string without zero padding. MONTH
        // is zero-based, hence the +1, so day 7 of month index 8 gives "7/9/" followed by the
        // year.
        if ( UpdateImpianto.impianto.getImpiantoData() == null) {
            Calendar cal = Calendar.getInstance();
            String oldDate = (cal.get(Calendar.DAY_OF_MONTH)) + "/" +
                    (cal.get(Calendar.MONTH) + 1) + "/" +
                    cal.get(Calendar.YEAR);
            UpdateImpianto.impianto.setImpiantoData(oldDate);
        }



        TextView dataView = (TextView) view.findViewById(R.id.impianto_data);

        // Forzo l'impostazione nella view della variabile data dalla class UpdateImpianto
        dataView.setText(UpdateImpianto.impianto.getImpiantoDataString());

        // Al click sul layout main richiamo la funzione openDataDialog()
        ViewGroup data_container = (ViewGroup) view.findViewById(R.id.impianto_data_container);
                // The date row opens openDataDialog, which starts on today rather than on the
                // stored date.
                data_container.setOnClickListener(v -> openDataDialog());
    }

    /**
     * Sets up the warranty start date. The picker rejects a start later than the stored end, and a
     * valid pick enables the warranty end row.
     */
    private void initGaranziaDaView() {
        TextView dataGaranziaDaView = (TextView) view.findViewById(R.id.impianto_garanzia_da);

        if (UpdateImpianto.impianto.getImpiantoGaranziaDa() != null)
            dataGaranziaDaView.setText(UpdateImpianto.impianto.getImpiantoGaranziaDaString());
        ViewGroup data_container = (ViewGroup) view.findViewById(R.id.impianto_garanzia_da_container);
        ViewGroup data_a_container = (ViewGroup)view.findViewById(R.id.impianto_garanzia_a_container);
        data_container.setOnClickListener(v -> {
            // The picker starts on the stored start date, or on today when there is none. The same
            // Calendar is changed in the callback, so its time of day is kept.
            Calendar cal = Calendar.getInstance();
            if (UpdateImpianto.impianto.getImpiantoGaranziaDa() != null)
                cal.setTime(UpdateImpianto.impianto.getImpiantoGaranziaDa());
            DatePickerDialog dpd = DatePickerDialog.newInstance(
                (view, year, monthOfYear, dayOfMonth) -> {
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    Date selectedDate = UpdateImpianto.impianto.getImpiantoGaraziaA();

                    // The check compares full milliseconds, and cal keeps the time of day of the
                    // stored date or of now, so two picks on the same calendar day are ordered by
                    // those times. An equal instant is accepted.
                    if (selectedDate != null && cal.getTimeInMillis() > selectedDate.getTime()) {
                        Toast.makeText(Descrizione.this.getActivity(), R.string.data_inizio_agaranzia_maggiore_fine, Toast.LENGTH_LONG).show();
                    } else {
                        UpdateImpianto.impianto.setImpiantoGaranziaDa(cal.getTime());
                        dataGaranziaDaView.setText(UpdateImpianto.impianto.getImpiantoGaranziaDaString());
                        // This is the only place that enables the end row, which initGaranziaAView
                        // disables at every load.
                        data_a_container.setEnabled(true);
                    }

                },
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
            );

        dpd.show(Descrizione.this.getActivity().getSupportFragmentManager(), "Datepickerdialog");
        });


    }
    /**
     * Sets up the warranty end date. Its row starts disabled on every load, even when dates are
     * stored, so the end can be changed only after a start is picked on this page.
     */
    private void initGaranziaAView() {
        TextView dataGaranziaAView = (TextView) view.findViewById(R.id.impianto_garanzia_a);

        if (UpdateImpianto.impianto.getImpiantoGaraziaA() != null)
            dataGaranziaAView.setText(UpdateImpianto.impianto.getImpiantoGaraziaAString());
        ViewGroup data_container = (ViewGroup) view.findViewById(R.id.impianto_garanzia_a_container);
        data_container.setEnabled(false);
        data_container.setOnClickListener(v -> {
            // The picker starts on the stored end date, or on today.
            Calendar cal = Calendar.getInstance();
            if (UpdateImpianto.impianto.getImpiantoGaraziaA() != null)
                cal.setTime(UpdateImpianto.impianto.getImpiantoGaraziaA());
            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    (view, year, monthOfYear, dayOfMonth) -> {
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, monthOfYear);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        Date selectedDate = UpdateImpianto.impianto.getImpiantoGaranziaDa();

                        // The reverse of the start check: an end earlier than the stored start is
                        // refused with the same message, and the model is left unchanged.
                        if (selectedDate != null && selectedDate.getTime() > cal.getTimeInMillis() ) {
                            Toast.makeText(Descrizione.this.getActivity(), R.string.data_inizio_agaranzia_maggiore_fine, Toast.LENGTH_LONG).show();
                        } else {
                            UpdateImpianto.impianto.setImpiantoGaraziaA(cal.getTime());
                            dataGaranziaAView.setText(UpdateImpianto.impianto.getImpiantoGaraziaAString());
                        }

                    },
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
            );

            dpd.show(Descrizione.this.getActivity().getSupportFragmentManager(), "Datepickerdialog");
        });

    }

    /**
     * Switches between entering an address and entering map coordinates, and stores the choice in
     * the model as 1 (coordinates) or -1 (address).
     */
    public void initSwitchCoordinate() {
        LinearLayout coordinateLayout		= (LinearLayout)view.findViewById(R.id.layoutCoordinateImpianto);
        LinearLayout addressLayout			= (LinearLayout)view.findViewById(R.id.layoutAddressImpianto);
        Switch switchCoordinate 			= (Switch)view.findViewById(R.id.switchCoordinate);

        // The listener is attached before setChecked, so checking the switch at load also swaps
        // the layouts. setChecked(false) on a switch that is already off does not call the
        // listener, so the layouts then keep their inflated visibility and the flag is not
        // rewritten.
        switchCoordinate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                //imposto coordinate nella variabile impianto a 1 (boolean TRUE)
                UpdateImpianto.impianto.setImpianto_coordinate(1);
                //SWITCH ABILITATO QUINDI
                //NASCONDO IL LAYOUT DELL'INDIRIZZO
                addressLayout.setVisibility(View.GONE);
                //APRO IL LAYOUT DELLE COORDINATE
                coordinateLayout.setVisibility(View.VISIBLE);
            } else {
                //SWITCH DISABILITATO QUINDI
                //imposto coordinate nella variabile impianto a -1 (boolean FALSE)
                UpdateImpianto.impianto.setImpianto_coordinate(-1);
                //MOSTRO IL LAYOUT DELL'INDIRIZZO
                addressLayout.setVisibility(View.VISIBLE);
                //NASCONDO IL LAYOUT DELLE COORDINATE
                coordinateLayout.setVisibility(View.GONE);
            }
        });
        // The coordinate cancel icon is wired here only when the record already uses coordinates;
        // otherwise onActivityResult wires it after a map pick.
        if (UpdateImpianto.impianto.getImpianto_coordinate()==1) {
            switchCoordinate.setChecked(true);

            TextView coordinateView = (TextView) view.findViewById(R.id.impianto_coordinate);
            ImageView cancelCoordinate = (ImageView) view.findViewById(R.id.impianto_coordinate_cancel);
            // Text is shown only when both latitude and longitude are set; with one or both null
            // the cancel icon is hidden.
            if ( UpdateImpianto.impianto.getImpiantoLatitudine() != null && UpdateImpianto.impianto.getImpiantoLongitudine() != null ) {
                coordinateView.setText(this.getString(R.string.latitudine) + ": " + UpdateImpianto.impianto.getImpiantoLatitudine() + " " + this.getString(R.string.longitudine) + ": " + UpdateImpianto.impianto.getImpiantoLongitudine());
                cancelCoordinate.setVisibility(View.VISIBLE);
            } else {
                cancelCoordinate.setVisibility(View.GONE);
            }

            cancelCoordinate.setOnClickListener(v -> {
                cancelCoordinate.setVisibility(View.GONE);
                coordinateView.setText(Descrizione.this.getString(R.string.seleziona));

                UpdateImpianto.impianto.setImpiantoLatitudine(null);
                UpdateImpianto.impianto.setImpiantoLongitudine(null);
            });
        } else {
            switchCoordinate.setChecked(false);
        }
        // The map row is always clickable, whatever the switch position.
        ViewGroup mappa_container_coordinate = (ViewGroup) this.view.findViewById(R.id.impianto_coordinate_container);
        mappa_container_coordinate.setOnClickListener(v -> {
            openMappaDialog();
        });
    }
    /**
     * Sets up the site row: a cancel icon that clears the location, a label built from the stored
     * address, and a tap that loads the client's sites.
     */
    private void initLocalitaView() {

        ImageView cancelLocalita = (ImageView) view.findViewById(R.id.impianto_localita_cancel);
        // Clears address, city and coordinates in the model, unlocks the text fields and unlinks
        // the site. The setText("") calls go through the city and address watchers, so the model
        // ends up holding empty strings rather than null.
        cancelLocalita.setOnClickListener(v -> {
            UpdateImpianto.impianto.setImpiantoIndirizzo(null);
            UpdateImpianto.impianto.setImpiantoCitta(null);
            UpdateImpianto.impianto.setImpiantoLatitudine( null );
            UpdateImpianto.impianto.setImpiantoLongitudine(null);
            TextView localitaView = (TextView) this.view.findViewById(R.id.impianto_localita);
            EditText citta = (EditText)this.view.findViewById(R.id.impianto_citta);
            EditText indirizzo = (EditText)this.view.findViewById(R.id.impianto_indirizzo);

            localitaView.setText(R.string.seleziona);
            citta.setText("");
            indirizzo.setText("");

            // Abilito anche i campi città e indirizzo
            citta.setEnabled(true);
            indirizzo.setEnabled(true);

            UpdateImpianto.impianto.setImpiantoSedeId(0);

            v.setVisibility(View.GONE);
        });

        // String.valueOf of an int is never empty, so this test is the same as a site id other
        // than 0.
        String sedeId = String.valueOf(UpdateImpianto.impianto.getImpiantoSedeId());
        if( sedeId.length() > 0 && !sedeId.equals("0") ) {
            TextView localitaView = (TextView) this.view.findViewById(R.id.impianto_localita);
            // The label is built from the model's address and city; a null value appears as the
            // text "null".
            localitaView.setText(UpdateImpianto.impianto.getImpiantoIndirizzo() + ", " + UpdateImpianto.impianto.getImpiantoCitta());
            cancelLocalita.setVisibility(View.VISIBLE);

            // Disabilito (perchè stiamo comunque utilizzando le informazioni della sede) i campi
            // citta e indirizzo
            EditText citta = (EditText)this.view.findViewById(R.id.impianto_citta);
            EditText indirizzo = (EditText)this.view.findViewById(R.id.impianto_indirizzo);

            citta.setEnabled(false);
            indirizzo.setEnabled(false);
        }

        ViewGroup location_container = (ViewGroup) this.view.findViewById(R.id.impianto_localita_container);
        // A tap with no client set does nothing. Otherwise the client's sites are fetched first,
        // and the picker opens only on a success status.
        location_container.setOnClickListener(v -> {
            int clienteId = UpdateImpianto.impianto.getImpiantoClienteId();
            if (clienteId > 0) {
                LoadingDialog.getLoadingDialog(this.activity).show();
                WsClienti.getSedi(String.valueOf(clienteId), new ApiCallback() {
                    @Override
                    public void onResponse(int status, JSONObject response) {
                        LoadingDialog.getLoadingDialog(Descrizione.this.activity).dismiss();
                        if (status == 200) {
                            try {

                                int statusCode = response.getInt("status_code");
                                String message = null;
                                try {
                                    message = response.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if ( statusCode == 1 || statusCode == 20 ) {
                                    // The parsed sites replace activity.sedi only on status 1 or
                                    // 20. As with customers, a parse error keeps the entries read
                                    // so far and still opens the picker.
                                    ArrayList<Sede> sedi = new ArrayList<>();
                                    try {
                                        JSONArray rawSedi = response.getJSONObject("data").getJSONArray("sedi");
                                        for ( int i = 0; i < rawSedi.length(); i++ ) {
                                            Sede sede = new Sede(new JSONUtil(rawSedi.getJSONObject(i)));
                                            sedi.add(sede);
                                        }
                                    } catch (JSONException ignored) {}

                                    Descrizione.this.activity.sedi = sedi;
                                    openLocationDialog();
                                } else {
                                    Ws.checkWsStatusCode(statusCode,message);
                                }

                            } catch (JSONException e) {
                                Toast.makeText(Descrizione.this.activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(Descrizione.this.activity, R.string.generic_error, Toast.LENGTH_SHORT).show() ;
                        }
                    }

                    @Override
                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(Descrizione.this.activity).dismiss();
                        if (error.getCode() != 999) Toast.makeText(Descrizione.this.activity, R.string.generic_error, Toast.LENGTH_SHORT).show() ;
                    }
                });
            }
        });

        // With no client the row starts disabled; a client picked in onActivityResult enables it.
        if (UpdateImpianto.impianto.getImpiantoClienteId() <= 0) location_container.setEnabled(false);
    }

    /**
     * Same clearing as the site cancel icon, plus it resets the coordinate text and hides the
     * coordinate cancel icon. Clearing or changing the client calls it.
     */
    private void cleanLocalita() {

            ImageView cancelLocalita = (ImageView) view.findViewById(R.id.impianto_localita_cancel);
        UpdateImpianto.impianto.setImpiantoIndirizzo(null);
        UpdateImpianto.impianto.setImpiantoCitta(null);
        UpdateImpianto.impianto.setImpiantoLatitudine( null );
        UpdateImpianto.impianto.setImpiantoLongitudine(null);
        TextView localitaView = (TextView) this.view.findViewById(R.id.impianto_localita);
        EditText citta = (EditText)this.view.findViewById(R.id.impianto_citta);
        EditText indirizzo = (EditText)this.view.findViewById(R.id.impianto_indirizzo);

        TextView coordinateView = (TextView) view.findViewById(R.id.impianto_coordinate);
        coordinateView.setText( getString(R.string.seleziona) );
        ImageView cancelCoordinate = (ImageView) view.findViewById(R.id.impianto_coordinate_cancel);
                cancelCoordinate.setVisibility(View.GONE);
            localitaView.setText(R.string.seleziona);
            // As with the cancel icon, these calls fire the city and address watchers, which write
            // empty strings into the model.
            citta.setText("");
            indirizzo.setText("");

            // Abilito anche i campi città e indirizzo
            citta.setEnabled(true);
            indirizzo.setEnabled(true);

            UpdateImpianto.impianto.setImpiantoSedeId(0);

            cancelLocalita.setVisibility(View.GONE);
    }

    /**
     * Opens the client picker with the current client preselected. The fetched list is not put in
     * the intent; it is written to SharedPreferences as Gson JSON under "anagrafiche_list".
     */
    private void openAnagraficheDialog() {
        try {
            int clienteId = UpdateImpianto.impianto.getImpiantoClienteId();

            Intent intent = new Intent(Descrizione.this.activity, SubSectionActivity.class);
            intent.putExtra("title_id", R.string.impianto);
            intent.putExtra("subtitle_id", R.string.cliente);
            intent.putExtra("info_id", R.string.seleziona_cliente_impianto);
            intent.putExtra("flag_fragment", SubSectionActivity.FLAG_ANAGRAFICHE);
            intent.putExtra("module_id", UpdateImpianto.impianto.getImpiantoContatore());
            intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_IMPIANTI);
            // The list is saved before the activity starts, and commit() writes it synchronously,
            // so it is already stored when the picker opens.
            this.saveDateToSubSection("anagrafiche_list", (new Gson()).toJson(Descrizione.this.activity.anagrafiche));
            intent.putExtra("anagrafica_id", clienteId);
                                            
            // Any RuntimeException while building or starting the picker is caught and shown as an
            // info dialog instead.
            if (!Descrizione.this.activity.isFinishing()) Descrizione.this.getParentFragment().startActivityForResult(intent, Descrizione.SUBSECTION_ANAGRAFICHE_REQUEST);
        } catch ( RuntimeException e ) {
            Dialogs.showDialogButtonOK(this.activity,
                    this.getString(R.string.info),
                    this.getString(R.string.errore_apertura_anagrafica));
        }

    }

    /**
     * Writes one string to the private "SYNCROGEST" preferences file. commit() blocks until the
     * write ends, and any earlier value under the same key is replaced.
     */
    public void saveDateToSubSection (String key, String data) {
        SharedPreferences preferences = this.activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString(key, data);
        preferencesEditor.commit();

    }

    /**
     * Picks the record date. The dialog always starts on today, and the chosen day, with the
     * current time of day, is stored as a Date.
     */
    private void openDataDialog() {
        Calendar cal = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                (view, year, monthOfYear, dayOfMonth) -> {
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    UpdateImpianto.impianto.setImpiantoData(cal.getTime());
                    Descrizione.this.impianto_data.setText(UpdateImpianto.impianto.getImpiantoDataString());
                },
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        );

        dpd.show(Descrizione.this.getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * Opens the site picker with the list that the site request stored on the activity.
     */
    private void openLocationDialog () {
        Intent intent = new Intent(Descrizione.this.activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.impianto);  // Tab title resource id
        intent.putExtra("subtitle_id", R.string.sede); // Page title resource id
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_SEDI);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_IMPIANTI);
        intent.putExtra("module_id", UpdateImpianto.impianto.getImpiantoContatore());
        intent.putExtra("sedi", Descrizione.this.activity.sedi);

        if (!Descrizione.this.activity.isFinishing()) Descrizione.this.getParentFragment().startActivityForResult(intent, Descrizione.SUBSECTION_SEDE_REQUEST);

    }

    /**
     * Routes picker results by request code. Any result other than RESULT_OK is ignored, and data
     * is read without a null check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            int anagraficaId;
            String ragioneSociale;
            Sede sede;
            LatLng coordinate;
            switch(requestCode) {
                case Descrizione.SUBSECTION_SEDE_REQUEST:


                    // A chosen site links its id and fills the label, city and address. Those
                    // setText calls go through the watchers, so the model's city and address take
                    // the site's values, and both fields are then locked.
                    sede = (Sede)data.getSerializableExtra("sede");
                    if (sede != null) {
                        TextView localitaView = (TextView) this.view.findViewById(R.id.impianto_localita);
                        localitaView.setText(sede.getSedeIndirizzo() + ", " + sede.getSedeCitta());
                        ImageView cancelLocalita = (ImageView) this.view.findViewById(R.id.impianto_localita_cancel);
                        cancelLocalita.setVisibility(View.VISIBLE);
                        UpdateImpianto.impianto.setImpiantoSedeId(sede.getSedeId());

                        EditText citta = (EditText) this.view.findViewById(R.id.impianto_citta);
                        EditText indirizzo = (EditText) this.view.findViewById(R.id.impianto_indirizzo);

                        citta.setText(sede.getSedeCitta());
                        indirizzo.setText(sede.getSedeIndirizzo());

                        citta.setEnabled(false);
                        indirizzo.setEnabled(false);
                    }
                    break;
                case Descrizione.SUBSECTION_LANGUAGE_REQUEST: {
                    int langId = data.getIntExtra("lingua_id", 0);
                    // The returned language string is stored as is and shown directly;
                    // initLinguaView maps it through findLanguage on the next load.
                    String language = data.getStringExtra("lingua");
                    UpdateImpianto.impianto.setImpianto_lang(language);
                    ((TextView) view.findViewById(R.id.documento_lingua)).setText(language);
                    break;
                }
                case Descrizione.SUBSECTION_ANAGRAFICHE_REQUEST:
                    anagraficaId = data.getIntExtra("anagrafica_id", 0);
                    ragioneSociale = data.getStringExtra("anagrafica_ragione_sociale");

                    // Only a positive id together with a non-null name updates the client;
                    // anything else leaves the current client unchanged.
                    if (anagraficaId > 0 && ragioneSociale != null ) {
                        // A different client invalidates the shown sede, so its label and cancel
                        // icon are reset. A linked sede is cleared from the model through cleanLocalita.
                        if (anagraficaId != UpdateImpianto.impianto.getImpiantoClienteId()) {
                            if (UpdateImpianto.impianto.getImpiantoSedeId() != 0) cleanLocalita();
                            TextView localitaView = (TextView) view.findViewById(R.id.impianto_localita);
                            localitaView.setText(R.string.seleziona);
                            ImageView cancelLocalita = (ImageView) view.findViewById(R.id.impianto_localita_cancel);
                            cancelLocalita.setVisibility(View.GONE);
                        }

                        // The new client is stored after the site check, because that check
                        // compares against the previous client id.
                        UpdateImpianto.impianto.setImpiantoClienteId(anagraficaId);
                        UpdateImpianto.impianto.setImpiantoAnagraficaRagioneSociale(ragioneSociale);

                        TextView clienteView = (TextView) view.findViewById(R.id.impianto_cliente);
                        clienteView.setText(ragioneSociale);
                        ImageView cancelCliente = (ImageView) view.findViewById(R.id.impianto_cliente_cancel);
                        cancelCliente.setVisibility(View.VISIBLE);
                        ViewGroup location_container = (ViewGroup)view.findViewById(R.id.impianto_localita_container);
                        // Enables the site row that initLocalitaView disabled while no client was
                        // set.
                        location_container.setEnabled(true);
                    }
                    break;
                case SUBSECTION_MAP_PICK_LOCATION_REQUEST:
                    // The double coordinates are narrowed to float, so about seven significant
                    // digits survive: 45.4642035 is stored as 45.464203.
                    coordinate = data.getParcelableExtra("latLng");
                    if (coordinate != null) {
                        UpdateImpianto.impianto.setImpiantoLatitudine((float) coordinate.latitude);
                        UpdateImpianto.impianto.setImpiantoLongitudine((float) coordinate.longitude);
                        TextView coordinateView = (TextView) this.view.findViewById(R.id.impianto_coordinate);
                        coordinateView.setText(this.getString(R.string.latitudine) + ": " + UpdateImpianto.impianto.getImpiantoLatitudine() + " " + this.getString(R.string.longitudine) + ": " + UpdateImpianto.impianto.getImpiantoLongitudine());
                        ImageView cancelCoordinate = (ImageView) view.findViewById(R.id.impianto_coordinate_cancel);
                        cancelCoordinate.setVisibility(View.VISIBLE);
                        // The cancel icon is wired again here, because initSwitchCoordinate wires
                        // it only when the record already used coordinates at load.
                        cancelCoordinate.setOnClickListener(v -> {
                            cancelCoordinate.setVisibility(View.GONE);
                            coordinateView.setText(this.getString(R.string.seleziona));

                            UpdateImpianto.impianto.setImpiantoLatitudine(null);
                            UpdateImpianto.impianto.setImpiantoLongitudine(null);
                        });
                    }
                    break;

            }

        }
    }

}
