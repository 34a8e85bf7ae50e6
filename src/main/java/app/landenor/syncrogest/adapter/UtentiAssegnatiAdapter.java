/*
 * Backs a ListView of Utente rows with a checkbox, an avatar and a responsible-user icon. The
 * checkbox only reflects each user's isChecked flag, since the adapter attaches no listener to it.
 * Checked rows show the icon, tinted yellow for a responsible user and gray for others. When
 * PermessiUtil reports a superuser, tapping the icon passes the position and user to the callback.
 * Rows are recycled through a ViewHolderItem kept in the view tag, and each bind is reset before
 * it is filled.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.interfaces.UtentiAssegnatiCallBack;
import app.landenor.syncrogest.utils.common.PermessiUtil;
import app.landenor.syncrogest.utils.views.AvatarView;

import java.util.ArrayList;

public class UtentiAssegnatiAdapter extends BaseAdapter {

    private Context context;
    private Activity act;
    private ArrayList<Utente> utenti;
    /**
     * Optional listener for icon taps; it is null-checked at tap time, so a null listener makes
     * the taps do nothing.
     */
    private UtentiAssegnatiCallBack utentiAssegnatiCallBack;

    public UtentiAssegnatiAdapter(Context context, Activity act, ArrayList<Utente> utenti, UtentiAssegnatiCallBack utentiAssegnatiCallBack) {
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
     * Linear scan comparing each long row id with the int id; on duplicates the first match wins,
     * and -1 means no user has that id.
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
        ImageView imgResponsabile;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vista = convertView;
        ViewHolderItem viewHolderItem;

        // A new row is inflated only when no recycled view is supplied; otherwise the cached
        // holder comes from the tag.
        if (convertView == null){
            //Use Custom listitem_utente_checkable layout
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vista = inflater.inflate(R.layout.listitem_utente_checkable, parent, false);

            //Bind ListView Components
            viewHolderItem = new ViewHolderItem();

            viewHolderItem.avatarView   = (AvatarView) vista.findViewById(R.id.avatarView);
            viewHolderItem.utente_nome  = (TextView) vista.findViewById(R.id.li_utente_nome);
            viewHolderItem.utente_icon  = (CheckBox) vista.findViewById(R.id.li_utente_icon);
            viewHolderItem.imgResponsabile  = vista.findViewById(R.id.imgResponsabile);

            vista.setTag(viewHolderItem);
        } else {
            viewHolderItem  = (ViewHolderItem) vista.getTag();
        }

        // The reset that follows runs before the null check, so a null entry shows a blank,
        // unchecked row with the icon hidden.
        Utente utente = utenti.get(position);

        //Reset!
        resetViewElements(viewHolderItem);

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

            // The icon exists only for selected users, because only they can be marked as
            // responsible.
            if (utente.isChecked()){
                //Utente selected
                viewHolderItem.utente_icon.setChecked(true);

                // Made visible explicitly because the reset left it INVISIBLE.
                viewHolderItem.imgResponsabile.setVisibility(View.VISIBLE);
                if (utente.isUtente_responsabile()){
                    viewHolderItem.imgResponsabile.setColorFilter(ContextCompat.getColor(context, R.color.yellowDark), PorterDuff.Mode.SRC_IN);
                } else{
                    viewHolderItem.imgResponsabile.setColorFilter(ContextCompat.getColor(context, R.color.gray), PorterDuff.Mode.SRC_IN);
                }

                // The permission check is built from the context on every bind of a checked row.
                PermessiUtil permessiUtil = new PermessiUtil(context);
                if (permessiUtil.isSuperUser()) {
                    // The lambda holds this bind's position and user, and it is replaced on every
                    // bind of the row, so a recycled view never calls back with an old user.
                    viewHolderItem.imgResponsabile.setOnClickListener(clickedView -> {
                        if (utentiAssegnatiCallBack != null) {
                            utentiAssegnatiCallBack.onClickResponsabile(position, utente);
                        }
                    });
                }
                else viewHolderItem.imgResponsabile.setOnClickListener(null);
            } else {
                //Utente NON selected
                viewHolderItem.utente_icon.setChecked(false);
                viewHolderItem.imgResponsabile.setOnClickListener(null);
                // INVISIBLE, unlike GONE, keeps the icon's space, so names stay aligned whether or
                // not a row is selected.
                viewHolderItem.imgResponsabile.setVisibility(View.INVISIBLE);
                viewHolderItem.imgResponsabile.setOnClickListener(null);
            }

            viewHolderItem.utente_nome.setText(utenteNome);

        }

        return vista;
    }

    /**
     * Resets the name, the checkbox and the icon visibility, but leaves the icon's click listener
     * in place; the branches above set or clear that listener.
     */
    private void resetViewElements(ViewHolderItem viewHolderItem) {
        viewHolderItem.utente_nome.setText("");
        viewHolderItem.utente_icon.setChecked(false);
        viewHolderItem.imgResponsabile.setVisibility(View.INVISIBLE);
    }

    public ArrayList<Utente> getUtenti() {
        return utenti;
    }

    public void setUtenti(ArrayList<Utente> utenti) {
        this.utenti = utenti;
    }
}
