/*
 * Page of the intervention update screen for travel expenses: travel type, distance, vehicles,
 * expense cost and notes. onCreateView inflates the layout, sets the title and calls onLoad, which
 * fetches the vehicle list asynchronously behind a loading dialog; setData, which wires every
 * field, runs only from that callback, after arrMezzi has been assigned. Typed fields write
 * directly into the shared static UpdateIntervento.intervento on every change. Vehicle and
 * travel-type choices are made in SubSectionActivity, started through the parent fragment, and
 * return to onActivityResult, where the two request codes tell them apart.
 */
package app.landenor.syncrogest.intervento.updates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Mezzo;
import app.landenor.syncrogest.entities.TipologiaTrasferta;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsInterventi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Spese extends PageFragment {

    /**
     * Cast from getActivity() in onCreateView, so this page only works inside an UpdateIntervento
     * host; it is used for the loading dialog, preferences and toasts.
     */
    private UpdateIntervento activity;
    private View view;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * stay distinct from each other.
     */
    private static final int SUBSECTION_MEZZI_REQUEST = 11000;
    private static final int SUBSECTION_TIPOLOGIA_TRASFERTA_REQUEST = 12000;

    /**
     * Vehicle catalogue for this intervention, filled by onLoad. It is used to turn selected ids
     * into names and is passed whole to the vehicle picker.
     */
    public ArrayList<Mezzo> arrMezzi;
    /**
     * Travel types, loaded synchronously in initTrasfertaView and passed as an extra to the
     * travel-type picker.
     */
    public ArrayList<TipologiaTrasferta> arrTipologiaTrasferta;

    TextView title;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = (UpdateIntervento) getActivity();

        this.view = inflater.inflate(R.layout.fragupd_intervento_spese, container, false);

        // Add title text
        title = (TextView) view.findViewById(R.id.title);
        if (title !=null && activity != null) {
            // The counter is shown only when it is positive, so a zero or negative counter leaves
            // the layout's default title.
            if (UpdateIntervento.intervento != null && UpdateIntervento.intervento.getInterventoContatore() > 0) {
                title.setText (getResources().getString(R.string.intervento) + " N. " + UpdateIntervento.intervento.getInterventoContatore());
            }
        }

        // setData is not called here, because it needs arrMezzi, which exists only once the onLoad
        // callback has run.
        this.onLoad();

        return this.view;
    }

    @Override
    public void onLoad() {
        // Load mezzi list
        LoadingDialog.getLoadingDialog(activity).show();
        // Vehicles are requested per intervention id, so UpdateIntervento.intervento must be
        // non-null before this fragment's view is created.
        WsInterventi.getMezzi(String.valueOf(UpdateIntervento.intervento.getInterventoId()), new ApiCallback() {

            @Override
            public void onResponse(int code, JSONObject response) {
                // The list is reset on every response, so a failed or partial parse still leaves
                // it non-null for the loops in initMezziView and onActivityResult.
                arrMezzi = new ArrayList<>();

                if (code == 200) {
                    try {
                        int statusCode = response.getInt("status_code");

                        String message = null;
                        // A missing message is tolerated: message stays null and is only used in
                        // the non-success branch.
                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (statusCode == 1) {
                            JSONObject data = response.getJSONObject("data");

                            // optJSONArray returns null when "mezzi" is absent or is not an array,
                            // and the loop condition then skips parsing, leaving an empty list. A
                            // missing "data" object throws instead and ends up in the toast below.
                            JSONArray mezzi = data.optJSONArray("mezzi");
                            for(int i = 0; mezzi != null && i < mezzi.length(); i++){

                                JSONUtil mezzo = new JSONUtil (mezzi.getJSONObject(i));
                                Mezzo m = new Mezzo(mezzo);
                                arrMezzi.add(m);
                            }
                        } else {
                            Ws.checkWsStatusCode(statusCode, message);
                        }
                    }catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                // setData runs whatever the outcome, so the form is always built, with vehicle
                // names only when the fetch succeeded.
                setData();
                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError error) {
                arrMezzi = new ArrayList<>();
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Any error code other than 999 shows the generic error toast; 999 only dismisses
                // the dialog.
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                setData();
            }
        });
    }

    /**
     * Builds the form from the current intervention and arrMezzi. Each init method looks up its
     * own views, so this can run again once the view exists.
     */
    public void setData() {
        // Init views
        initLabels();
        initTrasfertaView();
        initKmView();
        initMezziView();
        initCostoSpeseView();
        initNoteSpeseView();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers change nothing. Both pickers are started from the parent fragment,
        // with these request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SUBSECTION_MEZZI_REQUEST) {
                // Get data
                ArrayList<Integer> mezziIds = data.getIntegerArrayListExtra("mezzi_ids");
                // The returned id list replaces the model's vehicles as is, including a null list
                // when the extra is absent.
                UpdateIntervento.intervento.setInterventoMezzi(mezziIds);

                // Set mezzo in field text
                TextView interventoMezzi = (TextView) this.view.findViewById(R.id.intervento_mezzi);
                String mezziField = "";
                // Same label logic as initMezziView. For ids [3, 7] with vehicles 3 "Van" and 7
                // "Car", the label is "Van, Car", in id order. If no id matches, for example [5]
                // with no vehicle 5, it falls back to a count: "1 " plus the singular string, or
                // "n " plus the plural for more.
                if (mezziIds != null && mezziIds.size() > 0) {
                    for (Integer mezzoId : mezziIds) {
                        for (Mezzo m : this.arrMezzi) {
                            if (m.getId() == mezzoId.intValue()) {
                                if (mezziField.length() > 0) mezziField += ", ";
                                mezziField += m.getNome();
                            }
                        }
                    }

                    if (mezziField.length() > 0) {
                        interventoMezzi.setText(mezziField);
                    } else {
                        interventoMezzi.setText((mezziIds.size() == 1) ? mezziIds.size() + " " + getResources().getString(R.string.mezzo_selezionato)
                                : mezziIds.size() + " " + getResources().getString(R.string.mezzi_selezionati));
                    }
                } else {
                    interventoMezzi.setText(R.string.seleziona);
                }

            } else if (requestCode == SUBSECTION_TIPOLOGIA_TRASFERTA_REQUEST) {
                // Get data
                int tipologiaId = data.getIntExtra("tipologia_trasferta_id", -1);
                String tipologiaNome = data.getStringExtra("tipologia_trasferta");
                UpdateIntervento.intervento.setInterventoTrasferta(tipologiaId);

                // Set tipologia in field text
                TextView interventoTrasferta = (TextView) this.view.findViewById(R.id.intervento_trasferta);
                interventoTrasferta.setText(tipologiaNome);
            }
        }
    }

    private void initLabels() {
        String valuta = activity.getAppPreferences().getAziendaValuta();
        String udmDistanza = activity.getAppPreferences().getAziendaUdmDistanza();
        // The currency code from preferences is looked up as a string resource name, with an empty
        // fallback, to get a symbol for the cost label.
        String valutaSymbol = Ws.getStringResourceByName(activity, valuta, "");

        ((TextView) this.view.findViewById(R.id.label_km)).setText(getResources().getString(R.string.km_percorsi) + " (" + udmDistanza + ")");
        ((TextView) this.view.findViewById(R.id.label_costo_spese)).setText(getResources().getString(R.string.spese_trasferta) + " (" + valutaSymbol + ")");
    }

    private void initTrasfertaView() {
        TextView interventoTrasferta = (TextView) this.view.findViewById(R.id.intervento_trasferta);

        this.arrTipologiaTrasferta = WsInterventi.getTipologieTrasferta();
        ViewGroup tipologiaContainer = (ViewGroup)this.view.findViewById(R.id.intervento_trasferta_container);
        // The container, not the text view, takes the click, so the whole row opens the picker.
        tipologiaContainer.setOnClickListener(view -> openTipologiaTrasfertaDialog());

        // Set trasferta in field text
        for (TipologiaTrasferta trasferta : arrTipologiaTrasferta) {
            if (trasferta.getId() == DettaglioIntervento.intervento.getInterventoTrasferta()) {
                interventoTrasferta.setText(trasferta.getNome());
                break;
            }
        }

    }

    private void initKmView() {
        EditText km = (EditText) this.view.findViewById (R.id.intervento_km);
        // The stored value is set before the watcher is added, so this initial fill does not write
        // back into the model.
        if (UpdateIntervento.intervento.getInterventoKm() != null) {
            km.setText(String.valueOf(UpdateIntervento.intervento.getInterventoKm()));
        }

        km.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Every edit that parses updates the model, and failed parses are ignored, so
                    // the last parsable prefix sticks. Deleting "12.5" one character at a time
                    // writes 12.0, 12.0, 1.0, and the empty string then fails, so the model keeps
                    // 1.0.
                    activity.intervento.setInterventoKm(Float.parseFloat(s.toString()));
                } catch (NumberFormatException e) {
                    // Numero non parsificabile
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    private void initMezziView() {
        ArrayList<Integer> interventoMezzi = UpdateIntervento.intervento.getInterventoMezzi();
        // With no selected vehicles the field keeps its layout default text; only the click
        // listener below is attached.
        if (interventoMezzi != null && interventoMezzi.size() > 0) {
            TextView mezziView = (TextView) this.view.findViewById(R.id.intervento_mezzi);

            String mezziField = "";
            for (Integer mezzoId : interventoMezzi) {
                // Nested scan: each selected id is compared with every vehicle, so duplicate ids,
                // or duplicate vehicles with the same id, repeat names in the label.
                for (Mezzo m : this.arrMezzi) {
                    if (m.getId() == mezzoId.intValue()) {
                        if (mezziField.length() > 0) mezziField += ", ";
                        mezziField += m.getNome();
                    }
                }
            }

            if (mezziField.length() > 0) {
                mezziView.setText(mezziField);
            } else {
                mezziView.setText((interventoMezzi.size() == 1) ? interventoMezzi.size() + " " + getResources().getString(R.string.mezzo_selezionato)
                        : interventoMezzi.size() + " " + getResources().getString(R.string.mezzi_selezionati));
            }
        }

        ViewGroup mezziContainer = (ViewGroup) this.view.findViewById(R.id.intervento_mezzi_container);
        mezziContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMezziDialog();
            }
        });
    }

    private void initCostoSpeseView() {
        EditText costoSpese = (EditText) this.view.findViewById (R.id.intervento_costo_spese);
        if (UpdateIntervento.intervento.getInterventoCostoSpese() != null) {
            costoSpese.setText(String.valueOf(UpdateIntervento.intervento.getInterventoCostoSpese()));
        }
        // Same parse rule as the km field: unparsable text, an empty field included, leaves the
        // last parsed cost in the model.
        costoSpese.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    activity.intervento.setInterventoCostoSpese(Float.parseFloat(s.toString()));
                } catch (NumberFormatException e) {
                    // Numero non parsificabile
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    private void initNoteSpeseView() {
        EditText noteMezzi = (EditText) this.view.findViewById (R.id.intervento_note_spese);
        if (UpdateIntervento.intervento.getInterventoNoteSpese() != null) {
            noteMezzi.setText(UpdateIntervento.intervento.getInterventoNoteSpese());
        }
        noteMezzi.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Notes need no parsing, so every change is stored, and clearing the field stores
                // an empty string.
                activity.intervento.setInterventoNoteSpese(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    private void openTipologiaTrasfertaDialog() {
        Intent visibilita = new Intent(activity, SubSectionActivity.class);
        visibilita.putExtra("title_id", R.string.intervento);
        visibilita.putExtra("subtitle_id", R.string.trasferta);
        visibilita.putExtra("info_id", R.string.seleziona_tipologia_trasferta);
        visibilita.putExtra("flag_fragment", SubSectionActivity.FLAG_TIPOLOGIA_TRASFERTA);
        // The intervention counter, not its id, is sent as module_id.
        visibilita.putExtra("module_id", UpdateIntervento.intervento.getInterventoContatore());
        visibilita.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
        visibilita.putExtra("tipologiaTrasferta", this.arrTipologiaTrasferta);
        visibilita.putExtra("tipologia_id", UpdateIntervento.intervento.getInterventoTrasferta());
        // Launched from the parent fragment, so the result goes to that fragment's
        // onActivityResult.
        getParentFragment().startActivityForResult(visibilita, SUBSECTION_TIPOLOGIA_TRASFERTA_REQUEST);
    }

    private void openMezziDialog() {
        ArrayList<Integer> interventoMezzi = UpdateIntervento.intervento.getInterventoMezzi();
        Intent visibilita = new Intent(activity, SubSectionActivity.class);
        visibilita.putExtra("title_id", R.string.intervento);
        visibilita.putExtra("subtitle_id", R.string.mezzi);
        visibilita.putExtra("info_id", R.string.seleziona_mezzi_intervento);
        visibilita.putExtra("flag_fragment", SubSectionActivity.FLAG_MEZZI);
        visibilita.putExtra("module_id", UpdateIntervento.intervento.getInterventoContatore());
        visibilita.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
        // Passes both the full catalogue and the current selection, so the picker can show
        // existing choices. The selection may be null when nothing has been chosen yet.
        visibilita.putExtra("mezzi", this.arrMezzi);
        visibilita.putExtra("mezzi_ids", interventoMezzi);
        getParentFragment().startActivityForResult(visibilita, SUBSECTION_MEZZI_REQUEST);
    }
}
