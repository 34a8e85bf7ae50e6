/*
 * Shows a paged, filterable list of Commessa items from WsCommesse, with search, pull-to-refresh
 * and loading more on scroll. onCreateView restores saved filters and wires the views. onResume
 * reloads from the first page unless the filter panel is open, then rebinds the scroll listener.
 * loadListData turns num_elem, offset, find and the filter fields into request parameters and
 * appends each page to one list that the adapter shares. Filter edits only change fields and
 * widgets; closing the panel saves them to the "SYNCROGEST" preferences and reloads. Tapping a row
 * fetches the full Commessa before opening DettaglioCommessa.
 */
package app.landenor.syncrogest.commessa.lists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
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
import app.landenor.syncrogest.adapter.CommesseAdapter;
import app.landenor.syncrogest.commessa.activities.DettaglioCommessa;
import app.landenor.syncrogest.commessa.updates.Descrizione;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Commessa;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.CustomerType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.LogUtils;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.MyDate;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsClienti;
import app.landenor.syncrogest.webservice.WsCommesse;

import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commesse extends GenericFragment implements RecyclerViewCallback<Commessa> {
    /**
     * Root view inflated in onCreateView; every later findViewById goes through it, so no filter
     * or list method may run before onCreateView has set it.
     */
    private View view;
    private Activity activity;
    /**
     * Search text from the global search; null or empty means no "find" parameter is sent.
     */
    private String find;
    private RecyclerView lv_commesse;
    /**
     * Rows of every page loaded so far. The adapter is built on this same instance, and
     * clearListData empties it in place rather than replacing it, so the two stay in step.
     */
    private ArrayList<Commessa> commesse;
    CommesseAdapter adapter;
    /**
     * True from the moment a page request is sent until its response or failure is handled; it
     * blocks scroll-triggered loads and makes toggleFilters ignore taps.
     */
    private Boolean loading = false;
    /**
     * Set when a page comes back shorter than num_elem or a request fails; scroll loading stops
     * until clearListData resets it.
     */
    private Boolean finished = false;
    /**
     * Stays false until the first response or error is handled, so the scroll listener cannot
     * advance offset while the first page is still pending.
     */
    private Boolean first_called = false;
    /**
     * Page size, read from the "commesse_pagination" preference with a default of 20, and sent as
     * "num".
     */
    private int num_elem;
    /**
     * Index of the first row to request. Each scroll-triggered load adds num_elem, so with 20 the
     * requests ask for offsets 0, 20, 40 and so on.
     */
    private int offset;
    private SwipeRefreshLayout swipe_layout;
    /**
     * True while the filter panel is open, so onResume does not reload the list, for example when
     * returning from the client picker.
     */
    private Boolean disable_refresh = false;
    RelativeLayout apply_filters;
    TextView filter_sdate;
    TextView filter_edate;
    ImageView data_inizio_cancel;
    ImageView data_fine_cancel;
    /**
     * 1 adds "solo_attive=1" to the request and checks the filter_stato switch; 0 sends nothing.
     */
    private int solo_attive_pos;
    private ArrayList<Anagrafica> anagrafiche;
    /**
     * Selected client for the filter; 0 or below means no "cliente_id" parameter and a gray filter
     * button.
     */
    private int anagrafica_id;
    private String anagrafica_ragione_sociale;
    private Date data_inizio;
    private Date data_fine;
    /**
     * Request code matched in onActivityResult for the result of the client picker.
     */
    private static final int SUBSECTION_ANAGRAFICHE_REQUEST = 11000;
    private LinearLayout addCommessa;
    /**
     * Kept so bindLoadOnScroll can remove the previous listener before adding a new one; without
     * that, each onResume would stack another listener, and one scroll could fire several page
     * loads.
     */
    private RecyclerView.OnScrollListener scrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fraglist_commesse, container, false);

        filter_sdate = view.findViewById(R.id.filter_data_inizio);
        data_inizio_cancel = view.findViewById(R.id.filter_data_inizio_cancel);
        filter_edate = view.findViewById(R.id.filter_data_fine);
        data_fine_cancel = view.findViewById(R.id.filter_data_fine_cancel);

        // Clears the static client fields on Descrizione to -1 and null each time this list is
        // built.
        Descrizione.clientId = -1;
        Descrizione.clientTitle = null;

        LogUtils.d("........................ commessa/list/Commesse.onCreateView()");

        SharedPreferences prefs = getActivity().getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        // Page size for every request; a missing preference gives 20.
        this.num_elem = prefs.getInt("commesse_pagination", 20);
        this.offset = 0;

        // Filters are restored before anything else, so the first loadListData in onResume already
        // sends the saved cliente, dates and solo_attive.
        loadFilters();

        commesse = new ArrayList<Commessa>();

        activity = getActivity();
        find = ((MenuActivity)activity).getSearchedText();
        // If text was already searched elsewhere, the panel is hidden and the filters saved, but
        // no load is started here because onResume will load.
        if(find != null && !find.trim().isEmpty()) {
            hideFilters(true);
        }

        ((MenuActivity)activity).initGlobalSearchView((MenuActivity)activity, true, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String text_to_search) {
                // A new search hides the panel, saves the filters and reloads from offset 0 with
                // the new text.
                find = text_to_search;
                hideFilters(false);
            }
            @Override
            public void onCancel() {
                // Cancelling the search drops the "find" parameter and reloads the first page.
                find = null;
                toggleLoader(true);
                clearListData();
                loadListData();
            }
        });

        toggleLoader(true);
        swipe_layout = view.findViewById(R.id.swipe_layout);

        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        // The swipe spinner is stopped at once and the loading dialog is shown instead;
        // clearListData resets offset and finished before the reload.
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);
            toggleLoader(true);
            clearListData();
            loadListData();
        });

        addCommessa = (LinearLayout) view.findViewById(R.id.addCommessa);

        PermessiUtil permessiUtil = new PermessiUtil(activity);

        // Permission only decides whether the add button is visible; the click listener below is
        // attached either way.
        if(permessiUtil.canWriteOnCommesse()) {
            addCommessa.setVisibility(View.VISIBLE);
        } else {
            addCommessa.setVisibility(View.GONE);
        }

        addCommessa.setOnClickListener(v -> {
            WsCommesse.doStartInsertCommessa(activity, -1, null, false);
        });

        lv_commesse = view.findViewById(R.id.lista_commesse);

        LinearLayoutManager llm = new LinearLayoutManager(activity);

        lv_commesse.setLayoutManager(llm);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        Drawable dividerDrawable = ContextCompat.getDrawable(activity, R.drawable.divider);
        dividerItemDecoration.setDrawable(dividerDrawable);
        lv_commesse.addItemDecoration(dividerItemDecoration);

        // The adapter gets the same list instance as this fragment and this fragment as its
        // RecyclerViewCallback, so row taps and removals come back to onClick, onUpdate and
        // onAction.
        adapter = new CommesseAdapter(activity, commesse, false, this);
        lv_commesse.setAdapter(adapter);

        BottomBarView bottomBar = view.findViewById(R.id.bottom_bar);
        bottomBar.addButton(BottomBarButton.BACK, v -> {
            ((MenuActivity)activity).setFirstItemMenu();
        });

        initFilters();

        ImageView filtersBtn = view.findViewById(R.id.sidebar_filter_btn);
        filtersBtn.setOnClickListener(v -> {
            toggleFilters();
        });

        // The bottom-bar ADD button is added only for users who can write on commesse, like the
        // visibility rule above.
        if(permessiUtil.canWriteOnCommesse()) {
            bottomBar.addButton(BottomBarButton.ADD, v -> {
                WsCommesse.doStartInsertCommessa(activity, -1, null, false);
            });
        }

        apply_filters = view.findViewById(R.id.apply_filters);
        // Tapping apply while the panel is open closes it, which saves the filters and reloads the
        // list.
        apply_filters.setOnClickListener(v -> {
            toggleFilters();
        });


        // Leaves the first onResume free to load the list.
        disable_refresh = false;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("........................ commessa/list/Commesse.onResume()");
        // A reload from the first page on every resume, skipped only while the filter panel is
        // open.
        if(!disable_refresh) {
            LogUtils.d("........................ commessa/list/Commesse.onResume() -> (!disable_refresh) == true");
            toggleLoader(true);
            clearListData();
            loadListData();
        }

        // Rebound on each resume; bindLoadOnScroll removes the old listener first.
        bindLoadOnScroll();

        // The filter widgets are rebuilt from the fields, so they match any value restored from
        // preferences or changed while away.
        initFiltersValue();
        toggleActiveFilters();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //risultati delle Activity (interne o esterne) richieste con startActivityForResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result is handled; a cancelled picker leaves the filter as it was.
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == SUBSECTION_ANAGRAFICHE_REQUEST) {
                // A missing extra gives 0, which means no client filter. The list is not reloaded
                // here; the choice is applied when the panel is closed.
                anagrafica_id = data.getIntExtra("anagrafica_id", 0);
                anagrafica_ragione_sociale = data.getStringExtra("anagrafica_ragione_sociale");

                TextView filtro_cliente = view.findViewById(R.id.filter_cliente);
                filtro_cliente.setText(anagrafica_ragione_sociale);

                view.findViewById(R.id.filter_cliente_cancel).setVisibility(View.VISIBLE);
            }
            // Recolours the filter button for any successful result, whatever the request code.
            toggleActiveFilters();
        }
    }

    /**
     * Builds the query for one page from the current fields, sends it, and on success appends the
     * rows to commesse. Optional parameters are left out rather than sent empty.
     */
    private void loadListData() {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new NameValue("num", String.valueOf(this.num_elem)));
        params.add(new NameValue("offset", String.valueOf(this.offset)));
        if(this.find != null && this.find.length() > 0)
            params.add(new NameValue("find", this.find));
        if(this.anagrafica_id > 0)
            params.add(new NameValue("cliente_id", String.valueOf(anagrafica_id)));

        // Dates go out as yyyy-MM-dd with no time part, so a start date chosen as 5 March at 14:30
        // is sent as "2024-03-05" style text with only the day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if(data_inizio != null) {
            String da = sdf.format(data_inizio);
            params.add(new NameValue("data_da", da));
        }
        if(data_fine != null) {
            String a = sdf.format(data_fine);
            params.add(new NameValue("data_a", a));
        }

        if(solo_attive_pos == 1)
            params.add(new NameValue("solo_attive", "1"));

        // Set before the request so that scrolling and filter taps wait for the answer.
        loading = true;
        toggleLoadMore(true);

        WsCommesse.getCommesse(params, new ApiCallback() {
            @Override
            public void onResponse(int resp_code, JSONObject obj) {
                if (resp_code == 200) {
                    try {
                        int esito = obj.getInt("status_code");
                        try {
                            // The message is read only for its JSONException; its value is not
                            // used on this path.
                            obj.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only status_code 1 counts as success; any other value goes through
                        // onTaskError, which ends paging.
                        if (esito == 1) {
                            JSONObject json_data = obj.getJSONObject("data");
                            JSONArray arc = json_data.optJSONArray("commesse");
                            int count = arc.length();
                            ArrayList<Commessa> commesse = new ArrayList<Commessa>();
                            for(int i = 0; i < count; i++) {
                                JSONObject json_row = (JSONObject) arc.getJSONObject(i);
                                JSONUtil ju = new JSONUtil(json_row);
                                commesse.add(new Commessa(ju));
                            }
                            // New rows are appended to the shared list, so earlier pages stay in
                            // place and the adapter redraws the whole list.
                            if(Commesse.this.commesse != null) {
                                Commesse.this.commesse.addAll(commesse);
                                adapter.setItems(Commesse.this.commesse);
                                adapter.notifyDataSetChanged();
                            }
                            // A short page marks the end. With num_elem 20, a page of 20 rows
                            // leaves finished false and the next scroll asks for offset 20; a page
                            // of 7 sets finished.
                            if(commesse.size() == 0 || commesse.size() < Commesse.this.num_elem) {
                                Commesse.this.finished = true;
                            }
                            Commesse.this.loading = false;
                            // With finished true, toggleLoadMore shows the loader, so the
                            // toggleLoader(false) that follows is what leaves it hidden.
                            toggleLoadMore(Commesse.this.loading);
                            first_called = true;
                            toggleLoader(false);
                            // Runs last so the placeholder check sees the rows just added.
                            toggleEmptyList();
                        } else {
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
                // Failures with code 999 are handled without a toast; every failure still ends
                // paging through onTaskError.
                if(error.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                onTaskError();
            }
        });
    }

    /**
     * Resets paging to the first page: finished false, offset 0, and the list emptied in place so
     * the adapter keeps the same instance.
     */
    private void clearListData() {
        finished = false;
        offset = 0;
        if(commesse != null)
            this.commesse.clear();
        else
            this.commesse = new ArrayList<>();

        if(adapter != null) {
            adapter.setItems(this.commesse);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds one scroll listener that requests the next page when the last adapter row becomes
     * visible, replacing any listener added earlier.
     */
    private void bindLoadOnScroll() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) lv_commesse.getLayoutManager();
        if(layoutManager != null) {
            if(scrollListener != null)
                lv_commesse.removeOnScrollListener(scrollListener);
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // Fires only when the very last row is on screen; with 20 rows loaded, that is
                    // position 19.
                    if(lastVisibleItemPosition == adapter.getItemCount()-1) {
                        // All three guards are needed: no overlapping request, no loads after the
                        // end or an error, and none before the first page has answered.
                        if(!loading && !finished && first_called) {
                            // Offset moves forward before the request. A failure does not move it
                            // back, but onTaskError sets finished, so no further page is asked for
                            // until a refresh resets both.
                            offset += num_elem;
                            loadListData();
                        }
                    }
                }
            };
            lv_commesse.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Shows the placeholder only when on the first page with no rows; the swipe layout is hidden
     * then, so pull-to-refresh is not available while the placeholder shows.
     */
    private void toggleEmptyList() {
        LinearLayout layout_placeholder = view.findViewById(R.id.layout_placeholder);
        if(offset == 0 && (commesse == null || commesse.size() == 0)) {
            layout_placeholder.setVisibility(View.VISIBLE);
            swipe_layout.setVisibility(View.GONE);
        } else {
            layout_placeholder.setVisibility(View.GONE);
            swipe_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Once finished is true, this shows the loader whatever the argument is; callers that want it
     * hidden call toggleLoader(false) afterwards.
     */
    private void toggleLoadMore(Boolean visible) {
        if(finished) {
            toggleLoader(true);
        } else {
            if (visible) {
                toggleLoader(true);
            } else {
                toggleLoader(false);
            }
        }
    }

    /**
     * Shows or dismisses the dialog returned by LoadingDialog.getLoadingDialog for this activity.
     */
    private void toggleLoader(boolean visible) {
        if(visible) {
            LoadingDialog.getLoadingDialog(activity).show();
        } else {
            LoadingDialog.getLoadingDialog(activity).dismiss();
        }
    }

    /**
     * Common end for any failed page: paging stops, first_called is set so the state matches a
     * handled response, the loader is hidden and the placeholder shown if nothing was loaded.
     */
    public void onTaskError() {
        finished = true;
        loading = false;
        toggleLoadMore(loading);
        first_called = true;
        toggleLoader(false);
        toggleEmptyList();
    }

    @Override
    public void onClick(int position, Commessa item) {
        // The loader stays up until the detail request answers; both callbacks dismiss it first.
        LoadingDialog.getLoadingDialog(activity).show();
        // The row only supplies the id; the full Commessa is fetched again before the detail
        // screen opens.
        WsCommesse.getCommessa(String.valueOf(item.getCommessa_id()), new ApiCallback() {
            @Override
            public void onResponse(int resp_code, JSONObject obj) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (resp_code == 200) {
                    try {
                        int esito = obj.getInt("status_code");
                        String msg = null;
                        try {
                            msg = obj.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (esito == 1) {
                            JSONObject json_data = obj.optJSONObject("data");
                            JSONObject json_commessa = json_data.getJSONObject("commessa");
                            JSONUtil ju = new JSONUtil(json_commessa);
                            Commessa commessa = new Commessa(ju);

                            Intent intent = new Intent(activity, DettaglioCommessa.class);
                            // FLAG_ACTIVITY_CLEAR_TOP makes an existing DettaglioCommessa in the
                            // task come to the top with the new extra instead of stacking another
                            // copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("commessa", commessa);
                            activity.startActivity(intent);
                        } else {
                            // Non-success codes are passed with the server message to
                            // Ws.checkWsStatusCode; no detail screen is opened.
                            Ws.checkWsStatusCode(esito, msg);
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
                if(error.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLongClick(int position, Commessa item) {

    }

    @Override
    public void onUpdate(int position, Commessa data) {
        // After the adapter updates a row, the placeholder is re-checked in case the list changed
        // size.
        toggleEmptyList();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Commessa data) {
        // Only removal can empty the list, so only that action re-checks the placeholder.
        if(action == RecyclerViewOnActionEnum.remove) {
            toggleEmptyList();
        }
    }

    private void toggleActiveFilters() {
        ImageView filters_btn = view.findViewById(R.id.sidebar_filter_btn);
        // Gray means no filter is active; any client, solo_attive 1 or either date turns it blue.
        // It reflects the fields, which may not be saved yet.
        if(anagrafica_id <= 0 && solo_attive_pos <= 0 && data_inizio == null && data_fine == null ) {
            filters_btn.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.SRC_IN);
        } else {
            filters_btn.setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Closes the panel and saves the filters. With skip_refresh false it also reloads from the
     * first page; true leaves loading to another caller.
     */
    private void hideFilters(Boolean skip_refresh) {
        ViewGroup filtersContainer = view.findViewById(R.id.list_filters_container);
        disable_refresh = false;
        filtersContainer.setVisibility(View.GONE);
        saveFilters();
        if(!skip_refresh) {
            toggleLoader(true);
            clearListData();
            loadListData();
        }
    }

    private void toggleFilters() {
        ViewGroup filtersContainer = view.findViewById(R.id.list_filters_container);
        // Taps are ignored while a page is loading, so the panel cannot open or apply mid-request.
        if(!loading) {
            // Closing the panel is the step that applies filters: it saves them and reloads from
            // offset 0.
            if (filtersContainer.getVisibility() == View.VISIBLE) {
                disable_refresh = false;
                filtersContainer.setVisibility(View.GONE);
                saveFilters();
                toggleLoader(true);
                clearListData();
                loadListData();
            } else {
                // Opening the panel sets disable_refresh so a return from the client picker does
                // not reload with half-edited filters.
                disable_refresh = true;
                filtersContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies the filter fields into the panel widgets; each unset value shows the "seleziona" text
     * and hides its cancel icon.
     */
    private void initFiltersValue() {
        TextView filter_anagrafica = view.findViewById(R.id.filter_cliente);
        ImageView filter_anagrafica_cancel = view.findViewById(R.id.filter_cliente_cancel);
        if(anagrafica_id > 0) {
            filter_anagrafica.setText(anagrafica_ragione_sociale);
            filter_anagrafica_cancel.setVisibility(View.VISIBLE);
        } else {
            filter_anagrafica.setText(R.string.seleziona);
            filter_anagrafica_cancel.setVisibility(View.GONE);
        }

        Switch filter_stato = view.findViewById(R.id.filter_stato);
        // The switch is checked only for solo_attive_pos 1.
        filter_stato.setChecked(solo_attive_pos == 1);

        TextView filter_data_inizio = view.findViewById(R.id.filter_data_inizio);
        ImageView filter_data_inizio_cancel = view.findViewById(R.id.filter_data_inizio_cancel);
        if(data_inizio != null) {
            MyDate md = new MyDate(data_inizio);
            filter_data_inizio.setText(md.toString());
            filter_data_inizio_cancel.setVisibility(View.VISIBLE);
        } else {
            filter_data_inizio.setText(R.string.seleziona);
            filter_data_inizio_cancel.setVisibility(View.GONE);
        }

        TextView filter_data_fine = view.findViewById(R.id.filter_data_fine);
        ImageView filter_data_fine_cancel = view.findViewById(R.id.filter_data_fine_cancel);
        if(data_fine != null) {
            MyDate md = new MyDate(data_fine);
            filter_data_fine.setText(md.toString());
            filter_data_fine_cancel.setVisibility(View.VISIBLE);
        } else {
            filter_data_fine.setText(R.string.seleziona);
            filter_data_fine_cancel.setVisibility(View.GONE);
        }
    }

    private void initFilters() {
        ViewGroup overlayContainer = view.findViewById(R.id.list_filters_container);
        // Returning true consumes every touch on the panel container, so touches there do not
        // reach the list beneath.
        overlayContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ViewGroup overlay = view.findViewById(R.id.list_filters_overlay);
        // Tapping the overlay behaves like closing the panel, so it also saves and reloads.
        overlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleFilters();
            }
        });
        ViewGroup reset_all_filters = view.findViewById(R.id.reset_all_filters);
        reset_all_filters.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reset clears the fields and widgets only; nothing is saved or reloaded until the
                // panel is closed.
                anagrafica_id = 0;
                solo_attive_pos = 0;
                data_inizio = null;
                data_fine = null;
                initFiltersValue();
                toggleActiveFilters();
            }
        });
        ViewGroup filter_cliente_container = view.findViewById(R.id.filter_cliente_container);
        filter_cliente_container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The client list is fetched on first use and reused; an empty list counts as not
                // loaded, so the next tap fetches again.
                if(anagrafiche == null || anagrafiche.size() == 0) {
                    LoadingDialog.getLoadingDialog(activity).show();
                    // Only customers of type CLIENTE are requested, with an empty second list.
                    ArrayList<CustomerType> customerTypes = new ArrayList<>(Arrays.asList(CustomerType.CLIENTE));
                    WsClienti.getClienti(customerTypes, new ArrayList<>(), new ApiCallback() {
                        @Override
                        public void onResponse(int resp_code, JSONObject obj) {
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            String msg = null;
                            // The cached list is replaced on every response, so a failed response
                            // leaves it empty and a later tap retries.
                            anagrafiche = new ArrayList<>();
                            if (resp_code == 200) {
                                try {
                                    int esito = obj.getInt("status_code");
                                    try {
                                        msg = obj.getString("message");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Status codes 1 and 20 both open the picker with the rows
                                    // received.
                                    if (esito == 1 || esito == 20) {
                                        try {
                                            JSONObject json_data = obj.getJSONObject("data");
                                            JSONArray arc = json_data.optJSONArray("clienti");
                                            int count = arc.length();

                                            for(int i = 0; i < count; i++) {
                                                JSONObject json_row = (JSONObject) arc.getJSONObject(i);
                                                JSONUtil ju = new JSONUtil(json_row);
                                                Anagrafica ana = new Anagrafica(ju);
                                                anagrafiche.add(ana);
                                            }
                                        } catch (JSONException e) {

                                        }
                                        openAnagraficheDialog();

                                    } else {
                                        Ws.checkWsStatusCode(esito, msg);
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
                            if(error.getCode() != 999)
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    openAnagraficheDialog();
                }
            }
        });
        ImageView filter_anagrafica_cancel = view.findViewById(R.id.filter_cliente_cancel);
        filter_anagrafica_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the id is cleared; the stored name is left, but saveFilters removes both
                // keys when the id is 0 or below.
                anagrafica_id = 0;
                TextView filter_anagrafica = view.findViewById(R.id.filter_cliente);
                filter_anagrafica.setText(R.string.seleziona);
                v.setVisibility(View.GONE);
                toggleActiveFilters();
            }
        });
        Switch stato = view.findViewById(R.id.filter_stato);
        stato.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The click listener reads the switch after it has toggled, so isChecked is
                // already the new state.
                if(stato.isChecked()) {
                    solo_attive_pos = 1;
                    toggleActiveFilters();
                } else {
                    solo_attive_pos = 0;
                    toggleActiveFilters();
                }
            }
        });
        ViewGroup filter_data_inizio_container = view.findViewById(R.id.filter_data_inizio_container);
        filter_data_inizio_container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker writes data_inizio and the widgets itself; nothing reloads until the
                // panel closes.
                openDataInizioDialog();
            }
        });
        ImageView filter_data_inizio_cancel = view.findViewById(R.id.filter_data_inizio_cancel);
        filter_data_inizio_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing a date only changes the field and widgets; the saved value is removed
                // on the next saveFilters.
                data_inizio = null;
                TextView filter_data_inizio = view.findViewById(R.id.filter_data_inizio);
                filter_data_inizio.setText(R.string.seleziona);
                v.setVisibility(View.GONE);
                toggleActiveFilters();
            }
        });
        ViewGroup filter_data_fine_container = view.findViewById(R.id.filter_data_fine_container);
        filter_data_fine_container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openDataFineDialog();
            }
        });
        ImageView filter_data_fine_cancel = view.findViewById(R.id.filter_data_fine_cancel);
        filter_data_fine_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                data_fine = null;
                TextView filter_data_fine = view.findViewById(R.id.filter_data_fine);
                filter_data_fine.setText(R.string.seleziona);
                v.setVisibility(View.GONE);
                toggleActiveFilters();
            }
        });
    }

    /**
     * Opens SubSectionActivity to pick a client. Its result comes back to onActivityResult under
     * SUBSECTION_ANAGRAFICHE_REQUEST.
     */
    private void openAnagraficheDialog() {
        try {
            Intent customerIntent = new Intent(activity, SubSectionActivity.class);
            customerIntent.putExtra("title_id", R.string.commessa);
            customerIntent.putExtra("subtitle_id", R.string.cliente);
            customerIntent.putExtra("info_id", R.string.seleziona_cliente_commessa);
            customerIntent.putExtra("flag_fragment", SubSectionActivity.FLAG_ANAGRAFICHE);
            customerIntent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_COMMESSE);

            Gson gson = new Gson();
            // The list goes to the sub-section as Gson JSON through AppPreferences under
            // "anagrafiche_list", not as an intent extra.
            String anagraficheStr = gson.toJson(anagrafiche);

            AppPreferences.saveDataToSubSection(activity, "anagrafiche_list", anagraficheStr);
            // The current client id is sent with the intent; 0 when none is selected.
            customerIntent.putExtra("anagrafica_id", anagrafica_id);

            startActivityForResult(customerIntent, SUBSECTION_ANAGRAFICHE_REQUEST);
        } catch (RuntimeException e) {
            // Any RuntimeException while building or starting the intent ends in an info dialog
            // instead of a crash.
            Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.errore_apertura_anagrafica));
        }
    }

    /**
     * With no start date yet, the picker opens on today; the field is set only when a date is
     * chosen.
     */
    private void openDataInizioDialog() {
        // The Calendar starts at now, or at the chosen date if there is one, and keeps that time
        // of day; only year, month and day are replaced when a date is picked.
        Calendar calendar = Calendar.getInstance();
        if(data_inizio != null) {
            calendar.setTime(data_inizio);
        }

        // The lambda parameter named view shadows the fragment field, so the text and cancel icon
        // are reached through filter_sdate and data_inizio_cancel set in onCreateView.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            // monthOfYear comes from the picker 0-based, the same as Calendar.MONTH, so it is
            // stored unchanged.
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            data_inizio = calendar.getTime();

            MyDate mdate = new MyDate(calendar.getTime());
            filter_sdate.setText(mdate.toString());
            data_inizio_cancel.setVisibility(View.VISIBLE);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        datePickerDialog.show(this.getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * With no end date yet, the picker opens on today; the field is set only when a date is
     * chosen.
     */
    private void openDataFineDialog() {
        // Same flow as the start date picker, writing data_fine instead.
        Calendar calendar = Calendar.getInstance();
        if(data_fine != null) {
            calendar.setTime(data_fine);
        }

        // The shadowing view parameter is why filter_edate and data_fine_cancel are used instead
        // of a lookup.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            data_fine = calendar.getTime();

            MyDate mdate = new MyDate(calendar.getTime());
            filter_edate.setText(mdate.toString());
            data_fine_cancel.setVisibility(View.VISIBLE);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        datePickerDialog.show(this.getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * Writes each active filter under its "commesse_filters." key and removes the key for each
     * inactive one, so loadFilters reads its defaults (0 or null) for anything cleared.
     */
    private void saveFilters() {
        SharedPreferences prefs = activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if(anagrafica_id > 0) {
            editor.putInt("commesse_filters.anagrafica_id", anagrafica_id);
            editor.putString("commesse_filters.anagrafica_ragione_sociale", anagrafica_ragione_sociale);
        } else {
            editor.remove("commesse_filters.anagrafica_id");
            editor.remove("commesse_filters.anagrafica_ragione_sociale");
        }
        if(data_inizio != null) {
            // Dates are stored as epoch milliseconds from Date.getTime.
            editor.putLong("commesse_filters.data_inizio_millis", data_inizio.getTime());
        } else {
            editor.remove("commesse_filters.data_inizio_millis");
        }
        if(data_fine != null) {
            editor.putLong("commesse_filters.data_fine_millis", data_fine.getTime());
        } else {
            editor.remove("commesse_filters.data_fine_millis");
        }
        if(solo_attive_pos > 0) {
            editor.putInt("commesse_filters.solo_attive_pos", solo_attive_pos);
        } else {
            editor.remove("commesse_filters.solo_attive_pos");
        }
        // commit writes synchronously, so the values are on disk before the reload that usually
        // follows.
        editor.commit();
    }

    /**
     * Reverse of saveFilters: a missing key leaves the field at 0 or null, so no parameter is sent
     * for it.
     */
    private void loadFilters() {
        SharedPreferences prefs = getActivity().getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        anagrafica_id = prefs.getInt("commesse_filters.anagrafica_id", 0);
        anagrafica_ragione_sociale = prefs.getString("commesse_filters.anagrafica_ragione_sociale", null);
        long millis = prefs.getLong("commesse_filters.data_inizio_millis", 0);
        // A stored value of 0 or below is read as no date, matching a removed key.
        if(millis > 0) {
            data_inizio = new Date();
            data_inizio.setTime(millis);
        }
        millis = prefs.getLong("commesse_filters.data_fine_millis", 0);
        if(millis > 0) {
            data_fine = new Date();
            data_fine.setTime(millis);
        }
        // Only 1 is ever stored; a missing key gives 0, meaning no solo_attive filter.
        solo_attive_pos = prefs.getInt("commesse_filters.solo_attive_pos", 0);
    }

}
