/*
 * Fragment page that edits the descriptive fields of the contact held by the hosting
 * UpdateContatto activity. It fills a prefix spinner and text fields from activity.contatto and
 * writes each edit straight back into that shared object through listeners. The customer link is
 * chosen in a separate SubSectionActivity. The first tap loads customers with WsClienti, caches
 * them in anagrafiche, saves them as JSON to preferences and starts the picker. The result comes
 * back through onActivityResult, which stores the chosen id and name and copies the customer's
 * contact details into the text fields. onCreateView must run before any init method, because they
 * all read the view and activity fields it sets.
 */
package app.landenor.syncrogest.contatto.updates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.contatto.activities.UpdateContatto;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.enums.CustomerType;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Descrizione extends PageFragment
{
    /**
     * Request code used both when starting the picker in openAnagraficheDialog and when matching
     * the result in onActivityResult; the two must agree or the chosen customer is ignored.
     */
    private final static int SUBSECTION_ANAGRAFICHE_REQUEST = 11000;

    /**
     * Host activity, set by the cast in onCreateView; its contatto field is the model that every
     * listener here mutates. Hosting this fragment in any other activity makes the cast throw
     * ClassCastException.
     */
    private UpdateContatto activity;
    /**
     * Inflated root; every widget lookup, including those in onActivityResult and the click
     * listeners, goes through it.
     */
    private View view;
    /**
     * Customer list cached after the first fetch. It stays null until the customer row is tapped;
     * an empty list is treated like null, so the next tap fetches again.
     */
    private ArrayList<Anagrafica> anagrafiche;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        activity = (UpdateContatto) getActivity();

        // The view field must be assigned before onLoad below, since each init method looks up its
        // widget in it.
        this.view = inflater.inflate(R.layout.fragupd_contatto_descrizione, container, false);

        TextView txtTitle = view.findViewById(R.id.title);

        // The counter is shown only for a saved contact: with counter 42 the title becomes the
        // contatto string followed by " N. 42"; a counter of 0 leaves the layout's own title.
        if(txtTitle != null && activity != null && activity.contatto != null && activity.contatto.getContattoContatore() > 0)
            txtTitle.setText(getResources().getString(R.string.contatto) + " N. " + activity.contatto.getContattoContatore());

        onLoad();

        return view;
    }

    @Override
    public void onLoad()
    {
        // Each init method first copies the model value into its widget and only then attaches the
        // listener, so the initial fill does not write the same value back into the model.
        initPrefissoView();
        initNomeView();
        initCognomeView();
        initAnagraficaView();
        initRuoloView();
        initCodiceFiscaleView();
        initTelefonoView();
        initCellulareView();
        initFaxView();
        initEmailView();
        initWWWView();
        initIndirizzoView();
        initCapView();
        initCittaView();
        initProvinciaView();
        initProvinciaSiglaView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a cancelled picker, leaves the contact unchanged.
        if(resultCode == Activity.RESULT_OK && requestCode == SUBSECTION_ANAGRAFICHE_REQUEST)
        {
            // The full customer object may be absent; initFieldFromAnagrafica ignores null.
            Anagrafica anagrafica = (Anagrafica) data.getSerializableExtra("anagrafica_item");
            // Defaults to 0 when the extra is missing, which fails the check below.
            int anagrafica_id = data.getIntExtra("anagrafica_id", 0);
            String anagrafica_ragione_sociale = data.getStringExtra("anagrafica_ragione_sociale");

            // Both the id and the name are required; an id of 0 or a missing name changes nothing.
            if(anagrafica_id > 0 && anagrafica_ragione_sociale != null)
            {
                // Stored in the shared contact, not only on screen, so the link outlives this
                // view.
                activity.contatto.setContattoClienteId(anagrafica_id);
                activity.contatto.setContattoAnagraficaRagioneSociale(anagrafica_ragione_sociale);

                TextView textView = view.findViewById(R.id.contatto_cliente);
                textView.setText(anagrafica_ragione_sociale);

                ((ImageView) view.findViewById(R.id.contatto_cliente_cancel)).setVisibility(View.VISIBLE);

                // setText on each field fires that field's TextWatcher, so the copied customer
                // values also land in activity.contatto, replacing whatever the user had typed
                // there.
                initFieldFromAnagrafica(anagrafica);
            }
        }
    }

    /**
     * Copies ten contact fields from the customer into the matching inputs; name, surname, role,
     * prefix and mobile are left as they are, and null does nothing.
     */
    private void initFieldFromAnagrafica(Anagrafica anagrafica)
    {
        if(anagrafica != null)
        {
            ((EditText) view.findViewById(R.id.contatto_cod_fisc)).setText(anagrafica.getAnagraficaCodiceFiscale());
            ((EditText) view.findViewById(R.id.contatto_telefono)).setText(anagrafica.getAnagraficaTelefono());
            ((EditText) view.findViewById(R.id.contatto_fax)).setText(anagrafica.getAnagraficaFax());
            ((EditText) view.findViewById(R.id.contatto_email)).setText(anagrafica.getAnagraficaEmail());
            ((EditText) view.findViewById(R.id.contatto_www)).setText(anagrafica.getAnagraficaWWW());
            ((EditText) view.findViewById(R.id.contatto_indirizzo)).setText(anagrafica.getAnagraficaIndirizzo());
            ((EditText) view.findViewById(R.id.contatto_cap)).setText(anagrafica.getAnagraficaCap());
            ((EditText) view.findViewById(R.id.contatto_citta)).setText(anagrafica.getAnagraficaCitta());
            ((EditText) view.findViewById(R.id.contatto_provincia)).setText(anagrafica.getAnagraficaProvincia());
            ((EditText) view.findViewById(R.id.contatto_provincia_sigla)).setText(anagrafica.getAnagraficaProvinciaSigla());
        }
    }

    private void initPrefissoView()
    {
        Spinner spinner = view.findViewById(R.id.contatto_prefisso);

        // Choices come from the contatto_prefisso_values string array, so the stored prefix must
        // be one of those strings to be preselected.
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.contatto_prefisso_values, R.layout.custom_spinner_item);

        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        // A null or empty prefix keeps the spinner on its first entry.
        if(activity.contatto.getContattoPrefisso() != null && activity.contatto.getContattoPrefisso().length() > 0)
            spinner.setSelection(adapter.getPosition(activity.contatto.getContattoPrefisso()));

        // Spinner also reports its initial selection through this listener, so the model's prefix
        // can be set to the first entry even when it started empty.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The selected text itself is stored, not its position.
                String prefisso = adapter.getItem(position).toString();

                activity.contatto.setContattoPrefisso(prefisso);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    /**
     * Same pattern as the other text fields: a null model value leaves the field as laid out, and
     * every later change is copied back.
     */
    private void initNomeView()
    {
        EditText editText = view.findViewById(R.id.contatto_nome);

        if(activity.contatto.getContattoNome() != null)
            editText.setText(activity.contatto.getContattoNome());

        //VALORI INSERITI
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The whole current text replaces the model value on every change; clearing the
                // field stores an empty string rather than null.
                activity.contatto.setContattoNome(s.toString());
            }
        });
    }

    private void initCognomeView()
    {
        // Not filled by initFieldFromAnagrafica, so only the user changes it.
        EditText editText = view.findViewById(R.id.contatto_cognome);

        if(activity.contatto.getContattoCognome() != null)
            editText.setText(activity.contatto.getContattoCognome());

        //VALORI INSERITI
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                activity.contatto.setContattoCognome(s.toString());
            }
        });
    }

    /**
     * Customer row: shows the current link, lets the user clear it, and opens the picker on tap.
     */
    private void initAnagraficaView()
    {
        ImageView cliente_cancel = view.findViewById(R.id.contatto_cliente_cancel);

        // Clearing sets the id to 0, the value every check in this class reads as no customer; the
        // detail fields copied from the customer are kept.
        cliente_cancel.setOnClickListener(v ->
        {
            activity.contatto.setContattoClienteId(0);
            activity.contatto.setContattoAnagraficaRagioneSociale(null);

            TextView textView = view.findViewById(R.id.contatto_cliente);
            textView.setText(R.string.seleziona);

            v.setVisibility(View.GONE);
        });

        // The cancel icon is shown only while a customer is linked, matching what onActivityResult
        // and the cancel handler do.
        if(activity.contatto.getContattoClienteId() > 0)
        {
            TextView textView = view.findViewById(R.id.contatto_cliente);
            textView.setText(activity.contatto.getContattoAnagraficaRagioneSociale());

            cliente_cancel.setVisibility(View.VISIBLE);
        }

        ViewGroup viewGroup = view.findViewById(R.id.contatto_cliente_container);
        viewGroup.setOnClickListener(v ->
        {
            // Fetches only when nothing is cached; otherwise the picker opens at once with the
            // cached list.
            if(anagrafiche == null || anagrafiche.size() == 0)
            {
                // Dismissed in both onResponse and onFail, so the loader closes on every outcome.
                LoadingDialog.getLoadingDialog(this.activity).show();

                // Asks only for customers of type CLIENTE, with an empty second list.
                WsClienti.getClienti(new ArrayList<>(Arrays.asList(CustomerType.CLIENTE)), new ArrayList<>(), new ApiCallback()
                {
                    @Override
                    public void onResponse(int status_code, JSONObject response)
                    {
                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        // The cache is reset before checking the status, so any failure leaves it
                        // empty and the next tap fetches again.
                        anagrafiche = new ArrayList<>();

                        // Two levels of status: the HTTP code must be 200, then the body carries
                        // its own status_code.
                        if(status_code == 200)
                        {
                            try
                            {
                                // A body without status_code throws here and ends in the generic
                                // error toast below.
                                int api_status_code = response.getInt("status_code");

                                String api_message;

                                try
                                {
                                    // The message is optional; when absent it is passed on as
                                    // null.
                                    api_message = response.getString("message");
                                }
                                catch (JSONException e)
                                {
                                    api_message = null;

                                    e.printStackTrace();
                                }

                                // 1 and 20 are the successful API status codes
                                if(api_status_code == 1 || api_status_code == 20)
                                {
                                    // A parse error midway keeps the customers already added and
                                    // still opens the picker.
                                    try
                                    {
                                        JSONObject data = response.getJSONObject("data");

                                        // optJSONArray gives null when clienti is missing, which
                                        // the loop condition treats as an empty list.
                                        JSONArray clienti = data.optJSONArray("clienti");

                                        for (int i = 0; clienti != null && i < clienti.length(); i++)
                                        {
                                            JSONUtil jclienti = new JSONUtil(clienti.getJSONObject(i));

                                            Anagrafica anagrafica = new Anagrafica( jclienti );

                                            anagrafiche.add(anagrafica);
                                        }
                                    }
                                    catch (JSONException e)
                                    {

                                    }

                                    // Runs even when no customer was parsed, so the picker may
                                    // open with an empty list.
                                    openAnagraficheDialog();
                                }
                                else
                                    Ws.checkWsStatusCode(api_status_code, api_message);
                            }
                            catch (JSONException e)
                            {
                                // Reached when status_code is missing or not an integer.
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(ApiError error)
                    {
                        // Network or client failure: the same toast as a bad response, and the
                        // cache stays empty.
                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else
                openAnagraficheDialog();
        });
    }

    private void initRuoloView()
    {
        // Not filled from the customer, so only the user or the model sets it.
        EditText editText = view.findViewById(R.id.contatto_ruolo);

        if(activity.contatto.getContattoRuolo() != null)
            editText.setText(activity.contatto.getContattoRuolo());

        //VALORI INSERITI
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                activity.contatto.setContattoRuolo(s.toString());
            }
        });
    }

    private void initCodiceFiscaleView()
    {
        // Also written by initFieldFromAnagrafica; this watcher then carries the copied value into
        // the model.
        EditText editText = view.findViewById(R.id.contatto_cod_fisc);

        if(activity.contatto.getContattoCodFisc() != null)
            editText.setText(activity.contatto.getContattoCodFisc());

        //VALORI INSERITI
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                activity.contatto.setContattoCodFisc(s.toString());
            }
        });
    }

    private void initTelefonoView()
    {
        // Like the tax code, overwritten when a customer is picked.
        EditText editText = view.findViewById(R.id.contatto_telefono);

        if(activity.contatto.getContattoTelefono() != null)
            editText.setText(activity.contatto.getContattoTelefono());

        //VALORI INSERITI
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                activity.contatto.setContattoTelefono(s.toString());
            }
        });
    }

    private void initCellulareView()
    {
        // Never copied from the customer, unlike the phone field above.
        EditText editText = view.findViewById(R.id.contatto_cellulare);

        if(activity.contatto.getContattoCellulare() != null)
            editText.setText(activity.contatto.getContattoCellulare());

        //VALORI INSERITI
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                activity.contatto.setContattoCellulare(s.toString());
            }
        });
    }

    private void initFaxView()
    {
        // Overwritten when a customer is picked, through the watcher below.
        EditText editText = view.findViewById(R.id.contatto_fax);

        if(activity.contatto.getContattoFax() != null)
            editText.setText(activity.contatto.getContattoFax());

        //VALORI INSERITI
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                activity.contatto.setContattoFax(s.toString());
            }
        });
    }

    private void initEmailView()
    {
        // Overwritten when a customer is picked; no format check is made before storing.
        EditText editText = view.findViewById(R.id.contatto_email);

        if(activity.contatto.getContattoEmail() != null)
            editText.setText(activity.contatto.getContattoEmail());

        //VALORI INSERITI
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                activity.contatto.setContattoEmail(s.toString());
            }
        });
    }

    private void initWWWView()
    {
        // Filled from the customer's WWW value when one is picked.
        EditText editText = view.findViewById(R.id.contatto_www);

        if(activity.contatto.getContattoWWW() != null)
            editText.setText(activity.contatto.getContattoWWW());

        //VALORI INSERITI
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                activity.contatto.setContattoWWW(s.toString());
            }
        });
    }

    private void initIndirizzoView()
    {
        // Address, CAP, city, province and its abbreviation are all replaced together when a
        // customer is picked.
        EditText editText = view.findViewById(R.id.contatto_indirizzo);

        if(activity.contatto.getContattoIndirizzo() != null)
            editText.setText(activity.contatto.getContattoIndirizzo());

        //VALORI INSERITI
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                activity.contatto.setContattoIndirizzo(s.toString());
            }
        });
    }

    private void initCapView()
    {
        // Kept as free text; the string is stored without any length or digit check.
        EditText editText = view.findViewById(R.id.contatto_cap);

        if(activity.contatto.getContattoCap() != null)
            editText.setText(activity.contatto.getContattoCap());

        //VALORI INSERITI
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                activity.contatto.setContattoCap(s.toString());
            }
        });
    }

    private void initCittaView()
    {
        // Overwritten with the customer's city when one is picked.
        EditText editText = view.findViewById(R.id.contatto_citta);

        if(activity.contatto.getContattoCitta() != null)
            editText.setText(activity.contatto.getContattoCitta());

        //VALORI INSERITI
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                activity.contatto.setContattoCitta(s.toString());
            }
        });
    }

    private void initProvinciaView()
    {
        // Full province name; the abbreviation has its own field below.
        EditText editText = view.findViewById(R.id.contatto_provincia);

        if(activity.contatto.getContattoProvincia() != null)
            editText.setText(activity.contatto.getContattoProvincia());

        //VALORI INSERITI
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                activity.contatto.setContattoProvincia(s.toString());
            }
        });
    }

    private void initProvinciaSiglaView()
    {
        // Last field set in onLoad, and also replaced by initFieldFromAnagrafica.
        EditText editText = view.findViewById(R.id.contatto_provincia_sigla);

        if(activity.contatto.getContattoProvinciaSigla() != null)
            editText.setText(activity.contatto.getContattoProvinciaSigla());

        //VALORI INSERITI
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                activity.contatto.setContattoProvinciaSigla(s.toString());
            }
        });
    }

    /**
     * Builds the picker intent, hands over the cached list and starts the subsection for a result.
     */
    private void openAnagraficheDialog()
    {
        try
        {
            // 0 when no customer is linked; sent with the intent as anagrafica_id.
            int anagrafica_id = activity.contatto.getContattoClienteId();

            Intent intent = new Intent(activity, SubSectionActivity.class);
            // Title, subtitle and info are passed as string resource ids, not as text.
            intent.putExtra("title_id", R.string.contatto);
            intent.putExtra("subtitle_id", R.string.cliente);
            intent.putExtra("info_id", R.string.seleziona_cliente_contatto);
            intent.putExtra("flag_fragment", SubSectionActivity.FLAG_ANAGRAFICHE);
            intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_CONTATTI);

            // The list is handed over through preferences rather than the intent
            Gson gson = new Gson();
            // The whole cached list is serialized on every open, so the picker always receives the
            // list held by this fragment at that moment.
            String toJson = gson.toJson(anagrafiche);

            AppPreferences.saveDataToSubSection(activity, "anagrafiche_list", toJson);

            // The contact counter, 0 for a contact that has none yet.
            intent.putExtra("module_id", activity.contatto.getContattoContatore());
            intent.putExtra("anagrafica_id", anagrafica_id);

            // Started through the parent fragment; a null parent throws NullPointerException here,
            // which the catch below turns into the info dialog.
            getParentFragment().startActivityForResult(intent, SUBSECTION_ANAGRAFICHE_REQUEST);
        }
        catch (RuntimeException e)
        {
            // Any RuntimeException while building or starting the intent ends in this dialog
            // instead of crashing.
            Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.errore_apertura_anagrafica));
        }
    }
}
