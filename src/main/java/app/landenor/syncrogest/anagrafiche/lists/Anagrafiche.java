/*
 * Shows a paged, searchable list of customer records of types CLIENTE and LEAD, loaded from
 * WsClienti, with pull-to-refresh, load-on-scroll and a filter side panel. onCreateView wires the
 * views and listeners. onResume resets the list and loads the first page unless the filter panel
 * is open. Each loadListData call asks for num_elem records starting at offset and appends the
 * reply to the shared list that the adapter displays. The scroll listener moves offset forward by
 * one page when the last row becomes visible. A generation counter, bumped on every reset, makes
 * replies to superseded requests return without touching the list.
 */
package app.landenor.syncrogest.anagrafiche.lists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.adapter.AnagraficheAdapter;
import app.landenor.syncrogest.anagrafiche.activities.UpdateAnagrafica;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.CustomerType;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's RecyclerViewCallback, so row clicks, updates and removals come back to
 * this fragment.
 */
public class Anagrafiche extends GenericFragment implements RecyclerViewCallback<Anagrafica> {

    LoadingDialog pd;
    private LinearLayout addNuovo;
    private View view;
    private Activity activity;
    private SwipeRefreshLayout swipe_layout;
    private LinearLayout layout_placeholder;
    private RecyclerView lv_anagrafiche;
    private ArrayList<Anagrafica> anagrafiche;
    AnagraficheAdapter adapter;
    private String find;
    /**
     * Page size, read from the "anagrafiche_pagination" preference (default 20); it is sent as
     * "num" and also used to detect the last page.
     */
    private int num_elem;
    /**
     * Index of the first record to request. clearListData resets it to 0 and each scroll-triggered
     * load adds num_elem, so with 20 per page the third page is requested at offset 40.
     */
    private int offset;
    /**
     * True while a request is in flight; the scroll listener and toggleFilters do nothing while it
     * is set, which prevents overlapping page loads.
     */
    private Boolean loading = false;
    /**
     * Set once a page comes back short or a request fails, which stops further scroll loads until
     * clearListData clears it.
     */
    private Boolean finished = false;
    /**
     * Keeps the scroll listener from loading more pages before the first reply has arrived.
     */
    private Boolean first_called = false;
    /**
     * Set while the filter panel is open, so that resuming the fragment does not reload the list
     * behind the panel.
     */
    private Boolean disable_refresh = false;
    /**
     * Incremented by clearListData. Each request captures the current value, and its callbacks
     * return early if the value has since changed.
     */
    private int list_generation = 0;
    /**
     * Kept so bindLoadOnScroll can remove the previous listener before adding a new one; otherwise
     * every resume would stack another listener and start duplicate page loads.
     */
    private RecyclerView.OnScrollListener scroll_listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fraglist_anagrafiche, container, false);

        SharedPreferences shared_preference = this.getActivity().getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        num_elem = shared_preference.getInt("anagrafiche_pagination", 20);
        offset = 0;

        loadFilters();
        anagrafiche = new ArrayList<>();

        activity = getActivity();
        // Picks up any text already searched in the host activity. A non-empty value only hides
        // the panel with skipFiltering true, because onResume will perform the load anyway.
        find = ((MenuActivity) activity).getSearchedText();

        if (find != null && !find.trim().isEmpty()) {
            hideFilters(true);
        }

        ((MenuActivity) activity).initGlobalSearchView((MenuActivity) activity, true, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String text) {
                // A new search goes through hideFilters(false), which resets the list to offset 0
                // and reloads it with this text.
                find = text;
                hideFilters(false);
            }

            @Override
            public void onCancel() {
                // Cancelling drops the search text and reloads the unfiltered list from the first
                // page.
                find = null;
                toggleLoader(true);
                clearListData();
                loadListData();
            }
        });

        addNuovo = view.findViewById(R.id.addNuovo);
        // The add button is shown only to users who can write on customers; the bottom-bar ADD
        // button below uses the same check and opens the same screen.
        if (new PermessiUtil(activity).canWriteOnClienti()) {
            addNuovo.setVisibility(View.VISIBLE);
        } else {
            addNuovo.setVisibility(View.GONE);
        }
        addNuovo.setOnClickListener(v -> {

            Intent mIntent = new Intent(activity, UpdateAnagrafica.class);
            mIntent.putExtra("new_anagrafica_from_task", false);
            // Launched through the activity with request code 1, so any result is delivered to the
            // activity rather than to this fragment.
            activity.startActivityForResult(mIntent, 1);
        });

        toggleLoader(true);

        swipe_layout = view.findViewById(R.id.swipe_layout);
        swipe_layout.setColorSchemeResources(
                R.color.yellowDark,
                R.color.yellowDark,
                R.color.yellowDark,
                R.color.yellowDark
        );
        swipe_layout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once because progress is shown by the LoadingDialog
            // instead.
            swipe_layout.setRefreshing(false);
            toggleLoader(true);
            clearListData();
            loadListData();
        });

        PermessiUtil permessi = new PermessiUtil(activity);

        layout_placeholder = view.findViewById(R.id.layout_placeholder);
        lv_anagrafiche = view.findViewById(R.id.lista_anagrafiche);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        lv_anagrafiche.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = ContextCompat.getDrawable(activity, R.drawable.divider);
        ((DividerItemDecoration) itemDecoration).setDrawable(dividerDrawable);
        lv_anagrafiche.addItemDecoration(itemDecoration);
        adapter = new AnagraficheAdapter(activity, anagrafiche, permessi, this);
        lv_anagrafiche.setAdapter(adapter);


        BottomBarView bottom_bar = view.findViewById(R.id.bottom_bar);
        bottom_bar.addButton(BottomBarButton.BACK, view -> {
            ((MenuActivity) activity).setFirstItemMenu();
        });
        // gestione filtri
        initFilters();
        ImageView filtersButton = view.findViewById(R.id.sidebar_filter_btn);
        filtersButton.setOnClickListener(v -> {
            toggleFilters();
        });
        if(permessi.canWriteOnClienti()) {
            bottom_bar.addButton(BottomBarButton.ADD, view -> {
                Intent mIntent = new Intent(activity, UpdateAnagrafica.class);
                mIntent.putExtra("new_anagrafica_from_task", false);
                activity.startActivityForResult(mIntent, 1);
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume starts again from the first page unless the filter panel is open.
        if(!disable_refresh) {
            toggleLoader(true);
            clearListData();
            loadListData();
        }
        // Re-binding here replaces, rather than adds to, the scroll listener thanks to the stored
        // reference.
        bindLoadOnScroll();

        // gestisce l'icona del filtro
        toggleActiveFilters();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void loadListData() {
        loading = true;
        // Captured before the request so the callbacks can tell whether a reset happened while it
        // was pending.
        final int generation = list_generation;
        toggleLoadMore(loading);
        ArrayList<NameValue> filters = new ArrayList<>();
        // Query parameters: page size and offset are always sent, and "find" only when the search
        // text is non-empty; for example, page two of a search at 20 per page sends num=20,
        // offset=20, find=text.
        filters.add(new NameValue("num", String.valueOf(num_elem)));
        filters.add(new NameValue("offset", String.valueOf(offset)));
        if (find != null && find.length() > 0) {
            filters.add(new NameValue("find", find));
        }

        LoadingDialog loadingDialog = LoadingDialog.getLoadingDialog(activity);
        loadingDialog.show();

        // Both customer types are requested in one call.
        WsClienti.getClienti(new ArrayList<CustomerType>(Arrays.asList(CustomerType.CLIENTE, CustomerType.LEAD)), filters, new ApiCallback() {
            @Override
            public void onResponse(int statusCode, JSONObject response) {
                // A reply to a request made before the last clearListData is dropped here, so
                // stale pages never mix into the new list.
                if (generation != list_generation) {
                    return;
                }

                LoadingDialog loadingDialog = LoadingDialog.getLoadingDialog(activity);
                loadingDialog.dismiss();

                // Success needs HTTP 200 and a body status_code of 1. Any other body status goes
                // to Ws.checkWsStatusCode with the server message, and every path that is not a
                // success ends in onTaskError.
                if (statusCode == 200) {
                    try {
                        int status = response.getInt("status_code");
                        String msg_error = null;
                        // The message is optional; when it is missing the exception is only
                        // printed and msg_error stays null.
                        try {
                            msg_error = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (status == 1) {
                            JSONObject data = response.getJSONObject("data");
                            JSONArray data_anagrafiche = data.optJSONArray("clienti");
                            ArrayList<Anagrafica> anagrafiche_temp = new ArrayList<>();
                            for (int i = 0; i < data_anagrafiche.length(); i++) {
                                anagrafiche_temp.add(new Anagrafica(new JSONUtil(data_anagrafiche.getJSONObject(i))));
                            }
                            if (anagrafiche != null) {
                                // New rows are appended to the same list the adapter holds, so
                                // earlier pages stay visible.
                                anagrafiche.addAll(anagrafiche_temp);
                                adapter.setItems(anagrafiche);
                                adapter.notifyDataSetChanged();
                            }
                            // A short page marks the end: with num_elem 20, a reply of 13 rows
                            // sets finished and no further scroll loads happen.
                            if (anagrafiche_temp.size() == 0 || anagrafiche_temp.size() < num_elem) {
                                finished = true;
                            }
                            loading = false;
                            toggleLoadMore(loading);
                            first_called = true;

                            toggleLoader(false);
                            toggleEmptyList();

                            // Returning here skips the onTaskError call that every failure path
                            // falls through to.
                            return;
                        } else {
                            Ws.checkWsStatusCode(status, msg_error);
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
                if (generation != list_generation) {
                    return;
                }

                LoadingDialog loadingDialog = LoadingDialog.getLoadingDialog(activity);
                loadingDialog.dismiss();

                // Errors with code 999 show no toast but still reset the loading state through
                // onTaskError.
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                onTaskError();

            }
        });
    }

    private void clearListData() {
        // Bumping the generation first invalidates any request still in flight before the list is
        // emptied.
        list_generation++;
        finished = false;
        offset = 0;
        if (anagrafiche != null) {
            anagrafiche.clear();
        } else {
            anagrafiche = new ArrayList<>();
        }
        if (adapter != null) {
            adapter.setItems(anagrafiche);
            adapter.notifyDataSetChanged();
        }
    }

    private void bindLoadOnScroll() {

        LinearLayoutManager layoutManager = (LinearLayoutManager) lv_anagrafiche.getLayoutManager();
        if (layoutManager != null) {
            lv_anagrafiche.removeOnScrollListener(scroll_listener);
            lv_anagrafiche.addOnScrollListener(scroll_listener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int lastItemVisible = layoutManager.findLastVisibleItemPosition();
                    // Loads the next page only when the last adapter row is visible, no request is
                    // running, more data may exist and the first reply has arrived; offset is
                    // advanced before the call so the request asks for the following page.
                    if (lastItemVisible == adapter.getItemCount() - 1 && !loading && !finished && first_called) {
                        offset = offset + num_elem;
                        loadListData();
                    }
                }
            });
        }
    }

    private void toggleEmptyList() {
        // The placeholder replaces the list only when the first page is the current one and it
        // holds no rows.
        if (offset == 0 && (anagrafiche == null || anagrafiche.size() == 0)) {
            layout_placeholder.setVisibility(View.VISIBLE);
            swipe_layout.setVisibility(View.GONE);
        } else {
            layout_placeholder.setVisibility(View.GONE);
            swipe_layout.setVisibility(View.VISIBLE);
        }
    }

    private void toggleLoadMore(Boolean show) {
        // When finished is set this calls toggleLoader(true). Both response paths follow it with
        // toggleLoader(false), so the dialog ends up dismissed there.
        if (finished) {
            toggleLoader(true);
        } else {
            if (show) {
                toggleLoader(true);
            } else {
                toggleLoader(false);
            }
        }
    }

    /**
     * Shows or hides the dialog returned by LoadingDialog.getLoadingDialog for the host activity.
     */
    private void toggleLoader(boolean show) {
        if (show) {
            LoadingDialog loadingDialog = LoadingDialog.getLoadingDialog(activity);
            loadingDialog.show();
        } else {
            LoadingDialog loadingDialog = LoadingDialog.getLoadingDialog(activity);
            loadingDialog.dismiss();
        }
    }

    /**
     * Metodo per gestire l'icona dei filtri
     */
    private void toggleActiveFilters() {
        ImageView filtersButton = view.findViewById(R.id.sidebar_filter_btn);
    }

    private void hideFilters(boolean skipFiltering) {
        ViewGroup filters_container = (ViewGroup) view.findViewById(R.id.list_filters_container);
        // Clearing the flag lets later resumes reload again now that the panel is closed.
        disable_refresh = false;
        filters_container.setVisibility(View.GONE);
        saveFilters();
        if (!skipFiltering) {
            toggleLoader(true);
            clearListData();
            loadListData();
        }
    }

    /**
     * Metodo per gestire i filtri (sidebar)
     */
    private void toggleFilters() {
        ViewGroup filters_container = (ViewGroup) view.findViewById(R.id.list_filters_container);

        // Clicks are ignored while a page is loading, so the panel cannot be toggled in the middle
        // of a request.
        if (!loading) {
            if (filters_container.getVisibility() == View.VISIBLE) {
                // Closing the panel saves the filters and reloads from the first page. Opening it
                // only sets disable_refresh, so nothing is reloaded while it is open.
                disable_refresh = false;
                filters_container.setVisibility(View.GONE);
                saveFilters();
                toggleLoader(true);
                clearListData();
                loadListData();
            } else {
                disable_refresh = true;
                filters_container.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initFilters() {
        // disattiva il bubbling/capturing del touch
        ViewGroup filters_container = view.findViewById(R.id.list_filters_container);
        // Returning true consumes every touch on the panel, so taps do not fall through to the
        // list underneath.
        filters_container.setOnTouchListener((v, event) -> true);

        // click sull'overlay
        ViewGroup filters_overlay = view.findViewById(R.id.list_filters_overlay);
        // Tapping the dimmed overlay closes the panel through the same path as the filter button,
        // including the reload.
        filters_overlay.setOnClickListener(v -> {
            toggleFilters();
        });

        // bottone di reset dei filtri
        ViewGroup reset_filters = view.findViewById(R.id.reset_all_filters);
        reset_filters.setOnClickListener(v -> {
            toggleActiveFilters();
        });
    }

    /**
     * Metodo per salvare i filtri (preferenze)
     */
    private void saveFilters() {
        Context context = activity;
        SharedPreferences shared_preference = context.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared_preference.edit();

        editor.commit();
    }

    private void loadFilters() {
        Context context = getActivity();
        SharedPreferences shared_preference = context.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
    }

    /**
     * On failure, marking the list finished and first_called stops scroll retries, and the
     * empty-state check then decides between the placeholder and the list.
     */
    public void onTaskError() {
        finished = true;
        loading = false;
        first_called = true;
        this.toggleLoadMore(loading);
        toggleLoader(false);
        this.toggleEmptyList();
    }

    @Override
    public void onClick(int position, Anagrafica object) {
        // apre il dettaglio della risorsa
        AppUtility.goToDetail(activity, ModuleType.MOD_CLIENTI, String.valueOf(object.getAnagraficaId()));
    }

    @Override
    public void onLongClick(int position, Anagrafica object) {
    }

    @Override
    public void onUpdate(int position, Anagrafica object) {
        // An adapter update can change the row count, so the placeholder visibility is checked
        // again.
        toggleEmptyList();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Anagrafica object) {
        // Only removals can empty the list, so only they trigger the placeholder check.
        if (action == RecyclerViewOnActionEnum.remove) {
            toggleEmptyList();
        }
    }

}
