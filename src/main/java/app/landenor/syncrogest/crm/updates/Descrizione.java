/*
 * Shows the description page of the opportunity editor. Each field reads its starting value from
 * the shared static UpdateCrm.opportunita and writes every edit straight back to it, so the page
 * keeps no copy of its own. Text fields update that object on each keystroke. List fields
 * (customer, source, agent, state, contact person) first fetch their choices from a web service
 * and store them on the hosting UpdateCrm activity. They then open SubSectionActivity, whose pick
 * comes back through onActivityResult keyed by a request code. The contact person depends on the
 * customer: it can only be picked once a customer id is set, and changing or clearing the customer
 * resets it.
 */
package app.landenor.syncrogest.crm.updates;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.crm.activities.UpdateCrm;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Contatto;
import app.landenor.syncrogest.entities.Fonte;
import app.landenor.syncrogest.entities.Stato;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.enums.CustomerType;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;
import app.landenor.syncrogest.webservice.WsContatti;
import app.landenor.syncrogest.webservice.WsCrm;
import app.landenor.syncrogest.webservice.WsUtenti;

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
 * Page fragment that casts its host to UpdateCrm in onCreateView, so hosting it in any other
 * activity throws ClassCastException there.
 */
public class Descrizione extends PageFragment {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Each picker
     * has its own value, so the returned extras are read with the keys that belong to that picker.
     */
    private static final int SUBSECTION_DATA_REQUEST = 11000;
    private static final int SUBSECTION_ANAGRAFICHE_REQUEST = 12000;
    private static final int SUBSECTION_STATI_REQUEST = 15000;
    private static final int SUBSECTION_FONTE_REQUEST = 16000;
    private static final int SUBSECTION_AGENTI_REQUEST = 17000;
    private static final int SUBSECTION_REFERENTE_REQUEST = 21000;

    /**
     * Public and static, so it is shared by every instance of this page; onCreateView sets it back
     * to -1 each time the view is built.
     */
    public static int projectId = -1;

    /**
     * Kept as a field so the date picker callback can refresh the label after a pick without
     * looking it up again.
     */
    TextView crm_data;
    private UpdateCrm activity;

    TextView title;
    private View view;

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public Descrizione() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host holds the fetched choice lists (anagrafiche, fonti, agenti, stati, contatti)
        // that the pickers read, so every picker flow depends on this reference.
        activity =(UpdateCrm) getActivity();
        view = inflater.inflate(R.layout.fragupd_crm_descrizione, container, false);
        projectId = -1;
        crm_data = (TextView) view.findViewById(R.id.crm_data);
        title =(TextView) view.findViewById(R.id.title);
        // The counter is shown only when it is positive. For example, counter 42 gives the
        // opportunity label followed by " N. 42"; otherwise the layout's own title text stays.
        if( title != null && activity != null && UpdateCrm.opportunita != null && UpdateCrm.opportunita.getOpportunita_contatore() > 0) {
            String str = getResources().getString(R.string.opportunita_allcaps) + " N. " + UpdateCrm.opportunita.getOpportunita_contatore();
            title.setText(str);
        }
        // Must run after view is assigned, because every init method looks up its widgets in it.
        onLoad();
        return view;
    }

    @Override
    public void onLoad() {
        // Each init method reads one field of the shared opportunity and installs its listeners.
        // initAgenteView can also write a default agent into the model. initReferente runs after
        // the customer and takes its enabled state from the customer id.
        initTitleView();
        initAnagraficaView();
        initFonteView();
        initProbabilityView();
        initImportView();
        initBloccoOpportunita();
        initAgenteView();
        initStatoView();
        initReferente();
        initDataView();
        initDescrizioneView();

    }

    /**
     * Text watchers are added with addTextChangedListener, which adds rather than replaces, so
     * every extra call to onLoad attaches one more watcher to each text field.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful picks are handled; a cancelled picker leaves the opportunity untouched,
        // and an unknown request code has no effect.
        if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case SUBSECTION_ANAGRAFICHE_REQUEST:
                        // Defaults to 0 when the extra is missing, so a missing id fails the check
                        // below.
                        int id = data.getIntExtra("anagrafica_id", 0);
                        String nomecliente = data.getStringExtra("anagrafica_ragione_sociale");
                        if (id > 0 && nomecliente != null) {
                            // A different customer invalidates the chosen contact person. Its id
                            // is reset to -1 (unset), and its label and cancel button are
                            // restored.
                            if(id != UpdateCrm.opportunita.getOpportunita_cliente_id()){
                                UpdateCrm.opportunita.setOpportunita_contatto_id(-1);
                                ((ImageView) view.findViewById(R.id.crm_referente_cancel)).setVisibility(View.GONE);
                                ((TextView) view.findViewById(R.id.crm_referente)).setText(R.string.seleziona);
                            }
                            UpdateCrm.opportunita.setOpportunita_cliente_id(id);
                            UpdateCrm.opportunita.setAnagrafica_ragione_sociale(nomecliente);
                            ((TextView) view.findViewById(R.id.crm_cliente)).setText(nomecliente);
                            ((ImageView) view.findViewById(R.id.crm_cliente_cancel)).setVisibility(View.VISIBLE);
                            // Inside this branch the id is positive, so the contact person row
                            // always ends up enabled here.
                            ViewGroup referente = view.findViewById(R.id.crm_referente_container);
                            if (UpdateCrm.opportunita.getOpportunita_cliente_id() > 0 ) referente.setEnabled(true);
                            else referente.setEnabled(false);
                        }
                        else {
                            // Without a valid pick the model still takes the returned values as
                            // they are (for example id 0 with a null name), and the labels are not
                            // touched.
                            UpdateCrm.opportunita.setAnagrafica_ragione_sociale(nomecliente);
                            UpdateCrm.opportunita.setOpportunita_cliente_id(id);
                        }
                        return;

                    case SUBSECTION_STATI_REQUEST:
                        // The label shows a localized string looked up by the lower-cased state
                        // name under key_opportunita_stato, while the model keeps the raw name.
                        int stato_id = data.getIntExtra("stato_id", 0);
                        String stato_nome = data.getStringExtra("stato_nome");
                        UpdateCrm.opportunita.setOpportunita_stato_id(stato_id);
                        UpdateCrm.opportunita.setOpportunita_stato_desc(stato_nome);
                        ((TextView) view.findViewById(R.id.crm_stato)).setText(Ws.getStringResourceByName(activity, "key_opportunita_stato", stato_nome.toLowerCase()));
                        ((ImageView) view.findViewById(R.id.crm_stato_cancel)).setVisibility(View.VISIBLE);

                        return;

                    case SUBSECTION_FONTE_REQUEST:
                        int fonte_id = data.getIntExtra("fonte_id", 0);
                        String fonte_nome = data.getStringExtra("fonte_nome");
                        // The company id defaults to -1 when the extra is absent, unlike the other
                        // ids here, which default to 0.
                        int fonte_azienda_id = data.getIntExtra("fonte_azienda_id", -1);
                        UpdateCrm.opportunita.setOpportunita_fonte_azienda_id(fonte_azienda_id);
                        UpdateCrm.opportunita.setOpportunita_fonte_desc(fonte_nome);
                        UpdateCrm.opportunita.setOpportunita_fonte_id(fonte_id);
                        ((TextView) view.findViewById(R.id.crm_fonte)).setText(UpdateCrm.opportunita.getOpportunita_fonte_desc());
                        ((ImageView) view.findViewById(R.id.crm_fonte_cancel)).setVisibility(View.VISIBLE);

                        return;

                    case SUBSECTION_AGENTI_REQUEST:
                        int utente_id = data.getIntExtra("utente_id", 0);
                        String utente_nome = data.getStringExtra("utente_nome");
                        //selezionato agente
                        UpdateCrm.opportunita.setAgent_fullname(utente_nome);
                        UpdateCrm.opportunita.setOpportunita_agente_id(utente_id);
                        ((TextView) view.findViewById(R.id.crm_agente)).setText(utente_nome);
                        // Only a super user may clear the agent, so the cancel button is shown for
                        // them alone, matching initAgenteView.
                        PermessiUtil permessiUtil = new PermessiUtil(activity);
                        ImageView agenteCancel = view.findViewById(R.id.crm_agente_cancel);
                        if (permessiUtil.isSuperUser()) agenteCancel.setVisibility(View.VISIBLE);
                        else agenteCancel.setVisibility(View.GONE);

                        return;

                    case SUBSECTION_REFERENTE_REQUEST:
                        int referente_id = data.getIntExtra("contatto_id", 0);
                        String nomereferente = data.getStringExtra("contatto_ragione_sociale");
                        // An incomplete result (id 0 or no name) leaves the current contact person
                        // unchanged.
                        if(referente_id > 0 && nomereferente != null) {
                            ((TextView) view.findViewById(R.id.crm_referente)).setText(nomereferente);
                            UpdateCrm.opportunita.setOpportunita_contatto_id(referente_id);
                            UpdateCrm.opportunita.setOpportunita_contatto_desc(nomereferente);
                            ((ImageView) view.findViewById(R.id.crm_referente_cancel)).setVisibility(View.VISIBLE);
                        }

                        return;
                }
        }
    }

    private void initDataView() {
        TextView editText = (TextView) view.findViewById(R.id.crm_data);
        // Shows the model's formatted expected close date. Tapping the row opens the date picker,
        // which writes the new date back.
        editText.setText(UpdateCrm.opportunita.getOpportunita_expected_closeFormatted());
        ViewGroup data_container = (ViewGroup) view.findViewById(R.id.crm_data_container);
        data_container.setOnClickListener(v -> openDataDialog());
    }

    /**
     * Passes the source list fetched by initFonteView and the current source id to the picker. It
     * is started from this fragment itself, unlike the customer, state and contact pickers, which
     * go through the parent fragment.
     */
    private void openFontiDialog(){
        Intent i = new Intent(activity, SubSectionActivity.class);
        i.putExtra("title_id", R.string.opportunita_allcaps);
        i.putExtra("subtitle_id", R.string.fonte);
        i.putExtra("info_id", R.string.seleziona_la_fonte);
        i.putExtra("flag_fragment", SubSectionActivity.FLAG_FONTE);
        i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_CRM);
        // module_id carries the opportunity counter, not the opportunity id, in this and the other
        // pickers.
        i.putExtra("module_id", UpdateCrm.opportunita.getOpportunita_contatore());
        i.putExtra("fonti", activity.fonti);
        i.putExtra("fonte_id", UpdateCrm.opportunita.getOpportunita_fonte_id());
        startActivityForResult(i, SUBSECTION_FONTE_REQUEST);
    }

    /**
     * The customer list does not travel in the Intent. It is serialized to JSON with Gson and
     * saved through AppPreferences under "anagrafiche_list" for the picker, and only the current
     * customer id goes as an extra.
     */
    private void openAnagraficheDialog() {
        try {
            int cliente_id = UpdateCrm.opportunita.getOpportunita_cliente_id();
            Intent i = new Intent(activity, SubSectionActivity.class);
            i.putExtra("title_id", R.string.opportunita_allcaps);
            i.putExtra("subtitle_id", R.string.cliente);
            i.putExtra("info_id", R.string.seleziona_cliente_opportunita);
            i.putExtra("flag_fragment", SubSectionActivity.FLAG_ANAGRAFICHE);
            i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_CRM);
            i.putExtra("module_id", UpdateCrm.opportunita.getOpportunita_contatore());
            Gson gson = new Gson();
            String anagrafichejson = gson.toJson(activity.anagrafiche);
            AppPreferences.saveDataToSubSection(activity, "anagrafiche_list", anagrafichejson);
            i.putExtra("anagrafica_id", cliente_id);
            // Skips starting the picker when the host is finishing, for example when the fetch
            // callback lands after the user has left.
            if(!activity.isFinishing()){
                getParentFragment().startActivityForResult(i, SUBSECTION_ANAGRAFICHE_REQUEST);
            }
        }
        catch (RuntimeException err){
            Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.errore_apertura_anagrafica));
        }

    }

    private void initAnagraficaView() {
        ImageView clienteCancel = view.findViewById(R.id.crm_cliente_cancel);
        // Clearing the customer sets its id to 0 and its name to null. A contact person belongs to
        // a customer, so this also resets the contact to -1 and disables the contact row.
        clienteCancel.setOnClickListener(v -> {
            UpdateCrm.opportunita.setOpportunita_cliente_id(0);
            UpdateCrm.opportunita.setAnagrafica_ragione_sociale(null);
            ((TextView) view.findViewById(R.id.crm_cliente)).setText(R.string.seleziona);
            v.setVisibility(View.GONE);
            UpdateCrm.opportunita.setOpportunita_contatto_id(-1);
            ((ImageView) view.findViewById(R.id.crm_referente_cancel)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.crm_referente)).setText(R.string.seleziona);
            view.findViewById(R.id.crm_referente_container).setEnabled(false);
            ViewGroup cliente = view.findViewById(R.id.crm_cliente_container);
            cliente.setEnabled(true);
        });
        ViewGroup clienteContainer = view.findViewById(R.id.crm_cliente_container);
        // An opportunity that already has a customer locks it: the row is disabled, the cancel
        // button is hidden and no click listener is set, so the customer cannot be changed here.
        if ( UpdateCrm.opportunita.getOpportunita_cliente_id() > 0) {
            ((TextView) view.findViewById(R.id.crm_cliente)).setText(UpdateCrm.opportunita.getAnagrafica_ragione_sociale());
            clienteCancel.setVisibility(View.GONE);
            clienteContainer.setEnabled(false);
        } else {
            clienteContainer.setEnabled(true);
            // With no customer yet, tapping fetches both customers and leads, fills
            // activity.anagrafiche and opens the picker only when the response succeeds.
            clienteContainer.setOnClickListener((View v) -> {
                // Cleared before each fetch; only the response callback sets it again.
                activity.anagrafiche = null;
                LoadingDialog.getLoadingDialog(activity).show();
                // An empty sort list, so no ordering is requested.
                ArrayList<NameValue> sort = new ArrayList<>();
                ArrayList<CustomerType> customerTypes = new ArrayList<>(Arrays.asList(CustomerType.CLIENTE, CustomerType.LEAD));
                WsClienti.getClienti(customerTypes, sort, new ApiCallback() {
                    @Override
                    public void onResponse(int status, JSONObject data) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        // Reset to an empty list before any check, so even a failed response
                        // leaves a non-null list.
                        activity.anagrafiche = new ArrayList<>();
                        if (status == 200) {
                            try {
                                // status is the HTTP status, while status_code is the service's
                                // own result code in the body; for this call only 1 counts as
                                // success.
                                int status_code = data.getInt("status_code");
                                // The message is optional; a missing field only logs and leaves it
                                // null for checkWsStatusCode.
                                String message = null;
                                try {
                                    message = data.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if(status_code == 1) {
                                    JSONObject json_data = data.getJSONObject("data");
                                    JSONArray array = json_data.optJSONArray("clienti");
                                    Anagrafica anagrafica;
                                    for (int i = 0; i < array.length(); i++) {
                                        anagrafica = new Anagrafica(new JSONUtil(array.getJSONObject(i)));
                                        activity.anagrafiche.add(anagrafica);
                                    }
                                    // The picker opens only after the whole list is parsed; a
                                    // malformed item throws JSONException and shows the generic
                                    // error instead.
                                    openAnagraficheDialog();
                                } else Ws.checkWsStatusCode(status_code, message);
                            } catch (JSONException err) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        // Error code 999 ends quietly without a toast; every other failure shows
                        // the generic error. The same rule is used in each fetch on this page.
                        if(error.getCode() == 999){
                            return;
                        }
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });
            });
        }
    }

    private void initFonteView() {
        ImageView fonteCancel = view.findViewById(R.id.crm_fonte_cancel);
        // Clearing sets the source id to 0 and the description to null; the company id stored with
        // a pick is left as it was.
        fonteCancel.setOnClickListener(v -> {
            UpdateCrm.opportunita.setOpportunita_fonte_id(0);
            UpdateCrm.opportunita.setOpportunita_fonte_desc(null);
            ((TextView) view.findViewById(R.id.crm_fonte)).setText(R.string.seleziona);
            v.setVisibility(View.GONE);
        });
        TextView fonte = view.findViewById(R.id.crm_fonte);
        ViewGroup fonteContainer = view.findViewById(R.id.crm_fonte_container);
        // Unlike the customer, a set source stays editable: the row is enabled either way, and the
        // cancel button is shown when a source exists.
        if ( UpdateCrm.opportunita.getOpportunita_fonte_id() > 0) {
            fonte.setText(UpdateCrm.opportunita.getOpportunita_fonte_desc());
            fonteCancel.setVisibility(View.VISIBLE);
        }
        fonteContainer.setEnabled(true);
        fonteContainer.setOnClickListener(view -> {
            // Cleared before each fetch; only a successful response sets it again.
            activity.fonti = null;
            LoadingDialog.getLoadingDialog(activity).show();
            WsCrm.listFonti(new ApiCallback() {
                @Override
                public void onResponse(int status, JSONObject data) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (status == 200) {
                        try {
                            int status_code = data.getInt("status_code");
                            try {
                                // Read only to probe for the field; its value is not kept, and a
                                // missing message just logs.
                                data.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Here both 20 and 1 count as success. Any other code neither opens
                            // the picker nor reports anything.
                            if(status_code == 20 || status_code == 1) {
                                ArrayList<Fonte> fonti = new ArrayList<>();
                                // Parse errors inside the data block are swallowed, so the picker
                                // still opens with whatever sources were read before the failure,
                                // possibly none.
                                try {
                                    JSONObject json_data = data.getJSONObject("data");
                                    JSONArray array = json_data.optJSONArray("fonti");
                                    Fonte fonte;
                                    for (int i = 0; i < array.length(); i++) {
                                        fonte = new Fonte(new JSONUtil(array.getJSONObject(i)));
                                        fonti.add(fonte);
                                    }

                                }
                                catch(JSONException err){}
                                activity.fonti = fonti;
                                openFontiDialog();
                            }
                        }
                        catch(JSONException err){
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(error.getCode() == 999){
                        return;
                    }
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    /**
     * The block switch is shown only to super users. It is stored as 1 when on and 0 when off, and
     * any other stored value shows as off.
     */
    private void initBloccoOpportunita() {
        PermessiUtil permessiUtil = new PermessiUtil(activity);
        ViewGroup opportunita_block_container = view.findViewById(R.id.obbligo_container);
        if(permessiUtil.isSuperUser()) {
            opportunita_block_container.setVisibility(View.VISIBLE);
            boolean check = UpdateCrm.opportunita.getOpportunita_block() == 1;
            SwitchCompat obbligoSwitch = view.findViewById(R.id.crm_obbligo);
            obbligoSwitch.setChecked(check);
            // The whole row flips the switch and the model together, so the two stay in step. For
            // example, a stored 1 shows checked, and one tap stores 0 and unchecks it.
            opportunita_block_container.setOnClickListener(view -> {
                if (obbligoSwitch.isChecked()) {
                    obbligoSwitch.setChecked(false);
                    UpdateCrm.opportunita.setOpportunita_block(0);
                } else {
                    obbligoSwitch.setChecked(true);
                    UpdateCrm.opportunita.setOpportunita_block(1);
                }
            });
        }
        else opportunita_block_container.setVisibility(View.GONE);
    }

    private void initAgenteView() {
        TextView requiredAgente = view.findViewById(R.id.requiredAgente);
        PermessiUtil permessiUtil = new PermessiUtil(activity);
        // Super users see the required marker; other users do not.
        if(permessiUtil.isSuperUser()) requiredAgente.setVisibility(View.VISIBLE);
        else requiredAgente.setVisibility(View.GONE);
        ImageView agenteCancel = view.findViewById(R.id.crm_agente_cancel);
        // Clearing sets the agent id to 0 and the name to null, and restores the placeholder
        // label.
        agenteCancel.setOnClickListener(v -> {
            UpdateCrm.opportunita.setOpportunita_agente_id(0);
            UpdateCrm.opportunita.setAgent_fullname(null);
            ((TextView) view.findViewById(R.id.crm_agente)).setText(R.string.seleziona);
            v.setVisibility(View.GONE);
        });
        ViewGroup agenteContainer = view.findViewById(R.id.crm_agente_container);
        TextView agente = view.findViewById(R.id.crm_agente);
        // An opportunity that has an agent keeps it. A new one (id 0 or less) with none defaults
        // to the current user, written into the model and not only into the label.
        if ( UpdateCrm.opportunita.getOpportunita_agente_id() > 0) {
           //modifica
            agente.setText(UpdateCrm.opportunita.getAgent_fullname());
            agenteCancel.setVisibility(View.VISIBLE);
        } else if (UpdateCrm.opportunita.getOpportunita_id() <= 0) {
            //nuova opportunità
            Utente utente = Utente.getCurrentUser(activity);
            // The full name is first and last name joined by one space; for example, first "A" and
            // last "B" give "A B".
            UpdateCrm.opportunita.setAgent_fullname(utente.getFName() + " " + utente.getLName());
            UpdateCrm.opportunita.setOpportunita_agente_id(utente.getUtenteID());
            agente.setText(UpdateCrm.opportunita.getAgent_fullname());
            agenteCancel.setVisibility(View.VISIBLE);
        }
        // Permission decides last: super users may change and clear the agent, while others get a
        // disabled row with no cancel button, overriding the visibility set above.
        if(permessiUtil.isSuperUser()) {
            agenteContainer.setEnabled(true);
            if(UpdateCrm.opportunita.getOpportunita_agente_id() > 0) agenteCancel.setVisibility(View.VISIBLE);
            else {
                agenteCancel.setVisibility(View.GONE);
            }
        }
        else {
            agenteContainer.setEnabled(false);
            agenteCancel.setVisibility(View.GONE);
        }
        // Tapping fetches the users, stores them as activity.agenti and opens the agent picker
        // when the code is 1; other codes go to checkWsStatusCode.
        agenteContainer.setOnClickListener(view -> {
            activity.fonti = null;
            LoadingDialog.getLoadingDialog(activity).show();
            WsUtenti.getUtenti(new ApiCallback() {
                @Override
                public void onResponse(int status, JSONObject data) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (status == 200) {
                        try {
                            int status_code = data.getInt("status_code");
                            String message = null;
                            try {
                                message = data.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(status_code == 1) {
                            // A new list is built only on success, so a failed fetch keeps the
                            // previous agenti list.
                            activity.agenti = new ArrayList<>();
                            JSONObject json_data = data.getJSONObject("data");
                            JSONArray array = json_data.optJSONArray("utenti");
                            Utente utente;
                            for (int i = 0; i < array.length(); i++) {
                                utente = new Utente(new JSONUtil(array.getJSONObject(i)));
                                activity.agenti.add(utente);
                            }
                            openAgentiDialog();
                            } else Ws.checkWsStatusCode(status_code, message);
                        }
                        catch(JSONException err){
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(error.getCode() == 999){
                        return;
                    }
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    /**
     * Passes the fetched users and the current agent id; started from this fragment directly, like
     * the source picker.
     */
    private void openAgentiDialog() {
        Intent i = new Intent(activity, SubSectionActivity.class);
        i.putExtra("title_id", R.string.opportunita_allcaps);
        i.putExtra("subtitle_id", R.string.agente);
        i.putExtra("info_id", R.string.seleziona_agente);
        i.putExtra("flag_fragment", SubSectionActivity.FLAG_UTENTI);
        i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_CRM);
        i.putExtra("module_id", UpdateCrm.opportunita.getOpportunita_contatore());
        i.putExtra("utenti", activity.agenti);
        i.putExtra("utente_id", UpdateCrm.opportunita.getOpportunita_agente_id());
        startActivityForResult(i, SUBSECTION_AGENTI_REQUEST);
    }

    private void initStatoView() {
        ImageView statoCancel = view.findViewById(R.id.crm_stato_cancel);
        statoCancel.setOnClickListener(v -> {
            UpdateCrm.opportunita.setOpportunita_stato_id(0);
            UpdateCrm.opportunita.setOpportunita_stato_desc(null);
            ((TextView) view.findViewById(R.id.crm_stato)).setText(R.string.seleziona);
            v.setVisibility(View.GONE);
        });
        // A stored state shows its saved description here, while a fresh pick shows the localized
        // label set in onActivityResult.
        if ( UpdateCrm.opportunita.getOpportunita_stato_id() > 0) {
            ((TextView) view.findViewById(R.id.crm_stato)).setText(UpdateCrm.opportunita.getOpportunita_stato_desc());
            statoCancel.setVisibility(View.VISIBLE);
        }
        ViewGroup statoContainer = view.findViewById(R.id.crm_stato_container);
        // Tapping fetches the opportunity states, each parsed for the opportunity module, stores
        // them as activity.stati and opens the picker.
        statoContainer.setOnClickListener((View v) -> {
            LoadingDialog.getLoadingDialog(activity).show();
            WsCrm.listStatiOpportunita(new ApiCallback() {
                @Override
                public void onResponse(int status, JSONObject data) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (status == 200) {
                        try {
                            int status_code = data.getInt("status_code");
                            if(status_code == 1) {
                                JSONObject json_data = data.getJSONObject("data");
                                JSONArray array = json_data.optJSONArray("stati");
                                ArrayList<Stato> stati = new ArrayList<>();
                                Stato stato;
                                for (int i = 0; i < array.length(); i++) {
                                    stato = new Stato(new JSONUtil(array.getJSONObject(i)), ModuleType.MOD_OPPORTUNITA);
                                    stati.add(stato);
                                }
                                activity.stati = stati;
                                openStatiDialog();
                            } else Ws.checkWsStatusCode(status_code, null);
                        } catch (JSONException err) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(error.getCode() == 999){
                        return;
                    }
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    private void initTitleView() {
        // The stored title is parsed as HTML for display, so markup and entities show as formatted
        // text; for example, "&amp;" shows as "&". Edits are stored back as the plain text in the
        // field.
        EditText editText = (EditText) view.findViewById(R.id.crm_title);
        String titleValue = UpdateCrm.opportunita.getOpportunita_titolo();
        if (titleValue != null) {
            editText.setText(Html.fromHtml(titleValue));
        }
        // The watcher is attached after setText, so showing the loaded title does not write it
        // back; after that, each keystroke stores the whole current text.
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                UpdateCrm.opportunita.setOpportunita_titolo(s.toString());

            }
        });
    }

    /**
     * A negative probability means unset and leaves the field empty. Clearing the field sets it
     * unset; other text that does not parse as an int, such as a lone "-", keeps the previous
     * value. No range check is applied here, so 150 is stored as typed.
     */
    private void initProbabilityView() {
        EditText editText = (EditText) view.findViewById(R.id.crm_probabilitachiusura);
        int probabilitachiusura = UpdateCrm.opportunita.getOpportunita_probability();

        // A stored negative value leaves the field empty. The watcher is attached afterwards, so
        // loading the value does not write it back.
        if (probabilitachiusura >= 0) {
            editText.setText(String.valueOf(probabilitachiusura));
        }

        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int val= 0;
                try {
                    // Any text that parses is stored as typed, including negatives; for example,
                    // "-5" is stored as -5 and then reads as unset on the next load.
                    val = Integer.parseInt(s.toString());
                    UpdateCrm.opportunita.setOpportunita_probability(val);
                }
                catch (Exception e) {
                    if (s.length() == 0) UpdateCrm.opportunita.setOpportunita_probability(-1);
                }
            }
        });
    }

    private void initImportView() {
        TextView tv = (TextView) view.findViewById(R.id.txtImportoLabel);
        // The currency shown in parentheses after the amount label comes from the company currency
        // preference, resolved through a string resource lookup.
        String currencyKey = Ws.getStringResourceByName(activity, new AppPreferences(activity).getAziendaValuta(), "");
        tv.setText(getString(R.string.importo) + " ("+ currencyKey + ")");
        EditText price = (EditText) view.findViewById(R.id.editPrice);

        // Boxed Float: a null amount, like a negative one, leaves the field empty.
        Float importo = UpdateCrm.opportunita.getOpportunita_importo();

        if (importo != null && importo >= 0) {
            // String.valueOf prints a float with a dot and at least one decimal, so 12 shows as
            // "12.0".
            price.setText(String.valueOf(importo));
        }

        price.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                float val= 0;
                try {
                    // A decimal comma is read as a dot, so "12,5" is stored as 12.5. Forms like
                    // "1e3" are accepted too, stored as 1000.0. An emptied field stores a
                    // negative amount, which means unset.
                    val = Float.parseFloat(s.toString().replace(',', '.'));
                    UpdateCrm.opportunita.setOpportunita_importo(val);
                }
                catch (Exception e) {
                    // Other text that cannot be parsed, such as a lone ".", keeps the last stored
                    // amount.
                    if (s.length() == 0) UpdateCrm.opportunita.setOpportunita_importo(-1f);
                }
            }
        });
    }

    private void initDescrizioneView() {
        EditText editText = (EditText) view.findViewById(R.id.crm_descrizione);
        // Unlike the title, the description is shown as plain text without HTML parsing, and each
        // change overwrites it in the model.
        String descrizione = UpdateCrm.opportunita.getOpportunita_descrizione();
        if (descrizione != null) {
            editText.setText(descrizione);
        }
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                UpdateCrm.opportunita.setOpportunita_descrizione(s.toString());
            }
        });
    }

    private void openDataDialog() {
        // The picker starts on the stored expected close date, or on today when none is set.
        Date data = UpdateCrm.opportunita.getOpportunita_expected_close();
        Calendar now = Calendar.getInstance();
        if (data == null) data = new Date();
        now.setTime(data);
        DatePickerDialog dialog = DatePickerDialog.newInstance(
                (DatePickerDialog.OnDateSetListener) (view, year, monthOfYear, dayOfMonth) -> {
                    // Only year, month and day are replaced, so the saved Date keeps the time of
                    // day from the stored date, or the current time for a new one.
                    now.set(Calendar.YEAR, year);
                    // monthOfYear is zero-based like Calendar.MONTH, so it is passed as is; for
                    // example, March arrives as 2.
                    now.set(Calendar.MONTH, monthOfYear);
                    now.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    UpdateCrm.opportunita.setOpportunita_expected_close(now.getTime());
                    // The label is refreshed through the model's formatter, so it matches what
                    // initDataView shows.
                    crm_data.setText(UpdateCrm.opportunita.getOpportunita_expected_closeFormatted());
                },
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
        // Uses the host's support fragment manager, so the host must be a FragmentActivity; the
        // tag only names the dialog.
        dialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    private void openStatiDialog(){
        int stato_id = UpdateCrm.opportunita.getOpportunita_stato_id();
        Intent i = new Intent(activity, SubSectionActivity.class);
        i.putExtra("title_id", R.string.opportunita_allcaps);
        i.putExtra("subtitle_id", R.string.status);
        i.putExtra("info_id", R.string.seleziona_stato_opportunita);
        i.putExtra("flag_fragment", SubSectionActivity.FLAG_STATI);
        i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_CRM);
        i.putExtra("stati", activity.stati);
        i.putExtra("module_id", UpdateCrm.opportunita.getOpportunita_contatore());
        i.putExtra("stato_id", stato_id);
        // Checks both the cached host and the current getActivity() against finishing, and null,
        // so a late callback does not start the picker after the page is gone.
        if(!activity.isFinishing() && getActivity() != null && !getActivity().isFinishing()){
            getParentFragment().startActivityForResult(i, SUBSECTION_STATI_REQUEST);
        }
    }

    /**
     * Like the customer picker, the contact list goes through AppPreferences as JSON under
     * "contatti_list", and only the current contact id travels as an extra.
     */
    private void openReferente() {
        try{
            int contatto_id = UpdateCrm.opportunita.getOpportunita_contatto_id();
            Intent i = new Intent(activity, SubSectionActivity.class);
            i.putExtra("title_id", R.string.opportunita_allcaps);
            i.putExtra("subtitle_id", R.string.referente);
            // info_id is put as a resolved String here, while the other pickers pass an int
            // resource id.
            i.putExtra("info_id", getString(R.string.seleziona_referente));
            i.putExtra("flag_fragment", SubSectionActivity.FLAG_CONTATTI);
            i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_CRM);
            i.putExtra("module_id", UpdateCrm.opportunita.getOpportunita_contatore());
            Gson gson = new Gson();
            String contattijson = gson.toJson(activity.contatti);
            AppPreferences.saveDataToSubSection(activity, "contatti_list", contattijson);
            i.putExtra("contatto_id", contatto_id);
            if(!activity.isFinishing()){
                getParentFragment().startActivityForResult(i, SUBSECTION_REFERENTE_REQUEST);
            }
        }
        catch (RuntimeException err){
            // Any runtime error shows the same info dialog as the customer picker, with the same
            // message.
            Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.errore_apertura_anagrafica));
        }
    }

    private void initReferente() {
        TextView referente = view.findViewById(R.id.crm_referente);

        ImageView referentecancel = view.findViewById(R.id.crm_referente_cancel);
        // Clearing sets the contact id to -1, the unset value used across this page; the stored
        // contact description is left as it was.
        referentecancel.setOnClickListener(v -> {
            UpdateCrm.opportunita.setOpportunita_contatto_id(-1);
            referente.setText(R.string.seleziona);
            v.setVisibility(View.GONE);
        });

        ViewGroup referentecontainer = view.findViewById(R.id.crm_referente_container);
        // The row is enabled only when a customer is set, since contacts are fetched for one
        // customer.
        if(UpdateCrm.opportunita.getOpportunita_cliente_id() > 0 ){
            referentecontainer.setEnabled(true);
        } else {
            referentecontainer.setEnabled(false);
        }

        if (UpdateCrm.opportunita.getOpportunita_contatto_id() > 0 ) {
            referente.setText(UpdateCrm.opportunita.getOpportunita_contatto_desc());
            ((ImageView) view.findViewById(R.id.crm_referente_cancel)).setVisibility(View.VISIBLE);
        } else {
            referentecancel.setVisibility(View.GONE);
        }

        // Fetches the contacts of the current customer, sending its id as a string; for example,
        // customer 57 sends "57".
        referentecontainer.setOnClickListener(view -> {
            activity.contatti = null;
            LoadingDialog.getLoadingDialog(activity).show();
            WsContatti.getReferente(String.valueOf(UpdateCrm.opportunita.getOpportunita_cliente_id()), new ApiCallback() {
                @Override
                public void onResponse(int status, JSONObject data) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // Reset to an empty list before any check, so the picker gets a non-null list
                    // even if parsing stops early.
                    activity.contatti = new ArrayList<>();
                    if (status == 200) {
                        try {
                            int status_code = data.getInt("status_code");
                            String message = null;
                            try {
                                message = data.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Both 20 and 1 count as success here, as with the sources.
                            if (status_code == 20 || status_code == 1) {
                                try {
                                    JSONObject json_data = data.getJSONObject("data");
                                    JSONArray array = json_data.optJSONArray("contatti");
                                    Contatto contatto;
                                    for (int i = 0; i < array.length(); i++) {
                                        contatto = new Contatto(new JSONUtil(array.getJSONObject(i)));
                                        activity.contatti.add(contatto);
                                    }
                                } catch (JSONException e) {}
                                openReferente();
                            } else Ws.checkWsStatusCode(status_code, message);
                        } catch (JSONException err) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(error.getCode() == 999){
                        return;
                    }
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }
}
