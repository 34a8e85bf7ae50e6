/*
 * Shows a list of tickets as swipeable rows and lets the user open, delete or star a ticket from a
 * row. The adapter and its holder share one ticket list and one ViewBinderHelper. onBindViewHolder
 * keys each row's swipe state by ticket id and locks swipe when the ticket cannot be removed; then
 * bindData fills the row and installs its listeners. Delete and star call the web service and, on
 * a positive reply, change the shared list in place, redraw everything and report to the
 * RecyclerViewCallback. A loading dialog covers each call.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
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
import app.landenor.syncrogest.entities.Ticket;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsTicket;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.SwipeViewHolder> {

    /**
     * Shared with the caller by reference: getItems returns this same list, and the delete and
     * star handlers remove from it and re-sort it in place.
     */
    private ArrayList<Ticket> tickets;
    RecyclerViewCallback<Ticket> recyclerViewCallback;
    private Activity act;

    /**
     * Remembers each row's SwipeRevealLayout state by ticket id, so a recycled view does not carry
     * another ticket's swipe state.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    public TicketAdapter(Activity act, ArrayList<Ticket> tickets, RecyclerViewCallback<Ticket> recyclerViewCallback)
    {
        this.act = act;
        this.tickets = tickets;
        this.recyclerViewCallback = recyclerViewCallback;
    }

    @NonNull
    @Override
    public SwipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(act).inflate(R.layout.listitem_ticket, parent, false);

        return new SwipeViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull TicketAdapter.SwipeViewHolder holder, int position) {

        // Opening one row closes any other revealed row, so at most one row is open at a time.
        viewBinderHelper.setOpenOnlyOne(true);
        // Binding by ticket id and then closing at once means every row, recycled ones included,
        // is drawn closed after a rebind, for example after the notifyDataSetChanged that follows
        // a delete or star.
        viewBinderHelper.bind(holder.swipelayout, String.valueOf(tickets.get(position).getTicket_id()));
        viewBinderHelper.closeLayout(String.valueOf(tickets.get(position).getTicket_id()));
        // Tickets for which canRemove returns false cannot be swiped open. The else branch unlocks
        // explicitly because the helper keeps the lock per id and a previous bind may have set it.
        if(!tickets.get(position).canRemove(act)){
            viewBinderHelper.lockSwipe(String.valueOf(tickets.get(position).getTicket_id()));
        }
        else{
            viewBinderHelper.unlockSwipe(String.valueOf(tickets.get(position).getTicket_id()));
        }

        holder.bindData(tickets.get(position), position);
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Uses the ticket id as item id, the same key the swipe helper uses.
        return tickets.get(position).getTicket_id();
    }

    /**
     * Returns the live list, not a copy, so edits to it are seen by the adapter.
     */
    public ArrayList<Ticket> getItems()
    {
        return tickets;
    }

    /**
     * Only swaps the reference; the caller has to call a notify method for the RecyclerView to
     * redraw.
     */
    public void setItems(ArrayList<Ticket> tickets){
        this.tickets = tickets;
    }

    /**
     * Holds the views of one row. bindData runs again on every bind, so it must set every view it
     * touches.
     */
    class SwipeViewHolder extends RecyclerView.ViewHolder{

        LinearLayout layoutTicket;

        TextView ticket_riassunto;
        TextView ticket_ragione_sociale;
        TextView ticket_data;
        TextView ticket_assegnatario;
        TextView ticket_num;

        MaterialButton ticket_priorita;
        MaterialButton ticket_stato;

        ImageView ticket_star;

        LinearLayout linearRecycler;
        private SwipeRevealLayout swipelayout;

        private TextView txtDelete;
        private ImageView imgFav;


        SwipeViewHolder(View layoutView){
            super(layoutView);

            layoutTicket = layoutView.findViewById(R.id.layoutTicket);

            ticket_riassunto = layoutView.findViewById(R.id.ticket_riassunto);
            ticket_ragione_sociale = layoutView.findViewById(R.id.ticket_ragionesociale);
            ticket_data = layoutView.findViewById(R.id.ticket_data);
            ticket_stato = layoutView.findViewById(R.id.ticket_stato);
            ticket_priorita = layoutView.findViewById(R.id.ticket_priorita);
            ticket_assegnatario = layoutView.findViewById(R.id.ticket_assegnatario);
            ticket_star = layoutView.findViewById(R.id.ticket_star);
            ticket_num = layoutView.findViewById(R.id.ticket_num);

            linearRecycler = (LinearLayout) itemView.findViewById(R.id.linearRecycler);
            txtDelete = (TextView) itemView.findViewById(R.id.txtDelete);
            imgFav = (ImageView) itemView.findViewById(R.id.txtFav);
            swipelayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipelayout);

        }

        void bindData(Ticket objectItem, final int position) {

            // A recycled row keeps the previous ticket's texts and visibility, so everything is
            // cleared first and then set from this ticket.
            ticket_riassunto.setText("");
            ticket_ragione_sociale.setText("");
            ticket_data.setText("");
            ticket_stato.setText("");
            ticket_num.setText("");
            ticket_assegnatario.setText("");
            ticket_star.setVisibility(View.GONE);
            ticket_num.setVisibility(View.GONE);

            // Tickets for which isToday is true get a tinted background. The else branch resets
            // recycled rows to white.
            if(objectItem.isToday()){
                layoutTicket.setBackgroundColor(act.getResources().getColor(R.color.yellow_rebrand_alpha40));
            }
            else{
                layoutTicket.setBackgroundColor(act.getResources().getColor(R.color.full_white));
            }

            //icona star
            if(objectItem.getTicket_preferred()==1){
                ticket_star.setVisibility(View.VISIBLE);
                imgFav.setImageResource(R.drawable.ic_star_black_24dp);
            }
            else{
                ticket_star.setVisibility(View.GONE);
                imgFav.setImageResource(R.drawable.ic_star_empty);
            }

            //contatore
            if(objectItem.getTicket_contatore()>0){
                ticket_num.setVisibility(View.VISIBLE);
                ticket_num.setText(String.valueOf(objectItem.getTicket_contatore()));
            }else{
                // INVISIBLE keeps the counter's space in the layout, unlike the GONE used in the
                // reset above. A counter of 0 or less shows nothing.
                ticket_num.setVisibility(View.INVISIBLE);
                ticket_num.setText("");
            }

            //data creazione
            if(objectItem.getTicket_created() != null){
                ticket_data.setText(objectItem.getTicketDataString());
            }else{
                ticket_data.setText("");
            }

            //anagrafica
            if(objectItem.getAnagrafica_ragione_sociale() != null){
                ticket_ragione_sociale.setVisibility(View.VISIBLE);
                ticket_ragione_sociale.setText(objectItem.getAnagrafica_ragione_sociale());
            }else{
                ticket_ragione_sociale.setText("");
                ticket_ragione_sociale.setVisibility(View.GONE);
            }

            //riassunto
            if(objectItem.getTicket_riassunto() != null){
                ticket_riassunto.setText(objectItem.getTicket_riassunto());
            }else{
                ticket_riassunto.setText("");
            }

            //assegnatario
            PermessiUtil permessiUtil = new PermessiUtil(act);
            // Clients who are not super clients never see the assignee. For everyone else, the
            // null check below can still hide it.
            if(!permessiUtil.isSuperClient() && permessiUtil.isClient()){
                ticket_assegnatario.setVisibility(View.GONE);
            }else{
                ticket_assegnatario.setVisibility(View.VISIBLE);
            }
            if(objectItem.getAssegnatario_nome() != null){
                ticket_assegnatario.setText(objectItem.getAssegnatario_nome());

            }else{
                ticket_assegnatario.setText("");
                ticket_assegnatario.setVisibility(View.GONE);
            }


            //stati e colori
            int[][] states = AppUtility.getDefaultColorState();
            // Both chips share one state set from getDefaultColorState; each ColorStateList pairs
            // it with a color array built from a single color.
            int[] colors;

            //priorita
            try {
                // A null, empty or blank priority hides the chip, and any exception while building
                // its colors also hides it through the catch.
                if(objectItem.getTicket_priorita() != null && !objectItem.getTicket_priorita().trim().isEmpty()){
                    ticket_priorita.setText(objectItem.getTicket_priorita().toLowerCase());
                    ticket_priorita.setVisibility(View.VISIBLE);
                    // The stroke uses the full color. The fill puts alpha 1A (26 of 255, about
                    // 10%) in front of the hex digits, so #FF0000 becomes #1AFF0000. A color that
                    // already has eight hex digits gives ten, which Color.parseColor rejects, so
                    // the catch hides the chip.
                    colors = AppUtility.getColorArray(objectItem.getTicket_priorita_color(act)); //colore stroke
                    ColorStateList colorStateList = new ColorStateList(states, colors);
                    ticket_priorita.setStrokeColor(colorStateList);
                    ticket_priorita.setStrokeWidth(2);
                        //colore di background (come stroke ma con trasparenza)
                    ticket_priorita.setBackgroundColor(Color.parseColor("#1A" + objectItem.getTicket_priorita_color(act).toUpperCase().replace("#", "")));
                }else{
                    ticket_priorita.setText("");
                    ticket_priorita.setVisibility(View.GONE);
                }
            }catch (Exception e) {
                e.printStackTrace();
                ticket_priorita.setText("");
                ticket_priorita.setVisibility(View.GONE);
            }


            //stato
            try {
                // Only a positive status id shows the status chip. Its fill is derived like the
                // priority one, and a null status value or color ends in the catch.
                if(objectItem.getTicket_stato_id()>0){
                    ticket_stato.setText(objectItem.getTicket_stato_value().toLowerCase());
                    ticket_stato.setVisibility(View.VISIBLE);
                    colors = AppUtility.getColorArray(objectItem.getTicket_stato_colore()); //colore stroke
                    ColorStateList colorStateList = new ColorStateList(states, colors);
                    ticket_stato.setStrokeColor(colorStateList);
                    ticket_stato.setStrokeWidth(2);
                        //colore di background (come stroke ma con trasparenza)
                    ticket_stato.setBackgroundColor(Color.parseColor("#1A" + objectItem.getTicket_stato_colore().toUpperCase().replace("#", "")));
                }else{
                    ticket_stato.setText("");
                    ticket_stato.setVisibility(View.GONE);
                }
            }catch (Exception e) {
                e.printStackTrace();
                ticket_stato.setText("");
                ticket_stato.setVisibility(View.GONE);
            }



            linearRecycler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // position is the index at bind time. After a delete or sort,
                    // notifyDataSetChanged rebinds the visible rows and replaces this listener
                    // with one that holds the new index.
                    recyclerViewCallback.onClick(position, objectItem);
                }
            });

            txtDelete.setOnClickListener(v -> {

                // The dialog is shown before the request and dismissed first thing in both
                // onResponse and onFail.
                LoadingDialog.getLoadingDialog(act).show();

                WsTicket.removeTicket(String.valueOf(objectItem.getTicket_id()), new ApiCallback() {
                    @Override
                    public void onResponse(int statusCode, JSONObject response) {
                        LoadingDialog.getLoadingDialog(act).dismiss();
                        if(statusCode == 200){
                            try {
                                // The delete reply's status_code is read as a boolean, while the
                                // star reply reads it as an int. A missing or mistyped field goes
                                // to the outer catch and a generic error toast.
                                boolean status = response.getBoolean("status_code");
                                // Stays null when the reply has no message, and is then passed as
                                // null to checkWsStatusCode.
                                String message = null;
                                try {
                                    message = response.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if(status){
                                    // Removes the bound ticket itself, then redraws the whole list
                                    // before notifying the callback.
                                    tickets.remove(objectItem);
                                    notifyDataSetChanged();
                                    recyclerViewCallback.onAction(RecyclerViewOnActionEnum.remove, objectItem);

                                }else{
                                    Ws.checkWsStatusCode(-1, message);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFail(ApiError tempApiError) {
                        LoadingDialog.getLoadingDialog(act).dismiss();
                        // Failures with code 999 close the dialog without any toast.
                        if(tempApiError.getCode() != 999){
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            });

            imgFav.setOnClickListener(v -> {

                LoadingDialog.getLoadingDialog(act).show();
                WsTicket.star(String.valueOf(objectItem.getTicket_id()), new ApiCallback() {
                    @Override
                    public void onResponse(int statusCode, JSONObject response) {
                        LoadingDialog.getLoadingDialog(act).dismiss();

                        if(statusCode == 200){
                            try {
                                // Here success means status_code equal to 1. Any other number is
                                // passed to checkWsStatusCode with the message, which may be null.
                                int status = response.getInt("status_code");
                                String message = null;
                                try {
                                    message = response.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if(status == 1){

                                    // The local value is toggled only after the server confirms: 1
                                    // becomes 0, and any other value becomes 1. The list is then
                                    // sorted by the preferred values compared as strings, second
                                    // against first, so "1" rows come before "0" rows.
                                    // Collections.sort is stable, so for [A=0, B=1, C=0], starring
                                    // C gives [B, C, A].
                                    objectItem.setTicket_preferred((objectItem.getTicket_preferred() == 1) ? 0 : 1);

                                    // preferiti in cima
                                    Collections.sort(tickets, ((t1, t2) -> String.valueOf(t2.getTicket_preferred()).compareTo(String.valueOf(t1.getTicket_preferred()))));

                                    // The sort can move any row, so the whole list is redrawn
                                    // rather than a single item.
                                    notifyDataSetChanged();
                                    // The bound ticket is reported, whatever index the sort gave
                                    // it.
                                    recyclerViewCallback.onUpdate(position, objectItem);
                                }else{
                                    Ws.checkWsStatusCode(-1, message);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onFail(ApiError tempApiError) {
                        LoadingDialog.getLoadingDialog(act).dismiss();
                        if(tempApiError.getCode() != 999){
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            });


        }
    }
}
