/*
 * Edits one sede (address, contacts, country and type) and hands the result back to the hosting
 * activity through OnFinishListener. newInstance packs the arguments into a Bundle, and
 * onCreateView unpacks them, filling the form from an existing Sede or starting a new one. Country
 * and type are picked in SubSectionActivity, launched for a result. onActivityResult writes the
 * picked values straight into the shared sede field and its labels, while the text fields are
 * copied in only by salva when SAVE is pressed. The country list is fetched from the web service
 * on first use and kept for later picks.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Country;
import app.landenor.syncrogest.entities.Sede;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCommon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SedeFragment extends GenericFragment {


    private View view;
    private OnFinishListener mListener;
    private Activity activity;
    private int title_id;
    private int subtitle_id;
    private int info_id;
    private int position;
    private int module_id;

    private CapsTextView sede_tipologia;
    private ViewGroup sede_stato_container;

    /**
     * The record being edited, shared by every handler here; after onCreateView it is never null,
     * since a missing argument is replaced by a new Sede.
     */
    private Sede sede;

    /**
     * Request codes that onActivityResult uses to tell a country pick from a type pick; they must
     * stay distinct.
     */
    private static final int SUBSECTION_COUNTRY_REQUEST = 11000;
    private static final int SUBSECTION_TYPLOGYSEDE_REQUEST = 12000;

    /**
     * Country cache filled by the first successful web service call; while it is null or empty,
     * each tap on the country row fetches it again.
     */
    private ArrayList<Country> countries;
    /**
     * Id of the country to preselect in the picker, found by ISO code in openCountryDialog or
     * taken from the last pick; it stays 0 until one of them sets it.
     */
    private int country_id;


    /**
     * The Bundle keys written here must match the ones read in onCreateView; the sede travels as a
     * Serializable, so the fragment edits its own deserialized instance.
     */
    public static SedeFragment newInstance(int titleResource, int subTitleResource, int infoResource, Sede sede, int position, int mod) {

        SedeFragment SedeFragment = new SedeFragment();

        Bundle args = new Bundle();
        args.putInt("title_id", titleResource);
        args.putInt("subtitle_id", subTitleResource);
        args.putInt("info_id", infoResource);
        args.putSerializable("sede", sede);
        args.putInt("position", position);
        args.putInt("module_id", mod);
        SedeFragment.setArguments(args);

        return SedeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_anagrafica_sede, container, false);
        activity = getActivity();
        // The host activity must implement OnFinishListener (and be a MenuActivity, cast just
        // below), or these casts throw ClassCastException when the view is created.
        mListener = (OnFinishListener) activity;

        ((MenuActivity) activity).initGlobalSearchView((MenuActivity) activity, false);

        // get info dialog
        title_id = getArguments().getInt("title_id", 0);
        subtitle_id = getArguments().getInt("subtitle_id", 0);
        info_id = getArguments().getInt("info_id", 0);
        // A null result means a new sede is being created; the else branch below then swaps in an
        // empty Sede.
        sede = (Sede) getArguments().getSerializable("sede");
        // Index of the sede in the caller's list, sent back unchanged in onSedeSave; it falls back
        // to 0 when absent.
        position = getArguments().getInt("position");

        // Defaults to -1, so a missing module number hides the " n°" suffix in the title.
        module_id = getArguments().getInt("module_id", -1);


        ViewGroup sede_tipologia_container = view.findViewById(R.id.container_sede_tipologia);
        // Opens the type picker unless the sede is the SEDE_LEGALE type, which stays fixed once
        // set.
        sede_tipologia_container.setOnClickListener(v -> {
            if (sede != null) {
                // type 1 cannot be changed
                if (sede.getSedeTipologiaId() != Sede.SEDE_LEGALE) {
                    openTipologiaSede();
                }
            } else {
                openTipologiaSede();
            }

        });

        // Both an existing and a new sede get the default country and the clickable country picker
        // through initStatoView.
        if (sede != null) {

            sede_tipologia = view.findViewById(R.id.sede_tipologia);

            // A sede with no type description is shown as an operating sede (sede_operativa) by
            // default.
            if (sede.getSedeTipologiaDescrizione() == null) {
                sede_tipologia.setText(getString(R.string.sede_operativa));
            } else {
                sede_tipologia.setText(sede.getSedeTipologiaDescrizione());
            }

            EditText sede_indirizzo = view.findViewById(R.id.sede_indirizzo);
            sede_indirizzo.setText(sede.getSedeIndirizzo());

            EditText sede_piano = view.findViewById(R.id.sede_piano);
            sede_piano.setText(sede.getSede_piano());

            EditText sede_interno = view.findViewById(R.id.sede_interno);
            sede_interno.setText(sede.getSede_interno());

            EditText sede_scala = view.findViewById(R.id.sede_scala);
            sede_scala.setText(sede.getSede_scala());

            EditText sede_cap = view.findViewById(R.id.sede_cap);
            sede_cap.setText(sede.getSedeCap());

            EditText sede_citta = view.findViewById(R.id.sede_citta);
            sede_citta.setText(sede.getSedeCitta());

            EditText sede_provincia = view.findViewById(R.id.sede_provincia);
            sede_provincia.setText(sede.getSedeProvincia());

            EditText sede_provincia_sigla = view.findViewById(R.id.sede_provincia_sigla);
            sede_provincia_sigla.setText(sede.getSedeProvinciaSigla());

            initStatoView();

            EditText sede_telefono = view.findViewById(R.id.sede_telefono);
            sede_telefono.setText(sede.getSedeTelefono());

            EditText sede_fax = view.findViewById(R.id.sede_fax);
            sede_fax.setText(sede.getSedeFax());

            EditText sede_email = view.findViewById(R.id.sede_email);
            sede_email.setText(sede.getSedeEmail());

            EditText sede_www = view.findViewById(R.id.sede_www);
            sede_www.setText(sede.getSedeWWW());

        } else {

            // A new sede gets no field values here, so the text fields keep their layout defaults
            // until salva copies them in.
            sede = new Sede();

            initStatoView();

            sede_tipologia = view.findViewById(R.id.sede_tipologia);

            if (sede.getSedeTipologiaDescrizione() == null) {
                sede_tipologia.setText(getString(R.string.sede_operativa));
            } else {
                sede_tipologia.setText(sede.getSedeTipologiaDescrizione());
            }

        }

        BottomBarView bottomBar = (BottomBarView) view.findViewById(R.id.bottom_bar);

        // BACK discards the edits: nothing is copied into sede and the listener is told to cancel.
        bottomBar.addButton(BottomBarButton.BACK, v -> {
            if (mListener != null) {
                mListener.onSedeCancel();
            }
        });

        bottomBar.addButton(BottomBarButton.SAVE, v -> {

            Context context = getActivity().getApplicationContext();

            // salva must run before validate, or validation would check the values from before the
            // edit.
            salva();

            // Validation uses the application context; when it fails, the listener is not called
            // and the form stays open.
            if (sede.validate(context)) {
                if (mListener != null) {
                    mListener.onSedeSave(sede, position);
                }
            }
        });


        // show title if any
        TextView tvTitle = view.findViewById(R.id.dialog_title);
        // The module suffix is appended only when both ids are positive, e.g. a title of "Sede"
        // with module_id 3 gives "Sede n°3".
        if (this.title_id > 0) {
            if (module_id > 0) {
                tvTitle.setText(getString(this.title_id) + " n°" + module_id);
            } else {
                tvTitle.setText(getString(this.title_id));
            }
        } else
            tvTitle.setVisibility(View.GONE);

        // show subtitle if any
        TextView tvSubTitle = view.findViewById(R.id.dialog_subtitle);
        if (this.subtitle_id > 0)
            tvSubTitle.setText(this.subtitle_id);
        else
            tvSubTitle.setVisibility(View.GONE);

        // show info if any
        TextView tvInfo = view.findViewById(R.id.dialog_info);
        if (this.info_id > 0)
            tvInfo.setText(this.info_id);
        else
            tvInfo.setVisibility(View.GONE);

        return view;
    }

    /**
     * Ensures the sede has a country, shows it, and wires the country row so the first tap loads
     * the country list and any later tap opens the picker at once.
     */
    private void initStatoView() {

        // An empty or null country becomes "Italy" with ISO "IT"; the ISO code is set only here,
        // so a sede with a name but no ISO keeps an empty code.
        if (sede.getSedeStato() == null || sede.getSedeStato().isEmpty()) {
            sede.setSedeStato("Italy");
            sede.setSedeStatoIso("IT");
        }

        if (sede.getSedeStato() != null) {
            TextView sede_stato = view.findViewById(R.id.sede_stato);
            sede_stato.setText(sede.getSedeStato());
        }

        sede_stato_container = view.findViewById(R.id.sede_stato_container);
        sede_stato_container.setOnClickListener(v -> {

            if (countries == null || countries.size() == 0) {

                // The loading dialog is dismissed in both onResponse and onFail, so it closes
                // whatever the outcome.
                LoadingDialog.getLoadingDialog(activity).show();

                WsCommon.getCountries(new ApiCallback() {
                    @Override
                    public void onResponse(int code, JSONObject response) {

                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        // Success needs both HTTP 200 and status_code 1 in the body; any other
                        // status_code is passed to Ws.checkWsStatusCode together with the server
                        // message.
                        if (code == 200) {

                            try {

                                int status_code = response.getInt("status_code");
                                String message = response.getString("message");

                                if (status_code == 1) {

                                    JSONObject data = response.getJSONObject("data");
                                    JSONArray country_json = data.optJSONArray("countries");

                                    // The cache is replaced as a whole and the picker opens only
                                    // once every entry has been parsed; a JSONException midway
                                    // shows the generic error toast.
                                    countries = new ArrayList<>();
                                    for (int i = 0; i < country_json.length(); i++) {
                                        Country c = new Country(new JSONUtil(country_json.getJSONObject(i)));
                                        countries.add(c);
                                    }

                                    openCountryDialog();

                                } else {
                                    Ws.checkWsStatusCode(status_code, message);
                                }

                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ApiError e) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        // Every failure code except 999 shows the generic error toast; with 999
                        // the dialog is only dismissed.
                        if (e.getCode() != 999)
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                openCountryDialog();
            }
        });

    }

    /**
     * Passes the current type id so the picker can mark it; the result comes back through
     * onActivityResult under SUBSECTION_TYPLOGYSEDE_REQUEST.
     */
    private void openTipologiaSede() {

        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.cliente);
        intent.putExtra("subtitle_id", R.string.sede);
        intent.putExtra("info_id", R.string.seleziona_la_tipologia_della_sede);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_TIPOLOGIA_SEDE);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_ANAGRAFICHE);
        intent.putExtra("tipologia_id", sede.getSedeTipologiaId());

        // Skips the launch while the host activity is finishing, so no picker is started over a
        // closing screen.
        if (!activity.isFinishing()) {
            startActivityForResult(intent, SUBSECTION_TYPLOGYSEDE_REQUEST);
        }
    }

    /**
     * Resolves country_id from the sede's ISO code, using "IT" when the code is empty, then opens
     * the picker with the cached list; if no ISO matches, country_id keeps its previous value.
     */
    private void openCountryDialog() {

        if (sede.getSedeStatoIso() == null || sede.getSedeStatoIso().isEmpty()) {

            for (Country country : countries) {
                if (country.getIso().equals("IT")) {
                    country_id = country.getId();
                    break;
                }
            }

        } else {

            for (Country country : countries) {
                if (country.getIso().equals(sede.getSedeStatoIso())) {
                    country_id = country.getId();
                    break;
                }
            }

        }

        Intent intent1 = new Intent(activity, SubSectionActivity.class);
        intent1.putExtra("title_id", R.string.sede);
        intent1.putExtra("subtitle_id", R.string.stato);
        intent1.putExtra("info_id", R.string.seleziona_categoria_intervento);
        intent1.putExtra("flag_fragment", SubSectionActivity.FLAG_COUNTRY);
        intent1.putExtra("menu_fragment_id", MenuMap.FRAGMENT_ANAGRAFICHE);
        // The whole cached list is sent in the Intent, so the picker itself makes no web service
        // call.
        intent1.putExtra("countries", countries);
        intent1.putExtra("country_id", country_id);

        if (!activity.isFinishing()) {
            startActivityForResult(intent1, SUBSECTION_COUNTRY_REQUEST);
        }

    }

    /**
     * Copies every text field into sede; country and type are left alone because the picker
     * results already set them.
     */
    private void salva() {

        EditText sede_indirizzo = view.findViewById(R.id.sede_indirizzo);
        sede.setSedeIndirizzo(sede_indirizzo.getText().toString());

        EditText sede_interno = view.findViewById(R.id.sede_interno);
        sede.setSede_interno(sede_interno.getText().toString());

        EditText sede_scala = view.findViewById(R.id.sede_scala);
        sede.setSede_scala(sede_scala.getText().toString());

        EditText sede_piano = view.findViewById(R.id.sede_piano);
        sede.setSede_piano(sede_piano.getText().toString());

        EditText sede_cap = view.findViewById(R.id.sede_cap);
        sede.setSedeCap(sede_cap.getText().toString());

        EditText sede_citta = view.findViewById(R.id.sede_citta);
        sede.setSedeCitta(sede_citta.getText().toString());

        EditText sede_provincia = view.findViewById(R.id.sede_provincia);
        sede.setSedeProvincia(sede_provincia.getText().toString());

        EditText sede_provincia_sigla = view.findViewById(R.id.sede_provincia_sigla);
        sede.setSedeProvinciaSigla(sede_provincia_sigla.getText().toString());

        EditText sede_telefono = view.findViewById(R.id.sede_telefono);
        sede.setSedeTelefono(sede_telefono.getText().toString());

        EditText sede_fax = view.findViewById(R.id.sede_fax);
        sede.setSedeFax(sede_fax.getText().toString());

        EditText sede_email = view.findViewById(R.id.sede_email);
        sede.setSedeEmail(sede_email.getText().toString());

        EditText sede_www = view.findViewById(R.id.sede_www);
        sede.setSedeWWW(sede_www.getText().toString());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled picker leaves sede and its labels unchanged.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case SUBSECTION_COUNTRY_REQUEST:
                    selectedCountry(data);
                    break;

                case SUBSECTION_TYPLOGYSEDE_REQUEST:
                    selectTipologiaSede(data);
                    break;

                default:
                    break;

            }
        }
    }

    private void selectTipologiaSede(Intent data) {
        // A result without tipologia_id sets the type id to -1; the description is stored and
        // shown as returned.
        int id = data.getIntExtra("tipologia_id", -1);
        String desc = data.getStringExtra("tipologia_name");

        sede.setSedeTipologiaId(id);
        sede.setSedeTipologiaDescrizione(desc);

        sede_tipologia.setText(sede.getSedeTipologiaDescrizione());

    }

    /**
     * Stores the picked ISO code, name and id in sede and in country_id, and refreshes the country
     * label so it matches the stored value.
     */
    private void selectedCountry(Intent data) {

        String statoIso = data.getStringExtra("country_iso");
        String statoNome = data.getStringExtra("country_nome");
        country_id = data.getIntExtra("country_id", 0);


        sede.setSedeStatoIso(statoIso);
        sede.setSedeStato(statoNome);

        TextView statoTxt = view.findViewById(R.id.sede_stato);
        statoTxt.setText(sede.getSedeStato());

    }

    /**
     * Must be implemented by the host activity; onSedeSave gets the edited sede and the position
     * it was opened with.
     */
    public interface OnFinishListener {
        void onSedeSave(Sede sede, int position);

        void onSedeCancel();

    }
}
