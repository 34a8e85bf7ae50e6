/*
 * Lists the interventions of the commessa shown by the hosting DettaglioCommessa, loading them
 * page by page from WsInterventi into a RecyclerView. onCreateView binds the views, sets the add
 * buttons by write permission and calls onLoad. onLoad resets the paging state, wires
 * swipe-to-refresh and an end-of-list scroll listener, and requests the first page. Each
 * successful response appends to the list the adapter shares. The flags loading, finished and
 * first_called decide whether scrolling may request another page, and any error sets finished so
 * scrolling stops asking. toggleEmptyList swaps the placeholder and the list depending on whether
 * any item is loaded.
 */
package app.landenor.syncrogest.commessa.details;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import app.landenor.syncrogest.commessa.activities.DettaglioCommessa;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.WsInterventi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Interventi extends PageFragment implements RecyclerViewCallback<Intervento> {

    private View view;
    private LinearLayout layout_placeholder;
    private DettaglioCommessa activity;
    private SwipeRefreshLayout swipe_layout;
    private RecyclerView lv_interventi;
    private ArrayList<Intervento> list;
    /**
     * Becomes true once a page comes back shorter than num_elem or a request fails, and stays true
     * until onLoad or a refresh resets it.
     */
    private Boolean finished = false;
    /**
     * offset grows by num_elem for each further page requested, and num_elem is the page size sent
     * as "num".
     */
    private int offset, num_elem;
    /**
     * first_called stays false until the first response or error arrives, so the scroll listener
     * cannot request a page before then.
     */
    private Boolean loading = false, first_called = false;
    private String years;
    private TextView title;
    ViewGroup add_btn;
    private LinearLayout addPulsante;
    InterventiAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragdett_commessa_interventi, container, false);
        // The cast fails if the fragment is hosted by any other activity, and later code reads
        // activity.commessa from it.
        activity = (DettaglioCommessa) this.getActivity();

        layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        swipe_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        lv_interventi = (RecyclerView) view.findViewById(R.id.commessa_interventi);
        add_btn = view.findViewById(R.id.add_intervento);
        addPulsante = (LinearLayout) view.findViewById(R.id.addPulsante);
        // Must run after add_btn and addPulsante are found, since it dereferences both.
        checkBtnAddInterventi();

        title = view.findViewById(R.id.title);
        if (title != null) {
            // The title is set only for a positive counter; with counter 12 it reads the commessa
            // string followed by " N. 12".
            if (activity != null && activity.commessa != null && activity.commessa.getCommessaContatore() > 0) {
                title.setText(getResources().getString(R.string.commessa) + " N. " + activity.commessa.getCommessaContatore());
            }
        }

        onLoad();
        return view;
    }

    public void checkBtnAddInterventi() {
        // Runs again after every load through toggleEmptyList, so the button visibility is
        // rechecked each time the list changes.
        PermessiUtil permessiUtil = new PermessiUtil(this.activity);
        if (permessiUtil.canWriteOnInterventi()) {
            add_btn.setVisibility(View.VISIBLE);
            addPulsante.setVisibility(View.VISIBLE);
            addPulsante.setOnClickListener(v -> addIntervento());
            add_btn.setOnClickListener(v -> addIntervento());
        } else {
            add_btn.setVisibility(View.GONE);
            addPulsante.setVisibility(View.GONE);
        }
    }

    public void addIntervento() {
        // Starts a new intervention for this commessa, passing its id, client name and title. The
        // list here changes only on a later refresh or reload.
        WsInterventi.insertIntervento(
                this.activity,
                activity.commessa.getCommessa_id(),
                activity.commessa.getAnagrafica_ragione_sociale(),
                activity.commessa.getCommessa_id(),
                activity.commessa.getCommessa_titolo(),
                -1,
                null);
    }

    @Override
    public void onLoad() {

        // The page size comes from the "SYNCROGEST" preferences under "interventi_pagination", and
        // is 20 when unset.
        SharedPreferences preferences = activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        years = activity.getAppPreferences().getYears();

        num_elem = preferences.getInt("interventi_pagination", 20);
        // Resetting offset, finished and the list lets a repeated onLoad start again from the
        // first page.
        offset = 0;
        finished = false;
        list = new ArrayList<>();

        toggleLoader(true);

        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        // The refresh clears the list and offset before reloading, so earlier pages are not
        // appended twice.
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);
            toggleLoader(true);
            clearListData();
            loadListData();
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        lv_interventi.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        Drawable mDivider = ContextCompat.getDrawable(activity, R.drawable.divider);
        dividerItemDecoration.setDrawable(mDivider);
        // onLoad can run more than once on the same RecyclerView, and this guard stops dividers
        // from stacking.
        if (lv_interventi.getItemDecorationCount() == 0) lv_interventi.addItemDecoration(dividerItemDecoration);
        // The adapter gets the same list instance that responses append to and clearListData
        // empties in place.
        adapter = new InterventiAdapter(this.activity, list, this);
        lv_interventi.setAdapter(adapter);

        // Clearing first keeps repeated onLoad calls from stacking listeners that would each
        // request a page.
        lv_interventi.clearOnScrollListeners();
        lv_interventi.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With an empty list the last visible position is -1 and getItemCount() - 1 is
                // also -1, so this matches before any data arrives. That is why first_called is
                // checked next. With 20 items shown, position 19 matches and the offset moves from
                // 0 to 20.
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    if (!loading && !finished && first_called) {
                        offset += num_elem;
                        loadListData();
                    }
                }
            }
        });

        loadListData();

    }

    /**
     * Stops further paging after a non-success status, a parse failure or a network failure, then
     * shows the placeholder if nothing is loaded. toggleLoader(false) runs after toggleLoadMore
     * because, with finished set, toggleLoadMore shows the dialog.
     */
    public void onTaskError() {
        loading = false;
        finished = true;
        first_called = true;
        toggleLoadMore(loading);
        toggleLoader(false);
        toggleEmptyList();
    }

    private void loadListData() {
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("num", String.valueOf(num_elem)));
        params.add(new NameValue("offset", String.valueOf(offset)));
        params.add(new NameValue("tutti", "1"));
        // The year filter is sent only when the preference is non-empty. All other parameters go
        // with every page.
        if (years != null && years.length() > 0) params.add(new NameValue("years", years));
        params.add(new NameValue("commessa_id", String.valueOf(activity.commessa.getCommessaId())));

        // loading is set before the call so the scroll listener cannot start a second request for
        // the same offset.
        loading = true;
        toggleLoadMore(true);

        WsInterventi.getInterventi(params, new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject json) {
                if (responseCode == 200) {
                    try {
                        // A missing status_code throws into the catch below, and any code other
                        // than 1 goes to onTaskError.
                        int status_code = json.getInt("status_code");
                        String message = null;
                        try {
                            // message is optional; when it is missing only a stack trace is logged
                            // and parsing goes on.
                            message = json.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        switch (status_code) {
                            // SUCCESSO
                            case 1: {
                                JSONObject data = json.getJSONObject("data");
                                JSONArray obj_result = data.getJSONArray("interventi");
                                ArrayList<Intervento> listPage = new ArrayList<Intervento>();
                                for (int i = 0; i < obj_result.length(); i++) {
                                    listPage.add(new Intervento(new JSONUtil(obj_result.getJSONObject(i))));
                                }
                                // With num_elem 20, a page of 7 sets finished. A page of exactly
                                // 20 leaves paging open, and the next request may return 0 items,
                                // which then finishes it.
                                if (list != null) {
                                    list.addAll(listPage);
                                    adapter.setItems(list);
                                    adapter.notifyDataSetChanged();
                                    // a page shorter than the page size is the last one
                                    if (listPage.size() == 0 || listPage.size() < num_elem)
                                        finished = true;
                                }
                                // Same order as onTaskError: the final toggleLoader(false)
                                // dismisses the dialog that toggleLoadMore shows when finished is
                                // true.
                                loading = false;
                                toggleLoadMore(loading);
                                first_called = true;
                                toggleLoader(false);
                                toggleEmptyList();
                                break;
                            }
                            default:
                                onTaskError();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        onTaskError();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    onTaskError();
                }
            }

            @Override
            public void onFail(ApiError error) {
                // A failure with code 999 shows no toast but still ends loading through
                // onTaskError.
                if (error.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                onTaskError();
            }
        });
    }

    private void clearListData() {
        finished = false;
        offset = 0;
        // The existing list is cleared in place so the adapter's reference to it stays valid.
        if (list != null) list.clear();
        else list = new ArrayList<>();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    private void toggleEmptyList() {
        if (list != null && list.size() != 0) {
            layout_placeholder.setVisibility(View.GONE);
            swipe_layout.setVisibility(View.VISIBLE);
        } else {
            layout_placeholder.setVisibility(View.VISIBLE);
            swipe_layout.setVisibility(View.GONE);
        }
        checkBtnAddInterventi();
    }

    /**
     * When finished is true the dialog is shown whatever status is, so callers follow with
     * toggleLoader(false) when it must end hidden.
     */
    private void toggleLoadMore(Boolean status) {
        if (finished) {
            toggleLoader(true);
        } else {
            if (status) {
                toggleLoader(true);
            } else {
                toggleLoader(false);
            }
        }
    }

    private void toggleLoader(boolean status) {
        if (status) {
            activity.getSupportFragmentManager();
            LoadingDialog.getLoadingDialog(activity).show();
        } else LoadingDialog.getLoadingDialog(activity).dismiss();
    }

    @Override
    public void onLongClick(int position, Intervento entity) {

    }

    @Override
    public void onClick(int position, Intervento entity) {
        // Opens the detail of the tapped intervention through AppUtility, passing its id as a
        // string.
        AppUtility.goToDetail(this.activity, ModuleType.MOD_INTERVENTI, String.valueOf(entity.getInterventoId()));
    }

    @Override
    public void onUpdate(int position, Intervento entity) {
        // Rechecks the empty state after an item changes.
        toggleEmptyList();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum actionEnum, Intervento entity) {
        // Only a removal can empty the list, so only that action rechecks the placeholder.
        if (actionEnum == RecyclerViewOnActionEnum.remove) {
            toggleEmptyList();
        }
    }

}
