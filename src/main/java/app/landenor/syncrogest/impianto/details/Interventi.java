/*
 * Shows the interventions recorded for the plant held by the host DettaglioImpianto activity as a
 * paged, pull-to-refresh RecyclerView list. onResume calls onLoad, which resets paging, wires the
 * adapter and listeners and requests the first page. loadListData sends
 * num/offset/years/impianto_id to WsInterventi and appends each page to the list shared with the
 * adapter, while the loading, finished and first_called flags decide whether scrolling may ask for
 * another page. Tapping a row fetches the full intervention and opens DettaglioIntervento; adapter
 * updates and remove actions reload everything. The add buttons appear only when PermessiUtil
 * grants write access.
 */
package app.landenor.syncrogest.impianto.details;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.adapter.InterventiAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.impianto.activities.DettaglioImpianto;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsInterventi;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreateView must run before onLoad, because onLoad and the callbacks use view, swipe_layout,
 * lv_interventi and add_btn, which are looked up there.
 */
public class Interventi extends PageFragment implements RecyclerViewCallback<Intervento> {

    private View view;
    private DettaglioImpianto activity;
    /**
     * Paging flags: loading is true while a page request is in flight, finished stops further page
     * requests, and first_called stays false until the first response so the scroll listener
     * cannot page before any data arrives.
     */
    private Boolean loading     =false;
    private Boolean finished    =false;
    private Boolean first_called=false;
    private RecyclerView lv_interventi;
    private SwipeRefreshLayout swipe_layout;
    InterventiAdapter adapter;
    private ArrayList<Intervento> list;
    private String years;
    private int offset;
    private int num_elem;
    private LinearLayout layout_placeholder;
    private LinearLayout addPulsante;
    ViewGroup add_btn;
    TextView title;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        this.view = inflater.inflate(R.layout.fragdett_impianto_interventi, container, false);

        // The cast requires the host to be a DettaglioImpianto; any other host throws
        // ClassCastException here.
        this.activity = (DettaglioImpianto) getActivity();

        title = view.findViewById(R.id.title);
        if (title != null) {
            // The plant number is added to the title only when it is positive; otherwise the
            // layout's own text stays.
            if (activity != null && activity.impianto != null && activity.impianto.getImpiantoContatore() > 0) {
                title.setText(getResources().getString(R.string.impianto) + " N. " + activity.impianto.getImpiantoContatore());
            }
        }
        addPulsante = view.findViewById(R.id.addPulsante);
        add_btn = view.findViewById(R.id.add_intervento);
        // On first creation list is still null, so add_btn starts hidden; toggleEmptyList calls
        // this again after each load, when the list size is known.
        checkBtnAddInterventi();

        this.swipe_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        this.lv_interventi = (RecyclerView) view.findViewById(R.id.impianto_interventi);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        onLoad();
    }

    /**
     * Without write permission both add controls are hidden. With it, addPulsante is always
     * visible while add_btn shows only once the list has items. Both start insertIntervento with
     * the same arguments taken from the activity's plant.
     */
    public void checkBtnAddInterventi() {
        PermessiUtil permessi = new PermessiUtil(activity);
        if(permessi.canWriteOnInterventi()){
            if (list != null && list.size() > 0) {
                add_btn.setVisibility(View.VISIBLE);
            } else {
                add_btn.setVisibility(View.GONE);
            }

            addPulsante.setVisibility(View.VISIBLE);
            addPulsante.setOnClickListener(view -> {
                int impianto_cliente_id = activity.impianto.getImpiantoClienteId();
                String impianto_cliente_ragione_sociale = activity.impianto.getImpiantoAnagraficaRagioneSociale();
                int impiantoId = activity.impianto.getImpiantoId();
                String luogoIntervento = activity.impianto.getImpiantoNome();

                WsInterventi.insertIntervento(activity, impianto_cliente_id, impianto_cliente_ragione_sociale, -1, null, impiantoId, luogoIntervento);
            });
        }else{
            add_btn.setVisibility(View.GONE);
            addPulsante.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoad() {

        // The page size comes from the "SYNCROGEST" preferences, defaulting to 20 when
        // "interventi_pagination" is absent; years comes from the activity's app preferences and
        // filters the request.
        SharedPreferences preferences   = activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        years           = activity.getAppPreferences().getYears();

        num_elem = preferences.getInt("interventi_pagination", 20);
        offset   = 0;
        finished = false;
        // A fresh list replaces any previous one, and the adapter created below receives this same
        // instance, which loadListData then appends to.
        list     = new ArrayList<>();

        toggleLoader(true);

        this.layout_placeholder  = view.findViewById(R.id.layout_placeholder);

        swipe_layout.setColorSchemeResources(R.color.yellowDark,
                R.color.yellowDark,
                R.color.yellowDark,
                R.color.yellowDark);

        //refresh layout
        swipe_layout.setOnRefreshListener(() -> {
            // The SwipeRefreshLayout spinner stops at once, and the LoadingDialog shows progress
            // instead while the list is rebuilt from offset 0.
            swipe_layout.setRefreshing(false);
            toggleLoader(true);
            clearListData();
            loadListData();
        });

        final LinearLayoutManager layoutManager =  new LinearLayoutManager(activity);
        this.lv_interventi.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        // onLoad runs on every resume, so the divider is added only when none exists; otherwise
        // the dividers would stack.
        if (this.lv_interventi.getItemDecorationCount() == 0)
            this.lv_interventi.addItemDecoration(itemDecoration);

        adapter = new InterventiAdapter(activity, list, this);
        this.lv_interventi.setAdapter(adapter);

        //Pagination...
        this.lv_interventi.clearOnScrollListeners();
        // Earlier listeners are cleared first, so repeated onLoad calls leave a single listener
        // and one page request per trigger.
        this.lv_interventi.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                // Fires when the last row is visible. For example, with 20 rows and num_elem 20,
                // position 19 equals 20 - 1, so offset moves from 0 to 20 and the next page is
                // requested, provided no request is running and paging has not finished.
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() -1) {

                    if (! loading && ! finished && first_called) {
                        offset += num_elem;
                        loadListData();
                    }
                }
            }
        });

        add_btn.setOnClickListener(view -> {

            int impianto_cliente_id = activity.impianto.getImpiantoClienteId();
            String impianto_cliente_ragione_sociale = activity.impianto.getImpiantoAnagraficaRagioneSociale();
            int impiantoId = activity.impianto.getImpiantoId();
            String luogoIntervento = activity.impianto.getImpiantoNome();

            WsInterventi.insertIntervento(activity, impianto_cliente_id, impianto_cliente_ragione_sociale, -1, null, impiantoId, luogoIntervento);
        });

        loadListData();

    }

    /**
     * Shared failure path: finished stops the scroll listener from retrying, first_called is set
     * so later paging is not blocked by the first-call check, the dialog is dismissed and the
     * placeholder is shown if nothing was loaded.
     */
    public void onTaskError() {
        loading = false;
        finished = true;
        first_called = true;

        toggleLoadMore(loading);
        toggleLoader(false);
        toggleEmptyList();
    }

    /**
     * loading is set before the request is sent so that further scroll events cannot start a
     * duplicate request for the same offset; "tutti" is always sent as "1".
     */
    private void loadListData() {

        ArrayList<NameValue> parameters = new ArrayList<>();
        parameters.add(new NameValue("num", String.valueOf(num_elem)));
        parameters.add(new NameValue("offset", String.valueOf(offset)));
        parameters.add(new NameValue("tutti", "1"));
        if (years != null && years.length()>0)
            parameters.add(new NameValue("years", years));
        parameters.add(new NameValue("impianto_id", String.valueOf(activity.impianto.getImpiantoId())));

        loading = true;
        toggleLoadMore(loading);

        WsInterventi.getInterventi(parameters, new ApiCallback() {
            @Override
            public void onResponse(int status_code, JSONObject response) {

                // Success needs HTTP 200 and a body status_code of 1; any other body code, or a
                // JSON error, falls through to onTaskError, which ends paging.
                if (status_code == HttpURLConnection.HTTP_OK) {

                    try {

                        int statusCode  = response.getInt("status_code");
                        String message  = null;

                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (statusCode == 1){

                            JSONObject jsonData    = response.getJSONObject("data");
                            JSONArray jsonInterventi  = jsonData.optJSONArray("interventi");

                            ArrayList<Intervento> new_list  = new ArrayList<>();

                            for(int i = 0; i < jsonInterventi.length(); i++){
                                Intervento intervento = new Intervento(new JSONUtil(jsonInterventi.getJSONObject(i)));
                                new_list.add(intervento);
                            }

                            // New items are appended to the shared list, then the adapter is given
                            // the list and fully redrawn.
                            if(list != null){

                                list.addAll(new_list);

                                adapter.setItems(list);
                                adapter.notifyDataSetChanged();

                                // Uses the size of the page just received. For example, 12
                                // items with num_elem 20 ends paging, while 20 keeps it
                                // open.
                                if(new_list.size() == 0 || new_list.size() < num_elem)
                                    finished = true;
                            }

                            loading = false;
                            toggleLoadMore(loading);

                            first_called = true;

                            toggleLoader(false);
                            toggleEmptyList();

                            // Returning here skips the onTaskError call that follows, which is
                            // reached only on failure.
                            return;
                        }

                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                onTaskError();

            }

            @Override
            public void onFail(ApiError error) {

                // Errors with code 999 get no toast but still go through onTaskError.
                if(error.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();

                onTaskError();
            }
        });
    }

    /**
     * Resets paging for a refresh. The existing list instance is cleared rather than replaced, so
     * the reference held by the adapter stays valid.
     */
    private void clearListData() {
        finished = false;

        offset = 0;

        if(list != null)
            list.clear();
        else
            list = new ArrayList<>();

        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * With no items, the placeholder replaces the swipe layout. The add buttons are then
     * re-evaluated because add_btn's visibility depends on the list size.
     */
    private void toggleEmptyList() {
        if (list == null || list.size() == 0) {
            layout_placeholder.setVisibility(View.VISIBLE);
            swipe_layout.setVisibility(View.GONE);
        } else {
            layout_placeholder.setVisibility(View.GONE);
            swipe_layout.setVisibility(View.VISIBLE);
        }

        checkBtnAddInterventi();
    }

    /**
     * While finished is true the dialog is shown whatever the argument; otherwise it follows
     * loading. The success and failure paths call toggleLoader(false) afterwards.
     */
    private void toggleLoadMore(Boolean loading) {

        if (finished) {
            toggleLoader(true);
        }
        else{
            if (loading == true) {
                toggleLoader(true);
            } else {
                toggleLoader(false);
            }
        }
    }

    private void toggleLoader(boolean loading) {
        if (loading) {
            LoadingDialog.getLoadingDialog(activity).show();
        }
        else {
            LoadingDialog.getLoadingDialog(activity).dismiss();
        }
    }

    /**
     * Returning from a started activity reloads the list from the first page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onLoad();
    }

    /**
     * The row's item is used only for its id. The full record is fetched again and the dialog is
     * dismissed first in both callbacks. On success DettaglioIntervento opens with the parsed
     * Intervento as an extra. Other body codes go to Ws.checkWsStatusCode with the server message.
     */
    @Override
    public void onClick(int position, Intervento intervento) {

        LoadingDialog.getLoadingDialog(activity).show();
        WsInterventi.getIntervento(String.valueOf(intervento.getInterventoId()), new ApiCallback() {
            @Override
            public void onResponse(int status_code, JSONObject response) {

                LoadingDialog.getLoadingDialog(activity).dismiss();

                if (status_code == HttpURLConnection.HTTP_OK) {

                    try {

                        int statusCode  = response.getInt("status_code");
                        String message  = null;

                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (statusCode == 1){

                            JSONObject jsonData = response.optJSONObject("data");
                            JSONObject json     = jsonData.getJSONObject("intervento");
                            Intervento intervento = new Intervento(new JSONUtil(json));

                            Intent intent = new Intent(activity, DettaglioIntervento.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("intervento", intervento);
                            startActivity(intent);

                            return;

                        } else {
                            Ws.checkWsStatusCode(statusCode, message);
                        }

                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFail(ApiError error) {

                LoadingDialog.getLoadingDialog(activity).dismiss();

                if(error.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Any row update triggers a full reload from offset 0 rather than a single-row refresh.
     */
    @Override
    public void onUpdate(int position, Intervento intervento) {
        onLoad();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Intervento obj) {

        // Only remove reloads the list; every other action is ignored.
        switch(action) {
            case remove:
                onLoad();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLongClick(int position, Intervento intervento) {}
}
