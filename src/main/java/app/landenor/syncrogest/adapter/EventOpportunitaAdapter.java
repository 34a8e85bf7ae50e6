/*
 * Lists the events linked to an opportunity, showing each event's date, name, colored type chip,
 * time range, location and owner avatar. Tapping a row passes the bound position and the event to
 * the RecyclerViewCallback's onClick. A row can be swiped open to reveal delete only when the
 * adapter is in edit mode and the event's canEdit allows it for this opportunity. Deleting calls
 * WsCrm.removeEvento, and on a success reply the adapter drops the event from the list and reports
 * it through onAction with the remove action. setEvents swaps the whole list and redraws it.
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

import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Evento;
import app.landenor.syncrogest.entities.Opportunita;
import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.utils.views.AvatarView;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCrm;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.google.android.material.button.MaterialButton;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventOpportunitaAdapter extends RecyclerView.Adapter<EventOpportunitaAdapter.SwipeViewHolder> {

    /**
     * Keeps each row's swipe state under the event id, so the state follows the event rather than
     * the recycled view.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private List<Evento> mEventi;
    Activity act;
    RecyclerViewCallback<Evento> recyclerViewCallback;

    /**
     * Set once in the constructor; when false, every row's swipe stays locked whatever the event's
     * own permission says.
     */
    private boolean editMode = false;
    private Opportunita opportunita;

    public EventOpportunitaAdapter(final Activity act, List<Evento> eventi, boolean editMode, Opportunita opportunita, RecyclerViewCallback<Evento> recyclerViewCallback) {
        this.mEventi = eventi;
        this.act = act;
        this.recyclerViewCallback = recyclerViewCallback;
        this.opportunita = opportunita;
        this.editMode = editMode;
    }

    @Override
    public SwipeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(act).inflate(R.layout.listitem_evento_opportunita, viewGroup, false);
        return new SwipeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SwipeViewHolder viewHolder, int i) {
        // With open-only-one set, opening one row closes any other open row.
        viewBinderHelper.setOpenOnlyOne(true);
        String swipeId = String.valueOf(mEventi.get(i).getEvento_id());
        viewBinderHelper.bind(viewHolder.swipelayout, swipeId);
        // Every bind closes the row, so a recycled view never shows an open delete action left
        // over from another event.
        viewBinderHelper.closeLayout(swipeId);

        // Both the event's edit right for this opportunity and edit mode must hold to unlock the
        // swipe.
        if (mEventi.get(i).canEdit(act, this.opportunita) && editMode) {
            viewBinderHelper.unlockSwipe(swipeId);
        } else {
            viewBinderHelper.lockSwipe(swipeId);
        }
        viewHolder.bindData(mEventi.get(i), i);
    }

    @Override
    public int getItemCount() {
        return mEventi.size();
    }
    @Override
    public long getItemId(int position) {
        return mEventi.get(position).getEvento_id();
    }

    public void setEvents(List<Evento> events) {
        this.mEventi = events;
        // Later deletes remove from this new list, because the delete handler works on the current
        // reference.
        notifyDataSetChanged();
    }

    class SwipeViewHolder extends RecyclerView.ViewHolder {
        /**
         * These field initializers run after super(v) returns, so itemView is already set when
         * they look up the views.
         */
        LinearLayout linearRecycler = (LinearLayout) itemView.findViewById(R.id.linearRecycler);
        private TextView txtDelete = (TextView) itemView.findViewById(R.id.txtDelete);
        private SwipeRevealLayout swipelayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipelayout);

        TextView evento_nome;
        TextView evento_data;
        MaterialButton evento_tipologia;
        TextView evento_ora;
        ImageView evento_localita_icon;
        TextView evento_indirizzo;
        AvatarView avatarView;

        SwipeViewHolder(View v) {
            super(v);
            evento_nome = (TextView) v.findViewById(R.id.evento_nome);
            evento_data = (TextView) v.findViewById(R.id.evento_data);
            evento_tipologia = (MaterialButton) v.findViewById(R.id.evento_tipologia);
            evento_ora = (TextView) v.findViewById(R.id.evento_ora);
            evento_localita_icon = (ImageView) v.findViewById(R.id.evento_localita_icon);
            evento_indirizzo = (TextView) v.findViewById(R.id.evento_indirizzo);
            avatarView = (AvatarView) v.findViewById(R.id.avatarView);
        }

        void bindData(final Evento evento, int position) {

            // Formats the event date as day/month/year with a two-digit day and month and a
            // four-digit year.
            evento_data.setText(new SimpleDateFormat("dd/MM/yyyy").format(evento.getEventoData()));

            evento_nome.setText(evento.getEvento_nome() );

            //Tipologia
            try {
                // Any failure while building the type chip, such as a null or malformed color, is
                // caught and hides the chip.
                int[] colors = AppUtility.getColorArray(evento.getEvento_tipologia_colore());
                ColorStateList csl = new ColorStateList(AppUtility.getDefaultColorState(), colors);
                evento_tipologia.setVisibility(View.VISIBLE);
                evento_tipologia.setStrokeColor(csl);
                evento_tipologia.setStrokeWidth(2);
                // Prefixing the hex color with 1A gives it an alpha of 0x1A, which is 26 of 255 or
                // about 10% opacity, so "#FF0000" becomes "#1AFF0000", a faint tint of the stroke
                // color.
                evento_tipologia.setBackgroundColor(Color.parseColor("#1A" + evento.getEvento_tipologia_colore().replace("#", "")));
                evento_tipologia.setText(evento.getEvento_tipologiaTranslated(act));
            } catch (Exception ex) {
                ex.printStackTrace();
                evento_tipologia.setVisibility(View.GONE);
            }

            // With both times non-blank the row shows a range such as "09:00 > 10:30". With only a
            // non-null start it shows the start alone, which may be blank. Otherwise it clears the
            // text so a recycled row shows no old time.
            if (evento.getEvento_dalle_ore() != null && evento.getEvento_alle_ore() != null && !evento.getEvento_dalle_ore().trim().isEmpty() && !evento.getEvento_alle_ore().trim().isEmpty()) {
                evento_ora.setText(evento.getEvento_dalle_ore() + " > " + evento.getEvento_alle_ore());
            } else if (evento.getEvento_dalle_ore() != null){
                evento_ora.setText(evento.getEvento_dalle_ore());
            } else {
                evento_ora.setText("");
            }

            //Indirizzo
            if (!evento.getEvento_location().isEmpty()) {
                // A non-empty location shows its text with the pin icon; an empty one hides the
                // icon and clears the text.
                evento_indirizzo.setText(evento.getEvento_location());
                evento_localita_icon.setVisibility(View.VISIBLE);
            } else {
                evento_localita_icon.setVisibility(View.GONE);
                evento_indirizzo.setText("");
            }

            //Avatar
            String fullname = evento.getFullname();
            // The avatar is reloaded on every bind from the event's name, image URL and colors, so
            // a recycled row does not keep the previous owner.
            String backgroundColor = evento.getAvatar_color();
            String textColor = evento.getAvatar_text_color();
            String avatarURL = evento.getAvatar();
            avatarView.setVisibility(View.VISIBLE);
            avatarView.loadImage(fullname, avatarURL, backgroundColor, textColor);

            // The click reports the position captured at bind time together with the event.
            linearRecycler.setOnClickListener(view -> {
                recyclerViewCallback.onClick(position, evento);
            });

            txtDelete.setOnClickListener(item -> {
                // The loading dialog is dismissed in both onResponse and onFail.
                LoadingDialog.getLoadingDialog(act).show();
                WsCrm.removeEvento(String.valueOf(evento.getEvento_id()), new ApiCallback() {
                    @Override
                    public void onResponse(int httpStatusCode, JSONObject res) {
                        LoadingDialog.getLoadingDialog(act).dismiss();
                        if (httpStatusCode == 200) {
                            try {
                                // Success needs HTTP 200 and status_code 1. A missing status_code
                                // falls to the outer catch and the generic error toast, while a
                                // missing message just stays null.
                                int status_code = res.getInt("status_code");
                                String message = null;
                                try {
                                    message = res.getString("message");
                                } catch (JSONException je) {
                                    je.printStackTrace();
                                }
                                if (status_code == 1) {
                                    // The event is removed by object, then onAction reports the
                                    // removal with the same event.
                                    mEventi.remove(evento);
                                    notifyDataSetChanged();
                                    recyclerViewCallback.onAction(RecyclerViewOnActionEnum.remove, evento);
                                } else {
                                    // Other status codes go with their message to
                                    // Ws.checkWsStatusCode.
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
                    public void onFail(ApiError err) {
                        LoadingDialog.getLoadingDialog(act).dismiss();
                        // Errors with code 999 only close the dialog and show no toast.
                        if(err.getCode() != 999){
                            Toast.makeText(act, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            });
        }
    }
}
