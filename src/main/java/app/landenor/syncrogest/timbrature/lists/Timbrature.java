package app.landenor.syncrogest.timbrature.lists;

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
import app.landenor.syncrogest.adapter.TimbratureAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Timbratura;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.WsTimbrature;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of timbrature with a global search, an agent filter panel, pull-to-refresh and
 * load-on-scroll.
 */
public class Timbrature extends GenericFragment implements RecyclerViewCallback<Timbratura> {

    // Define views and contexts
    public LinearLayout addNew;
    private View view;
    private Activity activity;
    private Context ctx;
    private int agente_id;
    private String agente_nome_cognome;
    // Define views
    public LinearLayout apply_filters;
    private SwipeRefreshLayout swipe_layout;
    // Define an ArrayList of Timbrature and an adapter to use with a RecyclerView instance
    private ArrayList<Timbratura> timbrature;
    private TimbratureAdapter adapter;
    private RecyclerView lista_timbrature;
    private static final int SUBSECTION_AGENTI_REQUEST = 12000;
    // Set and define search related variables (years, search string, etc.)
    private String years;
    private int offset;
    private int num_elem;
    private Boolean loading = false;
    private Boolean finished = false;
    private String find;
    private Boolean first_called = false;
    private Boolean disable_refresh = false;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Override the onCreateView method to create the view
     *
     * @param inflater           used to inflate the layout defined in fraglist_timbrature
     * @param container          used to contain the view that will be created
     * @param savedInstanceState used to save the state of the fragment
     * @return the fraglist view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fraglist_timbrature, container, false);
        activity = getActivity();

        // Load the page size, the selected years and the saved filters
        num_elem = activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE).getInt("timbrature_pagination", 20);
        years = ((MenuActivity) activity).getAppPreferences().getYears();
        offset = 0;
        loadFilters();

        timbrature = new ArrayList<Timbratura>();
        ctx = getActivity().getApplicationContext();

        // Load previously searched string
        find = ((MenuActivity) activity).getSearchedText();
        // A stored search only hides the panel here. The load itself happens in onResume with find
        // already set.
        if (!(find == null || find.trim().isEmpty()))
            hideFilters(true);

        ((MenuActivity) activity).initGlobalSearchView((MenuActivity) activity, true, new ParentLogged.OnSearchListener() {
            // hideFilters(false) resets to offset 0 and reloads with the new query.
            public void onSearch(String query) {
                find = query;
                hideFilters(false);
            }

            // Clears the query and reloads the first page without it.
            public void onCancel() {
                find = null;

                toggleLoader(true);
                clearListData();
                loadListData();
            }
        });


        // Show the loader
        toggleLoader(true);

        // Define the swipe layout and set its colors
        swipe_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        swipe_layout.setOnRefreshListener(() -> {
            // The swipe indicator is stopped at once; the loading dialog shows progress instead.
            swipe_layout.setRefreshing(false);

            toggleLoader(true);
            clearListData();
            loadListData();
        });

        addNew = (LinearLayout) view.findViewById(R.id.addNew);
        addNew.setOnClickListener(v -> addNewTimbratura());

        lista_timbrature = (RecyclerView) view.findViewById(R.id.list_timbrature);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        lista_timbrature.setLayoutManager(mLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        lista_timbrature.addItemDecoration(itemDecoration);
        adapter = new TimbratureAdapter(activity, timbrature, this);
        lista_timbrature.setAdapter(adapter);

        // Add the buttons to the bottom bar
        BottomBarView mBottomBar = (BottomBarView) view.findViewById(R.id.bottom_bar);

        mBottomBar.addButton(BottomBarButton.BACK, v -> ((MenuActivity) activity).setFirstItemMenu());

        initFilters();

        ImageView filter_btn = (ImageView) view.findViewById(R.id.sidebar_filter_btn);

        // Set the onClickListener for the filters to the toggleFilters() method
        filter_btn.setOnClickListener(v -> toggleFilters());

        if (new PermessiUtil(activity).canWriteOnTimbrature()) {
            mBottomBar.addButton(BottomBarButton.ADD, v -> addNewTimbratura());
        }

        // Set the onClickListener for the filters to the toggleFilters() method
        apply_filters = (LinearLayout) view.findViewById(R.id.apply_filters);
        apply_filters.setOnClickListener(v -> toggleFilters());

        return view;
    }

    public void addNewTimbratura() {
        Intent intent = new Intent(getActivity(), SubSectionActivity.class);
        intent.putExtra("title", getString(R.string.timbrature));
        intent.putExtra("subtitle", getString(R.string.nuova));
        intent.putExtra("module_type", ModuleType.MOD_TIMBRATURE.toString());
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_NUOVA_TIMBRATA);
        activity.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the disable_refresh variable is not true, toggle the loader, clear the current list of Timbrature and load
        // the list data
        if (!disable_refresh) {
            toggleLoader(true);
            clearListData();
            loadListData();
        }

        bindLoadOnScroll();

        // Show the current agent filter value in the view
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

        // Only a confirmed selection changes the filter; a cancelled picker keeps the previous
        // agent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // When the code corresponding to the agent selection is passed, retrieve the
                // selection and update the agent filter accordingly
                case SUBSECTION_AGENTI_REQUEST:
                    // 0 is the default, and every check treats agente_id > 0 as "filter active",
                    // so 0 means no agent.
                    agente_id = data.getIntExtra("utente_id", 0);
                    agente_nome_cognome = data.getStringExtra("utente_nome");
                    ((TextView) view.findViewById(R.id.filter_agente)).setText(agente_nome_cognome);
                    ((ImageView) view.findViewById(R.id.filter_agente_cancel)).setVisibility(View.VISIBLE);
                    break;
            }

            // Only the button colour is updated here. The list reloads when the panel is closed.
            toggleActiveFilters();
        }
    }

    /**
     * Build the HTTP parameters (num of data to fetch, offset, years to search data into
     * and the search string itself) and request the Timbrature list
     */
    private void loadListData() {
        // Create a new HTTP parameters ArrayList
        ArrayList<NameValue> fields = new ArrayList<NameValue>();
        // Add the num of data to fetch to the fields ArrayList
        fields.add(new NameValue("num", String.valueOf(num_elem)));
        // Add the offset to the fields ArrayList
        fields.add(new NameValue("offset", String.valueOf(offset)));
        // Add (if existent) the years to search into to the fields ArrayList
        if (years != null && years.length() > 0)
            fields.add(new NameValue("years", years));
        // Add (if present) the search string to the fields ArrayList
        if (find != null && find.length() > 0)
            fields.add(new NameValue("find", find));

        // Set before the request so the scroll listener and toggleFilters ignore input until the
        // response arrives.
        loading = true;

        toggleLoadMore(true);

        // Start web service request
        WsTimbrature.timbrature(fields, new ApiCallback() {
            @Override
            public void onResponse(int statusCode, JSONObject jsonResponse) {
                /*
                 * if a valid response is obtained, start processing the response, otherwise
                 * display a generic error.
                 */
                if (statusCode == 200) {
                    try {
                        int wsStatusCode = jsonResponse.getInt("status_code");
                        try {
                            jsonResponse.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (wsStatusCode == 1) {
                            // Obtain the JSONArray of Timbrature
                            JSONArray list = jsonResponse.getJSONObject("data").optJSONArray("timbrature");

                            // Initialize a temporary ArrayList of Timbrature
                            ArrayList<Timbratura> timbrature_temp = new ArrayList<Timbratura>();

                            // Parse each item and insert it into the temporary ArrayList
                            for (int i = 0; i < list.length(); i++) {
                                JSONUtil jsonUtil = new JSONUtil(list.getJSONObject(i));
                                Timbratura timbratura = new Timbratura(jsonUtil);
                                timbrature_temp.add(timbratura);
                            }
                            // Append the new items to the list shown by the adapter
                            if (timbrature != null) {
                                // Pages are appended to the same list instance the adapter holds.
                                timbrature.addAll(timbrature_temp);
                                adapter.setItems(timbrature);
                                adapter.notifyDataSetChanged();
                            }
                            // if the page is empty or smaller than num_elem, there is no more data to load
                            if (timbrature_temp.size() == 0 || timbrature_temp.size() < num_elem) {
                                finished = true;
                            }

                            loading = false;


                            toggleLoadMore(false);
                            // Until the first page (or an error) returns, scroll events on the
                            // empty list must not start a second request at offset 20.
                            first_called = true;

                            // Must follow toggleLoadMore, which shows the dialog when finished is
                            // true, so the dialog always ends dismissed.
                            toggleLoader(false);
                            toggleEmptyList();
                        } else {
                            onTaskError();
                            return;
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        onTaskError();
                        return;
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    onTaskError();
                    return;
                }
            }

            @Override
            public void onFail(ApiError e) {
                if (e.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                onTaskError();
            }
        });
    }

    /**
     * Clear the local Timbrature data contained into the adapter
     */
    private void clearListData() {
        // Resets paging state and clears the list in place, so the adapter's reference stays
        // valid.
        finished = false;
        offset = 0;

        if (timbrature != null) {
            timbrature.clear();
        } else {
            timbrature = new ArrayList<Timbratura>();
        }

        if (adapter != null) {
            adapter.setItems(timbrature);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Bind a new listener to the Timbrature list to handle the user scrolling events and load more data accordingly
     */
    private void bindLoadOnScroll() {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) lista_timbrature.getLayoutManager();
        if (layoutManager != null) {
            if (scrollListener != null)
                lista_timbrature.removeOnScrollListener(scrollListener);
            scrollListener = new RecyclerView.OnScrollListener() {
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Loads the next page only when the last row is visible, no request is in
                    // flight, more pages may exist and the first page has returned. The offset is
                    // advanced before the request, so with num_elem 20 it goes 0, 20, 40.
                    if (layoutManager.findLastVisibleItemPosition() == (adapter.getItemCount() - 1) && !loading && !finished && first_called) {
                        offset += num_elem;
                        loadListData();
                    }
                }
            };
            lista_timbrature.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Show or hide the empty list placeholder (which shows a text clarifying that there is no data available)
     * according to the amount of data available
     */
    private void toggleEmptyList() {
        LinearLayout layoutPlaceholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        // The placeholder shows only when the first page came back empty. With offset > 0, earlier
        // pages are kept on screen.
        if (offset == 0 && (timbrature == null || timbrature.size() == 0)) {
            layoutPlaceholder.setVisibility(View.VISIBLE);
            swipe_layout.setVisibility(View.GONE);
        } else {
            layoutPlaceholder.setVisibility(View.GONE);
            swipe_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggle the "load more"
     *
     * @param load is true if the data is loading, false otherwise
     */
    private void toggleLoadMore(Boolean load) {
        if (finished) {
            toggleLoader(true);
        } else {
            if (load) {
                toggleLoader(true);
            } else {
                toggleLoader(false);
            }
        }
    }

    /**
     * Toggle the loader
     *
     * @param show to show loader
     */
    private void toggleLoader(boolean show) {
        // Guard for calls made before the fragment is attached.
        if(activity != null) {
            if (show) {
                LoadingDialog.getLoadingDialog(activity).show();
            } else {
                LoadingDialog.getLoadingDialog(activity).dismiss();
            }
        }
    }

    /**
     * Color the filters button according to whether the agent filter is active
     */
    private void toggleActiveFilters() {
        ImageView filter_btn = (ImageView) view.findViewById(R.id.sidebar_filter_btn);

        if (agente_id > 0) {
            int color = ContextCompat.getColor(getActivity(), R.color.blue);
            filter_btn.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            int color = ContextCompat.getColor(getActivity(), R.color.gray);
            filter_btn.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Hide the filters on the view
     *
     * @param skip_load is true to skip loading data after hiding the filters, false to reload it
     */
    private void hideFilters(boolean skip_load) {
        // Also re-enables the onResume reload and persists the current agent filter.
        ViewGroup list_filters_container = (ViewGroup) view.findViewById(R.id.list_filters_container);
        disable_refresh = false;
        list_filters_container.setVisibility(View.GONE);
        saveFilters();

        if (!skip_load) {
            toggleLoader(true);
            clearListData();
            loadListData();
        }
    }

    /**
     * Check if filters are currently displayed; if yes, proceed with rendering them invisible;
     * if no, make them visible
     */
    private void toggleFilters() {
        ViewGroup list_filters_container = (ViewGroup) view.findViewById(R.id.list_filters_container);

        // Filters cannot be toggled while a request is in flight, so a reset cannot clear the list
        // under a page that is about to be appended.
        if (!loading) {
            if (list_filters_container.getVisibility() == View.VISIBLE) {
                disable_refresh = false;
                list_filters_container.setVisibility(View.GONE);
                saveFilters();
                toggleLoader(true);
                clearListData();
                loadListData();
            } else {
                // Opening the panel blocks the onResume reload. Closing it (above) saves the
                // filters and starts a fresh load from offset 0.
                disable_refresh = true;
                list_filters_container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Show the selected agent name and its cancel button if an agent is selected;
     * otherwise show the default text and hide the cancel button
     */
    private void initFiltersValue() {
        TextView filter_agente = (TextView) view.findViewById(R.id.filter_agente);
        ImageView filter_agente_cancel = (ImageView) view.findViewById(R.id.filter_agente_cancel);

        if (agente_id > 0) {
            filter_agente.setText(agente_nome_cognome);
            filter_agente_cancel.setVisibility(View.VISIBLE);
        } else {
            filter_agente.setText(R.string.seleziona);
            filter_agente_cancel.setVisibility(View.GONE);
        }
    }

    /**
     * Initialize the filters container
     */
    private void initFilters() {
        ViewGroup list_filters_container = (ViewGroup) view.findViewById(R.id.list_filters_container);

        // Consumes every touch so taps on the open panel do not reach the list underneath.
        list_filters_container.setOnTouchListener((v, e) -> true);

        ViewGroup reset_all_filters = (ViewGroup) view.findViewById(R.id.reset_all_filters);
        // Reset changes only the in-memory agent. It is persisted and applied when the panel
        // closes through saveFilters.
        reset_all_filters.setOnClickListener((v) -> {
            agente_id = 0;
            initFiltersValue();
            toggleActiveFilters();
        });
    }

    /**
     * Save the selected filters (for the agent) to the applications' preferences
     */
    private void saveFilters() {
        SharedPreferences settings = activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // With no agent, both keys are removed so loadFilters falls back to 0 and null. commit
        // writes synchronously.
        if (agente_id > 0) {
            editor.putInt("timbrature_filters.agente_id", agente_id);
            editor.putString("timbrature_filters.agente_nome_cognome", agente_nome_cognome);
        } else {
            editor.remove("timbrature_filters.agente_id");
            editor.remove("timbrature_filters.agente_nome_cognome");
        }
        editor.commit();
    }

    /**
     * Load the selected filters (for the agent) from the applications' preferences
     */
    private void loadFilters() {
        SharedPreferences settings = getActivity().getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        // The defaults 0 and null mean no agent filter.
        agente_id = settings.getInt("timbrature_filters.agente_id", 0);
        agente_nome_cognome = settings.getString("timbrature_filters.agente_nome_cognome", null);
    }

    /**
     * Leaves the view in the same end state as a successful load, but sets finished so scrolling
     * stops requesting. A reset by pull, search or filter clears it.
     */
    public void onTaskError() {
        finished = true;
        loading = false;
        toggleLoadMore(false);
        first_called = true;
        toggleLoader(false);
        toggleEmptyList();
    }

    @Override
    public void onClick(int position, Timbratura item) {
        // Opens the same screen as addNewTimbratura, with the tapped item passed as an extra.
        Intent intent = new Intent(getActivity(), SubSectionActivity.class);
        intent.putExtra("title", getString(R.string.timbrature));
        intent.putExtra("subtitle", getString(R.string.nuova));
        intent.putExtra("module_type", ModuleType.MOD_TIMBRATURE.toString());
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_NUOVA_TIMBRATA);
        intent.putExtra("timbratura", item);
        activity.startActivity(intent);
    }

    @Override
    public void onLongClick(int position, Timbratura item) {
    }

    @Override
    public void onUpdate(int position, Timbratura item) {
        // Items can change inside the adapter, so the placeholder is recomputed.
        toggleEmptyList();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Timbratura item) {
        if (action == RecyclerViewOnActionEnum.remove) {
            toggleEmptyList();
        }
    }
}
