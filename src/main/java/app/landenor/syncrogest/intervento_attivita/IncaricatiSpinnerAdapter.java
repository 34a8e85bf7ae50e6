/*
 * Spinner adapter for choosing an assigned user. Drop-down rows show each Utente's name and
 * avatar, and a tap on a row notifies an optional listener, selects that position and closes the
 * popup itself. Counts and items come from the Utente list given to the constructor, not from
 * ArrayAdapter's own storage, which stays empty.
 */
package app.landenor.syncrogest.intervento_attivita;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.utils.views.AvatarView;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Adapter used for displaying the Incaricati spinner
 */
public class IncaricatiSpinnerAdapter extends ArrayAdapter<String> {

    private List<Utente> itemList;
    Spinner spinner;
    LayoutInflater inflater;
    AvatarView avatarView;

    public IncaricatiSpinnerAdapter(Context context, Spinner spinner, List<Utente> itemList) {
        super(context, R.layout.itemlist_attivita_intervento_incaricato);
        this.itemList = itemList;
        this.spinner = spinner;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns a freshly inflated row each time without binding any Utente data to it.
     */
    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        return inflater.inflate(R.layout.itemlist_attivita_intervento_incaricato, arg2, false);
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; with a null Utente the row keeps whatever it
        // showed before, apart from the click listener.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.itemlist_attivita_intervento_incaricato, parent, false);
        TextView textView = convertView.findViewById(R.id.text);
        final Utente item = itemList.get(position);

        if (item != null) {
            // The field is overwritten on every call, so it only holds the avatar of the last
            // bound row.
            avatarView = convertView.findViewById(R.id.avatarView);
            if (textView != null && item.getUtenteNome() != null)
                textView.setText(item.getUtenteNome());

            final String avatar = item.getAvatar();
            final String avatarColor = item.getAvatarColor();
            final String avatarTextColor = item.getAvatarTextColor();
            final String nome = item.getUtenteNome();

            avatarView.loadImage(nome, avatar, avatarColor, avatarTextColor);
        }

        // The listener is called before the selection changes, and the popup is closed by hand
        // because this click listener takes the row's tap.
        convertView.setOnClickListener(v -> {
            if (onItemClickedListener != null)
                onItemClickedListener.onItemClick(itemList.get(position), position);
            spinner.setSelection(position);
            spinner.clearDisappearingChildren();
            hideSpinnerDropDown(spinner);
        });
        return convertView;
    }

    /**
     * Calls Spinner's protected onDetachedFromWindow through reflection, which dismisses a showing
     * popup; any reflection failure is only printed.
     */
    public static void hideSpinnerDropDown(Spinner spinner) {
        try {
            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            method.invoke(spinner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the spinner shows no rows.
        return (itemList == null) ? 0 : itemList.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the Utente's toString(), or null for a null list or a position outside 0 to
        // size-1.
        return (itemList == null || itemList.size() <= position || position < 0) ? null : itemList.get(position).toString();
    }

    // ITEM CLICK INTERFACES
    OnUtentiAssegnatiClicked onItemClickedListener = null;

    public OnUtentiAssegnatiClicked getOnItemClickedListener() {
        return onItemClickedListener;
    }

    public void setOnItemClickedListener(OnUtentiAssegnatiClicked onItemClickListener) {
        this.onItemClickedListener = onItemClickListener;
    }

    public interface OnUtentiAssegnatiClicked {
        void onItemClick(Utente it, int position);
    }
}
