/*
 * Backs a ListView of checkable Utente rows for assigning users to a ticket. getView recycles rows
 * through a ViewHolderItem kept in the view tag, detaches the old checkbox listener, resets the
 * row and then fills it from the user. The checkbox is interactive only when a callback was
 * supplied. A toggle writes the new state into the user with setChecked and then reports the
 * position and user to the callback. The list is held by reference, and setUtenti swaps it without
 * notifying.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.interfaces.UtentiAssegnatiTicketCallBack;
import app.landenor.syncrogest.utils.views.AvatarView;

import java.util.ArrayList;

public class UtentiAssegnatiTicketAdapter extends BaseAdapter {

    private Context context;
    private Activity act;
    private ArrayList<Utente> utenti;
    /**
     * When null, the checkboxes are rendered disabled, so the list becomes read-only.
     */
    private UtentiAssegnatiTicketCallBack utentiAssegnatiCallBack;

    public UtentiAssegnatiTicketAdapter(Context context, Activity act, ArrayList<Utente> utenti, UtentiAssegnatiTicketCallBack utentiAssegnatiCallBack) {
        this.context    = context;
        this.act        = act;
        this.utenti     = utenti;
        this.utentiAssegnatiCallBack = utentiAssegnatiCallBack;
    }

    @Override
    public int getCount() {
        return utenti.size();
    }

    @Override
    public Object getItem(int position) {
        return utenti.get(position);
    }

    @Override
    public long getItemId(int position) {
        return utenti.get(position).getUtenteID();
    }

    /**
     * Linear scan by user id; it returns the first matching position, or -1 when no user has that
     * id.
     */
    public int getPositionById(int id) {
        for (int i=0; i < utenti.size(); i++) {
            if (this.getItemId(i) == id) return i;
        }
        return -1;
    }

    static class ViewHolderItem{
        AvatarView avatarView;
        TextView utente_nome;
        CheckBox utente_icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vista = convertView;
        ViewHolderItem viewHolderItem;

        // Inflation happens only when no recycled view is passed in; otherwise the holder cached
        // in the tag is reused.
        if (convertView == null){
            //Use Custom listitem_utente_checkable_ticket layout
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vista = inflater.inflate(R.layout.listitem_utente_checkable_ticket, parent, false);

            //Bind ListView Components
            viewHolderItem = new ViewHolderItem();

            viewHolderItem.avatarView   = (AvatarView) vista.findViewById(R.id.avatarView);
            viewHolderItem.utente_nome  = (TextView) vista.findViewById(R.id.li_utente_nome);
            viewHolderItem.utente_icon  = (CheckBox) vista.findViewById(R.id.li_utente_icon);

            vista.setTag(viewHolderItem);
        } else {
            viewHolderItem  = (ViewHolderItem) vista.getTag();
        }

        Utente utente = utenti.get(position);

        //Detach the listener of a recycled row so the reset does not touch its previous Utente
        viewHolderItem.utente_icon.setOnCheckedChangeListener(null);

        //Reset!
        resetViewElements(viewHolderItem);

        // For a null entry the row stays reset and no listener is attached, so toggling it does
        // nothing.
        if (utente != null) {

            String utenteNome       = utente.getUtenteNome();
            String avatar_url       = utente.getUtenteAvatar();
            String avatar_bg_color  = utente.getUtenteAvatarColor();
            String avatar_txt_color = utente.getUtenteAvatarTextColor();

            /* TODO
             * Modificare la gestione degli stored data in fase di login + loadImage per potere
             * caricare le immagini offline andando ad interrogare il profile repository
             */
            viewHolderItem.avatarView.loadImage(utenteNome, avatar_url, avatar_bg_color, avatar_txt_color);

            // Enabled, focusable and clickable are all switched together, so without a callback
            // the box can neither be tapped nor focused.
            if (utentiAssegnatiCallBack != null) {
                viewHolderItem.utente_icon.setEnabled(true);
                viewHolderItem.utente_icon.setFocusable(true);
                viewHolderItem.utente_icon.setClickable(true);

            } else {
                viewHolderItem.utente_icon.setEnabled(false);
                viewHolderItem.utente_icon.setFocusable(false);
                viewHolderItem.utente_icon.setClickable(false);
            }

            // The checked state is set before the listener below is attached, so restoring it does
            // not fire the callback.
            if (utente.isChecked()){
                //Utente selected
                viewHolderItem.utente_icon.setChecked(true);
            } else {
                //Utente NON selected
                viewHolderItem.utente_icon.setChecked(false);
            }

            // With a null callback the box is disabled above, so user taps do not reach this
            // lambda; a tap updates the model first so the callback sees the new state.
            viewHolderItem.utente_icon.setOnCheckedChangeListener((buttonView, isChecked) -> {
                utente.setChecked(isChecked);
                utentiAssegnatiCallBack.onClickUtente(position, utente);
            });

            viewHolderItem.utente_nome.setText(utenteNome);

        }

        return vista;
    }

    /**
     * Clearing the check here is safe only because the listener was detached just before this
     * call.
     */
    private void resetViewElements(ViewHolderItem viewHolderItem) {
        viewHolderItem.utente_nome.setText("");
        viewHolderItem.utente_icon.setChecked(false);
    }

    public ArrayList<Utente> getUtenti() {
        return utenti;
    }

    public void setUtenti(ArrayList<Utente> utenti) {
        this.utenti = utenti;
    }
}
