/*
 * Shows a paged, filterable list of Intervento records inside MenuActivity, fetching pages from
 * WsInterventi and appending them to one ArrayList that the InterventiAdapter also holds. A side
 * panel of filters is edited through pickers and date dialogs; the filters are anagrafica,
 * impianto, commessa, stato, priorita, categoria, proprietario, addetto, a date range and a
 * forward day range. Picker results come back through onActivityResult into the filter fields.
 * Closing the panel saves those fields to SharedPreferences and reloads the list from offset 0,
 * and loadFilters restores them when the view is next built. Paging runs from the scroll listener
 * through the loading, finished, first_called and offset fields. While the panel is open,
 * disable_refresh stops onResume from reloading the list each time a picker returns.
 */
package app.landenor.syncrogest.intervento.lists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.InterventiAdapter;
import app.landenor.syncrogest.entities.Anagrafica;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Categoria;
import app.landenor.syncrogest.entities.Commessa;
import app.landenor.syncrogest.entities.Impianto;
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.Priorita;
import app.landenor.syncrogest.entities.Stato;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.CustomerType;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.JSONUtil;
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
import app.landenor.syncrogest.webservice.WsImpianti;
import app.landenor.syncrogest.webservice.WsInterventi;
import app.landenor.syncrogest.webservice.WsUtenti;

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

public class Interventi extends GenericFragment implements RecyclerViewCallback<Intervento> {


    /**
     * Search text sent to the server as "find". It is seeded from MenuActivity.getSearchedText()
     * in onCreateView and replaced by the global search listener. Null or an empty string means no
     * "find" parameter is added.
     */
    private @Nullable String find;

    /**
     * Created once in onCreateView around the same interventi instance. Every load or clear calls
     * setItems(interventi) and then notifyDataSetChanged.
     */
    private InterventiAdapter adapter;

    /**
     * loading is true while a page request is in flight, so scrolling cannot start a second
     * request. finished stops further paging once a short page or an error arrives. first_called
     * stays false until the first response, so the scroll listener cannot page before the first
     * page is shown. disable_refresh is true while the filter panel is open, so onResume skips its
     * reload.
     */
    private Boolean loading = false, finished = false, first_called = false, disable_refresh = false;
    /**
     * offset is the index of the first row asked for in the next request, and num_elem is the page
     * size. num_elem comes from the "interventi_pagination" preference, default 20. For example,
     * after two scroll loads with 20 per page, the request carries offset 40.
     */
    private int offset, num_elem;

    /**
     * Cleared in place by clearListData rather than replaced, because the adapter was handed this
     * exact instance and must keep seeing the same list.
     */
    private @Nullable ArrayList<Intervento> interventi;

    private Activity activity;
    private View view;
    private SwipeRefreshLayout swipe_layout;
    private RecyclerView lv_interventi;

    private Context ctx;

    public LinearLayout addNewTask, apply_filters;

    // FILTERS ****************************************************************************************************************************************+
    private int anagrafica_id, impianto_id, commessa_id, stato_id, priorita_id, categoria_id;
    /**
     * Display names paired with the filter ids above. They are shown in the filter labels and
     * saved beside the ids, so labels can be redrawn after a restart without asking the server
     * again. Every id uses 0 for "not set", except stato_id, which can also be negative.
     */
    private @Nullable String anagrafica_ragione_sociale, impianto_nome, commessa_titolo, stato_nome, priorita_nome, categoria_nome;

    /**
     * Explicit day bounds, sent as data_da and data_a. Picking either date resets
     * gg_visibilita_futuro to 0. Choosing a quick day range clears both dates, so the two ways of
     * bounding time do not coexist.
     */
    private @Nullable Date data_inizio, data_fine;

    /**
     * Picker lists. anagrafiche, impianti and commesse are refetched each time their picker opens.
     * stati, priorita, categorie and utenti are fetched only while null or empty, then reused for
     * as long as this fragment instance lives. utenti serves both the proprietario and the addetto
     * picker.
     */
    private @Nullable ArrayList<Anagrafica> anagrafiche;
    private @Nullable ArrayList<Impianto> impianti;
    private @Nullable ArrayList<Commessa> commesse;
    private @Nullable ArrayList<Stato> stati;
    private @Nullable ArrayList<Priorita> priorita;
    private @Nullable ArrayList<Categoria> categorie;
    private @Nullable ArrayList<Utente> utenti;

    /**
     * Date labels and their clear buttons are kept as fields because the date picker callbacks
     * update them directly, outside initFiltersValue.
     */
    ImageView data_inizio_cancel, data_fine_cancel;
    TextView filter_sdate, filter_edate;

    /**
     * Year selection read from the app preferences in onCreateView and sent as "years" only when
     * non-empty.
     */
    private String years;

    /**
     * Quick forward range in days. The range buttons set it to 1, 2, 7, 15 or 30; 0 means no
     * range. It is sent as gg_visibilita_futuro and saved only when positive.
     */
    private int gg_visibilita_futuro = 0;

    /**
     * Request codes for startActivityForResult. onActivityResult routes each picker result by
     * these codes, so each value must stay distinct from the others.
     */
    private static final int SUBSECTION_ANAGRAFICHE_REQUEST = 11000;
    private static final int SUBSECTION_COMMESSE_REQUEST = 12000;
    private static final int SUBSECTION_CATEGORIE_REQUEST = 13000;
    private static final int SUBSECTION_STATI_REQUEST = 14000;
    private static final int SUBSECTION_PRIORITA_REQUEST = 15000;

    private static final int SUBSECTION_UTENTI_REQUEST = 18000;
    private static final int SUBSECTION_ADDETTI_REQUEST = 19000;

    private static final int SUBSECTION_IMPIANTI_REQUEST = 20000;


    /**
     * utente_id filters by proprietario and addetto_uid by addetto. Their filter rows are hidden
     * for non-super users, but loadFilters still restores saved values and loadListData still
     * sends them when positive.
     */
    private int utente_id, addetto_uid;
    private @Nullable String utente_nome, addetto_nome;

    /**
     * Builds the view, restores the saved filters and wires search, pull-to-refresh, the add
     * buttons, the list and the filter panel. No page is requested here: the first load is made by
     * onResume, unless a search submitted in the meantime already triggered one.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fraglist_interventi, container, false);
        // The date label and clear views are looked up early because the date picker callbacks
        // write to them directly.
        filter_sdate = (TextView) view.findViewById(R.id.filter_data_inizio);
        filter_edate = (TextView) view.findViewById(R.id.filter_data_fine);
        data_fine_cancel = (ImageView) view.findViewById(R.id.filter_data_fine_cancel);
        data_inizio_cancel = (ImageView) view.findViewById(R.id.filter_data_inizio_cancel);

        // The host must be a MenuActivity: it is cast below for the years preference, the
        // carried-over search text and the global search view.
        activity = getActivity();

        // Same "SYNCROGEST" preference file that saveFilters and loadFilters use; here only the
        // page size is read from it.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        years = ((MenuActivity) activity).getAppPreferences().getYears();
        num_elem = sharedPreferences.getInt("interventi_pagination", 20);
        offset = 0;

        // Fills the filter fields before anything uses them; initFiltersValue in onResume then
        // draws the labels from these restored values.
        loadFilters();

        // A new list is created on every view creation; the adapter built below wraps this
        // instance, and clearListData later empties it in place.
        interventi = new ArrayList<>();

        ctx = getActivity().getApplicationContext();
        // When search text is carried over from MenuActivity, the panel is hidden and the filters
        // saved with doNotLoadList true, because onResume will make the load and a second one
        // would duplicate the first page.
        find = ((MenuActivity) activity).getSearchedText();
        if (find != null && !find.trim().isEmpty())
            hideFilters(true);

        ((MenuActivity) activity).initGlobalSearchView((MenuActivity) activity, true, new ParentLogged.OnSearchListener() {
                    @Override
                    public void onSearch(String text) {
                        find = text;
                        hideFilters(false);
                    }

                    @Override
                    public void onCancel() {
                        // Clearing a typed search has already reloaded through onSearch(""); a
                        // second load now would append its page to the same list twice.
                        find = null;
                        if (!loading) hideFilters(false);
                    }
                }
        );

        // Loader shown before the first load begins; the load's callback later dismisses it
        // through toggleLoader(false), also on failure through onTaskError.
        toggleLoader(true);
        swipe_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        // A pull-to-refresh drops the spinner at once and relies on the LoadingDialog instead,
        // while it empties the list and requests the first page again from offset 0.
        swipe_layout.setOnRefreshListener(
            () -> {
                swipe_layout.setRefreshing(false);
                toggleLoader(true);
                clearListData();
                loadListData();
            }
        );

        addNewTask = (LinearLayout) view.findViewById(R.id.addNewTask);
        PermessiUtil pu = new PermessiUtil(activity);
        // The floating add button and the bottom-bar ADD button both call insertIntervento with -1
        // ids and null names, and appear only for users who can write interventions.
        if(pu.canWriteOnInterventi()){
            addNewTask.setVisibility(View.VISIBLE);
            addNewTask.setOnClickListener(view -> { WsInterventi.insertIntervento(activity, -1, null, -1,null, -1, null); });
        } else {
            addNewTask.setVisibility(View.GONE);
        }

        lv_interventi = (RecyclerView) view.findViewById(R.id.lista_interventi);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        lv_interventi.setLayoutManager(llm);
        DividerItemDecoration divider = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        lv_interventi.addItemDecoration(divider);

        adapter = new InterventiAdapter(activity, interventi, this);
        lv_interventi.setAdapter(adapter);

        // BACK returns to the first menu item through MenuActivity rather than popping this
        // fragment.
        BottomBarView bottom_bar_view = (BottomBarView) view.findViewById(R.id.bottom_bar);
        bottom_bar_view.addButton(BottomBarButton.BACK, view -> ((MenuActivity) activity).setFirstItemMenu());

        // initFilters only attaches listeners; the filter labels are drawn from the fields later,
        // in onResume through initFiltersValue.
        initFilters();
        ((ImageView) view.findViewById(R.id.sidebar_filter_btn)).setOnClickListener(v -> toggleFilters());
        // A second PermessiUtil instance; it gives the same answers as pu above for the ADD button
        // and adds the super-user check below.
        PermessiUtil permessiUtil = new PermessiUtil(activity);
        if (permessiUtil.canWriteOnInterventi())
            bottom_bar_view.addButton(BottomBarButton.ADD, view -> WsInterventi.insertIntervento(activity, -1, null, -1,null, -1, null));
        // Non-super users lose the proprietario and addetto filter rows; the rest of the panel
        // stays available to everyone.
        if (!permessiUtil.isSuperUser()) {
            ((TextView) view.findViewById(R.id.filter_proprietario_label)).setVisibility(View.GONE);
            ((ViewGroup) view.findViewById(R.id.filter_proprietario_container)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.filter_addetto_label)).setVisibility(View.GONE);
            ((ViewGroup) view.findViewById(R.id.filter_addetto_container)).setVisibility(View.GONE);
        }

        // The apply button only toggles the panel. It sits inside the open panel, so toggling
        // always closes it, which saves the filters and reloads the list.
        apply_filters = view.findViewById(R.id.apply_filters);
        apply_filters.setOnClickListener(view -> toggleFilters());

        return view;
    }

    /**
     * Runs after onCreateView and again on every return to this screen, including returns from
     * SubSectionActivity pickers and the detail screen. While the panel is open, disable_refresh
     * is true, so the reload is skipped and a picked filter waits until the panel closes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!disable_refresh) {
            toggleLoader(true);
            clearListData();
            loadListData();
        }
        // Rebinds paging on each resume; bindLoadOnScroll removes the previous listeners first, so
        // repeated resumes do not stack duplicate loaders.
        bindLoadOnScroll();

        // Redraws every filter row from the fields, then tints the filter icon to match; this runs
        // even when the reload above was skipped.
        initFiltersValue();
        toggleActiveFilters();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only RESULT_OK results change filters; a cancelled picker leaves every field as it was. A
     * missing id extra reads as 0, which every check treats as unset. Each branch writes the field
     * pair, updates the label and shows the row's clear button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(resultCode == Activity.RESULT_OK){
            switch(requestCode) {
                case SUBSECTION_ANAGRAFICHE_REQUEST:
                    this.anagrafica_id = intent.getIntExtra("anagrafica_id", 0);
                    this.anagrafica_ragione_sociale = intent.getStringExtra("anagrafica_ragione_sociale");
                    ((TextView) view.findViewById(R.id.filter_cliente)).setText(this.anagrafica_ragione_sociale);
                    ((ImageView) view.findViewById(R.id.filter_cliente_cancel)).setVisibility(View.VISIBLE);
                    // reset commessa e impianto
                    if (this.anagrafica_id > 0) {
                        // Choosing a positive anagrafica drops the chosen commessa and the stored
                        // commesse list, because the commessa picker queries by anagrafica.
                        this.commesse = null;
                        this.commessa_id = 0;
                        ((TextView) view.findViewById(R.id.filter_commessa)).setText(R.string.seleziona);
                    }
                    // Any impianto already chosen is dropped whenever an anagrafica result
                    // arrives, since the impianto picker also queries by the current anagrafica.
                    if (this.impianto_id > 0) {
                        this.impianto_nome = null;
                        this.impianto_id = 0;
                        ((TextView) view.findViewById(R.id.filter_impianto)).setText(R.string.seleziona);
                }
                break;

                case SUBSECTION_COMMESSE_REQUEST:
                    this.commessa_id = intent.getIntExtra("commessa_id", 0);
                    this.commessa_titolo = intent.getStringExtra("commessa_titolo");
                    ((TextView) view.findViewById(R.id.filter_commessa)).setText(this.commessa_titolo);
                    ((ImageView) view.findViewById(R.id.filter_commessa_cancel)).setVisibility(View.VISIBLE);
                    break;

                case SUBSECTION_CATEGORIE_REQUEST:
                    this.categoria_id = intent.getIntExtra("categoria_id", 0);
                    this.categoria_nome = intent.getStringExtra("categoria_nome");
                    ((TextView) view.findViewById(R.id.filter_categoria)).setText(this.categoria_nome);
                    ((ImageView) view.findViewById(R.id.filter_categoria_cancel)).setVisibility(View.VISIBLE);
                    break;

                case SUBSECTION_STATI_REQUEST:
                    // stato_id may be -3 here when the added "non chiusi" entry was picked; every
                    // later check on it uses != 0 so that value counts as set.
                    this.stato_id = intent.getIntExtra("stato_id", 0);
                    this.stato_nome = intent.getStringExtra("stato_nome");
                    ((TextView) view.findViewById(R.id.filter_stato)).setText(this.stato_nome);
                    ((ImageView) view.findViewById(R.id.filter_stato_cancel)).setVisibility(View.VISIBLE);
                    break;

                case SUBSECTION_PRIORITA_REQUEST:
                    this.priorita_id = intent.getIntExtra("priorita_id", 0);
                    this.priorita_nome = intent.getStringExtra("priorita_nome");
                    ((TextView) view.findViewById(R.id.filter_priorita)).setText(this.priorita_nome);
                    ((ImageView) view.findViewById(R.id.filter_priorita_cancel)).setVisibility(View.VISIBLE);
                    break;

                case SUBSECTION_UTENTI_REQUEST:
                    this.utente_id = intent.getIntExtra("utente_id", 0);
                    this.utente_nome = intent.getStringExtra("utente_nome");
                    ((TextView) view.findViewById(R.id.filter_proprietario)).setText(this.utente_nome);
                    ((ImageView) view.findViewById(R.id.filter_proprietario_cancel)).setVisibility(View.VISIBLE);
                    break;

                case SUBSECTION_ADDETTI_REQUEST:
                    this.addetto_uid = intent.getIntExtra("addetto_uid", 0);
                    this.addetto_nome = intent.getStringExtra("addetto_nome");
                    ((TextView) view.findViewById(R.id.filter_addetto)).setText(this.addetto_nome);
                    ((ImageView) view.findViewById(R.id.filter_addetto_cancel)).setVisibility(View.VISIBLE);
                    break;

                case SUBSECTION_IMPIANTI_REQUEST:
                    this.impianto_id = intent.getIntExtra("impianto_id", 0);
                    this.impianto_nome = intent.getStringExtra("impianto_nome");
                    ((TextView) view.findViewById(R.id.filter_impianto)).setText(this.impianto_nome);
                    ((ImageView) view.findViewById(R.id.filter_impianto_cancel)).setVisibility(View.VISIBLE);
                    break;
            }
            // Only the filter icon tint changes here; the list itself reloads when the panel is
            // closed.
            toggleActiveFilters();
        }
    }

    /**
     * Builds the query for one page from the paging fields, the search text and every filter that
     * is set, then requests it. Successful rows are appended to interventi. Any failure ends
     * paging through onTaskError. Callers wanting a fresh list must call clearListData first.
     */
    private void loadListData() {
        ArrayList<NameValue> data = new ArrayList<>();
        // Paging parameters as strings. For example, num_elem 20 with offset 40 is the request
        // made after two scroll loads.
        data.add(new NameValue("num", String.valueOf(num_elem)));
        data.add(new NameValue("offset", String.valueOf(offset)));

        // "tutti" is sent with the value "1" on every request, whatever the filters.
        data.add(new NameValue("tutti", "1"));
        if (this.years != null && this.years.length()>0)
            data.add(new NameValue("years", this.years));

        // find is sent as typed; a blank but non-empty string such as "  " still passes this
        // check.
        if (find != null && find.length() > 0)
            data.add(new NameValue("find", find));

        // aggiungo i filtri selezionati
        if (this.anagrafica_id > 0)
            data.add(new NameValue("cliente_id", String.valueOf(this.anagrafica_id)));
        if (this.impianto_id > 0)
            data.add(new NameValue("impianto_id", String.valueOf(this.impianto_id)));
        if (this.commessa_id > 0)
            data.add(new NameValue("commessa_id", String.valueOf(this.commessa_id)));
        // stato uses != 0 rather than > 0, so the -3 "non chiusi" choice reaches the server.
        if (this.stato_id != 0)
            data.add(new NameValue("stato_id", String.valueOf(this.stato_id)));
        if (this.priorita_id > 0)
            data.add(new NameValue("priorita_id", String.valueOf(this.priorita_id)));
        if (this.categoria_id > 0)
            data.add(new NameValue("categoria_id", String.valueOf(this.categoria_id)));
        if (this.utente_id > 0)
            data.add(new NameValue("utente_id", String.valueOf(this.utente_id)));
        if (this.addetto_uid > 0)
            data.add(new NameValue("addetto_uid", String.valueOf(this.addetto_uid)));

        if (this.gg_visibilita_futuro > 0)
            data.add(new NameValue("gg_visibilita_futuro", String.valueOf(this.gg_visibilita_futuro)));

        // Dates are sent in yyyy-MM-dd form, which drops the time of day the picker's Calendar
        // carried.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (this.data_inizio != null) {
            String data_da = simpleDateFormat.format(this.data_inizio);
            data.add(new NameValue("data_da", data_da));
        }
        if (this.data_fine != null) {
            String data_a = simpleDateFormat.format(this.data_fine);
            data.add(new NameValue("data_a", data_a));
        }

        // loading is set before the request starts, so the scroll listener cannot fire a second
        // page meanwhile; toggleLoadMore(true) shows the loader.
        loading = true;
        toggleLoadMore(true);

        WsInterventi.getInterventi(data, new ApiCallback() {
            @Override
            public void onResponse(int statusCode, JSONObject body) {
                // Only HTTP 200 together with status_code 1 counts as success. Every other path
                // falls through to onTaskError below, including a JSON error or another status
                // code, and that call ends paging.
                if (statusCode == 200) {
                    try {
                        int status_code = body.getInt("status_code");
                        try {
                            String message = body.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status_code == 1) {
                            JSONObject jsonData = body.getJSONObject("data");
                            JSONArray jsonIntArray = jsonData.optJSONArray("interventi");

                            // Rows are parsed into a separate list first, so its size can be
                            // compared with num_elem below to decide whether more pages exist.
                            ArrayList<Intervento> ris = new ArrayList<>();
                            for (int i=0; i<jsonIntArray.length(); i++) {
                                Intervento nuovo_intervento = new Intervento(new JSONUtil(jsonIntArray.getJSONObject(i)));
                                ris.add(nuovo_intervento);
                            }

                            // New rows are appended after those already shown, so successive pages
                            // accumulate; only clearListData starts the list over.
                            if (interventi != null) {
                                interventi.addAll(ris);
                                adapter.setItems(interventi);
                                adapter.notifyDataSetChanged();
                            }

                            // A page shorter than num_elem is taken as the last. With num_elem 20,
                            // a page of 13 sets finished and scrolling stops asking. A full page
                            // of 20 leaves finished false, so one more request is made, and it may
                            // return 0 rows.
                            if (ris.size() == 0 || ris.size() < num_elem)
                                finished = true;
                            // loading is cleared before toggleLoadMore. When finished is true,
                            // toggleLoadMore shows the loader whatever its argument, and the
                            // toggleLoader(false) after it dismisses it, so these steps must stay
                            // in this order.
                            loading = false;

                            toggleLoadMore(false);

                            // From the first answered page on, the scroll listener may request
                            // further pages.
                            first_called = true;
                            toggleLoader(false);
                            // Shows the placeholder only if the first page came back empty; see
                            // toggleEmptyList.
                            toggleEmptyList();

                            return;
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                // Reached on a non-200 reply, on a status_code other than 1 and after a JSON
                // error; it stops paging and settles the loader and placeholder.
                onTaskError();
            }

            @Override
            public void onFail(ApiError error) {
                // Error code 999 suppresses the toast but still runs onTaskError, so paging ends
                // the same way.
                if (error.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                onTaskError();
            }

        });
    }

    /**
     * Resets paging so the next loadListData starts from offset 0 with finished false. It does not
     * touch loading or first_called. Without this call a reload would append its page to the rows
     * already shown.
     */
    private void clearListData() {
        finished = false;
        offset = 0;

        // Emptied in place so the adapter, which holds this same instance, sees the change; a new
        // list is made only if none exists yet.
        if (interventi != null)
            interventi.clear();
        else
            interventi = new ArrayList<>();

        // The adapter is refreshed only if it exists, and it is re-pointed at the same list before
        // notifyDataSetChanged.
        if (adapter != null) {
            adapter.setItems(interventi);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Attaches the listener that requests the next page when the last row becomes visible. Only
     * one such listener is kept at a time, since this runs on every resume.
     */
    private void bindLoadOnScroll() {
        LinearLayoutManager llm = (LinearLayoutManager) lv_interventi.getLayoutManager();
        if (llm != null) {
            // Clears every scroll listener on the list before adding the new one, so repeated
            // resumes leave exactly one.
            lv_interventi.clearOnScrollListeners();
            lv_interventi.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // loads the next page once the last item is visible
                    if (llm.findLastVisibleItemPosition() == adapter.getItemCount()-1) {
                        // Three guards: no request in flight, more pages possible, and the first
                        // page already answered. For example, with 20 rows shown, reaching
                        // position 19 moves offset from 0 to 20 and requests the second page.
                        if (!loading && !finished && first_called) {
                            // offset advances before the call so the request asks for the rows
                            // after those already shown.
                            offset += num_elem;
                            loadListData();
                        }
                    }
                }
            });
        }
    }

    /**
     * The placeholder appears only when offset is 0 and the list is empty; the swipe layout is
     * hidden meanwhile, so pull-to-refresh is not available while the placeholder shows. Once
     * paging has moved past the first page, the list stays visible even if it is empty.
     */
    private void toggleEmptyList() {
        LinearLayout layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        if (offset == 0 && (interventi == null || interventi.size() == 0)) {
            layout_placeholder.setVisibility(View.VISIBLE);
            swipe_layout.setVisibility(View.GONE);
        } else {
            layout_placeholder.setVisibility(View.GONE);
            swipe_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When finished is true it always shows the loader, whatever value says; callers then call
     * toggleLoader(false) to leave it dismissed.
     */
    private void toggleLoadMore(Boolean value) {
        if (finished)
            toggleLoader(true);
        else
            toggleLoader(value);
    }

    /**
     * Does nothing when activity is null; otherwise it shows or dismisses the dialog that
     * LoadingDialog.getLoadingDialog returns for this activity.
     */
    private void toggleLoader(boolean show) {
        if (activity != null) {
            if (show)
                LoadingDialog.getLoadingDialog(activity).show();
            else
                LoadingDialog.getLoadingDialog(activity).dismiss();
        }
    }

    /**
     * Tints the filter button blue when any filter field is set and gray otherwise. The search
     * text and years are not counted as filters here.
     */
    private void toggleActiveFilters() {
        ImageView active_filter_icon = view.findViewById(R.id.sidebar_filter_btn);
        boolean active_filters = false;

        if (anagrafica_id > 0 || impianto_id > 0 || commessa_id > 0 || stato_id != 0 || priorita_id > 0 || categoria_id > 0
                || data_inizio != null || data_fine != null || gg_visibilita_futuro > 0 || utente_id > 0 || addetto_uid > 0)
            active_filters = true;

        if (active_filters)
            active_filter_icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue), android.graphics.PorterDuff.Mode.SRC_IN);
        else
            active_filter_icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), android.graphics.PorterDuff.Mode.SRC_IN);
    }

    /**
     * Closes the panel and saves the filters; it reloads from offset 0 unless doNotLoadList is
     * true, as when onResume will load anyway.
     */
    private void hideFilters(boolean doNotLoadList) {
        ViewGroup list_filters = view.findViewById(R.id.list_filters_container);
        // Re-enables onResume reloads, which toggleFilters turned off when the panel opened.
        disable_refresh = false;
        list_filters.setVisibility(View.GONE);
        // Filters are saved before the load, so the stored state matches what is requested.
        saveFilters();
        if (!doNotLoadList) {
            toggleLoader(true);
            clearListData();
            loadListData();
        }
    }

    /**
     * Ignored while a page is loading. Closing the panel applies the filters, saving them and
     * reloading from offset 0; opening it only blocks onResume reloads.
     */
    private void toggleFilters() {
        ViewGroup list_filters = view.findViewById(R.id.list_filters_container);
        if(!loading){
            if (list_filters.getVisibility() == View.VISIBLE) {
                disable_refresh = false;
                list_filters.setVisibility(View.GONE);
                saveFilters();
                toggleLoader(true);
                clearListData();
                loadListData();
            } else {
                // Keeps onResume from reloading while pickers open and close over this screen; the
                // picked values are applied when the panel closes.
                disable_refresh = true;
                list_filters.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Redraws each filter row from its field. Set rows show the stored name with the clear button
     * visible; unset rows show the seleziona text with the clear button hidden. The date rows show
     * an empty label instead of seleziona.
     */
    private void initFiltersValue() {

        TextView text = (TextView) view.findViewById(R.id.filter_impianto);
        ImageView cancel = (ImageView) view.findViewById(R.id.filter_impianto_cancel);
        if (this.impianto_id > 0) {
            text.setText(this.impianto_nome);
            cancel.setVisibility(View.VISIBLE);
        } else {
            text.setText(R.string.seleziona);
            cancel.setVisibility(View.GONE);
        }

        text = (TextView) view.findViewById(R.id.filter_cliente);
        cancel = (ImageView) view.findViewById(R.id.filter_cliente_cancel);
        if (this.anagrafica_id > 0) {
            text.setText(this.anagrafica_ragione_sociale);
            cancel.setVisibility(View.VISIBLE);
        } else {
            text.setText(R.string.seleziona);
            cancel.setVisibility(View.GONE);
        }

        text = (TextView) view.findViewById(R.id.filter_commessa);
        cancel = (ImageView) view.findViewById(R.id.filter_commessa_cancel);
        if (this.commessa_id > 0) {
            text.setText(this.commessa_titolo);
            cancel.setVisibility(View.VISIBLE);
        } else {
            text.setText(R.string.seleziona);
            cancel.setVisibility(View.GONE);
        }

        text = (TextView) view.findViewById(R.id.filter_categoria);
        cancel = (ImageView) view.findViewById(R.id.filter_categoria_cancel);
        if (this.categoria_id > 0) {
            text.setText(this.categoria_nome);
            cancel.setVisibility(View.VISIBLE);
        } else {
            text.setText(R.string.seleziona);
            cancel.setVisibility(View.GONE);
        }

        text = (TextView) view.findViewById(R.id.filter_stato);
        cancel = (ImageView) view.findViewById(R.id.filter_stato_cancel);
        // stato uses != 0 so the -3 "non chiusi" choice is drawn as set.
        if (this.stato_id != 0) {
            text.setText(this.stato_nome);
            cancel.setVisibility(View.VISIBLE);
        } else {
            text.setText(R.string.seleziona);
            cancel.setVisibility(View.GONE);
        }

        text = (TextView) view.findViewById(R.id.filter_priorita);
        cancel = (ImageView) view.findViewById(R.id.filter_priorita_cancel);
        if (this.priorita_id > 0) {
            text.setText(this.priorita_nome);
            cancel.setVisibility(View.VISIBLE);
        } else {
            text.setText(R.string.seleziona);
            cancel.setVisibility(View.GONE);
        }

        text = (TextView) view.findViewById(R.id.filter_data_inizio);
        cancel = (ImageView) view.findViewById(R.id.filter_data_inizio_cancel);
        if (this.data_inizio != null) {
            // MyDate formats the date for display; the request uses its own yyyy-MM-dd format in
            // loadListData.
            MyDate my_date = new MyDate(this.data_inizio);
            String nuova_data = my_date.toString();
            text.setText(nuova_data);
            cancel.setVisibility(View.VISIBLE);
        } else {
            text.setText("");
            cancel.setVisibility(View.GONE);
        }

        text = (TextView) view.findViewById(R.id.filter_data_fine);
        cancel = (ImageView) view.findViewById(R.id.filter_data_fine_cancel);
        if (this.data_fine != null) {
            MyDate my_date = new MyDate(this.data_fine);
            String nuova_data = my_date.toString();
            text.setText(nuova_data);
            cancel.setVisibility(View.VISIBLE);
        } else {
            text.setText("");
            cancel.setVisibility(View.GONE);
        }

        text = (TextView) view.findViewById(R.id.filter_proprietario);
        cancel = (ImageView) view.findViewById(R.id.filter_proprietario_cancel);
        if (this.utente_id > 0) {
            text.setText(this.utente_nome);
            cancel.setVisibility(View.VISIBLE);
        } else {
            text.setText(R.string.seleziona);
            cancel.setVisibility(View.GONE);
        }

        text = (TextView) view.findViewById(R.id.filter_addetto);
        cancel = (ImageView) view.findViewById(R.id.filter_addetto_cancel);
        if (this.addetto_uid > 0) {
            text.setText(this.addetto_nome);
            cancel.setVisibility(View.VISIBLE);
        } else {
            text.setText(R.string.seleziona);
            cancel.setVisibility(View.GONE);
        }

        // The day-range buttons are restyled last, from gg_visibilita_futuro.
        changeGGVisibilitaFuturo();
    }

    /**
     * Attaches the listeners for the filter panel: reset, each picker row, each clear button and
     * the day-range buttons. Values picked here take effect only when the panel closes.
     */
    private void initFilters() {

        ViewGroup list_filters = view.findViewById(R.id.list_filters_container);
        // Returning true consumes touches on the panel's background, so they do not fall through
        // to the list under it.
        list_filters.setOnTouchListener((v, event) ->
                // Do nothing
                true
        );

        ViewGroup reset = view.findViewById(R.id.reset_all_filters);
        // Reset clears every filter id, both dates and the day range, while the names stay.
        // initFiltersValue then draws each row as unset because its id is 0. Nothing is saved or
        // reloaded until the panel closes, and the search text is left alone.
        reset.setOnClickListener(view -> {
            anagrafica_id = 0;
            commessa_id = 0;
            stato_id = 0;
            priorita_id = 0;
            categoria_id = 0;
            data_inizio = null;
            data_fine = null;
            gg_visibilita_futuro = 0;

            utente_id = 0;
            addetto_uid = 0;

            impianto_id = 0;

            initFiltersValue();
            toggleActiveFilters();
        });

        ((ViewGroup) view.findViewById(R.id.filter_cliente_container)).setOnClickListener(clickedview -> {
            // The anagrafica list is fetched on every open, limited to CLIENTE type, with an empty
            // second list argument; the loader covers the request.
            LoadingDialog.getLoadingDialog(activity).show();
            ArrayList<CustomerType> tipo_anagrafica = new ArrayList<>(Arrays.asList(CustomerType.CLIENTE));
            WsClienti.getClienti(tipo_anagrafica, new ArrayList<>(), new ApiCallback() {
                @Override
                public void onResponse(int statusCode, JSONObject body) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // anagrafiche is replaced before the status check, so a failed reply leaves it
                    // empty rather than keeping an earlier list.
                    anagrafiche = new ArrayList<>();
                    if (statusCode == 200) {
                        try {
                            int status_code = body.getInt("status_code");
                            String message = null;
                            try {
                                message = body.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // status_code 1 and 20 are both accepted for this list, while the
                            // interventi list load accepts only 1.
                            if (status_code == 1 || status_code == 20) {
                                try {
                                    // A JSONException inside parsing is swallowed: the rows parsed
                                    // so far are kept and the picker still opens. The outer catch
                                    // only covers reading status_code.
                                    JSONObject jsonData = body.getJSONObject("data");
                                    JSONArray jsonAnArray = jsonData.optJSONArray("clienti");

                                    for (int i=0; i < jsonAnArray.length(); i++) {
                                        Anagrafica nuova_anagrafica = new Anagrafica(new JSONUtil(jsonAnArray.getJSONObject(i)));
                                        anagrafiche.add(nuova_anagrafica);
                                    }
                                } catch (JSONException e) {
                                }
                                openAnagraficheDialog(true);
                                return;
                            }
                            // Other status codes are passed with the message to
                            // Ws.checkWsStatusCode.
                            Ws.checkWsStatusCode(status_code, message);
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (error.getCode() != 999)
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            });
        });

        ((ImageView) view.findViewById(R.id.filter_cliente_cancel)).setOnClickListener(clickedview -> {
            // Clearing the anagrafica leaves the impianto and commessa filters as they are.
            anagrafica_id = 0;
            ((TextView) view.findViewById(R.id.filter_cliente)).setText(R.string.seleziona);
            clickedview.setVisibility(View.GONE);
            toggleActiveFilters();
        });

        ((ImageView) view.findViewById(R.id.filter_impianto_cancel)).setOnClickListener(clickedview -> {
            // Only the id is reset; the stored name is redrawn only when the id is positive, so it
            // no longer shows.
            impianto_id = 0;
            ((TextView) view.findViewById(R.id.filter_impianto)).setText(R.string.seleziona);
            clickedview.setVisibility(View.GONE);
            toggleActiveFilters();
        });

        ((ViewGroup) view.findViewById(R.id.filter_impianto_container)).setOnClickListener(clickedview -> {
            // The impianto list is limited to the chosen anagrafica when there is one; otherwise
            // the request carries no parameters.
            ArrayList<NameValue> data = new ArrayList<>();
            if(anagrafica_id > 0){
                data.add(new NameValue("cliente_id", String.valueOf(anagrafica_id)));
            }
            LoadingDialog.getLoadingDialog(activity).show();
            WsImpianti.getImpianti(data, new ApiCallback() {
                @Override
                public void onResponse(int statusCode, JSONObject body) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // Replaced before the status check, like anagrafiche, so a failed reply leaves
                    // an empty list.
                    impianti = new ArrayList<>();
                    if (statusCode == 200) {
                        try {
                            int status_code = body.getInt("status_code");
                            String message = null;
                            try {
                                message = body.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (status_code == 1 || status_code == 20) {
                                try {
                                    JSONObject jsonData = body.getJSONObject("data");
                                    JSONArray jsonAnArray = jsonData.optJSONArray("impianti");

                                    for (int i=0; i < jsonAnArray.length(); i++) {
                                        Impianto nuovo_impianto = new Impianto(new JSONUtil(jsonAnArray.getJSONObject(i)));
                                        impianti.add(nuovo_impianto);
                                    }

                                } catch (JSONException e) {
                                }
                                openImpiantiDialog();
                                return;
                            }
                            Ws.checkWsStatusCode(status_code, message);
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (error.getCode() != 999)
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            });
        });
        ((ViewGroup) view.findViewById(R.id.filter_fonte_container)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedview) {

                // The row with id filter_fonte_container opens the commessa picker; its list is
                // requested with the chosen anagrafica, if any.
                ArrayList<NameValue> data = new ArrayList<>();
                if(anagrafica_id > 0){
                    data.add(new NameValue("cliente_id", String.valueOf(anagrafica_id)));
                }
                LoadingDialog.getLoadingDialog(activity).show();
                WsCommesse.getCommesse(data, new ApiCallback() {
                    @Override
                    public void onResponse(int statusCode, JSONObject body) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        if(statusCode == 200){
                                try {
                                    int status_code = body.getInt("status_code");
                                    try{
                                        String message = body.getString("message");
                                    } catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    // Accepts status_code 1 or 20; any other code ends here with
                                    // no toast and no Ws.checkWsStatusCode call.
                                    if(status_code == 1 || status_code == 20){

                                        ArrayList<Commessa> risultati = new ArrayList<Commessa>();

                                        try {
                                            JSONObject jsonData = body.getJSONObject("data");
                                            JSONArray jsonArray = jsonData.optJSONArray("commesse");
                                            for (int i=0; i < jsonArray.length(); i++) {
                                                Commessa nuovo_commessa = new Commessa(new JSONUtil(jsonArray.getJSONObject(i)));
                                                risultati.add(nuovo_commessa);
                                            }
                                        } catch (JSONException e) {
                                        }

                                        // commesse is assigned only on an accepted reply, unlike
                                        // anagrafiche and impianti, so a failed reply keeps the
                                        // earlier list.
                                        commesse = risultati;
                                        openCommesseDialog();
                                        return;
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
        });

        ((ImageView) view.findViewById(R.id.filter_commessa_cancel)).setOnClickListener(view -> {
            // Inside these lambdas view is the clicked button, so the panel label is reached
            // through this.view.
            commessa_id = 0;
            ((TextView) this.view.findViewById(R.id.filter_commessa)).setText(R.string.seleziona);
            view.setVisibility(View.GONE);
            toggleActiveFilters();
        });

        ((ViewGroup) view.findViewById(R.id.filter_stato_container)).setOnClickListener(view -> {
            // Stati are fetched only while the list is null or empty; later opens reuse it without
            // a request.
            if(stati == null || stati.size() == 0) {
                LoadingDialog.getLoadingDialog(activity).show();
                WsInterventi.getStati(new ApiCallback() {
                    @Override
                    public void onResponse(int statusCode, JSONObject body) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if(statusCode == 200){
                            try {
                                int status_code = body.getInt("status_code");
                                if(status_code == 1){

                                    JSONObject jsonData = body.getJSONObject("data");
                                    JSONArray statiArray = jsonData.optJSONArray("stati");

                                    ArrayList<Stato> risultati = new ArrayList<Stato>();

                                    for (int i=0; i < statiArray.length(); i++) {
                                        // Each Stato is built for MOD_INTERVENTI and has its name
                                        // translated with the application context.
                                        Stato nuovo_stato = new Stato(new JSONUtil(statiArray.getJSONObject(i)), ModuleType.MOD_INTERVENTI);
                                        nuovo_stato.translateNome(ctx);
                                        risultati.add(nuovo_stato);
                                    }

                                    stati = risultati;
                                    // aggiungo le opzioni predefinite _non chiusi
                                    Stato non_chiusi = new Stato();
                                    // An added "non chiusi" entry with id -3 goes after the
                                    // server's entries. Picking it yields stato_id -3, which is
                                    // why stato checks use != 0. Since stati is non-empty from
                                    // then on, it is added only once.
                                    non_chiusi.setId(-3);
                                    String non_chiusi_string = getResources().getString(R.string.non_chiusi);
                                    non_chiusi.setNome(non_chiusi_string);
                                    stati.add(non_chiusi);

                                    openStatiDialog();
                                    return;
                                } else {
                                    // Only status_code 1 is accepted for stati, and no message is
                                    // passed on.
                                    Ws.checkWsStatusCode(status_code, null);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if(error.getCode() != 999)
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                openStatiDialog();
            }
        });

        ((ImageView) view.findViewById(R.id.filter_stato_cancel)).setOnClickListener(view -> {
            stato_id = 0;
            ((TextView) this.view.findViewById(R.id.filter_stato)).setText(R.string.seleziona);
            view.setVisibility(View.GONE);
            toggleActiveFilters();
        });

        ((ViewGroup) view.findViewById(R.id.filter_priorita_container)).setOnClickListener(view -> {
            // Cached like stati: fetched only while the list is null or empty.
            if(priorita == null || priorita.size() == 0) {
                LoadingDialog.getLoadingDialog(activity).show();
                WsInterventi.getPriorita(new ApiCallback() {
                    @Override
                    public void onResponse(int statusCode, JSONObject body) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if(statusCode == 200){
                            try {
                                int status_code = body.getInt("status_code");
                                String message = null;
                                try {
                                    message = body.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Accepts 1 or 20; a parse error keeps the rows read so far and
                                // still opens the picker.
                                if(status_code == 1 || status_code == 20){
                                    ArrayList<Priorita> risultati = new ArrayList<Priorita>();
                                    try {
                                        JSONObject jsonData = body.getJSONObject("data");
                                        JSONArray statiArray = jsonData.optJSONArray("priorita");

                                        for (int i=0; i < statiArray.length(); i++) {
                                            Priorita nuovo_stato = new Priorita(new JSONUtil(statiArray.getJSONObject(i)));
                                            nuovo_stato.translateNome(ctx);
                                            risultati.add(nuovo_stato);
                                        }
                                    } catch (JSONException e) {}

                                    priorita = risultati;
                                    openPrioritaDialog();
                                    return;
                                } else {
                                    Ws.checkWsStatusCode(status_code, message);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if(error.getCode() != 999)
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                openPrioritaDialog();
            }
        });

        ((ImageView) view.findViewById(R.id.filter_priorita_cancel)).setOnClickListener(view -> {
            priorita_id = 0;
            ((TextView) this.view.findViewById(R.id.filter_priorita)).setText(R.string.seleziona);
            view.setVisibility(View.GONE);
            toggleActiveFilters();
        });

        ((ViewGroup) view.findViewById(R.id.filter_categoria_container)).setOnClickListener(view -> {
            // Cached like stati. Names are translated with the activity rather than the
            // application context used for stati and priorita.
            if(categorie == null || categorie.size() == 0) {
                LoadingDialog.getLoadingDialog(activity).show();
                WsInterventi.getCategorie(new ApiCallback() {
                    @Override
                    public void onResponse(int statusCode, JSONObject body) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if(statusCode == 200){
                            try {
                                int status_code = body.getInt("status_code");
                                String message = null;
                                try {
                                    message = body.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if(status_code == 1 || status_code == 20){
                                    ArrayList<Categoria> risultati = new ArrayList<Categoria>();
                                    try{
                                        JSONObject jsonData = body.getJSONObject("data");
                                        JSONArray categorieArray = jsonData.optJSONArray("categorie");

                                        for (int i=0; i < categorieArray.length(); i++) {
                                            Categoria nuova_categoria = new Categoria(new JSONUtil(categorieArray.getJSONObject(i)), ModuleType.MOD_INTERVENTI);
                                            nuova_categoria.translateNome(activity);
                                            risultati.add(nuova_categoria);
                                        }
                                    } catch (JSONException e){}

                                    categorie = risultati;
                                    openCategorieDialog();
                                    return;
                                } else {
                                    Ws.checkWsStatusCode(status_code, message);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if(error.getCode() != 999)
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                openCategorieDialog();
            }
        });

        ((ImageView) view.findViewById(R.id.filter_categoria_cancel)).setOnClickListener(view -> {
            categoria_id = 0;
            ((TextView) this.view.findViewById(R.id.filter_categoria)).setText(R.string.seleziona);
            view.setVisibility(View.GONE);
            toggleActiveFilters();
        });

        ((ViewGroup) view.findViewById(R.id.filter_data_inizio_container)).setOnClickListener(view -> openDataInizioDialog());
        ((ImageView) view.findViewById(R.id.filter_data_inizio_cancel)).setOnClickListener(view -> {
            // Clears the start date; the same pattern clears the end date below.
            data_inizio = null;
            ((TextView) this.view.findViewById(R.id.filter_data_inizio)).setText("");
            view.setVisibility(View.GONE);
            toggleActiveFilters();
        });

        ((ViewGroup) view.findViewById(R.id.filter_data_fine_container)).setOnClickListener(view -> openDataFineDialog());
        ((ImageView) view.findViewById(R.id.filter_data_fine_cancel)).setOnClickListener(view -> {
            data_fine = null;
            ((TextView) this.view.findViewById(R.id.filter_data_fine)).setText("");
            view.setVisibility(View.GONE);
            toggleActiveFilters();
        });

        ((ViewGroup) view.findViewById(R.id.filter_proprietario_container)).setOnClickListener(view -> {
            // The proprietario and addetto rows share one utenti list; the first open of either
            // loads it, then opens the matching picker.
            if(utenti == null || utenti.size() == 0) {
                loadListaUtenti(false);
            } else {
                openUtentiDialog();
            }
        });

        ((ImageView) view.findViewById(R.id.filter_proprietario_cancel)).setOnClickListener(clickedView -> {
            utente_id = 0;
            ((TextView) view.findViewById(R.id.filter_proprietario)).setText(R.string.seleziona);
            clickedView.setVisibility(View.GONE);
            toggleActiveFilters();
        });

        ((ViewGroup) view.findViewById(R.id.filter_addetto_container)).setOnClickListener(view -> {
            if(utenti == null || utenti.size() == 0) {
                loadListaUtenti(true);
            } else {
                openAddettiDialog();
            }
        });

        ((ImageView) view.findViewById(R.id.filter_addetto_cancel)).setOnClickListener(clickedView -> {
            addetto_uid = 0;
            ((TextView) view.findViewById(R.id.filter_addetto)).setText(R.string.seleziona);
            clickedView.setVisibility(View.GONE);
            toggleActiveFilters();
        });

        ((TextView) view.findViewById(R.id.data_fine_oggi)).setOnClickListener(clickedView -> {
            // Each day-range button sets the day count, restyles the buttons and then clicks both
            // date clear buttons. Their listeners null the dates, blank the labels and update the
            // icon tint, which the range buttons do not do themselves.
            gg_visibilita_futuro = 1;
            changeGGVisibilitaFuturo();
            ((ImageView) view.findViewById(R.id.filter_data_inizio_cancel)).performClick();
            ((ImageView) view.findViewById(R.id.filter_data_fine_cancel)).performClick();
        });

        ((TextView) view.findViewById(R.id.data_fine_2)).setOnClickListener(clickedView -> {
            gg_visibilita_futuro = 2;
            changeGGVisibilitaFuturo();
            ((ImageView) view.findViewById(R.id.filter_data_inizio_cancel)).performClick();
            ((ImageView) view.findViewById(R.id.filter_data_fine_cancel)).performClick();
        });

        ((TextView) view.findViewById(R.id.data_fine_7)).setOnClickListener(clickedView -> {
            // Same pattern as above with a 7-day range.
            gg_visibilita_futuro = 7;
            changeGGVisibilitaFuturo();
            ((ImageView) view.findViewById(R.id.filter_data_inizio_cancel)).performClick();
            ((ImageView) view.findViewById(R.id.filter_data_fine_cancel)).performClick();
        });

        ((TextView) view.findViewById(R.id.data_fine_15)).setOnClickListener(clickedView -> {
            gg_visibilita_futuro = 15;
            changeGGVisibilitaFuturo();
            ((ImageView) view.findViewById(R.id.filter_data_inizio_cancel)).performClick();
            ((ImageView) view.findViewById(R.id.filter_data_fine_cancel)).performClick();
        });

        ((TextView) view.findViewById(R.id.data_fine_30)).setOnClickListener(clickedView -> {
            gg_visibilita_futuro = 30;
            changeGGVisibilitaFuturo();
            ((ImageView) view.findViewById(R.id.filter_data_inizio_cancel)).performClick();
            ((ImageView) view.findViewById(R.id.filter_data_fine_cancel)).performClick();
        });

        ((TextView) view.findViewById(R.id.data_fine_tutti)).setOnClickListener(clickedView -> {
            // "tutti" sets the range to 0 without clearing the dates, and updates the tint itself
            // because no clear button is clicked.
            gg_visibilita_futuro = 0;
            changeGGVisibilitaFuturo();
            toggleActiveFilters();
        });
    }

    /**
     * Opens the anagrafica picker. The list is passed as Gson JSON through
     * AppPreferences.saveDataToSubSection under "anagrafiche_list", not as an Intent extra. The
     * current id is passed so the picker can mark it. The only caller here passes hide_add_cliente
     * true. A RuntimeException while preparing or starting the picker shows an info dialog
     * instead.
     */
    private void openAnagraficheDialog(boolean hide_add_cliente) {
        try {
            Intent subsection = new Intent(activity, SubSectionActivity.class);
            subsection.putExtra("title_id", R.string.intervento);
            subsection.putExtra("subtitle_id", R.string.cliente);
            subsection.putExtra("info_id", R.string.seleziona_cliente_intervento);
            subsection.putExtra("flag_fragment", SubSectionActivity.FLAG_ANAGRAFICHE);
            subsection.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
            Gson gson = new Gson();
            String json = gson.toJson(anagrafiche);
            AppPreferences.saveDataToSubSection(activity, "anagrafiche_list", json);
            subsection.putExtra("hide_add_client", hide_add_cliente);
            subsection.putExtra("anagrafica_id", this.anagrafica_id);
            startActivityForResult(subsection, SUBSECTION_ANAGRAFICHE_REQUEST);
        } catch (RuntimeException e) {
            Dialogs.showDialogButtonOK(activity, getString(R.string.info), getString(R.string.errore_apertura_anagrafica));
        }
    }

    /**
     * Loads the utenti list and then opens the addetto picker when apri_addetti is true, or the
     * proprietario picker otherwise. utenti is replaced only when status_code is 1, so a failed
     * reply keeps any earlier list.
     */
    public void loadListaUtenti(final boolean apri_addetti) {
        LoadingDialog.getLoadingDialog(activity).show();
        WsUtenti.getUtenti(new ApiCallback() {
            @Override
            public void onResponse(int statusCode, JSONObject body) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (statusCode == 200) {
                    try {
                        int status_code = body.getInt("status_code");
                        String message = null;
                        try {
                            message = body.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status_code == 1) {
                            utenti = new ArrayList<>();
                            JSONObject jsonData = body.getJSONObject("data");
                            JSONArray jsonAnArray = jsonData.optJSONArray("utenti");
                            for (int i = 0; i < jsonAnArray.length(); i++) {
                                Utente nuovo_utente = new Utente(new JSONUtil(jsonAnArray.getJSONObject(i)));
                                utenti.add(nuovo_utente);
                            }
                            if (apri_addetti)
                                openAddettiDialog();
                            else
                                openUtentiDialog();
                            return;
                        }
                        Ws.checkWsStatusCode(status_code, message);
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (error.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Like the anagrafica picker, the commesse list goes through saveDataToSubSection under
     * "commesse_list" rather than in the Intent. The result returns to onActivityResult with
     * SUBSECTION_COMMESSE_REQUEST.
     */
    private void openCommesseDialog() {
        Intent subsection = new Intent(activity, SubSectionActivity.class);
        subsection.putExtra("title_id", R.string.intervento);
        subsection.putExtra("subtitle_id", R.string.commessa);
        subsection.putExtra("info_id", R.string.seleziona_commessa_intervento);
        subsection.putExtra("flag_fragment", SubSectionActivity.FLAG_COMMESSE);
        subsection.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
        Gson gson = new Gson();
        String json = gson.toJson(commesse);
        AppPreferences.saveDataToSubSection(activity, "commesse_list", json);
        subsection.putExtra("commessa_id", this.commessa_id);
        startActivityForResult(subsection, SUBSECTION_COMMESSE_REQUEST);
    }

    /**
     * Passes the categorie list and the current id as extras; the chosen value comes back under
     * "categoria_id" and "categoria_nome".
     */
    private void openCategorieDialog() {
        Intent subsection = new Intent(activity, SubSectionActivity.class);
        subsection.putExtra("title_id", R.string.intervento);
        subsection.putExtra("subtitle_id", R.string.categoria);
        subsection.putExtra("info_id", R.string.seleziona_categoria_intervento);
        subsection.putExtra("flag_fragment", SubSectionActivity.FLAG_CATEGORIE);
        subsection.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
        subsection.putExtra("categorie", categorie);
        subsection.putExtra("categoria_id", this.categoria_id);
        startActivityForResult(subsection, SUBSECTION_CATEGORIE_REQUEST);
    }

    /**
     * The stati list passed here includes the added -3 "non chiusi" entry.
     */
    private void openStatiDialog() {
        Intent subsection = new Intent(activity, SubSectionActivity.class);
        subsection.putExtra("title_id", R.string.intervento);
        subsection.putExtra("subtitle_id", R.string.status);
        subsection.putExtra("info_id", R.string.seleziona_stato_intervento);
        subsection.putExtra("flag_fragment", SubSectionActivity.FLAG_STATI);
        subsection.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
        subsection.putExtra("stati", stati);
        subsection.putExtra("stato_id", this.stato_id);
        startActivityForResult(subsection, SUBSECTION_STATI_REQUEST);
    }

    /**
     * Passes the priorita list and the current id; the result returns under "priorita_id" and
     * "priorita_nome".
     */
    private void openPrioritaDialog() {
        Intent subsection = new Intent(activity, SubSectionActivity.class);
        subsection.putExtra("title_id", R.string.intervento);
        subsection.putExtra("subtitle_id", R.string.priorita);
        subsection.putExtra("info_id", R.string.seleziona_priorita_intervento);
        subsection.putExtra("flag_fragment", SubSectionActivity.FLAG_PRIORITA);
        subsection.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
        subsection.putExtra("priorita", priorita);
        subsection.putExtra("priorita_id", this.priorita_id);
        startActivityForResult(subsection, SUBSECTION_PRIORITA_REQUEST);
    }

    /**
     * The picker starts on the saved start date, or today when none is set. Picker months are
     * 0-based like Calendar's, so they are passed straight through. Only year, month and day are
     * set, so the time of day of the base Calendar remains; the request later sends the day only.
     */
    private void openDataInizioDialog() {
        java.util.Calendar now = Calendar.getInstance();
        if(data_inizio != null) {
            now.setTime(data_inizio);
        }

        DatePickerDialog dpd = DatePickerDialog.newInstance(
                (view, year, monthOfYear, dayOfMonth) -> {
                    now.set(java.util.Calendar.YEAR, year);
                    now.set(java.util.Calendar.MONTH, monthOfYear);
                    now.set(java.util.Calendar.DAY_OF_MONTH, dayOfMonth);
                    data_inizio = now.getTime();
                    MyDate my_date = new MyDate(data_inizio);
                    String nuova_data = my_date.toString();
                    filter_sdate.setText(nuova_data);
                    data_inizio_cancel.setVisibility(View.VISIBLE);
                    // Picking an explicit date drops the forward day range, so the two never apply
                    // together.
                    gg_visibilita_futuro = 0;
                    changeGGVisibilitaFuturo();
                },
                now.get(java.util.Calendar.YEAR),
                now.get(java.util.Calendar.MONTH),
                now.get(java.util.Calendar.DAY_OF_MONTH)
        );
        dpd.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * Mirror of openDataInizioDialog for the end date; picking one also resets the day range.
     */
    private void openDataFineDialog() {
        java.util.Calendar now = Calendar.getInstance();
        if(data_fine != null){
            now.setTime(data_fine);
        }

        DatePickerDialog dpd = DatePickerDialog.newInstance(
                (view, year, monthOfYear, dayOfMonth) -> {
                    now.set(java.util.Calendar.YEAR, year);
                    now.set(java.util.Calendar.MONTH, monthOfYear);
                    now.set(java.util.Calendar.DAY_OF_MONTH, dayOfMonth);
                    data_fine = now.getTime();
                    MyDate my_date = new MyDate(data_fine);
                    String nuova_data = my_date.toString();
                    filter_edate.setText(nuova_data);
                    data_fine_cancel.setVisibility(View.VISIBLE);
                    gg_visibilita_futuro = 0;
                    changeGGVisibilitaFuturo();
                },
                now.get(java.util.Calendar.YEAR),
                now.get(java.util.Calendar.MONTH),
                now.get(java.util.Calendar.DAY_OF_MONTH)
        );
        dpd.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * Sends the shared utenti list under "utenti"; the chosen value returns under "utente_id" and
     * "utente_nome".
     */
    private void openUtentiDialog() {
        // PRE: this.utenti già ricevuto dall'API
        Intent subsection = new Intent(activity, SubSectionActivity.class);
        subsection.putExtra("title_id", R.string.intervento);
        subsection.putExtra("subtitle_id", R.string.proprietario);
        subsection.putExtra("info_id", R.string.seleziona_proprietario_intervento);
        subsection.putExtra("flag_fragment", SubSectionActivity.FLAG_UTENTI);
        subsection.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
        subsection.putExtra("utenti", utenti);
        subsection.putExtra("utente_id", this.utente_id);
        startActivityForResult(subsection, SUBSECTION_UTENTI_REQUEST);
    }

    /**
     * The same utenti list goes under "addetti"; the result returns as "addetto_uid" with
     * "addetto_nome".
     */
    private void openAddettiDialog() {
        // PRE: this.utenti già ricevuto dall'API
        Intent subsection = new Intent(activity, SubSectionActivity.class);
        subsection.putExtra("title_id", R.string.intervento);
        subsection.putExtra("subtitle_id", R.string.addetto);
        subsection.putExtra("info_id", R.string.seleziona_addetto_intervento);
        subsection.putExtra("flag_fragment", SubSectionActivity.FLAG_ADDETTI);
        subsection.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
        subsection.putExtra("addetti", utenti);
        subsection.putExtra("addetto_uid", this.addetto_uid);
        startActivityForResult(subsection, SUBSECTION_ADDETTI_REQUEST);
    }


    /**
     * Besides the impianti list, it passes the current anagrafica id and name, the same anagrafica
     * the list was requested for.
     */
    private void openImpiantiDialog() {
        Intent subsection = new Intent(activity, SubSectionActivity.class);
        subsection.putExtra("title_id", R.string.intervento);
        subsection.putExtra("subtitle_id", R.string.impianto);
        subsection.putExtra("info_id", R.string.seleziona_impianto_intervento);
        subsection.putExtra("flag_fragment", SubSectionActivity.FLAG_IMPIANTI);
        subsection.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
        subsection.putExtra("impianti", impianti);
        subsection.putExtra("impianto_id", this.impianto_id);
        subsection.putExtra("anagrafica_id", this.anagrafica_id);
        subsection.putExtra("anagrafica_ragione_sociale", this.anagrafica_ragione_sociale);
        startActivityForResult(subsection, SUBSECTION_IMPIANTI_REQUEST);
    }

    /**
     * Resets all six range buttons to gray text, no background and the regular face, then
     * highlights the one matching gg_visibilita_futuro. The default branch covers 0, so "tutti" is
     * highlighted when no range is set. Both typefaces are loaded from assets on each call, with
     * file names taken from string resources.
     */
    private void changeGGVisibilitaFuturo() {
        Typeface tf_regular = Typeface.createFromAsset(activity.getAssets(), getResources().getString(R.string.TitilliumWeb_Regular));
        Typeface tf_bold = Typeface.createFromAsset(activity.getAssets(), getResources().getString(R.string.TitilliumWeb_SemiBold));

        TextView oggi = (TextView) view.findViewById(R.id.data_fine_oggi);
        TextView due = (TextView) view.findViewById(R.id.data_fine_2);
        TextView sette = (TextView) view.findViewById(R.id.data_fine_7);
        TextView quindici = (TextView) view.findViewById(R.id.data_fine_15);
        TextView trenta = (TextView) view.findViewById(R.id.data_fine_30);
        TextView sempre = (TextView) view.findViewById(R.id.data_fine_tutti);

        oggi.setTextColor(getResources().getColor(R.color.gray));
        oggi.setBackground(null);
        oggi.setTypeface(tf_regular);
        due.setTextColor(getResources().getColor(R.color.gray));
        due.setBackground(null);
        due.setTypeface(tf_regular);
        sette.setTextColor(getResources().getColor(R.color.gray));
        sette.setBackground(null);
        sette.setTypeface(tf_regular);
        quindici.setTextColor(getResources().getColor(R.color.gray));
        quindici.setBackground(null);
        quindici.setTypeface(tf_regular);
        trenta.setTextColor(getResources().getColor(R.color.gray));
        trenta.setBackground(null);
        trenta.setTypeface(tf_regular);
        sempre.setTextColor(getResources().getColor(R.color.gray));
        sempre.setBackground(null);
        sempre.setTypeface(tf_regular);

        // For example, gg_visibilita_futuro 7 highlights the sette button with white text, a
        // yellow rounded background and the semibold face.
        switch (gg_visibilita_futuro) {
            case 1:
                oggi.setTextColor(getResources().getColor(R.color.white));
                oggi.setBackground(getResources().getDrawable(R.drawable.btn_rounded_yellow));
                oggi.setTypeface(tf_bold);
                break;
            case 2:
                due.setTextColor(getResources().getColor(R.color.white));
                due.setBackground(getResources().getDrawable(R.drawable.btn_rounded_yellow));
                due.setTypeface(tf_bold);
                break;
            case 7:
                sette.setTextColor(getResources().getColor(R.color.white));
                sette.setBackground(getResources().getDrawable(R.drawable.btn_rounded_yellow));
                sette.setTypeface(tf_bold);
                break;
            case 15:
                quindici.setTextColor(getResources().getColor(R.color.white));
                quindici.setBackground(getResources().getDrawable(R.drawable.btn_rounded_yellow));
                quindici.setTypeface(tf_bold);
                break;
            case 30:
                trenta.setTextColor(getResources().getColor(R.color.white));
                trenta.setBackground(getResources().getDrawable(R.drawable.btn_rounded_yellow));
                trenta.setTypeface(tf_bold);
                break;
            default:
                sempre.setTextColor(getResources().getColor(R.color.white));
                sempre.setBackground(getResources().getDrawable(R.drawable.btn_rounded_yellow));
                sempre.setTypeface(tf_bold);
        }
    }

    /**
     * Writes each set filter as an id and name pair, and removes both keys when it is unset, so a
     * cleared filter does not come back on the next loadFilters. stato is saved when != 0, so -3
     * persists. Dates are stored as epoch milliseconds. commit writes synchronously.
     */
    private void saveFilters() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sharedPreferences.edit();

        if (this.anagrafica_id > 0) {
            editor.putInt("interventi_filters.anagrafica_id", this.anagrafica_id);
            editor.putString("interventi_filters.anagrafica_ragione_sociale", this.anagrafica_ragione_sociale);
        } else {
            editor.remove("interventi_filters.anagrafica_id");
            editor.remove("interventi_filters.anagrafica_ragione_sociale");
        }

        if (this.commessa_id > 0) {
            editor.putInt("interventi_filters.commessa_id", this.commessa_id);
            editor.putString("interventi_filters.commessa_titolo", this.commessa_titolo);
        } else {
            editor.remove("interventi_filters.commessa_id");
            editor.remove("interventi_filters.commessa_titolo");
        }

        if (this.impianto_id > 0) {
            editor.putInt("interventi_filters.impianto_id", this.impianto_id);
            editor.putString("interventi_filters.impianto_nome", this.impianto_nome);
        } else {
            editor.remove("interventi_filters.impianto_id");
            editor.remove("interventi_filters.impianto_nome");
        }

        if (this.stato_id != 0) {
            editor.putInt("interventi_filters.stato_id", this.stato_id);
            editor.putString("interventi_filters.stato_nome", this.stato_nome);
        } else {
            editor.remove("interventi_filters.stato_id");
            editor.remove("interventi_filters.stato_nome");
        }

        if (this.priorita_id > 0) {
            editor.putInt("interventi_filters.priorita_id", this.priorita_id);
            editor.putString("interventi_filters.priorita_nome", this.priorita_nome);
        } else {
            editor.remove("interventi_filters.priorita_id");
            editor.remove("interventi_filters.priorita_nome");
        }

        if (this.categoria_id > 0) {
            editor.putInt("interventi_filters.categoria_id", this.categoria_id);
            editor.putString("interventi_filters.categoria_nome", this.categoria_nome);
        } else {
            editor.remove("interventi_filters.categoria_id");
            editor.remove("interventi_filters.categoria_nome");
        }

        if (this.data_inizio != null) {
            editor.putLong("interventi_filters.data_inizio_millis", this.data_inizio.getTime());
        } else {
            editor.remove("interventi_filters.data_inizio_millis");
        }

        if (this.data_fine != null) {
            editor.putLong("interventi_filters.data_fine_millis", this.data_fine.getTime());
        } else {
            editor.remove("interventi_filters.data_fine_millis");
        }

        if (this.gg_visibilita_futuro > 0) {
            editor.putInt("interventi_filters.gg_visibilita_futuro", this.gg_visibilita_futuro);
        } else {
            editor.remove("interventi_filters.gg_visibilita_futuro");
        }

        if (this.utente_id > 0) {
            editor.putInt("interventi_filters.utente_id", this.utente_id);
            editor.putString("interventi_filters.utente_nome", this.utente_nome);
        } else {
            editor.remove("interventi_filters.utente_id");
            editor.remove("interventi_filters.utente_nome");
        }

        if (this.addetto_uid > 0) {
            editor.putInt("interventi_filters.addetto_uid", this.addetto_uid);
            editor.putString("interventi_filters.addetto_nome", this.addetto_nome);
        } else {
            editor.remove("interventi_filters.addetto_uid");
            editor.remove("interventi_filters.addetto_nome");
        }

        editor.commit();
    }

    /**
     * Reads every filter back with defaults of 0 and null, which all checks treat as unset. A date
     * is restored only when its stored milliseconds are above 0; otherwise the field keeps its
     * current value.
     */
    private void loadFilters() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);

        this.anagrafica_id = sharedPreferences.getInt("interventi_filters.anagrafica_id", 0);
        this.anagrafica_ragione_sociale = sharedPreferences.getString("interventi_filters.anagrafica_ragione_sociale", null);
        this.commessa_id = sharedPreferences.getInt("interventi_filters.commessa_id", 0);
        this.commessa_titolo = sharedPreferences.getString("interventi_filters.commessa_titolo", null);
        this.stato_id = sharedPreferences.getInt("interventi_filters.stato_id", 0);
        this.stato_nome = sharedPreferences.getString("interventi_filters.stato_nome", null);
        this.priorita_id = sharedPreferences.getInt("interventi_filters.priorita_id", 0);
        this.priorita_nome = sharedPreferences.getString("interventi_filters.priorita_nome", null);
        this.categoria_id = sharedPreferences.getInt("interventi_filters.categoria_id", 0);
        this.categoria_nome = sharedPreferences.getString("interventi_filters.categoria_nome", null);
        this.impianto_id = sharedPreferences.getInt("interventi_filters.impianto_id", 0);
        this.impianto_nome = sharedPreferences.getString("interventi_filters.impianto_nome", null);

        long data_inizio_millis = sharedPreferences.getLong("interventi_filters.data_inizio_millis", 0);
        if (data_inizio_millis > 0) {
            Date data_inizio = new Date();
            data_inizio.setTime(data_inizio_millis);
            this.data_inizio = data_inizio;
        }

        long data_fine_millis = sharedPreferences.getLong("interventi_filters.data_fine_millis", 0);
        if (data_fine_millis > 0) {
            Date data_fine = new Date();
            data_fine.setTime(data_fine_millis);
            this.data_fine = data_fine;
        }

        this.gg_visibilita_futuro = sharedPreferences.getInt("interventi_filters.gg_visibilita_futuro", 0);

        this.utente_id = sharedPreferences.getInt("interventi_filters.utente_id", 0);
        this.utente_nome = sharedPreferences.getString("interventi_filters.utente_nome", null);

        this.addetto_uid = sharedPreferences.getInt("interventi_filters.addetto_uid", 0);
        this.addetto_nome = sharedPreferences.getString("interventi_filters.addetto_nome", null);
    }

    /**
     * Ends paging after a failed request: finished stays true until clearListData resets it on a
     * refresh or reload. first_called is set so the empty placeholder can appear. The loader steps
     * follow the same order as a successful load.
     */
    public void onTaskError(){
        loading = false;
        finished = true;
        toggleLoadMore(false);
        first_called = true;
        toggleLoader(false);
        toggleEmptyList();
    }

    /**
     * Fetches a full copy of the tapped intervento by its id before opening the detail screen, so
     * the list row is used only for its id. The parsed copy goes in the "intervento" extra, and
     * FLAG_ACTIVITY_CLEAR_TOP is set on the Intent.
     */
    @Override
    public void onClick(int position, Intervento obj) {
        LoadingDialog.getLoadingDialog(activity).show();
        WsInterventi.getIntervento(String.valueOf(obj.getInterventoId()), new ApiCallback() {
            @Override
            public void onResponse(int statusCode, JSONObject body) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (statusCode == 200) {
                    try {
                        int status_code = body.getInt("status_code");
                        String message = null;
                        try {
                            message = body.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status_code == 1) {
                            // The detail is read from data.intervento in the reply; other status
                            // codes are passed with the message to Ws.checkWsStatusCode.
                            JSONObject jsonIntervento = body.optJSONObject("data").getJSONObject("intervento");
                            Intervento aux = new Intervento(new JSONUtil(jsonIntervento));
                            Intent intent = new Intent(activity, DettaglioIntervento.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("intervento", aux);
                            startActivity(intent);
                            return;
                        }
                        Ws.checkWsStatusCode(status_code, message);
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (error.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rechecks the empty state whenever the adapter reports a row change.
     */
    @Override
    public void onUpdate(int position, Intervento obj) {
        toggleEmptyList();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Intervento obj) {
        if (action == RecyclerViewOnActionEnum.remove) {
            toggleEmptyList();
        }
    }

    @Override
    public void onLongClick(int position, Intervento obj) {

    }
}
