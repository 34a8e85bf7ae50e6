/*
 * Fills a ListView with Utente rows showing an avatar, a name and a flag icon for a responsible
 * user. getView uses the convertView pattern: a new row is inflated only when none is recycled,
 * and its looked-up views are cached in a ViewHolderItem stored as the view's tag. Each bind
 * clears the name, loads the avatar from the user's name, URL and colours, and shows or hides the
 * icon. The list is held by reference, and setUtenti swaps it without notifying.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.utils.views.AvatarView;

import java.util.ArrayList;

public class UtentiAdapter extends BaseAdapter {

    private Context context;
    private Activity act;
    private ArrayList<Utente> utenti;

    public UtentiAdapter(Context context, Activity act, ArrayList<Utente> utenti) {
        this.context = context;
        this.act = act;
        this.utenti = utenti;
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
        // The user id, cast to long, serves as the row id.
        return (long) utenti.get(position).getUtenteID();
    }

    /**
     * Stored in the row's tag so that a recycled row skips the findViewById lookups.
     */
    static class ViewHolderItem{
        AvatarView avatarView;
        TextView utente_nome;
        ImageView imgResponsabile;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vista = convertView;
        ViewHolderItem viewHolderItem;

        // Inflation happens only for a fresh row; a recycled row reuses its tagged holder.
        if (convertView == null){
            //Use Custom listitem_utente layout
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vista = inflater.inflate(R.layout.listitem_utente, parent, false);

            //Bind ListView Components
            viewHolderItem = new ViewHolderItem();

            viewHolderItem.avatarView   = vista.findViewById(R.id.avatarView);
            viewHolderItem.utente_nome  = vista.findViewById(R.id.li_utente_nome);
            viewHolderItem.imgResponsabile  = vista.findViewById(R.id.imgResponsabile);

            vista.setTag(viewHolderItem);
        } else {
            viewHolderItem  = (ViewHolderItem) vista.getTag();
        }

        Utente utente = utenti.get(position);

        // For a null entry nothing is set, so a recycled row keeps whatever it last showed.
        if (utente != null) {

            resetViewElements(viewHolderItem);

            String utenteNome       = utente.getUtenteNome();
            String avatar_url       = utente.getUtenteAvatar();
            String avatar_bg_color  = utente.getUtenteAvatarColor();
            String avatar_txt_color = utente.getUtenteAvatarTextColor();

            // SRC_IN recolours the icon's opaque pixels with yellowDark while keeping its alpha
            // shape.
            if (utente.isUtente_responsabile()){
                viewHolderItem.imgResponsabile.setVisibility(View.VISIBLE);
                viewHolderItem.imgResponsabile.setColorFilter(ContextCompat.getColor(context, R.color.yellowDark), PorterDuff.Mode.SRC_IN);

            } else{
                // GONE removes the icon from layout for non-responsible users, so the row's other
                // views take its space.
                viewHolderItem.imgResponsabile.setVisibility(View.GONE);
            }

            /* TODO
            * Modificare la gestione degli stored data in fase di login + loadImage per potere
            * caricare le immagini offline andando ad interrogare il profile repository
            */
            viewHolderItem.avatarView.loadImage(utenteNome, avatar_url, avatar_bg_color, avatar_txt_color);

            viewHolderItem.utente_nome.setText(utenteNome);

        }

        return vista;
    }

    /**
     * Only the name is cleared here; the icon visibility is set in both branches above, so it
     * needs no reset.
     */
    private void resetViewElements(ViewHolderItem viewHolderItem) {
        viewHolderItem.utente_nome.setText("");
    }

    public ArrayList<Utente> getUtenti() {
        return utenti;
    }

    public void setUtenti(ArrayList<Utente> utenti) {
        this.utenti = utenti;
    }
}
