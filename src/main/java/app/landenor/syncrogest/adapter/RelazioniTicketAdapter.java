/*
 * Shows the tickets related to a ticket in a RecyclerView, one swipe-reveal row per
 * RelazioneTicket, and deletes a relation on the server when the row's hidden delete text is
 * tapped. onBindViewHolder keys each row's swipe state in the shared ViewBinderHelper by
 * ticket_link_id. It then calls SwipeViewHolder.bindData, which fills the texts and the status
 * button and wires the listeners. A row tap goes straight to the callback's onClick. A delete tap
 * calls removeRelazione, which shows the loading dialog, calls WsTicket.removeRelationShip and, on
 * success, leaves the list change to the callback's onAction(remove).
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
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.RelazioneTicket;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsTicket;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RelazioniTicketAdapter extends RecyclerView.Adapter<RelazioniTicketAdapter.SwipeViewHolder>
{

    /**
     * One helper serves every row, so each swipe layout's open, closed and locked state follows
     * its string id across view recycling instead of staying with the recycled view.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private Activity act;
    /**
     * Read directly by getItemCount, getItemId and binding. The adapter never adds or removes
     * entries itself, so whoever handles onAction(remove) must change this list and notify the
     * adapter.
     */
    public ArrayList<RelazioneTicket> relazioni;
    RecyclerViewCallback<RelazioneTicket> recyclerViewCallback;
    /**
     * When false, every bound row has its swipe locked, so its delete text cannot be revealed.
     */
    boolean swipeable;


    public RelazioniTicketAdapter(Activity act, ArrayList<RelazioneTicket> relazioni, RecyclerViewCallback<RelazioneTicket> recyclerViewCallback, boolean swipeable)
    {
        this.act = act;
        this.relazioni = relazioni;
        this.recyclerViewCallback = recyclerViewCallback;
        this.swipeable = swipeable;
    }


    @Override
    public RelazioniTicketAdapter.SwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final View view = LayoutInflater.from(this.act).inflate(R.layout.listitem_relazioni_ticket, parent, false);
        return new RelazioniTicketAdapter.SwipeViewHolder(view);
    }


    @Override
    public void onBindViewHolder(SwipeViewHolder holder, final int position)
    {
        // Applied again on every bind; with it on, opening one row's swipe closes any other open
        // row.
        viewBinderHelper.setOpenOnlyOne(true);
        final String id = String.valueOf(this.relazioni.get(position).getTicket_link_id());
        viewBinderHelper.bind(holder.swipelayout, id);
        // bind restores whatever state the helper last saved for this id, so the row is closed
        // explicitly and each rebind shows it shut.
        viewBinderHelper.closeLayout(id);
        if (!swipeable)
        {
            viewBinderHelper.lockSwipe(id);
        }
        else
        {
            viewBinderHelper.unlockSwipe(id);
        }

        holder.bindData(this.relazioni.get(position), position);
    }


    @Override
    public int getItemCount()
    {
        return this.relazioni.size();
    }


    /**
     * Uses the relation's link id rather than the position; it is the same value used as the swipe
     * key in onBindViewHolder.
     */
    @Override
    public long getItemId(int position)
    {
        return this.relazioni.get(position).getTicket_link_id();
    }


    /**
     * Questo metodo viene chiamato dal singolo ticket per rimuovere un ticket dalla lista di quelli associati ad un altro ticket
     */
    public void removeRelazione(final RelazioneTicket relazioneTicket, final int position)
    {
        // The dialog is dismissed on a non-200 code, on a parse error, on a status_code other than
        // 1 and in onFail. On status_code 1, the return skips the dismiss at the end of
        // onResponse.
        LoadingDialog.getLoadingDialog(act).show();
        // The server call is addressed by ticket_relation_id, while the row's swipe key and item
        // id use ticket_link_id.
        WsTicket.removeRelationShip(String.valueOf(relazioneTicket.getTicket_relation_id()), new ApiCallback() {
            @Override
            public void onResponse(int code, JSONObject jsonObject)
            {
                if (code == 200)
                {
                    try
                    {
                        // HTTP 200 alone is not success: the body's status_code must also be 1. A
                        // missing status_code throws and ends in the generic-error toast.
                        int status_code = jsonObject.getInt("status_code");
                        String message = null;
                        // message is optional. If it is absent, it stays null and only the stack
                        // trace is printed, so the status check below still runs.
                        try
                        {
                            message = jsonObject.getString("message");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        if (status_code == 1)
                        {
                            // relazioni is left untouched here; the callback gets the removed
                            // relation and must update the list and the view.
                            recyclerViewCallback.onAction(RecyclerViewOnActionEnum.remove, relazioneTicket);
                            return;
                        }
                        else
                        {
                            // Any other status is passed to Ws.checkWsStatusCode with -1 as the
                            // code, together with the server message, which may be null.
                            Ws.checkWsStatusCode(-1, message);
                        }
                    }
                    catch (JSONException e)
                    {
                        Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
                LoadingDialog.getLoadingDialog(act).dismiss();
            }

            @Override
            public void onFail(ApiError apiError)
            {
                LoadingDialog.getLoadingDialog(act).dismiss();
                // A failure with code 999 ends silently once the dialog is closed; every other
                // failure code shows the generic-error toast.
                if (apiError.getCode() != 999)
                {
                    Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public ArrayList<RelazioneTicket> getItems()
    {
        return this.relazioni;
    }


    /**
     * Only swaps the reference without notifying, so the caller must refresh the view afterwards.
     */
    public void setItems(ArrayList<RelazioneTicket> relazioni)
    {
        this.relazioni = relazioni;
    }


    class SwipeViewHolder extends RecyclerView.ViewHolder
    {

        TextView ticket_tipologia;
        TextView ticket_data;
        TextView ticket_titolo;
        MaterialButton ticket_stato;
        TextView ticket_num;
        LinearLayout linearRecycler;
        TextView txtDelete;
        private SwipeRevealLayout swipelayout;


        SwipeViewHolder(View itemView)
        {
            super(itemView);

            ticket_tipologia = itemView.findViewById(R.id.ticket_tipologia);
            ticket_data = itemView.findViewById(R.id.ticket_data);
            ticket_titolo = itemView.findViewById(R.id.ticket_titolo);
            ticket_stato = itemView.findViewById(R.id.ticket_stato);
            ticket_num = itemView.findViewById(R.id.ticket_num);
            linearRecycler = itemView.findViewById(R.id.linearRecycler);
            swipelayout = itemView.findViewById(R.id.swipelayout);
            txtDelete = itemView.findViewById(R.id.txtDelete);
        }


        void bindData(final RelazioneTicket objectItem, final int position)
        {

            ticket_tipologia.setText(objectItem.getTicket_relation_type_naked());
            ticket_data.setText(objectItem.getTicketDataString());
            ticket_titolo.setText(objectItem.getTicket_riassunto());
            ticket_stato.setText(objectItem.getTicket_stato());

            // ticket_contatore is an object that may be null; INVISIBLE rather than GONE keeps the
            // number's space in the row layout.
            if (objectItem.getTicket_contatore() != null)
            {
                ticket_num.setVisibility(View.VISIBLE);
                ticket_num.setText(String.valueOf(objectItem.getTicket_contatore()));
            }
            else
            {
                ticket_num.setVisibility(View.INVISIBLE);
                ticket_num.setText("");
            }
            int[][] states = AppUtility.getDefaultColorState();

            // Any exception in this block makes the bind hide the status button and clear its text
            // instead of failing. Examples are a null status text or a color string that
            // Color.parseColor rejects.
            try
            {

                ticket_stato.setText(objectItem.getTicket_stato().toLowerCase());
                ticket_stato.setVisibility(View.VISIBLE);
                int[] colors = AppUtility.getColorArray(objectItem.getTicket_stato_colore());
                ColorStateList myColorStateList = new ColorStateList(states, colors);
                ticket_stato.setStrokeColor(myColorStateList);
                ticket_stato.setStrokeWidth(2);
                // Putting 1A before the six hex digits makes an #AARRGGBB value with alpha 0x1A,
                // 26 of 255 or about 10%. For example, #ff8800 becomes #1AFF8800, a faint fill
                // under the full-color stroke. A color already carrying eight digits would give
                // ten, be rejected by parseColor and land in the catch.
                ticket_stato.setBackgroundColor(Color.parseColor("#1A" + objectItem.getTicket_stato_colore().toUpperCase().replace("#", "")));

            }
            catch (Exception e)
            {
                e.printStackTrace();
                ticket_stato.setText("");
                ticket_stato.setVisibility(View.GONE);
            }

            // Both listeners capture this bind's position and item; the next bind of the holder
            // replaces them.
            linearRecycler.setOnClickListener(v -> recyclerViewCallback.onClick(position, objectItem));
            txtDelete.setOnClickListener(v -> {
                removeRelazione(objectItem, position);
            });
        }

    }
}
