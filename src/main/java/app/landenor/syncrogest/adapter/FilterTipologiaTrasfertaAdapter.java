/*
 * Backs a checkable ListView of TipologiaTrasferta names that a text query can narrow while the
 * checked row is kept. The Filter builds a subset of source, and publishResults swaps that subset
 * in and clears the list's choices. notifyDataSetChanged then fires the observer registered in the
 * constructor, which finds the remembered id in the new list and re-checks that row and scrolls to
 * it. source itself never changes; only the displayed list reference is replaced.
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
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.TipologiaTrasferta;

import java.util.ArrayList;
import java.util.Locale;

public class FilterTipologiaTrasfertaAdapter extends BaseAdapter implements Filterable {
    private Activity act;
    private ArrayList<TipologiaTrasferta> source;
    /**
     * Rows currently shown, which every position-based method reads. It starts as the same list
     * object as source, and after each filter run it is either source again or a newly built
     * subset.
     */
    private ArrayList<TipologiaTrasferta> tipologiaTrasfertaArrayList;
    private ListView listview;
    /**
     * Id of the last checked row, carried across filter runs because positions shift. It starts at
     * 0, so before any check is captured the observer looks for a row whose id is 0.
     */
    private int checked_id;

    public FilterTipologiaTrasfertaAdapter(Activity act, ArrayList<TipologiaTrasferta> source, ListView listview) {
        this.act = act;
        this.source = source;
        this.tipologiaTrasfertaArrayList = source;
        this.listview = listview;
        checked_id = 0;

        // Runs on every notifyDataSetChanged, including the one in publishResults after
        // clearChoices has removed all checks. The remembered row is restored only if it survived
        // the filter; otherwise nothing stays checked.
        this.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                int position = getPositionById(checked_id);
                if (position != -1) {
                    // Scrolls so the restored row sits 100 pixels below the top edge of the list.
                    listview.setSelectionFromTop(position, 100);
                    listview.setItemChecked(position, true);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return tipologiaTrasfertaArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return tipologiaTrasfertaArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return tipologiaTrasfertaArrayList.get(position).getId();
    }

    /**
     * Linear scan for the first row whose id equals id, returning -1 when none matches or the list
     * is empty. For rows with ids 4, 9, 2, id 9 gives position 1.
     */
    public int getPositionById(int id) {
        int ret = -1;
        for (int i = 0; i < tipologiaTrasfertaArrayList.size(); i++) {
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
            convertView = inflater.inflate(R.layout.listitem_checkable_stato, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            viewHolder.icon = (CheckBox) convertView.findViewById(R.id.icon);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolderItem) convertView.getTag();

        TipologiaTrasferta item = tipologiaTrasfertaArrayList.get(position);
        if (item != null) {
            // reset view elements
            resetViewElements(viewHolder);
            // A null name is shown as an empty row.
            if (item.getNome() != null) {
                String nome = item.getNome();
                viewHolder.text.setText(nome);
            }
            else
                viewHolder.text.setText("");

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
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Remembers the checked row's id here, before publishResults clears the choices. A
                // position of -1 means nothing is checked, and the previous id is kept.
                int before = listview.getCheckedItemPosition();
                if (before != -1) {
                    int id = (int) getItemId(before);
                    checked_id = id;
                }
                final FilterResults results = new FilterResults();
                // A null or empty query returns source itself, not a copy, which restores every
                // row.
                if (constraint == null || constraint.length() == 0) {
                    results.values = source;
                    results.count = source.size();
                } else {
                    ArrayList<TipologiaTrasferta> arrayListTipologiaTrasferta = new ArrayList<>();
                    for (TipologiaTrasferta u : source) {
                        // Case-insensitive substring match in the device locale. The query "tra"
                        // becomes "TRA" and matches a name "Trasferta" ("TRASFERTA"). A row with a
                        // null name never matches.
                        if (u.getNome() != null && (u.getNome().toUpperCase(Locale.getDefault())).contains(constraint.toString().toUpperCase(Locale.getDefault()))) {
                            arrayListTipologiaTrasferta.add(u);
                        }
                    }
                    results.values = arrayListTipologiaTrasferta;
                    results.count = arrayListTipologiaTrasferta.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                tipologiaTrasfertaArrayList = (ArrayList<TipologiaTrasferta>) results.values;
                // The old checked position points into the previous list, so it is cleared; the
                // observer fired by the next line re-checks the row by id.
                listview.clearChoices();
                notifyDataSetChanged();
            }
        };
    }
}
