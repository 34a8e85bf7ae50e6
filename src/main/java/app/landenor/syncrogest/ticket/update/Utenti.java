/*
 * Lets the user choose which users are assigned to the ticket being edited, reading and writing
 * the static UpdateTicket.ticket, which must be set before the view is created. onCreateView binds
 * the layout and the notify switch, then calls onLoad. onLoad fetches every user from the web
 * service, pre-checks those already on the ticket, and passes the list to setData, which builds
 * the adapter. Each tap comes back through onClickUtente, which rebuilds the ticket's assignment
 * fields from the adapter's checked flags.
 */
package app.landenor.syncrogest.ticket.update;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.adapter.UtentiAssegnatiTicketAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.UtentiAssegnatiTicketCallBack;
import app.landenor.syncrogest.ticket.activities.UpdateTicket;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsUtenti;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utenti extends PageFragment implements UtentiAssegnatiTicketCallBack{

    TextView title;
    LinearLayout layout_placeholder;
    ListView lv_utenti;
    Switch notifica_addetti_switch;

    private View view;
    private UpdateTicket activity;
    private Context context;
    public ArrayList<Utente> utenti;
    /**
     * Holds the users shown in the list; onLoad replaces it with a fresh list on each response, so
     * repeated loads never add duplicates.
     */
    ArrayList<Utente> utenti_assegnati = new ArrayList<>();
    UtentiAssegnatiTicketAdapter utentiAssegnatiTicketAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragupd_ticket_utenti, container, false);

        title = view.findViewById(R.id.title);
        layout_placeholder = view.findViewById(R.id.layout_placeholder);

        context = getActivity();
        activity = (UpdateTicket) getActivity();

        lv_utenti = (ListView) view.findViewById(R.id.utenti);

        notifica_addetti_switch = view.findViewById(R.id.notifica_addetti_switch);
        // The switch starts checked only when the flag is exactly 1, and each toggle writes 1 or 0
        // straight to the shared ticket with no separate save step here.
        notifica_addetti_switch.setChecked(UpdateTicket.ticket.getNotifica_tecnici() == 1);
        notifica_addetti_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UpdateTicket.ticket.setNotifica_tecnici(isChecked ? 1 : 0);
        });

        // The title gets a number only for a positive counter, e.g. counter 42 gives the ticket
        // string followed by " N. 42"; otherwise the layout's own text stays.
        if (title != null && activity != null && UpdateTicket.ticket != null && UpdateTicket.ticket.getTicket_contatore() > 0) {
            title.setText(getResources().getString(R.string.ticket) + " N. " + UpdateTicket.ticket.getTicket_contatore());
        }

        onLoad();

        return view;
    }

    @Override
    public void onLoad() {
        // Display loading dialog
        LoadingDialog.getLoadingDialog(activity).show();
        // Start web service request
        WsUtenti.getUtenti(new ApiCallback() {
            @Override
            public void onResponse(int stautsCode, JSONObject jsonResponse) {
                // Resetting first means an error response leaves an empty list, so setData shows
                // the placeholder.
                utenti_assegnati = new ArrayList<>();

                if (stautsCode == 200) {
                    try {
                        int wsStatusCode = jsonResponse.getInt("status_code");
                        String message = null;
                        try {
                            // The message is optional; if it is missing, the trace is logged and
                            // null is passed to Ws.checkWsStatusCode.
                            message = jsonResponse.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only status_code 1 counts as success; any other value is handed to
                        // Ws.checkWsStatusCode together with the message.
                        if (wsStatusCode == 1) {
                            JSONArray list = jsonResponse.getJSONObject("data").optJSONArray("utenti");
                            // A missing "utenti" array ends the loop at once and gives an empty
                            // list instead of an exception.
                            for (int i = 0; list != null && i < list.length(); i++) {
                                JSONUtil jsonUtil = new JSONUtil(list.getJSONObject(i));
                                Utente utente = new Utente(jsonUtil);
                                if (UpdateTicket.ticket.getTicket_utenti_utente() != null) {
                                    // Map keys are strings, so user id 7 is pre-checked only if
                                    // the map contains the key "7".
                                    if (UpdateTicket.ticket.getTicket_utenti_utente().containsKey(String.valueOf(utente.getUtenteID()))) {
                                        utente.setChecked(true);
                                    }
                                }
                                utenti_assegnati.add(utente);
                            }
                        } else {
                            Ws.checkWsStatusCode(wsStatusCode, message);
                        }
                    } catch (JSONException e) {
                        // Users parsed before the failing item stay in the list and are still
                        // shown by setData below.
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                // Dismiss loading dialog
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // setData runs after the dialog closes on every response path, so the list and
                // placeholder always match the latest result.
                setData();
            }

            @Override
            public void onFail(ApiError e) {
                // Dismiss loading dialog
                LoadingDialog.getLoadingDialog(activity).dismiss();

                // An error with code 999 only closes the dialog; every other code also shows the
                // generic error toast.
                if (e.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                setData();
            }
        });

    }

    public void setData() {
        if (utenti_assegnati == null) {
            utenti_assegnati = new ArrayList<Utente>();
        }

        if (utenti_assegnati.size() > 0) {
            layout_placeholder.setVisibility(View.GONE);
        } else {
            layout_placeholder.setVisibility(View.VISIBLE);
        }

        // A new adapter is built on each call, with this fragment as its callback, so taps on rows
        // reach onClickUtente.
        utentiAssegnatiTicketAdapter = new UtentiAssegnatiTicketAdapter(context, activity, utenti_assegnati, this);
        lv_utenti.setAdapter(utentiAssegnatiTicketAdapter);
    }

    @Override
    public void onClickUtente(int position, Utente utente) {
        if(utente != null){
            // Reads the adapter's own list, because that is where the checked flags changed by
            // taps are kept.
            ArrayList<Utente> utenti = utentiAssegnatiTicketAdapter.getUtenti();
            JSONArray jsonArray = new JSONArray();
            StringBuilder ids = new StringBuilder();
            for (Utente u : utenti){
                if (u.isChecked()) {
                    jsonArray.put(u.getUtenteID());
                    // The first checked id starts the string and later ones are joined with a
                    // comma, e.g. checked ids 3, 8 and 15 give "3,8,15"; if none are checked the
                    // string is empty.
                    if (ids.toString().trim().isEmpty()) {
                        ids = new StringBuilder(String.valueOf(u.getUtenteID()));
                    } else {
                        ids.append(",").append(u.getUtenteID());
                    }
                }
            }

            UpdateTicket.ticket.setTicket_utenti_utente_id(ids.toString());
            // The map is replaced rather than edited, so unchecked users drop out; each id is
            // stored as both key and value, matching the key lookup in onLoad.
            UpdateTicket.ticket.setTicket_utenti_utente(new HashMap<String, String>());
            for (int i=0; i < jsonArray.length(); i++) {
                try {
                    String ticket_utente_id = jsonArray.getString(i);
                    UpdateTicket.ticket.getTicket_utenti_utente().put(ticket_utente_id, ticket_utente_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
