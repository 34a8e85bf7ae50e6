/*
 * Fragment page of the intervention editor that lists the products assigned to the intervention,
 * filters them through the activity's search bar, and manages the warehouse choice and
 * stock-movement switch. onCreateView wires the views, then either loads warehouses first
 * (enterprise permission) or goes straight to onLoad. onLoad refills activity.prodotti_assegnati
 * from the server when the intervention already has an id, and setData pushes that list to the
 * adapter, reapplying any active search. Child screens started for a result come back through
 * onActivityResult, which inserts, replaces or reloads products and stores the chosen warehouse.
 * The product list belongs to the UpdateIntervento activity and is shared with the adapter.
 */
package app.landenor.syncrogest.intervento.updates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.ParentLogged;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.ProdottiAssegnatiAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Magazzino;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.prodotto.activities.UpdateProdotto;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.MenuMap;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.CapsTextView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsInterventi;
import app.landenor.syncrogest.webservice.WsProdotti;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as click listener for its own buttons and as row callback for the adapter; the two
 * onClick overloads are told apart by their parameters.
 */
public class Prodotti extends PageFragment implements View.OnClickListener, RecyclerViewCallback<Prodotto> {

    /**
     * Set in onCreateView by casting getActivity(); it holds the intervento being edited and the
     * shared prodotti_assegnati list that every method here reads and replaces.
     */
    private UpdateIntervento activity;

    private View parentView;

    /**
     * Position in prodotti_assegnati of the product last opened in the quantity editor, or -1;
     * onActivityResult removes that position when the editor returns no product.
     */
    int last_index_prodotto = -1;
    private RecyclerView lv_prodotti_assegnati;
private ProdottiAssegnatiAdapter prodottiAssegnatiAdapter;

    private LinearLayout selectProduct;

    private LinearLayout addNew;

    /**
     * Ids of the assigned products as strings, rebuilt each time the product picker is opened.
     */
    ArrayList<String> arrChecked = new ArrayList<>();

    LinearLayout layoutMagazzino;
    CapsTextView magazzino;
    ImageView magazzino_cancel;
    LinearLayout magazzino_container;
    Switch movimenta_magazzino_switch;

    /**
     * Points to the attached fragment: set in onCreateView and onResume, cleared to null in
     * onDetach.
     */
    static Prodotti instance;

    /**
     * Result for this code is started by goToAddProduct through the activity, so it reaches this
     * fragment only if the activity forwards it.
     */
    public static final int REQUEST_CODE_ADD_PRODUCT = 1;
    public static final int REQUEST_MAGAZZINO = 34341;

    /**
     * Last search text; setData filters only while searching is true and find is not null, so a
     * reload keeps the user's filter.
     */
    private String find;

    private Boolean searching = false;

    private SwipeRefreshLayout swipe_layout;

    /**
     * Replaced with a new list on every search rather than edited, so the adapter always receives
     * a fresh list.
     */
    ArrayList<Prodotto> prodottiFiltered = new ArrayList<>();
    /**
     * Warehouses parsed by loadMagazzini; passed whole to the warehouse picker in onClick.
     */
    ArrayList<Magazzino> arrMagaz = new ArrayList<>();
    boolean changeTabOnResumed = false;
    TextView title;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast means this fragment can only be hosted by UpdateIntervento; any other host
        // throws ClassCastException.
        activity = (UpdateIntervento) getActivity();
        // Pan mode moves the window when the keyboard opens instead of resizing the list.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        instance = this;
        parentView = inflater.inflate(R.layout.fragupd_intervento_prodotti, container, false);

        swipe_layout = (SwipeRefreshLayout) parentView.findViewById(R.id.swipe_layout);
        // A saved intervention starts from an empty list because onLoad will fetch it from the
        // server; an unsaved one (id 0 or less) keeps products added locally before saving.
        if (activity.intervento.getInterventoId() > 0) {
            activity.prodotti_assegnati = new ArrayList<>();
        }
        lv_prodotti_assegnati = (RecyclerView) parentView.findViewById(R.id.intervento_prodotti_assegnati);
        LinearLayoutManager lm = new LinearLayoutManager(activity);
        lv_prodotti_assegnati.setLayoutManager(lm);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        lv_prodotti_assegnati.addItemDecoration(dividerItemDecoration);
        // The adapter receives the activity's list object itself; the price column follows the
        // current user's setting and row deletion follows the intervento's delete permission.
        prodottiAssegnatiAdapter = new ProdottiAssegnatiAdapter(activity, activity.prodotti_assegnati, this, ModuleType.MOD_INTERVENTI, Utente.getCurrentUser(activity).isShow_price(), activity.intervento.canDeleteCurrentTask(activity));
        lv_prodotti_assegnati.setAdapter(prodottiAssegnatiAdapter);

        // Filtering runs only over the in-memory list, with no server call; each query rebuilds
        // prodottiFiltered from the full list and cancel puts the full list back.
        activity.initLocalSearchViewWithQr(R.string.cerca_in_prodotti, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                find = query;
                searching = true;
                prodottiFiltered = new ArrayList<>();
                for (Prodotto p : activity.prodotti_assegnati) {
                    if (p.containsQuery(query)) {
                        prodottiFiltered.add(p);
                    }
                }
                prodottiAssegnatiAdapter.setItems(prodottiFiltered);
                prodottiAssegnatiAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
                find = null;
                searching = false;
                prodottiAssegnatiAdapter.setItems(activity.prodotti_assegnati);
                prodottiAssegnatiAdapter.notifyDataSetChanged();
            }
        });

        selectProduct = (LinearLayout) parentView.findViewById(R.id.selectProduct);
        addNew = (LinearLayout) parentView.findViewById(R.id.addNew);
        selectProduct.setOnClickListener(this);
        addNew.setOnClickListener(this);
        title = (TextView) parentView.findViewById(R.id.title);

        // The counter is shown only when greater than zero, e.g. counter 12 gives the intervento
        // label followed by " N. 12".
        if (title != null && activity != null && activity.intervento != null && activity.intervento.getInterventoContatore() > 0) {
            title.setText(getResources().getString(R.string.intervento) + " N. " + activity.intervento.getInterventoContatore());
        }

        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        // The pull spinner is stopped at once; progress is shown by the loading dialog that onLoad
        // opens instead.
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);
            onLoad();
        });
        layoutMagazzino = (LinearLayout) parentView.findViewById(R.id.layoutMagazzino);

        movimenta_magazzino_switch = (Switch) parentView.findViewById(R.id.movimenta_magazzino_switch);
        // The initial state is set before the listener is attached, so showing the stored flag
        // does not trigger a save; later toggles store 1 or 0 and push it through updateMagazzino.
        movimenta_magazzino_switch.setChecked(activity.intervento.getIntervento_movimenta_magazzino() == 1);
        movimenta_magazzino_switch.setOnCheckedChangeListener((compoundButton, b) -> {
            activity.intervento.setIntervento_movimenta_magazzino(b ? 1 : 0);
            updateMagazzino();
        });

        magazzino_cancel = (ImageView) parentView.findViewById(R.id.magazzino_cancel);
        magazzino = (CapsTextView) parentView.findViewById(R.id.magazzino);
        // Shows the stored warehouse name, or the "select" placeholder when none is set.
        magazzino.setText(activity.intervento.getIntervento_magazzino_nome() != null ? activity.intervento.getIntervento_magazzino_nome() : getString(R.string.seleziona));

        magazzino_cancel.setVisibility(View.GONE);
        magazzino_container = (LinearLayout) parentView.findViewById(R.id.magazzino_container);
        magazzino_container.setOnClickListener(this);
        // Permission layout: new-product button only with write rights on products; enterprise
        // shows the warehouse row and loads warehouses, whose callback then calls onLoad; business
        // levels show the row with the picker disabled; others hide it.
        PermessiUtil permessi = new PermessiUtil(activity);
        if (!permessi.canWriteOnProdotti()) {
            addNew.setVisibility(View.GONE);
        } else {
            addNew.setVisibility(View.VISIBLE);
        }
        if (permessi.isEnterprise()) {
            layoutMagazzino.setVisibility(View.VISIBLE);
            loadMagazzini();
        } else {
            if (permessi.isBusiness() || permessi.isBusinessPlus()) {
                layoutMagazzino.setVisibility(View.VISIBLE);
                magazzino_container.setOnClickListener(null);
                magazzino_container.setEnabled(false);
                onLoad();
            } else {
                layoutMagazzino.setVisibility(View.GONE);
                onLoad();
            }
        }
        return parentView;
    }

    /**
     * Opens the loading dialog and leaves it open; both callbacks end in onLoad, whose callbacks
     * dismiss it, so products are always loaded after the warehouse request finishes.
     */
    public void loadMagazzini() {
        LoadingDialog.getLoadingDialog(activity).show();
        ArrayList<NameValue> arrParam = new ArrayList<>();
        WsProdotti.getMagazzini(arrParam, new ApiCallback() {
            @Override
            public void onResponse(int httpStatus, JSONObject response) {
                arrMagaz = new ArrayList<>();
                JSONObject jsonData;
                JSONUtil json;
                try {
                    // A status_code of 1 means success; a missing message only prints a stack
                    // trace and leaves message null.
                    int status_code = response.getInt("status_code");
                    String message = null;
                    try {
                        message = response.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Each element of the magazzini array becomes one Magazzino, appended in
                    // server order.
                    if (status_code == 1) {
                        jsonData = response.optJSONObject("data");
                        JSONArray jMagazzini = jsonData.getJSONArray("magazzini");
                        for (int i = 0; i < jMagazzini.length(); i++) {
                            JSONObject jdocumento = jMagazzini.getJSONObject(i);
                            json = new JSONUtil(jdocumento);
                            Magazzino magazzino = new Magazzino(json);
                            arrMagaz.add(magazzino);
                        }
                    } else {
                        Ws.checkWsStatusCode(status_code,message);
                    }
                } catch (JSONException e) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                // No warehouses, a failed status or a JSON error all leave arrMagaz empty and fall
                // back to setFakeMagazzino.
                if (arrMagaz.size() == 0) {
                    setFakeMagazzino();
                }
                onLoad();
            }

            @Override
            public void onFail(ApiError error) {
                arrMagaz = new ArrayList<>();
                setFakeMagazzino();
                onLoad();
                // Error code 999 is silent; any other code shows the generic error toast.
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fallback warehouse: id -1 is stored on the intervento, the label shows the default string,
     * and the container is disabled so the picker cannot be opened.
     */
    public void setFakeMagazzino() {
        activity.intervento.setIntervento_magazzino_nome("Fake");
        activity.intervento.setIntervento_magazzino_id(-1);
        magazzino.setText(R.string.default_str);
        magazzino_container.setEnabled(false);
    }

    @Override
    public void onLoad() {
        if (activity.intervento.getInterventoId() > 0) {
            toggleLoader(true);
            WsInterventi.getProdotti(String.valueOf(activity.intervento.getInterventoId()), new ApiCallback() {
                @Override
                public void onResponse(int httpStatus, JSONObject jresp) {
                    // The list is replaced before parsing, so a non-200 reply, failed status or
                    // parse error leaves an empty list on screen.
                    activity.prodotti_assegnati = new ArrayList<>();
                    if (httpStatus == 200) {
                        JSONObject jsonData;
                        try {
                            int status_code = jresp.getInt("status_code");
                            String message = null;
                            try {
                                message = jresp.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (status_code == 1) {
                                jsonData = jresp.getJSONObject("data");
                                Utente U = Utente.getCurrentUser(getActivity());
                                // Re-reads the current user's price setting before the rows are
                                // rebuilt.
                                prodottiAssegnatiAdapter.setShowPrice(U.isShow_price());
                                JSONArray array= jsonData.optJSONArray("prodotti_intervento");
                                JSONUtil json;
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jobj = array.getJSONObject(i);
                                    json = new JSONUtil(jobj);
                                    Prodotto p = new Prodotto(json);

                                    // Example: openProductWithId "42" and the third product has id
                                    // 42, so i is 2, last_index_prodotto becomes 2, the quantity
                                    // editor opens, and the field is cleared so it opens only
                                    // once; i matches the list position because products are
                                    // appended in order.
                                    if (activity.openProductWithId != null && activity.openProductWithId.equals(String.valueOf(p.getProdottoId()))) {
                                        last_index_prodotto = i;
                                        Intent intent = new Intent(activity, SubSectionActivity.class);
                                        intent.putExtra("title_id", R.string.intervento);
                                        intent.putExtra("subtitle_id", R.string.prodotti);
                                        intent.putExtra("contatore", activity.intervento.getInterventoContatore());
                                        intent.putExtra("module_id", activity.intervento.getInterventoId());
                                        intent.putExtra("show_price", U.isShow_price());
                                        intent.putExtra("prodotto", p);
                                        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_QTA_PRODOTTO);
                                        startActivityForResult(intent, ParentLogged.SUBSECTION_PRODOTTO_QTA_UPDATE);
                                        activity.openProductWithId = null;

                                    }
                                    activity.prodotti_assegnati.add(p);

                                }
                                setData();
                            } else {
                                // Non-success status and message are handed to
                                // Ws.checkWsStatusCode.
                                Ws.checkWsStatusCode(status_code,message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                    // Runs after every response path, so the view always reflects whatever list
                    // was built, including an empty one on error.
                    setData();

                    LoadingDialog.getLoadingDialog(activity).dismiss();
                }

                @Override
                public void onFail(ApiError error) {
                    // A failed request also empties the list before refreshing the view.
                    activity.prodotti_assegnati = new ArrayList<>();
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (error.getCode() != 999) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                    setData();
                }
            });
        } else {
            // Dismisses any dialog that loadMagazzini may have opened for an unsaved intervention.
            LoadingDialog.getLoadingDialog(activity).dismiss();
            setData();
        }
    }

    /**
     * Example: find "vite", searching true and five assigned products of which two match, the
     * adapter shows those two; with no active search it shows the full list.
     */
    public void setData() {
        if (searching && find != null) {
            prodottiFiltered = new ArrayList<>();
            for (Prodotto p : activity.prodotti_assegnati) {
                if (p.containsQuery(find)) {
                    prodottiFiltered.add(p);
                }
            }
            prodottiAssegnatiAdapter.setItems(prodottiFiltered);
        } else {
            prodottiAssegnatiAdapter.setItems(activity.prodotti_assegnati);
        }
        prodottiAssegnatiAdapter.notifyDataSetChanged();

        toggleEmptyListAssegnati();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the static reference, e.g. after returning from a child screen.
        instance = this;
    }

    private void toggleLoader(boolean show) {
        if (show) {
            LoadingDialog.getLoadingDialog(activity).show();
        } else {
            LoadingDialog.getLoadingDialog(activity).dismiss();
        }
    }

    /**
     * Visibility is based on the full list, not the filtered one, so a search with no matches
     * leaves an empty but visible list.
     */
    private void toggleEmptyListAssegnati() {
        if (activity.prodotti_assegnati == null || activity.prodotti_assegnati.size() == 0) {
            lv_prodotti_assegnati.setVisibility(View.GONE);
        } else {
            lv_prodotti_assegnati.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed child screens are ignored; every branch below reads data, which is
        // expected to be present on RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD_PRODUCT) {
                // The product's unit price is copied into its intervention price; a saved
                // intervention inserts it on the server and reloads, an unsaved one appends it
                // locally.
                Prodotto p = (Prodotto) data.getExtras().getSerializable("prodotto");
                p.setIntervento_prodotto_prezzo(p.getProdottoPrezzoUnitario());
                if (activity.intervento.getInterventoId() > 0) {
                    insertProdotto(p);
                } else {
                    activity.prodotti_assegnati.add(p);
                    setData();
                }
            } else if (requestCode == ParentLogged.SUBSECTION_PRODOTTO_CHECK) {
                onLoad();
            } else if (requestCode == ParentLogged.SUBSECTION_PRODOTTO_QTA_UPDATE) {

                // A returned product replaces the entry with the same id and moves it to the end;
                // no product means the one at last_index_prodotto is dropped. onLoad then reloads
                // saved interventions from the server.
                Prodotto prodottoAssegnato = (Prodotto) data.getExtras().getSerializable("prodotto");
                if (prodottoAssegnato != null) {
                    int index = getIndexProdottoByid(prodottoAssegnato.getProdottoId());
                    if (index != -1) {
                        activity.prodotti_assegnati.remove(index);
                        activity.prodotti_assegnati.add(prodottoAssegnato);
                    }
                } else {
                    if (last_index_prodotto != -1) {
                        activity.prodotti_assegnati.remove(last_index_prodotto);

                    }
                }
                onLoad();
            } else if (requestCode == REQUEST_MAGAZZINO) {
                String nome = data.getStringExtra("magazzino_nome");
                // Id defaults to -1 when the extra is absent; the values are stored either way,
                // but only a real id updates the label and the server.
                int id = data.getIntExtra("magazzino_id", -1);

                activity.intervento.setIntervento_magazzino_id(id);
                activity.intervento.setIntervento_magazzino_nome(nome);

                if (id != -1) {
                    this.magazzino.setText(nome);
                    updateMagazzino();
                }
            }
        }
    }

    /**
     * Only saved interventions send the movement flag and warehouse id; for unsaved ones the
     * values stay on the intervento object. The response data is not used beyond the status check.
     */
    public void updateMagazzino() {
        if (activity.intervento.getInterventoId() > 0) {

            LoadingDialog.getLoadingDialog(activity).show();
            WsInterventi.saveMovimentoMagazzino(String.valueOf(activity.intervento.getInterventoId()), String.valueOf(activity.intervento.getIntervento_movimenta_magazzino()), String.valueOf(activity.intervento.getIntervento_magazzino_id()), new ApiCallback() {

                @Override
                public void onResponse(int httpStatus, JSONObject response) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    JSONObject jsonData;
                    try {
                        int status_code = response.getInt("status_code");
                        String message = null;
                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (status_code == 1) {
                            jsonData = response.optJSONObject("data");

                        } else {
                            Ws.checkWsStatusCode(status_code,message);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.problemi_aggiornamento, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(ApiError error) {
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    if (error.getCode() != 999) {
                        Toast.makeText(activity, R.string.problemi_aggiornamento, Toast.LENGTH_SHORT).show();

                    }
                }
            });
        }
    }

    /**
     * Linear scan returning the first position with a matching product id, or -1 when none
     * matches.
     */
    public int getIndexProdottoByid(int prodottoId) {
        for (int i = 0; i < activity.prodotti_assegnati.size(); i++) {
            if (activity.prodotti_assegnati.get(i).getProdottoId() == prodottoId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sends the single product wrapped in a one-element list; on status 1 the dialog is dismissed
     * and onLoad reloads, returning early so the later dismiss is skipped.
     */
    public void insertProdotto(Prodotto p) {
        ArrayList<Prodotto> row = new ArrayList<>();
        row.add(p);
        LoadingDialog.getLoadingDialog(activity).show();
        WsInterventi.insertRemoveProdottoModulo(false, null, String.valueOf(activity.intervento.getInterventoId()), row, new ApiCallback() {
            @Override
            public void onResponse(int httpStatus, JSONObject jresp) {
                if (httpStatus == 200) {
                    try {
                        int status_code = jresp.getInt("status_code");
                        String message = null;
                        try {
                            message = jresp.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status_code == 1) {
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            onLoad();
                            return;
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-200 replies show the generic error and fall through to the dismiss
                    // below.
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                LoadingDialog.getLoadingDialog(activity).dismiss();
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
    public void onDetach() {
        super.onDetach();
        // Cleared so the static reference never outlives the attachment.
        instance = null;
    }

    /**
     * Started from the given activity, so the REQUEST_CODE_ADD_PRODUCT result is delivered to that
     * activity's onActivityResult.
     */
    public void goToAddProduct(UpdateIntervento activity) {
        changeTabOnResumed = true;
        Intent intent = new Intent(activity, UpdateProdotto.class);
        activity.startActivityForResult(intent, REQUEST_CODE_ADD_PRODUCT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selectProduct:
                Utente U = Utente.getCurrentUser(getActivity());
                // The ids of the current products go to the picker; its result arrives as
                // SUBSECTION_PRODOTTO_CHECK and triggers a full reload.
                arrChecked = getArrProductChecked();
                Intent intent = new Intent(activity, SubSectionActivity.class);
                intent.putExtra("title_id", R.string.intervento);
                intent.putExtra("subtitle_id", R.string.prodotti);
                intent.putExtra("contatore", activity.intervento.getInterventoContatore());
                intent.putExtra("module_id", activity.intervento.getInterventoId());
                intent.putExtra("arrChecked", arrChecked);
                intent.putExtra("show_price", U.isShow_price());
                intent.putExtra("flag_fragment", SubSectionActivity.FLAG_SELECT_PRODUCT);

                startActivityForResult(intent, ParentLogged.SUBSECTION_PRODOTTO_CHECK);
                break;
            case R.id.addNew:
                // New products are created through the activity's updateContainer rather than
                // here.
                activity.updateContainer.onAddProdottiPressed();
                break;
            case R.id.magazzino_container:
                // The picker gets the full warehouse list and the current warehouse id; its choice
                // returns as REQUEST_MAGAZZINO.
                Intent intentMagazzino = new Intent(activity, SubSectionActivity.class);
                intentMagazzino.putExtra("title_id", R.string.intervento);
                intentMagazzino.putExtra("subtitle_id", R.string.magazzino);
                intentMagazzino.putExtra("module_id", activity.intervento.getInterventoId());
                intentMagazzino.putExtra("info_id", getString(R.string.seleziona_il_magazzino));
                intentMagazzino.putExtra("flag_fragment", SubSectionActivity.FLAG_MAGAZZINO);
                intentMagazzino.putExtra("menu_fragment_id", MenuMap.FRAGMENT_INTERVENTI);
                intentMagazzino.putExtra("magazzino", arrMagaz);
                intentMagazzino.putExtra("magazzino_id", activity.intervento.getIntervento_magazzino_id());

                startActivityForResult(intentMagazzino, REQUEST_MAGAZZINO);
                break;
            default:
                break;

        }
    }

    /**
     * Ids in list order, as strings to match the picker's arrChecked extra.
     */
    public ArrayList<String> getArrProductChecked() {
        ArrayList<String> arrProductChecked = new ArrayList<>();
        for (Prodotto p : activity.prodotti_assegnati) {
            arrProductChecked.add(String.valueOf(p.getProdottoId()));
        }
        return arrProductChecked;
    }

    @Override
    public void onLongClick(int position, Prodotto item) {

    }

    @Override
    public void onClick(int position, Prodotto item){
        if (item != null) {
            last_index_prodotto = activity.prodotti_assegnati.indexOf(item);
            Utente U = Utente.getCurrentUser(getActivity());
            Intent intent = new Intent(activity, SubSectionActivity.class);
            intent.putExtra("title_id", R.string.intervento);
            intent.putExtra("subtitle_id", R.string.prodotti);
            intent.putExtra("contatore", activity.intervento.getInterventoContatore());
            intent.putExtra("module_id", activity.intervento.getInterventoId());
            intent.putExtra("show_price", U.isShow_price());
            intent.putExtra("prodotto", item);
            intent.putExtra("flag_fragment", SubSectionActivity.FLAG_QTA_PRODOTTO);
            startActivityForResult(intent, ParentLogged.SUBSECTION_PRODOTTO_QTA_UPDATE);
        }
    }

    @Override
    public void onUpdate(int position, Prodotto item) {
        onLoad();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum onActionEnum, Prodotto item) {
        // Only a removal reloads; other actions are ignored.
        if (onActionEnum == RecyclerViewOnActionEnum.remove) {
            onLoad();
        }
    }
}
