/*
 * Shows the products assigned to the intervention held in the static
 * DettaglioIntervento.intervento, with local search, pull-to-refresh and a warehouse section gated
 * by plan permissions. onCreateView builds the RecyclerView and adapter, wires the search view,
 * then calls onLoad, which asks WsInterventi.getProdotti for the list and parses the reply into
 * prodotti. setData then toggles the empty placeholder and hands the adapter either the full list
 * or a filtered copy, depending on whether a search has been made. onResume, pull-to-refresh and
 * the adapter's update and remove callbacks all go back through onLoad. A freshly created view
 * therefore triggers one load from onCreateView and another from onResume.
 */
package app.landenor.syncrogest.intervento.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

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
import app.landenor.syncrogest.intervento.activities.DettaglioIntervento;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.CapsTextView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsInterventi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment passes itself to ProdottiAssegnatiAdapter as its RecyclerViewCallback, so row taps,
 * updates and actions arrive in the methods at the bottom.
 */
public class Prodotti extends PageFragment implements RecyclerViewCallback<Prodotto> {

    /**
     * Holds the full list from the last reply. Every response or failure assigns a new list, so
     * setData must hand the current reference to the adapter each time.
     */
    public ArrayList<Prodotto> prodotti;
    TextView title;
    RecyclerView lv_prodotti;
    ProdottiAssegnatiAdapter prodottiAssegnatiAdapter;
    private SwipeRefreshLayout swipe_layout;
    private DettaglioIntervento activity;
    private View view;
    private LinearLayout layout_placeholder;
    /**
     * Set to true by the first search. From then on, setData re-filters every reload with the
     * activity's current search text.
     */
    private Boolean searching = false;
    private String find;

    /**
     * Holds the subset shown for a query. filterProducts rebuilds it from scratch on each call.
     */
    ArrayList<Prodotto> prodottiFiltered = new ArrayList<>();

    LinearLayout layoutMagazzino;
    Switch movimenta_magazzino_switch;
    ImageView magazzino_cancel;
    CapsTextView magazzino;
    LinearLayout magazzino_container;
    ArrayList<Magazzino> arrMagaz = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragdett_intervento_prodotti, container, false);

        // The cast requires the host activity to be DettaglioIntervento, whose search view and
        // static intervento this fragment relies on.
        activity = (DettaglioIntervento) getActivity();
        swipe_layout  = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        title = (TextView) view.findViewById(R.id.title);

        lv_prodotti = view.findViewById(R.id.intervento_prodotti);
        prodotti = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        lv_prodotti.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity,
                linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        lv_prodotti.addItemDecoration(dividerItemDecoration);
        // The adapter starts on the same list instance as prodotti. Later loads assign new lists,
        // so setData passes the current one. show_price is re-read from the current user on every
        // successful load.
        prodottiAssegnatiAdapter = new ProdottiAssegnatiAdapter(activity, prodotti, this, ModuleType.MOD_INTERVENTI, false,Utente.getCurrentUser(getActivity()).isShow_price());
        lv_prodotti.setAdapter(prodottiAssegnatiAdapter);

        // The query is stored and filtered at once. Cancelling clears the stored query and puts
        // the full list back in the adapter.
        activity.initLocalSearchViewWithQr(R.string.cerca_in_prodotti, new ParentLogged.OnSearchListener() {
            @Override
            public void onSearch(String query) {
                find = query;
                searching = true;
                filterProducts(query);
            }

            @Override
            public void onCancel() {
                find = null;
                prodottiAssegnatiAdapter.setItems(prodotti);
                prodottiAssegnatiAdapter.notifyDataSetChanged();
            }
        });

        // With a counter of 42, the title reads as the intervento string followed by " N. 42". A
        // counter of 0 or less keeps the layout's text.
        if (title != null && activity != null && DettaglioIntervento.intervento != null) {
            if (DettaglioIntervento.intervento.getInterventoContatore() > 0) {
                title.setText(getResources().getString(R.string.intervento) + " N. " + DettaglioIntervento.intervento.getInterventoContatore());
            }
        }

        swipe_layout.setColorSchemeResources(R.color.yellowDark, R.color.yellowDark, R.color.yellowDark, R.color.yellowDark);
        // The swipe spinner is stopped immediately because onLoad shows its own LoadingDialog
        // instead.
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);
            onLoad();
        });

        layoutMagazzino=(LinearLayout) view.findViewById(R.id.layoutMagazzino);
        movimenta_magazzino_switch=(Switch)view.findViewById(R.id.movimenta_magazzino_switch);
        // The switch is checked only when the stored flag is exactly 1.
        movimenta_magazzino_switch.setChecked((DettaglioIntervento.intervento.getIntervento_movimenta_magazzino()==1));
        magazzino_cancel=(ImageView) view.findViewById(R.id.magazzino_cancel);
        magazzino=(CapsTextView)view.findViewById(R.id.magazzino);

        // Shows the intervention's warehouse name, or the "seleziona" prompt when none is set.
        magazzino.setText((DettaglioIntervento.intervento.getIntervento_magazzino_nome()!=null?DettaglioIntervento.intervento.getIntervento_magazzino_nome():getString(R.string.seleziona)));

        magazzino_container=(LinearLayout)view.findViewById(R.id.magazzino_container);

        onLoad();
        return view;
    }

    /**
     * Matching is delegated to Prodotto.containsQuery, and prodotti itself is never altered. For
     * example, with three products of which one matches, the adapter shows one row while prodotti
     * still holds three.
     */
    public void filterProducts(String query){
        prodottiFiltered = new ArrayList<>();
        for (Prodotto prod : prodotti) {
            if (prod.containsQuery(query)) {
                prodottiFiltered.add(prod);
            }
        }
        prodottiAssegnatiAdapter.setItems(prodottiFiltered);
        prodottiAssegnatiAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes changes made in the product detail screen opened by
        // onClick appear on return.
        onLoad();
    }

    @Override
    public void onLoad() {
        // Skips the request until onCreateView has created the RecyclerView, because setData and
        // the adapter depend on those views.
        if (lv_prodotti==null) {
            return;
        }

        LoadingDialog.getLoadingDialog(activity).show();
        WsInterventi.getProdotti(String.valueOf(DettaglioIntervento.intervento.getInterventoId()), new ApiCallback() {
            @Override
            public void onResponse(int responseCode, JSONObject response) {
                // The list is reset before the result is checked. Any non-success outcome
                // therefore leaves an empty list and shows the placeholder.
                prodotti = new ArrayList<>();
                if (responseCode == 200) {
                    try {
                        // HTTP 200 only means the server answered. A status_code of 1 in the body
                        // marks success, and other codes go to Ws.checkWsStatusCode along with the
                        // message, which may be absent and is then only logged.
                        int code = response.getInt("status_code");
                        String message = null;
                        try {
                            message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (code == 1) {
                            JSONObject data = response.getJSONObject("data");
                            prodottiAssegnatiAdapter.setShowPrice(Utente.getCurrentUser(getActivity()).isShow_price());
                            JSONArray arr = data.optJSONArray("prodotti_intervento");
                            for (int i = 0; i < arr.length(); i++) {
                                // Each array element is wrapped in JSONUtil and turned into a
                                // Prodotto.
                                Prodotto p = new Prodotto(new JSONUtil(arr.getJSONObject(i)));
                                prodotti.add(p);
                            }
                        } else {
                            Ws.checkWsStatusCode(code, message);
                        }
                    } catch (JSONException e) {

                        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                // setData runs on every response path, success or error, before the dialog is
                // dismissed.
                setData();
                LoadingDialog.getLoadingDialog(activity).dismiss();
            }

            @Override
            public void onFail(ApiError error) {
                prodotti = new ArrayList<>();
                LoadingDialog.getLoadingDialog(activity).dismiss();
                // An error code of 999 closes the dialog silently. Every other code also shows the
                // generic toast.
                if (error.getCode() != 999) {
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                setData();
            }
        });

        // The warehouse section is visible only when PermessiUtil reports isEnterprise, isBusiness
        // or isBusinessPlus. This check runs right after the request is queued, without waiting
        // for the reply.
        PermessiUtil permessiUtil = new PermessiUtil(activity);
        if (permessiUtil.isEnterprise()||permessiUtil.isBusiness()||permessiUtil.isBusinessPlus()){
            layoutMagazzino.setVisibility(View.VISIBLE);
        }else layoutMagazzino.setVisibility(View.GONE);
    }

    /**
     * The placeholder follows the size of the full list, not the filtered one. A search with no
     * matches therefore shows an empty list without the placeholder.
     */
    public void setData() {
        layout_placeholder = view.findViewById(R.id.layout_placeholder);

        if (prodotti.size() > 0)
            layout_placeholder.setVisibility(View.GONE);
        else layout_placeholder.setVisibility(View.VISIBLE);

        if(searching) {
            // Re-applies the filter with the text currently in the activity's search view, so a
            // reload during a search keeps the same subset.
            filterProducts(activity.getSearchedText());
        }else{
            prodottiAssegnatiAdapter.setItems(prodotti);
            prodottiAssegnatiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(int position, Prodotto model) {
        if(model!=null){
            // Opens SubSectionActivity in associated-product detail mode. The extras carry the
            // title and subtitle resources, the intervention counter and id, the user's show_price
            // flag, the tapped Prodotto and whether the intervention can be edited.
            Intent intent = new Intent(activity, SubSectionActivity.class);
            intent.putExtra("title_id", R.string.intervento);
            intent.putExtra("subtitle_id", R.string.prodotti);
            intent.putExtra("contatore", DettaglioIntervento.intervento.getInterventoContatore());
            intent.putExtra("module_id", DettaglioIntervento.intervento.getInterventoId());
            intent.putExtra("show_price", Utente.getCurrentUser(activity).isShow_price());
            intent.putExtra("prodotto", model);
            intent.putExtra("showEdit", DettaglioIntervento.intervento.canEdit(activity));
            intent.putExtra("flag_fragment", SubSectionActivity.FLAG_DETAIL_PRODUCT_ASSOCIATED);

            startActivity(intent);
        }
    }

    @Override
    public void onLongClick(int adapterPosition, Prodotto model) {

    }

    @Override
    public void onUpdate(int position, Prodotto model) {
        // Any row update triggers a full reload from the server rather than patching the single
        // row.
        onLoad();
    }

    @Override
    public void onAction(RecyclerViewOnActionEnum action, Prodotto model) {
        // Only the remove action reloads; other actions are ignored here.
        if(action==RecyclerViewOnActionEnum.remove) onLoad();
    }
}
