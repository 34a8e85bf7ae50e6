/*
 * Shows the interventions of the plant held in the static UpdateImpianto.impianto as a paged
 * RecyclerView, with buttons to add a new one. Each onResume, onActivityResult, item update or
 * removal calls onLoad, which resets paging, builds a fresh list and adapter, and requests the
 * first page through loadListData. Each WsInterventi.getInterventi response appends rows to that
 * shared list, or ends in onTaskError. The flags loading, finished and first_called decide whether
 * scrolling to the last row may request the next page. Tapping a row fetches the full intervention
 * and opens its detail screen.
 */
package app.landenor.syncrogest.impianto.updates;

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
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.impianto.activities.UpdateImpianto;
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
 * The adapter built in onLoad reports taps, updates and actions back through the
 * RecyclerViewCallback methods at the end of this class.
 */
public class Interventi extends PageFragment implements RecyclerViewCallback<Intervento> {

    private UpdateImpianto activity;
    private View view;
    /**
     * True only while a page request is in flight, so scroll events during that time start no
     * second request.
     */
    private Boolean loading = false;
    /**
     * Set once a page comes back empty or short, or on any error; it stays set until onLoad or
     * clearListData resets it.
     */
    private Boolean finished = false;
    /**
     * Stays false until the first response or error, so the scroll listener cannot ask for more
     * rows before the first page has arrived.
     */
    private Boolean first_called = false;
    private LinearLayout layout_placeholder;
    private SwipeRefreshLayout swipe_layout;
    private RecyclerView lv_interventi;
    private ArrayList<Intervento> list;
    InterventiAdapter adapter;
    private LinearLayout addPulsante;
    ViewGroup add_btn;
    /**
     * Optional filter read from the app preferences and sent only when it is non-empty.
     */
    private String years;
    /**
     * Row index of the next page; it starts at 0 and grows by num_elem per page, so with a page
     * size of 20 the requests use 0, 20, 40 and so on.
     */
    private int offset;
    /**
     * Page size, read from the "interventi_pagination" shared preference with a default of 20.
     */
    private int num_elem;
    TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragupd_impianto_interventi, container, false);
        // The host must be an UpdateImpianto, or this cast throws ClassCastException.
        activity = (UpdateImpianto) getActivity();
        title =  view.findViewById(R.id.title);
        // The "N." suffix appears only when the plant exists and its counter is positive;
        // otherwise the layout's default title stays.
        if(title!=null){
            if(activity!=null && UpdateImpianto.impianto!=null){
                if(UpdateImpianto.impianto.getImpiantoContatore() > 0){
                    title.setText(getResources().getString(R.string.impianto) + " N. " + UpdateImpianto.impianto.getImpiantoContatore());
                }
            }
        }
        addPulsante = view.findViewById(R.id.addPulsante);
        add_btn = view.findViewById(R.id.add_intervento);
        // This runs before onLoad, so list is still null: add_btn is hidden, and addPulsante is
        // shown only if the user has write permission.
        checkBtnAddInterventi();
        swipe_layout = view.findViewById(R.id.swipe_layout);
        lv_interventi =  view.findViewById(R.id.impianto_interventi);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from offset 0 and replaces both the list and the adapter.
        onLoad();
    }

    /**
     * add_btn is shown only when the user has write permission and at least one row is loaded.
     * addPulsante follows the permission alone. Both start WsInterventi.insertIntervento for the
     * current plant and its client.
     */
    public void checkBtnAddInterventi(){
        PermessiUtil permessiUtil = new PermessiUtil(activity);
        if(permessiUtil.canWriteOnInterventi()){
            if(list!=null){
                if(list.size() > 0){
                    add_btn.setVisibility(View.VISIBLE);
                }else{
                    add_btn.setVisibility(View.GONE);
                }
            }else{
                add_btn.setVisibility(View.GONE);
            }
            addPulsante.setVisibility(View.VISIBLE);
            // Setting the listener again on each call replaces the earlier one, so repeated calls
            // from toggleEmptyList do not stack handlers.
            addPulsante.setOnClickListener(view -> {
                int clienteId = UpdateImpianto.impianto.getImpiantoClienteId();
                String clienteRagioneSociale = UpdateImpianto.impianto.getImpiantoAnagraficaRagioneSociale();
                int impiantoId = UpdateImpianto.impianto.getImpiantoId();
                String impiantoNome = UpdateImpianto.impianto.getImpiantoNome();
                WsInterventi.insertIntervento(activity, clienteId, clienteRagioneSociale, -1, null, impiantoId, impiantoNome);
            });
        }else{
            add_btn.setVisibility(View.GONE);
            addPulsante.setVisibility(View.GONE);
        }

    }

    /**
     * Called on resume, after an activity result, on item update and after a remove. It rebuilds
     * the whole list from the first page.
     */
    @Override
    public void onLoad()
    {
        //shared preferences
        SharedPreferences sharedpreferences = activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        years = activity.getAppPreferences().getYears();
        num_elem = sharedpreferences.getInt("interventi_pagination", 20);
        offset = 0;
        finished = false;
        list = new ArrayList<Intervento>();
        toggleLoader(true);
        layout_placeholder =  view.findViewById(R.id.layout_placeholder);
        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        swipe_layout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once; the LoadingDialog shows progress instead.
            swipe_layout.setRefreshing(false);
            toggleLoader(true);
            // clearListData resets offset and finished first, so the refresh requests page 0 and
            // scroll paging works again.
            clearListData();
            loadListData();
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        lv_interventi.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        // onLoad runs many times, and this guard keeps a divider from being added on each run.
        if(lv_interventi.getItemDecorationCount() == 0) lv_interventi.addItemDecoration(dividerItemDecoration);
        // Removes the listener from the previous onLoad. Without this, each reload would add one
        // more listener, and one scroll could start several page requests.
        lv_interventi.clearOnScrollListeners();
        adapter = new InterventiAdapter(activity, list, this);
        lv_interventi.setAdapter(adapter);

        lv_interventi.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This fires when the last adapter row is on screen. With 20 rows, the last
                // visible position 19 equals getItemCount()-1, so the offset moves from 0 to 20.
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount()-1) {
                    if(!loading && !finished && first_called){
                        offset += num_elem;
                        loadListData();
                    }
                }
            }
        });

        //add interventi

        add_btn.setOnClickListener(view -> {
            int clienteId = UpdateImpianto.impianto.getImpiantoClienteId();
            String clienteRagioneSociale = UpdateImpianto.impianto.getImpiantoAnagraficaRagioneSociale();
            int impiantoId = UpdateImpianto.impianto.getImpiantoId();
            String impiantoNome = UpdateImpianto.impianto.getImpiantoNome();
            WsInterventi.insertIntervento(activity, clienteId, clienteRagioneSociale, -1, null, impiantoId, impiantoNome);
        });

        //start load data
        loadListData();
    }

    /**
     * Any failed or rejected request ends here. Setting finished stops further scroll paging until
     * the next onLoad or refresh, and the rows already loaded stay.
     */
    public void onTaskError(){
        loading = false;
        finished = true;
        toggleLoadMore(loading);
        first_called = true;
        toggleLoader(false);
        toggleEmptyList();
    }

    private void loadListData()
    {
        // Without a positive plant id no request is made; only the loader is dismissed, and the
        // placeholder state is left as it is.
        if(UpdateImpianto.impianto.getImpiantoId() > 0){
            //prepare parameters
            ArrayList<NameValue> params = new ArrayList<NameValue>();
            params.add(new NameValue("num", String.valueOf(num_elem)));
            params.add(new NameValue("offset", String.valueOf(offset)));
            params.add(new NameValue("tutti", "1"));
            if(years!=null){
                if(years.length() > 0){
                    params.add(new NameValue("years", years));
                }
            }
            params.add(new NameValue("impianto_id", String.valueOf(UpdateImpianto.impianto.getImpiantoId())));
            // Set before the asynchronous call so the scroll listener ignores the last-row event
            // until this page is handled.
            loading = true;
            toggleLoadMore(loading);
            WsInterventi.getInterventi(params, new ApiCallback() {
                @Override
                public void onResponse(int status_code, JSONObject result) {
                    // Rows are accepted only with HTTP 200 and a body "status_code" of 1. Every
                    // other case shows a toast and goes to onTaskError.
                    if(status_code==HttpURLConnection.HTTP_OK){
                        try{
                            int processed = result.getInt("status_code");
                            try {
                                result.getString("message");
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            if(processed == 1){

                                JSONObject data = result.getJSONObject("data");
                                JSONArray jsonArray = data.optJSONArray("interventi");
                                // Each element of "interventi" is wrapped in a JSONUtil and mapped
                                // to an Intervento before it is appended.
                                ArrayList<Intervento> array = new ArrayList<Intervento>();
                                for(int k=0;k<jsonArray.length();k++){
                                    JSONObject object = jsonArray.getJSONObject(k);
                                    JSONUtil jsonUtil = new JSONUtil(object);
                                    Intervento intervento = new Intervento(jsonUtil);
                                    array.add(intervento);
                                }
                                if(list!=null){
                                    // Appends to the list the adapter already holds, so earlier
                                    // pages stay above the new ones.
                                    list.addAll(array);
                                    adapter.setItems(list);
                                    adapter.notifyDataSetChanged();
                                    // Paging ends when the page just received is empty or shorter
                                    // than one page. With num_elem 20, a page of 12 rows sets
                                    // finished.
                                    if(array.size() == 0 || array.size() < num_elem){
                                        finished = true;
                                    }
                                }
                                loading = false;
                                toggleLoadMore(loading);
                                // From the first successful response on, scrolling to the end may
                                // request further pages.
                                first_called = true;
                                toggleLoader(false);
                                // Now that the row count is known, this swaps the placeholder and
                                // the list and updates the add buttons.
                                toggleEmptyList();
                            }else{
                                onTaskError();
                            }
                        }catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            onTaskError();
                        }
                    }else{
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        onTaskError();
                    }
                }
                @Override
                public void onFail(ApiError error) {
                    // An error with code 999 skips the toast, but it still goes through
                    // onTaskError.
                    if(error.getCode()!=999){
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                    onTaskError();
                }
            });
        }else{
            toggleLoader(false);
        }
    }

    /**
     * The list is cleared in place, so the adapter keeps working on the same instance.
     */
    private void clearListData()
    {
        finished = false;
        offset = 0;
        if(list!=null){
            list.clear();
        }else{
            list = new ArrayList<Intervento>();
        }
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty or null list hides the swipe layout and shows the placeholder; otherwise the
     * reverse.
     */
    private void toggleEmptyList()
    {
        if (list != null && list.size()!=0){
            layout_placeholder.setVisibility(View.GONE);
            swipe_layout.setVisibility(View.VISIBLE);
        } else {
            layout_placeholder.setVisibility(View.VISIBLE);
            swipe_layout.setVisibility(View.GONE);
        }
        checkBtnAddInterventi();
    }

    /**
     * Shows the dialog when finished or loadingOn is true, and hides it only when both are false.
     * In this file each response path then calls toggleLoader(false), so for example finished=true
     * and loadingOn=false shows the dialog and then closes it.
     */
    private void toggleLoadMore(Boolean loadingOn){
        if(finished) toggleLoader(true);
        else if(loadingOn) toggleLoader(true);
        else toggleLoader(false);
    }

    private void toggleLoader(boolean status)
    {
        if(status) LoadingDialog.getLoadingDialog(activity).show();
        else LoadingDialog.getLoadingDialog(activity).dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onLoad();
    }

    /**
     * The row only supplies the id. The full record is fetched again and passed as the
     * "intervento" extra to DettaglioIntervento, and the dialog is dismissed on every callback
     * path.
     */
    @Override
    public void onClick(int position, Intervento data) {
        LoadingDialog.getLoadingDialog(activity).show();
        WsInterventi.getIntervento(String.valueOf(data.getInterventoId()), new ApiCallback() {
            @Override
            public void onResponse(int status_code, JSONObject result) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if(status_code==HttpURLConnection.HTTP_OK){
                    try{
                        int processed = result.getInt("status_code");
                        String message = null;
                        try {
                            message = result.getString("message");
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        if(processed == 1){
                            JSONObject object = result.optJSONObject("data").getJSONObject("intervento");
                            JSONUtil jsonUtil = new JSONUtil(object);
                            Intervento intervento = new Intervento(jsonUtil);
                            Intent intent = new Intent(activity, DettaglioIntervento.class);
                            // CLEAR_TOP reuses an existing DettaglioIntervento in the task and
                            // closes the activities above it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("intervento", intervento);
                            startActivity(intent);
                        }else{
                            // A non-1 status is handed to Ws.checkWsStatusCode with the message,
                            // which stays null if the body had none.
                            Ws.checkWsStatusCode(processed, message);
                        }
                    }catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if(error.getCode()!=999){
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onLongClick(int position, Intervento data) {

    }

    @Override
    public void onUpdate(int position, Intervento data) {
        // Any row update reloads every page from offset 0 rather than patching that one row.
        onLoad();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Intervento data) {
        // Only the remove action reloads; other actions are ignored here.
        if(action == RecyclerViewOnActionEnum.remove){
            //refresh list after remove
            onLoad();
        }
    }

}
