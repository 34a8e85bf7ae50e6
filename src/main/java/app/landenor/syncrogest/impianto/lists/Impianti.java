/*
 * Shows a paged, searchable list of Impianto records fetched from WsImpianti, with an optional
 * customer filter kept in SharedPreferences. onCreateView restores the page size, the saved filter
 * and the toolbar search text, then wires the search, swipe, filter panel and bottom-bar buttons.
 * onResume reloads from offset 0 unless the filter panel is open. After that, a scroll listener
 * requests further pages into the same list the adapter holds. The fields loading, finished,
 * first_called, offset and disable_refresh are shared by these paths, and they decide when a
 * request may start. Picking a customer goes through SubSectionActivity and returns in
 * onActivityResult. Tapping a row fetches the full record before opening DettaglioImpianto.
 */
package app.landenor.syncrogest.impianto.lists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.ImpiantiAdapter;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Impianto;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.CustomerType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.impianto.activities.DettaglioImpianto;
import app.landenor.syncrogest.impianto.activities.UpdateImpianto;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;
import app.landenor.syncrogest.webservice.WsImpianti;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Impianti extends GenericFragment implements RecyclerViewCallback<Impianto> {

    /**
     * Root view inflated in onCreateView; every later findViewById in this class searches it, so
     * those methods must run after onCreateView.
     */
    private View view;
    private Context ctx;
    /**
     * Page size, used both as the "num" request parameter and as the step that offset grows by per
     * page.
     */
    private int num_elem;
    /**
     * Index of the first record of the next page to request; clearListData resets it to 0 and the
     * scroll listener advances it.
     */
    private int offset;
    private RecyclerView lv_impianti;
    /**
     * loading is true while a page request is in flight; finished is set once a page comes back
     * short or a request fails; first_called becomes true after the first response, so the scroll
     * listener cannot fire before the first page has arrived.
     */
    private Boolean loading = false, finished = false, first_called = false ;
    /**
     * The one list shared with the adapter; it is cleared and appended in place, never replaced
     * after onCreateView, so the adapter keeps the same reference.
     */
    private ArrayList<Impianto> impianti;
    /**
     * Customer list for the filter picker, fetched lazily the first time the customer filter row
     * is tapped.
     */
    private ArrayList<Anagrafica> anagrafiche;
    ImpiantiAdapter adapter;
    /**
     * True while the filter panel is open, so onResume (for example on returning from the customer
     * picker) does not reload the list and discard the choice being edited.
     */
    private Boolean disable_refresh = false;
    private SwipeRefreshLayout swipe_layout;
    LinearLayout layout_placeholder;
    LinearLayout addImpianti;
    private Activity activity;
    /**
     * Customer filter; 0 or less means no filter, and a positive value is sent as "cliente_id" and
     * persisted by saveFilters.
     */
    private int anagrafica_id;
    private String anagrafica_ragione_sociale;
    /**
     * Request code that onActivityResult matches to recognise the customer picker's result.
     */
    private static final int SUBSECTION_ANAGRAFICHE_REQUEST = 11000;
    private RecyclerView.OnScrollListener scrollListener;
    LinearLayout apply_filters;
    /**
     * Current search text from the toolbar; null or empty means no "find" parameter is sent.
     */
    private String find;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fraglist_impianti, container, false);

        // Page size comes from the "impianti_pagination" preference and defaults to 20 when it is
        // absent.
        num_elem = getActivity().getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE).getInt("impianti_pagination", 20);

        getTracker();
        offset = 0;
        // Runs before the first request, so the persisted customer filter is already applied to
        // the first page loaded in onResume.
        loadFilters();
        impianti = new ArrayList<>();
        
        activity = getActivity();
        ctx = activity.getApplicationContext();

        // restore the text already searched in the toolbar
        find = ((MenuActivity) activity).getSearchedText();

        // A search restored from the toolbar closes the filter panel with force set, which saves
        // the filters without loading; onResume performs the first load because hideFilters leaves
        // disable_refresh false.
        if (find != null && !find.trim().isEmpty()) {
            hideFilters(true);
        }

        ((MenuActivity) activity).initGlobalSearchViewWithQr((MenuActivity) activity, true, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String searchText) {
                // A new search closes the panel, saves the filters and reloads from offset 0 with
                // the new text.
                find = searchText;
                hideFilters(false);
            }

            @Override
            public void onCancel() {
                // Clearing the search drops the find parameter and reloads the first page.
                find = null;
                toggleLoader(true);
                clearListData();
                loadListData();
            }
        });

        
        // SWIPE REFRESH
        swipe_layout = view.findViewById(R.id.swipe_layout);
        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        // A pull-to-refresh discards all loaded pages and starts again at offset 0, with the same
        // filter and search as before.
        swipe_layout.setOnRefreshListener(() -> {

            // Stops the swipe indicator and reloads the list from the first page.
            swipe_layout.setRefreshing(false);

            toggleLoader(true);
            clearListData();
            loadListData();
        });
 
        // LA LISTA
        layout_placeholder = view.findViewById(R.id.layout_placeholder);



        // LAYOUT ADD IMPIANTI
        addImpianti = view.findViewById(R.id.addImpianti);
        // The add row is shown only when PermessiUtil grants write access to impianti.
        if(new PermessiUtil(activity).canWriteOnImpianti()){
            addImpianti.setVisibility(View.VISIBLE);
        }else{
            addImpianti.setVisibility(View.GONE);
        }

        addImpianti.setOnClickListener(v ->{
            Impianto impiantoToLink = new Impianto();

            impiantoToLink.setImpiantoClienteId(anagrafica_id);
            impiantoToLink.setImpiantoAnagraficaRagioneSociale(anagrafica_ragione_sociale);
            Intent openformImpianto = new Intent(activity, UpdateImpianto.class);
            openformImpianto.putExtra("new_impianto_from_task",false);

            activity.startActivityForResult(openformImpianto, 3);
        });



        lv_impianti = view.findViewById(R.id.lista_impianti);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        lv_impianti.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        lv_impianti.addItemDecoration(dividerItemDecoration);
        adapter = new ImpiantiAdapter(activity, impianti,this);
        lv_impianti.setAdapter(adapter);
                        
        // BOTTOM BAR
        BottomBarView bottom_bar = view.findViewById(R.id.bottom_bar);
        bottom_bar.addButton(BottomBarButton.BACK, v -> ((MenuActivity) activity).setFirstItemMenu());

        // FILTERS
        initFilters();
        ImageView filterButton = view.findViewById(R.id.sidebar_filter_btn);
        filterButton.setOnClickListener(v -> toggleFilters());

        // ADD BUTTON
        if(new PermessiUtil(activity).canWriteOnImpianti()){
            // The ADD button passes the current customer filter, so a new record can start linked
            // to the filtered customer.
            bottom_bar.addButton(BottomBarButton.ADD, v -> WsImpianti.insertImpiantoActivity(activity, anagrafica_ragione_sociale, anagrafica_id));
        }

        apply_filters = view.findViewById(R.id.apply_filters);
        apply_filters.setOnClickListener(v -> toggleFilters());

        disable_refresh = false;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped while the filter panel is open, so a resume caused by the customer picker keeps
        // the list and the pending filter.
        if(!disable_refresh) {
            toggleLoader(true);
            clearListData();
            loadListData();
        }

        // Called on every resume; it removes the previous listener first, so listeners do not pile
        // up and trigger duplicate page loads.
        bindLoadOnScroll();

        initFiltersValue();
        // Recolours the filter icon to match the filter state restored or chosen before the
        // resume.
        toggleActiveFilters();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    // ON ACTIVITY RESULT
    @Override
    public void onActivityResult(int requestCodeFrom, int resultCode, Intent data) {
        super.onActivityResult(requestCodeFrom, resultCode, data);

        // Only RESULT_OK results are handled; the customer picker's result updates the filter
        // fields and labels but does not reload, because the reload happens when the panel is
        // closed through toggleFilters.
        if(resultCode == Activity.RESULT_OK)
        {
            if (requestCodeFrom == SUBSECTION_ANAGRAFICHE_REQUEST)
            {
                // A missing extra gives 0, which leaves the list unfiltered.
                anagrafica_id = data.getIntExtra("anagrafica_id", 0);
                anagrafica_ragione_sociale = data.getStringExtra("anagrafica_ragione_sociale");
                ((TextView) view.findViewById(R.id.filter_cliente)).setText(anagrafica_ragione_sociale);
                ((ImageView) view.findViewById(R.id.filter_cliente_cancel)).setVisibility(View.VISIBLE);
            }

            toggleActiveFilters();

        }
    }

    /**
     * Ends any load attempt: marking finished stops the scroll listener from retrying, and the
     * placeholder appears if nothing was loaded at offset 0. The toggleLoader(false) call after
     * toggleLoadMore is what finally dismisses the dialog.
     */
    public void onTaskError()
    {
        finished = true;
        toggleLoadMore(loading = false);
        first_called = true;
        toggleLoader(false);
        toggleEmptyList();
    }

    /**
     * Requests one page using num, offset and the optional find and cliente_id. For example, with
     * num_elem 20 and offset 40 it asks for the third page. The response is appended to impianti,
     * and on error onTaskError runs.
     */
    private void loadListData()
    {
        ArrayList<NameValue> params = new ArrayList<>();

        params.add(new NameValue("num", String.valueOf(num_elem)));
        params.add(new NameValue("offset", String.valueOf(offset)));

        if(find != null && find.length() > 0){
            params.add(new NameValue("find", find));
        }

        if (anagrafica_id > 0) {
            params.add(new NameValue("cliente_id", String.valueOf(anagrafica_id)));
        }

        // Set before the call so that the scroll listener and toggleFilters ignore input until the
        // response arrives.
        loading = true;
        LoadingDialog.getLoadingDialog(activity).show();
        WsImpianti.getImpianti(params, new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject body) {
                LoadingDialog.getLoadingDialog(activity).dismiss();

                // Success needs both HTTP 200 and status_code 1; any other status is passed to
                // Ws.checkWsStatusCode and then falls through to onTaskError.
                if (code == 200) {
                    try {
                        int status_code = body.getInt("status_code");
                        String message = null;
                        try {
                            message = body.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (status_code == 1) {

                            // Each element of data.impianti is wrapped in JSONUtil and turned into
                            // an Impianto; a JSONException thrown while parsing lands in the catch
                            // below and ends the load through onTaskError.
                            JSONArray impianti_json = body.getJSONObject("data").optJSONArray("impianti");
                            ArrayList<Impianto> temp_impianti = new ArrayList<>();

                            for (int i = 0; i < impianti_json.length(); i++) {
                                Impianto impianto = new Impianto(new JSONUtil(impianti_json.getJSONObject(i)));
                                temp_impianti.add(impianto);
                            }

                            if(impianti != null) {
                                // Appends rather than replaces, so pages accumulate; clearListData
                                // is the only place the list is emptied.
                                impianti.addAll(temp_impianti);
                                adapter.setItems(impianti);
                                adapter.notifyDataSetChanged();
                            }

                            // A short page marks the end. For example, with num_elem 20, a page of
                            // 13 sets finished, while a page of exactly 20 does not; the next
                            // request at offset+20 then returns 0 items and sets it.
                            if(temp_impianti.size() == 0 || temp_impianti.size() < num_elem)
                                finished = true;
                            
                            toggleLoadMore(loading = false);

                            first_called = true;

                            toggleLoader(false);
                            toggleEmptyList();

                            // Returning here keeps the success path out of onTaskError, which
                            // would otherwise mark the list finished.
                            return;
                        }
                        else
                        {
                            Ws.checkWsStatusCode(status_code, message);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                // Reached after a non-200 response, a status other than 1, or a parse error; each
                // of these stops further paging.
                onTaskError();
            }

            @Override
            public void onFail(ApiError error_code) {
                LoadingDialog.getLoadingDialog(activity).dismiss();

                // Failures with code 999 produce no toast but still go through onTaskError.
                if (error_code.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();

                onTaskError();
            }
        });
    }

    /**
     * Resets paging to the first page and empties the shared list in place, so the adapter shows
     * an empty list until the next response arrives.
     */
    private void clearListData()
    {
        finished = false;
        offset = 0;

        if(impianti != null) {
            impianti.clear();
        } else {
            impianti = new ArrayList<>();
        }

        if(adapter != null) {
            adapter.setItems(impianti);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the next page when the list is scrolled to its last row. It reuses the adapter's count
     * and the paging flags so that only one request runs at a time.
     */
    private void bindLoadOnScroll()
    {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) lv_impianti.getLayoutManager();
        
        if (scrollListener != null)
            lv_impianti.removeOnScrollListener(scrollListener);

        if(layoutManager != null)
            lv_impianti.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    // pagination: load the next page when the last item is visible
                    if ((layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1)
                            && !loading && !finished && first_called) {

                        // Offset is advanced before the request; if that request fails, finished
                        // is set and paging stops at this offset.
                        offset += num_elem;
                        loadListData();
                    }
                }
            });
    }

    /**
     * The placeholder replaces the list only when the first page itself is empty; an empty later
     * page leaves the rows already loaded on screen.
     */
    private void toggleEmptyList()
    {
        if(offset == 0 && (impianti == null || impianti.size() == 0)) {
            layout_placeholder.setVisibility(View.VISIBLE);
            swipe_layout.setVisibility(View.GONE);
        }
        else {
            layout_placeholder.setVisibility(View.GONE);
            swipe_layout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Shows the loader when the list is finished and otherwise follows the argument; callers
     * follow it with toggleLoader(false), which decides the final state.
     */
    private void toggleLoadMore(Boolean loading)
    {
        if(finished)
            toggleLoader(true);
        else
            toggleLoader(loading);
    }

    private void toggleLoader(boolean show)
    {
        if (show) {
            ((FragmentActivity) activity).getSupportFragmentManager();

            LoadingDialog.getLoadingDialog(activity).show();
        } else {
            LoadingDialog.getLoadingDialog(activity).dismiss();
        }
    }

    /**
     * Tints the filter icon blue when a customer filter is set and gray otherwise; the search text
     * has no effect on the colour.
     */
    private void toggleActiveFilters()
    {
        boolean active = false;
        ImageView filterButton = view.findViewById(R.id.sidebar_filter_btn);

        if (anagrafica_id > 0) {
            active = true;
        }

        if(active)
            filterButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue), android.graphics.PorterDuff.Mode.SRC_IN);
        else
            filterButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), android.graphics.PorterDuff.Mode.SRC_IN);
    }

    /**
     * Closes the panel and persists the filters; force skips the reload for callers that leave
     * loading to onResume.
     */
    private void hideFilters(boolean force) {
        ViewGroup container = view.findViewById(R.id.list_filters_container);

        disable_refresh = false;
        container.setVisibility(View.GONE);
        saveFilters();

        if(!force) {
            toggleLoader(true);
            clearListData();
            loadListData();
        }
    }

    /**
     * Ignored while a page is loading. Closing the panel saves the filters and reloads from offset
     * 0; opening it sets disable_refresh so that resumes leave the list alone.
     */
    private void toggleFilters()
    {
        ViewGroup container = view.findViewById(R.id.list_filters_container);
        
        if(!loading)
        {
            if(container.getVisibility() == View.VISIBLE)
            {
                disable_refresh = false;
                container.setVisibility(View.GONE);
                saveFilters();

                toggleLoader(true);
                clearListData();
                loadListData();
            }
            else
            {
                disable_refresh = true;
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Syncs the customer label and its cancel icon with anagrafica_id, showing the "seleziona"
     * text when no filter is set.
     */
    private void initFiltersValue()
    {
        TextView clienteFilterTextView = view.findViewById(R.id.filter_cliente);
        ImageView clienteFilterCancel = view.findViewById(R.id.filter_cliente_cancel);

        if (anagrafica_id > 0) {
            clienteFilterTextView.setText(anagrafica_ragione_sociale);
            clienteFilterCancel.setVisibility(View.VISIBLE);
        } else {
            clienteFilterTextView.setText(R.string.seleziona);
            clienteFilterCancel.setVisibility(View.GONE);
        }

    }

    private void initFilters()
    {
        // blocca il tocco sui bottoni sotto
        ((ViewGroup) view.findViewById(R.id.list_filters_container)).setOnTouchListener((v, event) -> true
        );

        // OVERLAY
        ((ViewGroup) view.findViewById(R.id.list_filters_overlay)).setOnClickListener(v -> toggleFilters());

        // RESET
        ((ViewGroup) view.findViewById(R.id.reset_all_filters)).setOnClickListener(v -> {
            // Clears only the id; the new state is not persisted or loaded until the panel is
            // closed.
            anagrafica_id = 0;

            initFiltersValue();
            toggleActiveFilters();
        });

        // CLIENTE
        ((ViewGroup) view.findViewById(R.id.filter_cliente_container)).setOnClickListener(v -> {
            // Reuses the customers already fetched; an empty or missing list triggers a new
            // request to WsClienti for CLIENTE customers.
            if(anagrafiche != null && anagrafiche.size() != 0){
                openAnagraficheDialog();
            }else {
                LoadingDialog.getLoadingDialog(activity).show();
                WsClienti.getClienti(new ArrayList<>(Arrays.asList(CustomerType.CLIENTE)), new ArrayList<>(), new ApiCallback() {
                    @Override
                    public void onResponse(int code, JSONObject body) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        // Replaced on every response, so a failed or partial response leaves an
                        // empty or partial list, and the next tap asks again only if it is empty.
                        anagrafiche = new ArrayList<>();

                        if (code == 200) {
                            try {
                                int status_code = body.getInt("status_code");
                                String message = null;
                                try {
                                    message = body.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Status 1 and 20 both count as success; a JSONException while
                                // reading customers is swallowed, so the picker opens with
                                // whatever was parsed.
                                if (status_code == 1 || status_code == 20) {

                                    try {
                                        JSONArray ste_anag = body.getJSONObject("data").optJSONArray("clienti");

                                        for (int i = 0; i < ste_anag.length(); i++) {
                                            Anagrafica anag = new Anagrafica(new JSONUtil(ste_anag.getJSONObject(i)));
                                            anagrafiche.add(anag);
                                        }
                                    } catch (JSONException ex) {

                                    }

                                    openAnagraficheDialog();
                                }
                                else
                                {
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
                    public void onFail(ApiError error_code) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        if (error_code.getCode() != 999)
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });
                }
        });
        ((ImageView) view.findViewById(R.id.filter_cliente_cancel)).setOnClickListener(v -> {
            // Clears the customer filter and resets its label; as with reset, nothing is saved
            // until the panel closes.
            anagrafica_id = 0;
            ((TextView) view.findViewById(R.id.filter_cliente)).setText(R.string.seleziona);
            v.setVisibility(View.GONE);
            toggleActiveFilters();
        });
    }

    /**
     * Opens SubSectionActivity as the customer picker with title, subtitle, info text and the
     * current selection. The customer list is stored as Gson JSON under "anagrafiche_list".
     * Starting it from the fragment sends the result to this fragment's onActivityResult, and a
     * RuntimeException is reported in a dialog.
     */
    private void openAnagraficheDialog()
    {
        try {
            Intent intent_anagrafiche = new Intent(activity, SubSectionActivity.class);
            intent_anagrafiche.putExtra("title_id", R.string.impianto);
            intent_anagrafiche.putExtra("subtitle_id", R.string.cliente);
            intent_anagrafiche.putExtra("info_id", R.string.seleziona_impianto_intervento);
            intent_anagrafiche.putExtra("flag_fragment", SubSectionActivity.FLAG_ANAGRAFICHE);
            intent_anagrafiche.putExtra("menu_fragment_id", MenuMap.FRAGMENT_IMPIANTI);

            // Written before the activity starts; commit in saveDateToSubSection is synchronous,
            // so the value is already stored when startActivityForResult is called.
            saveDateToSubSection("anagrafiche_list", new Gson().toJson(anagrafiche));

            intent_anagrafiche.putExtra("anagrafica_id", anagrafica_id);

            startActivityForResult(intent_anagrafiche, SUBSECTION_ANAGRAFICHE_REQUEST);
        } catch (RuntimeException re) {
            Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.errore_apertura_anagrafica));
        }
    }

    /**
     * Stores a string under the given key in the "SYNCROGEST" preferences, using a blocking
     * commit.
     */
    public  void saveDateToSubSection(String hashMapName, String array)
    {
        SharedPreferences.Editor editor = activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE).edit();
        editor.putString(hashMapName, array);
        editor.commit();
    }


    /**
     * Persists the customer filter under the "impianti_filters." keys, and removes both keys when
     * no customer is selected so that loadFilters reads 0 and null.
     */
    private void saveFilters() {
        SharedPreferences.Editor editor = activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE).edit();

        // CLIENTE
        if (anagrafica_id > 0) {
            editor.putInt("impianti_filters.anagrafica_id", anagrafica_id);
            editor.putString("impianti_filters.anagrafica_ragione_sociale", anagrafica_ragione_sociale);
        } else {
            editor.remove("impianti_filters.anagrafica_id");
            editor.remove("impianti_filters.anagrafica_ragione_sociale");
        }
        
        editor.commit();
    }

    /**
     * Restores the customer filter saved by saveFilters; without saved keys it gives id 0 (no
     * filter) and a null name.
     */
    private void loadFilters() {
        SharedPreferences prefs = getActivity().getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);

        // CLIENTE
        anagrafica_id = prefs.getInt("impianti_filters.anagrafica_id", 0);
        anagrafica_ragione_sociale = prefs.getString("impianti_filters.anagrafica_ragione_sociale", null);
    }



    /**
     * Fetches the full record by id instead of using the list row, then opens DettaglioImpianto
     * with it under the "impianto" extra, using FLAG_ACTIVITY_CLEAR_TOP. Errors show a toast and
     * nothing opens.
     */
    @Override
    public void onClick(int position,  Impianto model) {

        LoadingDialog.getLoadingDialog(activity).show();
        WsImpianti.getImpianto(String.valueOf(model.getImpiantoId()), new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject body) {
                LoadingDialog.getLoadingDialog(activity).dismiss();

                if (code == 200) {
                    try {
                        int status_code = body.getInt("status_code");
                        String message = null;
                        try {
                            message = body.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (status_code == 1) {
                            // Only status_code 1 opens the detail; other statuses go to
                            // Ws.checkWsStatusCode.
                            JSONObject impiantoJSON = body.getJSONObject("data").getJSONObject("impianto");
                            Impianto impianto = new Impianto(new JSONUtil(impiantoJSON));

                            
                            Intent detail_impiant_inspection = new Intent(activity, DettaglioImpianto.class);
                            detail_impiant_inspection.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            detail_impiant_inspection.putExtra("impianto", impianto);

                            activity.startActivity(detail_impiant_inspection);
                        }
                        else
                        {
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
            public void onFail(ApiError error_code) {
                LoadingDialog.getLoadingDialog(activity).dismiss();

                if (error_code.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * After the adapter updates a row, the placeholder is re-evaluated in case the list became
     * empty.
     */
    @Override
    public void onUpdate(int position, Impianto model) {
        toggleEmptyList();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Impianto model) {
        // Only remove is handled, re-checking whether the placeholder should replace the now
        // shorter list; other actions are ignored.
        switch (action)
        {
            case remove:
                toggleEmptyList();
                break;
        }
    }

    @Override
    public void onLongClick(int position, Impianto model) {

    }
}
