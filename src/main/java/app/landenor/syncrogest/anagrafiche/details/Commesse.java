/*
 * Lists the commesse linked to the anagrafica shown by the hosting DettaglioAnagrafica, paging
 * them from WsCommesse into a RecyclerView with pull-to-refresh and load-on-scroll. onCreateView
 * builds the views and adapter. Then onLoad resets the paging state, attaches the refresh and
 * scroll listeners and requests the first page. loadListData appends each response to list and
 * updates the loading, finished and first_called flags that gate further requests. Write
 * permission decides whether the add controls appear, and any activity result reloads everything
 * from offset zero.
 */
package app.landenor.syncrogest.anagrafiche.details;

import android.content.Context;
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
import app.landenor.syncrogest.adapter.CommesseAdapter;
import app.landenor.syncrogest.anagrafiche.activities.DettaglioAnagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Commessa;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.WsCommesse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commesse extends PageFragment implements RecyclerViewCallback<Commessa> {

    /**
     * Items gathered so far across pages; it is handed to the adapter after each response or
     * clear.
     */
    private ArrayList<Commessa> list;

    CommesseAdapter adapter;

    private DettaglioAnagrafica activity;

    private View view;
    private SwipeRefreshLayout swipe_layout;
    private LinearLayout layout_placeholder;

    ViewGroup add_btn;

    private RecyclerView lv_commesse;
    /**
     * offset is the index of the first item requested and grows by num_elem for each page.
     */
    private int offset;
    private int num_elem;

    /**
     * loading blocks a second request while one is in flight. finished stops paging once a short
     * or failed page arrives. first_called keeps the scroll listener idle until the first
     * response, success or failure, comes back.
     */
    private Boolean loading = false;    // Flag
    private Boolean finished = false;   // Flag
    private Boolean first_called = false;


    private LinearLayout addPulsante;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_anagrafica_commesse, container,false);

        // This cast ties the fragment to DettaglioAnagrafica, whose anagrafica field supplies the
        // id and name used below.
        activity = (DettaglioAnagrafica) getActivity();

        TextView title = view.findViewById(R.id.title);
        // The counter is shown only when positive; for example, a counter of 57 shows the
        // anagrafica label followed by " N. 57".
        if(title != null && activity != null && activity.anagrafica != null && activity.anagrafica.getAnagraficaContatore() > 0){
            title.setText(getResources().getString(R.string.anagrafica)+" N. "+activity.anagrafica.getAnagraficaContatore());
        }

        addPulsante = view.findViewById(R.id.addPulsante);
        add_btn = view.findViewById(R.id.add_commessa);

        // Both add controls share one permission check and start the same insert with
        // isSoloLettura false.
        if (new PermessiUtil(getActivity()).canWriteOnCommesse()) {
            addPulsante.setVisibility(View.VISIBLE);
            add_btn.setVisibility(View.VISIBLE);
        } else {
            addPulsante.setVisibility(View.GONE);
            add_btn.setVisibility(View.GONE);
        }

        // setta il click per il pulsante di inserimento
        addPulsante.setOnClickListener(v -> {
            // The anagrafica is read at click time, so it reflects the activity's current field.
            int id_au = activity.anagrafica.getAnagraficaId();
            String str_anagrafica = activity.anagrafica.getAnagraficaRagioneSociale();
            boolean isSoloLettura = false; // inserimento
            WsCommesse.doStartInsertCommessa(activity,id_au,str_anagrafica,isSoloLettura);
        });

        layout_placeholder = view.findViewById(R.id.layout_placeholder);

        swipe_layout = view.findViewById(R.id.swipe_layout);
        swipe_layout.setColorSchemeResources(
                R.color.yellowDark,R.color.yellowDark,R.color.yellowDark,R.color.yellowDark);

        lv_commesse = view.findViewById(R.id.anagrafica_commesse);

        list = new ArrayList<>();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        lv_commesse.setLayoutManager(mLayoutManager);

        final DividerItemDecoration itemDecorator = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        lv_commesse.addItemDecoration(itemDecorator);

        adapter = new CommesseAdapter(activity,list,false,this);
        lv_commesse.setAdapter(adapter);

        // carica le commesse
        onLoad();

        return view;
    }

    @Override
    public void onLoad() {
        // Page size comes from the stored commesse_pagination preference, and is 20 when unset.
        num_elem = activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE).getInt("commesse_pagination",20);
        offset   = 0;
        finished = false;
        // A fresh list replaces the old one, but the adapter keeps showing the previous items
        // until the first response calls setItems.
        list = new ArrayList<>();

        toggleLoader(true);

        // A refresh stops the swipe spinner at once and shows the loading dialog instead, then
        // clears the list and fetches again from offset 0.
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);
            toggleLoader(true);
            clearListData();
            loadListData();
        });

        // set on scroll listener (fine lista, aggiungo altri)
        final LinearLayoutManager mLayoutManager = (LinearLayoutManager) lv_commesse.getLayoutManager();
        if (mLayoutManager != null) {
            // onLoad runs again after every activity result, so old listeners are removed first;
            // this keeps a single listener, so one scroll to the end sends one page request.
            lv_commesse.clearOnScrollListeners();
            lv_commesse.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    // Controllo se sono arrivato a fine lista
                    if (mLayoutManager.findLastVisibleItemPosition() == adapter.getItemCount()-1) {
                        if(!loading) {
                            if(!finished && first_called){
                                // carico la pagina successiva
                                offset += num_elem;
                                loadListData();
                            }
                        }
                    }
                }
            });
        }

        // avvia l'inserimento di una nuova commessa
        add_btn.setOnClickListener(v -> {
            int id_au = activity.anagrafica.getAnagraficaId();
            String str_anagrafica = activity.anagrafica.getAnagraficaRagioneSociale();
            boolean isSoloLettura = false; // inserimento
            WsCommesse.doStartInsertCommessa(activity,id_au,str_anagrafica,isSoloLettura);
        });

        // loading dei dati
        loadListData();
    }

    /**
     * Any failure ends paging for this load. finished is set, the dialog is dismissed, and the
     * empty-state view is recomputed from the items already held. Only a refresh or reload resets
     * finished.
     */
    public void onTaskError(){
        finished = true;
        loading = false;
        toggleLoadMore(false);
        first_called = true;
        toggleLoader(false);
        toggleEmptyList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, whatever its code, reloads from offset 0.
        super.onActivityResult(requestCode, resultCode, data);
        // Reload data
        onLoad();
    }

    private void loadListData(){
        loading = true;
        toggleLoadMore(true);
        // Page size, offset and the anagrafica id are all sent as strings.
        WsCommesse.getCommesse(String.valueOf(num_elem), String.valueOf(offset), String.valueOf(activity.anagrafica.getAnagraficaId()),new ApiCallback() {
            @SuppressWarnings("Duplicates")
            @Override
            public void onResponse(int httpCode, JSONObject json) {
                // Only HTTP 200 with status_code 1 counts as success. Everything else, including
                // malformed JSON, goes to onTaskError.
                if(httpCode == 200) {
                    try {
                        int status_code = json.getInt("status_code");
                        String message = null;
                        try {
                            message  = json.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (status_code == 1) {

                            JSONObject data = json.getJSONObject("data");

                            // optJSONArray gives null for a missing or non-array commesse key,
                            // which yields an empty page and so sets finished.
                            JSONArray commesse = data.optJSONArray("commesse");

                            ArrayList<Commessa> result = new ArrayList<>();

                            if(commesse != null) {
                                for (int i = 0; i < commesse.length(); i++) {
                                    Commessa temp = new Commessa(new JSONUtil(commesse.getJSONObject(i)));
                                    result.add(temp);
                                }
                            }

                            // New items are appended to the held list, then the whole list is
                            // pushed to the adapter.
                            list.addAll(result);

                            adapter.setItems(list);
                            adapter.notifyDataSetChanged();

                            // Compares the size of the page just received, so with num_elem 20 a
                            // page of 12 items sets finished.
                            if (result.size() == 0 || result.size() < num_elem) finished = true;
                            loading = false;
                            toggleLoadMore(false);
                            first_called = true;
                            toggleLoader(false);
                            toggleEmptyList();

                        } else {
                            onTaskError();
                        }
                    } catch (JSONException e) {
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
                // An error code of 999 suppresses the toast but still ends loading through
                // onTaskError.
                if(error.getCode()!= 999){
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                onTaskError();

            }
        });

    }

    /**
     * Resets paging and empties the list in place, or creates one if it is missing, so the adapter
     * shows nothing before the reload.
     */
    private void clearListData(){
        finished = false;
        offset = 0;

        if (list != null) {
            list.clear();
        } else {
            list = new ArrayList<>();
        }

        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Mostra la frase che lista vuota se necessario
     */
    private void toggleEmptyList() {
        // A non-empty list shows the recycler and re-checks write permission for add_btn. An empty
        // one shows the placeholder and hides add_btn, while addPulsante keeps the visibility set
        // in onCreateView.
        if (list != null && list.size() != 0) {
            layout_placeholder.setVisibility(View.GONE);
            if (new PermessiUtil(getActivity()).canWriteOnCommesse()) {
                add_btn.setVisibility(View.VISIBLE);
            } else {
                add_btn.setVisibility(View.GONE);
            }
            swipe_layout.setVisibility(View.VISIBLE);
        } else {
            layout_placeholder.setVisibility(View.VISIBLE);
            swipe_layout.setVisibility(View.GONE);
            add_btn.setVisibility(View.GONE);
        }
    }

    /**
     * When finished is already true, the dialog is shown whatever value says. Each call here with
     * false is followed by toggleLoader(false), which dismisses it.
     */
    private void toggleLoadMore(Boolean value){
        if(finished) {
            toggleLoader(true); // toggle loader ON
        }else{
            if (value) {
                toggleLoader(true); // toggle loader ON
            } else {
                toggleLoader(false); // toggle loader OFF
            }
        }
    }

    /**
     * Mostra e nasconde il progress loading
     */
    private void toggleLoader(boolean value) {
        if(value) {
            LoadingDialog.getLoadingDialog(activity).show();
        } else {
            LoadingDialog.getLoadingDialog(activity).dismiss();
        }
    }

    @Override
    public void onClick(int pos, Commessa item) {
        // Opens the commessa detail module, passing its id as a string.
        AppUtility.goToDetail(activity, ModuleType.MOD_COMMESSE, String.valueOf(item.getCommessaId()));
    }
    @Override
    public void onLongClick(int pos, Commessa item){}
    @Override
    public void onUpdate(int pos, Commessa item){
        toggleEmptyList();
    }
    @Override
    public void onAction(RecyclerViewOnActionEnum action, Commessa item) {
        if(action == RecyclerViewOnActionEnum.remove) {
            toggleEmptyList();
        }
    }

}
