/*
 * Shows and edits the sedi of the anagrafica held by the host UpdateAnagrafica, and picks one of
 * two modes from the anagrafica id. With an id above zero it loads the sedi from WsClienti into a
 * RecyclerView and opens SubSectionActivity to create or edit a sede. When that screen returns a
 * sede, the sede is sent to the server and only then inserted into or replaced in the list. With
 * no id it shows a form bound to element 0 of activity.sedi, forced to Sede.SEDE_LEGALE, with a
 * country picker that fetches countries once and returns its choice through onActivityResult.
 * activity.sedi is the list both modes share with the activity, so whenever it is replaced the
 * adapter must be given the new list.
 */
package app.landenor.syncrogest.anagrafiche.updates;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.SediBoldAdapter;
import app.landenor.syncrogest.anagrafiche.activities.UpdateAnagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Country;
import app.landenor.syncrogest.entities.Sede;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;
import app.landenor.syncrogest.webservice.WsCommon;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sedi extends PageFragment implements RecyclerViewCallback<Sede> {
    /**
     * Host activity, cast on every view creation; it owns the anagrafica and the sedi list this
     * fragment reads and mutates.
     */
    private UpdateAnagrafica activity;
    private View view;

    /**
     * Request codes that let onActivityResult tell a returned sede apart from a returned country
     * choice.
     */
    private static final int SUBSECTION_SEDE_REQUEST = 11000;
    private static final int SUBSECTION_COUNTRY_REQUEST = 12000;
    TextView title;
    /**
     * Stays null when the inflated layout has no R.id.anagrafica_sedi; then no adapter is created
     * either.
     */
    RecyclerView lv_sedi;
    SediBoldAdapter adapter;
    private LinearLayout layout_placeholder;
    /**
     * Country cache filled by the first successful getCountries call and reused by later picker
     * opens; it is refetched while null or empty.
     */
    private ArrayList<Country> countries;
    /**
     * Country preselected in the picker: the id returned by the last pick, or the id of the "IT"
     * entry when sede 0 has no ISO code, otherwise 0.
     */
    private int country_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (UpdateAnagrafica) getActivity();

        // An id above zero means an existing anagrafica, shown as a list of sedi; otherwise the
        // single-sede insert form is used.
        if(activity.anagrafica.getAnagraficaId() > 0)
            view = inflater.inflate(R.layout.fragupd_anagrafica_sedi, container, false);
        else
            view = inflater.inflate(R.layout.fragins_anagrafica_sede, container, false);

        // A pending frag_name equal to this class's simple name is cleared once this fragment
        // builds its view.
        if(activity.frag_name!=null && activity.frag_name.equals(getClass().getSimpleName()))
            activity.frag_name=null;

        lv_sedi=view.findViewById(R.id.anagrafica_sedi);
        // The list is created only when missing, so a recreated new-anagrafica form keeps the Sede
        // already entered. The adapter receives this list instance.
        if (activity.sedi == null)
            activity.sedi = new ArrayList<>();
        // List setup runs only when the layout contains the RecyclerView; the adapter gets the
        // current activity.sedi instance and this fragment as its click and action callback.
        if (lv_sedi != null) {
            LinearLayoutManager manager = new LinearLayoutManager(activity);
            lv_sedi.setLayoutManager(manager);

            // Separatore tra le righe
            DividerItemDecoration itemDecor = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
            itemDecor.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
            lv_sedi.addItemDecoration(itemDecor);

            // Collego l'adapter Boldizzato alla lista sedi
            adapter = new SediBoldAdapter(activity, activity.sedi, false, this);
            this.lv_sedi.setAdapter(adapter);
        }

        title = (TextView) view.findViewById(R.id.title);
        layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);

        // The title is set only for a saved counter above zero, e.g. counter 42 gives the
        // anagrafica label followed by " N. 42".
        if(title != null && activity!=null && activity.anagrafica != null && activity.anagrafica.getAnagraficaContatore() > 0) {
            String customTitle = getResources().getString(R.string.anagrafica) + " N. " + activity.anagrafica.getAnagraficaContatore();
            title.setText(customTitle);
        }

        // Called last so view, lv_sedi, adapter and layout_placeholder are already assigned when
        // onLoad uses them.
        onLoad();
        return view;
    }

    @Override
    public void onLoad() {
        // The mode check matches the layout choice in onCreateView, so each branch only touches
        // views its layout is expected to have.
        if(activity.anagrafica.getAnagraficaId() > 0) {     // Se non è un'anagrafica nuova
            LoadingDialog.getLoadingDialog(activity).show();
            // The id is sent as a string; the loading dialog opened just before is dismissed in
            // both callbacks.
            WsClienti.getSedi(String.valueOf(activity.anagrafica.getAnagraficaId()), new ApiCallback() {
                @Override
                public void onResponse(int code, JSONObject response) {
                    // The list is replaced before the response is checked, so an HTTP error, a bad
                    // status or a JSON error all end with an empty list.
                    activity.sedi = new ArrayList<>();
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(code == HttpURLConnection.HTTP_OK) {
                        try {
                            // status_code 1 means success; any other value is passed with the
                            // message to Ws.checkWsStatusCode.
                            int status_code = response.getInt("status_code");
                            String message = null;
                            // A missing message only logs the stack trace and leaves message null,
                            // without aborting the parse.
                            try {
                                message = response.getString("message");
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }
                            if(status_code == 1) {
                                JSONObject data = response.getJSONObject("data");
                                JSONArray sedi = data.optJSONArray("sedi");
                                ArrayList<Sede> sediLst = new ArrayList<>();
                                // The null test in the loop condition turns a response without a
                                // "sedi" array into an empty list instead of an exception.
                                for (int i = 0; sedi != null && i < sedi.length(); i++) {
                                    JSONUtil jsonUtil = new JSONUtil(sedi.getJSONObject(i));
                                    Sede sede = new Sede(jsonUtil);
                                    sediLst.add(sede);
                                }
                                activity.sedi.addAll(sediLst);
                            } else
                                Ws.checkWsStatusCode(status_code, message);
                        } catch(JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    // Runs after every onResponse branch; setItems is needed because activity.sedi
                    // is now a new instance the adapter does not hold yet.
                    adapter.setItems(activity.sedi);
                    adapter.notifyDataSetChanged();
                    toggleEmptyList();
                }
                @Override
                public void onFail(ApiError err) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // Failures with code 999 dismiss the dialog without a toast; every failure
                    // still empties the list and shows the placeholder.
                    if(err.getCode()!=999)
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    activity.sedi = new ArrayList<>();
                    adapter.setItems(activity.sedi);
                    adapter.notifyDataSetChanged();
                    toggleEmptyList();
                }
            });

            ((ViewGroup) view.findViewById(R.id.add_sede)).setOnClickListener(view -> {
                Sede sede1 = new Sede();
                sede1.setSedeTipologiaId(Sede.SEDE_OPERATIVA);
                openSedeDialog(sede1, -1);
            });
        } else {
        // Se l'anagrafica è nuova.
            if(activity.sedi.size()==0) {
                // The form always edits index 0, so an empty list gets a blank sede first; an
                // existing one keeps what was already typed.
                activity.sedi.add(new Sede());
            }
            // Devo comunque assegnare la tipologia alla sede.
            // Ovvero essendo la prima e unica sede nel momento della creazione è per forza Legale -> id 1
            activity.sedi.get(0).setSedeTipologiaId(Sede.SEDE_LEGALE);

            // Inizializzo i layout
            initIndirizzoView();
            // All init methods read activity.sedi.get(0), so they rely on the element guaranteed
            // just above.
            initCapView();
            initCittaView();
            initProvinciaView();
            initProvinciaSiglaView();
            // Fills an empty state with Italy/IT before the field is drawn, and wires the state
            // row to the country picker.
            initStatoView();
            // Telefono, fax, email and www are stored only on the sede, whereas the address fields
            // above are also copied to the anagrafica.
            initTelefonoView();
            initFaxView();
            initEmailView();
            initWWWView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns are ignored, so the list and the form stay unchanged.
        if(resultCode == AppCompatActivity.RESULT_OK) {
            switch (requestCode) {
                case SUBSECTION_SEDE_REQUEST:
                    // The editor returns the sede it edited and the position it was opened with;
                    // -1 leads insertOrUpdateSede to append instead of replace.
                    final Sede sede = (Sede)data.getSerializableExtra("sede");
                    final int position = data.getIntExtra("position", -1); // -1 se si sta aggiungendo una sede
                    insertOrUpdateSede(sede, position);
                    break;
                case SUBSECTION_COUNTRY_REQUEST:
                    String country_iso =data.getStringExtra("country_iso");
                    String country_nome =data.getStringExtra("country_nome");
                    // A missing id falls back to 0, which openCountryDialog then sends as the
                    // preselection.
                    country_id=data.getIntExtra("country_id", 0);
                    // The picker can only be opened from the insert form, so the choice goes to
                    // sede 0; the anagrafica receives the country name but not the ISO code.
                    activity.sedi.get(0).setSedeStatoIso(country_iso);
                    activity.sedi.get(0).setSedeStato(country_nome);
                    activity.anagrafica.setAnagraficaStato(country_nome);
                    ((TextView)view.findViewById(R.id.sede_stato)).setText(country_nome);
                    break;
            }
        }
    }

    /**
     * Saves a sede on the server and, only when the response reports success, puts it into
     * activity.sedi. A sede id above zero means an update carrying sede_id; otherwise it is an
     * insert. The anagrafica id is added in both cases.
     */
    public void insertOrUpdateSede(final Sede sede, final int position) {
        ArrayList<NameValue> nvl = sede.generateWsParameters();
        final boolean insert;
        if(sede.getSedeId() > 0) {
            nvl.add(new NameValue("sede_id", String.valueOf(sede.getSedeId())));
            insert = false;
        } else
            insert = true;
        nvl.add(new NameValue("anagrafica_id", String.valueOf(activity.anagrafica.getAnagraficaId())));

        LoadingDialog.getLoadingDialog(activity).show();
        WsClienti.insertUpdateSede(insert, nvl, new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                if(code == HttpURLConnection.HTTP_OK) {
                    try {
                        int status_code = response.getInt("status_code");
                        String message = null;
                        try {
                            message = response.getString("message");
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                        if(status_code == 1) {
                            JSONObject data = response.optJSONObject("data");
                            if (insert) {
                                // The new id comes from data.inserted_id and defaults to 0 when
                                // absent, so a later save of that sede would be sent as another
                                // insert.
                                int inserted_id = data.optInt("inserted_id", 0);
                                // Assegno l'id di ritorno dalla insert
                                sede.setSedeId(inserted_id);
                            }

                            // Aggiungo o sostituisco la sede nella lista se tutto ok in risposta alla ws
                            if (position >= 0) {
                                activity.sedi.set(position, sede);
                            } else {
                                activity.sedi.add(sede);
                            }

                            // Aggiorno l'adapter della lista delle sedi
                            adapter.setItems(activity.sedi);
                            adapter.notifyDataSetChanged();
                            toggleEmptyList();
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            // Returns early after dismissing, so the success path does not reach
                            // the shared dismiss below that covers every error branch.
                            return;
                        } else
                            Ws.checkWsStatusCode(status_code, message);
                    } catch(JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                LoadingDialog.getLoadingDialog(activity).dismiss();
            }
            @Override
            public void onFail(ApiError err) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Failures with code 999 close the dialog without a toast; the list is left as it
                // was.
                if(err.getCode()!=999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the placeholder instead of the list when activity.sedi is null or empty; it needs both
     * views, which only the list layout is expected to provide.
     */
    private void toggleEmptyList() {
        if(activity.sedi == null || activity.sedi.size() == 0) {
            layout_placeholder.setVisibility(View.VISIBLE);
            lv_sedi.setVisibility(View.GONE);
        } else {
            layout_placeholder.setVisibility(View.GONE);
            lv_sedi.setVisibility(View.VISIBLE);
        }
    }

    private void openSedeDialog(final Sede sede, final int position) {
        // The subtitle depends on the sede type: legale for Sede.SEDE_LEGALE, operativa for any
        // other value.
        final int subtitle_id =  sede.getSedeTipologiaId()==Sede.SEDE_LEGALE ? R.string.sede_legale : R.string.sede_operativa;

        final Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.anagrafica);
        intent.putExtra("subtitle_id", subtitle_id);
        intent.putExtra("info_id", 0);
        // The anagrafica counter is passed as module_id, the same value shown in the title.
        intent.putExtra("module_id",
                activity.anagrafica.getAnagraficaContatore());
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_SEDE);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_ANAGRAFICHE);
        intent.putExtra("sede", sede);
        // The position is sent out and returned unchanged so the result can be matched to the row
        // it came from.
        intent.putExtra("position", position);//position a -1 se vuoi creare la sede
        // Started through the parent fragment, so this fragment must be nested in another one; the
        // result is expected back under SUBSECTION_SEDE_REQUEST.
        getParentFragment().startActivityForResult(intent, SUBSECTION_SEDE_REQUEST);
    }

    private void initIndirizzoView() {
        // Copies the stored address into the field, then keeps sede 0 and the anagrafica address
        // in step with each edit.
        final EditText text = (EditText) view.findViewById(R.id.sede_indirizzo);
        if(activity.sedi.get(0).getSedeIndirizzo() != null) {
            text.setText(activity.sedi.get(0).getSedeIndirizzo());
        }
        // The watcher is added after setText, so filling in the stored value does not trigger a
        // write back.
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                activity.sedi.get(0).setSedeIndirizzo(s.toString());
                activity.anagrafica.setAnagraficaIndirizzo(s.toString());
            }
        });
    }

    private void initCapView() {
        // Same pattern as the address: a prefill, then each edit is written to both the sede and
        // the anagrafica CAP.
        final EditText text = (EditText) view.findViewById(R.id.sede_cap);
        if(activity.sedi.get(0).getSedeCap() != null) {
            text.setText(activity.sedi.get(0).getSedeCap());
        }
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                activity.sedi.get(0).setSedeCap(s.toString());
                activity.anagrafica.setAnagraficaCap(s.toString());
            }
        });
    }

    private void initCittaView() {
        // Prefills the city and mirrors every later edit into both sede 0 and the anagrafica.
        final EditText text = (EditText) view.findViewById(R.id.sede_citta);
        if(activity.sedi.get(0).getSedeCitta() != null) {
            text.setText(activity.sedi.get(0).getSedeCitta());
        }
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                activity.sedi.get(0).setSedeCitta(s.toString());
                activity.anagrafica.setAnagraficaCitta(s.toString());
            }
        });
    }

    private void initProvinciaView() {
        // Keeps the province name of sede 0 and of the anagrafica identical while the user types.
        final EditText text = (EditText) view.findViewById(R.id.sede_provincia);
        if(activity.sedi.get(0).getSedeProvincia() != null) {
            text.setText(activity.sedi.get(0).getSedeProvincia());
        }
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                activity.sedi.get(0).setSedeProvincia(s.toString());
                activity.anagrafica.setAnagraficaProvincia(s.toString());
            }
        });
    }

    private void initProvinciaSiglaView() {
        // The province abbreviation gets its own field and watcher, written to both objects like
        // the full province name.
        final EditText text = (EditText) view.findViewById(R.id.sede_provincia_sigla);
        if(activity.sedi.get(0).getSedeProvinciaSigla() != null) {
            text.setText(activity.sedi.get(0).getSedeProvinciaSigla());
        }
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                activity.sedi.get(0).setSedeProvinciaSigla(s.toString());
                activity.anagrafica.setAnagraficaProvinciaSigla(s.toString());
            }
        });
    }

    private void initStatoView() {
        // Se lo stato della sede è vuoto imposto l'Italia come predefinito.
        if(activity.sedi.get(0).getSedeStato() == null || activity.sedi.get(0).getSedeStato().isEmpty()) {
            activity.sedi.get(0).setSedeStato("Italy");
            activity.sedi.get(0).setSedeStatoIso("IT");
        }

        if(activity.sedi.get(0).getSedeStato() != null) {
            ((TextView) view.findViewById(R.id.sede_stato)).setText(activity.sedi.get(0).getSedeStato());
        }

        ((ViewGroup) view.findViewById(R.id.sede_stato_container)).setOnClickListener(view -> {
            // Countries are downloaded only while the cache is null or empty; once filled, later
            // taps open the picker straight away.
            if(countries == null || countries.size() == 0) {
                LoadingDialog.getLoadingDialog(activity).show();

                WsCommon.getCountries(new ApiCallback() {
                    @Override
                    public void onResponse(int code, JSONObject response) {
                        // Dismissed first so every branch below, including the error toasts, runs
                        // with the dialog closed.
                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        if(code == HttpURLConnection.HTTP_OK) {
                            try {
                                int status_code = response.getInt("status_code");
                                // Unlike the sedi calls, a missing message here throws and ends in
                                // the generic error toast.
                                String message = response.getString("message");

                                if(status_code == 1) {
                                    JSONObject data = response.getJSONObject("data");

                                    JSONArray jcountries = data.optJSONArray("countries");
                                    // A fresh list is built and the picker is opened only after a
                                    // full parse; a JSON error leaves the previous cache state.
                                    countries = new ArrayList<>();
                                    for(int i = 0; i < jcountries.length(); i++) {
                                        JSONUtil jsonUtil = new JSONUtil(jcountries.getJSONObject(i));
                                        Country country = new Country(jsonUtil);
                                        countries.add(country);
                                    }
                                    openCountryDialog();
                                } else
                                    Ws.checkWsStatusCode(status_code, message);
                            } catch(JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(ApiError err) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if(err.getCode()!=999)
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });

            } else
                openCountryDialog();
        });
    }

    private void initTelefonoView() {
        // Prefills the phone number; edits are stored on sede 0 only.
        final EditText text = (EditText) view.findViewById(R.id.sede_telefono);
        if(activity.sedi.get(0).getSedeTelefono() != null) {
            text.setText(activity.sedi.get(0).getSedeTelefono());
        }
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                activity.sedi.get(0).setSedeTelefono(s.toString());
            }
        });
    }

    private void initFaxView() {
        // Prefills the fax number and writes edits to sede 0 only.
        final EditText text = (EditText) view.findViewById(R.id.sede_fax);
        if(activity.sedi.get(0).getSedeFax() != null) {
            text.setText(activity.sedi.get(0).getSedeFax());
        }
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                activity.sedi.get(0).setSedeFax(s.toString());
            }
        });
    }

    private void initEmailView() {
        // Prefills the email and keeps sede 0 updated; the anagrafica is not touched.
        final EditText text = (EditText) view.findViewById(R.id.sede_email);
        if(activity.sedi.get(0).getSedeEmail() != null) {
            text.setText(activity.sedi.get(0).getSedeEmail());
        }
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                activity.sedi.get(0).setSedeEmail(s.toString());
            }
        });
    }

    private void initWWWView() {
        // Prefills the website and writes each edit to sede 0 only.
        final EditText text = (EditText) view.findViewById(R.id.sede_www);
        if(activity.sedi.get(0).getSedeWWW() != null) {
            text.setText(activity.sedi.get(0).getSedeWWW());
        }
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                activity.sedi.get(0).setSedeWWW(s.toString());
            }
        });
    }

    private void openCountryDialog() {

        // With no ISO on sede 0, the "IT" entry of the cached list sets the preselected id; if
        // none matches, country_id keeps its previous value.
        if(activity.sedi.get(0).getSedeStatoIso() == null || activity.sedi.get(0).getSedeStatoIso().isEmpty()) {
            for(Country c : countries) {
                if(c.getIso().equals("IT")){
                    country_id = c.getId();
                    break;
                }
            }
        }

        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.sede);
        intent.putExtra("subtitle_id", R.string.stato);
        intent.putExtra("info_id", R.string.seleziona_categoria_intervento);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_COUNTRY);
        intent.putExtra("module_id",
                activity.anagrafica.getAnagraficaContatore());
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_ANAGRAFICHE);
        // The whole cached list goes to the picker, so it does not need to fetch countries again.
        intent.putExtra("countries", countries);
        intent.putExtra("country_id", country_id);

        // The picker can open from an async callback, so no new screen is started once the host
        // activity is finishing.
        if(!activity.isFinishing())
            startActivityForResult(intent, SUBSECTION_COUNTRY_REQUEST);
    }

    // Implemento la logica del recyclerview one click
    @Override
    public void onClick(int position, Sede sede) {
        // A row tap opens the editor with that row's position, so a saved result replaces that
        // row.
        openSedeDialog(sede, position);
    }

    @Override
    public void onUpdate(int position, Sede sede) {
        // An update from the adapter reloads every sede from the server instead of patching the
        // single row.
        onLoad();
    }

    @Override
    public void onLongClick(int position, Sede element) {

    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Sede sede) {

        // ATTIVITA' DI ELIMINAZIONE
        if(action == RecyclerViewOnActionEnum.remove) {
            onLoad();
        }

    }
}
