/*
 * Lists the relations of the ticket held in the static UpdateTicket.ticket, inside the ticket edit
 * screen. onLoad fetches them through WsTicket.showRelationShip and rebuilds the list, and setData
 * pushes the list into the adapter and shows a placeholder when it is empty. The list reloads on
 * creation, resume, swipe, any activity result and the adapter's update or remove callbacks.
 * Tapping a relation that points to another ticket fetches that ticket and opens its detail
 * screen. The add button opens the add-relation form through the parent fragment, which forwards
 * the result back here.
 */
package app.landenor.syncrogest.ticket.update;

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
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.RelazioniTicketAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.RelazioneTicket;
import app.landenor.syncrogest.entities.Ticket;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.ticket.activities.DettaglioTicket;
import app.landenor.syncrogest.ticket.activities.UpdateTicket;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsTicket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Relazioni extends PageFragment implements RecyclerViewCallback<RelazioneTicket>, View.OnClickListener{

    /**
     * Request code for the add-relation screen; onActivityResult here reloads without checking it.
     */
    private static final int SUBSECTION_RELAZIONI_REQUEST = 15000 ;

    /**
     * Root view kept so setData can find the placeholder when a request completes.
     */
    private View view;
    /**
     * Replaced by a new list on every response or failure, so setData must hand the new reference
     * to the adapter rather than rely on the one given at construction.
     */
    public ArrayList<RelazioneTicket>relazioni;
    private UpdateTicket activity;
    RelazioniTicketAdapter relazioniTicketAdapter;
    private SwipeRefreshLayout swipe_layout;
    TextView title;
    RecyclerView ticket_relazioni;
    private LinearLayout layout_placeholder;
    LinearLayout  addRelazione;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragupd_ticket_relazioni, container, false);

        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // UpdateTicket.
        activity = (UpdateTicket) getActivity();

        swipe_layout = view.findViewById(R.id.swipe_layout);
        title = (TextView)view.findViewById(R.id.title);
        ticket_relazioni = view.findViewById(R.id.ticket_relazioni);

        // Starts empty so the adapter has something to bind before the first response arrives.
        relazioni = new ArrayList<>();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        ticket_relazioni.setLayoutManager(mLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        ticket_relazioni.addItemDecoration(dividerItemDecoration);

        // The adapter reports taps, updates and removals back through this fragment's
        // RecyclerViewCallback methods.
        relazioniTicketAdapter = new RelazioniTicketAdapter(activity, relazioni,this, true);
        ticket_relazioni.setAdapter(relazioniTicketAdapter);

        // The title is set only for a ticket with a positive counter; for example, counter 42
        // gives the ticket string followed by " N. 42", while counter 0 keeps the layout's default
        // title.
        if(title != null && this.activity != null && UpdateTicket.ticket != null && UpdateTicket.ticket.getTicket_contatore() > 0)
        {
            title.setText(getResources().getString(R.string.ticket) + " N. " + UpdateTicket.ticket.getTicket_contatore());
        }

        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        // Setup refresh listener which triggers new data loading
        swipe_layout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once, and progress is shown by the loading dialog
            // that onLoad opens.
            swipe_layout.setRefreshing(false);
            onLoad();
        });

        addRelazione = (LinearLayout) view.findViewById(R.id.addRelazione);
        addRelazione.setOnClickListener(this);



        onLoad();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, including on return from the detail or
        // add-relation screens.
        onLoad();
    }

    @Override
    public void onLoad() {
        // Returns when the view has not been built yet. UpdateTicket.ticket is read without a null
        // check, so it must be set before any load.
        if(ticket_relazioni == null) return;
        LoadingDialog.getLoadingDialog(activity).show();

        WsTicket.showRelationShip(String.valueOf(UpdateTicket.ticket.getTicket_id()), new ApiCallback() {
            @Override
            public void onResponse(int status_code, JSONObject res) {

                // The list is reset before the status is checked, so every failure path ends with
                // an empty list and the placeholder shown.
                relazioni = new ArrayList<>();

                if(status_code == 200) {

                    try {
                        // HTTP 200 only means the request went through. The body's status_code
                        // must be 1 for success, and any other value goes with the optional
                        // message to Ws.checkWsStatusCode.
                        int code = res.getInt("status_code");

                        String message = null;
                        try {
                            // The message is optional, and a missing key leaves it null.
                            message = res.getString("message");
                        } catch(JSONException e){
                            e.printStackTrace();
                        }

                        if(code == 1) {

                            JSONObject data = res.getJSONObject("data");

                            // optJSONArray gives null when "relationships" is missing, and the
                            // loop condition treats that as zero items.
                            JSONArray array = data.optJSONArray("relationships");

                            for (int i = 0; array != null && i < array.length(); i++) {

                                JSONUtil jsonUtil = new JSONUtil(array.getJSONObject(i));
                                RelazioneTicket relazioneTicket = new RelazioneTicket(jsonUtil);
                                relazioni.add(relazioneTicket);
                            }

                        } else {
                            //messaggio
                            Ws.checkWsStatusCode(code, message);
                        }

                    } catch (JSONException e) {
                        // A parse failure part-way through keeps the relations already added, so
                        // setData still shows them; for example, if item 3 of 5 fails, two rows
                        // appear.
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                // Runs on every response path, before the dialog is dismissed.
                setData();

                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError err) {
                relazioni = new ArrayList<>();
                LoadingDialog.getLoadingDialog(activity).dismiss();

                // Error code 999 closes the dialog without a toast; any other code shows the
                // generic error.
                if(err.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                setData();
            }
        });
    }

    /**
     * Looks up the placeholder on each call and shows it only when the list is empty, then gives
     * the current list to the adapter and redraws all rows.
     */
    public void setData() {
        layout_placeholder = view.findViewById(R.id.layout_placeholder);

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
        // Any result reloads the list, whatever the request or result code.
        onLoad();
    }

    @Override
    public void onClick(int position, RelazioneTicket data) {
        // Only relations that link another ticket (id > 0) react to a tap; an id of 0 or less does
        // nothing.
        if(data.getTicket_link_id() > 0) {
            LoadingDialog.getLoadingDialog(activity).show();

            WsTicket.getTicket(String.valueOf(data.getTicket_link_id()), new ApiCallback() {
                @Override
                public void onResponse(int status_code, JSONObject res) {
                    if(status_code == 200) {

                        try {
                            // The same envelope as in onLoad: status_code 1 means success, and
                            // anything else goes to Ws.checkWsStatusCode.
                            int code = res.getInt("status_code");

                            String message = null;
                            try {
                                message = res.getString("message");
                            } catch(JSONException e){
                                e.printStackTrace();
                            }

                            if(code == 1) {

                                JSONObject data = res.optJSONObject("data");
                                JSONObject ticket=data.getJSONObject("ticket");

                                JSONUtil jsonUtil = new JSONUtil(ticket);
                                Ticket ticket_obj = new Ticket(jsonUtil);

                                Intent ticket_intent = new Intent(activity, DettaglioTicket.class);
                                // The parsed ticket is passed whole as the "ticket" extra to the
                                // detail screen.
                                ticket_intent.putExtra("ticket", ticket_obj);
                                startActivity(ticket_intent);

                            } else {
                                //messaggio
                                Ws.checkWsStatusCode(code, message);
                            }

                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                    // Dismissed on every response path, once the detail screen has been started or
                    // the error shown.
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                }

                @Override
                public void onFail(ApiError err) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if(err.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    @Override
    public void onLongClick(int position, RelazioneTicket data) {

    }

    @Override
    public void onUpdate(int position, RelazioneTicket data) {
        // An update triggers a full reload rather than patching one row.
        onLoad();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum rvoae, RelazioneTicket data) {
        // Only removals reload; every other action is ignored.
        if(rvoae == RecyclerViewOnActionEnum.remove) {
            onLoad();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addRelazione) {
            // Configures the generic sub-section activity through extras to show the add-relation
            // form for the current ticket.
            Intent intent = new Intent(activity, SubSectionActivity.class);
            intent.putExtra("title_id", R.string.ticket);
            intent.putExtra("subtitle_id", R.string.relazioni_ticket);
            intent.putExtra("info_id", -1);
            intent.putExtra("flag_fragment", SubSectionActivity.FLAG_ADD_RELAZIONE);
            intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_TICKET);
            intent.putExtra("ticket", UpdateTicket.ticket);
            // Starts only while both the cached activity and the current host are alive. It is
            // started from the parent fragment so the result reaches
            // UpdateContainer.onActivityResult, which relays it to this tab by its tag.
            if(!activity.isFinishing() && getActivity() != null && !getActivity().isFinishing()) {
                getParentFragment().startActivityForResult(intent, SUBSECTION_RELAZIONI_REQUEST);
            }
        }
    }
}
