/*
 * Lists Intervento items in a RecyclerView, where each row is a swipe-reveal layout with a delete
 * control on its hidden side. Each bind closes the row and ties its swipe state to the intervento
 * id. It locks the swipe unless the item's canDeleteCurrentTask allows it. The holder fills the
 * row from the item: a highlight for today's items, an optional counter and location, and three
 * coloured chips for state, priority and category, each hidden when its data cannot be shown. A
 * row tap goes to the callback's onClick; a delete tap calls the web service and, on success,
 * removes the item, refreshes all rows and reports it through onAction.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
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
import app.landenor.syncrogest.entities.Intervento;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsInterventi;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.google.android.material.button.MaterialButton;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InterventiAdapter extends RecyclerView.Adapter<InterventiAdapter.SwipeViewHolder>{

    private Activity act;
    /**
     * Keeps swipe state keyed by the intervento id string instead of by holder, so an open or
     * closed state stays with its item when row views are reused.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private ArrayList<Intervento> interventi;

    /**
     * Receives row taps through onClick and completed deletions through onAction with the remove
     * action.
     */
    RecyclerViewCallback<Intervento> recyclerViewCallback = null;

    public InterventiAdapter(Activity act, ArrayList<Intervento> interventi, RecyclerViewCallback<Intervento> recyclerViewCallback){
        this.act = act;
        this.interventi = interventi;
        this.recyclerViewCallback = recyclerViewCallback;
    }

    @Override
    public SwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(act);
        View view = inflater.inflate(R.layout.listitem_intervento, parent, false);
        return new SwipeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SwipeViewHolder holder, final int position) {
        // Set on every bind; with it, opening one row closes any other open row bound to this
        // helper.
        viewBinderHelper.setOpenOnlyOne(true);
        final String itemId = String.valueOf(interventi.get(position).getInterventoId());
        viewBinderHelper.bind(holder.swipelayout, itemId);
        // Closes the row on every bind, so rows rebound after the full refresh that follows a
        // deletion all start closed.
        viewBinderHelper.closeLayout(itemId);

        // The delete control is reachable only by swiping, so a locked swipe means the row cannot
        // be deleted from this list. The item makes the decision, using the activity as context.
        if (interventi.get(position).canDeleteCurrentTask(act))
            viewBinderHelper.unlockSwipe(itemId);
        else
            viewBinderHelper.lockSwipe(itemId);

        holder.bindData(interventi.get(position), position);
    }

    @Override
    public int getItemCount() {
        return interventi.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the intervento id as the row id instead of the position.
        return interventi.get(position).getInterventoId();
    }

    public ArrayList<Intervento> getItems(){
        return this.interventi;
    }

    /**
     * Replaces only the list reference without notifying, so the caller has to trigger a refresh
     * for the new list to appear.
     */
    public void setItems(ArrayList<Intervento> currentInterventi){
        this.interventi = currentInterventi;
    }

    /**
     * Caches the views of one listitem_intervento row once per holder. The delete control and the
     * tappable row area are separate views inside the swipe layout.
     */
    class SwipeViewHolder extends RecyclerView.ViewHolder {

        private SwipeRevealLayout swipelayout;
        private TextView txtDelete;

        TextView intervento_num;
        TextView intervento_cliente;
        TextView intervento_commessa;
        TextView intervento_data;
        MaterialButton intervento_stato;
        MaterialButton intervento_priorita;
        MaterialButton intervento_categoria;
        TextView intervento_indirizzo;
        ImageView iconInterventoLoc;
        RelativeLayout intervento_indirizzo_container;

        LinearLayout linearRecycler,layoutIntervento;

        SwipeViewHolder(View view) {
            super(view);

            intervento_cliente = (TextView) view.findViewById(R.id.intervento_cliente);
            intervento_commessa = (TextView) view.findViewById(R.id.intervento_commessa);
            intervento_data = (TextView) view.findViewById(R.id.intervento_data);
            intervento_stato = (MaterialButton) view.findViewById(R.id.intervento_stato);
            intervento_priorita = (MaterialButton) view.findViewById(R.id.intervento_priorita);
            intervento_categoria = (MaterialButton) view.findViewById(R.id.intervento_categoria);
            iconInterventoLoc = (ImageView) view.findViewById(R.id.iconInterventoLoc);
            intervento_indirizzo = (TextView) view.findViewById(R.id.intervento_indirizzo);
            intervento_indirizzo_container = (RelativeLayout) view.findViewById(R.id.intervento_indirizzo_container);

            intervento_num = (TextView) view.findViewById(R.id.intervento_num);

            linearRecycler = (LinearLayout) itemView.findViewById(R.id.linearRecycler);

            txtDelete = (TextView) itemView.findViewById(R.id.txtDelete);
            swipelayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipelayout);
            layoutIntervento = itemView.findViewById(R.id.layoutIntervento);

        }

        /**
         * Resets the shared fields first because holders are reused and the later steps set a
         * field only when the item has a value. The priority and category chips are not reset
         * here; their own try blocks either fill them or hide them.
         */
        void bindData(Intervento objectItem, final int position) {

            intervento_cliente.setText("");
            intervento_commessa.setText("");
            intervento_data.setText("");
            intervento_stato.setText("");

            intervento_num.setText("");
            iconInterventoLoc.setVisibility(View.GONE);
            intervento_indirizzo.setText("");
            intervento_num.setVisibility(View.GONE);

            // Rows for today's interventi get the translucent yellow background. Every other row
            // is set back to white, so a reused holder does not keep the highlight.
            if(objectItem.isToday())
                layoutIntervento.setBackgroundColor(act.getResources().getColor(R.color.yellow_rebrand_alpha40));
            else
                layoutIntervento.setBackgroundColor(act.getResources().getColor(R.color.full_white));

            // Example: a counter of 3 shows "3", while a counter of 0 or below leaves the number
            // hidden after the reset above.
            if (objectItem.getInterventoContatore()>0) {
                intervento_num.setVisibility(View.VISIBLE);
                intervento_num.setText("" + objectItem.getInterventoContatore());
            }

            if (objectItem.getInterventoAnagraficaRagioneSociale()!=null)
                intervento_cliente.setText(objectItem.getInterventoAnagraficaRagioneSociale());

            if (objectItem.getInterventoCommessaTitolo()!=null)
                intervento_commessa.setText(objectItem.getInterventoCommessaTitolo());

            // Checks the date object for null but shows its string form from
            // getInterventoDataString.
            if (objectItem.getInterventoData()!=null)
                intervento_data.setText(objectItem.getInterventoDataString());

            // TextUtils.isEmpty treats null and "" alike, so both hide the whole address
            // container. In that branch the icon is made INVISIBLE rather than GONE.
            if(!TextUtils.isEmpty(objectItem.getInterventoLocalita())) {
                iconInterventoLoc.setVisibility(View.VISIBLE);
                intervento_indirizzo_container.setVisibility(View.VISIBLE);
                intervento_indirizzo.setText(objectItem.getInterventoLocalita());
            }
            else{
                intervento_indirizzo_container.setVisibility(View.GONE);
                iconInterventoLoc.setVisibility(View.INVISIBLE);
            }


            // Any failure in this block, such as a null or malformed colour or a null description,
            // hides the state chip instead of breaking the bind. The chip is made visible first
            // because an earlier bind may have hidden it.
            try {
                intervento_stato.setVisibility(View.VISIBLE);
                int[] statoColors = AppUtility.getColorArray(objectItem.getInterventoStatoColore());
                ColorStateList colorStateList = new ColorStateList(AppUtility.getDefaultColorState(), statoColors);
                intervento_stato.setStrokeColor(colorStateList);
                intervento_stato.setStrokeWidth(2);
                // Makes a translucent fill by putting alpha 1A in front of the colour's hex
                // digits. For example, "#FF8800" becomes "#1AFF8800", which is 26 of 255, about
                // 10% opaque. A colour that already has eight digits gives ten, so parseColor
                // throws and the chip is hidden. The stroke keeps the full colour.
                intervento_stato.setBackgroundColor(Color.parseColor( "#1A" + objectItem.getInterventoStatoColore().replace("#","") ));
                intervento_stato.setText(objectItem.getInterventoStatoDescrizione().toLowerCase());
            }
            catch (Exception ex){
                ex.printStackTrace();
                intervento_stato.setVisibility(View.GONE);
            }


            // Uses the same stroke-and-fill scheme as the state chip with the priority colour and
            // description; any exception hides the chip.
            try {
                int[] prioritaColors = AppUtility.getColorArray(objectItem.getInterventoPrioritaColore());
                ColorStateList colorPriorita = new ColorStateList(AppUtility.getDefaultColorState(), prioritaColors);
                intervento_priorita.setVisibility(View.VISIBLE);
                intervento_priorita.setStrokeColor(colorPriorita);
                intervento_priorita.setStrokeWidth(2);
                intervento_priorita.setBackgroundColor(Color.parseColor( "#1A" + objectItem.getInterventoPrioritaColore().replace("#","") ));
                intervento_priorita.setText(objectItem.getInterventoPrioritaDescrizione().toLowerCase());
            }
            catch (Exception ex){
                ex.printStackTrace();
                intervento_priorita.setVisibility(View.GONE);
            }


            // The category chip uses a fixed colour resource instead of a per-item colour. Only
            // its text comes from the item, and a null description hides the chip.
            try {
                intervento_categoria.setVisibility(View.VISIBLE);
                int[] categoriaColors = AppUtility.getColorArray(act.getResources().getColor(R.color.colorIconOttieniDirezioni));
                ColorStateList colorCategoria = new ColorStateList(AppUtility.getDefaultColorState(), categoriaColors);
                intervento_categoria.setStrokeColor(colorCategoria);
                intervento_categoria.setStrokeWidth(2);
                // Reads the colour resource as text, lowercases it and removes "#ff". For text
                // such as "#ff1e88e5" this gives "#1a1e88e5", the same colour at alpha 1A. Text
                // whose alpha is not ff keeps eight digits after the prefix, so parsing fails and
                // the chip is hidden.
                intervento_categoria.setBackgroundColor(Color.parseColor("#1a"+act.getString(R.color.colorIconOttieniDirezioni).toLowerCase().replace("#ff","")));
                intervento_categoria.setText(objectItem.getInterventoCategoriaDescrizione().toLowerCase());
            }
            catch (Exception ex){
                ex.printStackTrace();
                intervento_categoria.setVisibility(View.GONE);
            }

            // The listener sends the position and item captured at this bind; the next bind of
            // this holder replaces it.
            linearRecycler.setOnClickListener((v)->{
                recyclerViewCallback.onClick(position, objectItem);
            });

            txtDelete.setOnClickListener((v)->{
                // The loading dialog stays up until onResponse or onFail dismisses it through the
                // same accessor.
                LoadingDialog.getLoadingDialog(act).show();
                String id_intervento = String.valueOf(objectItem.getInterventoId());
                WsInterventi.removeIntervento(id_intervento, new ApiCallback() {
                    @Override
                    public void onResponse(int statusCode, JSONObject response) {
                        LoadingDialog.getLoadingDialog(act).dismiss();

                            // Only HTTP 200 goes on to parse the body; any other code shows the
                            // generic error toast.
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                try {
                                    // A body without status_code throws and reaches the outer
                                    // catch, which shows the generic error. A missing message only
                                    // leaves message null for checkWsStatusCode.
                                    int status_code = response.getInt("status_code");
                                    String message = null;
                                    try {
                                        message = response.getString("message");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // A status of 1 means the deletion succeeded; any other status
                                    // is passed with its message to Ws.checkWsStatusCode.
                                    if (status_code == 1) {
                                        // Removes the bound item itself, not the position captured
                                        // at bind. The full refresh after it rebinds all rows, so
                                        // the remaining listeners get updated positions.
                                        interventi.remove(objectItem);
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
