/*
 * Shows the products assigned to the impianto held by the host DettaglioImpianto activity. onLoad
 * asks WsImpianti for them, parses the response into a fresh Prodotto list, and setData hands that
 * list to the adapter and toggles the empty placeholder. Loading is triggered on view creation,
 * resume, swipe-to-refresh, activity results and adapter update or remove callbacks. Tapping a row
 * opens SubSectionActivity on that product's detail.
 */
package app.landenor.syncrogest.impianto.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import app.landenor.syncrogest.impianto.activities.DettaglioImpianto;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsImpianti;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Prodotti extends PageFragment implements RecyclerViewCallback<Prodotto> {

    /**
     * Host activity. Both onLoad and onClick read its impianto, so it must be set before either
     * runs.
     */
    private DettaglioImpianto activity;

    private SwipeRefreshLayout          swipe_layout;
    TextView title;
    RecyclerView lv_prodotti;
    private View view;
    private LinearLayout layout_placeholder;

    /**
     * Replaced by a new list on each load and then passed to the adapter through setItems.
     */
    public ArrayList<Prodotto> prodotti;
    ProdottiAssegnatiAdapter prodottiAssegnatiAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_impianto_prodotti, container, false);

        // The host must be a DettaglioImpianto, or this cast throws ClassCastException.
        activity = (DettaglioImpianto) getActivity();

        swipe_layout    = (SwipeRefreshLayout)   view.findViewById(R.id.swipe_layout);
        title = (TextView) view.findViewById(R.id.title);
        lv_prodotti = (RecyclerView) view.findViewById(R.id.impianto_prodotti);

        prodotti        = new ArrayList<Prodotto>();

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        lv_prodotti.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        lv_prodotti.addItemDecoration(dividerItemDecoration);

        // The adapter starts with the empty list. Rows arrive later through setData.
        prodottiAssegnatiAdapter = new ProdottiAssegnatiAdapter(activity, prodotti, this, ModuleType.MOD_IMPIANTI, false, false);
        lv_prodotti.setAdapter(prodottiAssegnatiAdapter);
        // The heading is only set for a positive counter. For example, a counter of 12 gives the
        // impianto string followed by " N. 12".
        if(title!=null && activity!=null && activity.impianto!=null && activity.impianto.getImpiantoContatore()>0) {
            title.setText(getResources().getString(R.string.impianto)+" N. "+ activity.impianto.getImpiantoContatore());
        }

        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        swipe_layout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once because the LoadingDialog shown by onLoad shows
            // progress instead.
            swipe_layout.setRefreshing(false);
            onLoad();
        });

        onLoad();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        onLoad();
    }

    @Override
    public void onLoad() {
        // lv_prodotti is assigned only in onCreateView, so calls that arrive before the view
        // exists are ignored.
        if(lv_prodotti==null) {
            return; //ricarico i dettagli solo se ho caricato una volta i dati
        }
        LoadingDialog.getLoadingDialog(activity).show();
        // The request is keyed by the impianto id as a string, and the callback may arrive after
        // this method returns.
        WsImpianti.getProdotti(String.valueOf(activity.impianto.getImpiantoId()), new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                // The list is reset before parsing, so any error path ends with an empty list and
                // a visible placeholder.
                prodotti = new ArrayList<>();
                if(code== 200) {
                    try {
                        String message = null;
                        // A missing status_code throws and leads to the generic toast. A missing
                        // message is only logged, and message stays null.
                        int status_code = response.getInt("status_code");
                        try{
                            message = response.getString("message");
                        } catch (JSONException e) {e.printStackTrace();}

                        // A status of 1 means success. Any other value is passed with its message
                        // to Ws.checkWsStatusCode.
                        if(status_code == 1) {
                            // A missing data object throws and leads to the toast. A missing
                            // prodotti_impianto array simply leaves the list empty. If the array
                            // has three entries and the third is not an object, the first two are
                            // kept and shown alongside the toast.
                            JSONArray jsonArrayProdotti = response.getJSONObject("data").optJSONArray("prodotti_impianto");
                            if(jsonArrayProdotti != null) {
                                for(int i=0;i<jsonArrayProdotti.length();i++) {
                                    JSONUtil prodottoObject = new JSONUtil(jsonArrayProdotti.getJSONObject(i));
                                    Prodotto prodotto = new Prodotto(prodottoObject);
                                    prodotti.add(prodotto);
                                }
                            }

                        } else {
                            Ws.checkWsStatusCode(status_code, message);
                        }
                    } catch (JSONException jsonException) {
                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                // setData runs on every path through onResponse, so the list and placeholder
                // always reflect this response.
                setData();
                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError error) {
                prodotti = new ArrayList<>();
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // Error code 999 gets no toast, but the list is still emptied and redrawn.
                if(error.getCode()!= 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                setData();
            }
        });
    }

    /**
     * Impostazione Dati caricati precedentemente da WS
     */
    public void setData() {
        // The placeholder is looked up on the inflated view each time, so this needs onCreateView
        // to have run. It is hidden when at least one product is present.
        layout_placeholder = (LinearLayout) view.findViewById(R.id.layout_placeholder);
        if(prodotti.size()>0) {
            layout_placeholder.setVisibility(View.GONE);
        } else {
            layout_placeholder.setVisibility(View.VISIBLE);
        }
        // The adapter receives the current list object, which matters because onLoad replaces the
        // list rather than clearing it.
        prodottiAssegnatiAdapter.setItems(prodotti);
        prodottiAssegnatiAdapter.notifyDataSetChanged();

    }

    /**
     * Returning from any started activity reloads the list, whatever the request or result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onLoad();
    }

    /**
     * The detail screen gets string resource ids for its headings, the impianto counter and id,
     * and the tapped product.
     */
    @Override
    public void onClick(int position, Prodotto prodotto) {
        Intent intent = new Intent(activity, SubSectionActivity.class);
        intent.putExtra("title_id", R.string.impianto);
        intent.putExtra("subtitle_id", R.string.prodotti);
        intent.putExtra("contatore", activity.impianto.getImpiantoContatore());
        intent.putExtra("module_id", activity.impianto.getImpiantoId());
        // The Prodotto is stored as an extra, so it must be serializable or parcelable for
        // Intent.putExtra.
        intent.putExtra("prodotto", prodotto);
        intent.putExtra("showEdit", true);
        intent.putExtra("flag_fragment", SubSectionActivity.FLAG_DETAIL_PRODUCT_ASSOCIATED);

        startActivity(intent);
    }

    /**
     * An update from the adapter reloads the full list from the server rather than patching the
     * single row.
     */
    @Override
    public void onUpdate(int position, Prodotto object) {
        onLoad();
    }

    @Override
    public void onLongClick(int position, Prodotto object) {
    }

    /**
     * Only the remove action triggers a reload. Other actions are ignored.
     */
    @Override
    public void onAction(RecyclerViewOnActionEnum action, Prodotto object) {
        if(action == RecyclerViewOnActionEnum.remove) {
            onLoad();
        }
    }
}
