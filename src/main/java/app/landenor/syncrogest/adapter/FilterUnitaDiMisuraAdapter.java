/*
 * Backs a checkable ListView of UnitaDiMisura entries whose labels come from string resources,
 * narrowed by a text query while the checked row is kept. publishResults saves the checked row's
 * id, swaps in the filtered list, clears the choices and notifies. The observer registered in the
 * constructor then finds that id in the new list, re-checks it and scrolls to it. source is never
 * modified.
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
import app.landenor.syncrogest.entities.UnitaDiMisura;
import app.landenor.syncrogest.webservice.Ws;

import java.util.ArrayList;
import java.util.Locale;

public class FilterUnitaDiMisuraAdapter extends BaseAdapter implements Filterable {
    private Activity act;
    private ArrayList<UnitaDiMisura> source;
    /**
     * Rows currently shown. It is the same object as source until a filter replaces it.
     */
    private ArrayList<UnitaDiMisura> udms;
    private ListView listview;
    /**
     * Entity id of the last checked row, kept across filter runs. It starts at 0, so a row with id
     * 0 is the one the observer looks for until a real check is captured.
     */
    private int checked_id;

    public FilterUnitaDiMisuraAdapter(Activity act, ArrayList<UnitaDiMisura> source, ListView listview) {
        this.act = act;
        this.source = source;
        this.udms = source;
        this.listview = listview;
        checked_id = 0;

        // Runs after every notifyDataSetChanged. It re-checks the remembered row only if it is
        // still present after filtering; otherwise the list is left with no check.
        this.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                int position = getPositionById(checked_id);
                if (position != -1) {
                    // Keeps the restored row 100 pixels below the top of the list.
                    listview.setSelectionFromTop(position, 100);
                    listview.setItemChecked(position, true);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return udms.size();
    }

    @Override
    public Object getItem(int position) {
        return udms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return udms.get(position).getId();
    }

    /**
     * Linear search for the first row with the given id, returning -1 when absent. For ids 3, 5,
     * 8, id 8 yields 2.
     */
    public int getPositionById(int id) {
        int ret = -1;
        for (int i = 0; i < udms.size(); i++) {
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
            convertView = inflater.inflate(R.layout.listitem_checkable_unita_di_misura, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            viewHolder.icon = (CheckBox) convertView.findViewById(R.id.icon);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolderItem) convertView.getTag();

        UnitaDiMisura item = udms.get(position);
        if (item != null) {
            // reset view elements
            resetViewElements(viewHolder);
            // The label is looked up through Ws from the "key_udm" name and the row's id, not from
            // getNome. A null getNome leaves the text blank after the reset.
            if (item.getNome() != null) {
                final String nome = Ws.getStringResourceByName(act, "key_udm", String.valueOf(item.getId()));
                viewHolder.text.setText(nome);
            }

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
                final FilterResults results = new FilterResults();
                // An empty or null query yields source itself, which restores all rows.
                if (constraint == null || constraint.length() == 0) {
                    results.values = source;
                    results.count = source.size();
                } else {
                    ArrayList<UnitaDiMisura> arrayListUtente = new ArrayList<>();
                    for (UnitaDiMisura u : source) {
                        // Matches the raw getNome case-insensitively in the device locale, not the
                        // resource label shown in the row. A query can therefore hit text the user
                        // does not see.
                        if (u.getNome() != null && (u.getNome().toUpperCase(Locale.getDefault())).contains(constraint.toString().toUpperCase(Locale.getDefault()))) {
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
                udms = (ArrayList<UnitaDiMisura>) results.values;
                // Clears checks tied to old positions; the following notify lets the observer
                // re-check the saved id in the new list.
                listview.clearChoices();
                notifyDataSetChanged();
            }
        };
    }
}
