/*
 * Shows a paged, pull-to-refresh list of contacts from the contacts web service, narrowed by the
 * activity's global search text and by an optional customer filter kept in the "SYNCROGEST"
 * preferences. Each load sends num_elem and offset, adds the returned page to the contatti list
 * that the adapter shows, and marks the list finished once a page comes back short or a call
 * fails. Scrolling to the last row then asks for the next page. The customer filter is picked in a
 * SubSectionActivity started for result, and the disable_refresh flag stops onResume from
 * reloading while the filter panel is open. Tapping a row fetches the full contact before opening
 * its detail screen.
 */
package app.landenor.syncrogest.contatto.lists;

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
import android.widget.RelativeLayout;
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
import app.landenor.syncrogest.adapter.ContattiAdapter;
import app.landenor.syncrogest.contatto.activities.DettaglioContatto;
import app.landenor.syncrogest.contatto.activities.UpdateContatto;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Contatto;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.CustomerType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;
import app.landenor.syncrogest.webservice.WsContatti;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the adapter's callback, so row taps, updates and removals arrive in
 * onClick, onUpdate and onAction below.
 */
public class Contatti extends GenericFragment implements RecyclerViewCallback<Contatto> {

    // ------------------------- REQUEST CODE -------------------------------- //
    private final static int SUBSECTION_ANAGRAFICHE_REQUEST = 11000;

    // ---------------------------- VIEWS ---------------------------//
    private View view;

    // ---------------------------- ACTIVITY/CONTEXT ---------------------------//
    private Context ctx;
    /**
     * Built once in onCreateView over the same contatti list instance, which clearListData empties
     * in place rather than replacing while it exists.
     */
    ContattiAdapter adapter;
    /**
     * Its layout manager is read back in bindLoadOnScroll to detect when the last row becomes
     * visible.
     */
    private RecyclerView lv_contatti;
    /**
     * Hidden by toggleEmptyList when the first page comes back empty, with layout_placeholder
     * shown in its place.
     */
    private SwipeRefreshLayout swipe_layout;
    /**
     * Shown only when PermessiUtil grants write access to contacts.
     */
    LinearLayout addContatto;

    private Activity activity;
    LinearLayout layout_placeholder;

    // ----------------------- MODELS ------------------------ //
    private ArrayList<Contatto> contatti;
    /**
     * Customer list for the filter picker, fetched on first use and reused while it is non-empty.
     */
    private ArrayList<Anagrafica> anagrafiche;
    /**
     * Selected customer filter; 0 or less means no filter, and only positive values are sent to
     * the service or saved to preferences.
     */
    private int anagrafica_id;
    private String anagrafica_ragione_sociale;
    /**
     * Page size read from the preferences key contatti_pagination, default 20; it is also the step
     * added to offset for each further page.
     */
    private int num_elem;

    // ---------------------------- FLAGS ----------------------------- //
    private Boolean loading = false;
    /**
     * Set when a page is shorter than num_elem or a call fails; it blocks further paging until
     * clearListData resets it.
     */
    private Boolean finished = false;
    /**
     * Stays false until the first response or failure arrives, so the scroll listener cannot ask
     * for page two before page one returns.
     */
    private Boolean first_called = false;
    /**
     * True while the filter panel is open, so onResume after returning from the customer picker
     * keeps the current list instead of reloading it.
     */
    private Boolean disable_refresh = false;

    // ------------------------------ OTHER ---------------------------- //
    private String find;
    /**
     * Row index of the first item of the page being requested; toggleEmptyList shows the
     * placeholder only when it is 0.
     */
    private int offset;
    /**
     * Tapping it closes the open filter panel through toggleFilters, which saves the filters and
     * reloads.
     */
    RelativeLayout apply_filters;

    //////////////////////////////////////////////////////////
    //------------------ FRAGMENT LIFECYCLE ----------------//
    //////////////////////////////////////////////////////////


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fraglist_contatti, container, false);
        // Preferences
        SharedPreferences prefs = getActivity().getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        // Read before any load, since loadListData and the scroll step both depend on it.
        num_elem = prefs.getInt("contatti_pagination", 20);

        getTracker();

        this.offset = 0;
        // Restores the saved customer filter into the fields only; the filter views are brought in
        // line later, in onResume through initFiltersValue.
        loadFilters();

        // List Data
        this.contatti = new ArrayList<>();

        // Activity and Context
        activity = getActivity();
        ctx = activity.getApplicationContext();

        // Find
        find = ((MenuActivity) activity).getSearchedText();
        // With search text already present, the filter panel is closed and the filters saved
        // without a reload, since onResume performs the first load anyway.
        if(find != null && !find.trim().isEmpty())
            hideFilters(true);

        ((MenuActivity) activity).initGlobalSearchView((MenuActivity) activity, true, new ParentLogged.OnSearchListener() {

            // A new search closes the panel, saves the filters and reloads from offset 0 with the
            // new text.
            @Override
            public void onSearch(String text) {
                find = text;
                hideFilters(false);
            }

            // Clearing the search drops the text and reloads the first page without it.
            @Override
            public void onCancel() {
                find = null;
                toggleLoader(true);
                clearListData();
                loadListData();
            }
        });

        // Loader
        toggleLoader(true);

        // Swipe Layout
        swipe_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        // Pull to refresh stops the swipe spinner at once and shows the modal loader instead,
        // restarting from the first page.
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);
            // Load List Data
            toggleLoader(true);
            clearListData();
            loadListData();
        });

        // Add Contatto
        addContatto = view.findViewById(R.id.addContatto);
        PermessiUtil permessiUtil = new PermessiUtil(activity);
        // Write permission is checked twice: here for the inline button and again below for the
        // bottom bar ADD button.
        if(permessiUtil.canWriteOnContatti()) {
            addContatto.setVisibility(View.VISIBLE);
        }
        else {
            addContatto.setVisibility(View.GONE);
        }

        addContatto.setOnClickListener(v -> {
            Intent intent = new Intent(activity, UpdateContatto.class);
            activity.startActivity(intent);
        });

        // Contatti List
        layout_placeholder = view.findViewById(R.id.layout_placeholder);
        lv_contatti = view.findViewById(R.id.lista_contatti);
        LinearLayoutManager contattiLayoutManager = new LinearLayoutManager(activity);
        lv_contatti.setLayoutManager(contattiLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        lv_contatti.addItemDecoration(dividerItemDecoration);
        // The adapter gets the same list object that loadListData appends to, and is notified
        // after each change.
        adapter = new ContattiAdapter(activity, this.contatti, this);
        lv_contatti.setAdapter(adapter);

        // BottomBar
        BottomBarView bottom_bar = view.findViewById(R.id.bottom_bar);
        // Back switches the activity to its first menu item rather than popping this fragment.
        bottom_bar.addButton(BottomBarButton.BACK, (View v) -> {
            ((MenuActivity) activity).setFirstItemMenu();
        });

        // FILTERS
        initFilters();

        ImageView sidebar_filter_btn = view.findViewById(R.id.sidebar_filter_btn);
        sidebar_filter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFilters();
            }
        });

        // Add Contatto
        if (permessiUtil.canWriteOnContatti()) {
            bottom_bar.addButton(BottomBarButton.ADD, (View v) -> {
                Intent intent = new Intent(activity, UpdateContatto.class);
                activity.startActivity(intent);
            });
        }

        apply_filters = view.findViewById(R.id.apply_filters);
        apply_filters.setOnClickListener(v -> {
            toggleFilters();
        });

        // Reset on each view creation, so the first onResume always loads.
        disable_refresh = false;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while the filter panel was open, for example when coming back from the customer
        // picker, so the list and offset are kept.
        if(!disable_refresh) {
            toggleLoader(true);
            clearListData();
            loadListData();
        }

        // Re-bound on every resume; bindLoadOnScroll removes earlier listeners first so they do
        // not pile up.
        bindLoadOnScroll();
        // Brings the filter label and cancel icon in line with anagrafica_id, which may come from
        // preferences or from onActivityResult.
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

        // A cancelled picker leaves the filter unchanged. The list is not reloaded here; the
        // reload happens when the panel is closed through toggleFilters.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case SUBSECTION_ANAGRAFICHE_REQUEST:
                    // A missing extra yields 0, which means no customer filter.
                    this.anagrafica_id = data.getIntExtra("anagrafica_id", 0);
                    this.anagrafica_ragione_sociale = data.getStringExtra("anagrafica_ragione_sociale");

                    TextView filter_cliente_text = view.findViewById(R.id.filter_cliente);
                    filter_cliente_text.setText(this.anagrafica_ragione_sociale);
                    ImageView filter_cliente_cancel = view.findViewById(R.id.filter_cliente_cancel);
                    filter_cliente_cancel.setVisibility(View.VISIBLE);

                    break;

            }
            toggleActiveFilters();
        }
    }

    //////////////////////////////////////////////////////////
    //-------------------- WS CALL LIST --------------------//
    //////////////////////////////////////////////////////////

    private void loadListData() {
        // loading stays true until the callback runs, which keeps the scroll listener and
        // toggleFilters from starting another request.
        this.loading = true;
        toggleLoadMore(this.loading);

        String num_elem = String.valueOf(this.num_elem);
        String offset = String.valueOf(this.offset);

        // Empty search text and non-positive customer ids are sent as null, so the service gets no
        // such criterion.
        String find = null;
        if(this.find != null && this.find.length() > 0) {
            find = String.valueOf(this.find);
        }

        String anagrafica_id = null;
        if(this.anagrafica_id > 0)
            anagrafica_id = String.valueOf(this.anagrafica_id);

        WsContatti.getContatti(num_elem, offset, find, anagrafica_id, new ApiCallback() {

            @Override
            public void onResponse(int http_status_code, JSONObject response) {

                // Only HTTP 200 with body status_code 1 adds a page; any other outcome marks the
                // list finished and stops paging.
                if (http_status_code == 200) {

                    try {
                        // A missing status_code throws into the outer catch, while a missing
                        // message only becomes null.
                        int response_status_code = response.getInt("status_code");
                        String message;
                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            message = null;
                        }

                        if (response_status_code == 1) {

                            JSONObject data = response.getJSONObject("data");
                            JSONArray array = data.optJSONArray("contatti");
                            ArrayList<Contatto> more_contatti = new ArrayList<Contatto>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject contatto = array.getJSONObject(i);
                                Contatto single_contatto = new Contatto(new JSONUtil(contatto));
                                more_contatti.add(single_contatto);
                            }

                            // Aggiungo i nuovi contatti a quelli già presenti
                            if(contatti != null) {
                                // New rows are appended rather than replacing the old ones, so
                                // pages build up in offset order.
                                contatti.addAll(more_contatti);
                                adapter.setItems(contatti);
                                adapter.notifyDataSetChanged();
                            }

                            // A short page ends paging. With num_elem 20, a reply of 20 rows
                            // leaves more possible, while a reply of 7 rows sets finished and no
                            // further request is made.
                            if (more_contatti.size() == 0 || more_contatti.size() < Contatti.this.num_elem) {
                                finished = true;
                            }

                        } else {
                            finished = true;
                            Ws.checkWsStatusCode(response_status_code, message);
                        }

                    } catch (JSONException e) {
                        finished = true;
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    finished = true;
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                // Runs after every HTTP outcome: clears loading, marks the first call done so
                // scrolling may page, hides the loader and rechecks the empty placeholder.
                loading = false;
                toggleLoadMore(loading);
                first_called = true;
                toggleLoader(false);
                toggleEmptyList();
            }

            @Override
            public void onFail(ApiError error) {
                // A failure ends paging just like a bad response; the loader is dismissed here
                // directly and again through toggleLoader.
                LoadingDialog.getLoadingDialog(activity).dismiss();
                finished = true;
                loading = false;
                toggleLoadMore(loading);
                first_called = true;
                toggleLoader(false);
                toggleEmptyList();
            }
        });
    }

    private void clearListData() {
        // Resets paging state so the next loadListData starts at offset 0; every caller pairs it
        // with toggleLoader(true) and loadListData.
        this.finished = false;
        this.offset = 0;
        if(this.contatti != null)
            this.contatti.clear();
        else
            this.contatti = new ArrayList<>();
        if(this.adapter != null) {
            adapter.setItems(contatti);
            adapter.notifyDataSetChanged();
        }
    }

    private void bindLoadOnScroll() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) lv_contatti.getLayoutManager();
        if (layoutManager != null) {

            // Removing all listeners first means only one paging listener is active after repeated
            // onResume calls.
            lv_contatti.clearOnScrollListeners();
            lv_contatti.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // With num_elem 20, page one fills rows 0 to 19. When row 19 is the last
                    // visible one and no request is pending, offset becomes 20 and the next page
                    // is requested.
                    if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1 && !loading && !finished && first_called) {
                        offset += num_elem;
                        loadListData();
                    }
                }
            });
        }
    }

    private void toggleEmptyList() {
        // The placeholder replaces the list only on the first page with an empty list; once offset
        // is past 0, the list stays visible.
        if(offset==0){
            if(contatti==null || contatti.size()==0) {
                layout_placeholder.setVisibility(View.VISIBLE);
                swipe_layout.setVisibility(View.GONE);
            }else{
                layout_placeholder.setVisibility(View.GONE);
                swipe_layout.setVisibility(View.VISIBLE);
            }
        }else{
            layout_placeholder.setVisibility(View.GONE);
            swipe_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the loader when paging is finished or a request is running, and hides it otherwise.
     * The callback paths follow it with toggleLoader(false), so the dialog ends up hidden.
     */
    private void toggleLoadMore(Boolean loading) {
        if(finished == true) {
            toggleLoader(true);
        }
        else {
            if(loading==true){
                toggleLoader(true);
            }
            else{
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

    ////////////////////////////////////////////////////////////////////
    //------------------------ SIDEBAR FILTERS -----------------------//
    ////////////////////////////////////////////////////////////////////

    private void toggleActiveFilters() {

        ImageView sidebar_filter_btn = view.findViewById(R.id.sidebar_filter_btn);
        // Tints the filter icon blue for an active customer filter and gray otherwise; the search
        // text has no effect on it.
        if(this.anagrafica_id > 0)
            sidebar_filter_btn.setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue), PorterDuff.Mode.SRC_IN);
        else
            sidebar_filter_btn.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Closes the panel and saves the filters; disable_reload true skips the reload when another
     * load is already due.
     */
    private void hideFilters(boolean disable_reload) {
        ViewGroup list_filters_container =  view.findViewById(R.id.list_filters_container);

        // Cleared so a later onResume may reload again.
        this.disable_refresh = false;
        list_filters_container.setVisibility(View.GONE);

        saveFilters();

        if(!disable_reload) {
            toggleLoader(true);
            clearListData();
            loadListData();
        }
    }

    private void toggleFilters() {
        ViewGroup list_filters_container =  view.findViewById(R.id.list_filters_container);

        // Ignored while a page is loading, so the panel cannot start a second load at the same
        // time.
        if(!this.loading) {
            if (list_filters_container.getVisibility() == View.VISIBLE) {

                // Closing applies the filters: it saves them, then reloads from the first page.
                this.disable_refresh = false;
                list_filters_container.setVisibility(View.GONE);

                saveFilters();

                toggleLoader(true);
                clearListData();
                loadListData();

            } else {

                // Opening sets disable_refresh, so returning from the customer picker does not
                // reload before the user closes the panel.
                this.disable_refresh = true;
                list_filters_container.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initFiltersValue() {
        TextView filter_cliente_text = view.findViewById(R.id.filter_cliente);
        ImageView filter_cliente_cancel = view.findViewById(R.id.filter_cliente_cancel);
        if(this.anagrafica_id > 0) {
            filter_cliente_text.setText(this.anagrafica_ragione_sociale);
            filter_cliente_cancel.setVisibility(View.VISIBLE);
        }else {
            filter_cliente_text.setText(R.string.seleziona);
            filter_cliente_cancel.setVisibility(View.GONE);
        }
    }
    private void initFilters() {

        // Preventing Close on Filters Container Click
        ViewGroup list_filters_container = view.findViewById(R.id.list_filters_container);
        // Consuming every touch on the panel keeps taps inside it from reaching the overlay behind
        // it, whose click closes the panel.
        list_filters_container.setOnTouchListener((v, event) -> {
            return true;
        });

        ViewGroup list_filters_overlay = view.findViewById(R.id.list_filters_overlay);
        list_filters_overlay.setOnClickListener((View v) -> {
            toggleFilters();
        });

        ViewGroup reset_all_filters = view.findViewById(R.id.reset_all_filters);
        reset_all_filters.setOnClickListener((View v) -> {
            // Reset only clears the id and updates the views. The list reloads when the panel is
            // closed, and saveFilters then removes the stored keys because the id is 0.
            this.anagrafica_id = 0;
            initFiltersValue();
            toggleActiveFilters();
        });

        // FILTER CLIENTE
        ViewGroup filter_cliente_column = view.findViewById(R.id.filter_cliente_container);
        filter_cliente_column.setOnClickListener((View v) -> {
            // Customers are fetched on first use; later taps reuse the cached list and open the
            // picker directly.
            if(this.anagrafiche == null || this.anagrafiche.size() == 0) {
                LoadingDialog.getLoadingDialog(activity).show();
                // Get Clienti Ws
                ArrayList<CustomerType> customersTypes = new ArrayList<>(Arrays.asList(CustomerType.CLIENTE));
                ArrayList<NameValue> keywords = new ArrayList<>();
                // Requests only customers of type CLIENTE, with no keywords.
                WsClienti.getClienti(customersTypes, keywords, new ApiCallback() {
                    @Override
                    public void onResponse(int http_status_code, JSONObject response) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        // Replaced on every response, so a failed or rejected reply leaves an
                        // empty list and the next tap fetches again.
                        anagrafiche = new ArrayList<>();

                        if (http_status_code == 200) {
                            try {
                                int response_status_code = response.getInt("status_code");
                                String message;
                                try {
                                    message = response.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    message = null;
                                }

                                // Body status 1 and 20 both count as success here, unlike the
                                // contacts list, which accepts only 1.
                                if (response_status_code == 1 || response_status_code == 20) {
                                    try {
                                        JSONObject data = response.getJSONObject("data");
                                        JSONArray anagrafiche_array = data.optJSONArray("clienti");

                                        for (int i = 0; i < anagrafiche_array.length(); i++) {
                                            JSONObject anagrafica = anagrafiche_array.getJSONObject(i);
                                            Anagrafica single_anagrafica = new Anagrafica(new JSONUtil(anagrafica));

                                            anagrafiche.add(single_anagrafica);
                                        }
                                    } catch (JSONException e) {
                                        // A parse error drops any rows already added, so a partial
                                        // list is never kept or shown.
                                        anagrafiche.clear();
                                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Reached only after the whole array parsed without error.
                                    openAnagraficheDialog();

                                } else {
                                    Ws.checkWsStatusCode(response_status_code, message);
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
                        // Error code 999 suppresses the toast; any other failure shows the generic
                        // error.
                        if (error.getCode() != 999) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            else{
                openAnagraficheDialog();

            }

        });

        ImageView filter_cliente_cancel = view.findViewById(R.id.filter_cliente_cancel);
        // Clearing the customer only updates the id and the views; as with reset, the list reloads
        // when the panel is closed.
        filter_cliente_cancel.setOnClickListener((View v) -> {

            this.anagrafica_id = 0;
            TextView filter_cliente_text = view.findViewById(R.id.filter_cliente);
            filter_cliente_text.setText(R.string.seleziona);

            v.setVisibility(View.GONE);
            toggleActiveFilters();

        });
    }

    /**
     * Hands the customer list to the picker through AppPreferences under anagrafiche_list rather
     * than in the intent, and passes the selected id as an extra.
     */
    private void openAnagraficheDialog() {
        try {

            Intent intent = new Intent(activity, SubSectionActivity.class);
            intent.putExtra("title_id", R.string.contatto);
            intent.putExtra("subtitle_id", R.string.cliente);
            intent.putExtra("info_id", R.string.seleziona_cliente_contatto);
            intent.putExtra("flag_fragment", SubSectionActivity.FLAG_ANAGRAFICHE);
            intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_CONTATTI);

            // serializing the list
            Gson gson = new Gson();
            String jsonText = gson.toJson(anagrafiche);
            AppPreferences.saveDataToSubSection(activity, "anagrafiche_list", jsonText);

            intent.putExtra("anagrafica_id", this.anagrafica_id);
            startActivityForResult(intent, SUBSECTION_ANAGRAFICHE_REQUEST);

        } catch (RuntimeException e) {
            // A runtime error while serializing or starting the picker shows an info dialog
            // instead of propagating.
            Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.errore_apertura_anagrafica));
        }
    }

    // ---------------- Shared Preferences ----------------
    private void saveFilters() {
        Context context = activity;
        SharedPreferences prefs = context.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Only a positive id is stored; otherwise both keys are removed, so loadFilters falls back
        // to no filter.
        if(this.anagrafica_id > 0) {
            editor.putInt("contatti_filters.anagrafica_id", this.anagrafica_id);
            editor.putString("contatti_filters.anagrafica_ragione_sociale", this.anagrafica_ragione_sociale);
        }
        else {
            editor.remove("contatti_filters.anagrafica_id");
            editor.remove("contatti_filters.anagrafica_ragione_sociale");
        }

        // commit writes synchronously, so the values are stored before the reload that usually
        // follows.
        editor.commit();
    }

    private void loadFilters() {
        Context context = getActivity();
        SharedPreferences prefs = context.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);

        // Defaults of 0 and null mean no customer filter when nothing was saved.
        this.anagrafica_id = prefs.getInt("contatti_filters.anagrafica_id", 0);
        this.anagrafica_ragione_sociale = prefs.getString("contatti_filters.anagrafica_ragione_sociale", null);
    }

    //////////////////////////////////////////////////
    //--------------- ADAPTER CALLBACK -------------//
    /////////////////////////////////////////////////

    @Override
    public void onClick(int position, Contatto contatto) {
        LoadingDialog.getLoadingDialog(activity).show();

        // The row's object is not passed on directly; the full contact is fetched by id, and that
        // response is what DettaglioContatto receives.
        WsContatti.getContatto(String.valueOf(contatto.getContattoId()), new ApiCallback() {


            @Override
            public void onResponse(int http_status_code, JSONObject response) {

                LoadingDialog.getLoadingDialog(activity).dismiss();

                if (http_status_code == 200) {

                    try {
                        int response_status_code = response.getInt("status_code");
                        String message;
                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            message = null;
                        }

                        if (response_status_code == 1) {

                            JSONObject data = response.getJSONObject("data");

                            JSONObject json_contatto = data.getJSONObject("contatto");
                            Contatto selectedContatto = new Contatto(new JSONUtil(json_contatto));

                            Intent intent = new Intent(activity, DettaglioContatto.class);
                            // CLEAR_TOP makes an existing DettaglioContatto in the task come to
                            // the front with the activities above it closed, instead of stacking a
                            // new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("contatto", selectedContatto);
                            activity.startActivity(intent);


                        } else {
                            Ws.checkWsStatusCode(response_status_code, message);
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
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onLongClick(int position, Contatto object) { }

    /**
     * An adapter change may empty the list, so the placeholder is rechecked.
     */
    @Override
    public void onUpdate(int position, Contatto object) {
        toggleEmptyList();
    }

    /**
     * Only removals recheck the placeholder; other actions leave the views as they are.
     */
    @Override
    public void onAction(RecyclerViewOnActionEnum action, Contatto object) {
        if(action == RecyclerViewOnActionEnum.remove)
            toggleEmptyList();
    }

}
