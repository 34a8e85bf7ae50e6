/*
 * Shows the travel and expense details of the intervention held in the static
 * DettaglioIntervento.intervento. Most fields come straight from that object. Vehicles are stored
 * there only as ids, so onLoad first fetches the vehicle catalogue through WsInterventi.getMezzi
 * into arrMezzi. Only then does setData fill every section, whether the request succeeded or not.
 * initLabels runs inside setData and appends the company's distance unit and currency to two
 * labels.
 */
package app.landenor.syncrogest.intervento.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Mezzo;
import app.landenor.syncrogest.entities.TipologiaTrasferta;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsInterventi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Spese extends PageFragment {

    /**
     * Holds the vehicle catalogue, used only to turn the intervention's vehicle ids into names. It
     * is reset to an empty list on every response or failure.
     */
    public ArrayList<Mezzo> arrMezzi;
    TextView title;
    TextView trasferta;
    TextView km;
    TextView mezzi;

    TextView costo_spese;
    TextView note_spese;

    ViewGroup mezzi_container;
    ViewGroup note_spese_container;
    ViewGroup km_container;
    ViewGroup costo_spese_container;

    private DettaglioIntervento activity;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_intervento_spese, container, false);
        title = view.findViewById(R.id.title);
        mezzi = view.findViewById(R.id.intervento_mezzi);

        activity = (DettaglioIntervento) getActivity();

        mezzi_container = view.findViewById(R.id.intervento_mezzi_container);

        note_spese = view.findViewById(R.id.intervento_note_spese);
        note_spese_container = view.findViewById(R.id.intervento_note_spese_container);

        trasferta = view.findViewById(R.id.intervento_trasferta);

        km = view.findViewById(R.id.intervento_km);

        km_container = view.findViewById(R.id.intervento_km_container);

        // With a counter of 42, the title reads as the intervento string followed by " N. 42". A
        // counter of 0 or less keeps the layout's text.
        if (title != null && activity != null && DettaglioIntervento.intervento != null) {
            if (DettaglioIntervento.intervento.getInterventoContatore() > 0) {
                title.setText(getResources().getString(R.string.intervento) + " N. " + DettaglioIntervento.intervento.getInterventoContatore());
            }
        }

        onLoad();
        return view;
    }

    @Override
    public void onLoad() {
        LoadingDialog.getLoadingDialog(activity).show();
        WsInterventi.getMezzi(String.valueOf(DettaglioIntervento.intervento.getInterventoId()), new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject response) {
                arrMezzi = new ArrayList<>();
                // The dialog is dismissed before parsing, so setData always runs after it has
                // closed.
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (responseCode == 200) {
                    try {
                        // status_code 1 marks success in the body. Other codes go to
                        // Ws.checkWsStatusCode with the optional message.
                        int code = response.getInt("status_code");
                        String message = null;
                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (code == 1) {
                            JSONObject data = response.getJSONObject("data");
                            JSONArray arr = data.optJSONArray("mezzi");
                            // The null check in the loop condition makes a missing mezzi key
                            // produce an empty catalogue rather than an exception.
                            for (int i = 0; arr != null && i < arr.length(); i++) {
                                Mezzo m = new Mezzo(new JSONUtil(arr.getJSONObject(i)));
                                arrMezzi.add(m);
                            }
                        } else {
                            Ws.checkWsStatusCode(code, message);
                        }
                    } catch (JSONException e) {

                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                // Calling setData on every path means the intervention's own fields still appear
                // when the catalogue request fails; only vehicle names fall back to a count.
                setData();

            }

            @Override
            public void onFail(ApiError error) {
                arrMezzi = new ArrayList<>();
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // An error code of 999 closes the dialog without a toast; any other code shows the
                // generic error.
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                setData();
            }
        });

    }

    /**
     * Fills each section from the intervention. A null or empty value hides that section's
     * container instead.
     */
    public void setData() {
        initLabels();
        ArrayList<TipologiaTrasferta> arr = WsInterventi.getTipologieTrasferta();

        // The first trasferta type whose id equals the intervention's value supplies the text.
        // With no match, the view keeps its layout text.
        for (TipologiaTrasferta t : arr) {
            if (t.getId() == DettaglioIntervento.intervento.getInterventoTrasferta()) {
                trasferta.setText(t.getNome());
                break;
            }
        }

        if (DettaglioIntervento.intervento.getInterventoKm() != null) {
            km.setText(String.valueOf(DettaglioIntervento.intervento.getInterventoKm()));
        } else {
            km_container.setVisibility(View.GONE);
        }

        ArrayList<Integer> vehicles = DettaglioIntervento.intervento.getInterventoMezzi();
        if (vehicles != null && vehicles.size() > 0) {
            String vehiclesName = "";
            // Each id is matched against the catalogue and the names are joined with ", ". For
            // example, ids [3, 7] with a catalogue holding 3 "Van" and 7 "Car" give "Van, Car".
            // Ids missing from the catalogue are skipped.
            for (Integer id_vehicle : vehicles) {
                for (Mezzo m : arrMezzi) {
                    if (m.getId() == id_vehicle.intValue()) {
                        if(vehiclesName.length()  >  0) vehiclesName += ", ";
                        vehiclesName += m.getNome();
                    }
                }
            }
            if(vehiclesName.length()  >  0){
                mezzi.setText(vehiclesName);
            }else{
                // Used when no id matched, such as after a failed catalogue load. Two ids show "2
                // " plus the mezzi_selezionati string; one id uses the singular mezzo_selezionato.
                String valy=(vehicles.size()==1?vehicles.size()+" "+getResources().getString(R.string.mezzo_selezionato):vehicles.size()+" "+getResources().getString(R.string.mezzi_selezionati));
                mezzi.setText(valy);
            }

        } else {
            mezzi_container.setVisibility(View.GONE);
        }


        // These two views are looked up here rather than in onCreateView, so they are found again
        // on each call.
        costo_spese = view.findViewById(R.id.intervento_costo_spese);
        costo_spese_container = view.findViewById(R.id.intervento_costo_spese_container);
        if (DettaglioIntervento.intervento.getInterventoCostoSpese() != null) {
            costo_spese.setText(String.valueOf(DettaglioIntervento.intervento.getInterventoCostoSpese()));
        } else {
            costo_spese_container.setVisibility(View.GONE);
        }

        String noteSpese = DettaglioIntervento.intervento.getInterventoNoteSpese();
        if (noteSpese != null && noteSpese.length() > 0) {
            note_spese.setText(noteSpese);
        } else {
            note_spese_container.setVisibility(View.GONE);
        }
    }

    private void initLabels() {

        String azienda_valuta = activity.getAppPreferences().getAziendaValuta();
        String azienda_udm_distanza = activity.getAppPreferences().getAziendaUdmDistanza();
        // The currency label is resolved as a string resource named after the company's currency
        // value, with an empty fallback passed to Ws.getStringResourceByName.
        String currencyforlabel = Ws.getStringResourceByName(activity, azienda_valuta, "");
        TextView label_km = view.findViewById(R.id.label_km);
        // If the company unit is "km", the label becomes the km_percorsi string followed by "
        // (km)". The expense label below follows the same pattern with the currency.
        label_km.setText(getResources().getString(R.string.km_percorsi) + " (" + azienda_udm_distanza + ")");

        TextView label_costo_spese = view.findViewById(R.id.label_costo_spese);
        label_costo_spese.setText(getResources().getString(R.string.spese_trasferta) + " (" + currencyforlabel + ")");

    }
}
