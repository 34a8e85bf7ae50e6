/*
 * Shows contatti as swipeable RecyclerView rows, with a delete action revealed by swiping and a
 * tap that is passed to a callback. onBindViewHolder keys each row in a shared ViewBinderHelper by
 * the contatto id, closes it, and locks or unlocks its swipe from PermessiUtil before
 * SwipeViewHolder.bindData fills the texts and listeners. Deleting calls
 * WsContatti.removeContatto. On success the first list entry with the same id is removed, every
 * row is redrawn and the callback receives a remove action. The adapter and its holders share the
 * contatti list held in the field.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Contatto;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsContatti;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContattiAdapter extends RecyclerView.Adapter<ContattiAdapter.SwipeViewHolder> {

    private Activity act;
    private ArrayList<Contatto> contatti;
    /**
     * Keeps open, closed and locked state per id string so it follows the item, not the recycled
     * holder.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    /**
     * Gets row taps through onClick and confirmed deletions through onAction.
     */
    RecyclerViewCallback<Contatto> recyclerViewCallback;

    public ContattiAdapter(Activity act, ArrayList<Contatto> contatti, RecyclerViewCallback<Contatto> recyclerViewCallback) {
        this.act = act;
        this.contatti = contatti;
        this.recyclerViewCallback = recyclerViewCallback;
    }

    @NonNull
    @Override
    public SwipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.act).inflate(R.layout.listitem_contatto, parent, false);
        return new SwipeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SwipeViewHolder viewHolder, final int position) {
        // Binding the data with the viewholder views
        viewBinderHelper.setOpenOnlyOne(true);
        // The same id string keys bind, closeLayout and the lock calls, so they all act on this
        // row.
        String uniqueId = String.valueOf(contatti.get(position).getContattoId());
        viewBinderHelper.bind(viewHolder.swipelayout, uniqueId);
        // Every bind starts the row closed, so a recycled holder does not show a delete action
        // left open before.
        viewBinderHelper.closeLayout(uniqueId);

        PermessiUtil pu = new PermessiUtil(act);
        // Without write rights on contatti the row cannot be swiped, which hides the delete
        // action.
        if (pu.canWriteOnContatti()) {
            viewBinderHelper.unlockSwipe(uniqueId);
        } else {
            viewBinderHelper.lockSwipe(uniqueId);
        }

        viewHolder.bindData(contatti.get(position), position);
    }

    @Override
    public int getItemCount() {
        return contatti.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the contatto id as the row id, which RecyclerView reads only when stable ids are
        // enabled.
        return contatti.get(position).getContattoId();
    }

    public ArrayList<Contatto> getItems() {
        // Returns the same list the adapter reads, so changes made through it change the rows.
        return contatti;
    }

    public void setItems(ArrayList<Contatto> contatti) {
        // Swaps the reference only; the caller has to notify the adapter afterwards.
        this.contatti = contatti;
    }

    class SwipeViewHolder extends RecyclerView.ViewHolder {

        TextView contatto_fullname, contatto_citta, contatto_num;
        LinearLayout linearRecycler;
        private TextView txtDelete;

        private SwipeRevealLayout swipelayout;

        SwipeViewHolder(View itemView) {
            super(itemView);

            contatto_fullname = itemView.findViewById(R.id.contatto_fullname);
            contatto_citta = itemView.findViewById(R.id.contatto_citta);
            contatto_num = itemView.findViewById(R.id.contatto_num);
            linearRecycler = itemView.findViewById(R.id.linearRecycler);
            txtDelete = itemView.findViewById(R.id.txtDelete);
            swipelayout = itemView.findViewById(R.id.swipelayout);
        }

        /**
         * The texts are cleared first so that a recycled holder drops the last item's city line
         * when this item has none.
         */
        void bindData(final Contatto objectItem, final int position) {
            contatto_fullname.setText("");
            contatto_citta.setText("");
            contatto_num.setText("");

            contatto_fullname.setText((objectItem.getContattoNome() + " " + objectItem.getContattoCognome()));

            String citta_str = null;
            String ragione_soc = objectItem.getContattoAnagraficaRagioneSociale();
            String citta = objectItem.getContattoCitta();

            // Builds the second line from business name and city. For "X" and "Y" it is "X - Y".
            // For "X" with no city it is "X". Otherwise it is the city alone, which may be null or
            // empty.
            if (ragione_soc != null && ragione_soc.length() > 0 && citta != null && citta.length() > 0) {
                citta_str = ragione_soc + " - " + citta;
            } else if (ragione_soc != null && ragione_soc.length() > 0) {
                citta_str = ragione_soc;
            } else {
                citta_str = citta;
            }

            // A null or empty result leaves the line blank from the reset above.
            if (citta_str != null && citta_str.length() > 0) {
                contatto_citta.setText(citta_str);
            }

            contatto_num.setText(String.valueOf(objectItem.getContattoContatore()));

            // The position is captured at bind time and refreshed when notifyDataSetChanged
            // rebinds the rows after a deletion.
            linearRecycler.setOnClickListener(view -> {
                // Single Click Listener Handler
                recyclerViewCallback.onClick(position, objectItem);
            });

            txtDelete.setOnClickListener(view -> {
                // Shown before the request; both callback paths dismiss it before doing anything
                // else.
                LoadingDialog.getLoadingDialog(act).show();
                WsContatti.removeContatto(String.valueOf(objectItem.getContattoId()), new ApiCallback() {
                    @Override
                    public void onResponse(int responseCode, JSONObject response) {
                        LoadingDialog.getLoadingDialog(act).dismiss();
                        // Success needs HTTP 200 and then status_code 1. Any other HTTP code shows
                        // only the generic toast.
                        if (responseCode == 200) {
                            try {
                                // Response Code
                                int statusCodeW = response.getInt("status_code");

                                // Response Message
                                String message = null;
                                // The message is optional. If it is absent, null goes to
                                // checkWsStatusCode.
                                try {
                                    message = response.getString("message");
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }

                                if (statusCodeW == 1) {
                                    // Removes the item with the same contatto id from the current
                                    // list, redraws all rows, then reports the removed item to the
                                    // callback.
                                    long removedId = objectItem.getContattoId();
                                    // The match is by id, not by object, and only the first match
                                    // is removed. If no entry matches, the list is unchanged but
                                    // the rows are still redrawn and the callback still fires.
                                    for (int i = 0; i < contatti.size(); i++) {
                                        if (contatti.get(i).getContattoId() == removedId) {
                                            contatti.remove(i);
                                            break;
                                        }
                                    }
                                    ContattiAdapter.this.notifyDataSetChanged();

                                    recyclerViewCallback.onAction(RecyclerViewOnActionEnum.remove,
                                            objectItem);

                                } else {
                                    // Any status_code other than 1 leaves the list as it is and
                                    // defers to Ws.checkWsStatusCode.
                                    Ws.checkWsStatusCode(statusCodeW, message);
                                }
                            } catch (JSONException e) {
                                // Thrown when status_code is missing or not an integer.
                                Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(act).dismiss();

                        // Code 999 closes the dialog silently; every other failure code shows the
                        // generic error toast.
                        if (error.getCode() != 999) {
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            });
        }
    }
}
