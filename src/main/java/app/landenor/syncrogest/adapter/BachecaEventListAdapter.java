/*
 * Shows calendar activities and CRM events as list rows, each filled from one AttivitaCalendario.
 * The rows come from the list held in mAttivita rather than from ArrayAdapter's own storage, so
 * getItem and getCount read that list, and setEvents swaps it together with the display mode and
 * triggers a redraw. getView inflates a row once, caches its child views in a ViewHolder kept as
 * the view tag, and on every call rewrites date, time, titles, type label, two coloured tags,
 * address and avatar. The mode only decides whether the avatar is shown.
 */
package app.landenor.syncrogest.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.AttivitaCalendario;
import app.landenor.syncrogest.entities.enums.AttivitaBachecaType;
import app.landenor.syncrogest.entities.enums.ModeBachecaAttivita;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.views.AvatarView;

import java.util.List;

public class BachecaEventListAdapter extends ArrayAdapter<AttivitaCalendario> {
    Context mContext;
    ModeBachecaAttivita modeBachecaAttivita;
    private List<AttivitaCalendario> mAttivita;

    public BachecaEventListAdapter(Context context, List<AttivitaCalendario> listino, ModeBachecaAttivita modeBachecaAttivita) {
        // The list is not passed to super, so ArrayAdapter's internal storage stays empty; getItem
        // and getCount are overridden below to read mAttivita, which holds the caller's list
        // reference itself.
        super(context, R.layout.listitem_attivita_bacheca);
        this.mAttivita = listino;
        this.modeBachecaAttivita = modeBachecaAttivita;
        this.mContext = context;
    }

    /**
     * Replaces both the rows and the mode; notifyDataSetChanged makes the list view call getCount
     * and getView again, so the new data and the avatar visibility for the new mode appear.
     */
    public void setEvents(List<AttivitaCalendario> listino, ModeBachecaAttivita modeBachecaAttivita) {
        this.mAttivita = listino;
        this.modeBachecaAttivita = modeBachecaAttivita;
        this.notifyDataSetChanged();
    }

    @Override
    public AttivitaCalendario getItem(int pos) {
        // Indexes mAttivita directly; a position outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return mAttivita.get(pos);
    }

    @Override
    public int getCount() {
        return mAttivita.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        final View result;
        AttivitaCalendario o = getItem(position);

        // Inflating and finding child views happens only for a new row view; a recycled
        // convertView already carries its ViewHolder as tag, so each row view is searched once.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.listitem_attivita_bacheca, parent, false);
            viewHolder.attivita_ragione_sociale = (TextView) convertView.findViewById(R.id.attivita_ragione_sociale);
            viewHolder.attivita_titolo = (TextView) convertView.findViewById(R.id.attivita_titolo);
            viewHolder.attivita_data = (TextView) convertView.findViewById(R.id.attivita_data);
            viewHolder.attivita_indirizzo = (TextView) convertView.findViewById(R.id.attivita_indirizzo);
            viewHolder.attivita_intervento_num = (TextView) convertView.findViewById(R.id.attivita_intervento_num);
            viewHolder.attivita_type = (TextView) convertView.findViewById(R.id.attivita_type);
            viewHolder.attivita_ora = (TextView) convertView.findViewById(R.id.attivita_ora);
            viewHolder.attivita_localita_icon = (ImageView) convertView.findViewById(R.id.attivita_localita_icon);
            viewHolder.avatarView = (AvatarView) convertView.findViewById(R.id.avatarView);
            viewHolder.bacheca_tag = (com.google.android.material.button.MaterialButton) convertView.findViewById(R.id.bacheca_tag);
            viewHolder.bacheca_tag2 = (com.google.android.material.button.MaterialButton) convertView.findViewById(R.id.bacheca_tag2);


            convertView.setTag(viewHolder);
            result = convertView;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        // Every field below is written on each call, because a recycled view still shows the
        // values of the item it displayed before.
        viewHolder.attivita_data.setText(o.getData().toString("dd/MM/yyyy"));
        viewHolder.attivita_intervento_num.setText(o.getContatoreIntervento());


        // Two non-null, non-blank times give a range, e.g. "09:00" and "10:30" show "09:00 >
        // 10:30"; otherwise a non-null start is shown alone, even if blank, and with no start the
        // field is cleared.
        if (o.getOraInizio() != null && o.getOraFine() != null && !o.getOraInizio().trim().isEmpty() && !o.getOraFine().trim().isEmpty()) {
            viewHolder.attivita_ora.setText(o.getOraInizio() + " > " + o.getOraFine());
        } else if (o.getOraInizio() != null) {
            viewHolder.attivita_ora.setText(o.getOraInizio());
        } else {
            viewHolder.attivita_ora.setText("");
        }

        viewHolder.attivita_ragione_sociale.setText(o.getRagioneSociale());
        viewHolder.attivita_titolo.setText(o.getTitolo());

        // Activities get the maintenance icon, a first tag with their state coloured by
        // stato_colore and a second tag with their priority coloured by priorita_colore.
        if (o.getType() == AttivitaBachecaType.ATTIVITA) {
            viewHolder.attivita_type.setText(mContext.getString(R.string.attivita));
            Drawable drawable = this.getContext().getResources().getDrawable(R.drawable.icons8_maintenance_50_min);
            viewHolder.attivita_type.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            // The tag is made visible first because a recycled row may have hidden it. Any
            // failure, such as a null colour or text or a colour string Color.parseColor rejects,
            // lands in the catch and hides the tag instead of breaking the row.
            try {
                viewHolder.bacheca_tag.setVisibility(View.VISIBLE);
                int[] colors = AppUtility.getColorArray(o.getStato_colore());
                ColorStateList colorStateList = new ColorStateList(AppUtility.getDefaultColorState(), colors);
                viewHolder.bacheca_tag.setStrokeColor(colorStateList);
                viewHolder.bacheca_tag.setStrokeWidth(2);
                // The background prefixes the colour with alpha 1A: "#FF8800" becomes "#1AFF8800",
                // the same hue at about 10% opacity, while the stroke uses the full colour.
                viewHolder.bacheca_tag.setBackgroundColor(Color.parseColor("#1A" + o.getStato_colore().replace("#", "")));
                viewHolder.bacheca_tag.setText(o.getStato().toLowerCase());
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.bacheca_tag.setVisibility(View.GONE);
            }
            try {
                int[] colors = AppUtility.getColorArray(o.getPriorita_colore());
                ColorStateList colorStateList = new ColorStateList(AppUtility.getDefaultColorState(), colors);
                // Here visibility is set only after the colour array is built, so a failure in
                // getColorArray goes straight to the catch and the tag stays hidden.
                viewHolder.bacheca_tag2.setVisibility(View.VISIBLE);
                viewHolder.bacheca_tag2.setStrokeColor(colorStateList);
                viewHolder.bacheca_tag2.setStrokeWidth(2);
                viewHolder.bacheca_tag2.setBackgroundColor(Color.parseColor("#1A" + o.getPriorita_colore().replace("#", "")));
                viewHolder.bacheca_tag2.setText(o.getPriorita().toLowerCase());
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.bacheca_tag2.setVisibility(View.GONE);
            }
        } else if (o.getType() == AttivitaBachecaType.EVENTO) {
            // CRM events use the uppercased CRM label and the handshake icon; the first tag shows
            // the event type in tipologia_colore, the second the opportunity state coloured with
            // stato_colore.
            viewHolder.attivita_type.setText(mContext.getString(R.string.crm).toUpperCase());
            Drawable drawable = this.getContext().getResources().getDrawable(R.drawable.icons8_handshake_50_min);
            viewHolder.attivita_type.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            String tipologia = o.getTipologia();

            try {
                viewHolder.bacheca_tag.setVisibility(View.VISIBLE);
                int[] colors = AppUtility.getColorArray(o.getTipologia_colore());
                ColorStateList colorStateList = new ColorStateList(AppUtility.getDefaultColorState(), colors);
                viewHolder.bacheca_tag.setStrokeColor(colorStateList);
                viewHolder.bacheca_tag.setStrokeWidth(2);
                viewHolder.bacheca_tag.setBackgroundColor(Color.parseColor("#1A" + o.getTipologia_colore().replace("#", "")));
                viewHolder.bacheca_tag.setText(tipologia.toLowerCase());
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.bacheca_tag.setVisibility(View.GONE);
            }

            try {
                int[] colors = AppUtility.getColorArray(o.getStato_colore());
                ColorStateList colorStateList = new ColorStateList(AppUtility.getDefaultColorState(), colors);
                viewHolder.bacheca_tag2.setVisibility(View.VISIBLE);
                viewHolder.bacheca_tag2.setStrokeColor(colorStateList);
                viewHolder.bacheca_tag2.setStrokeWidth(2);
                viewHolder.bacheca_tag2.setBackgroundColor(Color.parseColor("#1A" + o.getStato_colore().replace("#", "")));
                viewHolder.bacheca_tag2.setText(o.getOpportunitaStatoEvento().toLowerCase());
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.bacheca_tag2.setVisibility(View.GONE);
            }
        }

        // A non-empty address is shown with the location icon; otherwise the icon is hidden and
        // the line shows the commessa title. isEmpty is called directly, so a null address throws
        // NullPointerException.
        if (!o.getIndirizzo().isEmpty()) {
            viewHolder.attivita_indirizzo.setText(o.getIndirizzo());
            viewHolder.attivita_localita_icon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.attivita_localita_icon.setVisibility(View.GONE);
            viewHolder.attivita_indirizzo.setText(o.getCommessaTitolo());
        }

        String fullname = o.getFullname();
        String avatar_color = o.getAvatar_color();
        String avatar_text_color = o.getAvatar_text_color();
        String avatar = o.getAvatar();

        // A null mode is treated like MY and hides the avatar; any other mode shows it, loaded
        // from the person's name, image and colours.
        if (modeBachecaAttivita == null || modeBachecaAttivita == ModeBachecaAttivita.MY) {
            viewHolder.avatarView.setVisibility(View.GONE);
        } else {
            viewHolder.avatarView.setVisibility(View.VISIBLE);
            viewHolder.avatarView.loadImage(fullname, avatar, avatar_color, avatar_text_color);
        }
        return result;
    }

    /**
     * Holds the row's child views so recycled rows skip findViewById; one instance is created per
     * inflated row and stored as its tag.
     */
    private class ViewHolder {
        TextView attivita_intervento_num;
        TextView attivita_data;
        TextView attivita_ragione_sociale;
        TextView attivita_indirizzo;
        TextView attivita_titolo;
        TextView attivita_type;
        TextView attivita_ora;
        com.google.android.material.button.MaterialButton bacheca_tag;
        com.google.android.material.button.MaterialButton bacheca_tag2;
        ImageView attivita_localita_icon;
        AvatarView avatarView;
    }
}
