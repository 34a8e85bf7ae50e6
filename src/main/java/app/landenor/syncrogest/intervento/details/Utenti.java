/*
 * Lists the users assigned to the intervention held in the static DettaglioIntervento.intervento.
 * onCreateView sets up the title and ListView and calls onLoad. onLoad fetches the users through
 * WsInterventi.getUtentiAssegnati into utenti_assegnati, and setData then toggles the empty
 * placeholder and attaches a new UtentiAdapter. Both the success and failure callbacks end in
 * setData, so the list and placeholder are refreshed after every request.
 */
package app.landenor.syncrogest.intervento.details;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.adapter.UtentiAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Utente;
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

public class Utenti extends PageFragment {

    public ArrayList<Utente> utenti;
    UtentiAdapter utentiAdapter;
    LinearLayout layout_placeholder;
    TextView title;
    ListView lv_utenti;
    private Context context;
    private DettaglioIntervento activity;
    private View view;

    /**
     * Holds the users from the last reply. Each response replaces it, but a failed request leaves
     * it untouched, so a failure keeps showing the previous list.
     */
    ArrayList<Utente> utenti_assegnati = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_intervento_utenti, container, false);
        title = view.findViewById(R.id.title);
        layout_placeholder = view.findViewById(R.id.layout_placeholder);

        // context and activity refer to the same host; the cast requires it to be
        // DettaglioIntervento.
        context = getActivity();
        activity = (DettaglioIntervento) getActivity();

        lv_utenti = view.findViewById(R.id.intervento_utenti);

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

        WsInterventi.getUtentiAssegnati(String.valueOf(DettaglioIntervento.intervento.getInterventoId()), new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject response) {
                // The list is reset before the result is checked, so a non-success reply leaves it
                // empty and shows the placeholder.
                utenti_assegnati = new ArrayList<>();
                if (responseCode == 200) {
                    try {
                        int code = response.getInt("status_code");
                        String message = null;
                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // status_code 1 marks success in the body. Other codes go to
                        // Ws.checkWsStatusCode with the optional message.
                        if (code == 1) {
                            JSONObject data = response.getJSONObject("data");


                            JSONArray arr = data.optJSONArray("utenti");

                            // The null check makes a missing utenti key yield an empty list rather
                            // than an exception.
                            for (int i = 0; arr != null && i < arr.length(); i++) {
                                Utente sc = new Utente(new JSONUtil(arr.getJSONObject(i)));
                                utenti_assegnati.add(sc);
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
                LoadingDialog.getLoadingDialog(activity).dismiss();
                setData();
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // An error code of 999 closes the dialog silently; any other code shows the
                // generic toast.
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                setData();
            }
        });
    }

    public void setData() {
        // This guard keeps the size check below from failing if the list is null.
        if (utenti_assegnati == null) {
            utenti_assegnati = new ArrayList<>();
        }

        if (utenti_assegnati.size() > 0)
            layout_placeholder.setVisibility(View.GONE);
        else layout_placeholder.setVisibility(View.VISIBLE);

        // A new adapter is built around the current list on every call instead of updating the
        // previous one.
        utentiAdapter = new UtentiAdapter(context, activity, utenti_assegnati);
        lv_utenti.setAdapter(utentiAdapter);
    }
}
