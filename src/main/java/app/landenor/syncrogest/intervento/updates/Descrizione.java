/*
 * Edits the descriptive fields of the intervento held in the static UpdateIntervento.intervento:
 * customer, per-conto-di, referente, commessa, impianto, category, state, priority, billing, call
 * fee, location, language, date, description and notes. onCreateView fetches the intervention
 * config, applies config defaults once to a new intervento, then calls onLoad, whose init methods
 * fill each row from the model and install its click and cancel handlers. A row click loads a list
 * through a Ws* call, or reuses one cached on the activity, and an open*Dialog method starts
 * SubSectionActivity from the parent fragment with a request code. onActivityResult writes the
 * picked value into the model and the row label. The customer gates the commessa, impianto and
 * referente rows, and changing or clearing it clears them too.
 */
package app.landenor.syncrogest.intervento.updates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.commessa.CommessaManager;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Categoria;
import app.landenor.syncrogest.entities.Commessa;
import app.landenor.syncrogest.entities.Contatto;
import app.landenor.syncrogest.entities.Impianto;
import app.landenor.syncrogest.entities.InterventoConfig;
import app.landenor.syncrogest.entities.Priorita;
import app.landenor.syncrogest.entities.Sede;
import app.landenor.syncrogest.entities.Stato;
import app.landenor.syncrogest.entities.enums.CustomerType;
import app.landenor.syncrogest.entities.enums.Language;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.CapsTextView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;
import app.landenor.syncrogest.webservice.WsCommesse;
import app.landenor.syncrogest.webservice.WsContatti;
import app.landenor.syncrogest.webservice.WsImpianti;
import app.landenor.syncrogest.webservice.WsInterventi;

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

/**
 * Page fragment shown inside the intervento editor; all state it edits lives in UpdateIntervento's
 * static fields and the hosting activity's cached lists, so a new instance built for the same
 * session shows the same values.
 */
public class Descrizione extends PageFragment
{
    /**
     * Root of the inflated layout; every findViewById in the init, open and result methods goes
     * through it, so none of them may run before onCreateView has assigned it.
     */
    private View view;

    /**
     * Request codes for the sub-section pickers; each open*Dialog method starts SubSectionActivity
     * with one of them, and onActivityResult uses the same code to choose which model field and
     * label to update. They must stay distinct from each other.
     */
    private static final int SUBSECTION_ANAGRAFICHE_REQUEST = 12000;
    private static final int SUBSECTION_COMMESSE_REQUEST = 13000;
    private static final int SUBSECTION_CATEGORIE_REQUEST = 14000;
    private static final int SUBSECTION_STATI_REQUEST = 15000;
    private static final int SUBSECTION_PRIORITA_REQUEST = 16000;
    private static final int SUBSECTION_LOCATION_REQUEST = 17000;
    private static final int SUBSECTION_FATTURATO_REQUEST = 18000;
    private static final int SUBSECTION_IMPIANTI_REQUEST = 19000;
    private static final int SUBSECTION_PERCONTODI_REQUEST = 20000;
    private static final int SUBSECTION_REFERENTE_REQUEST = 21000;
    private static final int SUBSECTION_LANGUAGE_REQUEST = 22000;

    /**
     * Date label looked up in onCreateView; the date picker callback in openDataDialog writes the
     * newly chosen date through this field.
     */
    TextView intervento_data;
    TextView title;
    /**
     * Hosting activity, cast in onCreateView; besides being the context for dialogs and intents it
     * holds the cached lookup lists (anagrafiche, contatti, commesse, impianti, categorie, stati,
     * priorita, sedi) and fatturato_array that the pickers read.
     */
    private UpdateIntervento activity;
    /**
     * The intervento that already got the config defaults. Static because UpdateContainer builds a
     * new Descrizione on every tab switch; keyed on the object, which UpdateIntervento.onCreate
     * replaces for each new editing session.
     */
    private static app.landenor.syncrogest.entities.Intervento configDefaultsAppliedTo = null;
    /**
     * Fallback commessa id read by the commessa result when the returned intent carries no usable
     * id; it is reset to -1 when a view is created and again right after it is used, so a value
     * applies at most once.
     */
    public static int projectId = -1;

    /**
     * Public no-argument constructor, which the Android framework needs to recreate a fragment.
     */
    public Descrizione () {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup v, Bundle s)
    {
        // The cast means this page only works inside UpdateIntervento; any other host activity
        // makes it throw here.
        activity = (UpdateIntervento) getActivity();
        //create view
        view = inflater.inflate(R.layout.fragupd_intervento_descrizione, v, false);

        // Cleared on every view creation so a fallback id left from an earlier page cannot be
        // applied to a commessa picked later.
        projectId = -1;
        title = (TextView) view.findViewById(R.id.title);
        intervento_data = (TextView) view.findViewById(R.id.intervento_data);
        // The heading gets the number only for a saved intervento with a positive counter, e.g.
        // counter 42 gives the intervento string followed by " N. 42"; otherwise the layout's own
        // title stays.
        if(title != null && activity != null && UpdateIntervento.intervento != null && UpdateIntervento.intervento.getInterventoContatore() > 0) {
            String info = getResources().getString(R.string.intervento) + " N. " + UpdateIntervento.intervento.getInterventoContatore();
            title.setText(info);
        }
        ArrayList<NameValue> params = new ArrayList<>();
        // The loading dialog is dismissed in both onResponse and onFail, so every path of the
        // config call closes it.
        LoadingDialog.getLoadingDialog(activity).show();
        //get config
        WsInterventi.getConf(params, new ApiCallback() {

            @Override
            public void onResponse(int responseCode, final JSONObject response)
            {
                LoadingDialog.getLoadingDialog(activity).dismiss();

                try {
                    // A response without status_code throws JSONException here and ends in the
                    // generic error toast below.
                    int statusCode = response.getInt("status_code");
                    String message = null;
                    // The message is optional; when it is absent the failure is only logged and a
                    // null message goes to checkWsStatusCode.
                    try {
                        message = response.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (statusCode == 1) {
                        final org.json.JSONObject data = response.optJSONObject("data");
                        org.json.JSONObject jsonObj = data.getJSONObject("config");
                        // The config is fetched on every onCreateView. Its warehouse id, warehouse
                        // name and movimenta flag are the defaults of a new intervento.
                        UpdateIntervento.interventoConfig = new InterventoConfig(new JSONUtil(jsonObj));
                        // Both checks must hold: the object differs from the one already handled,
                        // and its id is not positive, so only a new intervento takes defaults. An
                        // intervento opened for editing keeps its stored warehouse and state, and
                        // a rebuilt page in the same session does not overwrite values the user
                        // changed.
                        if (configDefaultsAppliedTo != UpdateIntervento.intervento && UpdateIntervento.intervento.getInterventoId() <= 0) {
                            // Marked before the setters run, so even if a later setter were to
                            // fail, the same object would not get defaults a second time.
                            configDefaultsAppliedTo = UpdateIntervento.intervento;
                            UpdateIntervento.intervento.setIntervento_magazzino_id(UpdateIntervento.interventoConfig
                                    .getInterventi_config_magazzino_default());
                            UpdateIntervento.intervento.setIntervento_magazzino_nome(UpdateIntervento.interventoConfig
                                    .getInterventi_config_magazzino_default_nome());
                            UpdateIntervento.intervento.setIntervento_movimenta_magazzino(UpdateIntervento.interventoConfig
                                    .getInterventi_config_movimenta());
                            // The default state is applied only when the config names a positive
                            // state id and a non-null description; otherwise the intervento's
                            // state is left as it was.
                            if(UpdateIntervento.interventoConfig.getInterventi_config_default_stato() > 0 && UpdateIntervento.interventoConfig
                                    .getInterventi_config_default_desc_stato() != null) {
                                UpdateIntervento.intervento.setInterventoStatoId(UpdateIntervento.interventoConfig
                                        .getInterventi_config_default_stato());
                                UpdateIntervento.intervento.setInterventoStatoDescrizione(UpdateIntervento.interventoConfig
                                        .getInterventi_config_default_desc_stato());
                            }
                        }

                        // Called after the defaults are written so that the rows filled by onLoad
                        // already show the config warehouse and state.
                        Descrizione.this.onLoad();
                    } else {
                        // Any status other than 1 is passed with its message to the shared status
                        // handler and the rows are not initialised.
                        Ws.checkWsStatusCode(statusCode, message);
                    }

                } catch (JSONException e) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Error code 999 is treated as needing no toast; every other failure code shows
                // the generic error.
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    @Override
    public void onLoad() {
        //init reference for task
        initReferenteIntervento();

        //init per conto di for task
        initPerContoDiView();

        //init data
        initDataView();

        //init cliente
        initAnagraficaView();
        //init lingua
        initLinguaView();

        //init commessa
        initCommessaView();

        //init impianto
        initImpiantoView();

        //init categoria
        initCategoriaView();

        //init stato
        initStatoView();

        //init priorita
        initPrioritaView();

        //init fatturato
        initFatturatoView();

        //init diritto di chiamata
        initDirittoChiamataView();

        //init localita / sede
        initLocationView();

        //init descrizione
        initDescrizioneView();

        //init note
        initNoteView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SUBSECTION_IMPIANTI_REQUEST: {
                    // Missing extras fall back to 0, false or null, so an impianto result without
                    // an id stores 0, the same value the impianto cancel icon writes.
                    int impianto_id = data.getIntExtra("impianto_id", 0);
                    String impianto_name = data.getStringExtra("impianto_nome");
                    boolean isInGaranzia = data.getBooleanExtra("isInGaranzia", false);
                    String impianto_location = data.getStringExtra("impianto_location");
                    UpdateIntervento.intervento.setInterventoImpiantoId(impianto_id);
                    UpdateIntervento.intervento.setInterventoImpiantoNome(impianto_name);
                    TextView impiantoView = (TextView) view.findViewById(R.id.intervento_impianto);
                    impiantoView.setText(impianto_name);
                    ImageView impiantoCancel = (ImageView) view.findViewById(R.id.intervento_impianto_cancel);
                    impiantoCancel.setVisibility(View.VISIBLE);
                    // Picking an impianto with a location replaces the localita with that location
                    // and clears the destination toggle. initLocationView sets the toggle back to true
                    // only when the user agrees to overwrite that address.
                    ImageView localitaCancel = (ImageView) view.findViewById(R.id.intervento_localita_cancel);
                    // The model, label and cancel icon change only for a non-empty location.
                    if (impianto_location != null && impianto_location.length() > 0) {
                        UpdateIntervento.intervento.setIntervento_destination_toggle(false);
                        UpdateIntervento.intervento.setInterventoLocalita(impianto_location);
                        TextView txtLocalitaNome = (TextView) view.findViewById(R.id.intervento_localita);
                        txtLocalitaNome.setText(impianto_location);
                        localitaCancel.setVisibility(View.VISIBLE);
                    }

                    // For an impianto under warranty the user is asked whether to mark the
                    // intervento; accepting sets the billing position to 3 and shows
                    // fatturato_array[3], the same index space used by initFatturatoView and the
                    // fatturato result. Declining only closes the dialog.
                    if (isInGaranzia) {
                        String title = getString(R.string.impianto_in_garanzia);
                        String msg = getString(R.string.segnare_intervento_come_garanzia);
                        Dialogs.showDialogYerOrNotCustom(activity, title, msg,
                                getString(R.string.si_segna_in_garanzia), getString(R.string.no),
                                (dialog, which) -> {
                                    String fatturato_name = activity.fatturato_array[3];
                                    UpdateIntervento.intervento.setInterventoFatturato(3);
                                    TextView fatturatoView = (TextView) view
                                            .findViewById(R.id.intervento_fatturato);
                                    fatturatoView.setText(fatturato_name);
                                },
                                (dialog, which) -> dialog.dismiss()
                        );
                    }
                    break;
                }
                case SUBSECTION_ANAGRAFICHE_REQUEST:
                    // The customer id in CommessaManager is updated only for a positive id, while
                    // its name is always replaced with the returned extra, which can be null.
                    int anagrafica_id = data.getIntExtra("anagrafica_id", 0);
                    if(anagrafica_id > 0) {
                        CommessaManager.clienteInterventoId = anagrafica_id;
                    }
                    CommessaManager.clienteInterventoname = "";
                    String cliente_name = data.getStringExtra("anagrafica_ragione_sociale");
                    CommessaManager.clienteInterventoname = cliente_name;
                    // The intervento itself changes only when the picker returned a positive id
                    // and a non-null name; otherwise only CommessaManager's name may have changed.
                    if(anagrafica_id > 0 && cliente_name != null) {
                        // Choosing a different customer clears everything tied to the previous
                        // one: commessa, referente and impianto in the model, their labels, the
                        // hours line and the cached commesse and impianti lists. For example,
                        // going from customer 10 to 12 drops commessa 55 picked for 10. Picking
                        // the same customer again keeps them.
                        if(anagrafica_id != UpdateIntervento.intervento.getInterventoClienteId()) {
                            // Nulling the cached list forces the next commessa row click to fetch
                            // commesse for the new customer.
                            activity.commesse = null;
                            UpdateIntervento.intervento.setInterventoCommessaId(0);
                            UpdateIntervento.intervento.setInterventoCommessaTitolo(null);
                            UpdateIntervento.intervento.setIntervento_referente(null);
                            // -1 is the "no referente" value; initReferenteIntervento shows a
                            // referente only when the id is positive.
                            UpdateIntervento.intervento.setIntervento_referente_id(-1);
                            CommessaManager.resetIntervento();
                            TextView commessaView = (TextView) view.findViewById(R.id.intervento_commessa);
                            commessaView.setText(R.string.seleziona);
                            resetOreCommesse();
                            ImageView commessaCancel = (ImageView) view.findViewById(R.id.intervento_commessa_cancel);
                            commessaCancel.setVisibility(View.GONE);
                            activity.impianti = null;
                            UpdateIntervento.intervento.setInterventoImpiantoId(0);
                            UpdateIntervento.intervento.setInterventoImpiantoNome(null);
                            TextView impiantoView = (TextView) view.findViewById(R.id.intervento_impianto);
                            impiantoView.setText(R.string.seleziona);
                            ImageView impiantoCancel = (ImageView) view.findViewById(R.id.intervento_impianto_cancel);
                            impiantoCancel.setVisibility(View.GONE);
                            ImageView refCancel = (ImageView) view.findViewById(R.id.intervento_referente_cancel);
                            refCancel.setVisibility(View.GONE);
                            TextView refView = (TextView) view.findViewById(R.id.intervento_referente);
                            refView.setText(R.string.seleziona);
                        }
                        // The model and CommessaManager are both updated so that the commessa
                        // picker, which takes its customer id and name from CommessaManager,
                        // matches the intervento.
                        UpdateIntervento.intervento.setInterventoClienteId(anagrafica_id);
                        UpdateIntervento.intervento.setInterventoAnagraficaRagioneSociale(cliente_name);
                        CommessaManager.clienteInterventoId = anagrafica_id;
                        CommessaManager.clienteInterventoname = cliente_name;
                        TextView clienteView = (TextView) view.findViewById(R.id.intervento_cliente);
                        clienteView.setText(cliente_name);
                        // With a customer set, the commessa, impianto and referente rows become
                        // clickable again, undoing the disabling done by the customer cancel icon.
                        ViewGroup commessaParent = (ViewGroup) view.findViewById(R.id.intervento_commessa_container);
                        commessaParent.setEnabled(true);
                        ViewGroup impiantoParent = (ViewGroup) view.findViewById(R.id.intervento_impianto_container);
                        impiantoParent.setEnabled(true);
                        ViewGroup referenteParent = (ViewGroup) view.findViewById(R.id.referente_container);
                        referenteParent.setEnabled(true);
                        ImageView anagraficaCancel = (ImageView) view.findViewById(R.id.intervento_cliente_cancel);
                        anagraficaCancel.setVisibility(View.VISIBLE);
                    }
                    break;
                case SUBSECTION_PERCONTODI_REQUEST:
                    // The per-conto-di choice is accepted only with a positive id and a non-blank
                    // name; otherwise nothing changes. Only the id goes into the model; the name
                    // is written straight to the label.
                    int perContoDiId = data.getIntExtra("anagrafica_id", 0);
                    String percontodiName = data.getStringExtra("anagrafica_ragione_sociale");
                    if(perContoDiId > 0 && percontodiName != null && !percontodiName.trim().isEmpty()) {
                        TextView percontoView = (TextView) view.findViewById(R.id.intervento_percontodi);
                        percontoView.setText(percontodiName);
                        UpdateIntervento.intervento.setIntervento_percontodi_id(perContoDiId);
                        ImageView percontodiCancel = (ImageView) view.findViewById(R.id.intervento_percontodi_cancel);
                        percontodiCancel.setVisibility(View.VISIBLE);
                    }
                    break;
                case SUBSECTION_COMMESSE_REQUEST:
                    // The id is read as an int first and, if absent or stored under another type,
                    // as a long, since Intent.getIntExtra returns the default for a value of a
                    // different type. A long extra of 77 gives 0 from the first read and 77 from
                    // the second.
                    int commessa_id = data.getIntExtra("commessa_id", 0);
                    if (commessa_id < 1) {
                        commessa_id = (int) data.getLongExtra("commessa_id", 0);
                    }
                    // When neither read gives a positive id, a positive projectId is used instead
                    // and then reset so it is consumed once; if that is also unset, id 0 is stored
                    // with the returned title.
                    if (commessa_id < 1) {
                        if(Descrizione.projectId > 0) {
                            commessa_id = Descrizione.projectId;
                            Descrizione.projectId = -1;
                        }
                    }
                    String commessa_title = data.getStringExtra("commessa_titolo");
                    UpdateIntervento.intervento.setInterventoCommessaId(commessa_id);
                    UpdateIntervento.intervento.setInterventoCommessaTitolo(commessa_title);
                    TextView commessaView = (TextView) view.findViewById(R.id.intervento_commessa);
                    commessaView.setText(commessa_title);
                    ImageView commessaCancel = (ImageView) view.findViewById(R.id.intervento_commessa_cancel);
                    commessaCancel.setVisibility(View.VISIBLE);

                    //check ore commessa
                    checkOreCommessa();
                    break;
                case SUBSECTION_CATEGORIE_REQUEST:
                    // A missing id stores 0, which the category row treats as "no category" on the
                    // next load.
                    int categoria_id = data.getIntExtra("categoria_id", 0);
                    String categoria_nome = data.getStringExtra("categoria_nome");
                    UpdateIntervento.intervento.setInterventoCategoriaId(categoria_id);
                    UpdateIntervento.intervento.setInterventoCategoriaDescrizione(categoria_nome);
                    TextView categoriaView = (TextView) view.findViewById(R.id.intervento_categoria);
                    categoriaView.setText(categoria_nome);
                    ImageView categoriaCancel = (ImageView) view.findViewById(R.id.intervento_categoria_cancel);
                    categoriaCancel.setVisibility(View.VISIBLE);
                    break;
                case SUBSECTION_STATI_REQUEST:
                    // The picked state replaces any default state applied from the config in
                    // onCreateView.
                    int stato_id = data.getIntExtra("stato_id", 0);
                    String stato_nome = data.getStringExtra("stato_nome");
                    UpdateIntervento.intervento.setInterventoStatoId(stato_id);
                    UpdateIntervento.intervento.setInterventoStatoDescrizione(stato_nome);
                    TextView statoView = (TextView) view.findViewById(R.id.intervento_stato);
                    statoView.setText(stato_nome);
                    ImageView statoCancel = (ImageView) view.findViewById(R.id.intervento_stato_cancel);
                    statoCancel.setVisibility(View.VISIBLE);
                    break;
                case SUBSECTION_PRIORITA_REQUEST:
                    // The colour string is kept with the priority so the model has id, name and
                    // colour from the same pick.
                    int priorita_id = data.getIntExtra("priorita_id", 0);
                    String priorita_nome = data.getStringExtra("priorita_nome");
                    String priorita_color = data.getStringExtra("priorita_color");
                    UpdateIntervento.intervento.setInterventoPrioritaId(priorita_id);
                    UpdateIntervento.intervento.setInterventoPrioritaDescrizione(priorita_nome);
                    UpdateIntervento.intervento.setInterventoPrioritaColore(priorita_color);
                    TextView prioritaView = (TextView) view.findViewById(R.id.intervento_priorita);
                    prioritaView.setText(priorita_nome);
                    ImageView prioritaCancel = (ImageView) view.findViewById(R.id.intervento_priorita_cancel);
                    prioritaCancel.setVisibility(View.VISIBLE);
                    break;
                case SUBSECTION_LOCATION_REQUEST:
                    // The address is stored even when the picker returned none, so a null address
                    // replaces the previous one.
                    String address = data.getStringExtra("address");
                    LatLng latLng = data.getParcelableExtra("latLng");
                    UpdateIntervento.intervento.setInterventoLocalita(address);
                    // The coordinates follow the picker's LatLng, stored as floats, and are cleared
                    // when it returns none.
                    if (latLng != null) {
                        UpdateIntervento.intervento.setInterventoLatitudine((float) latLng.latitude);
                        UpdateIntervento.intervento.setInterventoLongitudine((float) latLng.longitude);
                    } else {
                        UpdateIntervento.intervento.setInterventoLatitudine(null);
                        UpdateIntervento.intervento.setInterventoLongitudine(null);
                    }
                    TextView localitaView = (TextView) view.findViewById(R.id.intervento_localita);
                    localitaView.setText(address);
                    ImageView localitaCancel = (ImageView) view.findViewById(R.id.intervento_localita_cancel);
                    localitaCancel.setVisibility(View.VISIBLE);
                    break;
                case SUBSECTION_FATTURATO_REQUEST:
                    // The position is an index into activity.fatturato_array, defaulting to 0 when
                    // the extra is missing; the label shows the name the picker returned.
                    int fatturatoPos = data.getIntExtra("fatturato_pos", 0);
                    String fatturato_nome = data.getStringExtra("fatturato_nome");
                    UpdateIntervento.intervento.setInterventoFatturato(fatturatoPos);
                    TextView fatturatoView = (TextView) view.findViewById(R.id.intervento_fatturato);
                    fatturatoView.setText(fatturato_nome);
                    break;
                case SUBSECTION_REFERENTE_REQUEST:
                    int refId = data.getIntExtra("contatto_id", 0);
                    String refName = data.getStringExtra("contatto_ragione_sociale");
                    Contatto ref = (Contatto)data.getSerializableExtra("contatto_item");
                    // The referente is accepted only with a positive id and a non-null name. The
                    // label is rebuilt as name and surname only when the Contatto object is
                    // present, and the model's referente name follows the same text.
                    if(refId > 0 && refName != null) {
                        TextView refview = (TextView) view.findViewById(R.id.intervento_referente);
                        // The name is first set from the returned string and then replaced by the
                        // contact's name and surname when the Contatto came back, so the label and
                        // the model hold the same text in that case.
                        UpdateIntervento.intervento.setIntervento_referente(refName);
                        if(ref != null) {
                            String name = ref.getContattoNome() + " " + ref.getContattoCognome();
                            refview.setText(name);
                            UpdateIntervento.intervento.setIntervento_referente(name);
                        }
                        UpdateIntervento.intervento.setIntervento_referente_id(refId);
                        ImageView refCancel = (ImageView) view.findViewById(R.id.intervento_referente_cancel);
                        refCancel.setVisibility(View.VISIBLE);
                    }
                    break;
                case SUBSECTION_LANGUAGE_REQUEST:
                    // Only the returned lingua string is stored and shown as-is; initLinguaView
                    // later maps the stored string back to a Language with Language.findLanguage.
                    int id = data.getIntExtra("lingua_id", 0);
                    String ling = data.getStringExtra("lingua");
                    UpdateIntervento.intervento.setIntervento_lang(ling);
                    TextView lingview = (TextView) view.findViewById(R.id.intervento_lingua);
                    lingview.setText(ling);
                    break;
            }
        }
    }

    private void initDataView()
    {
        Date intervento_data = UpdateIntervento.intervento.getInterventoData();
        if(intervento_data == null) {
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1; fields are not zero-padded, so day 5 of
            // month index 2 gives "5/3/" followed by the year.
            String data = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
            UpdateIntervento.intervento.setInterventoData(data);
        }
        TextView dataView = (TextView) view.findViewById(R.id.intervento_data);
        // The label is always taken from the model's own string form, so a date set as text above
        // and one set from the picker appear the same way.
        dataView.setText(UpdateIntervento.intervento.getInterventoDataString());

        ViewGroup parent = (ViewGroup) view.findViewById(R.id.intervento_data_container);
        parent.setOnClickListener((View v) -> {
            openDataDialog();
        });
    }

    private void initReferenteIntervento()
    {
        final TextView refTextView = (TextView) view.findViewById(R.id.intervento_referente);
        final ImageView refCancel = (ImageView) view.findViewById(R.id.intervento_referente_cancel);
        // Only the id is cleared; the stored referente name is kept, and the row shows the
        // placeholder text.
        refCancel.setOnClickListener((View p) -> {
            UpdateIntervento.intervento.setIntervento_referente_id(-1);
            refTextView.setText(R.string.seleziona);
            p.setVisibility(View.GONE);
        });
        ViewGroup refContainer = (ViewGroup) view.findViewById(R.id.referente_container);
        // The enabled flag follows the customer, so the contacts lookup below cannot be started
        // from a tap while no customer is chosen.
        if(UpdateIntervento.intervento.getInterventoClienteId() > 0) {
            refContainer.setEnabled(true);
        } else {
            refContainer.setEnabled(false);
        }

        // A positive id means a referente is set; its stored name is shown with the cancel icon,
        // otherwise the icon stays hidden.
        if(UpdateIntervento.intervento.getIntervento_referente_id() > 0) {
            refTextView.setText(UpdateIntervento.intervento.getIntervento_referente());
            ImageView refCancel1 = (ImageView) view.findViewById(R.id.intervento_referente_cancel);
            refCancel1.setVisibility(View.VISIBLE);
        } else {
            refCancel.setVisibility(View.GONE);
        }

        refContainer.setOnClickListener((View v) -> {
            // The cached contacts are dropped before each request so the picker always receives
            // the list fetched for the current customer.
            activity.contatti = null;
            LoadingDialog.getLoadingDialog(activity).show();
            //get referenti
            WsContatti.getReferente(UpdateIntervento.intervento.getInterventoClienteId() + "", new ApiCallback() {

                @Override
                public void onResponse(int responseCode, final JSONObject response)
                {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // The list is recreated as soon as any response arrives, before the HTTP code
                    // is checked, so after a response it is never null.
                    activity.contatti = new ArrayList<>();
                    if (responseCode == 200) {

                        try {
                            int statusCode = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //success
                            if (statusCode == 1 || statusCode == 20) {

                                try {
                                    final org.json.JSONObject data = response.getJSONObject("data");
                                    final JSONArray contatti = data.optJSONArray("contatti");
                                    for (int i = 0; contatti != null && i < contatti.length(); i++) {
                                        JSONObject jsonObj = contatti.getJSONObject(i);
                                        Contatto contatto = new Contatto(new JSONUtil(jsonObj));
                                        activity.contatti.add(contatto);
                                    }
                                } catch (JSONException e) {

                                }

                                //open referente
                                openReferente();
                            } else {
                                //error
                                Ws.checkWsStatusCode(statusCode, message);
                            }

                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Any HTTP code other than 200 shows the generic error and does not open
                        // the picker.
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (error.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });
    }

    private void initPerContoDiView()
    {
        TextView clienteTextView = (TextView) view.findViewById(R.id.intervento_percontodi);
        ImageView cc = (ImageView) view.findViewById(R.id.intervento_percontodi_cancel);
        cc.setOnClickListener((View p) -> {
            UpdateIntervento.intervento.setIntervento_percontodi_id(-1);
            clienteTextView.setText(R.string.seleziona);
            p.setVisibility(View.GONE);
        });
        // The stored name is shown only with a positive id and a non-blank name; otherwise the
        // label keeps its layout text.
        if(UpdateIntervento.intervento.getIntervento_percontodi_id() > 0 &&
                UpdateIntervento.intervento.getIntervento_cliente_rag_soc_perconto() != null &&
                !UpdateIntervento.intervento.getIntervento_cliente_rag_soc_perconto().trim().isEmpty()) {
            clienteTextView.setText(UpdateIntervento.intervento.getIntervento_cliente_rag_soc_perconto());
            cc.setVisibility(View.VISIBLE);
        }
        ViewGroup clienteParent = (ViewGroup) view.findViewById(R.id.percontodi_container);
        clienteParent.setEnabled(true);
        clienteParent.setOnClickListener((View v) -> {
            activity.anagrafiche = null;
            LoadingDialog.getLoadingDialog(activity).show();
            final ArrayList<NameValue> params = new ArrayList<>();
            // Requests anagrafiche of type CLIENTE with no extra parameters, the same query the
            // customer row uses.
            WsClienti.getClienti(new ArrayList<>(Arrays.asList(CustomerType.CLIENTE)), params, new ApiCallback() {

                @Override
                public void onResponse(int responseCode, final JSONObject response)
                {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    activity.anagrafiche = new ArrayList<>();
                    if (responseCode == 200) {

                        try {
                            int statusCode = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (statusCode == 1 || statusCode == 20) {
                                try {
                                    final org.json.JSONObject data = response.getJSONObject("data");
                                    final JSONArray clienti = data.optJSONArray("clienti");
                                    for (int i = 0; clienti != null && i < clienti.length(); i++) {
                                        JSONObject jsonObj = clienti.getJSONObject(i);
                                        Anagrafica anagrafica = new Anagrafica(new JSONUtil(jsonObj));
                                        activity.anagrafiche.add(anagrafica);
                                    }
                                } catch (JSONException e) {

                                }
                                // true selects per-conto-di mode, so the result comes back under
                                // SUBSECTION_PERCONTODI_REQUEST instead of the customer request.
                                openAnagraficheDialog(true);
                            } else {
                                //error
                                Ws.checkWsStatusCode(statusCode, message);
                            }

                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (error.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });
    }

    /**
     * Empties and hides the commessa hours line; called whenever the commessa is cleared or no
     * longer belongs to the chosen customer.
     */
    public void resetOreCommesse() {
        TextView txtTitleResidueOreCommessa = (TextView) view.findViewById(R.id.txtTitleResidueOreCommessa);
        txtTitleResidueOreCommessa.setText("");
        txtTitleResidueOreCommessa.setVisibility(View.GONE);
    }

    private void initAnagraficaView()
    {
        final ImageView cc = (ImageView) view.findViewById(R.id.intervento_cliente_cancel);
        cc.setOnClickListener((View p) -> {
            UpdateIntervento.intervento.setInterventoClienteId(0);
            UpdateIntervento.intervento.setInterventoAnagraficaRagioneSociale(null);
            // CommessaManager's customer is reset together with the model so the commessa picker
            // no longer sees the removed customer.
            CommessaManager.resetIntervento();
            TextView clienteTextView = (TextView) view.findViewById(R.id.intervento_cliente);
            clienteTextView.setText(R.string.seleziona);
            p.setVisibility(View.GONE);
            ViewGroup commessaParent = (ViewGroup) view.findViewById(R.id.intervento_commessa_container);
            commessaParent.setEnabled(false);
            TextView commessaTextView = (TextView) view.findViewById(R.id.intervento_commessa);
            commessaTextView.setText(R.string.seleziona_cliente);
            resetOreCommesse();
            ImageView cc1 = (ImageView) view.findViewById(R.id.intervento_commessa_cancel);
            // performClick runs the commessa cancel handler even while the icon is hidden, zeroing
            // the commessa id and title and hiding the hours line.
            cc1.performClick();
            ViewGroup impiantoParent = (ViewGroup) view.findViewById(R.id.intervento_impianto_container);
            impiantoParent.setEnabled(false);
            TextView impiantoTextView = (TextView) view.findViewById(R.id.intervento_impianto);
            impiantoTextView.setText(R.string.seleziona_impianto_intervento);
            ImageView cc2 = (ImageView) view.findViewById(R.id.intervento_impianto_cancel);
            // Runs the impianto cancel handler, which zeroes the impianto id and name.
            cc2.performClick();
            ViewGroup refParent = (ViewGroup) view.findViewById(R.id.referente_container);
            refParent.setEnabled(false);
            ImageView iic = (ImageView) view.findViewById(R.id.intervento_referente_cancel);
            // Runs the referente cancel handler, which writes -1 to the referente id.
            iic.performClick();
            TextView ref = (TextView) view.findViewById(R.id.intervento_referente);
            ref.setText(R.string.seleziona);
        });
        ViewGroup clienteParent = (ViewGroup) view.findViewById(R.id.intervento_cliente_container);

        // With a customer already set, CommessaManager is aligned with it and the cached commesse
        // and impianti lists are dropped so the first click on those rows fetches them for this
        // customer.
        if(UpdateIntervento.intervento.getInterventoClienteId() > 0) {
            TextView clienteTextView = (TextView) view.findViewById(R.id.intervento_cliente);
            clienteTextView.setText(UpdateIntervento.intervento.getInterventoAnagraficaRagioneSociale());
            CommessaManager.clienteInterventoId = UpdateIntervento.intervento.getInterventoClienteId();
            CommessaManager.clienteInterventoname = UpdateIntervento.intervento.getInterventoAnagraficaRagioneSociale();
            ViewGroup commessaParent = (ViewGroup) view.findViewById(R.id.intervento_commessa_container);
            commessaParent.setEnabled(true);
            activity.commesse = null;
            ViewGroup impiantoParent = (ViewGroup) view.findViewById(R.id.intervento_impianto_container);
            impiantoParent.setEnabled(true);
            activity.impianti = null;
            ViewGroup refParent = (ViewGroup) view.findViewById(R.id.referente_container);
            refParent.setEnabled(true);
            cc.setVisibility(View.GONE);
            clienteParent.setEnabled(false);
        } else {
            cc.setVisibility(View.GONE);
            clienteParent.setEnabled(true);
            clienteParent.setOnClickListener((View v) -> {
                activity.anagrafiche = null;
                LoadingDialog.getLoadingDialog(activity).show();
                final ArrayList<NameValue> params = new ArrayList<>();
                WsClienti.getClienti(new ArrayList<>(Arrays.asList(CustomerType.CLIENTE)), params, new ApiCallback() {

                    @Override
                    public void onResponse(int responseCode, final JSONObject response)
                    {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        activity.anagrafiche = new ArrayList<>();
                        if (responseCode == 200) {

                            try {
                                int statusCode = response.getInt("status_code");
                                String message = null;
                                try {
                                    message = response.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Only status 1 is accepted here, unlike the other lookups, which
                                // also accept 20; a parse error goes to the outer catch, shows the
                                // generic error and the picker does not open.
                                if (statusCode == 1) {
                                    final org.json.JSONObject data = response.getJSONObject("data");
                                    final JSONArray clienti = data.optJSONArray("clienti");
                                    for (int i = 0; clienti != null && i < clienti.length(); i++) {
                                        JSONObject jsonObj = clienti.getJSONObject(i);
                                        Anagrafica anagrafica = new Anagrafica(new JSONUtil(jsonObj));
                                        activity.anagrafiche.add(anagrafica);
                                    }
                                    openAnagraficheDialog(false);
                                } else {
                                    //error
                                    Ws.checkWsStatusCode(statusCode, message);
                                }

                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ApiError error)
                    {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if (error.getCode() != 999) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            });
        }
    }

    public void checkOreCommessa() {
        // Asks the server for the hours of the current commessa and shows "(residual / total
        // rimaste)" beside it when the total is positive. For example residual "3.5" and total
        // "10" give "(3.5 / 10 " plus the rimaste string plus ")". A total of 0, a malformed
        // response or a failed call hides the line; a non-200 response leaves it as it was.
        final TextView txtTitleResidueOreCommessa = (TextView) view.findViewById(R.id.txtTitleResidueOreCommessa);
        WsCommesse.checkOrePacchetti(UpdateIntervento.intervento.getInterventoCommessaId() + "", new ApiCallback() {
            @Override
            public void onResponse(int responseCode, final JSONObject response) {
                if(responseCode == 200) {
                    try {
                        int statusCode = response.getInt("status_code");
                        final org.json.JSONObject data = response.getJSONObject("data");
                        final org.json.JSONObject ore = data.getJSONObject("ore");
                        String ore_totali_commesse_decimal = ore.optString("ore_totali_commessa_decimal");
                        String ore_residue_commesse_decimal = ore.optString("ore_residue_commessa_decimal");
                        // getInt throws when ore_totali_commessa is absent or not numeric, which
                        // lands in the catch and hides the line.
                        int ore_totali = ore.getInt("ore_totali_commessa");
                        if (ore_totali > 0) {
                            txtTitleResidueOreCommessa.setText("("+ore_residue_commesse_decimal+" / "+ore_totali_commesse_decimal+" " + getString(R.string.rimaste) + ")");
                            txtTitleResidueOreCommessa.setVisibility(View.VISIBLE);
                        } else {
                            txtTitleResidueOreCommessa.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        txtTitleResidueOreCommessa.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFail(ApiError error) {
                txtTitleResidueOreCommessa.setVisibility(View.GONE);
            }
        });
    }

    private void initLinguaView() {
        // The label is set only when the stored language string maps to a Language; otherwise the
        // layout text stays.
        Language l = Language.findLanguage(UpdateIntervento.intervento.getIntervento_lang());
        if(l != null) {
            TextView lingua = (TextView) view.findViewById(R.id.intervento_lingua);
            lingua.setText(l.toString());
        }
        ViewGroup langContainer = (ViewGroup) view.findViewById(R.id.intervento_lingua_container);
        langContainer.setOnClickListener((View v) -> {
            // The picker is offered only English and Italian, with the current selection passed as
            // its string form or null when the stored value does not map to either.
            ArrayList<Language> lang = new ArrayList<>();
            lang.add(Language.EN);
            lang.add(Language.IT);
            Language lSelected = Language.findLanguage(UpdateIntervento.intervento.getIntervento_lang());

            final Intent subIntent = new Intent(activity, SubSectionActivity.class);
            subIntent.putExtra("title_id", R.string.intervento);
            subIntent.putExtra("subtitle_id", getString(R.string.lingua_documento));
            subIntent.putExtra("info_id", getString(R.string.select_lang_doc_task));
            subIntent.putExtra("flag_fragment", SubSectionActivity.FLAG_LANGUAGE);
            subIntent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
            // module_id is added only for a positive counter, so an unsaved intervento opens the
            // picker without it.
            if(UpdateIntervento.intervento.getInterventoContatore() > 0) {
                subIntent.putExtra("module_id", UpdateIntervento.intervento.getInterventoContatore());
            }
            subIntent.putExtra("lingua", lang);
            subIntent.putExtra("lingua_id", lSelected != null ? lSelected.toString() : null);

            // The picker is started from the parent fragment, and not at all when the activity is
            // already finishing.
            if (!activity.isFinishing()) {
                getParentFragment().startActivityForResult(subIntent, SUBSECTION_LANGUAGE_REQUEST);
            }
        });
    }

    private void initCommessaView()
    {
        final LinearLayout commessaLayout = view.findViewById(R.id.layoutCommessaMain);
        if(UpdateIntervento.interventoConfig != null && UpdateIntervento.interventoConfig.isInterventi_config_nascondi_commessa()) {
            commessaLayout.setVisibility(View.GONE);
        } else {
            commessaLayout.setVisibility(View.VISIBLE);
        }
        final ImageView cc = (ImageView) view.findViewById(R.id.intervento_commessa_cancel);
        // Clearing the commessa also hides the hours line, since it belongs to the removed
        // commessa.
        cc.setOnClickListener((View p) -> {
            UpdateIntervento.intervento.setInterventoCommessaId(0);
            UpdateIntervento.intervento.setInterventoCommessaTitolo(null);
            TextView commessaTextView = (TextView) view.findViewById(R.id.intervento_commessa);
            commessaTextView.setText(R.string.seleziona);
            p.setVisibility(View.GONE);
            resetOreCommesse();
        });
        final CapsTextView symbolMandatoryCommessa = view.findViewById(R.id.symbolMandatoryCommessa);
        symbolMandatoryCommessa.setVisibility(UpdateIntervento.interventoConfig == null ||
                UpdateIntervento.interventoConfig.isInterventi_config_obbligo_commessa() ? View.VISIBLE : View.GONE);
        // A saved commessa shows its title and triggers an hours lookup as soon as the page loads.
        if(UpdateIntervento.intervento.getInterventoCommessaId() > 0) {
            TextView commessaTextView = (TextView) view.findViewById(R.id.intervento_commessa);
            commessaTextView.setText(UpdateIntervento.intervento.getInterventoCommessaTitolo());
            cc.setVisibility(View.VISIBLE);

            checkOreCommessa();
        }
        ViewGroup commessaParent = (ViewGroup) view.findViewById(R.id.intervento_commessa_container);
        commessaParent.setOnClickListener((View v) -> {
            // The cached commesse are dropped on each click, so the list always reflects the
            // current customer and selection.
            activity.commesse = null;
            int clienteId = UpdateIntervento.intervento.getInterventoClienteId();
            final ArrayList<NameValue> params = new ArrayList<>();
            int commessaId = UpdateIntervento.intervento.getInterventoCommessaId();
            // The request marks the current commessa and restricts to active ones and to the
            // customer. With customer 12 and commessa 55 it sends commesse_selected "[55]",
            // solo_attive "1" and cliente_id "12"; with no commessa the selection parameter is
            // left out.
            JSONArray commesseSelected = new JSONArray();
            commesseSelected.put(commessaId);
            if(commessaId > 0) {
                params.add(new NameValue("commesse_selected", commesseSelected.toString()));
            }
            params.add(new NameValue("solo_attive", "1"));
            if(clienteId > 0) {
                params.add(new NameValue("cliente_id", String.valueOf(clienteId)));
            }
            LoadingDialog.getLoadingDialog(activity).show();
            WsCommesse.getCommesse(params, new ApiCallback() {

                @Override
                public void onResponse(int responseCode, final JSONObject response)
                {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (responseCode == 200) {

                        try {
                            int statusCode = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Status codes other than 1 and 20 go to checkWsStatusCode.
                            if (statusCode == 1 || statusCode == 20) {
                                // The list is built fresh and stored on the activity even if
                                // parsing stopped part way, so the picker opens with whatever was
                                // read.
                                ArrayList<Commessa> commesse = new ArrayList<>();
                                try {
                                    final org.json.JSONObject data = response.getJSONObject("data");
                                    final JSONArray clienti = data.optJSONArray("commesse");
                                    for (int i = 0; clienti != null && i < clienti.length(); i++) {
                                        JSONObject jsonObj = clienti.getJSONObject(i);
                                        commesse.add(new Commessa(new JSONUtil(jsonObj)));
                                    }
                                } catch (JSONException e) {

                                }
                                activity.commesse = commesse;
                                // The customer id and name come from CommessaManager, which the
                                // customer row and customer result keep in step with the model.
                                openCommesseDialog(CommessaManager.clienteInterventoId, CommessaManager.clienteInterventoname);
                            } else {
                                Ws.checkWsStatusCode(statusCode, message);
                            }

                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError error)
                {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (error.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });

        // This runs after the listener is installed; without a customer the row is disabled, and
        // with one but no commessa the label is reset and the hours line hidden.
        if(UpdateIntervento.intervento.getInterventoClienteId() > 0) {
            commessaParent.setEnabled(true);
            if(UpdateIntervento.intervento.getInterventoCommessaId() == 0) {
                TextView commessaTextView = (TextView) view.findViewById(R.id.intervento_commessa);
                commessaTextView.setText(R.string.seleziona);
                resetOreCommesse();
            }
        } else {
            commessaParent.setEnabled(false);
        }
    }

    private void initImpiantoView()
    {
        final ImageView cc = (ImageView) view.findViewById(R.id.intervento_impianto_cancel);
        cc.setOnClickListener((View p) -> {
            UpdateIntervento.intervento.setInterventoImpiantoId(0);
            UpdateIntervento.intervento.setInterventoImpiantoNome(null);
            TextView impiantoTextView = (TextView) view.findViewById(R.id.intervento_impianto);
            impiantoTextView.setText(R.string.seleziona);
            p.setVisibility(View.GONE);
        });
        if(UpdateIntervento.intervento.getInterventoImpiantoId() > 0) {
            TextView impiantoTextView = (TextView) view.findViewById(R.id.intervento_impianto);
            impiantoTextView.setText(UpdateIntervento.intervento.getInterventoImpiantoNome());
            cc.setVisibility(View.VISIBLE);
        }
        ViewGroup impiantoParent = (ViewGroup) view.findViewById(R.id.intervento_impianto_container);
        impiantoParent.setOnClickListener((View v) -> {
            int clienteId = UpdateIntervento.intervento.getInterventoClienteId();
            final ArrayList<NameValue> params = new ArrayList<>();
            // cliente_id is sent only for a positive customer id; without it the request has no
            // filter parameter.
            if(clienteId > 0) {
                params.add(new NameValue("cliente_id", String.valueOf(clienteId)));
            }
            LoadingDialog.getLoadingDialog(activity).show();
            WsImpianti.getImpianti(params, new ApiCallback() {

                @Override
                public void onResponse(int responseCode, final JSONObject response)
                {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // The impianti list is recreated as soon as any response arrives, so a later
                    // click never sees a list from an earlier customer.
                    activity.impianti = new ArrayList<>();
                    if (responseCode == 200) {

                        try {
                            int statusCode = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (statusCode == 1 || statusCode == 20) {
                                try {
                                    final org.json.JSONObject data = response.getJSONObject("data");
                                    final JSONArray clienti = data.optJSONArray("impianti");
                                    for (int i = 0; clienti != null && i < clienti.length(); i++) {
                                        JSONObject jsonObj = clienti.getJSONObject(i);
                                        Impianto impianto = new Impianto(new JSONUtil(jsonObj));
                                        activity.impianti.add(impianto);
                                    }
                                } catch (JSONException e) {
                                }
                                // Status codes 1 and 20 open the picker even with an empty or
                                // partly parsed list.
                                openImpiantiDialog();
                            } else {
                                Ws.checkWsStatusCode(statusCode, message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError error)
                {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (error.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });

        // The row is enabled only with a customer; with a customer but no impianto the label is
        // reset to the placeholder.
        if(UpdateIntervento.intervento.getInterventoClienteId() > 0) {
            impiantoParent.setEnabled(true);
            if(UpdateIntervento.intervento.getInterventoImpiantoId() == 0) {
                TextView impiantoTextView = (TextView) view.findViewById(R.id.intervento_impianto);
                impiantoTextView.setText(R.string.seleziona);
            }
        } else {
            impiantoParent.setEnabled(false);
        }

        final TextView subtitleImpianto = (TextView) view.findViewById(R.id.intervento_impianto_label);
    }

    private void initCategoriaView()
    {
        final ImageView cc = (ImageView) view.findViewById(R.id.intervento_categoria_cancel);
        cc.setOnClickListener((View p) -> {
            UpdateIntervento.intervento.setInterventoCategoriaId(0);
            UpdateIntervento.intervento.setInterventoCategoriaDescrizione(null);
            TextView categoriaTextView = (TextView) view.findViewById(R.id.intervento_categoria);
            categoriaTextView.setText(R.string.seleziona);
            p.setVisibility(View.GONE);
        });
        if(UpdateIntervento.intervento.getInterventoCategoriaId() > 0) {
            TextView categoriaTextView = (TextView) view.findViewById(R.id.intervento_categoria);
            categoriaTextView.setText(UpdateIntervento.intervento.getInterventoCategoriaDescrizione());
            cc.setVisibility(View.VISIBLE);
        }
        ViewGroup categoriaContainer = (ViewGroup) view.findViewById(R.id.intervento_categoria_container);
        categoriaContainer.setOnClickListener((View v) -> {
            // The cache check makes only the first click per session wait on the network, as long
            // as the list it got was non-empty.
            if(activity.categorie == null || activity.categorie.size() == 0) {
                LoadingDialog.getLoadingDialog(activity).show();
                WsInterventi.getCategorie(new ApiCallback() {

                    @Override
                    public void onResponse(int responseCode, final JSONObject response)
                    {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if (responseCode == 200) {
                            try {
                                int statusCode = response.getInt("status_code");
                                String message = null;
                                try {
                                    message = response.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (statusCode == 1 || statusCode == 20) {
                                    ArrayList<Categoria> categorie = new ArrayList<>();
                                    try {
                                        final org.json.JSONObject data = response.getJSONObject("data");
                                        final JSONArray arrCat = data.optJSONArray("categorie");
                                        for (int i = 0; arrCat != null && i < arrCat.length(); i++) {
                                            JSONObject jsonObj = arrCat.getJSONObject(i);
                                            // Each category is built for the interventi module and
                                            // its name translated with the activity before
                                            // caching, so the picker and later clicks see
                                            // translated names.
                                            Categoria categoria = new Categoria(new JSONUtil(jsonObj), ModuleType.MOD_INTERVENTI);
                                            categoria.translateNome(activity);
                                            categorie.add(categoria);
                                        }
                                    } catch (JSONException e) {

                                    }
                                    // Stored even when parsing stopped part way, so the picker
                                    // shows the categories read up to that point.
                                    activity.categorie = categorie;
                                    openCategorieDialog();
                                } else {
                                    Ws.checkWsStatusCode(statusCode, message);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ApiError error)
                    {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if (error.getCode() != 999) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                openCategorieDialog();
            }
        });
    }

    private void initStatoView()
    {
        final ImageView cc = (ImageView) view.findViewById(R.id.intervento_stato_cancel);
        cc.setOnClickListener((View p) -> {
            UpdateIntervento.intervento.setInterventoStatoId(0);
            UpdateIntervento.intervento.setInterventoStatoDescrizione(null);
            TextView statoTextView = (TextView) view.findViewById(R.id.intervento_stato);
            statoTextView.setText(R.string.seleziona);
            p.setVisibility(View.GONE);
        });
        if(UpdateIntervento.intervento.getInterventoStatoId() > 0) {
            TextView statoTextView = (TextView) view.findViewById(R.id.intervento_stato);
            statoTextView.setText(UpdateIntervento.intervento.getInterventoStatoDescrizione());
            cc.setVisibility(View.VISIBLE);
        }

        ViewGroup statoContainer = (ViewGroup) view.findViewById(R.id.intervento_stato_container);
        statoContainer.setOnClickListener((View v) -> {
            if(activity.stati == null || activity.stati.size() == 0) {
                LoadingDialog.getLoadingDialog(activity).show();
                //get stati
                WsInterventi.getStati(new ApiCallback() {

                    @Override
                    public void onResponse(int responseCode, final JSONObject response)
                    {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if (responseCode == 200) {
                            try {
                                int statusCode = response.getInt("status_code");
                                // The message field is not read in this handler, so a non-success
                                // status reaches the shared handler with a null message.
                                if (statusCode == 1 || statusCode == 20) {
                                    ArrayList<Stato> stati = new ArrayList<>();
                                    try {
                                        final org.json.JSONObject data = response.getJSONObject("data");
                                        final JSONArray arrCat = data.optJSONArray("stati");
                                        for (int i = 0; arrCat != null && i < arrCat.length(); i++) {
                                            JSONObject jsonObj = arrCat.getJSONObject(i);
                                            Stato stato = new Stato(new JSONUtil(jsonObj), ModuleType.MOD_INTERVENTI);
                                            // Names are translated before caching so every later
                                            // opening of the picker shows translated names without
                                            // refetching.
                                            stato.translateNome(activity);
                                            stati.add(stato);
                                        }
                                    } catch (JSONException e) {
                                    }
                                    activity.stati = stati;
                                    openStatiDialog();
                                } else {
                                    Ws.checkWsStatusCode(statusCode, null);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ApiError error)
                    {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if (error.getCode() != 999) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                openStatiDialog();
            }
        });
    }

    private void initPrioritaView()
    {
        final ImageView cc = (ImageView) view.findViewById(R.id.intervento_priorita_cancel);
        cc.setOnClickListener((View p) -> {
            UpdateIntervento.intervento.setInterventoPrioritaId(0);
            UpdateIntervento.intervento.setInterventoPrioritaDescrizione(null);
            UpdateIntervento.intervento.setInterventoPrioritaColore(null);
            TextView prioritaTextView = (TextView) view.findViewById(R.id.intervento_priorita);
            prioritaTextView.setText(R.string.seleziona);
            p.setVisibility(View.GONE);
        });
        if(UpdateIntervento.intervento.getInterventoPrioritaId() > 0) {
            TextView prioritaTextView = (TextView) view.findViewById(R.id.intervento_priorita);
            prioritaTextView.setText(UpdateIntervento.intervento.getInterventoPrioritaDescrizione());
            cc.setVisibility(View.VISIBLE);
        }
        ViewGroup prioritaContainer = (ViewGroup) view.findViewById(R.id.intervento_priorita_container);
        prioritaContainer.setOnClickListener((View v) -> {
            if(activity.priorita == null || activity.priorita.size() == 0) {
                LoadingDialog.getLoadingDialog(activity).show();
                //get priorita
                WsInterventi.getPriorita(new ApiCallback() {

                    @Override
                    public void onResponse(int responseCode, final JSONObject response)
                    {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if (responseCode == 200) {
                            try {
                                int statusCode = response.getInt("status_code");
                                String message = null;
                                try {
                                    message = response.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (statusCode == 1 || statusCode == 20) {
                                    ArrayList<Priorita> prioritaList = new ArrayList<>();
                                    try {
                                        final org.json.JSONObject data = response.getJSONObject("data");
                                        final JSONArray arrCat = data.optJSONArray("priorita");
                                        for (int i = 0; arrCat != null && i < arrCat.length(); i++) {
                                            JSONObject jsonObj = arrCat.getJSONObject(i);
                                            Priorita priorita = new Priorita(new JSONUtil(jsonObj));
                                            // Each priority name is translated with the activity
                                            // before it goes into the cached list.
                                            priorita.translateNome(activity);
                                            prioritaList.add(priorita);
                                        }
                                    } catch (JSONException e) {
                                    }
                                    activity.priorita = prioritaList;
                                    openPrioritaDialog();
                                } else {
                                    Ws.checkWsStatusCode(statusCode, message);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ApiError error)
                    {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if (error.getCode() != 999) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                openPrioritaDialog();
            }
        });
    }

    private void initFatturatoView()
    {
        int fatturatoPos = UpdateIntervento.intervento.getInterventoFatturato();
        String fatturato = activity.fatturato_array[fatturatoPos];

        TextView fatturatoTextView = (TextView) view.findViewById(R.id.intervento_fatturato);
        fatturatoTextView.setText(fatturato);

        ViewGroup fatturatoContainer = (ViewGroup) view.findViewById(R.id.intervento_fatturato_container);
        fatturatoContainer.setOnClickListener((View v) -> {
            openFatturatoDialog();
        });
    }

    private void initDirittoChiamataView()
    {
        final boolean dc = UpdateIntervento.intervento.getInterventoDirittoDiChiamata();
        final SwitchCompat dcSwitch = (SwitchCompat) view.findViewById(R.id.intervento_diritto_chiamata);
        dcSwitch.setChecked(dc);
        ViewGroup dirittoChiamataContainer = (ViewGroup) view.findViewById(R.id.intervento_diritto_chiamata_container);
        dirittoChiamataContainer.setOnClickListener((View v) -> {
            if(dcSwitch.isChecked()) {
                dcSwitch.setChecked(false);
                UpdateIntervento.intervento.setInterventoDirittoDiChiamata(false);
            } else {
                dcSwitch.setChecked(true);
                UpdateIntervento.intervento.setInterventoDirittoDiChiamata(true);
            }
        });
    }

    private void initLocationView()
    {
        final ImageView cc = (ImageView) view.findViewById(R.id.intervento_localita_cancel);
        cc.setOnClickListener((View p) -> {
            UpdateIntervento.intervento.setInterventoLocalita(null);
            UpdateIntervento.intervento.setInterventoLatitudine(null);
            UpdateIntervento.intervento.setInterventoLongitudine(null);
            TextView localitaTextView = (TextView) view.findViewById(R.id.intervento_localita);
            localitaTextView.setText(R.string.seleziona);
            p.setVisibility(View.GONE);
        });
        String localita = UpdateIntervento.intervento.getInterventoLocalita();
        // The address is shown with its cancel icon only when non-null and non-empty; an empty
        // string keeps the placeholder.
        if(localita != null && localita.length() > 0) {
            TextView localitaTextView = (TextView) view.findViewById(R.id.intervento_localita);
            localitaTextView.setText(UpdateIntervento.intervento.getInterventoLocalita());
            cc.setVisibility(View.VISIBLE);
        }


        ViewGroup localitaContainer = (ViewGroup) view.findViewById(R.id.intervento_localita_container);
        localitaContainer.setOnClickListener((View v) -> {
            if(UpdateIntervento.intervento.getInterventoImpiantoId() > 0 && UpdateIntervento.intervento.getInterventoImpiantoNome() != null) {
                String title = getString(R.string.attenzione);
                String msg = getString(R.string.dialog_sovrasrittura_indirizzo_impiantoin_task);
                // Accepting starts the lookup and sets the destination toggle at once, before any
                // picker result; declining only closes the dialog and keeps the impianto address.
                Dialogs.showDialogYerOrNotCustom(getActivity(), title, msg, getString(R.string.si_prosegui), getString(R.string.no), (dialog, which) -> {
                    performOpeningLocation();
                    UpdateIntervento.intervento.setIntervento_destination_toggle(true);
                }, (dialog, which) -> {
                    dialog.dismiss();
                });
            } else {
                performOpeningLocation();
            }
        });
    }

    private void performOpeningLocation() {
        // Loads the customer's sedi, caches them on the activity and opens the location picker.
        int anagraficaId = UpdateIntervento.intervento.getInterventoClienteId();
        // Sedi are fetched only when a customer is set. Without one, the picker opens with
        // no sedi.
        if (anagraficaId > 0) {
            LoadingDialog.getLoadingDialog(activity).show();
            WsClienti.getSedi(String.valueOf(anagraficaId), new ApiCallback() {

                @Override
                public void onResponse(int responseCode, final JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (responseCode == 200) {
                        try {
                            int statusCode = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Status codes 1 and 20 open the picker, with an empty list when
                            // "sedi" is missing.
                            if (statusCode == 1 || statusCode == 20) {
                                ArrayList<Sede> sedi = new ArrayList<>();
                                try {
                                    final org.json.JSONObject data = response.getJSONObject("data");
                                    final JSONArray arrSedi = data.optJSONArray("sedi");
                                    for (int i = 0; arrSedi != null && i < arrSedi.length(); i++) {
                                        JSONObject jsonObj = arrSedi.getJSONObject(i);
                                        Sede sede = new Sede(new JSONUtil(jsonObj));
                                        sedi.add(sede);
                                    }
                                } catch (JSONException e) {

                                }
                                activity.sedi = sedi;
                                openLocationDialog();
                            } else {
                                //error
                                Ws.checkWsStatusCode(statusCode, message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (error.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            activity.sedi = new ArrayList<>();
            openLocationDialog();
        }
    }

    private void initDescrizioneView()
    {
        final EditText descrizioneEditText = (EditText) view.findViewById(R.id.intervento_descrizione);
        String descrizione = UpdateIntervento.intervento.getInterventoDescrizioneClean();
        if(descrizione != null) {
            descrizioneEditText.setText(Html.fromHtml(AppUtility.normalizeFromEscapeToHmtl(descrizione)));
        }
        descrizioneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both fields receive the same plain text on each keystroke, so after any edit
                // they no longer differ.
                UpdateIntervento.intervento.setInterventoDescrizione(s.toString());
                UpdateIntervento.intervento.setInterventoDescrizioneClean(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initNoteView()
    {
        final EditText noteEditText = (EditText) view.findViewById(R.id.intervento_note);
        String note = UpdateIntervento.intervento.getIntervento_note();
        if(note != null) {
            noteEditText.setText(Html.fromHtml(AppUtility.normalizeFromEscapeToHmtl(note)));
        }
        noteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                UpdateIntervento.intervento.setIntervento_note(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void openDataDialog()
    {
        Date data = UpdateIntervento.intervento.getInterventoData();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            UpdateIntervento.intervento.setInterventoData(calendar.getTime());
            intervento_data.setText(UpdateIntervento.intervento.getInterventoDataString());
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Shown through the activity's support fragment manager under a fixed tag.
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    private void openReferente() {
        // Opens the contact picker for the current customer. The contacts are serialized with Gson
        // and saved with AppPreferences.saveDataToSubSection under "contatti_list" rather than put
        // in the intent; the current referente id and customer go as extras. A RuntimeException
        // while building or starting it shows an info dialog instead.
        try {
            int contactId = UpdateIntervento.intervento.getIntervento_referente_id();
            int clienteId = UpdateIntervento.intervento.getInterventoClienteId();
            String anagraficaRagSoc = UpdateIntervento.intervento.getInterventoAnagraficaRagioneSociale();

            final Intent subIntent = new Intent(activity, SubSectionActivity.class);
            subIntent.putExtra("title_id", R.string.intervento);
            subIntent.putExtra("subtitle_id", R.string.referente);
            subIntent.putExtra("info_id", getString(R.string.seleziona_referente));
            subIntent.putExtra("flag_fragment", SubSectionActivity.FLAG_CONTATTI);
            subIntent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
            subIntent.putExtra("module_id", UpdateIntervento.intervento.getInterventoContatore());
            String contacts = new Gson().toJson(activity.contatti);
            AppPreferences.saveDataToSubSection(activity, "contatti_list", contacts);
            subIntent.putExtra("contatto_id", contactId);
            subIntent.putExtra("anagrafica_id", clienteId);
            subIntent.putExtra("anagrafica_ragione_sociale", anagraficaRagSoc);

            if (!activity.isFinishing()) {
                getParentFragment().startActivityForResult(subIntent, SUBSECTION_REFERENTE_REQUEST);
            }
        } catch (RuntimeException e) {
            String title = getString(R.string.info);
            String msg = getString(R.string.errore_apertura_anagrafica);
            Dialogs.showDialogButtonOK(activity, title, msg);
        }
    }

    private void openAnagraficheDialog(boolean isPerConto)
    {
        try {
            int anagraficaId;
            if(isPerConto) {
                anagraficaId = UpdateIntervento.intervento.getIntervento_percontodi_id();
            } else {
                anagraficaId = UpdateIntervento.intervento.getInterventoClienteId();
            }

            final Intent subIntent = new Intent(activity, SubSectionActivity.class);
            subIntent.putExtra("title_id", R.string.intervento);
            subIntent.putExtra("subtitle_id", !isPerConto ? R.string.cliente : R.string.per_conto_di);
            subIntent.putExtra("info_id", isPerConto ? R.string.seleziona_per_conto_di : R.string.seleziona_cliente_intervento);
            subIntent.putExtra("flag_fragment", SubSectionActivity.FLAG_ANAGRAFICHE);
            subIntent.putExtra("module_id", UpdateIntervento.intervento.getInterventoContatore());
            subIntent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
            String anagrafiche = new Gson().toJson(activity.anagrafiche);
            AppPreferences.saveDataToSubSection(activity, "anagrafiche_list", anagrafiche);
            subIntent.putExtra("anagrafica_id", anagraficaId);

            if (!activity.isFinishing()) {
                getParentFragment().startActivityForResult(subIntent, isPerConto ? SUBSECTION_PERCONTODI_REQUEST : SUBSECTION_ANAGRAFICHE_REQUEST);
            }
        } catch (RuntimeException e) {
            String title = getString(R.string.info);
            String msg = getString(R.string.errore_apertura_anagrafica);
            Dialogs.showDialogButtonOK(activity, title, msg);
        }
    }

    private void openCommesseDialog(Integer clienteId, String clienteName)
    {
        final Intent subIntent = new Intent(activity, SubSectionActivity.class);
        if (activity != null && UpdateIntervento.intervento != null && UpdateIntervento.intervento.getInterventoCommessaId() > 0) {
            int commessaId = UpdateIntervento.intervento.getInterventoCommessaId();
            subIntent.putExtra("commessa_id", commessaId);
        }

        subIntent.putExtra("title_id", R.string.intervento);
        subIntent.putExtra("subtitle_id", R.string.commessa);
        subIntent.putExtra("info_id", R.string.seleziona_commessa_intervento);
        subIntent.putExtra("flag_fragment", SubSectionActivity.FLAG_COMMESSE);
        subIntent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
        subIntent.putExtra("module_id", UpdateIntervento.intervento.getInterventoContatore());
        String commesse = new Gson().toJson(activity.commesse);
        AppPreferences.saveDataToSubSection(activity, "commesse_list", commesse);
        int impiantoId = UpdateIntervento.intervento.getInterventoImpiantoId();
        subIntent.putExtra("impianto_id", impiantoId);

        if (!activity.isFinishing()) {
            getParentFragment().startActivityForResult(subIntent, SUBSECTION_COMMESSE_REQUEST);
        }
    }

    private void openImpiantiDialog()
    {
        int impiantoId = UpdateIntervento.intervento.getInterventoImpiantoId();
        int clienteId = UpdateIntervento.intervento.getInterventoClienteId();
        String clienteName = UpdateIntervento.intervento.getInterventoAnagraficaRagioneSociale();

        final Intent subIntent = new Intent(activity, SubSectionActivity.class);
        subIntent.putExtra("title_id", R.string.intervento);
        subIntent.putExtra("subtitle_id", R.string.impianto);
        subIntent.putExtra("info_id", R.string.seleziona_impianto_intervento);
        subIntent.putExtra("flag_fragment", SubSectionActivity.FLAG_IMPIANTI);
        subIntent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
        subIntent.putExtra("impianti", activity.impianti);
        subIntent.putExtra("module_id", UpdateIntervento.intervento.getInterventoContatore());
        subIntent.putExtra("impianto_id", impiantoId);
        subIntent.putExtra("anagrafica_id", clienteId);
        subIntent.putExtra("anagrafica_ragione_sociale", clienteName);

        if (!activity.isFinishing()) {
            getParentFragment().startActivityForResult(subIntent, SUBSECTION_IMPIANTI_REQUEST);
        }
    }

    private void openCategorieDialog()
    {
        int categoriaId = UpdateIntervento.intervento.getInterventoCategoriaId();
        final Intent subIntent = new Intent(activity, SubSectionActivity.class);

        subIntent.putExtra("title_id", R.string.intervento);
        subIntent.putExtra("subtitle_id", R.string.categoria);
        subIntent.putExtra("info_id", R.string.seleziona_categoria_intervento);
        subIntent.putExtra("flag_fragment", SubSectionActivity.FLAG_CATEGORIE);
        subIntent.putExtra("module_id", UpdateIntervento.intervento.getInterventoContatore());
        subIntent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
        subIntent.putExtra("categorie", activity.categorie);
        subIntent.putExtra("categoria_id", categoriaId);

        if (!activity.isFinishing()) {
            getParentFragment().startActivityForResult(subIntent, SUBSECTION_CATEGORIE_REQUEST);
        }
    }

    private void openStatiDialog()
    {
        int statoId = UpdateIntervento.intervento.getInterventoStatoId();
        final Intent subIntent = new Intent(activity, SubSectionActivity.class);

        subIntent.putExtra("title_id", R.string.intervento);
        subIntent.putExtra("subtitle_id", R.string.status);
        subIntent.putExtra("info_id", R.string.seleziona_stato_intervento);
        subIntent.putExtra("module_id", UpdateIntervento.intervento.getInterventoContatore());
        subIntent.putExtra("flag_fragment", SubSectionActivity.FLAG_STATI);
        subIntent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
        subIntent.putExtra("stati", activity.stati);
        subIntent.putExtra("stato_id", statoId);

        if (!activity.isFinishing() && getActivity() != null && !getActivity().isFinishing()) {
            getParentFragment().startActivityForResult(subIntent, SUBSECTION_STATI_REQUEST);
        }
    }

    private void openPrioritaDialog()
    {
        int prioritaId = UpdateIntervento.intervento.getInterventoPrioritaId();
        final Intent subIntent = new Intent(activity, SubSectionActivity.class);

        subIntent.putExtra("title_id", R.string.intervento);
        subIntent.putExtra("subtitle_id", R.string.priorita);
        subIntent.putExtra("info_id", R.string.seleziona_priorita_intervento);
        subIntent.putExtra("module_id", UpdateIntervento.intervento.getInterventoContatore());
        subIntent.putExtra("flag_fragment", SubSectionActivity.FLAG_PRIORITA);
        subIntent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
        subIntent.putExtra("priorita", activity.priorita);
        subIntent.putExtra("priorita_id", prioritaId);

        if (!activity.isFinishing()) {
            getParentFragment().startActivityForResult(subIntent, SUBSECTION_PRIORITA_REQUEST);
        }
    }

    private void openLocationDialog()
    {
        String address = UpdateIntervento.intervento.getInterventoLocalita();
        final Intent subIntent = new Intent(activity, SubSectionActivity.class);

        subIntent.putExtra("title_id", R.string.intervento);
        subIntent.putExtra("subtitle_id", R.string.luogo);
        subIntent.putExtra("info_id", R.string.seleziona_sede_anagrafica);
        subIntent.putExtra("flag_fragment", SubSectionActivity.FLAG_LOCATION);
        subIntent.putExtra("intervento", UpdateIntervento.intervento);
        subIntent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
        subIntent.putExtra("module_id", UpdateIntervento.intervento.getInterventoContatore());
        subIntent.putExtra("address", address);
        subIntent.putExtra("sedi", activity.sedi);

        if (!activity.isFinishing()) {
            getParentFragment().startActivityForResult(subIntent, SUBSECTION_LOCATION_REQUEST);
        }
    }

    private void openFatturatoDialog()
    {
        int fatturatoPos = UpdateIntervento.intervento.getInterventoFatturato();
        final Intent subIntent = new Intent(activity, SubSectionActivity.class);

        subIntent.putExtra("title_id", R.string.intervento);
        subIntent.putExtra("subtitle_id", R.string.fatturato);
        subIntent.putExtra("info_id", R.string.seleziona_fatturato_intervento);
        subIntent.putExtra("module_id", UpdateIntervento.intervento.getInterventoContatore());
        subIntent.putExtra("flag_fragment", SubSectionActivity.FLAG_FATTURATO);
        subIntent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
        subIntent.putExtra("fatturato_array", activity.fatturato_array);
        subIntent.putExtra("fatturato_pos", fatturatoPos);

        if (!activity.isFinishing()) {
            getParentFragment().startActivityForResult(subIntent, SUBSECTION_FATTURATO_REQUEST);
        }
    }

}
