/*
 * Shows a list of products in a RecyclerView where each row can be swiped open to reveal a delete
 * action. Swiping is allowed only when the current user has write permission on products. Deleting
 * a row calls the products web service and waits for its answer. On success the product leaves the
 * shared list, the whole list is redrawn, and the callback hears of the removal. Row taps are
 * passed to the same callback with the row's position and product.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Prodotto;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsProdotti;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CUSTOM Prodotti ADAPTER EXTENDS RECYCLERVIEW ADAPTER
 * Using swipe to remove event
 */
public class ProdottiAdapter extends RecyclerView.Adapter<ProdottiAdapter.SwipeViewHolder> {
    /**
     * Activity used to inflate rows, check permissions, show the loading dialog and post toasts.
     */
    private Activity act;
    /**
     * Held by reference, so removals made here also change the list the caller passed in.
     */
    private ArrayList<Prodotto> prodotti;
    /**
     * Keeps the open or closed and locked state of every swipe row, keyed by product id string
     * rather than by row view, so the state survives view recycling.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    public ProdottiAdapter(Activity act, ArrayList<Prodotto> prodotti, RecyclerViewCallback<Prodotto> recyclerViewCallback) {
        this.act = act;
        this.prodotti = prodotti;

        this.recyclerViewCallback = recyclerViewCallback;
    }

    @Override
    public SwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.listitem_prodotto, parent, false);
        return new SwipeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SwipeViewHolder holder, final int position) {
        // Makes opening one row close any other open row; it is set again on every bind, though
        // once would be enough.
        viewBinderHelper.setOpenOnlyOne(true);

        final String id_str = String.valueOf(prodotti.get(position).getProdottoId());
        // The key is the product id, so two products with the same id share one swipe state.
        viewBinderHelper.bind(holder.swipelayout, id_str);
        // Every bind closes the row, so a recycled view never appears already swiped open for a
        // different product.
        viewBinderHelper.closeLayout(id_str);
        // Permission is checked again on each bind: without write rights the row cannot be swiped,
        // so the delete action cannot be reached.
        if (new PermessiUtil(act).canWriteOnProdotti()) {
            viewBinderHelper.unlockSwipe(id_str);
        } else {
            viewBinderHelper.lockSwipe(id_str);
        }

        holder.bindData(prodotti.get(position), position);
    }

    @Override
    public int getItemCount() {
        return prodotti.size();
    }

    /**
     * Returns the product id as the row id, matching the swipe key used in onBindViewHolder.
     */
    @Override
    public long getItemId(int position) {
        return prodotti.get(position).getProdottoId();
    }

    class SwipeViewHolder extends RecyclerView.ViewHolder {
        TextView prodotto_nome, prodotto_marca, prodotto_codice, prodotto_num;
        LinearLayout linearRecycler;
        private TextView txtDelete;
        private SwipeRevealLayout swipelayout;

        SwipeViewHolder(View view) {
            super(view);

            prodotto_nome = view.findViewById(R.id.prodotto_nome);
            prodotto_marca = view.findViewById(R.id.prodotto_marca);
            prodotto_codice = view.findViewById(R.id.prodotto_codice);
            prodotto_num = view.findViewById(R.id.prodotto_num);
            linearRecycler = itemView.findViewById(R.id.linearRecycler);
            txtDelete = itemView.findViewById(R.id.txtDelete);
            swipelayout = itemView.findViewById(R.id.swipelayout);
        }

        /**
         * Clears every text first, so a recycled view keeps no text from its previous product when
         * a field is null. The counter is always written, because it is a number and not an
         * object.
         */
        void bindData(final Prodotto objectItem, final int position) {
            prodotto_nome.setText("");
            prodotto_marca.setText("");
            prodotto_codice.setText("");
            prodotto_num.setText("");

            if (objectItem.getProdottoNome() != null) {
                prodotto_nome.setText(objectItem.getProdottoNome());
            }
            if (objectItem.getProdottoMarcaNome() != null) {
                prodotto_marca.setText(objectItem.getProdottoMarcaNome());
            }
            if (objectItem.getProdottoCodice() != null) {
                prodotto_codice.setText(objectItem.getProdottoCodice());
            }
            prodotto_num.setText(String.valueOf(objectItem.getProdottoContatore()));

            // The position is captured at bind time; it stays correct only because each change in
            // this adapter redraws every row.
            linearRecycler.setOnClickListener(view -> recyclerViewCallback.onClick(position, objectItem));

            // Shows the loading dialog and asks the server to delete the product by id; the list
            // changes only after the server confirms.
            txtDelete.setOnClickListener(view -> {
                LoadingDialog.getLoadingDialog(act).show();
                WsProdotti.removeProdotto(String.valueOf(objectItem.getProdottoId()), new ApiCallback() {
                    public void onResponse(int statusCode, JSONObject result) {
                        LoadingDialog.getLoadingDialog(act).dismiss();
                        // Success needs both HTTP 200 and a status_code of 1 in the JSON body; any
                        // other body code goes to Ws.checkWsStatusCode.
                        if (statusCode == 200) {
                            try {
                                final int status_code = result.getInt("status_code");
                                String message = null;
                                try {
                                    // The message is optional: if it is missing, the error is
                                    // logged and message stays null for checkWsStatusCode.
                                    message = result.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (status_code == 1) {
                                    // Removes the deleted item from the list, redraws the
                                    // whole list, then reports the removed item to the callback.
                                    prodotti.remove(objectItem);
                                    // A full redraw, rather than a single-item removal notice,
                                    // also rebinds the captured positions of the rows that follow.
                                    notifyDataSetChanged();
                                    recyclerViewCallback.onAction(RecyclerViewOnActionEnum.remove, objectItem);
                                } else {
                                    Ws.checkWsStatusCode(status_code, message);
                                }

                            } catch (JSONException e) {
                                Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(act).dismiss();
                        // Failures whose error code is 999 dismiss the dialog with no toast; every
                        // other failure shows the generic error.
                        if (error.getCode() != 999) {
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            });
        }
    }

    /**
     * METHOD CALLBACK
     */
    RecyclerViewCallback<Prodotto> recyclerViewCallback;

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Prodotto> getItems() {
        return prodotti;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to reflect
     * the new list.
     */
    public void setItems(ArrayList<Prodotto> items) {
        this.prodotti = items;
    }

}
