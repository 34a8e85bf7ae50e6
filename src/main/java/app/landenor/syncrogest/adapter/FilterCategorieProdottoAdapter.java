/*
 * Shows a filterable, checkable list of CategoriaProdotto names. Filtering keeps the categories
 * whose name contains the query, ignoring case, and an empty query brings back the whole list.
 * publishResults saves the id of the checked row, swaps in the new list, clears the choices and
 * notifies. The observer set up in the constructor then scrolls to that id's row and checks it
 * again, if the row is still present.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.CategoriaProdotto;

import java.util.ArrayList;
import java.util.Locale;

public class FilterCategorieProdottoAdapter extends BaseAdapter implements Filterable {

    /**
     * List being displayed. It starts as the same reference as source and is replaced by each
     * filter pass.
     */
    private ArrayList<CategoriaProdotto> categorie;
    /**
     * Full list, assigned only in the constructor; every query runs against all of it.
     */
    private ArrayList<CategoriaProdotto> source;
    private ListView listview;
    /**
     * Id of the last checked category, kept across filter passes. It starts at 0 before any check
     * is saved.
     */
    private int checked_id;

    private Activity act;

    static class ViewHolderItem {

        TextView text;
        CheckBox icon;
    }

    public FilterCategorieProdottoAdapter(Activity act, ArrayList<CategoriaProdotto> values, ListView listview) {
        this.act = act;
        this.source = values;
        this.categorie = values;
        this.listview = listview;
        this.checked_id = 0;

        // Fires on each notifyDataSetChanged, so it sees the list that publishResults has just
        // installed.
        registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {

                int position = getPositionById(checked_id);

                if (position != -1) {

                    /* set the old position at the listview */
                    listview.setSelectionFromTop(position, 100);
                    // Re-checks the row, because publishResults cleared every choice before
                    // notifying.
                    listview.setItemChecked(position, true);
                }
            }
        });
    }

    @Override
    public int getCount() {

        // A null list is reported as empty.
        if (categorie != null) {

            return categorie.size();

        } else {

            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return categorie.get(position);
    }

    @Override
    public long getItemId(int position) {
        return categorie.get(position).getId();
    }

    /**
     * Linear scan that returns the first position whose item id matches, or -1 when none does.
     * Example: ids [2, 5, 5] and id 5 give 1.
     */
    public int getPositionById(int id) {

        int pos = -1;

        for (int i = 0; i < categorie.size(); i++) {

            if ( getItemId(i) == id ) {

                pos = i;
                break;
            }
        }

        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderItem vh = null;

        // A row is inflated and its holder built only when no recycled view is passed in.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_checkable_categorie, parent, false);

            vh = new ViewHolderItem();
            vh.text = (TextView) convertView.findViewById(R.id.text);
            vh.icon = (CheckBox) convertView.findViewById(R.id.icon);
            convertView.setTag(vh);

        } else {

            vh = (ViewHolderItem) convertView.getTag();
        }

        CategoriaProdotto categoria = categorie.get(position);

        if (categoria != null) {

            // Clears the text so a reused row shows nothing rather than an earlier name when
            // getNome is null.
            resetViewElements(vh);

            if (categoria.getNome() != null) {

                vh.text.setText(categoria.getNome());
            }
        }

        return convertView;
    }

    private void resetViewElements(ViewHolderItem vh) {

        vh.text.setText("");
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                final FilterResults oReturn = new FilterResults();
                final ArrayList<CategoriaProdotto> results = new ArrayList<>();

                // A null or empty query publishes source itself, so every category is listed
                // again.
                if ((constraint != null) &&  (constraint.length() != 0)) {
                    for (CategoriaProdotto g : source) {

                        // Categories without a name are left out of any non-empty result.
                        if (g.getNome() == null) {
                            continue;
                        }

                        // Both strings are upper-cased in the default locale, making the substring
                        // test case-insensitive. Example: "Vernici" and query "nic" become
                        // "VERNICI" and "NIC", so the category is kept.
                        String nome = g.getNome().toUpperCase(Locale.getDefault());
                        String constr = constraint.toString().toUpperCase(Locale.getDefault());

                        if (nome.contains(constr)) {
                            results.add(g);
                        }
                    }

                    oReturn.values = results;
                    oReturn.count = results.size();

                } else {

                    oReturn.values = source;
                    oReturn.count = source.size();
                }

                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults oResults) {

                // Read while the old list is still displayed, so the position refers to the item
                // the user checked.
                int i = listview.getCheckedItemPosition();

                // getItemId is called only for a position that lies inside the list currently
                // shown.
                if (i != AbsListView.INVALID_POSITION && i < getCount()) {

                    checked_id = (int) getItemId(i);
                }

                // The values come from performFiltering, which always stores an ArrayList of
                // CategoriaProdotto.
                categorie = (ArrayList<CategoriaProdotto>) oResults.values;
                // Old positions would check the wrong rows in the new list, so they are dropped;
                // the observer restores the check by id.
                listview.clearChoices();
                notifyDataSetChanged();
            }
        };
    }
}
