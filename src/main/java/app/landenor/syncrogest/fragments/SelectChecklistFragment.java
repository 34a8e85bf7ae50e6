/*
 * Shows a paged, searchable and filterable list of products from the products web service, lets
 * the user check some of them, and hands the selection back to the hosting activity through
 * OnFinishListener. onCreateView reads the arguments and saved filters and wires the search,
 * swipe-refresh, add-product, filter and save/back handlers; onResume then starts the first load.
 * Every full reload runs clearListData and then loadListData, whose response ends in onTaskSuccess
 * or onTaskError. Those two update the shared flags loading, finished and first_called, which
 * decide whether the scroll listener may request the next page. On save, checked products are
 * either posted to the module identified by module_id or, when module_id is -1, appended to a
 * static list on UpdateIntervento or UpdateImpianto.
 */
package app.landenor.syncrogest.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.MenuActivity;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.FilterProdottiAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.CategoriaProdotto;
import app.landenor.syncrogest.entities.ListinoProdotti;
import app.landenor.syncrogest.entities.Marca;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.impianto.activities.UpdateImpianto;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.prodotto.activities.UpdateProdotto;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.LogUtils;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.utils.views.CapsTextView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsImpianti;
import app.landenor.syncrogest.webservice.WsInterventi;
import app.landenor.syncrogest.webservice.WsProdotti;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectChecklistFragment extends GenericFragment {
    /**
     * String resource id used as the title text; comparing it with R.string.intervento or
     * R.string.impianto also picks the save branch, the matching rule in checkProductChecked and
     * whether the price-list filter is shown.
     */
    int title_id;
    private View view;
    private Context ctx;
    private Activity activity;
    private View footer_view;
    private SwipeRefreshLayout swipe_layout;
    /**
     * True from the moment loadListData sends a request until onTaskSuccess or onTaskError runs;
     * while set, onScroll asks for no further page and toggleFilters ignores taps, so only one
     * page request is in flight at a time.
     */
    private Boolean loading = false;
    /**
     * Set when a page comes back shorter than num_elem or a load fails; it stops onScroll paging
     * and makes toggleLoadMore drop the footer. Only clearListData resets it, so any full reload
     * re-enables paging.
     */
    private Boolean finished = false;
    /**
     * Stays false until the first response is handled, so scroll events fired while the empty list
     * is first laid out cannot trigger a page request with a bumped offset.
     */
    private Boolean first_called = false;
    /**
     * When true, onResume skips its reload. It is set while the filter panel is open and after a
     * product is added through request 4, so returning from a picker or editor activity does not
     * wipe the list.
     */
    private Boolean disable_refresh = false;
    /**
     * Set by a new search so loadListData shows the swipe spinner instead of the footer loader
     * even though the list was just emptied; cleared when that page arrives or fails.
     */
    private Boolean searching = false;
    /**
     * Page size read from the "prodotti_pagination" preference, default 20; also the threshold
     * below which a page is taken as the last one.
     */
    private int num_elem;
    /**
     * Index of the first product to request. clearListData resets it to 0 and each scroll page
     * adds num_elem, so with the default size the requests go 0, 20, 40 and so on.
     */
    private int offset;
    /**
     * Incremented by clearListData. Each loadListData captures the current value, and any callback
     * whose captured value no longer matches is dropped, so a response started before a clear or
     * new search cannot append stale rows.
     */
    private int load_generation = 0;
    /**
     * Rows of the last page left out because they matched prodotto_added. onTaskSuccess adds them
     * back before the last-page test: 20 rows returned with 1 skipped counts as 19 + 1 = 20, so
     * paging continues.
     */
    private int page_skipped = 0;
    /**
     * Backing list shared with the adapter; pages are appended to it and clearListData empties it.
     */
    private ArrayList<Prodotto> prodotti;
    private LinearLayout addNuovo;
    private LinearLayout addNuovoTop;
    FilterProdottiAdapter prodottiCheckAdapter;
    ImageView filter_btn;
    LinearLayout apply_filters;

    private String find;
    /**
     * An id of 0 means no brand filter; every check on marca_id, categoria_id and listino_id uses
     * > 0, and loadFilters and the cancel handlers use 0 as the empty value.
     */
    private int marca_id;
    private String marca_nome;
    /**
     * Brands fetched once and cached; the picker opens directly when this list is non-empty.
     */
    private ArrayList<Marca> marche;
    /**
     * Request codes used to tell apart the three SubSectionActivity pickers in onActivityResult.
     */
    private static final int SUBSECTION_MARCHE_REQUEST = 11000;

    private int categoria_id;
    private String categoria_nome;
    private ArrayList<CategoriaProdotto> categorie;
    private static final int SUBSECTION_CATEGORIE_REQUEST = 12000;

    private int listino_id;
    private String listino_nome;
    private ArrayList<ListinoProdotti> listinoProdottis;
    private static final int SUBSECTION_LISTINI_REQUEST = 13000;

    private LinearLayout layoutData;
    LinearLayout layout_placeholder;
    /**
     * Product returned through request 4. It is kept at the head of the list and its id is
     * filtered out of incoming pages; clearListData and both add buttons reset it to null.
     */
    Prodotto prodotto_added;

    private ListView lv_prodotti;
    TextView title;
    BottomBarView bottomBar;
    int subtitle;
    /**
     * Id of the intervento or impianto receiving the products; -1 means there is no saved module,
     * so the selection is kept locally instead of being posted.
     */
    int module_id;
    /**
     * Replaced on save with the currently checked rows; that list is what goes to the web service
     * and to the listener.
     */
    ArrayList<Prodotto> arrChecked;
    /**
     * The hosting activity, cast in onCreateView; an activity that does not implement
     * OnFinishListener makes that cast throw ClassCastException.
     */
    OnFinishListener mListener;

    /**
     * Callback to the host: onSelectedProduct gets module_id and the checked products once a save
     * completes, and onSelectedCanceled is called by the BACK button.
     */
    public interface OnFinishListener {
        void onSelectedProduct(long id, ArrayList<Prodotto> arrayChecked);
        void onSelectedCanceled();
    }

    /**
     * Quantity counter shown after the title when it is non-zero.
     */
    int contatore=0;

    public SelectChecklistFragment() {
        // Required empty public constructor

    }

    /**
     * Packs the arguments under the bundle keys that getBundleExtras reads back; the key strings
     * in both methods must stay identical.
     */
    public static SelectChecklistFragment newInstance(int title_id, int subtitle, int module_id, ArrayList<String> arrChecked, int contatore) {
        SelectChecklistFragment fragment = new SelectChecklistFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", title_id);
        args.putInt("subtitle_id", subtitle);
        args.putInt("module_id", module_id);
        args.putStringArrayList("arrChecked", arrChecked);
        args.putInt("contatore", contatore);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called first in onCreateView. Without arguments the fields keep their defaults: 0 for the
     * ints and null for arrChecked.
     */
    public void getBundleExtras() {
        Bundle args = getArguments();
        if (args != null) {
            title_id = args.getInt("title_id");
            subtitle = args.getInt("subtitle_id");
            arrChecked = (ArrayList<Prodotto>) args.getSerializable("arrChecked");
            module_id = args.getInt("module_id");
            contatore = args.getInt("contatore");
        }
    }

    /**
     * Set when a search query starts a load, so a resume while that load is pending does not clear
     * and restart it; onTaskSuccess and onTaskError clear it.
     */
    boolean updatedFromSearch=false;
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        LogUtils.d("........................ SelectProductFragment.onCreateView()");

        // Must run first, because title_id, module_id and contatore are read further down in this
        // method.
        getBundleExtras();

        SharedPreferences prefs = getActivity().getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        // Page size for every request; the offset starts at the first page.
        num_elem = prefs.getInt("prodotti_pagination", 20);
        offset = 0;

        // Restores the filters saved by saveFilters before the first request, so the load started
        // from onResume already applies them.
        loadFilters();
        prodotti = new ArrayList<>();

        activity = getActivity();
        ((MenuActivity) activity).initLocalSearchViewWithQr(R.string.cerca_in_prodotti, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                Log.e("onsearch", "search" + query);
                find = query;
                searching = true;
                updatedFromSearch=true;
                clearListData();
                loadListData();
            }

            @Override
            public void onCancel() {
                find = null;
                clearListData();
                loadListData();
            }
        });

        ctx = getActivity().getApplicationContext();

        view = inflater.inflate(R.layout.fraglist_selectproduct, container, false);

        // The loading dialog stays up until the first response reaches toggleLoader(false).
        toggleLoader(true);
        layoutData=(LinearLayout) view.findViewById(R.id.layoutData);
        // [LISTENER] Swipe Layout //
        swipe_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        // The built-in spinner is stopped at once and the loading dialog is used instead; the
        // reload restarts from the first page, and the generation bump in clearListData discards
        // any page still in flight.
        swipe_layout.setOnRefreshListener(() -> {
                swipe_layout.setRefreshing(false);
                toggleLoader(true);
                clearListData();
                loadListData();
        });

        // [LISTENER] Aggiungi nuovo prodotto //
        addNuovo = (LinearLayout) view.findViewById(R.id.addNuovo);
        // Request code 1 has no handling in onActivityResult beyond a break; because
        // disable_refresh stays false here, the reload in onResume refreshes the list after the
        // editor closes.
        addNuovo.setOnClickListener(view1 -> {
            prodotto_added = null;
            Intent intent = new Intent(activity, UpdateProdotto.class);
            activity.startActivityForResult(intent, 1);
        });

        addNuovoTop = (LinearLayout) view.findViewById(R.id.addNuovoTop);
        // Request code 4 is handled in onActivityResult, which puts the created product
        // pre-checked at the head of the list.
        addNuovoTop.setOnClickListener(view1 -> {
            prodotto_added = null;
            Intent intent = new Intent(activity, UpdateProdotto.class);
            activity.startActivityForResult(intent, 4);
        });

        // [LISTENER] Aggiungi più risultati  //
        footer_view = inflater.inflate(R.layout.listview_footer, lv_prodotti, false);

        layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        lv_prodotti = (ListView) view.findViewById(R.id.lista_prodotti);
        lv_prodotti.addFooterView(footer_view);

        // The adapter shares the prodotti list. Its callbacks do nothing here, because check state
        // is read from Prodotto.isChecked when SAVE is pressed.
        prodottiCheckAdapter = new FilterProdottiAdapter(activity, prodotti, lv_prodotti, new FilterProdottiAdapter.ProdottiListListener() {
            @Override
            public void onQtaModified(Prodotto prodotto) {
            }

            @Override
            public void onChecked(Prodotto prodotto, boolean b) {
            }
        });

        lv_prodotti.setAdapter(prodottiCheckAdapter);

        bottomBar = view.findViewById(R.id.bottom_bar);
        // BACK leaves the selection untouched and only tells the host to cancel.
        bottomBar.addButton(BottomBarButton.BACK, view1 -> mListener.onSelectedCanceled());
        // SAVE first collects the checked rows into arrChecked, then either posts them or stores
        // them locally.
        bottomBar.addButton(BottomBarButton.SAVE, view1 -> {
            arrChecked = getCheckedArray();
            // For an existing module the listener is called only after the server confirms, from
            // insertProdottiIntervento or insertProdottiImpianto; if title_id matches neither
            // resource, nothing is sent and the listener is not called.
            if (module_id != -1) {
                if (title_id == R.string.intervento)
                    insertProdottiIntervento();
                else if (title_id == R.string.impianto)
                    insertProdottiImpianto();
            } else {
                // Without a module, checked products are appended to the editing activity's static
                // prodotti_assegnati and the listener is called at once; for an intervento each
                // product's unit price is first copied into its intervento price.
                if (title_id == R.string.intervento) {
                    for (Prodotto prodotto : prodottiCheckAdapter.getProdotti()) {
                        if (prodotto.isChecked()) {
                            prodotto.setIntervento_prodotto_prezzo(prodotto.getProdottoPrezzoUnitario());
                            UpdateIntervento.prodotti_assegnati.add(prodotto);
                        }
                    }

                } else if (title_id == R.string.impianto) {
                    for (Prodotto prodotto : prodottiCheckAdapter.getProdotti()) {
                        if (prodotto.isChecked())
                            UpdateImpianto.prodotti_assegnati.add(prodotto);
                    }
                }

                mListener.onSelectedProduct(module_id, arrChecked);
            }

        });
        // Must run after the layout is inflated, since it looks up the filter views in it.
        initFilters();
        filter_btn = (ImageView) view.findViewById(R.id.sidebar_filter_btn);
        filter_btn.setOnClickListener(view12 -> toggleFilters());

        apply_filters = (LinearLayout) view.findViewById(R.id.apply_filters);
        apply_filters.setOnClickListener(view12 -> toggleFilters());

        disable_refresh = false;

        title=(TextView) view.findViewById(R.id.title);

        // Cast here, after the buttons that use mListener are set up; those buttons only read it
        // when tapped.
        mListener = (OnFinishListener) activity;

        // With a zero counter only the title is shown; otherwise the title is followed by the
        // qta_n string and the counter, so a counter of 3 ends the title with "3".
        if(contatore==0){
            title.setText(String.format("%s", getString(title_id)));
        }else{
            title.setText(String.format("%s %s %d", getString(title_id), getString(R.string.qta_n), contatore));
        }

        // [PERMISSIONS] abilito/disabilito bottone aggiungi prodotti //
        PermessiUtil permessiUtil = new PermessiUtil(activity);
        // Both add buttons are shown only to users allowed to write products.
        if (permessiUtil.canWriteOnProdotti()) {
            addNuovo.setVisibility(View.VISIBLE);
            addNuovoTop.setVisibility(View.VISIBLE);
        }
        else {
            addNuovo.setVisibility(View.GONE);
            addNuovoTop.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Posts arrChecked to the impianto module. Success means HTTP 200 and status_code 1, which
     * dismisses the dialog, notifies the listener and returns early. Any other status_code
     * dismisses without a message, while a non-200 reply or a parse failure shows the generic
     * toast before the common dismiss at the end.
     */
    public void insertProdottiImpianto() {
        LoadingDialog.getLoadingDialog(activity).show();

        WsImpianti.insertRemoveProdottoModulo(false, null, String.valueOf(module_id), arrChecked, new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject responseBody) {
                if (responseCode == 200) {
                    try {
                        int status_code = responseBody.getInt("status_code");
                        String str_message = null;

                        try {
                            str_message = responseBody.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status_code == 1) {
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            mListener.onSelectedProduct(module_id, arrChecked);

                            return;
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                } else
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();

                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Every failure dismisses the dialog; only error codes other than 999 also show
                // the generic toast.
                if(error.getCode()!=999){
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

    /**
     * Same flow as insertProdottiImpianto, posted through WsInterventi: only HTTP 200 with
     * status_code 1 reaches the listener, and every other path ends with the dialog dismissed.
     */
    public void insertProdottiIntervento() {
        LoadingDialog.getLoadingDialog(activity).show();

        WsInterventi.insertRemoveProdottoModulo(false, null, String.valueOf(module_id), arrChecked, new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject responseBody) {
                if (responseCode == 200) {
                    try {
                        int status_code = responseBody.getInt("status_code");
                        String str_message = null;

                        try {
                            str_message = responseBody.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status_code == 1) {
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            mListener.onSelectedProduct(module_id, arrChecked);
                            return;
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                } else
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();

                LoadingDialog.getLoadingDialog(activity).dismiss();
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

    /**
     * Walks the adapter's current rows in display order and returns a new list of the checked
     * ones; it is empty when nothing is checked.
     */
    public ArrayList<Prodotto> getCheckedArray() {
        ArrayList<Prodotto> checkedA = new ArrayList<>();

        for (Prodotto prod : prodottiCheckAdapter.getProdotti()) {
            if (prod.isChecked())
                checkedA.add(prod);
        }

        return checkedA;
    }

    @Override
    public void onResume() {
        LogUtils.d("........................ prodotto/list/Prodotti.onResume()");
        super.onResume();
        // Reloads from the first page on every resume unless the filter panel or request 4 has set
        // disable_refresh, or a search load is still pending.
        if (!disable_refresh && updatedFromSearch==false) {
            LogUtils.d("........................ prodotto/list/Prodotti.onResume() -> (!disable_refresh) = true");
            toggleLoader(true);
            clearListData();
            loadListData();
        }
        // [LISTENER] Aggiungi più risultati //
        bindLoadOnScroll();
        // Syncs the filter labels and the filter button color with the current ids, including ids
        // restored by loadFilters.
        initFiltersValue();
        toggleActiveFilters();
    }

    @Override
    public void onPause() {
        LogUtils.d("........................ prodotto/list/Prodotti.onPause()");
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results only update the filter fields and labels; the list is reloaded later,
        // when closing the panel through toggleFilters saves the filters. The pickers are opened
        // while the panel is open, so disable_refresh keeps onResume from reloading in between.
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers leave the filters and the list untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    break;
                // Request 4 comes from the top add button. The new product replaces the list,
                // pre-checked, and disable_refresh stops onResume from clearing it. loadListData
                // then appends server pages after it, starting again from the first page.
                case 4:
                    disable_refresh = true;
                    prodotti = new ArrayList<>();
                    offset = 0;
                    // The result intent is expected to carry a Prodotto under "prodotto"; a null
                    // intent or a missing extra throws NullPointerException here.
                    prodotto_added = (Prodotto) data.getExtras().getSerializable("prodotto");
                    prodotto_added.setChecked(true);
                    prodotti.add(prodotto_added);

                    loadListData();
                    break;
                case SUBSECTION_CATEGORIE_REQUEST:
                    // A missing id falls back to 0, which the rest of the code treats as no
                    // filter.
                    categoria_id = data.getIntExtra("categoria_id", 0);
                    categoria_nome = data.getStringExtra("categoria_nome");

                    ((TextView) view.findViewById(R.id.filter_categoria)).setText(categoria_nome);
                    ((ImageView) view.findViewById(R.id.filter_categoria_cancel)).setVisibility(View.VISIBLE);
                    break;
                case SUBSECTION_MARCHE_REQUEST:
                    marca_id = data.getIntExtra("marca_id", 0);
                    marca_nome = data.getStringExtra("marca_nome");

                    ((TextView) view.findViewById(R.id.filter_marca)).setText(marca_nome);
                    ((ImageView) view.findViewById(R.id.filter_marca_cancel)).setVisibility(View.VISIBLE);
                    break;
                case SUBSECTION_LISTINI_REQUEST:
                    listino_id = data.getIntExtra("listino_id", 0);
                    listino_nome = data.getStringExtra("listino_nome");

                    ((TextView) view.findViewById(R.id.filter_pricelist)).setText(listino_nome);
                    ((ImageView) view.findViewById(R.id.filter_pricelist_cancel)).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;

            }
            // Recolors the filter button for any accepted result, so a newly chosen filter shows
            // up at once.
            toggleActiveFilters();
        }
    }

    // #############################################################################
    // METODI (Caricamento dati dal webervice)
    // #############################################################################

    private void loadListData() {
        // [REQUEST WS] GET PRODOTTI //
        ArrayList<NameValue> args = new ArrayList<>();
        args.add(new NameValue("num", String.valueOf(num_elem)));
        args.add(new NameValue("offset", String.valueOf(offset)));

        if (find != null && find.length() > 0)
            args.add(new NameValue("find", find));

        if (marca_id > 0)
            args.add(new NameValue("marca_id", String.valueOf(marca_id)));

        if (categoria_id > 0)
            args.add(new NameValue("categoria_id", String.valueOf(categoria_id)));

        if (listino_id > 0)
            args.add(new NameValue("listino_id", String.valueOf(listino_id)));

        // Set before the request goes out so onScroll cannot start a second page request for the
        // same offset.
        loading = true;
        // Captured so the callbacks can tell whether clearListData ran while the request was in
        // flight.
        final int generation = load_generation;

        // The first page of a non-search load shows the footer loader; later pages and searches
        // show the swipe spinner, which toggleLoader(false) stops.
        if (prodotti.size() == 0 && !searching){
            toggleLoadMore(true);
        }
        else {
            swipe_layout.setRefreshing(true);
        }

        WsProdotti.getProdotti(args, new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject responseBody) {
                // A clear or new search happened after this request was sent; its rows belong to
                // the old list, so they are dropped.
                if (generation != load_generation)
                    return;
                if (responseCode == 200) {
                    try {
                        int status_code = responseBody.getInt("status_code");

                        if (status_code == 1) {
                            // A missing "data" object throws JSONException, which leads to the
                            // toast and onTaskError.
                            JSONArray arrProdotti = responseBody.getJSONObject("data").optJSONArray("prodotti");
                            ArrayList<Prodotto> out_prodotti = new ArrayList<>();

                            // Each row becomes a Prodotto; the one matching prodotto_added is
                            // skipped and counted in page_skipped.
                            for (int i = 0; i < arrProdotti.length(); ++i) {
                                Prodotto o = new Prodotto(new JSONUtil(arrProdotti.getJSONObject(i)));
                                boolean found = false;
                                // The product created through request 4 is already at the head of
                                // the list, so it is left out of the pages until the list is next
                                // cleared, to avoid a duplicate row.
                                if (prodotto_added != null)
                                if (prodotto_added.getProdottoId() == o.getProdottoId()) {
                                    found = true;
                                }
                                if (!found) {
                                    out_prodotti.add(o);
                                }
                            }
                            searching = false;
                            // Example: 20 rows with one matching the added product gives
                            // out_prodotti of 19 and page_skipped of 1.
                            page_skipped = arrProdotti.length() - out_prodotti.size();
                            onTaskSuccess(out_prodotti);
                            return;
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                // A non-200 reply, a status_code other than 1 and a parse error all end here,
                // which sets finished and stops paging until the next full reload.
                onTaskError();
            }

            @Override
            public void onFail(ApiError error) {
                if (generation != load_generation)
                    return;
                // Error code 999 skips the toast, but onTaskError still runs so loading is
                // released.
                if(error.getCode()!=999){
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                onTaskError();
            }
        });
    }

    /**
     * Scans arrChecked and returns true at the first match, false when there is none or arrChecked
     * is empty. For an intervento, a non-null intervento_prodotto_id must be numeric text, or
     * Integer.parseInt throws NumberFormatException.
     */
    public boolean checkProductChecked(Prodotto product) {
        for (Prodotto prodottoChecked : arrChecked) {
            if (title_id == R.string.intervento) {
                if (product.getIntervento_prodotto_id() != null && prodottoChecked.getImpianto_prodotto_id() == Integer.parseInt(product.getIntervento_prodotto_id())) {
                    return true;
                }
            } else if (title_id == R.string.impianto) {
                if (prodottoChecked.getImpianto_prodotto_id() == product.getImpianto_prodotto_id())
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns paging to the first page, bumps the generation so in-flight responses are ignored,
     * forgets prodotto_added so its id is no longer skipped, and empties the list. The adapter
     * gets a fresh empty list so the old rows disappear before the next response refills it
     * through onTaskSuccess.
     */
    private void clearListData() {
        finished = false; // resetta la flag "finished" quando si effettua una nuova ricerca
        offset = 0;
        load_generation++;
        prodotto_added = null;

        if (prodotti != null)
            prodotti.clear();
        else
            prodotti = new ArrayList<Prodotto>();

        if (prodottiCheckAdapter != null) {
            prodottiCheckAdapter.setProdotti(new ArrayList<Prodotto>());
            prodottiCheckAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for the next page when the last visible row is within three rows of the end. Example:
     * 21 items (20 rows plus footer), 10 visible, first visible 8: 21 - 10 = 11 <= 8 + 3 = 11, so
     * offset becomes 20 and a load starts.
     */
    private void bindLoadOnScroll() {
        lv_prodotti.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (loading || finished || !first_called)
                    return;

                if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + 3)) {
                    // The offset moves forward before the request; if that load fails, onTaskError
                    // sets finished, so the offset is not advanced again.
                    offset += num_elem;
                    loadListData();
                }

            }
        });
    }

    /**
     * The placeholder replaces the list only when on the first page with no rows; in every other
     * case the list area and swipe layout are shown.
     */
    private void toggleEmptyList() {
        if (offset == 0 && (prodotti == null || prodotti.size() == 0)) {
            layout_placeholder.setVisibility(View.VISIBLE);
            layoutData.setVisibility(View.GONE);
        }
        else {
            layout_placeholder.setVisibility(View.GONE);
            swipe_layout.setVisibility(View.VISIBLE);
            layoutData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Once finished, the footer is removed and its text shown. Otherwise true shows the loader and
     * hides the text, and false hides the loader and shows the text. The finished branch shows the
     * dialog, but onTaskSuccess and onTaskError call toggleLoader(false) right after, which
     * dismisses it.
     */
    private void toggleLoadMore(Boolean toggle) {
        TextView load_more_text = (TextView) footer_view.findViewById(R.id.load_more_text);

        if (finished) {
            lv_prodotti.removeFooterView(footer_view);
            toggleLoader(true);
            load_more_text.setVisibility(View.VISIBLE);
        }
        else {
            if (toggle) {
                toggleLoader(true);
                load_more_text.setVisibility(View.GONE);
            }
            else {
                toggleLoader(false);
                load_more_text.setVisibility(View.VISIBLE);
            }

            // No footer means an earlier load removed it when finished was set; it is added back
            // and the adapter list reattached for the new run of pages.
            if (lv_prodotti.getFooterViewsCount() == 0) {
                lv_prodotti.addFooterView(footer_view);
                prodottiCheckAdapter.setProdotti(prodotti);
                prodottiCheckAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Toggle on/off del caricamento
     */
    private void toggleLoader(boolean toggle) {
        // Hiding also stops the swipe spinner that loadListData may have started.
        if (toggle)
            LoadingDialog.getLoadingDialog(activity).show();
        else {
            swipe_layout.setRefreshing(false);
            LoadingDialog.getLoadingDialog(activity).dismiss();
        }
    }

    private void toggleActiveFilters() {
        // After the fragment detaches there is no activity to resolve colors with, so nothing is
        // recolored.
        if (getActivity() == null)
            return;
        ImageView filtersBtn = (ImageView) view.findViewById(R.id.sidebar_filter_btn);
        // In base a quali filtri sono applicati, cambia il colore del bottone per aprire il sidebar-filters
        if (marca_id > 0 || categoria_id > 0 || listino_id > 0)
            filtersBtn.setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue), PorterDuff.Mode.SRC_IN);
        else
            filtersBtn.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.SRC_IN);
    }

    // #############################################################################
    // LISTENERS
    // #############################################################################
    /**
     * Toggle del dialog dei filtri
     */
    private void toggleFilters() {
        // Ignored while a page is loading. Closing the panel saves the filters to preferences and
        // reloads from the first page. Opening it sets disable_refresh so returning from a picker
        // does not reload with filters that are only half chosen.
        ViewGroup filtersContainer = (ViewGroup) view.findViewById(R.id.list_filters_container);

        if (!loading) {
            if (filtersContainer.getVisibility() == View.VISIBLE) {
                disable_refresh = false;
                filtersContainer.setVisibility(View.GONE);

                saveFilters();

                toggleLoader(true);
                clearListData();
                loadListData();

            } else {
                disable_refresh = true;
                filtersContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Popola il dialog dei filtri con i valori scelti o di default
     */
    private void initFiltersValue() {
        // Each filter row shows its name and cancel icon when its id is positive; otherwise it
        // shows the seleziona text and hides the icon.
        TextView filterMarca = (TextView) view.findViewById(R.id.filter_marca);
        ImageView filterMarcaCancel = (ImageView) view.findViewById(R.id.filter_marca_cancel);
        if (marca_id > 0) {
            filterMarca.setText(marca_nome);
            filterMarcaCancel.setVisibility(View.VISIBLE);
        } else {
            filterMarca.setText(R.string.seleziona);
            filterMarcaCancel.setVisibility(View.GONE);
        }

        TextView filterCategoria = (TextView) view.findViewById(R.id.filter_categoria);
        ImageView filterCategoriaCancel = (ImageView) view.findViewById(R.id.filter_categoria_cancel);
        if (categoria_id > 0) {
            filterCategoria.setText(categoria_nome);
            filterCategoriaCancel.setVisibility(View.VISIBLE);
        } else {
            filterCategoria.setText(R.string.seleziona);
            filterCategoriaCancel.setVisibility(View.GONE);
        }

        TextView filterprices = (TextView) view.findViewById(R.id.filter_pricelist);
        filterprices.setText(categoria_nome);
        ImageView filterpricesCancel = (ImageView) view.findViewById(R.id.filter_pricelist_cancel);
        if (listino_id > 0) {
            filterprices.setText(listino_nome);
            filterpricesCancel.setVisibility(View.VISIBLE);
        } else {
            filterprices.setText(R.string.seleziona);
            filterpricesCancel.setVisibility(View.GONE);
        }
    }

    /**
     * Inizializza il dialog di filtri
     */
    private void initFilters() {
        // [LISTENER] TAPPATURA OVERLAY //
        ViewGroup filtersOverlay = (ViewGroup) view.findViewById(R.id.list_filters_container);
        // The panel container consumes all touches so they do not reach the list beneath it, while
        // a tap on the overlay closes the panel, which saves the filters and reloads.
        filtersOverlay.setOnTouchListener((view, motionEvent) -> true);
        filtersOverlay = (ViewGroup) view.findViewById(R.id.list_filters_overlay);
        filtersOverlay.setOnClickListener(view -> toggleFilters());

        // [LISTENER] Reset tutti i filtri //
        ViewGroup resetFiltri = (ViewGroup) view.findViewById(R.id.reset_all_filters);
        // Only the ids are cleared; the names stay but are ignored because every check uses the
        // id. The list reloads only when the panel closes.
        resetFiltri.setOnClickListener(view -> {
            marca_id = 0;
            listino_id = 0;
            categoria_id = 0;
            initFiltersValue();
            toggleActiveFilters();
        });

        // [LISTENER] FILTRO MARCA (open dialog) //
        ViewGroup filterMarcaContainer = (ViewGroup) view.findViewById(R.id.filter_marca_container);
        filterMarcaContainer.setOnClickListener(view -> {
            // A cached non-empty brand list is reused; an empty or missing one is fetched again.
            if (marche != null && marche.size() != 0) {
                // Marche già caricate
                openMarcheDialog();
            } else {
                // [REQUEST WS] GET MARCHE //
                LoadingDialog.getLoadingDialog(activity).show();
                WsProdotti.getMarche(new ApiCallback() {
                    @Override
                    public void onResponse(int responseCode, JSONObject responseBody) {
                        // Dismissed first, so every response path, including parse errors, closes
                        // the dialog.
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if (responseCode == 200) {
                            try {
                                int status_code = responseBody.getInt("status_code");
                                String str_message = null;

                                try {
                                    str_message = responseBody.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (status_code == 1) {
                                    JSONArray arrMarche = responseBody.getJSONObject("data").optJSONArray("marche");
                                    ArrayList<Marca> out_marche = new ArrayList<Marca>();

                                    for (int i = 0; i < arrMarche.length(); ++i)
                                        out_marche.add(new Marca(new JSONUtil(arrMarche.getJSONObject(i))));

                                    marche = out_marche;

                                    openMarcheDialog();

                                } else {
                                    Ws.checkWsStatusCode(status_code, str_message);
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
                        if(error.getCode()!=999){
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        ImageView filterMarcaCancel = (ImageView) view.findViewById(R.id.filter_marca_cancel);
        filterMarcaCancel.setOnClickListener(view -> {
            // The cancel icon hides itself; the cleared brand takes effect on the next reload when
            // the panel closes.
            marca_id = 0;

            TextView filterMarca = (TextView) this.view.findViewById(R.id.filter_marca);
            filterMarca.setText(R.string.seleziona);
            view.setVisibility(View.GONE);

            toggleActiveFilters();
        });

        // [LISTENER] FILTRO CATEGORIA (open dialog) //
        ViewGroup filterCategoriaContainer = (ViewGroup) view.findViewById(R.id.filter_categoria_container);
        filterCategoriaContainer.setOnClickListener(view -> {
            // Same caching as for brands. Here every failure shows the toast, with no exception
            // for error code 999.
            if (categorie != null && categorie.size() != 0) {
                // Categorie già caricate
                openCategorieDialog();
            } else {
                // [REQUEST WS] GET CATEGORIE //
                LoadingDialog.getLoadingDialog(activity).show();
                WsProdotti.getCategorie(new ApiCallback() {
                    @Override
                    public void onResponse(int responseCode, JSONObject responseBody) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();

                        if (responseCode == 200) {
                            try {
                                int status_code = responseBody.getInt("status_code");
                                String str_message = null;

                                try {
                                    str_message = responseBody.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (status_code == 1) {
                                    JSONObject data = responseBody.optJSONObject("data");
                                    JSONArray arrCategories = data.optJSONArray("categorie");
                                    ArrayList<CategoriaProdotto> out_categories = new ArrayList<CategoriaProdotto>();

                                    for (int i = 0; i < arrCategories.length(); ++i)
                                        out_categories.add(new CategoriaProdotto(new JSONUtil(arrCategories.getJSONObject(i))));

                                    categorie = out_categories;
                                    openCategorieDialog();

                                } else {
                                    Ws.checkWsStatusCode(status_code, str_message);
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
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        ImageView filterCategoriaCancel = (ImageView) view.findViewById(R.id.filter_categoria_cancel);
        filterCategoriaCancel.setOnClickListener(view -> {
            // Clears the category the same way as the brand cancel: label reset, icon hidden, list
            // reload deferred to closing the panel.
            categoria_id = 0;

            TextView filterMarca = (TextView) this.view.findViewById(R.id.filter_categoria);
            filterMarca.setText(R.string.seleziona);
            view.setVisibility(View.GONE);

            toggleActiveFilters();
        });

        CapsTextView text_filtro = (CapsTextView) view.findViewById(R.id.txt_title_filtro);
        ViewGroup filterPriceListContainer = (ViewGroup) view.findViewById(R.id.filter_pricelist_container);

        filterPriceListContainer.setOnClickListener(view -> {
            if (listinoProdottis != null && listinoProdottis.size() != 0) {
                // Listino Prodotti già caricate
                openListinoProdottiDialog();
            } else {
                // [REQUEST WS] GET LISTINI //
                LoadingDialog.getLoadingDialog(activity).show();
                // The price lists are requested for the client of UpdateIntervento.intervento, or
                // with an empty client when none is set; the first non-empty result is cached for
                // the fragment's lifetime.
                WsProdotti.getListini(UpdateIntervento.intervento != null ? String.valueOf(UpdateIntervento.intervento.getInterventoClienteId()) : "",
                        new ApiCallback() {
                            @Override
                            public void onResponse(int responseCode, JSONObject responseBody) {
                                LoadingDialog.getLoadingDialog(activity).dismiss();

                                if (responseCode == 200) {
                                    try {
                                        int status_code = responseBody.getInt("status_code");
                                        String str_message = null;

                                        try {
                                            str_message = responseBody.getString("message");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if (status_code == 1) {
                                            JSONObject data = responseBody.optJSONObject("data");
                                            JSONArray arrCategories = data.optJSONArray("listini");
                                            ArrayList<ListinoProdotti> arr = new ArrayList<ListinoProdotti>();

                                            for (int i = 0; i < arrCategories.length(); ++i)
                                                arr.add(new ListinoProdotti(new JSONUtil(arrCategories.getJSONObject(i))));

                                            listinoProdottis = arr;
                                            openListinoProdottiDialog();

                                        } else {
                                            Ws.checkWsStatusCode(status_code, str_message);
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
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

        ImageView filterPriceListCancel = (ImageView) view.findViewById(R.id.filter_pricelist_cancel);
        filterPriceListCancel.setOnClickListener(view -> {
            // Clears the price list the same way as the other cancel icons.
            listino_id = 0;

            TextView filterMarca = (TextView) this.view.findViewById(R.id.filter_pricelist);

            filterMarca.setText(getString(R.string.seleziona));
            view.setVisibility(View.GONE);

            toggleActiveFilters();
        });
        // Nascondo i listini nel caso in cui il chiamante non sia un intervento
        if (title_id == R.string.intervento) {
            filterPriceListContainer.setVisibility(View.VISIBLE);
            text_filtro.setVisibility(View.VISIBLE);
        } else {
            filterPriceListContainer.setVisibility(View.GONE);
            text_filtro.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the price-list picker with the cached lists and the current id; the result comes back
     * to this fragment's onActivityResult under SUBSECTION_LISTINI_REQUEST.
     */
    private void openListinoProdottiDialog() {
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.prodotto);
        intent.putExtra("subtitle_id", R.string.price_list);
        intent.putExtra("info_id", R.string.select_price_list);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_PRICE_LIST);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_PRODOTTI);
        intent.putExtra("module_id", module_id);
        intent.putExtra("listinoProdotti", listinoProdottis);
        intent.putExtra("price_list_id", listino_id);

        startActivityForResult(intent, SUBSECTION_LISTINI_REQUEST);
    }

    /**
     * Opens the brand picker with the cached brands and the current id; the result arrives under
     * SUBSECTION_MARCHE_REQUEST.
     */
    private void openMarcheDialog() {
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.prodotto);
        intent.putExtra("subtitle_id", R.string.marche);
        intent.putExtra("info_id", R.string.seleziona_marca_prodotto);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_MARCHE);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_PRODOTTI);
        intent.putExtra("module_id", module_id);
        intent.putExtra("marche", marche);
        intent.putExtra("marca_id", marca_id);

        startActivityForResult(intent, SUBSECTION_MARCHE_REQUEST);
    }

    /**
     * Opens the category picker with the cached categories and the current id; the result arrives
     * under SUBSECTION_CATEGORIE_REQUEST.
     */
    private void openCategorieDialog() {
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.prodotto);
        intent.putExtra("subtitle_id", R.string.categorie);
        intent.putExtra("info_id", R.string.seleziona_categoria_prodotto);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_CATEGORIA_PRODOTTO);
        intent.putExtra("menu_fragment_id", MenuMap.FRAGMENT_PRODOTTI);
        intent.putExtra("module_id", module_id);
        intent.putExtra("categorie", categorie);
        intent.putExtra("categoria_id", categoria_id);

        startActivityForResult(intent, SUBSECTION_CATEGORIE_REQUEST);
    }

    /**
     * Stores each positive filter id with its name and removes the keys of cleared filters, so
     * loadFilters later reads the 0 default. commit writes synchronously before the reload starts.
     */
    private void saveFilters() {
        SharedPreferences prefs = activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (marca_id > 0) {
            editor.putInt("prodotti_filters.marca_id", marca_id);
            editor.putString("prodotti_filters.marca_nome", marca_nome);
        } else {
            editor.remove("prodotti_filters.marca_id");
            editor.remove("prodotti_filters.marca_nome");
        }

        if (categoria_id > 0) {
            editor.putInt("prodotti_filters.categoria_id", categoria_id);
            editor.putString("prodotti_filters.categoria_nome", categoria_nome);
        } else {
            editor.remove("prodotti_filters.categoria_id");
            editor.remove("prodotti_filters.categoria_nome");
        }

        if (listino_id > 0) {
            editor.putInt("prodotti_filters.listino_id", listino_id);
            editor.putString("prodotti_filters.listino_nome", listino_nome);
        } else {
            editor.remove("prodotti_filters.listino_id");
            editor.remove("prodotti_filters.listino_nome");
        }

        editor.commit();
    }

    /**
     * Missing keys give 0 and null, which means no filter.
     */
    private void loadFilters() {
        SharedPreferences prefs = getActivity().getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);

        marca_id = prefs.getInt("prodotti_filters.marca_id", 0);
        marca_nome = prefs.getString("prodotti_filters.marca_nome", null);

        categoria_id = prefs.getInt("prodotti_filters.categoria_id", 0);
        categoria_nome = prefs.getString("prodotti_filters.categoria_nome", null);
        listino_id = prefs.getInt("prodotti_filters.listino_id", 0);
        listino_nome = prefs.getString("prodotti_filters.listino_nome", null);
    }


    /**
     * Appends the page, keeps the scroll position and decides whether paging is over. With
     * num_elem 20, a page of 12 rows and nothing skipped gives 12 < 20, so finished is set and the
     * footer is removed.
     */
    public void onTaskSuccess(ArrayList<Prodotto> arr) {
        updatedFromSearch=false;
        int globalPos = lv_prodotti.getFirstVisiblePosition();

        if (prodotti != null) {
            prodotti.addAll(arr);
            prodottiCheckAdapter.setProdotti(prodotti);
            prodottiCheckAdapter.notifyDataSetChanged();
        }

        if (arr.size() + page_skipped == 0 || arr.size() + page_skipped < num_elem)
            finished = true;
        page_skipped = 0;

        // notifyDataSetChanged can move the list, so the first visible row captured before the
        // append is restored.
        lv_prodotti.setSelectionFromTop(globalPos, 0);

        loading = false;

        toggleLoadMore(false);
        // From here on, onScroll may request further pages.
        first_called = true;
        toggleLoader(false);
        toggleEmptyList();
    }

    /**
     * Any failed load ends paging for this run: finished stays set until clearListData, so a
     * swipe, search or filter change is needed to load again. The scroll position is kept, and the
     * loaders and the empty placeholder are updated as on success.
     */
    public void onTaskError() {
        updatedFromSearch=false;
        searching = false;
        int globalPos = lv_prodotti.getFirstVisiblePosition();
        finished = true;
        lv_prodotti.setSelectionFromTop(globalPos, 0);

        loading = false;

        toggleLoadMore(false);
        first_called = true;
        toggleLoader(false);
        toggleEmptyList();
    }
}
