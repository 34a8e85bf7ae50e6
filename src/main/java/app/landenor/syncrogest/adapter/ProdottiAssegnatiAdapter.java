/*
 * Lists the products assigned to an intervention or to a plant, selected by ModuleType, in
 * swipeable rows with a delete action. Deletion goes through one of two paths. If the parent
 * record already has an id, the matching web service removes the link, and only after success is
 * the product dropped from the static prodotti_assegnati list of UpdateIntervento or
 * UpdateImpianto. If the record is not yet saved, the product is dropped from that list locally at
 * once. In both cases the adapter is pointed back at that static list and redrawn. The rows can
 * also show a quantity, an optional price with the company currency, and a price-list icon.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.impianto.activities.UpdateImpianto;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.intervento.activities.UpdateIntervento;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsImpianti;
import app.landenor.syncrogest.webservice.WsInterventi;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProdottiAssegnatiAdapter extends RecyclerView.Adapter<ProdottiAssegnatiAdapter.SwipeViewHolder> {
    private Activity act;
    /**
     * Public and swapped by setItems; after a deletion it refers to the static list owned by
     * UpdateIntervento or UpdateImpianto.
     */
    public ArrayList<Prodotto> prodotti;
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    /**
     * Chooses which web service and which static list a deletion uses; for MOD_INTERVENTI it also
     * enables the canDelete check.
     */
    ModuleType moduleType;
    /**
     * Defaults to true, so the five-argument constructor always yields swipeable rows.
     */
    boolean swipeable = true;
    /**
     * When false, the price view is made INVISIBLE rather than GONE, so the row layout keeps its
     * space.
     */
    boolean showPrice=false;
    public ProdottiAssegnatiAdapter(Activity act, ArrayList<Prodotto> prodotti,RecyclerViewCallback<Prodotto> recyclerViewCallback, ModuleType moduleType,boolean showPrice) {
        this.act = act;
        this.prodotti = prodotti;
        this.recyclerViewCallback = recyclerViewCallback;
        this.moduleType=moduleType;
        this.showPrice=showPrice;
    }

    /**
     * Same as the other constructor, but lets the caller disable swiping and hide the delete area
     * for read-only use.
     */
    public ProdottiAssegnatiAdapter(Activity act, ArrayList<Prodotto> prodotti, RecyclerViewCallback<Prodotto> recyclerViewCallback, ModuleType moduleType, boolean swipeable,boolean showPrice) {
        this.act = act;
        this.prodotti = prodotti;
        this.recyclerViewCallback = recyclerViewCallback;
        this.moduleType = moduleType;
        this.swipeable = swipeable;
        this.showPrice=showPrice;
    }

    @Override
    public SwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.listitem_prodotto_assegnato, parent, false);
        return new SwipeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SwipeViewHolder holder, final int position) {
        viewBinderHelper.setOpenOnlyOne(true);

        final String id_str =String.valueOf(prodotti.get(position).getProdottoId());
        viewBinderHelper.bind(holder.swipelayout, id_str);
        viewBinderHelper.closeLayout(id_str);
        // Three outcomes: not swipeable means locked and hidden; intervention rows the
        // intervention forbids deleting are also locked and hidden; every other row is unlocked
        // and shows the delete area.
        if(!swipeable){
            viewBinderHelper.lockSwipe(id_str);
            holder.layoutDelete.setVisibility(View.GONE);
        }else{
            // Reads the static UpdateIntervento.intervento, which must be set whenever this
            // adapter is swipeable in intervention mode. Plant rows skip this check.
            if(moduleType == ModuleType.MOD_INTERVENTI && !UpdateIntervento.intervento.canDelete(act)){
                holder.layoutDelete.setVisibility(View.GONE);
                viewBinderHelper.lockSwipe(id_str);
            }else{
                holder.layoutDelete.setVisibility(View.VISIBLE);
                viewBinderHelper.unlockSwipe(id_str);
            }
        }

        holder.bindData(prodotti.get(position), position);
    }

    @Override
    public int getItemCount() {
        return prodotti.size();
    }

    @Override
    public long getItemId(int position) {
        // Product id as row id, the same value used as the swipe state key above.
        return prodotti.get(position).getProdottoId();
    }

    class SwipeViewHolder extends RecyclerView.ViewHolder {
        TextView prodotto_nome, prodotto_marca, prodotto_qta, prodotto_codice, prodotto_prezzo, prodotto_num;
        ImageView iconListino;
        LinearLayout linearRecycler;
        private TextView txtDelete;
        private SwipeRevealLayout swipelayout;
        RelativeLayout layoutDelete;

        SwipeViewHolder(View view) {
            super(view);

            prodotto_nome = view.findViewById(R.id.prodotto_nome);
            prodotto_marca = view.findViewById(R.id.prodotto_marca);
            prodotto_qta = view.findViewById(R.id.prodotto_qta);
            prodotto_codice = view.findViewById(R.id.prodotto_codice);
            prodotto_prezzo = view.findViewById(R.id.prodotto_prezzo);
            prodotto_num = view.findViewById(R.id.prodotto_num);
            iconListino = view.findViewById(R.id.iconListino);
            linearRecycler = itemView.findViewById(R.id.linearRecycler);
            txtDelete = itemView.findViewById(R.id.txtDelete);
            swipelayout = itemView.findViewById(R.id.swipelayout);
            layoutDelete = itemView.findViewById(R.id.layoutDelete);

        }

        /**
         * Resets the recycled texts and hides the price-list icon before filling them;
         * prodotto_num is not reset because it is always overwritten below.
         */
        void bindData(final Prodotto objectItem, final int position) {
            prodotto_nome.setText("");
            prodotto_marca.setText("");
            prodotto_qta.setText("");
            prodotto_prezzo.setText("");
            prodotto_codice.setText("");
            iconListino.setVisibility(View.GONE);

            if (objectItem.getProdottoNome() != null) {
                prodotto_nome.setText(objectItem.getProdottoNome());
            }
            if (objectItem.getProdottoMarcaNome() != null) {
                prodotto_marca.setText(objectItem.getProdottoMarcaNome());
            }
            if (objectItem.getProdottoQta() != null) {
                // Two decimals in Italian format after the "qta" label, so a quantity of 3.5 shows
                // as the label followed by "3,50".
                prodotto_qta.setText(act.getString(R.string.qta) + " " + String.format(Locale.ITALY,"%.2f",objectItem.getProdottoQta()));
            }
            if (objectItem.getProdottoCodice() != null) {
                prodotto_codice.setText(objectItem.getProdottoCodice());
            }
            prodotto_num.setText(String.valueOf(objectItem.getProdottoContatore()));
            if (showPrice){
                if (objectItem.getIntervento_prodotto_prezzo() != null) {
                    // Looks up a string resource named after the company currency stored in
                    // preferences; the final argument is passed when no such resource is found.
                    String currency = Ws.getStringResourceByName(act,new AppPreferences(act).getAziendaValuta(),"");
                    // Price in the same Italian format, for example 12.5 becomes "12,50" followed
                    // by a space and the currency text. If the price is null, the view is still
                    // made visible but left empty.
                    prodotto_prezzo.setText(String.format(Locale.ITALY,"%.2f",objectItem.getIntervento_prodotto_prezzo())+" "+currency);
                }
                prodotto_prezzo.setVisibility(View.VISIBLE);
            }else{
                prodotto_prezzo.setVisibility(View.INVISIBLE);
            }
            // The icon shows only for a positive price-list id, so zero or a negative id hides it.
            if(objectItem.getListino_id()>0){
                iconListino.setVisibility(View.VISIBLE);
            }else{
                iconListino.setVisibility(View.GONE);
            }
            linearRecycler.setOnClickListener(view -> recyclerViewCallback.onClick(position, objectItem));
            // The listener is on the whole delete area, not only its text. A ModuleType other than
            // the two handled here makes the tap do nothing.
            layoutDelete.setOnClickListener(view -> {
                if(moduleType == ModuleType.MOD_INTERVENTI) {
                    removeProdottoIntervento(objectItem,position);
                }else if(moduleType == ModuleType.MOD_IMPIANTI) {
                    removeProdottoImpianto(objectItem,position);
                }
            });
        }
    }

    /**
     * A positive intervention id means the record exists on the server, so the link must be
     * deleted remotely. Otherwise the product is removed from the unsaved local list only.
     */
    public void removeProdottoIntervento(final Prodotto objectItem,final int position){
        if(UpdateIntervento.intervento.getInterventoId()>0){
            LoadingDialog.getLoadingDialog(act).show();
            // Removes the link by its intervention_prodotto_id, not by product id; the two null
            // arguments are the ones this removal call leaves unused.
            WsInterventi.insertRemoveProdottoModulo(true, String.valueOf(objectItem.getIntervento_prodotto_id()), null, null, new ApiCallback() {
                public void onResponse(int statusCode, JSONObject result) {
                    if(statusCode == 200) {
                        try {
                            final int status_code = result.getInt("status_code");
                            String message = null;
                            try {
                                message = result.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // On success the dialog is dismissed here and the early return skips
                            // the dismiss at the end of onResponse; every other outcome reaches
                            // that final dismiss.
                            if(status_code == 1) {
                                LoadingDialog.getLoadingDialog(act).dismiss();
                                // Removes the deleted product from the static list, then
                                // points this adapter at that list.
                                UpdateIntervento.prodotti_assegnati.remove(objectItem);
                                // Rebinding to the static list keeps this adapter and
                                // UpdateIntervento showing the same data even if the adapter held
                                // another list before.
                                setItems(UpdateIntervento.prodotti_assegnati);
                                notifyDataSetChanged();
                                recyclerViewCallback.onAction(RecyclerViewOnActionEnum.remove, objectItem);
                                return;
                            }
                            else{
                                Ws.checkWsStatusCode(status_code,message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                    LoadingDialog.getLoadingDialog(act).dismiss();
                }
                // As in onResponse, an error code of 999 dismisses the dialog without the generic
                // toast.
                public void onFail(ApiError error){
                    LoadingDialog.getLoadingDialog(act).dismiss();
                    if(error.getCode()!=999){
                        Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else{
            // Removes by index, so the bound position must match the product's index in
            // UpdateIntervento.prodotti_assegnati. No callback is fired on this unsaved path.
            UpdateIntervento.prodotti_assegnati.remove(position);
            setItems(UpdateIntervento.prodotti_assegnati);
            notifyDataSetChanged();
        }
    }

    /**
     * Plant counterpart of removeProdottoIntervento, keyed on the plant id and on
     * impianto_prodotto_id.
     */
    public void removeProdottoImpianto(final Prodotto objectItem,final int position){
        if(UpdateImpianto.impianto.getImpiantoId()>0){
            LoadingDialog.getLoadingDialog(act).show();
            WsImpianti.insertRemoveProdottoModulo(true, String.valueOf(objectItem.getImpianto_prodotto_id()), null, null, new ApiCallback() {
                public void onResponse(int statusCode, JSONObject result) {
                    if(statusCode == 200) {
                        try {
                            final int status_code = result.getInt("status_code");
                            String message = null;
                            try {
                                message = result.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Unlike the intervention path, success here does not notify
                            // recyclerViewCallback of the removal.
                            if(status_code == 1) {
                                LoadingDialog.getLoadingDialog(act).dismiss();
                                UpdateImpianto.prodotti_assegnati.remove(objectItem);
                                setItems(UpdateImpianto.prodotti_assegnati);
                                notifyDataSetChanged();
                                return;
                            }
                            else{
                                Ws.checkWsStatusCode(status_code,message);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                    LoadingDialog.getLoadingDialog(act).dismiss();
                }
                public void onFail(ApiError error){
                    LoadingDialog.getLoadingDialog(act).dismiss();
                    if(error.getCode()!=999){
                        Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else{
            // The bound position must index UpdateImpianto.prodotti_assegnati, since removal is by
            // index.
            UpdateImpianto.prodotti_assegnati.remove(position);
            setItems(UpdateImpianto.prodotti_assegnati);
            notifyDataSetChanged();
        }
    }
    /**
     * METHOD CALLBACK
     */
    RecyclerViewCallback<Prodotto> recyclerViewCallback;

    public ArrayList<Prodotto> getItems() {
        return prodotti;
    }

    public boolean isShowPrice() {
        return showPrice;
    }

    /**
     * Replaces the reference without redrawing; callers outside this class must call
     * notifyDataSetChanged themselves.
     */
    public void setItems(ArrayList<Prodotto> prodotti) {
        this.prodotti = prodotti;
    }
    /**
     * Takes effect only when the rows are next bound, so a caller changing it must also trigger a
     * redraw.
     */
    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }
}
