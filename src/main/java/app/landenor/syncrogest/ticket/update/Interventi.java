/*
 * Shows a paged list of interventions for the ticket held in UpdateTicket.ticket. onCreateView
 * binds the views and calls onLoad, which resets the paging state, wires pull-to-refresh and a
 * scroll listener, and fetches the first page through loadListData. Each request sends page size,
 * offset, years and ticket id to WsInterventi. A successful page is appended to list, and paging
 * ends once a page comes back short. Every other outcome goes to onTaskError. The flags loading,
 * finished and first_called decide whether the scroll listener may request the next page. Activity
 * results, item updates and removals reload the list from the start.
 */
package app.landenor.syncrogest.ticket.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import app.landenor.syncrogest.adapter.InterventiAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.ticket.activities.UpdateTicket;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.WsInterventi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Interventi extends PageFragment implements RecyclerViewCallback<Intervento> {


    private UpdateTicket activity;
    TextView title;
    ViewGroup add_btn;
    private View view;
    /**
     * num_elem is the page size, read from preferences with a default of 20. offset is the index
     * of the first item of the next page and grows by num_elem per scroll-triggered load, for
     * example 0, 20, 40.
     */
    private int num_elem, offset;
    /**
     * True while a page request is in flight, so scrolling cannot start a second one.
     */
    private Boolean loading;
    private String years;
    /**
     * Set once a page returns fewer than num_elem items or any request fails; it stops further
     * scroll loads until a refresh or onLoad clears it.
     */
    private Boolean finished;
    /**
     * Stays false until the first response settles, so scroll events during the initial layout do
     * not request page two.
     */
    private Boolean first_called;
    private ArrayList<Intervento> list;
    InterventiAdapter adapter;
    private RecyclerView lv_interventi;
    private SwipeRefreshLayout swipe_layout;
    private LinearLayout layout_placeholder;
    private LinearLayout addPulsante;

    /**
     * These boxed Boolean fields are read by unboxing in the scroll listener, so they must not be
     * left null.
     */
    public Interventi() {
        loading = false;
        finished = false;
        first_called = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragupd_ticket_interventi,
                container, false);

        // Assumes the host activity is UpdateTicket; any other host makes this cast throw.
        activity = (UpdateTicket) this.getActivity();
        title = (TextView) view.findViewById(R.id.title);
        if (title != null && activity != null) {
            // The header text is only replaced when a ticket is present and its counter is
            // positive.
            if (UpdateTicket.ticket != null && UpdateTicket.ticket.getTicket_contatore() > 0) {
                String _title = getResources().getString(R.string.ticket) + " N. " + UpdateTicket.ticket.getTicket_contatore();
                title.setText(_title);
            }
        }
        addPulsante = (LinearLayout) view.findViewById(R.id.addPulsante);
        add_btn = view.findViewById(R.id.add_intervento);

        swipe_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        lv_interventi = (RecyclerView) view.findViewById(R.id.impianto_interventi);


        // onLoad needs view, swipe_layout and lv_interventi to be bound already, so it must come
        // after the lookups above.
        onLoad();

        return view;
    }

    @Override
    public void onLoad() {
        final SharedPreferences settings =
                activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);

        years = activity.getAppPreferences().getYears();

        // With no stored "interventi_pagination" value each page asks for 20 items.
        num_elem = settings.getInt("interventi_pagination", 20);
        offset = 0;
        finished = false;
        // A fresh list replaces the old one, and a new adapter is built on it below.
        // layout_placeholder is also bound inside onLoad, so toggleEmptyList relies on onLoad
        // having run.
        list = new ArrayList<>();

        //Set SwipeRefresh
        toggleLoader(true);
        //Set Layout placeholder
        layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);

        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark,
                R.color.yellowDark, R.color.yellowDark);

        // Hides the swipe spinner at once and shows the loading dialog instead, then clearListData
        // resets offset and finished before the first page is fetched again.
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);
            toggleLoader(true);
            clearListData();
            loadListData();
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        lv_interventi.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        ((DividerItemDecoration) itemDecoration).setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        // onLoad runs many times against the same RecyclerView, so the divider is added only once;
        // otherwise dividers would stack.
        if (lv_interventi.getItemDecorationCount() == 0) {
            lv_interventi.addItemDecoration(itemDecoration);
        }

        adapter = new InterventiAdapter(activity, list, this);
        lv_interventi.setAdapter(adapter);

        // Drops listeners from earlier onLoad calls so that each scroll triggers at most one
        // listener.
        lv_interventi.clearOnScrollListeners();
        lv_interventi.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires when the last adapter row becomes visible. Example: with num_elem 20 and a
                // full first page, reaching row 19 while idle, not finished and after the first
                // response sets offset to 20 and loads the next page.
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1 && !loading && !finished && first_called) {
                    offset += num_elem;
                    loadListData();
                }
            }
        });

        loadListData();
    }

    /**
     * Marks paging finished so scrolling stops asking for pages after a failure. Pull to
     * refresh and onLoad reset this.
     */
    public void onTaskError() {
        finished = true;
        loading = false;
        toggleLoadMore(loading);
        first_called = true;

        toggleLoader(false);
        toggleEmptyList();
    }

    private void loadListData() {

        ArrayList<NameValue> params = new ArrayList<NameValue>();

        params.add(new NameValue("num", String.valueOf(num_elem)));
        params.add(new NameValue("offset", String.valueOf(offset)));
        // "tutti" is always sent as "1"; years is added only when it is non-empty.
        params.add(new NameValue("tutti", "1"));

        if (years != null && years.length() > 0)
            params.add(new NameValue("years", years));

        // UpdateTicket.ticket must be set before any page is requested.
        params.add(new NameValue("ticket_id", String.valueOf(UpdateTicket.ticket.getTicket_id())));

        // Set before the asynchronous call so the scroll listener is blocked until a callback
        // clears it.
        loading = true;
        toggleLoadMore(true);

        WsInterventi.getInterventi(params, new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {

                ArrayList<Intervento> interventi;

                if(code == 200) {
                    try{
                        // Only status_code 1 counts as success. Any other status falls through to
                        // onTaskError without a toast.
                        int status = response.getInt("status_code");

                        try {
                            // The message is read and discarded; if it is missing, only a stack
                            // trace is logged.
                            response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(status == 1) {
                            JSONObject data = response.getJSONObject("data");
                            JSONArray _interventi = data.optJSONArray("interventi");
                            interventi = new ArrayList<Intervento>();



                            for(int i = 0; i < _interventi.length(); i++){
                                JSONUtil intervento = new JSONUtil(_interventi.getJSONObject(i));
                                interventi.add(new Intervento(intervento));
                            }

                            if (list != null) {
                                list.addAll(interventi);
                                adapter.setItems(list);
                                adapter.notifyDataSetChanged();

                                // A short page ends paging. Example: with num_elem 20, a reply of
                                // 7 items sets finished, and later scrolling loads nothing.
                                if (interventi.size() == 0 || interventi.size() < num_elem) {
                                    finished = true;
                                }
                            }

                            loading = false;
                            toggleLoadMore(loading);
                            first_called = true;

                            toggleLoader(false);
                            toggleEmptyList();

                            // Returning here is what keeps the success path away from the
                            // onTaskError call below, which every other path reaches.
                            return;

                        }

                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                onTaskError();

            }

            @Override
            public void onFail(ApiError error) {
                // Errors with code 999 skip the toast but still end paging through onTaskError.
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                onTaskError();
            }
        });

    }

    /**
     * Empties the list in place so the adapter keeps holding the same list object, and resets
     * paging to the first page.
     */
    private void clearListData() {
        finished = false;
        offset = 0;
        if (list != null) {
            list.clear();
        } else {
            list = new ArrayList<Intervento>();
        }

        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * When nothing is loaded the placeholder replaces the whole swipe layout, list included.
     */
    private void toggleEmptyList() {
        if (list == null || list.size() == 0) {
            layout_placeholder.setVisibility(LinearLayout.VISIBLE);
            swipe_layout.setVisibility(SwipeRefreshLayout.GONE);
        } else {
            layout_placeholder.setVisibility(LinearLayout.GONE);
            swipe_layout.setVisibility(SwipeRefreshLayout.VISIBLE);
        }
    }

    /**
     * Shows the dialog while loading or once finished and hides it only when neither holds. Every
     * caller follows with toggleLoader(false), so the dialog ends up dismissed.
     */
    private void toggleLoadMore(Boolean loading) {
        if (finished) {
            toggleLoader(true);
        } else if (loading) {
            toggleLoader(true);
        } else {
            toggleLoader(false);
        }
    }

    private void toggleLoader(boolean loading) {
        if (loading) {
            LoadingDialog.getLoadingDialog(activity).show();
        } else {
            LoadingDialog.getLoadingDialog(activity).dismiss();
        }
    }

    /**
     * Reloads from offset 0 for any result, whatever the request or result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        onLoad();
    }

    @Override
    public void onClick(int position, Intervento o) {
        AppUtility.goToDetail(activity, ModuleType.MOD_INTERVENTI, String.valueOf(o.getInterventoId()));
    }

    @Override
    public void onLongClick(int position, Intervento o) {

    }

    /**
     * Any item update reloads the whole list from the first page.
     */
    @Override
    public void onUpdate(int position, Intervento o) {
        onLoad();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Intervento o) {
        if (action == RecyclerViewOnActionEnum.remove) {
            onLoad();
        }
    }
}
