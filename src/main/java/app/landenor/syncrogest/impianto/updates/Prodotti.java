/*
 * A tab of the UpdateImpianto screen that lists the products assigned to the plant held in
 * UpdateImpianto's static fields, and lets the user select, create or edit them. onLoad fetches
 * the list from WsImpianti when the plant has a server id above zero and rebuilds
 * UpdateImpianto.prodotti_assegnati; setData then binds that shared list to the adapter. For a
 * plant without an id, the list is only kept in memory and new products are appended to it
 * locally. The child screens report back through onActivityResult, which either sends the insert
 * to the server or reloads. The static instance field points to this fragment from onCreateView or
 * onResume until onDetach.
 */
package app.landenor.syncrogest.impianto.updates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.activities.SubSectionActivity;
import app.landenor.syncrogest.adapter.ProdottiAssegnatiAdapter;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.impianto.activities.UpdateImpianto;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.prodotto.activities.UpdateProdotto;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.WsImpianti;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Prodotti extends PageFragment implements View.OnClickListener, RecyclerViewCallback<Prodotto>{
    /**
     * Request codes that onActivityResult uses to tell the child screens apart: new product,
     * selection, and quantity edit.
     */
    private static final int IS_FOR_ADD_NEW_PRODUCT = 1;
    private static final int REQUEST_CODE_UPDATE_PRODOTTO = 2225;
    private static final int REQUEST_CODE_SELECT_PRODUCT = 2224;
    private UpdateImpianto activity;
    private View parentView;
    private RecyclerView lv_prodotti_assegnati;
    private SwipeRefreshLayout swipe_layout;
    private LinearLayout selectProduct, addNew;
    /**
     * Position of the product last opened for quantity editing, or -1 for none; used to drop that
     * row when the edit screen returns no product.
     */
    int last_index_prodotto = -1;
    TextView title;
    ArrayList<String> arrChecked = new ArrayList<>();
    /**
     * Static reference to the attached fragment, set in onCreateView and onResume and cleared in
     * onDetach.
     */
    static Prodotti instance;
    ProdottiAssegnatiAdapter prodottiAssegnatiAdapter;

    boolean changeTabOnResumed = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host is UpdateImpianto; any other host throws ClassCastException
        // here.
        activity = (UpdateImpianto)getActivity();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        instance = this;

        parentView = inflater.inflate(R.layout.fragupd_impianto_prodotti, container, false);
        swipe_layout = parentView.findViewById(R.id.swipe_layout);

        lv_prodotti_assegnati = parentView.findViewById(R.id.intervento_prodotti_assegnati);

        // For a saved plant the shared list is emptied and refilled by onLoad; for an unsaved
        // plant it is kept as is, so products added before the first save still show.
        if(UpdateImpianto.impianto.getImpiantoId() > 0)
            UpdateImpianto.prodotti_assegnati = new ArrayList<Prodotto>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        lv_prodotti_assegnati.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        lv_prodotti_assegnati.addItemDecoration(dividerItemDecoration);

        // The adapter is handed the shared list, but onLoad replaces that list with new objects,
        // so setData must pass the current reference again after each load.
        prodottiAssegnatiAdapter = new ProdottiAssegnatiAdapter(activity, UpdateImpianto.prodotti_assegnati, this, ModuleType.MOD_IMPIANTI, true);
        lv_prodotti_assegnati.setAdapter(prodottiAssegnatiAdapter);

        selectProduct = parentView.findViewById(R.id.selectProduct);
        addNew = parentView.findViewById(R.id.addNew);

        selectProduct.setOnClickListener(this);
        addNew.setOnClickListener(this);

        title = parentView.findViewById(R.id.title);
        // The heading shows "N. <counter>" only when the counter is positive; otherwise the
        // layout's own text stays.
        if (title!=null && activity != null && UpdateImpianto.impianto != null && UpdateImpianto.impianto.getImpiantoContatore() > 0)
            title.setText(getResources().getString(R.string.impianto)+" N. "+
                    UpdateImpianto.impianto.getImpiantoContatore());

        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        // The swipe spinner stops at once because onLoad shows its own LoadingDialog instead.
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);
            onLoad();
        });

        // Users without write permission on products cannot create new ones; selecting existing
        // products stays available.
        if (!new PermessiUtil(activity).canWriteOnProdotti())
            addNew.setVisibility(View.GONE);
        else addNew.setVisibility(View.VISIBLE);

        onLoad();

        return parentView;
    }

    @Override
    public void onLoad() {
        // An id of zero or less means the plant is not on the server yet, so only the local list
        // is shown.
        if(UpdateImpianto.impianto.getImpiantoId() > 0){
            toggleLoader(true);
            WsImpianti.getProdotti(String.valueOf(UpdateImpianto.impianto.getImpiantoId()), new ApiCallback() {

                @Override
                public void onResponse(int code, JSONObject response) {
                    // The list is reset before the code is checked, so any failed or non-success
                    // reply leaves an empty list rather than stale rows.
                    UpdateImpianto.prodotti_assegnati = new ArrayList<>();
                    if (code == 200) {
                        try {
                            // Only status_code 1 fills the list; other statuses end with an empty
                            // list and no toast.
                            int status = response.getInt("status_code");

                            try {
                                response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (status == 1) {
                                // optJSONArray yields null when the key is missing, and the loop
                                // condition treats that as an empty array.
                                JSONArray prodottiJsonArray = response.getJSONObject("data").optJSONArray("prodotti_impianto");
                                for (int i = 0; prodottiJsonArray != null && i < prodottiJsonArray.length(); i++) {
                                    JSONUtil json = new JSONUtil(prodottiJsonArray.getJSONObject(i));
                                    Prodotto prodotto = new Prodotto(json);

                                    // open the product detail requested by the activity, once
                                    if (activity.openProductWithId != null && activity.openProductWithId.equals(String.valueOf(prodotto.getProdottoId()))) {
                                        // i matches the product's index in prodotti_assegnati,
                                        // because the list was emptied above and each product is
                                        // appended in array order; e.g. the third array item lands
                                        // at index 2.
                                        last_index_prodotto = i;
                                        Intent intent = new Intent(activity, SubSectionActivity.class);
                                        intent.putExtra("title_id", R.string.impianto);
                                        intent.putExtra("subtitle_id", R.string.prodotti);
                                        intent.putExtra("contatore", UpdateImpianto.impianto.getImpiantoContatore());
                                        intent.putExtra("module_id", UpdateImpianto.impianto.getImpiantoId());
                                        intent.putExtra("prodotto", prodotto);
                                        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_QTA_PRODOTTO);
                                        startActivityForResult(intent, REQUEST_CODE_UPDATE_PRODOTTO);
                                        // Clearing the id stops later reloads from opening the
                                        // same detail again.
                                        activity.openProductWithId = null;
                                    }

                                    UpdateImpianto.prodotti_assegnati.add(prodotto);
                                }
                                setData();
                            }

                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                    setData();
                    // The dialog is dismissed on every path of the response, including JSON
                    // errors.
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                }

                @Override
                public void onFail(ApiError error) {
                    UpdateImpianto.prodotti_assegnati = new ArrayList<>();
                    LoadingDialog.getLoadingDialog(activity).dismiss();
                    // Errors with code 999 close the dialog without a toast.
                    if (error.getCode() != 999)
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();

                    setData();
                }
            });
        }
        else{
            setData();
        }
    }

    /**
     * Rebinds the adapter to whatever list the shared field currently refers to, redraws all rows,
     * then updates the list's visibility.
     */
    public void setData(){
        prodottiAssegnatiAdapter.setItems(UpdateImpianto.prodotti_assegnati);
        prodottiAssegnatiAdapter.notifyDataSetChanged();
        toggleEmptyListAssegnati();
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
    }

    private void toggleLoader(boolean isLoading) {
        if (isLoading)
            LoadingDialog.getLoadingDialog(activity).show();
        else
            LoadingDialog.getLoadingDialog(activity).dismiss();
    }

    /**
     * The list view is hidden when the shared list is null or empty and shown otherwise.
     */
    private void toggleEmptyListAssegnati(){
        if(UpdateImpianto.prodotti_assegnati == null || UpdateImpianto.prodotti_assegnati.size() == 0)
            lv_prodotti_assegnati.setVisibility(View.GONE);
        else lv_prodotti_assegnati.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed child screens are ignored; only RESULT_OK is handled.
        if (resultCode == Activity.RESULT_OK) {
            // A product created in UpdateProdotto is linked on the server for a saved plant, or
            // appended locally for an unsaved one. The extras are assumed present.
            if (requestCode == IS_FOR_ADD_NEW_PRODUCT) {
                data.getExtras().getInt("prodotto_id");
                Prodotto prodotto = (Prodotto) data.getExtras().getSerializable("prodotto");
                if (UpdateImpianto.impianto.getImpiantoId() > 0)
                    insertProdotto(prodotto);
                else {
                    UpdateImpianto.prodotti_assegnati.add(prodotto);
                    setData();
                }
            }

            else if (requestCode == REQUEST_CODE_SELECT_PRODUCT) {
                // The selection screen may have changed the assignments, so the list is fetched
                // again.
                onLoad();
            }

            else if (requestCode == REQUEST_CODE_UPDATE_PRODOTTO) {
                // An edited product replaces its old entry by removal and append, so with [A, B,
                // C] editing B gives [A, C, B']. A null product means the row at
                // last_index_prodotto is dropped. For a saved plant the reload below then replaces
                // the list with the server's version.
                Prodotto prodotto = (Prodotto) data.getExtras().getSerializable("prodotto");
                if (prodotto != null) {
                    int index = getIndexProdottoByid(prodotto.getProdottoId());
                    if (index != -1) {
                        UpdateImpianto.prodotti_assegnati.remove(index);
                        UpdateImpianto.prodotti_assegnati.add(prodotto);
                    }
                } else if (last_index_prodotto != -1)
                    UpdateImpianto.prodotti_assegnati.remove(last_index_prodotto);
                onLoad();
            }
        }
    }

    /**
     * Linear search by id; returns the first match, or -1 when the id is not in the list.
     */
    public int getIndexProdottoByid(int prodotto_id) {
        for (int i = 0; i < UpdateImpianto.prodotti_assegnati.size(); i++) {
            if (UpdateImpianto.prodotti_assegnati.get(i).getProdottoId() == prodotto_id)
                return i ;
        }
        return -1;
    }

    /**
     * The service takes a list, so the single product is wrapped in one. On status 1 the list is
     * reloaded; a different status only closes the dialog, with no toast.
     */
    public void insertProdotto(Prodotto p) {
        ArrayList<Prodotto> prodotti_modulo = new ArrayList<>();
        prodotti_modulo.add(p);
        LoadingDialog.getLoadingDialog(activity).show();
        WsImpianti.insertRemoveProdottoModulo(false, null, String.valueOf(UpdateImpianto.impianto.getImpiantoId()), prodotti_modulo, new ApiCallback() {
            public void onResponse(int responseCode, JSONObject data) {
                if (responseCode == 200) {
                    try {
                        int status = data.getInt("status_code");
                        try {
                            data.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status == 1) {
                            LoadingDialog.getLoadingDialog(activity).dismiss();
                            onLoad();
                            return;
                        }

                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }

                } else
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            public void onFail(ApiError error) {
                LoadingDialog.getLoadingDialog(activity).dismiss();
                if (error.getCode() != 999)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        instance = null;
    }

    /**
     * The new-product screen is started from the given activity, not from this fragment, with
     * IS_FOR_ADD_NEW_PRODUCT as the request code.
     */
    public void goToAddProduct(UpdateImpianto activity) {
        changeTabOnResumed = true;
        activity.startActivityForResult(new Intent(activity, UpdateProdotto.class), IS_FOR_ADD_NEW_PRODUCT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.selectProduct:
                // The ids of the products already assigned go to the selection screen as
                // arrChecked.
                arrChecked = getArrProductChecked();
                Intent intent = new Intent(activity, SubSectionActivity.class);
                intent.putExtra("title_id", R.string.impianto);
                intent.putExtra("subtitle_id", R.string.prodotti);
                intent.putExtra("contatore", UpdateImpianto.impianto.getImpiantoContatore());
                intent.putExtra("module_id", UpdateImpianto.impianto.getImpiantoId());
                intent.putExtra("arrChecked", arrChecked);
                intent.putExtra("flag_fragment", SubSectionActivity.FLAG_SELECT_PRODUCT);
                startActivityForResult(intent, REQUEST_CODE_SELECT_PRODUCT);
                break;

            case R.id.addNew:
                // Creating a new product is delegated to the activity's updateContainer.
                activity.updateContainer.onAddProdottiPressed();
                break;
        }
    }

    /**
     * Builds the ids of the assigned products as strings, in list order.
     */
    public ArrayList<String> getArrProductChecked(){
        ArrayList<String> arrChecked = new ArrayList<>();
        for (Prodotto p: UpdateImpianto.prodotti_assegnati)
            arrChecked.add(String.valueOf(p.getProdottoId()));
        return arrChecked;
    }

    @Override
    public void onClick(int position, Prodotto prodotto) {
        last_index_prodotto = position;
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.impianto);
        intent.putExtra("subtitle_id", R.string.prodotti);
        intent.putExtra("contatore", UpdateImpianto.impianto.getImpiantoContatore());
        intent.putExtra("module_id", UpdateImpianto.impianto.getImpiantoId());
        intent.putExtra("prodotto", prodotto);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_QTA_PRODOTTO);
        startActivityForResult(intent, REQUEST_CODE_UPDATE_PRODOTTO);
    }

    @Override
    public void onLongClick(int position, Prodotto prodotto) {

    }

    @Override
    public void onUpdate(int last_index_prodotto, Prodotto p) {
        onLoad();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Prodotto p) {
        switch (action){
            case remove:
                onLoad();
                break;
            default:
                return;
        }
    }
}
