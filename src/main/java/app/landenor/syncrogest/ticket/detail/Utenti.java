/*
 * Shows the users assigned to the current ticket. onLoad downloads the full user list and keeps
 * only the users whose id appears among the ticket's assigned users, marking them checked. setData
 * then shows the placeholder when none match and builds a new adapter over the result. Within this
 * class the load starts from onCreateView.
 */
package app.landenor.syncrogest.ticket.detail;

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
import app.landenor.syncrogest.adapter.UtentiAssegnatiTicketAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.ticket.activities.DettaglioTicket;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsUtenti;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utenti extends PageFragment {
    private View view;
    private DettaglioTicket activity;
    public ArrayList<Utente> utenti;
    TextView title;
    ListView lv_utenti;
    private Context context;
    LinearLayout layout_placeholder;
    /**
     * Assigned users from the last successful response; it starts empty and is replaced by a new
     * list on each response.
     */
    ArrayList<Utente> utenti_assegnati = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_ticket_utenti, container, false);

        title = (TextView) view.findViewById(R.id.title);
        layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);

        context = getActivity();
        activity = (DettaglioTicket) getActivity();
        lv_utenti = (ListView) view.findViewById(R.id.utenti);

        // The title is set only when the activity, its ticket and a positive counter are all
        // present.
        if (title != null && activity != null && activity.ticket != null && activity.ticket.getTicket_contatore() > 0)
        {
            title.setText(getResources().getString(R.string.ticket) + " N. " + activity.ticket.getTicket_contatore());
        }

        onLoad();
        return view;
    }

    @Override
    public void onLoad() {
        // There is no view check here, so lv_utenti and layout_placeholder must already be set, as
        // onCreateView does before calling this.
        LoadingDialog.getLoadingDialog(activity).show();

        // The request carries no ticket parameter, so the filtering happens here against the
        // ticket's map of assigned users.
        WsUtenti.getUtenti(new ApiCallback() {
            @Override
            public void onResponse(int status, JSONObject response) {
                utenti_assegnati = new ArrayList<>();

                if(status == 200) {
                    try {
                        int status_code = response.getInt("status_code");
                        String message = null;
                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(status_code == 1) {
                            JSONObject jData = response.getJSONObject("data");
                            int i;
                            JSONArray objArray = jData.optJSONArray("utenti");

                            for (i = 0; objArray != null && i < objArray.length(); i++) {
                                JSONObject json = objArray.getJSONObject(i);
                                JSONUtil ju = new JSONUtil(json);
                                // Each user is kept only if its id, as a string, is a key of the
                                // ticket's assigned-user map; when that map is null no user is
                                // kept. Example: map keys "4" and "9" with service users 3, 4 and
                                // 9 give a list of users 4 and 9, both checked.
                                Utente item = new Utente(ju);

                                //Se ho gli utenti assegnati salvo gli utenti >> controllo che l'id sia anche negli utenti assegnati
                                if(activity.ticket.getTicket_utenti_utente() != null && activity.ticket.getTicket_utenti_utente().containsKey(String.valueOf(item.getUtenteID()))) {
                                    item.setChecked(true);
                                    utenti_assegnati.add(item);
                                }
                            }
                        } else {
                            // Other status codes go to Ws.checkWsStatusCode and leave the list
                            // empty.
                            Ws.checkWsStatusCode(status_code, message);
                        }
                    } catch (JSONException e) {
                        // A parse error shows a toast; users matched before it stay in the list.
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                LoadingDialog.getLoadingDialog(activity).dismiss();
                setData();
            }

            // A failure leaves utenti_assegnati as it was, so setData shows the previous result
            // again; error code 999 suppresses the toast.
            @Override
            public void onFail(ApiError apiError) {
                LoadingDialog.getLoadingDialog(activity).dismiss();

                if(apiError.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                setData();
            }
        });
    }

    /**
     * Shows the placeholder only when no user is assigned, and creates a new adapter on each call
     * rather than updating the existing one.
     */
    public void setData() {
        if(utenti_assegnati == null)
            utenti_assegnati = new ArrayList<>();

        if(utenti_assegnati.size() > 0) {
            layout_placeholder.setVisibility(View.GONE);
        } else {
            layout_placeholder.setVisibility(View.VISIBLE);
        }

        UtentiAssegnatiTicketAdapter adapter = new UtentiAssegnatiTicketAdapter(context, activity, utenti_assegnati, null);
        lv_utenti.setAdapter(adapter);
    }
}
