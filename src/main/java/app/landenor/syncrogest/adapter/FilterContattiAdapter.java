/*
 * Filters contacts by first name or surname and republishes the matching subset, restoring the
 * checked contact afterwards. publishResults reads the ListView's checked position against the old
 * list, swaps contatti, clears the choices and notifies. The observer registered in the
 * constructor then looks up the saved id in the new list, checks that row and scrolls to it.
 * Filtering always reads from source, so each search starts from the full list rather than
 * narrowing the previous result.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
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
import app.landenor.syncrogest.entities.Contatto;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Searchable single-choice list of Contatto rows. source holds the full list and contatti holds
 * the visible one. The checked row is kept by id so that filtering does not lose it.
 */
public class FilterContattiAdapter extends BaseAdapter implements Filterable {

    private Activity act;
    private ArrayList<Contatto> source;
    static class ViewHolderItem {
        TextView text;
        CheckBox icon;
        TextView subTitle;
        TextView prodotto_num;
        RelativeLayout layout_yellow;
    }
    private ArrayList<Contatto> contatti;
    private ListView listview;
    /**
     * Survives a search that hides the checked contact, because publishResults only overwrites it
     * when a row is checked. Clearing the search therefore re-checks that contact.
     */
    private int checked_id;

    public FilterContattiAdapter(Activity a, ArrayList<Contatto> c, ListView lv) {
        this.act = a;
        this.source = c;
        this.contatti = c;
        this.listview = lv;
        this.checked_id = 0;

        // Ricordarsi la posizione del checked anche se la lista viene filtrata
        registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                // At this point contatti already holds the new list, so the position found here is
                // valid for the rows being shown. The row is placed 100 pixels below the list's
                // top.
                int pos = getPositionById(checked_id);
                if(pos != -1) {
                    listview.setSelectionFromTop(pos,100);
                    listview.setItemChecked(pos, true);
                }
            }
        });
    }

    public int getCount() {
        // A null contatti list is reported as zero rows.
        return contatti != null ? contatti.size() : 0;
    }

    public Object getItem(int position) {
        return contatti.get(position);
    }

    public long getItemId(int position) {
        return contatti.get(position).getContattoId();
    }

    /**
     * Returns the first position whose contact id equals id, or -1 when the contact is not in the
     * visible list.
     */
    public int getPositionById(int id) {
        int ret = -1;
        for(int i = 0; i < contatti.size(); i++) {
            if (getItemId(i) == id) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem o = null;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.listitem_checkable, parent, false);
            o = new ViewHolderItem();

            o.text = (TextView) convertView.findViewById(R.id.text);
            o.icon = (CheckBox) convertView.findViewById(R.id.icon);
            o.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
            o.prodotto_num = (TextView) convertView.findViewById(R.id.prodotto_num);
            o.layout_yellow = (RelativeLayout) convertView.findViewById(R.id.layout_yellow);

            convertView.setTag(o);
        } else {
            o = (ViewHolderItem) convertView.getTag();
        }

        Contatto a = contatti.get(position);
        // The highlighted band is hidden on every row before the item is even checked for null.
        o.layout_yellow.setVisibility(View.GONE);

        if (a != null) {
            // Clears the title left over from a recycled row, so a contact without both names
            // shows a blank title.
            resetViewElements(o);

            o.prodotto_num.setVisibility(View.VISIBLE);
            o.prodotto_num.setText(String.valueOf(a.getContattoContatore()));

            String full_name = "";

            // The full name is built only when both first name and surname are set, and the prefix
            // is optional. Prefix "P", name "N" and surname "S" give "P N S", and without a prefix
            // they give "N S".
            if (a.getContattoNome() != null && a.getContattoCognome() != null) {
                if (a.getContattoPrefisso() != null) {
                    full_name = a.getContattoPrefisso() + " ";
                }

                full_name += a.getContattoNome() + " " + a.getContattoCognome();

                o.text.setText(full_name);
            } else {
                o.text.setText("");
            }

            o.subTitle.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void resetViewElements(ViewHolderItem o) {
        o.text.setText("");
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Runs on a worker thread. For example, constraint "an" keeps a contact whose surname
            // contains "AN" once uppercased, even if the first name does not. An empty or null
            // constraint republishes source itself.
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null && constraint.length() != 0) {
                    ArrayList<Contatto> ft = new ArrayList<>();
                    for (Contatto item : source) {
                        // Matches on first name or surname, case-insensitively in the default
                        // locale. A null first name or surname never matches.
                        if ((item.getContattoNome() != null && item.getContattoNome().toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))) ||
                                (item.getContattoCognome() != null && item.getContattoCognome().toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault())))) {
                            ft.add(item);
                        }
                    }
                    filterResults.values = ft;
                    filterResults.count = ft.size();
                } else {
                    filterResults.values = source;
                    filterResults.count = source.size();
                }
                return filterResults;
            }

            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // Saves the checked contact's id before the list is swapped and the
                // positions change.
                int pos = listview.getCheckedItemPosition();
                if(pos != -1)
                    checked_id = (int)getItemId(pos);

                contatti = (ArrayList<Contatto>) filterResults.values;

                // Drops the stale checked position; the observer fired by notifyDataSetChanged
                // puts the check back at the saved id's new position.
                listview.clearChoices();

                notifyDataSetChanged();
            }
        };
    }
}
