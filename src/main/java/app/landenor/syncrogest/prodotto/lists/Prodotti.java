/*
 * Shows a paged, filterable list of products loaded from a web service, with pull-to-refresh,
 * infinite scrolling, a global search and a side panel of brand, category and price-list filters.
 * onCreateView reads the page size and saved filters from SharedPreferences and wires the views.
 * onResume starts the list over from offset 0 unless the filter panel is open. loadListData sends
 * num, offset, find and the positive filter ids to WsProdotti.getProdotti and hands the parsed
 * products to onTaskSuccess or onTaskError. Those two update the shared flags loading, finished
 * and first_called, which control when the scroll listener may request the next page. Filter
 * choices come back from SubSectionActivity through onActivityResult and are persisted by
 * saveFilters when the panel closes.
 */
package app.landenor.syncrogest.prodotto.lists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import app.landenor.syncrogest.adapter.ProdottiAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.CategoriaProdotto;
import app.landenor.syncrogest.entities.ListinoProdotti;
import app.landenor.syncrogest.entities.Marca;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.enums.BottomBarButton;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.GenericFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.prodotto.activities.UpdateProdotto;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.LogUtils;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.BottomBarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsProdotti;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's RecyclerViewCallback, so row clicks, updates and removals inside
 * ProdottiAdapter come back to this fragment to open details or re-check the empty placeholder.
 */
public class Prodotti extends GenericFragment implements RecyclerViewCallback<Prodotto> {

    /**
     * Request codes for the three selection screens; onActivityResult tells the returning filter
     * results apart by these values.
     */
    private final static int SUBSECTION_MARCHE_REQUEST      = 11000;
    private final static int SUBSECTION_CATEGORIE_REQUEST   = 12000;
    private final static int SUBSECTION_LISTINI_REQUEST     = 13000;

    /**
     * Root of the inflated layout; every findViewById in the filter methods goes through it, so
     * those methods may only run after onCreateView has set it.
     */
    private View view;
    private Context ctx;
    private Activity activity;
    private RecyclerView lv_prodotti;
    private ProdottiAdapter adapter;
    private LinearLayout layout_placeholder;
    private SwipeRefreshLayout swipe_layout;
    private LinearLayout addNuovo;
    LinearLayout apply_filters;

    /**
     * Index of the first product asked for in the next request; clearListData sets it back to 0
     * and each scroll-triggered load adds num_elem to it.
     */
    private int offset;
    /**
     * Page size sent as "num", read from the "prodotti_pagination" preference with a default of
     * 20.
     */
    private int num_elem;

    /**
     * Current search text; when it is null or empty, no "find" parameter is sent.
     */
    private String find;
    /**
     * True while a page request is in flight; the scroll listener and toggleFilters ignore input
     * while it is set.
     */
    private Boolean loading = false;
    /**
     * Set when a page comes back shorter than num_elem or a request fails; it stops scroll loading
     * until clearListData resets it.
     */
    private Boolean finished = false;
    /**
     * Stays false until the first response or failure, so scrolling cannot ask for a second page
     * before the first one has arrived.
     */
    private Boolean first_called = false;
    /**
     * True while the filter panel is open, so that onResume does not reload the list before the
     * chosen filters are applied.
     */
    private Boolean disable_refresh = false;

    /**
     * One list shared with the adapter; clearListData and onTaskSuccess change it in place and
     * then pass it back through setItems.
     */
    private ArrayList<Prodotto> prodotti;
    /**
     * Selection lists cached per fragment instance; a non-empty cache skips the web call on later
     * clicks of the same filter.
     */
    private ArrayList<Marca> marche;
    private ArrayList<CategoriaProdotto> categorie;
    private ArrayList<ListinoProdotti> listinoProdottis;
    /**
     * Selected filter ids, where 0 means no filter; only ids above 0 are sent, saved, shown with a
     * cancel icon or tint the filter button.
     */
    private int marca_id;
    private int categoria_id;
    private int listino_id;
    /**
     * Display names kept beside the ids; they are saved and restored together with their ids.
     */
    private String marca_nome;
    private String categoria_nome;
    private String listino_nome;

    // -------------------------------- GESTIONE VISTE DEL FRAGMENT -------------------------------

    public Prodotti() {
        // Required empty public constructor
    }

    /**
     * Order matters here: loadFilters runs before anything reads the filter ids, and prodotti is
     * created before the adapter, so both share the same list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fraglist_prodotti, container, false);

        LogUtils.d("........................ prodotto/list/Prodotti.onCreateView()");

        // When "prodotti_pagination" was never stored, pages hold 20 products.
        SharedPreferences prefs = getActivity().getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        this.num_elem = prefs.getInt("prodotti_pagination", 20);
        this.offset = 0;

        loadFilters();

        prodotti = new ArrayList<>();

        activity = getActivity();
        ctx = activity.getApplicationContext();

        // Picks up text already typed in the host MenuActivity. When that text is non-empty, the
        // panel is closed and the filters saved without a reload, because onResume loads the list
        // right after.
        find = ((MenuActivity)activity).getSearchedText();
        if(find != null && !find.trim().isEmpty())
            hideFilters(true);

        ((MenuActivity) activity).initGlobalSearchView((MenuActivity) activity, true, new ParentLogged.OnSearchListener() {
            // A new search closes the panel, saves the filters and reloads from offset 0 with the
            // new text.
            @Override
            public void onSearch(String search_str) {
                find = search_str;
                hideFilters(false);
            }

            @Override
            public void onCancel() {

                // Setting find to null is what removes the "find" parameter from the next request.
                find = null;

                // ogni volta che si resetta la ricerca, mostro il loader e ricarico la lista completa
                toggleLoader(true);
                clearListData();
                loadListData();
            }
        });

        // -------------------------------- GESTIONE SWIPER ----------------------------------------
        toggleLoader(true);
        swipe_layout = view.findViewById(R.id.swipe_layout);
        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        // The swipe spinner is stopped at once, because the LoadingDialog shown by toggleLoader
        // replaces it for the duration of the reload.
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);

            // ad ogni refresh mostro il loader e ricarico la lista completa
            toggleLoader(true);
            clearListData();
            loadListData();
        });
        // ---------------------------------- CLICK BUTTON ADD NUOVO -------------------------------
        addNuovo = view.findViewById(R.id.addNuovo);

        // The inline add button, and the bottom bar ADD button further down, appear only when
        // PermessiUtil grants write access to products.
        PermessiUtil permessi = new PermessiUtil(activity);
        if (permessi.canWriteOnProdotti()) {
            addNuovo.setVisibility(View.VISIBLE);
        } else {
            addNuovo.setVisibility(View.GONE);
        }
        addNuovo.setOnClickListener(v -> {
            Intent intent = new Intent(activity, UpdateProdotto.class);
            // The editor is started from the activity with request code 1, so its result reaches
            // the activity rather than this fragment's onActivityResult. The list is refreshed by
            // onResume on return, as long as disable_refresh is false.
            activity.startActivityForResult(intent, 1);
        });
        // -------------------------------- GESTIONE LISTA PRODOTTI --------------------------------
        layout_placeholder = view.findViewById(R.id.layout_placeholder);
        lv_prodotti = view.findViewById(R.id.lista_prodotti);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        lv_prodotti.setLayoutManager(layoutManager);

        // Draws the divider drawable between rows of the vertical list.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));

        lv_prodotti.addItemDecoration(dividerItemDecoration);

        adapter = new ProdottiAdapter(activity, prodotti, this);
        lv_prodotti.setAdapter(adapter);

        // ------------------------------ BOTTOM BAR TAB'S ------------------------------------------
        BottomBarView bottomBar = view.findViewById(R.id.bottom_bar);
        // BACK hands control to MenuActivity.setFirstItemMenu to return to the first menu entry.
        bottomBar.addButton(BottomBarButton.BACK, (v)-> {
            ((MenuActivity)activity).setFirstItemMenu();
        });

        // Binds the handlers of the filter panel; the views it looks up exist only after the
        // inflate above.
        initFilters();
        ((ImageView)view.findViewById(R.id.sidebar_filter_btn)).setOnClickListener(v-> {
            toggleFilters();
        });

        if (permessi.canWriteOnProdotti()) {
            bottomBar.addButton(BottomBarButton.ADD, (v)-> {
                Intent intent = new Intent(activity, UpdateProdotto.class);
                activity.startActivityForResult(intent, 1);
            });
        }

        // With the panel open, apply goes through toggleFilters, which closes the panel, saves the
        // filters and reloads from offset 0.
        apply_filters = view.findViewById(R.id.apply_filters);
        apply_filters.setOnClickListener(v-> {
            toggleFilters();
        });

        // Cleared so that the first onResume after the view is built always loads the list.
        this.disable_refresh = false;

        return view;
    }

    /**
     * Each resume starts the list over unless the filter panel is open. It then rebinds the scroll
     * listener and syncs the filter labels and the button tint with the current ids.
     */
    @Override
    public void onResume() {

        LogUtils.d("........................ prodotto/list/Prodotti.onResume()");
        super.onResume();

        if(!this.disable_refresh) {

            LogUtils.d("........................ prodotto/list/Prodotti.onResume() -> (!disable_refresh) = true");

            toggleLoader(true);
            clearListData();
            loadListData();
        }

        // bindLoadOnScroll clears earlier listeners first, so repeated resumes do not stack
        // duplicate listeners.
        bindLoadOnScroll();

        initFiltersValue();
        toggleActiveFilters();
    }

    @Override
    public void onPause() {
        LogUtils.d("........................ prodotto/list/Prodotti.onPause()");
        super.onPause();
    }

    /**
     * Only RESULT_OK results change a filter; a cancelled selection keeps the previous id. The new
     * value reaches the server only once the panel is closed through toggleFilters or hideFilters.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK){

            if (requestCode == SUBSECTION_MARCHE_REQUEST) {
                // A missing extra yields 0, which counts as no brand filter.
                marca_id   = data.getIntExtra("marca_id", 0);
                marca_nome = data.getStringExtra("marca_nome");

                ((TextView)view.findViewById(R.id.filter_marca)).setText(marca_nome);
                ((ImageView)view.findViewById(R.id.filter_marca_cancel)).setVisibility(View.VISIBLE);

            } else if(requestCode == SUBSECTION_CATEGORIE_REQUEST) {
                categoria_id    = data.getIntExtra("categoria_id", 0);
                categoria_nome  = data.getStringExtra("categoria_nome");

                ((TextView)view.findViewById(R.id.filter_categoria)).setText(categoria_nome);
                ((ImageView)view.findViewById(R.id.filter_categoria_cancel)).setVisibility(View.VISIBLE);

            } else if(requestCode == SUBSECTION_LISTINI_REQUEST) {
                listino_id      = data.getIntExtra("listino_id", 0);
                listino_nome    = data.getStringExtra("listino_nome");

                ((TextView)view.findViewById(R.id.filter_pricelist)).setText(listino_nome);
                ((ImageView)view.findViewById(R.id.filter_pricelist_cancel)).setVisibility(View.VISIBLE);
            }

            // Recolors the filter button, since an id may have gone from 0 to a positive value.
            toggleActiveFilters();
        }
    }

    // -------------------------------- GESTIONE WEBSERVICE ---------------------------------------
    private void loadListData() {

        // Builds the query. For example, with num_elem 20 and a brand id of 5, the third page
        // sends num=20, offset=40 and marca_id=5.
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("num", String.valueOf(num_elem)));
        params.add(new NameValue("offset", String.valueOf(offset)));

        if(find != null && find.length() > 0)
            params.add(new NameValue("find",find));

        if(marca_id > 0)
            params.add(new NameValue("marca_id",String.valueOf(marca_id)));

        if(categoria_id > 0)
            params.add(new NameValue("categoria_id", String.valueOf(categoria_id)));

        if(listino_id > 0)
            params.add(new NameValue("listino_id", String.valueOf(listino_id)));

        // Set before the call, so the scroll listener cannot fire a second request for the same
        // page while this one is pending.
        this.loading = true;
        toggleLoadMore(true);

        WsProdotti.getProdotti(params, new ApiCallback() {
            @Override
            public void onResponse(int status_code, JSONObject res) {
                // Success needs both HTTP 200 and a body status_code of 1. Every other outcome,
                // including a JSON parse error, falls through to onTaskError below; only non-200
                // and parse errors also show a toast.
                if (status_code == 200) {
                    try {
                        int ws_status = res.getInt("status_code");
                        try {
                            res.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (ws_status == 1) {
                            JSONObject dataJSON = res.getJSONObject("data");
                            JSONArray prodottiJSON = dataJSON.optJSONArray("prodotti");

                            ArrayList<Prodotto> prodotti = new ArrayList<>();
                            // Salvo i prodotti in un arraylist
                            for(int i = 0; i < prodottiJSON.length(); i++) {
                                JSONUtil json = new JSONUtil(prodottiJSON.getJSONObject(i));
                                Prodotto prodotto = new Prodotto(json);
                                prodotti.add(prodotto);
                            }

                            // The return skips the onTaskError call that closes every failure
                            // path.
                            onTaskSuccess(prodotti);

                            return;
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
            public void onFail(ApiError e) {
                // Errors with code 999 get no toast, but they still end the load through
                // onTaskError.
                if(e.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                onTaskError();
            }
        });
    }

    // -------------------------------- GESTIONE LISTA PRODOTTI -----------------------------------
    // metodo che resetta la lista e annessi vari
    private void clearListData() {
        // Resets paging, so the next loadListData asks for the first page and scrolling is allowed
        // again. The list is emptied in place, so the adapter keeps the same reference.
        finished = false;
        offset = 0;

        if(prodotti != null)
            prodotti.clear();
        else
            prodotti = new ArrayList<>();

        // Guards the case where the adapter has not been built yet.
        if (adapter != null) {
            adapter.setItems(prodotti);
            adapter.notifyDataSetChanged();
        }
    }

    // metodo che associa l'evento di infinite scrolling alla lista di prodotti
    private void bindLoadOnScroll() {
        // No listener is bound when the RecyclerView has no LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager)lv_prodotti.getLayoutManager();
        if(layoutManager != null) {
            lv_prodotti.clearOnScrollListeners();
            lv_prodotti.addOnScrollListener(new RecyclerView.OnScrollListener(){
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Asks for the next page only when the last row is visible, no request is
                    // pending, the server has not run out and the first page has arrived. For
                    // example, with 20 rows, reaching position 19 moves offset from 0 to 20.
                    if(layoutManager.findLastVisibleItemPosition() == adapter.getItemCount()-1 && !loading && !finished && first_called) {
                        offset += num_elem;
                        loadListData();
                    }
                }
            });
        }
    }

    // metodo che gestice la visibilità dell'immagine placeholder
    private void toggleEmptyList() {
        // The placeholder appears only for an empty first page. Later pages that come back empty
        // leave the list showing, and hiding swipe_layout also removes pull-to-refresh while the
        // placeholder is up.
        if (offset == 0 && (prodotti == null || prodotti.size() == 0)) {
            layout_placeholder.setVisibility(View.VISIBLE);
            swipe_layout.setVisibility(View.GONE);
        } else {
            layout_placeholder.setVisibility(View.GONE);
            swipe_layout.setVisibility(View.VISIBLE);
        }
    }

    // metodo che gestisce la visibilità del loader per il caricamento dei dati extra
    private void toggleLoadMore(Boolean show) {
        if(finished)
            toggleLoader(true);
        else
            if (show)
                toggleLoader(true);
            else
                toggleLoader(false);
    }

    // metodo che gestisce la visibilità del dialog di caricamento
    private void toggleLoader(boolean show) {
        // show è una variabile booleana che se è true, mostra il loader; altrimenti lo nasconde
        if (show)
            LoadingDialog.getLoadingDialog(activity).show();
        else
            LoadingDialog.getLoadingDialog(activity).dismiss();
    }

    // metodo che cambia il colore del pulsante filter in base a se ci sono o meno filter attivi
    private void toggleActiveFilters() {
        // SRC_IN tints the whole icon: blue when at least one filter id is positive, gray
        // otherwise.
        ImageView filterButton = view.findViewById(R.id.sidebar_filter_btn);

        if((marca_id > 0) || (categoria_id > 0) || (listino_id > 0)) {
            filterButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue), PorterDuff.Mode.SRC_IN);
        } else {
            filterButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.SRC_IN);
        }
    }

    // metodo che nasconde e salva i filtri ed eventualmente ricarica la lista
    private void hideFilters(boolean skipReload) {
        // Unlike toggleFilters, this closes the panel whatever its current state and whether or
        // not a request is in flight. skipReload lets onCreateView save the filters without
        // starting a load.
        ViewGroup container = view.findViewById(R.id.list_filters_container);
        // Closing the panel re-enables the reload on resume.
        disable_refresh = false;
        container.setVisibility(View.GONE);

        saveFilters();
        if(!skipReload) {
            toggleLoader(true);
            clearListData();
            loadListData();
        }
    }

    // metodo che mostra o nasconde i filtri
    private void toggleFilters() {
        ViewGroup container = view.findViewById(R.id.list_filters_container);
        // Clicks are ignored while a page request is pending, so a reload never starts on top of
        // another one.
        if(!loading) {
            if(container.getVisibility() == View.VISIBLE) {
                disable_refresh = false;
                container.setVisibility(View.GONE);

                saveFilters();

                toggleLoader(true);
                clearListData();
                loadListData();
            } else {
                // While the panel is open, onResume skips the reload; this matters because the
                // selection screens started from the panel resume this fragment when they return.
                disable_refresh = true;
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds each label from its id: a positive id shows the stored name and its cancel icon,
     * while 0 shows the "seleziona" text and hides the icon.
     */
    private void initFiltersValue() {
        TextView filterMarcaValue = view.findViewById(R.id.filter_marca);
        ImageView filterMarcaCancel = view.findViewById(R.id.filter_marca_cancel);
        if(marca_id > 0) {
            filterMarcaValue.setText(marca_nome);
            filterMarcaCancel.setVisibility(View.VISIBLE);
        } else {
            filterMarcaValue.setText(R.string.seleziona);
            filterMarcaCancel.setVisibility(View.GONE);
        }

        TextView filterCategoriaValue = view.findViewById(R.id.filter_categoria);
        ImageView filterCategoriaCancel = view.findViewById(R.id.filter_categoria_cancel);
        if(categoria_id > 0) {
            filterCategoriaValue.setText(categoria_nome);
            filterCategoriaCancel.setVisibility(View.VISIBLE);
        } else {
            filterCategoriaValue.setText(R.string.seleziona);
            filterCategoriaCancel.setVisibility(View.GONE);
        }

        TextView filterPriceListValue = view.findViewById(R.id.filter_pricelist);
        filterPriceListValue.setText(categoria_nome);
        ImageView filterPriceListCancel = view.findViewById(R.id.filter_pricelist_cancel);
        if(listino_id > 0) {
            filterPriceListValue.setText(listino_nome);
            filterPriceListCancel.setVisibility(View.VISIBLE);
        } else {
            filterPriceListValue.setText(R.string.seleziona);
            filterPriceListCancel.setVisibility(View.GONE);
        }
    }

    private void initFilters() {

        ViewGroup container = view.findViewById(R.id.list_filters_container);
        // Consumes every touch on the panel, so touches inside it do not reach the views behind
        // it.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ViewGroup overlay = view.findViewById(R.id.list_filters_overlay);
        // Tapping the overlay outside the panel closes it the same way the apply button does.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilters();
            }
        });

        ((ViewGroup)view.findViewById(R.id.reset_all_filters)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the ids are zeroed; the names stay, but every reader checks the id first.
                // Nothing is reloaded until the panel closes.
                marca_id = 0;
                categoria_id = 0;
                listino_id = 0;

                initFiltersValue();
                toggleActiveFilters();
            }
        });

        ((ViewGroup)view.findViewById(R.id.filter_marca_container)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brands are fetched on the first click only. An empty result leaves the cache
                // empty, so the next click fetches again.
                if(marche == null || marche.size() == 0) {
                    LoadingDialog.getLoadingDialog(activity).show();
                    WsProdotti.getMarche(new ApiCallback() {
                        @Override
                        public void onResponse(int status_code, JSONObject res) {
                            // Dismissing first means the loading dialog goes away on every path of
                            // the response.
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            if (status_code == 200) {
                                try {
                                    int ws_status = res.getInt("status_code");
                                    String wsMessage = null;
                                    try {
                                        wsMessage = res.getString("message");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (ws_status == 1) {
                                        JSONObject dataJSON = res.getJSONObject("data");
                                        JSONArray marcheJSON = dataJSON.optJSONArray("marche");

                                        ArrayList<Marca> marche = new ArrayList<>();
                                        for(int i = 0; i < marcheJSON.length(); i++) {
                                            JSONUtil json = new JSONUtil(marcheJSON.getJSONObject(i));
                                            marche.add(new Marca(json));
                                        }

                                        // The qualified name is needed because the local list has
                                        // the same name as the field.
                                        Prodotti.this.marche = marche;

                                        openMarcheDialog();
                                    } else {
                                        // A body status other than 1 goes to Ws.checkWsStatusCode
                                        // together with the message, which is null when the body
                                        // has none.
                                        Ws.checkWsStatusCode(ws_status, wsMessage);
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFail(ApiError e) {
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            // As in loadListData, code 999 shows no toast.
                            if(e.getCode() != 999)
                                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    openMarcheDialog();
                }
            }
        });

        ((ImageView)view.findViewById(R.id.filter_marca_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling clears the id and label at once; like any change, it reaches the
                // server only when the panel closes.
                marca_id = 0;
                ((TextView)view.findViewById(R.id.filter_marca)).setText(R.string.seleziona);
                v.setVisibility(View.GONE);
                toggleActiveFilters();
            }
        });

        ((ViewGroup)view.findViewById(R.id.filter_categoria_container)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fetch-once-then-cache flow as the brand filter, ending in
                // openCategorieDialog.
                if(categorie == null || categorie.size() == 0) {
                    LoadingDialog.getLoadingDialog(activity).show();

                    WsProdotti.getCategorie(new ApiCallback() {
                        @Override
                        public void onResponse(int status_code, JSONObject res) {
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            if (status_code == 200) {
                                try {
                                    int ws_status = res.getInt("status_code");
                                    String wsMessage = null;
                                    try {
                                        wsMessage = res.getString("message");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (ws_status == 1) {
                                        JSONObject dataJSON = res.optJSONObject("data");
                                        JSONArray catgeorieJSON = dataJSON.optJSONArray("categorie");

                                        ArrayList<CategoriaProdotto> categoriaProdottis = new ArrayList<>();
                                        for(int i = 0; i < catgeorieJSON.length(); i++) {
                                            JSONUtil json = new JSONUtil(catgeorieJSON.getJSONObject(i));
                                            categoriaProdottis.add(new CategoriaProdotto(json));
                                        }

                                        // No local variable shares the name here, so the field is
                                        // assigned directly.
                                        categorie = categoriaProdottis;

                                        openCategorieDialog();
                                    } else {
                                        Ws.checkWsStatusCode(ws_status, wsMessage);
                                    }
                                } catch (JSONException e) {
                                }
                            }
                        }

                        @Override
                        public void onFail(ApiError e) {
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            // Unlike the brand handler, every failure here shows a toast,
                            // including code 999.
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    openCategorieDialog();
                }
            }
        });

        ((ImageView)view.findViewById(R.id.filter_categoria_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoria_id = 0;
                ((TextView)view.findViewById(R.id.filter_categoria)).setText(R.string.seleziona);
                v.setVisibility(View.GONE);
                toggleActiveFilters();
            }
        });


        ((ViewGroup)view.findViewById(R.id.filter_pricelist_container)).setOnClickListener(v-> {
            // Same fetch-once-then-cache flow for price lists, ending in
            // openListinoProdottiDialog.
            if(listinoProdottis == null || listinoProdottis.size() == 0) {
                LoadingDialog.getLoadingDialog(activity).show();
                WsProdotti.getListini("", new ApiCallback() {
                    @Override
                    public void onResponse(int status_code, JSONObject res) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        if (status_code == 200) {
                            try {
                                int ws_status = res.getInt("status_code");
                                String wsMessage = null;
                                try {
                                    wsMessage = res.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (ws_status == 1) {
                                    JSONObject dataJSON = res.optJSONObject("data");
                                    JSONArray listiniJSON = dataJSON.optJSONArray("listini");

                                    ArrayList<ListinoProdotti> listinoProdottis = new ArrayList<>();
                                    for(int i = 0; i < listiniJSON.length(); i++) {
                                        JSONUtil json = new JSONUtil(listiniJSON.getJSONObject(i));
                                        listinoProdottis.add(new ListinoProdotti(json));
                                    }

                                    // The qualified name is needed because the local list shadows
                                    // the field.
                                    Prodotti.this.listinoProdottis = listinoProdottis;
                                    openListinoProdottiDialog();
                                } else {
                                    Ws.checkWsStatusCode(ws_status, wsMessage);
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }

                    @Override
                    public void onFail(ApiError e) {
                        LoadingDialog.getLoadingDialog(activity).dismiss();
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                openListinoProdottiDialog();
            }
        });

        ((ImageView)view.findViewById(R.id.filter_pricelist_cancel)).setOnClickListener(v-> {
            // getString resolves the same "seleziona" text that the other cancel handlers set by
            // resource id.
            listino_id = 0;
            ((TextView)view.findViewById(R.id.filter_pricelist)).setText(getString(R.string.seleziona));
            v.setVisibility(View.GONE);
            toggleActiveFilters();
        });
    }

    /**
     * FLAG_MARCHE picks the screen SubSectionActivity shows. The fragment's own
     * startActivityForResult sends the result back to this fragment's onActivityResult with
     * SUBSECTION_MARCHE_REQUEST.
     */
    private void openMarcheDialog() {
        Intent i = new Intent(activity, SubSectionActivity.class);
        i.putExtra("title_id", R.string.prodotto);
        i.putExtra("subtitle_id", R.string.marche);
        i.putExtra("info_id", R.string.seleziona_marca_prodotto);
        i.putExtra("flag_fragment", SubSectionActivity.FLAG_MARCHE);
        i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_PRODOTTI);
        // An ArrayList goes through the Serializable overload of putExtra, so the Marca elements
        // must be serializable for the intent to be delivered.
        i.putExtra("marche", marche);
        i.putExtra("marca_id", marca_id);

        // The current id is passed along with the list above, and the result comes back under the
        // "marca_id" and "marca_nome" extras.
        startActivityForResult(i, SUBSECTION_MARCHE_REQUEST);
    }

    /**
     * Works like openMarcheDialog, with FLAG_CATEGORIA_PRODOTTO and the category cache.
     */
    private void openCategorieDialog() {
        Intent i = new Intent(activity, SubSectionActivity.class);
        i.putExtra("title_id", R.string.prodotto);
        i.putExtra("subtitle_id", R.string.categorie);
        i.putExtra("info_id", R.string.seleziona_categoria_prodotto);
        i.putExtra("flag_fragment", SubSectionActivity.FLAG_CATEGORIA_PRODOTTO);
        i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_PRODOTTI);
        i.putExtra("categorie", categorie);
        i.putExtra("categoria_id", categoria_id);

        startActivityForResult(i, SUBSECTION_CATEGORIE_REQUEST);
    }

    /**
     * Works like openMarcheDialog for price lists.
     */
    private void openListinoProdottiDialog() {
        Intent i = new Intent(activity, SubSectionActivity.class);
        i.putExtra("title_id", R.string.prodotto);
        i.putExtra("subtitle_id", R.string.price_list);
        i.putExtra("info_id", R.string.select_price_list);
        i.putExtra("flag_fragment", SubSectionActivity.FLAG_PRICE_LIST);
        i.putExtra("menu_fragment_id", MenuMap.FRAGMENT_PRODOTTI);
        i.putExtra("listinoProdotti", listinoProdottis);
        // The current id is sent under "price_list_id", while onActivityResult reads the chosen
        // one back from "listino_id".
        i.putExtra("price_list_id", listino_id);

        startActivityForResult(i, SUBSECTION_LISTINI_REQUEST);
    }


    /**
     * Each filter is written as an id and name pair, or both keys are removed when the id is 0, so
     * loadFilters never restores a name without its id.
     */
    private void saveFilters() {
        SharedPreferences prefs = activity.getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if(marca_id > 0) {
            editor.putInt("prodotti_filters.marca_id", marca_id);
            editor.putString("prodotti_filters.marca_nome", marca_nome);
        } else {
            editor.remove("prodotti_filters.marca_id");
            editor.remove("prodotti_filters.marca_nome");
        }

        if(categoria_id > 0) {
            editor.putInt("prodotti_filters.categoria_id", categoria_id);
            editor.putString("prodotti_filters.categoria_nome", categoria_nome);
        } else {
            editor.remove("prodotti_filters.categoria_id");
            editor.remove("prodotti_filters.categoria_nome");
        }

        if(listino_id > 0) {
            editor.putInt("prodotti_filters.listino_id", listino_id);
            editor.putString("prodotti_filters.listino_nome", listino_nome);
        } else {
            editor.remove("prodotti_filters.listino_id");
            editor.remove("prodotti_filters.listino_nome");
        }


        // commit writes synchronously, so the values are stored before the reload that usually
        // follows.
        editor.commit();
    }


    /**
     * Missing keys give id 0 and null names, meaning no filter. Because this runs in onCreateView,
     * filters saved earlier reappear when the fragment is built again.
     */
    private void loadFilters() {
        SharedPreferences prefs = getActivity().getSharedPreferences("SYNCROGEST", Context.MODE_PRIVATE);

        marca_id    = prefs.getInt("prodotti_filters.marca_id", 0);
        marca_nome  = prefs.getString("prodotti_filters.marca_nome", null);

        categoria_id    = prefs.getInt("prodotti_filters.categoria_id", 0);
        categoria_nome  = prefs.getString("prodotti_filters.categoria_nome", null);

        listino_id      = prefs.getInt("prodotti_filters.listino_id", 0);
        listino_nome    = prefs.getString("prodotti_filters.listino_nome", null);
    }
    // -------------------------------- METODI CALLBACK -------------------------------------------
    public void onTaskSuccess(ArrayList<Prodotto> prodotti) {
        // New products are appended after earlier pages. The page is then judged: with num_elem
        // 20, a page of 12 ends paging, while a full page of 20 allows another request, which may
        // come back empty.
        if(this.prodotti != null) {
            this.prodotti.addAll(prodotti);

            adapter.setItems(this.prodotti);
            adapter.notifyDataSetChanged();
        }

        // setto la fine della lista se ci sono meno risultati rispetto al numero richiesto
        if(prodotti.size() == 0 || prodotti.size() < this.num_elem)
            this.finished = true;

        // disattivo il flag loading una volta che ho salvato i dati
        this.loading = false;
        // Clears the "more" loader now that loading is false.
        toggleLoadMore(false);
        // From now on the scroll listener may ask for further pages.
        this.first_called = true;
        toggleLoader(false);

        // Runs after the list and offset are final, so the placeholder check sees the current
        // state.
        toggleEmptyList();
    }

    /**
     * A failure marks the list as finished, so scrolling does not retry. Pull-to-refresh, a new
     * search or a resume resets it through clearListData.
     */
    public void onTaskError() {
        // first_called is set here too, so the flags look the same after a failure as after a
        // short last page.
        this.finished = true;
        this.loading = false;
        this.first_called = true;
        toggleLoadMore(false);
        toggleLoader(false);

        toggleEmptyList();
    }

    // -------------------------------- METODI CALLBACK RECYCLERVIEW ------------------------------
    @Override
    public void onClick(int position, Prodotto item) {
        // Opens the product detail screen through AppUtility, keyed by the product id as a string.
        AppUtility.goToDetail(activity, ModuleType.MOD_PRODOTTI, String.valueOf(item.getProdottoId()));
    }

    @Override
    public void onLongClick(int position, Prodotto item) { }

    @Override
    public void onUpdate(int position, Prodotto item) {
        // An update may have changed the row count, so the placeholder is checked again.
        this.toggleEmptyList();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Prodotto item) {
        // Only removals are handled, since deleting the last row can leave the first page empty
        // and bring back the placeholder.
        if(action == RecyclerViewOnActionEnum.remove) {
            this.toggleEmptyList();
        }
    }
}
