/*
 * Shows a list of commesse as swipeable RecyclerView rows, each with a delete action behind the
 * swipe and an optional button to add an intervento. onBindViewHolder registers each row with a
 * shared ViewBinderHelper keyed by the commessa id, locks or unlocks its swipe from PermessiUtil,
 * then hands the item to SwipeViewHolder.bindData. bindData fills the texts and wires the
 * listeners. Deleting calls WsCommesse.removeCommessa; on success the item leaves the shared list,
 * all rows are redrawn and the callback receives a remove action. Row taps are passed to the same
 * callback.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Commessa;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCommesse;
import app.landenor.syncrogest.webservice.WsInterventi;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CommesseAdapter extends RecyclerView.Adapter<CommesseAdapter.SwipeViewHolder> {

    private Activity act;
    private ArrayList<Commessa> commesse;
    /**
     * One helper per adapter keeps the open, closed and locked state of every row by its id
     * string, so that state survives when RecyclerView recycles a holder for another item.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    /**
     * When true the add-intervento button is hidden, even if the user may write interventi.
     */
    private boolean fromProject;

    /**
     * Receives row taps through onClick and successful deletions through onAction with
     * RecyclerViewOnActionEnum.remove.
     */
    RecyclerViewCallback<Commessa> recyclerViewCallback;

    public CommesseAdapter(Activity act, ArrayList<Commessa> commesse, boolean fromProject,
                           RecyclerViewCallback<Commessa> recyclerViewCallback) {
        this.act = act;
        this.commesse = commesse;
        this.fromProject = fromProject;
        this.recyclerViewCallback = recyclerViewCallback;
    }

    @NonNull
    @Override
    public SwipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.act).inflate(R.layout.listitem_commessa,
                parent, false);
        return new SwipeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SwipeViewHolder viewHolder, final int position) {
        // Binding the data with the viewholder views
        viewBinderHelper.setOpenOnlyOne(true);
        // The id string is the key for every helper call below, so bind, close and lock all apply
        // to the same row.
        String uniqueId = String.valueOf(commesse.get(position).getCommessa_id());
        viewBinderHelper.bind(viewHolder.swipelayout, uniqueId);
        // Closing on every bind means a recycled holder never shows the delete action left open by
        // the row it held before.
        viewBinderHelper.closeLayout(uniqueId);

        PermessiUtil pu = new PermessiUtil(act);
        // Users who may not write commesse cannot swipe, so the delete action stays out of reach.
        if (pu.canWriteOnCommesse()) {
            viewBinderHelper.unlockSwipe(uniqueId);
        } else {
            viewBinderHelper.lockSwipe(uniqueId);
        }

        viewHolder.bindData(commesse.get(position), position);
    }

    @Override
    public int getItemCount() {
        return commesse.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the commessa id rather than the position; RecyclerView uses it only when
        // stable ids are enabled.
        return commesse.get(position).getCommessaId();
    }

    public ArrayList<Commessa> getItems() {
        return commesse;
    }

    /**
     * Replaces the reference only, so the caller must notify the adapter after swapping the list.
     */
    public void setItems(ArrayList<Commessa> commesse) {
        this.commesse = commesse;
    }

    class SwipeViewHolder extends RecyclerView.ViewHolder {

        TextView commessa_nome, commessa_cliente, commessa_data_inizio, commessa_data_fine, commessa_num;
        LinearLayout linearRecycler;
        private TextView txtDelete;
        ImageView add_from_list;

        private SwipeRevealLayout swipelayout;

        SwipeViewHolder(View itemView) {
            super(itemView);

            commessa_nome = itemView.findViewById(R.id.commessa_nome);
            commessa_cliente = itemView.findViewById(R.id.commessa_cliente);
            commessa_data_inizio = itemView.findViewById(R.id.commessa_data_inizio);
            commessa_data_fine = itemView.findViewById(R.id.commessa_data_fine);
            commessa_num = itemView.findViewById(R.id.commessa_num);
            add_from_list = itemView.findViewById(R.id.add_from_list);
            linearRecycler = itemView.findViewById(R.id.linearRecycler);
            txtDelete = itemView.findViewById(R.id.txtDelete);
            swipelayout = itemView.findViewById(R.id.swipelayout);
        }

        /**
         * Clearing all five texts first keeps a recycled holder from showing the previous item's
         * values wherever this item's value is null.
         */
        void bindData(final Commessa objectItem, final int position) {
            commessa_nome.setText("");
            commessa_cliente.setText("");
            commessa_data_inizio.setText("");
            commessa_data_fine.setText("");
            commessa_num.setText("");

            // The position is captured at bind time; after a deletion notifyDataSetChanged rebinds
            // every row, so the captured positions are refreshed.
            linearRecycler.setOnClickListener(view -> {
                recyclerViewCallback.onClick(position, objectItem);
            });

            txtDelete.setOnClickListener(view -> {
                // The loading dialog is shown before the request, and both onResponse and onFail
                // dismiss it first.
                LoadingDialog.getLoadingDialog(act).show();
                WsCommesse.removeCommessa(String.valueOf(objectItem.getCommessa_id()), new ApiCallback() {
                    @Override
                    public void onResponse(int responseCode, JSONObject response) {
                        LoadingDialog.getLoadingDialog(act).dismiss();
                        // Success needs two checks: HTTP 200, then status_code 1 in the body. Any
                        // other HTTP code only shows the generic error toast.
                        if (responseCode == 200) {
                            try {
                                // Response Code
                                int statusCodeW = response.getInt("status_code");

                                // Response Message
                                String message = null;
                                // A missing message is not an error; message stays null and is
                                // still passed to checkWsStatusCode.
                                try {
                                    message = response.getString("message");
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }

                                // Any status_code other than 1 is handed to Ws.checkWsStatusCode,
                                // and the list is left unchanged.
                                if (statusCodeW == 1) {
                                    // Removes the deleted item from the list, redraws all rows,
                                    // then reports the removed item to the callback.
                                    commesse.remove(objectItem);
                                    CommesseAdapter.this.notifyDataSetChanged();

                                    recyclerViewCallback.onAction(RecyclerViewOnActionEnum.remove,
                                            objectItem);

                                } else {
                                    Ws.checkWsStatusCode(statusCodeW, message);
                                }
                            } catch (JSONException e) {
                                // Reached when the body has no integer status_code.
                                Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ApiError error) {
                        LoadingDialog.getLoadingDialog(act).dismiss();

                        // An error with code 999 dismisses the dialog but shows no toast; any
                        // other code shows the generic error.
                        if (error.getCode() != 999) {
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            });

            PermessiUtil pu = new PermessiUtil(act);
            // Without write rights on interventi the button is hidden and gets no listener.
            if (pu.canWriteOnInterventi()) {
                if (fromProject) {
                    add_from_list.setVisibility(View.GONE);
                } else {
                    add_from_list.setVisibility(View.VISIBLE);
                }

                add_from_list.setOnClickListener(view -> {
                    Date date = new Date();
                    Date data_fine = objectItem.getCommessaDataFine();
                    // A null end date never expires. With an end date of yesterday, now compares
                    // greater than it, so the commessa_scaduta toast shows and nothing is
                    // inserted.
                    if (data_fine != null && (date.compareTo(data_fine) > 0)) {
                        Toast.makeText(act, R.string.commessa_scaduta, Toast.LENGTH_SHORT).show();
                    } else {
                        // Passes the client id, business name, commessa id and title to the insert
                        // call, followed by -1 and null as written.
                        WsInterventi.insertIntervento(act,
                                objectItem.getCommessa_cliente_id(),
                                objectItem.getCommessaRagioneSociale(),
                                objectItem.getCommessa_id(),
                                objectItem.getCommessa_titolo(),
                                -1, null);
                    }
                });
            } else {
                add_from_list.setVisibility(View.GONE);
            }

            // Title, business name and dates are set only when present, otherwise they keep the
            // empty text set above.
            if (objectItem.getCommessaTitolo() != null) {
                commessa_nome.setText(objectItem.getCommessaTitolo());
            }

            if (objectItem.getCommessaRagioneSociale() != null) {
                commessa_cliente.setText(objectItem.getCommessaRagioneSociale());
            }

            if (objectItem.getCommessaDataInizio() != null) {
                // Each date gets its label prefix from resources, for example the "dal" string
                // plus a space plus the formatted start date.
                commessa_data_inizio.setText((act.getResources().getString(R.string.dal) + " " + objectItem.getCommessaDataInizioString()));
            }

            if (objectItem.getCommessaDataFine() != null) {
                commessa_data_fine.setText((act.getResources().getString(R.string.al) + " " + objectItem.getCommessaDataFineString()));
            }

            // The counter is written on every bind, with no null check.
            commessa_num.setText(String.valueOf(objectItem.getCommessaContatore()));
        }
    }
}
