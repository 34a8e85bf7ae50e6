/*
 * Shows a paginated list of CRM opportunities, filtered by agent, status and source plus an
 * optional search text. Filters are read from SharedPreferences when the view is created, edited
 * in a side panel through picker activities, and saved again when the panel closes. Every reload
 * goes the same way: clearListData resets offset and flags, then loadListData posts the filters to
 * WsCrm.listOpportunities and appends the parsed page. The scroll listener asks for the next page
 * by moving offset forward by one page size. The flags loading, finished and first_called, shared
 * between these paths, decide when another page may be requested.
 */
package app.landenor.syncrogest.crm.lists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.OpportunitAdapter;
import app.landenor.syncrogest.crm.activities.UpdateCrm;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Fonte;
import app.landenor.syncrogest.entities.Opportunita;
import app.landenor.syncrogest.entities.Stato;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCrm;
import app.landenor.syncrogest.webservice.WsUtenti;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row events back from OpportunitAdapter through RecyclerViewCallback, so clicks and
 * removals in the list reach this fragment.
 */
public class Crm extends GenericFragment implements RecyclerViewCallback<Opportunita> {

    /**
     * Request codes for the three picker activities; onActivityResult uses them to tell which
     * filter the returned extras belong to.
     */
    private static final int SUBSECTION_AGENTI_REQUEST     = 12000;
    private static final int SUBSECTION_STATI_REQUEST      = 14000;
    private static final int SUBSECTION_FONTE_REQUEST      = 15000;

    private View                  view;
    private Activity              activity;
    private Context               ctx;
    public LinearLayout           addNewTask;
    private RecyclerView          lista_crm;
    private OpportunitAdapter     adapter;
    private ArrayList<Opportunita> opportunita;

    private SwipeRefreshLayout  swipe_layout;

    /**
     * Paging guards: loading blocks overlapping requests, finished stops further pages, and
     * first_called keeps the scroll listener idle until a first response or error has arrived.
     */
    private Boolean loading = false;
    private Boolean finished = false;
    private Boolean first_called = false;
    /**
     * Page size and the index of the first row to request; offset grows by num_elem per page, so
     * the third page of 20 asks for offset 40.
     */
    private int num_elem;
    private int offset;
    private String years;
    private String find;
    public LinearLayout apply_filters;

    private ArrayList<Utente> agenti;
    /**
     * An agent id of 0 means no agent filter; the name is kept alongside it only for display and
     * saving.
     */
    private int agente_id;
    private String agente_nome_cognome;

    private ArrayList<Stato> stati;
    /**
     * Unlike the agent and source ids, any non-zero status id counts as an active filter, negative
     * values included.
     */
    private int stato_id;
    private String stato_nome;

    private ArrayList<Fonte> fonti;
    private int fonte_id;
    private String fonte_nome;

    /**
     * Set while the filter panel is open so that onResume, which runs again on return from a
     * picker activity, does not reload the list underneath the open panel.
     */
    private Boolean disable_refresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fraglist_crm, container, false);
        activity = getActivity();

        // Page size comes from the shared preferences, 20 when no value was stored.
        SharedPreferences prefs = activity.getSharedPreferences("SYNCROGEST", Activity.MODE_PRIVATE);
        num_elem = prefs.getInt("opportunita_pagination", 20);
        years = ((MenuActivity)activity).getAppPreferences().getYears();
        offset = 0;

        // Saved filters must be restored before the first request, because loadListData reads the
        // id fields directly.
        loadFilters();

        opportunita = new ArrayList<>();
        ctx = getActivity().getApplicationContext();

        // When search text is already present on entry, the panel is closed and filters saved
        // without loading here; the first load then happens in onResume.
        find = ((MenuActivity) activity).getSearchedText();
        if ( find != null && !find.trim().isEmpty() ) {
            hideFilters(true);
        }

        ((MenuActivity) activity).initGlobalSearchView((MenuActivity) activity, true, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(final String query) {
                // A new search closes the panel, saves the filters and reloads from offset 0 with
                // the query as the find parameter.
                find = query;
                hideFilters(false);
            }

            @Override
            public void onCancel() {
                // Clearing the search drops find, so the next request omits it and returns the
                // unsearched list from the first page.
                find = null;
                toggleLoader(true);
                clearListData();
                loadListData();
            }
        });

        // Only the loader is shown here; the first page is actually requested by onResume, which
        // runs after this view is created.
        toggleLoader(true);

        swipe_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipe_layout.setColorSchemeResources(
                R.color.yellowDark,
                R.color.yellowDark,
                R.color.yellowDark,
                R.color.yellowDark
        );
        // The swipe spinner is stopped at once and the loading dialog takes over, then the list is
        // rebuilt from the first page.
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);
            toggleLoader(true);
            clearListData();
            loadListData();
        });

        addNewTask = (LinearLayout) view.findViewById(R.id.addNewTask);
        // Starts the editor with an empty Opportunita; the result is requested through the
        // activity, not through this fragment.
        addNewTask.setOnClickListener(v -> {
            Intent i = new Intent(activity, UpdateCrm.class);
            Opportunita opt = new Opportunita();
            i.putExtra("opportunita", opt);
            activity.startActivityForResult(i, 9830);
        });

        lista_crm = (RecyclerView) view.findViewById(R.id.lista_crm);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        lista_crm.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        ((DividerItemDecoration) itemDecoration).setDrawable( ContextCompat.getDrawable(activity, R.drawable.divider ) );
        lista_crm.addItemDecoration(itemDecoration);

        adapter = new OpportunitAdapter(activity, opportunita, this);
        lista_crm.setAdapter(adapter);
        // Must run after setLayoutManager, since the listener reads the LinearLayoutManager back
        // from the RecyclerView and is skipped when it is null.
        bindLoadOnScroll();

        BottomBarView bottomBar = (BottomBarView) view.findViewById(R.id.bottom_bar);
        bottomBar.addButton(BottomBarButton.BACK, v -> {
            ((MenuActivity)activity).setFirstItemMenu();
        });

        initFilters();
        ((ImageView)view.findViewById(R.id.sidebar_filter_btn)).setOnClickListener(v -> {
            toggleFilters();
        });

        PermessiUtil permessi = new PermessiUtil(activity);
        // The add button appears only for users allowed to write on the CRM; the addNewTask view
        // above is wired regardless.
        if (permessi.canWriteOnCrm()) {
            bottomBar.addButton(BottomBarButton.ADD, v -> {
                WsCrm.insertOpportunitaActivity(activity, null);
            });
        }

        permessi.isSuperUser();

        apply_filters = view.findViewById(R.id.apply_filters);
        apply_filters.setOnClickListener(v -> {
            toggleFilters();
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the whole list on every resume unless the filter panel is open, then redraws the
        // filter labels and the filter icon colour from the current fields.
        if (!disable_refresh) {
            toggleLoader(true);
            clearListData();
            loadListData();
        }
        initFiltersValue();
        toggleActiveFilters();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed selections are applied; the list is not reloaded here, the new filter
        // takes effect when the panel is closed.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SUBSECTION_AGENTI_REQUEST:
                    agente_id           = data.getIntExtra("utente_id", 0);
                    agente_nome_cognome = data.getStringExtra("utente_nome");

                    TextView       filter_agente        = (TextView)       view.findViewById(R.id.filter_agente);
                    ImageView      filter_agente_cancel = (ImageView)      view.findViewById(R.id.filter_agente_cancel);

                    filter_agente.setText(agente_nome_cognome);
                    filter_agente_cancel.setVisibility(View.VISIBLE);
                    break;

                case SUBSECTION_STATI_REQUEST:
                    stato_id           = data.getIntExtra("stato_id", 0);
                    stato_nome         = data.getStringExtra("stato_nome");

                    // The label shown is looked up through Ws.getStringResourceByName with the
                    // lower-cased status name, not the raw name from the picker.
                    String stato_nome_tradotto = Ws.getStringResourceByName(activity, "key_opportunita_stato", stato_nome.toLowerCase());

                    ((TextView)  view.findViewById(R.id.filter_stato)).setText(stato_nome_tradotto);

                    ((ImageView)view.findViewById(R.id.filter_stato_cancel)).setVisibility(View.VISIBLE);
                    break;

                case SUBSECTION_FONTE_REQUEST:
                    fonte_id   = data.getIntExtra("fonte_id", 0);
                    fonte_nome = data.getStringExtra("fonte_nome");

                    String fonte_nome_tradotto = Ws.getStringResourceByName(activity, "key_opportunita_fonte", fonte_nome.toLowerCase());

                    ((TextView)  view.findViewById(R.id.filter_fonte)).setText(fonte_nome_tradotto);
                    ((ImageView) view.findViewById(R.id.filter_fonte_cancel)).setVisibility(View.VISIBLE);
                    break;
            }

            toggleActiveFilters();
        }
    }

    /**
     * Builds the request from the current fields; num and offset are always sent, the other
     * parameters only when set, so an empty find or zero id sends no parameter at all.
     */
    private void loadListData() {
        ArrayList<NameValue> postData = new ArrayList<NameValue>();
        postData.add(new NameValue("num", String.valueOf(num_elem)));
        postData.add(new NameValue("offset", String.valueOf(offset)));
        if (years != null && years.length() > 0) postData.add(new NameValue("years", years));
        if (find != null && find.length() > 0) postData.add(new NameValue("find", find));

        // Agent and source need a positive id, status only a non-zero one, matching
        // toggleActiveFilters and saveFilters.
        if (agente_id > 0) postData.add(new NameValue("agente_id", String.valueOf(agente_id)));
        if (stato_id != 0) postData.add(new NameValue("stato_id", String.valueOf(stato_id)));
        if (fonte_id > 0) postData.add(new NameValue("fonte_id", String.valueOf(fonte_id)));

        // Set before the call so the scroll listener and toggleFilters refuse to act until the
        // response or failure resets it.
        loading = true;
        toggleLoadMore(true);

        WsCrm.listOpportunities(postData, new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject jObject) {
                if (code == HttpURLConnection.HTTP_OK) {
                    try {
                        int status_code = jObject.getInt("status_code");
                        String message = null;
                        try {
                            message = jObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only status 1 counts as success; any other value falls out of the try
                        // and ends in onTaskError without a message.
                        if (status_code == 1) {
                            JSONObject data = jObject.getJSONObject("data");
                            JSONArray opportunita_array = data.optJSONArray("opportunita");

                            ArrayList<Opportunita> temp_opportunita = new ArrayList<>();
                            for (int i = 0; i < opportunita_array.length(); i++) {
                                JSONObject opportunita_json = opportunita_array.getJSONObject(i);
                                JSONUtil json = new JSONUtil(opportunita_json);
                                // Inside the loop this local name hides the field; after the loop,
                                // opportunita refers to the field list again, which is what
                                // receives addAll.
                                Opportunita opportunita = new Opportunita(json);
                                temp_opportunita.add(opportunita);
                            }

                            if (opportunita != null) {
                                opportunita.addAll(temp_opportunita);
                                adapter.setItems(opportunita);
                                adapter.notifyDataSetChanged();
                            }

                            //finisce se ho caricato 0 opportunità oppure meno del limite impostato
                            if (temp_opportunita.size() == 0 || temp_opportunita.size() < num_elem) {
                                // A short page ends paging: with num_elem 20, a reply of 7 rows
                                // sets finished, while a full 20 leaves more to fetch.
                                finished = true;
                            }
                            // The order matters: toggleLoadMore shows the loader whenever finished
                            // is true, so the toggleLoader(false) that follows is what finally
                            // dismisses it.
                            loading = false;
                            toggleLoadMore(false);
                            first_called = true;
                            toggleLoader(false);

                            toggleEmptyList();

                            return;
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                // Reached on HTTP errors, JSON errors and non-success status codes, all ending
                // paging the same way.
                onTaskError();
            }

            @Override
            public void onFail(ApiError error) {
                // A failure with code 999 ends paging without a toast; every other code also shows
                // the generic error.
                if ( error.getCode() != 999 ) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                onTaskError();
            }
        });
    }

    /**
     * Resets paging so the next loadListData starts from offset 0 with finished cleared; the list
     * is emptied in place when it exists, and the adapter is re-pointed at it and redrawn.
     */
    private void clearListData() {
        finished = false;
        offset = 0;

        if (opportunita != null) {
            opportunita.clear();
        } else {
            opportunita = new ArrayList<>();
        }

        if (adapter != null) {
            adapter.setItems(opportunita);
            adapter.notifyDataSetChanged();
        }
    }

    private void bindLoadOnScroll() {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) lista_crm.getLayoutManager();
        if (layoutManager != null) {
            lista_crm.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int lastVisible = layoutManager.findLastVisibleItemPosition();

                    // Fires only when the last row is visible, no request is running, more pages
                    // may exist and a first response has arrived; offset is advanced before the
                    // call so the request asks for the next page.
                    if (lastVisible == (adapter.getItemCount() - 1) && !loading && !finished && first_called) {
                        offset += num_elem;
                        loadListData();
                    }
                }
            });
        }
    }

    private void toggleEmptyList() {
        LinearLayout layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        // The placeholder replaces the list only when nothing is loaded and paging is still on the
        // first page; after paging, an empty list keeps the list view shown.
        if (offset == 0 && (opportunita == null || opportunita.size() == 0)) {
            layout_placeholder.setVisibility(View.VISIBLE);
            swipe_layout.setVisibility(View.GONE);
        } else {
            layout_placeholder.setVisibility(View.GONE);
            swipe_layout.setVisibility(View.VISIBLE);
        }
    }

    private void toggleLoadMore(Boolean loading_more) {
        // Once finished is true this always shows the loader, whatever the argument, so callers
        // that end paging dismiss it afterwards themselves.
        if (finished) {
            toggleLoader(true);
        } else {
            if (loading_more) {
                toggleLoader(true);
            } else {
                toggleLoader(false);
            }
        }
    }

    private void toggleLoader(boolean show_loader) {
        if (activity != null) {
            if (show_loader) {
                LoadingDialog.getLoadingDialog(activity).show();
            } else {
                LoadingDialog.getLoadingDialog(activity).dismiss();
            }
        }
    }

    private void toggleActiveFilters() {
        ImageView sidebar_filter_btn = (ImageView) view.findViewById(R.id.sidebar_filter_btn);
        // The filter icon is tinted blue while any of the three filters is active and gray
        // otherwise, using the same id rules as the request.
        if (fonte_id > 0 || agente_id > 0 || stato_id != 0) {
            sidebar_filter_btn.setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue), PorterDuff.Mode.SRC_IN);
        } else {
            sidebar_filter_btn.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Always closes the panel and saves the filters; cancel true skips the reload, leaving it to
     * the caller or to onResume.
     */
    private void hideFilters(boolean cancel){
        ViewGroup list_filters_container = (ViewGroup)view.findViewById(R.id.list_filters_container);

        disable_refresh = false;
        list_filters_container.setVisibility(View.GONE);
        saveFilters();

        if ( !cancel ) {
            toggleLoader(true);
            clearListData();
            loadListData();
        }

    }

    private void toggleFilters() {
        ViewGroup list_filters_container = (ViewGroup)view.findViewById(R.id.list_filters_container);
        // Ignored while a page is loading. Closing the panel saves the filters and reloads from
        // the first page; opening it sets disable_refresh so resumes from the pickers keep the
        // list as it is.
        if (loading) return;

        if (list_filters_container.getVisibility() == View.VISIBLE) {
            disable_refresh = false;
            list_filters_container.setVisibility(View.GONE);
            saveFilters();
            toggleLoader(true);
            clearListData();
            loadListData();
        } else {
            disable_refresh = true;
            list_filters_container.setVisibility(View.VISIBLE);
        }
    }

    private void initFiltersValue() {
        TextView       filter_agente        = (TextView)       view.findViewById(R.id.filter_agente);
        ImageView      filter_agente_cancel = (ImageView)      view.findViewById(R.id.filter_agente_cancel);

        if (agente_id > 0) {
            filter_agente.setText(agente_nome_cognome);
            filter_agente_cancel.setVisibility(View.VISIBLE);
        } else {
            filter_agente.setText(R.string.seleziona);
            filter_agente_cancel.setVisibility(View.GONE);
        }

        TextView       filter_stato        = (TextView)       view.findViewById(R.id.filter_stato);
        ImageView      filter_stato_cancel = (ImageView)      view.findViewById(R.id.filter_stato_cancel);

        // Relies on stato_nome being set whenever stato_id is non-zero; saveFilters, loadFilters
        // and the picker result always store both together.
        if (stato_id != 0) {

            String stato_nome_tradotto = Ws.getStringResourceByName(activity, "key_opportunita_stato", stato_nome.toLowerCase());

            filter_stato.setText(stato_nome_tradotto);
            filter_stato_cancel.setVisibility(View.VISIBLE);
        } else {
            filter_stato.setText(R.string.seleziona);
            filter_stato_cancel.setVisibility(View.GONE);
        }

        TextView       filter_fonte        = (TextView)       view.findViewById(R.id.filter_fonte);
        ImageView      filter_fonte_cancel = (ImageView)      view.findViewById(R.id.filter_fonte_cancel);

        if (fonte_id > 0) {

            String fonte_nome_tradotto = Ws.getStringResourceByName(activity, "key_opportunita_fonte", fonte_nome.toLowerCase());

            filter_fonte.setText(fonte_nome_tradotto);
            filter_fonte_cancel.setVisibility(View.VISIBLE);
        } else {
            filter_fonte.setText(R.string.seleziona);
            filter_fonte_cancel.setVisibility(View.GONE);
        }
    }

    private void initFilters() {
        ViewGroup list_filters_container = (ViewGroup) view.findViewById(R.id.list_filters_container);
        // Returning true consumes every touch on the panel so it does not pass through to the list
        // behind it.
        list_filters_container.setOnTouchListener((view1, motionEvent) -> {
            return true;
        });

        ViewGroup reset_all_filters = (ViewGroup) view.findViewById(R.id.reset_all_filters);
        // Only the ids are cleared; the names stay in the fields but are ignored because every
        // check looks at the ids. The list reloads when the panel closes.
        reset_all_filters.setOnClickListener(view1 -> {
            fonte_id = 0;
            agente_id  = 0;
            stato_id = 0;

            initFiltersValue();
            toggleActiveFilters();
        });

        ViewGroup filter_stato_container = (ViewGroup) view.findViewById(R.id.filter_stato_container);
        filter_stato_container.setOnClickListener(view1 -> {
            // Statuses are fetched once and kept in stati; later taps reuse the cached list unless
            // it came back empty.
            if ( stati == null || stati.size() == 0 ) {
                LoadingDialog.getLoadingDialog(activity).show();
                WsCrm.listStatiOpportunita(new ApiCallback() {
                    @Override
                    public void onResponse(int httpCode, JSONObject responseBody) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        if (httpCode == HttpURLConnection.HTTP_OK) {
                            try {
                                int status_code = responseBody.getInt("status_code");

                                if (status_code == 1) {
                                    JSONObject data = responseBody.getJSONObject("data");

                                    JSONArray stati_array = data.optJSONArray("stati");
                                    ArrayList<Stato> temp_stati = new ArrayList<>();
                                    for (int i = 0; i < stati_array.length(); i++) {
                                        Stato stato = new Stato((new JSONUtil(stati_array.getJSONObject(i))), ModuleType.MOD_OPPORTUNITA);
                                        temp_stati.add(stato);
                                    }
                                    stati = temp_stati;

                                    openStatiDialog();
                                    return;
                                } else {
                                    Ws.checkWsStatusCode(status_code, null);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if ( error.getCode() != 999 ) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                openStatiDialog();
            }
        });

        ImageView filter_stato_cancel = (ImageView) view.findViewById(R.id.filter_stato_cancel);
        filter_stato_cancel.setOnClickListener(view1 -> {
            stato_id = 0;

            ((TextView) view.findViewById(R.id.filter_stato)).setText(R.string.seleziona);
            view1.setVisibility(View.GONE);

            toggleActiveFilters();
        });

        ViewGroup filter_agente_container = (ViewGroup) view.findViewById(R.id.filter_agente_container);
        filter_agente_container.setOnClickListener(view1 -> {
            // Unlike statuses, the user list is fetched again on every tap and replaces agenti
            // before the picker opens.
            LoadingDialog.getLoadingDialog(activity).show();
            WsUtenti.getUtenti(new ApiCallback() {
                @Override
                public void onResponse(int httpCode, JSONObject responseBody) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();

                    if (httpCode == HttpURLConnection.HTTP_OK) {
                        try {
                            int status_code = responseBody.getInt("status_code");
                            String message = null;
                            try {
                                message = responseBody.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (status_code == 1) {
                                agenti = new ArrayList<>();

                                JSONObject data = responseBody.getJSONObject("data");
                                JSONArray utenti_array = data.optJSONArray("utenti");
                                for (int i = 0; i < utenti_array.length(); i++) {
                                    Utente agente = new Utente((new JSONUtil(utenti_array.getJSONObject(i))));

                                    agenti.add(agente);
                                }

                                openUtentiDialog();
                            } else {
                                Ws.checkWsStatusCode(status_code, message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if ( error.getCode() != 999 ) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });

        ImageView filter_agente_cancel = (ImageView) view.findViewById(R.id.filter_agente_cancel);
        filter_agente_cancel.setOnClickListener(view1 -> {
            agente_id = 0;

            ((TextView) view.findViewById(R.id.filter_agente)).setText(R.string.seleziona);
            view1.setVisibility(View.GONE);

            toggleActiveFilters();
        });

        ViewGroup filter_fonte_container = (ViewGroup) view.findViewById(R.id.filter_fonte_container);
        filter_fonte_container.setOnClickListener(view1 -> {
            LoadingDialog.getLoadingDialog(activity).show();
            WsCrm.listFonti(new ApiCallback() {
                @Override
                public void onResponse(int httpCode, JSONObject responseBody) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();

                    if (httpCode == HttpURLConnection.HTTP_OK) {
                        try {
                            int status_code = responseBody.getInt("status_code");

                            // Status codes 1 and 20 both open the picker; any other code dismisses
                            // the loader and shows nothing.
                            if (status_code == 1 || status_code == 20) {
                                ArrayList<Fonte> temp_fonti = new ArrayList<>();

                                try {
                                    JSONObject data = responseBody.getJSONObject("data");
                                    JSONArray fonti_array = data.optJSONArray("fonti");
                                    for (int i = 0; fonti_array != null && i < fonti_array.length(); i++) {
                                        Fonte fonte = new Fonte((new JSONUtil(fonti_array.getJSONObject(i))));

                                        temp_fonti.add(fonte);
                                    }

                                } catch (JSONException e) {
                                    // nessuna fonte disponibile: si apre la lista vuota
                                }

                                // A missing data object or fonti array leaves temp_fonti empty, so
                                // the picker opens with an empty list instead of failing.
                                fonti = temp_fonti;

                                openFontiDialog();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if ( error.getCode() != 999 ) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });

        ImageView filter_fonte_cancel = (ImageView) view.findViewById(R.id.filter_fonte_cancel);
        filter_fonte_cancel.setOnClickListener(view1 -> {
            fonte_id = 0;

            ((TextView) view.findViewById(R.id.filter_fonte)).setText(R.string.seleziona);
            view1.setVisibility(View.GONE);

            toggleActiveFilters();
        });
    }

    private void openUtentiDialog() {
        Intent i = new Intent(activity, SubSectionActivity.class);
        i.putExtra("title_id", R.string.opportunita_allcaps);
        i.putExtra("subtitle_id", R.string.agente);
        i.putExtra("info_id", R.string.seleziona_agente);
        i.putExtra("flag_fragment", SubSectionActivity.FLAG_UTENTI);
        i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_CRM);
        // The full user list and the current agent id go to the picker so it can mark the
        // selection; the choice returns as utente_id and utente_nome.
        i.putExtra("utenti", agenti);
        i.putExtra("utente_id", agente_id);
        startActivityForResult(i, SUBSECTION_AGENTI_REQUEST);
    }

    private void openStatiDialog() {
        Intent i = new Intent(activity, SubSectionActivity.class);
        i.putExtra("title_id", R.string.opportunita_allcaps);
        i.putExtra("subtitle_id", R.string.status);
        i.putExtra("info_id", R.string.seleziona_stato_opportunita);
        i.putExtra("flag_fragment", SubSectionActivity.FLAG_STATI);
        i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_CRM);
        i.putExtra("stati", stati);
        i.putExtra("stato_id", stato_id);
        startActivityForResult(i, SUBSECTION_STATI_REQUEST);
    }

    private void openFontiDialog() {
        Intent i = new Intent(activity, SubSectionActivity.class);
        i.putExtra("title_id", R.string.opportunita_allcaps);
        i.putExtra("subtitle_id", R.string.fonte);
        i.putExtra("info_id", R.string.seleziona_la_fonte);
        i.putExtra("flag_fragment", SubSectionActivity.FLAG_FONTE);
        i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_CRM);
        i.putExtra("fonti", fonti);
        i.putExtra("fonte_id", fonte_id);
        startActivityForResult(i, SUBSECTION_FONTE_REQUEST);
    }

    /**
     * Writes each filter id with its name, or removes both keys when that filter is unset, so a
     * later loadFilters reads them back as 0 and null.
     */
    private void saveFilters() {
        // shared preferences
        SharedPreferences prefs = activity.getSharedPreferences("SYNCROGEST", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (fonte_id > 0) {
            editor.putInt("opportunita_filters.fonte_id", fonte_id);
            editor.putString("opportunita_filters.fonte_nome", fonte_nome);
        } else {
            editor.remove("opportunita_filters.fonte_id");
            editor.remove("opportunita_filters.fonte_nome");
        }

        if (agente_id > 0) {
            editor.putInt("opportunita_filters.agente_id", agente_id);
            editor.putString("opportunita_filters.agente_nome_cognome", agente_nome_cognome);
        } else {
            editor.remove("opportunita_filters.agente_id");
            editor.remove("opportunita_filters.agente_nome_cognome");
        }

        if (stato_id != 0) {
            editor.putInt("opportunita_filters.stato_id", stato_id);
            editor.putString("opportunita_filters.stato_nome", stato_nome);
        } else {
            editor.remove("opportunita_filters.stato_id");
            editor.remove("opportunita_filters.stato_nome");
        }

        // commit writes synchronously, so the saved filters are on disk before the reload that
        // usually follows.
        editor.commit();
    }

    private void loadFilters() {
        // shared preferences
        SharedPreferences prefs = getActivity().getSharedPreferences("SYNCROGEST", Activity.MODE_PRIVATE);

        // Missing keys give id 0 and a null name, which every check treats as no filter.
        agente_id           = prefs.getInt("opportunita_filters.agente_id", 0);
        agente_nome_cognome = prefs.getString("opportunita_filters.agente_nome_cognome", null);

        stato_id            = prefs.getInt("opportunita_filters.stato_id", 0);
        stato_nome          = prefs.getString("opportunita_filters.stato_nome", null);

        fonte_id            = prefs.getInt("opportunita_filters.fonte_id", 0);
        fonte_nome          = prefs.getString("opportunita_filters.fonte_nome", null);
    }

    @Override
    public void onUpdate(int position, Opportunita data) {
        // Re-checks the empty placeholder after the adapter reports a change to a row.
        toggleEmptyList();
    }

    @Override
    public void onLongClick(int position, Opportunita data) {

    }

    @Override
    public void onClick(int position, Opportunita data) {
        // Opens the opportunity detail, passing the opportunity id as a string.
        AppUtility.goToDetail(activity, ModuleType.MOD_OPPORTUNITA, String.valueOf(data.getOpportunita_id()));
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Opportunita data) {
        if (action == RecyclerViewOnActionEnum.remove) {
            toggleEmptyList();
        }
    }

    /**
     * Treats any failure as the end of paging: finished stays true until clearListData resets it,
     * so scrolling requests nothing more until a refresh.
     */
    public void onTaskError() {
        finished = true;
        loading = false;
        toggleLoadMore(false);
        first_called = true;
        toggleLoader(false);

        toggleEmptyList();
    }
}
