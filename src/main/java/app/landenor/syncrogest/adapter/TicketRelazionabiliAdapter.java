/*
 * Shows tickets as rows that cannot be swiped, with the same Ticket fields and chip styling as the
 * main ticket list. A tap on a row is reported to the RecyclerViewCallback with its bind-time
 * position and ticket. onBindViewHolder keys each row's swipe layout by ticket id, closes it and
 * locks it, and then bindData fills the views. No code in this adapter adds, removes or reorders
 * tickets.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Ticket;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.AppUtility;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class TicketRelazionabiliAdapter extends RecyclerView.Adapter<TicketRelazionabiliAdapter.SwipeViewHolder> {

    /**
     * Live list shared with the caller through getItems. setItems swaps it without notifying, so
     * the caller must trigger a redraw.
     */
    private ArrayList<Ticket> tickets;
    RecyclerViewCallback<Ticket> recyclerViewCallback;
    private Activity act;

    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();


    public TicketRelazionabiliAdapter(Activity act, ArrayList<Ticket> tickets, RecyclerViewCallback<Ticket> recyclerViewCallback)
    {
        this.act = act;
        this.tickets = tickets;
        this.recyclerViewCallback = recyclerViewCallback;
    }

    @NonNull
    @Override
    public SwipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(act).inflate(R.layout.listitem_ticket_relazionabili, parent, false);

        return new SwipeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TicketRelazionabiliAdapter.SwipeViewHolder holder, int position) {

        viewBinderHelper.setOpenOnlyOne(true);
        // Each row is bound, closed and locked, so its swipe layout stays shut whatever the
        // ticket's state. Keying by ticket id lets the helper keep that state per ticket when
        // views are recycled.
        viewBinderHelper.bind(holder.swipelayout, String.valueOf(tickets.get(position).getTicket_id()));
        viewBinderHelper.closeLayout(String.valueOf(tickets.get(position).getTicket_id()));
        viewBinderHelper.lockSwipe(String.valueOf(tickets.get(position).getTicket_id()));

        holder.bindData(tickets.get(position), position);
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    @Override
    public long getItemId(int position)
    {
        return tickets.get(position).getTicket_id();
    }

    public ArrayList<Ticket> getItems()
    {
        return tickets;
    }

    public void setItems(ArrayList<Ticket> tickets){
        this.tickets = tickets;
    }

    class SwipeViewHolder extends RecyclerView.ViewHolder{

        TextView ticket_tipologia;
        TextView ticket_data;
        TextView ticket_titolo;
        TextView ticket_num;

        MaterialButton ticket_priorita;
        MaterialButton ticket_stato;

        LinearLayout linearRecycler;
        private SwipeRevealLayout swipelayout;
        TextView txtDelete;


        SwipeViewHolder(View layoutView){
            super(layoutView);

            ticket_tipologia = (TextView) layoutView.findViewById(R.id.ticket_tipologia);
            ticket_data = (TextView) layoutView.findViewById(R.id.ticket_data);
            ticket_titolo = (TextView) layoutView.findViewById(R.id.ticket_titolo);
            ticket_stato = (MaterialButton) layoutView.findViewById(R.id.ticket_stato);
            ticket_priorita = (MaterialButton) layoutView.findViewById(R.id.ticket_priorita);
            ticket_num = (TextView) layoutView.findViewById(R.id.ticket_num);

            linearRecycler = (LinearLayout) itemView.findViewById(R.id.linearRecycler);
            swipelayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipelayout);
            txtDelete = (TextView) itemView.findViewById(R.id.txtDelete);
        }

        /**
         * Unlike the main ticket list, texts are set straight from the ticket with no reset and no
         * null checks, so each bind overwrites every field. Only the priority and status chips can
         * be hidden.
         */
        void bindData(Ticket ticket, final int position) {

            //riassunto
            ticket_tipologia.setText(ticket.getTicket_riassunto());


            ticket_data.setText(ticket.getTicketDataString());
            ticket_titolo.setText(ticket.getTicket_descrizione());

            ticket_stato.setText(ticket.getTicket_stato_value());
            ticket_num.setVisibility(View.VISIBLE);
            // The counter is always shown, including when it is 0.
            ticket_num.setText(String.valueOf(ticket.getTicket_contatore()));

            //stati e colori
            int[][] states = AppUtility.getDefaultColorState();
            // Chip colors use the full color for the stroke. The fill uses the same hex digits
            // behind alpha 1A, about 10% opacity, so #00AA00 becomes #1A00AA00.
            int[] colors;

            //priorita
            try {
                // A blank or null priority, or any failure while building its colors, leaves the
                // chip empty and GONE.
                if(ticket.getTicket_priorita() != null && !ticket.getTicket_priorita().trim().isEmpty()){
                    ticket_priorita.setText(ticket.getTicket_priorita().toLowerCase());
                    ticket_priorita.setVisibility(View.VISIBLE);
                    colors = AppUtility.getColorArray(ticket.getTicket_priorita_color(act)); //colore stroke
                    ColorStateList colorStateList = new ColorStateList(states, colors);
                    ticket_priorita.setStrokeColor(colorStateList);
                    ticket_priorita.setStrokeWidth(2);
                    //colore di background (come stroke ma con trasparenza)
                    ticket_priorita.setBackgroundColor(Color.parseColor("#1A" + ticket.getTicket_priorita_color(act).toUpperCase().replace("#", "")));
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
                // This block sets the final status text: lowercase when the status id is positive,
                // and cleared and hidden otherwise, including on any exception.
                if(ticket.getTicket_stato_id()>0){
                    ticket_stato.setText(ticket.getTicket_stato_value().toLowerCase());
                    ticket_stato.setVisibility(View.VISIBLE);
                    colors = AppUtility.getColorArray(ticket.getTicket_stato_colore()); //colore stroke
                    ColorStateList colorStateList = new ColorStateList(states, colors);
                    ticket_stato.setStrokeColor(colorStateList);
                    ticket_stato.setStrokeWidth(2);
                    //colore di background (come stroke ma con trasparenza)
                    ticket_stato.setBackgroundColor(Color.parseColor("#1A" + ticket.getTicket_stato_colore().toUpperCase().replace("#", "")));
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
                    // position is captured at bind time and passed on as it is.
                    recyclerViewCallback.onClick(position, ticket);
                }
            });

        }
    }
}
