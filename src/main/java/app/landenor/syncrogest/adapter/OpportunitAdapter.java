/*
 * Shows a swipeable list of opportunities in a RecyclerView, one row per Opportunita, from a list
 * the caller passes in and keeps sharing through getItems and setItems. onBindViewHolder keys each
 * row's SwipeRevealLayout by opportunity id in a single ViewBinderHelper and locks the swipe when
 * canRemove says no. It then hands the item to SwipeViewHolder.bindData, which fills the texts and
 * the status and source chips. A row tap goes to the RecyclerViewCallback's onClick. The delete
 * action behind the swipe calls WsCrm.removeOpportunita, and only a reply with HTTP 200 and body
 * status_code 1 removes the item from the shared list, refreshes the whole list and reports
 * onAction remove.
 */
package app.landenor.syncrogest.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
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
import app.landenor.syncrogest.entities.Opportunita;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.ViewUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCrm;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.google.android.material.button.MaterialButton;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OpportunitAdapter extends RecyclerView.Adapter<OpportunitAdapter.SwipeViewHolder> {

    /**
     * Same list object the caller passed. Delete removes from it in place, so the caller's
     * reference sees the removal too.
     */
    private ArrayList<Opportunita> opportunitas;
    private Activity act;
    /**
     * One helper per adapter remembers each row's open or closed state by the string id passed to
     * bind.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    RecyclerViewCallback<Opportunita> recyclerViewCallback;

    public OpportunitAdapter(Activity act, ArrayList<Opportunita> opportunitas, RecyclerViewCallback<Opportunita> recyclerViewCallback) {

        this.act = act;
        this.opportunitas = opportunitas;
        this.recyclerViewCallback = recyclerViewCallback;

    }

    @NonNull
    @Override
    public SwipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(act).inflate(R.layout.listitem_opportunita, parent, false);
        return new SwipeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SwipeViewHolder holder, int position) {

        // With only-one-open set, opening a row's swipe panel closes any other open row.
        viewBinderHelper.setOpenOnlyOne(true);
        final String itemId = String.valueOf(opportunitas.get(position).getOpportunita_id());
        // Binding by id rather than position keeps the swipe state with the item when a holder is
        // reused. Closing right after means every row shows closed when bound, even one that was
        // open before scrolling.
        viewBinderHelper.bind(holder.swipelayout, itemId);
        viewBinderHelper.closeLayout(itemId);

        // Rows whose item says it can't be removed are locked, so the delete action behind the
        // swipe panel can't be reached for them.
        if (!opportunitas.get(position).canRemove(act))
            viewBinderHelper.lockSwipe(itemId);
        else
            viewBinderHelper.unlockSwipe(itemId);

        holder.bindData(opportunitas.get(position), position);

    }

    @Override
    public int getItemCount() {
        return opportunitas.size();
    }

    @Override
    public long getItemId(int position) {
        // Row id is the opportunity id, the same value used as the swipe key.
        return opportunitas.get(position).getOpportunita_id();
    }

    /**
     * Holds one row's views, looked up once when the row is inflated and refilled by bindData each
     * time the row is bound.
     */
    class SwipeViewHolder extends RecyclerView.ViewHolder {

        TextView intervento_cliente, intervento_commessa, intervento_data, intervento_num, intervento_indirizzo;
        LinearLayout intervento_indirizzo_container;
        private TextView txtDelete;

        LinearLayout linearRecycler;
        private SwipeRevealLayout swipelayout;
        MaterialButton opportunita_stato, opportunita_fonte;

        SwipeViewHolder(@NonNull View itemView) {

            super(itemView);

            intervento_cliente = itemView.findViewById(R.id.intervento_cliente);
            intervento_commessa = itemView.findViewById(R.id.intervento_commessa);
            intervento_data = itemView.findViewById(R.id.intervento_data);
            intervento_indirizzo_container = itemView.findViewById(R.id.intervento_indirizzo_container);
            intervento_indirizzo = itemView.findViewById(R.id.intervento_indirizzo);
            intervento_num = itemView.findViewById(R.id.intervento_num);

            linearRecycler = itemView.findViewById(R.id.linearRecycler);
            txtDelete = itemView.findViewById(R.id.txtDelete);
            swipelayout = itemView.findViewById(R.id.swipelayout);

            opportunita_stato = itemView.findViewById(R.id.opportunita_stato);
            opportunita_fonte = itemView.findViewById(R.id.opportunita_fonte);

        }

        @SuppressLint("SetTextI18n")
        void bindData(Opportunita objectItem, int position) {

            // Every field is cleared first because holders are reused. Otherwise a value from a
            // previous item would stay when the new item has null.
            intervento_cliente.setText("");
            intervento_commessa.setText("");
            intervento_data.setText("");
            intervento_num.setText("");
            intervento_indirizzo_container.setVisibility(View.GONE);
            intervento_indirizzo.setText("");

            intervento_num.setVisibility(View.GONE);
            // A counter of 0 or less hides the number with INVISIBLE rather than GONE, so the slot
            // still takes its space and rows stay aligned.
            if (objectItem.getOpportunita_contatore() > 0) {
                intervento_num.setVisibility(View.VISIBLE);
                intervento_num.setText(objectItem.getOpportunita_contatore() + "");
            } else {
                intervento_num.setVisibility(View.INVISIBLE);
                intervento_num.setText("");
            }

            //CLIENTE
            if (objectItem.getOpportunita_titolo() != null)
                intervento_cliente.setText(objectItem.getOpportunita_titolo());
            else
                intervento_cliente.setText("");

            //COMMESSA
            if (objectItem.getAnagrafica_ragione_sociale() != null)
                intervento_commessa.setText(objectItem.getAnagrafica_ragione_sociale());
            else
                intervento_commessa.setText("");

            //STATUS
            intervento_data.setText("");
            // The same state table is used for both chips; only the color array differs.
            int states[][] = AppUtility.getDefaultColorState();
            int[] colors;
            try {
                // The status chip shows only for a positive status id. Any exception inside, such
                // as a null description or a color string that parseColor rejects, hides the chip
                // instead of failing the bind.
                if (objectItem.getOpportunita_stato_id() > 0) {
                    opportunita_stato.setText(objectItem.getOpportunita_stato_desc().toLowerCase());
                    opportunita_stato.setVisibility(View.VISIBLE);

                    colors = AppUtility.getColorArray(objectItem.getOpportunita_stato_colore());
                    ColorStateList list = new ColorStateList(states, colors);
                    opportunita_stato.setStrokeColor(list);
                    opportunita_stato.setStrokeWidth(2);
                    // The background is the status color at low alpha: "#3f51b5" becomes
                    // "#1A3F51B5", which is alpha 0x1A (26 of 255, about 10%) over the same RGB. A
                    // color that already carries alpha gives ten hex digits, which parseColor
                    // throws on, so the chip ends up hidden by the catch.
                    opportunita_stato.setBackgroundColor(Color.parseColor("#1A" + objectItem.getOpportunita_stato_colore().toUpperCase().replace("#", "")));
                } else {
                    opportunita_stato.setText("");
                    opportunita_stato.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                opportunita_stato.setVisibility(View.GONE);
            }

            //DATA
            if (objectItem.getOpportunita_created_Formatted() != null)
                intervento_data.setText(objectItem.getOpportunita_created_Formatted());
            else
                intervento_data.setText("");

            // A description counts only if it has non-blank text. Whitespace only hides the whole
            // container.
            if (objectItem.getOpportunita_descrizione() != null && !objectItem.getOpportunita_descrizione().trim().isEmpty()) {
                intervento_indirizzo.setText(ViewUtil.capitalizeSentence(objectItem.getOpportunita_descrizione()));
                intervento_indirizzo_container.setVisibility(View.VISIBLE);
            } else {
                intervento_indirizzo.setText("");
                intervento_indirizzo_container.setVisibility(View.GONE);
            }

            // The source chip works like the status chip but always uses the
            // colorIconOttieniDirezioni resource for stroke and tint, whatever the source.
            try {
                if (objectItem.getOpportunita_fonte_id() > 0) {
                    opportunita_fonte.setText(objectItem.getOpportunita_fonte_desc().toLowerCase());
                    opportunita_fonte.setVisibility(View.VISIBLE);

                    colors = AppUtility.getColorArray(act.getResources().getColor(R.color.colorIconOttieniDirezioni));
                    ColorStateList list = new ColorStateList(states, colors);
                    opportunita_fonte.setStrokeColor(list);
                    opportunita_fonte.setStrokeWidth(2);

                    // The resource's text form is lowercased, a leading "#ff" is dropped and "#1a"
                    // is put in front, so "#ffRRGGBB" becomes "#1aRRGGBB" with the same low alpha
                    // as the status chip.
                    String backColor = "#1a" + act.getString(R.color.colorIconOttieniDirezioni).toLowerCase().replace("#ff", "");
                    opportunita_fonte.setBackgroundColor(Color.parseColor(backColor));
                } else {
                    opportunita_fonte.setText("");
                    opportunita_fonte.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                opportunita_fonte.setVisibility(View.GONE);
                opportunita_fonte.setText("");
            }

            // position is captured at bind time. After a delete, notifyDataSetChanged rebinds
            // every row, so the captured positions are renewed.
            linearRecycler.setOnClickListener(view -> recyclerViewCallback.onClick(position, objectItem));

            txtDelete.setOnClickListener(view -> {

                // The loading dialog opened here is dismissed first in both onResponse and onFail.
                LoadingDialog.getLoadingDialog(act).show();

                WsCrm.removeOpportunita(String.valueOf(objectItem.getOpportunita_id()), new ApiCallback() {

                    @Override
                    public void onResponse(int statusCode, JSONObject res) {

                        LoadingDialog.getLoadingDialog(act).dismiss();

                        // There are three outcomes. HTTP 200 with status_code 1 removes the row,
                        // and HTTP 200 with any other code goes to Ws.checkWsStatusCode. Any other
                        // HTTP status, or a body lacking status_code, shows the generic error
                        // toast.
                        if (statusCode == HttpURLConnection.HTTP_OK) {

                            try {

                                int status_code = res.getInt("status_code");

                                // message is optional. When absent it stays null and is passed to
                                // checkWsStatusCode as null.
                                String message = null;
                                try {
                                    message = res.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (status_code == 1) {
                                    // Removing by object finds the item by equals, not by the
                                    // position captured at bind. The full refresh then rebinds all
                                    // rows, and the callback lets the owner react.
                                    opportunitas.remove(objectItem);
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
                        // An error code of 999 closes the dialog without a toast; every other
                        // failure code shows the generic error.
                        if (apiError.getCode() != 999) {
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            });

        }
    }

    /**
     * Returns the live list the adapter draws from and removes from, not a copy.
     */
    public ArrayList<Opportunita> getItems() {
        return this.opportunitas;
    }

    /**
     * Only swaps the reference and sends no notify, so the rows on screen change once the caller
     * calls a notify method.
     */
    public void setItems(ArrayList<Opportunita> opportunitas) {
        this.opportunitas = opportunitas;
    }
}
