/*
 * Shows Pacchetto items in a RecyclerView with a swipe-revealed delete. A ViewBinderHelper keyed
 * by package id tracks open rows, and bindData fills the title, quantity, creation text and
 * counter. One flag fixed at construction decides whether every row can swipe. Deleting calls
 * WsCommesse.removePacchetto. An HTTP 200 reply with status_code 1 removes the item from the
 * shared list, refreshes the list and reports onAction remove to the callback.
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
import app.landenor.syncrogest.entities.Pacchetto;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCommesse;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PacchettoAdapter extends RecyclerView.Adapter<PacchettoAdapter.SwipeViewHolder> {

    private ArrayList<Pacchetto> pacchetti;
    private Activity act;
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    RecyclerViewCallback<Pacchetto> recyclerViewCallback;
    /**
     * Applies to all rows at once; no per-item check decides the lock.
     */
    boolean swipeable;

    public PacchettoAdapter(Activity act, ArrayList<Pacchetto> pacchetti, boolean swipeable, RecyclerViewCallback<Pacchetto> recyclerViewCallback) {

        this.act = act;
        this.pacchetti = pacchetti;
        this.recyclerViewCallback = recyclerViewCallback;
        this.swipeable = swipeable;

    }

    @NonNull
    @Override
    public SwipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(act).inflate(R.layout.listitem_pacchetto, parent, false);
        return new SwipeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SwipeViewHolder holder, int position) {

        // Only one row can be open at a time. Binding by package id and then closing means every
        // bound row starts closed, even in a reused holder whose previous row was open.
        viewBinderHelper.setOpenOnlyOne(true);
        final String itemId = String.valueOf(pacchetti.get(position).getCommessa_pacchetto_ore_id());
        viewBinderHelper.bind(holder.swipelayout, itemId);
        viewBinderHelper.closeLayout(itemId);

        // When swipeable is false, every row is locked and the delete action behind the panel
        // can't be reached.
        if (swipeable)
            viewBinderHelper.unlockSwipe(itemId);
        else
            viewBinderHelper.lockSwipe(itemId);

        holder.bindData(pacchetti.get(position), position);

    }

    @Override
    public int getItemCount() {
        return pacchetti.size();
    }

    @Override
    public long getItemId(int position) {
        // Same id as the swipe key.
        return pacchetti.get(position).getCommessa_pacchetto_ore_id();
    }

    class SwipeViewHolder extends RecyclerView.ViewHolder {

        TextView pacchetto_titolo, pacchetto_ore, pacchetto_data, pacchetto_num;
        LinearLayout linearRecycler;
        private TextView txtDelete;

        private SwipeRevealLayout swipelayout;
        LinearLayout layoutPacchetto;

        SwipeViewHolder(@NonNull View itemView) {

            super(itemView);

            pacchetto_titolo = itemView.findViewById(R.id.pacchetto_titolo);
            pacchetto_ore = itemView.findViewById(R.id.pacchetto_ore);
            pacchetto_data = itemView.findViewById(R.id.pacchetto_data);
            pacchetto_num = itemView.findViewById(R.id.pacchetto_num);

            linearRecycler = itemView.findViewById(R.id.linearRecycler);
            txtDelete = itemView.findViewById(R.id.txtDelete);
            swipelayout = itemView.findViewById(R.id.swipelayout);
            layoutPacchetto = itemView.findViewById(R.id.layoutPacchetto);

        }

        void bindData(Pacchetto objectItem, int position) {

            // Cleared first so a reused holder shows no text from an earlier package when this one
            // has nulls.
            pacchetto_titolo.setText("");
            pacchetto_ore.setText("");
            pacchetto_data.setText("");
            pacchetto_num.setText("");

            if (objectItem.getCommessa_pacchetto_ore_titolo() != null)
                pacchetto_titolo.setText(objectItem.getCommessa_pacchetto_ore_titolo());

            // The quantity gets a space and the localized R.string.ore word appended, so a
            // quantity of 8 shows as "8 " followed by that word.
            if (objectItem.getCommessa_pacchetto_ore_quantita() != null)
                pacchetto_ore.setText(objectItem.getCommessa_pacchetto_ore_quantita() + " " + act.getString(R.string.ore));

            if (objectItem.getCommessa_pacchetto_ore_created() != null)
                pacchetto_data.setText(objectItem.getCommessa_pacchetto_ore_created());

            // The counter is always shown, including 0 and negatives. Title, hours and date
            // instead stay empty on null.
            pacchetto_num.setText(String.valueOf(objectItem.getCommessa_pacchetto_ore_contatore()));

            // position is fixed at bind time; the full refresh after a delete rebinds rows and so
            // renews it.
            linearRecycler.setOnClickListener(view -> recyclerViewCallback.onClick(position, objectItem));

            txtDelete.setOnClickListener(view -> {

                LoadingDialog.getLoadingDialog(act).show();

                // The request sends the package id as a string. The loading dialog opened just
                // above is dismissed first in both callback methods.
                WsCommesse.removePacchetto(String.valueOf(objectItem.getCommessa_pacchetto_ore_id()), new ApiCallback() {

                    @Override
                    public void onResponse(int statusCode, JSONObject res) {

                        LoadingDialog.getLoadingDialog(act).dismiss();

                        if (statusCode == HttpURLConnection.HTTP_OK) {

                            try {

                                // A body without status_code throws JSONException and ends in the
                                // generic toast. message is optional and may reach
                                // checkWsStatusCode as null.
                                int status_code = res.getInt("status_code");

                                String message = null;
                                try {
                                    message = res.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // status_code 1 is success: the item is removed by equals, the
                                // whole list is redrawn and the owner is told via onAction. Other
                                // codes are handed to Ws.checkWsStatusCode.
                                if (status_code == 1) {
                                    pacchetti.remove(objectItem);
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

                    @Override
                    public void onFail(ApiError apiError) {
                        LoadingDialog.getLoadingDialog(act).dismiss();
                        // Code 999 closes the dialog silently; other failures show the generic
                        // error.
                        if (apiError.getCode() != 999) {
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            });

        }
    }

    /**
     * Returns the same list the adapter mutates on delete.
     */
    public ArrayList<Pacchetto> getPacchetti() {
        return this.pacchetti;
    }

    /**
     * Replaces the reference without notifying, so the caller must call a notify method for the
     * screen to follow.
     */
    public void setPacchetti(ArrayList<Pacchetto> pacchetti) {
        this.pacchetti = pacchetti;
    }
}
