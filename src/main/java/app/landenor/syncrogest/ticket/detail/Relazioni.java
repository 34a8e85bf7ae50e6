/*
 * Lists the tickets related to the one shown in DettaglioTicket and opens a related ticket on tap.
 * onLoad asks the service for the relationships of the current ticket, replaces the relazioni list
 * and hands it to setData, which toggles the empty placeholder and refreshes the adapter. Loads
 * run on view creation, on resume, on pull-to-refresh, after activity results and after adapter
 * updates or removals. onClick fetches the full linked ticket first, and only then starts a new
 * DettaglioTicket with it.
 */
package app.landenor.syncrogest.ticket.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.adapter.RelazioniTicketAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.RelazioneTicket;
import app.landenor.syncrogest.entities.Ticket;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.ticket.activities.DettaglioTicket;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsTicket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Relazioni extends PageFragment implements RecyclerViewCallback<RelazioneTicket>, View.OnClickListener {

    private View view;
    private DettaglioTicket activity;
    /**
     * Replaced by a new list on each response or failure, never cleared in place; setData passes
     * whichever instance is current to the adapter.
     */
    public ArrayList<RelazioneTicket> relazioni;
    TextView title;
    RecyclerView ticket_relazioni;
    RelazioniTicketAdapter relazioniTicketAdapter;
    private SwipeRefreshLayout swipe_layout;
    /**
     * Looked up again on each setData call rather than once in onCreateView.
     */
    private LinearLayout layout_placeholder;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_ticket_relazioni, container, false);
        activity = (DettaglioTicket) getActivity();

        swipe_layout = view.findViewById(R.id.swipe_layout);
        title = (TextView) view.findViewById(R.id.title);

        ticket_relazioni = (RecyclerView) view.findViewById(R.id.ticket_relazioni);
        relazioni = new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        ticket_relazioni.setLayoutManager(linearLayoutManager);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        ticket_relazioni.addItemDecoration(mDividerItemDecoration);

        // The adapter starts with the empty list; later loads swap in new lists through setItems.
        relazioniTicketAdapter = new RelazioniTicketAdapter(activity, relazioni, this, false);
        ticket_relazioni.setAdapter(relazioniTicketAdapter);

        // The title is set only when the activity, its ticket and a positive counter are all
        // present; otherwise the layout's text stays.
        if (title != null && activity != null && activity.ticket != null && activity.ticket.getTicket_contatore() > 0)
        {
            title.setText(getResources().getString(R.string.ticket) + " N. " + activity.ticket.getTicket_contatore());
        }

        //caricamento lista
        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        // The swipe spinner is stopped at once; progress is shown by the loading dialog that
        // onLoad opens instead.
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);
            onLoad();
        });

        onLoad();
        return view;

    }

    /**
     * Runs after onCreateView as well, so on first display both start a load; on later resumes it
     * refreshes the relationships.
     */
    @Override
    public void onResume() {
        super.onResume();
        onLoad();
    }

    @Override
    public void onLoad() {
        // ticket_relazioni is set only in onCreateView, so loads requested before the view exists
        // are skipped.
        if (ticket_relazioni == null) {
            // la vista del fragment non è disponibile
            return;
        }

        LoadingDialog.getLoadingDialog(activity).show();

        // The ticket id is sent as a string; the host's ticket must already be set when this runs.
        WsTicket.showRelationShip(""+activity.ticket.getTicket_id(), new ApiCallback() {
            @Override
            public void onResponse(int status, JSONObject response) {
                relazioni = new ArrayList<>();

                if(status == 200) {
                    try {
                        int status_code = response.getInt("status_code");
                        String message = null;
                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // status_code 1 fills the list; any other code is passed with the message
                        // to Ws.checkWsStatusCode and the list stays empty.
                        if(status_code == 1) {
                            JSONObject jData = response.getJSONObject("data");
                            JSONArray objArray = jData.optJSONArray("relationships");

                            // The loop checks objArray for null, so a response without
                            // "relationships" gives an empty list instead of an error.
                            for (int i = 0; objArray != null && i < objArray.length(); i++) {
                                JSONObject json = objArray.getJSONObject(i);
                                JSONUtil ju = new JSONUtil(json);
                                RelazioneTicket item = new RelazioneTicket(ju);

                                relazioni.add(item);
                            }
                        } else {
                            Ws.checkWsStatusCode(status_code, message);
                        }
                    } catch (JSONException e) {
                        // A parse error shows a toast; relationships parsed before it remain in
                        // the list.
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                // setData runs for every response outcome, so the placeholder and adapter always
                // match relazioni.
                setData();
                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError apiError) {
                // A failure empties the list; error code 999 suppresses the toast.
                relazioni = new ArrayList<>();
                LoadingDialog.getLoadingDialog(activity).dismiss();

                if(apiError.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                setData();
            }
        });
    }

    /**
     * Shows the placeholder only when relazioni is empty, then gives the adapter the current list
     * and redraws it.
     */
    public void setData() {

        layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);

        if(relazioni.size() > 0) {
            layout_placeholder.setVisibility(View.GONE);
        } else {
            layout_placeholder.setVisibility(View.VISIBLE);
        }

        relazioniTicketAdapter.setItems(relazioni);
        relazioniTicketAdapter.notifyDataSetChanged();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onLoad();
    }

    /**
     * Only links with a positive ticket id are followed; a tap on any other row does nothing. The
     * linked ticket is fetched in full and parsed from data.ticket, and only on status_code 1 is a
     * new DettaglioTicket started with it under the "ticket" extra.
     */
    @Override
    public void onClick(int position, RelazioneTicket data)
    {
        if(data.getTicket_link_id() > 0) {
            LoadingDialog.getLoadingDialog(activity).show();

            WsTicket.getTicket(String.valueOf(data.getTicket_link_id()), new ApiCallback() {
                @Override
                public void onResponse(int status, JSONObject response) {
                    if (status == 200) {
                        try {
                            int status_code = response.getInt("status_code");
                            String message = null;
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (status_code == 1) {
                                JSONObject jData = response.optJSONObject("data");
                                JSONObject jTicket = jData.getJSONObject("ticket");

                                Ticket ticket = new Ticket(new JSONUtil(jTicket));

                                Intent i = new Intent(activity, DettaglioTicket.class);
                                i.putExtra("ticket", ticket);
                                startActivity(i);
                            } else {
                                Ws.checkWsStatusCode(status_code, message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                    // The dialog closes after every response, including error statuses and parse
                    // failures.
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                }

                @Override
                public void onFail(ApiError apiError) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();

                    if (apiError.getCode() != 999)
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onLongClick(int position, RelazioneTicket data) {
    }

    /**
     * Updates and removals reported by the adapter reload the relationships.
     */
    @Override
    public void onUpdate(int position, RelazioneTicket data) {
        onLoad();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, RelazioneTicket data) {
        if(action == RecyclerViewOnActionEnum.remove) {
            onLoad();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
