/*
 * Backs a checkable ListView of users, showing each user's id, name and city, with a name filter
 * that keeps the checked user checked. publishResults records the checked user's id, swaps in the
 * filtered list, clears the choices and notifies. The constructor's observer then maps the id back
 * to a position, re-checks that row and scrolls to it. The full source list is only read; the
 * displayed list reference changes.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Utente;

import java.util.ArrayList;
import java.util.Locale;

public class FilterUtentiAdapter extends BaseAdapter implements Filterable {
    private Activity act;
    private ArrayList<Utente> source;
    /**
     * Users currently shown. It starts as the same object as source and is replaced on every
     * filter publish.
     */
    private ArrayList<Utente> utenti;
    private ListView listview;
    /**
     * getUtenteID of the last checked user, kept across filter runs. It starts at 0, so before a
     * check is captured only a user with id 0 would be restored.
     */
    private int checked_id;

    public FilterUtentiAdapter(Activity act, ArrayList<Utente> source, ListView listview) {
        this.act = act;
        this.source = source;
        this.utenti = source;
        this.listview = listview;
        checked_id = 0;

        // Triggered by notifyDataSetChanged after choices have been cleared. It restores the check
        // and scroll position only when the remembered user is in the filtered list.
        this.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                int position = getPositionById(checked_id);
                if (position != -1) {
                    // Scrolls so the restored row sits 100 pixels from the top of the list.
                    listview.setSelectionFromTop(position, 100);
                    listview.setItemChecked(position, true);
                }
            }
        });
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
     * Returns the first position whose getUtenteID equals id, or -1 if none matches. For users 10,
     * 12, 15, id 15 gives 2.
     */
    public int getPositionById(int id) {
        int ret = -1;
        for (int i = 0; i < utenti.size(); i++) {
            if (getItemId(i) == id) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;
        // General ListView optimization code.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_checkable, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            viewHolder.icon = (CheckBox) convertView.findViewById(R.id.icon);
            viewHolder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
            viewHolder.prodotto_num = (TextView) convertView.findViewById(R.id.prodotto_num);
            viewHolder.layout_yellow = (RelativeLayout) convertView.findViewById(R.id.layout_yellow);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolderItem) convertView.getTag();

        // The highlight layout is hidden on every bind, so a recycled view never carries it over.
        viewHolder.layout_yellow.setVisibility(View.GONE);

        Utente item = utenti.get(position);
        if (item != null) {
            // reset view elements
            resetViewElements(viewHolder);
            viewHolder.prodotto_num.setVisibility(View.VISIBLE);
            // Shows the numeric user id on every non-null row.
            viewHolder.prodotto_num.setText(String.valueOf(item.getUtenteID()));
            // A null name leaves the text empty from the reset above.
            if (item.getUtenteNome() != null)
                viewHolder.text.setText(item.getUtenteNome());
            // The subtitle is hidden when the city is null, so recycled rows do not keep an old
            // city; it is shown again when one exists.
            if (item.getCity() != null) {
                viewHolder.subTitle.setText(item.getCity());
                viewHolder.subTitle.setVisibility(View.VISIBLE);
            } else viewHolder.subTitle.setVisibility(View.GONE);

        }
        return convertView;
    }

    /**
     * Reset view elements. We need this because we are reusing the Views
     */
    private void resetViewElements(ViewHolderItem viewHolder) {
        viewHolder.text.setText("");
    }

    static class ViewHolderItem {
        TextView text;
        CheckBox icon;
        RelativeLayout layout_yellow;
        TextView prodotto_num;
        TextView subTitle;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults results = new FilterResults();
                // An empty or null query returns source itself, which lists every user.
                if (constraint == null || constraint.length() == 0) {
                    results.values = source;
                    results.count = source.size();
                } else {
                    ArrayList<Utente> arrayListUtente = new ArrayList<>();
                    for (Utente u : source) {
                        // Case-insensitive substring match on the user name in the device locale.
                        // For example, "ros" matches "Rossi" because both become uppercase. Users
                        // with a null name never match, and the city and id are not searched.
                        if (u.getUtenteNome() != null && (u.getUtenteNome().toUpperCase(Locale.getDefault())).contains(constraint.toString().toUpperCase(Locale.getDefault()))) {
                            arrayListUtente.add(u);
                        }
                    }
                    results.values = arrayListUtente;
                    results.count = arrayListUtente.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Captured before the list changes, because the choices are cleared below.
                // When nothing is checked, the previous id stays.
                int before = listview.getCheckedItemPosition();
                if (before != -1) {
                    int id = (int) getItemId(before);
                    checked_id = id;
                }
                utenti = (ArrayList<Utente>) results.values;
                // Checked positions refer to the previous list, so they are cleared; the notify
                // that follows lets the observer re-check by id.
                listview.clearChoices();
                notifyDataSetChanged();
            }
        };
    }
}
