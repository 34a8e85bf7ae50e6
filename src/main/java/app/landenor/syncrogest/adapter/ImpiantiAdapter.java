/*
 * Shows a list of Impianto items in a RecyclerView, where each row is a swipe-reveal layout with a
 * delete control on its hidden side. The adapter keeps the list by reference, so the caller and
 * the adapter share one list object until setItems replaces it. Each bind ties the row's swipe
 * state to the item's id and locks the swipe when the user lacks write permission on impianti. It
 * also sends a row tap to the callback. A delete tap calls the web service; on success it removes
 * the item, refreshes every row and reports the removal through the callback.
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
import app.landenor.syncrogest.entities.Impianto;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsImpianti;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpiantiAdapter extends RecyclerView.Adapter<ImpiantiAdapter.SwipeViewHolder>{

    private Activity act;
    /**
     * Tracks open and closed swipe state by the string id passed to bind rather than by holder, so
     * the state follows the item when RecyclerView reuses a row view at another position.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private ArrayList<Impianto> impianti;

    /**
     * Receives row taps through onClick and completed deletions through onAction with the remove
     * action.
     */
    RecyclerViewCallback<Impianto> recyclerViewCallback = null;

    public ImpiantiAdapter(Activity act, ArrayList<Impianto> impianti, RecyclerViewCallback<Impianto> recyclerViewCallback){
        this.act = act;
        this.impianti = impianti;
        this.recyclerViewCallback = recyclerViewCallback;
    }

    @Override
    public SwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(act);
        View view = inflater.inflate(R.layout.listitem_impianto, parent, false);
        return new SwipeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SwipeViewHolder holder, final int position) {
        // Set again on every bind; while it holds, opening one row closes any other row this
        // helper has bound.
        viewBinderHelper.setOpenOnlyOne(true);
        final String itemId = String.valueOf(impianti.get(position).getImpiantoId());
        viewBinderHelper.bind(holder.swipelayout, itemId);
        // Forces the row closed on each bind, so a row rebound after a refresh or reuse starts
        // closed.
        viewBinderHelper.closeLayout(itemId);

        // Locking the swipe keeps the hidden delete control out of reach for users without write
        // permission on impianti. A new PermessiUtil is built on each bind.
        if (new PermessiUtil(act).canWriteOnImpianti()) {
            viewBinderHelper.unlockSwipe(itemId);
        }
        else{
            viewBinderHelper.lockSwipe(itemId);
        }

        holder.bindData(impianti.get(position), position);

    }

    @Override
    public int getItemCount() {
        return impianti.size();
    }

    /**
     * Uses the impianto id as the row id instead of the position.
     */
    @Override
    public long getItemId(int position) {
        return impianti.get(position).getImpiantoId();
    }

    public ArrayList<Impianto> getItems(){
        return this.impianti;
    }

    /**
     * Replaces only the list reference and sends no notification, so the rows change on screen
     * once the caller triggers a refresh.
     */
    public void setItems(ArrayList<Impianto> currentImpianti){
        this.impianti = currentImpianti;
    }

    /**
     * Holds the views of one listitem_impianto row; the delete control sits inside the swipe
     * layout.
     */
    class SwipeViewHolder extends RecyclerView.ViewHolder {

        private SwipeRevealLayout swipelayout;
        private TextView txtDelete;

        TextView impianto_num;
        TextView impianto_cliente;
        TextView impianto_name;
        TextView impianto_matricola;

        LinearLayout linearRecycler;

        SwipeViewHolder(View view) {
            super(view);

            impianto_cliente = (TextView) view.findViewById(R.id.impianto_cliente);
            impianto_name = (TextView) view.findViewById(R.id.impianto_name);
            impianto_matricola = (TextView) view.findViewById(R.id.impianto_matricola);
            impianto_num = (TextView) view.findViewById(R.id.impianto_num);

            linearRecycler = (LinearLayout) itemView.findViewById(R.id.linearRecycler);

            txtDelete = (TextView) itemView.findViewById(R.id.txtDelete);
            swipelayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipelayout);

        }

        /**
         * Clears the text fields first because holders are reused: a null name, client or serial
         * on the new item would otherwise leave the previous item's text on screen. The counter is
         * written without a check.
         */
        void bindData(Impianto objectItem, final int position) {

            impianto_name.setText("");
            impianto_cliente.setText("");
            impianto_matricola.setText("");

            impianto_num.setText("");

            if (objectItem.getImpiantoNome()!=null)
                impianto_name.setText(objectItem.getImpiantoNome());

            if (objectItem.getImpiantoAnagraficaRagioneSociale()!=null)
                impianto_cliente.setText(objectItem.getImpiantoAnagraficaRagioneSociale());

            if (objectItem.getImpiantoMatricola()!=null)
                impianto_matricola.setText(objectItem.getImpiantoMatricola());

            impianto_num.setText(String.valueOf(objectItem.getImpiantoContatore()));

            // The listener captures this bind's position and item; the next bind of this holder
            // replaces it.
            linearRecycler.setOnClickListener((v)->{
                    recyclerViewCallback.onClick(position, objectItem);
            });

            txtDelete.setOnClickListener((v)->{
                // The dialog stays up until onResponse or onFail dismisses it through the same
                // accessor.
                LoadingDialog.getLoadingDialog(act).show();

                String id_impianto = String.valueOf(objectItem.getImpiantoId());
                WsImpianti.removeImpianti(id_impianto, new ApiCallback() {
                    @Override
                    public void onResponse(int statusCode, JSONObject response) {
                        LoadingDialog.getLoadingDialog(act).dismiss();
                        // Only HTTP 200 goes on to read the body; any other code shows the generic
                        // error toast.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            try {
                                // A body without status_code throws here and reaches the outer
                                // catch, which shows the generic error toast. A missing message
                                // only leaves message null.
                                int status_code = response.getInt("status_code");
                                String message = null;
                                try {
                                    message = response.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // A status of 1 means the deletion succeeded; any other value is
                                // passed with its message to Ws.checkWsStatusCode.
                                if (status_code == 1) {

                                    // Removes the bound item itself, not a position, since the list
                                    // may have changed while the request was running. The full
                                    // refresh that follows rebinds every row, so the other rows'
                                    // listeners get current positions.
                                    impianti.remove(objectItem);
                                    notifyDataSetChanged();
                                    recyclerViewCallback.onAction(RecyclerViewOnActionEnum.remove, objectItem);
                                } else {
                                    Ws.checkWsStatusCode(status_code, message);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(ApiError err) {
                        LoadingDialog.getLoadingDialog(act).dismiss();
                        // A failure with code 999 only dismisses the dialog; every other failure
                        // code also shows the generic error toast.
                        if (err.getCode()!= 999)
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                });
            });



        }
    }


}
