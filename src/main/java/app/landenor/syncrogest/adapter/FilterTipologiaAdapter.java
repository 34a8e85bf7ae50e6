/*
 * Shows TipologiaSede rows by their text in a ListView, filters them by typed text, and keeps the
 * chosen row checked through each filter. source keeps every row and tipologie the visible ones. A
 * filter pass first saves the checked row's id in checked_id, then replaces tipologie and clears
 * the ListView's choices. notifyDataSetChanged then fires the observer added in the constructor,
 * which finds that id in the new rows, scrolls to it and checks it.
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
import app.landenor.syncrogest.entities.TipologiaSede;

import java.util.ArrayList;
import java.util.Locale;

public class FilterTipologiaAdapter extends BaseAdapter implements Filterable {

    private Activity act;

    /**
     * Views of one row, kept in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolderItem {
        CheckBox icon;
        TextView text;
    }

    /**
     * Id of the checked row captured in publishResults; 0 until one is captured.
     */
    private int checked_id;

    private ArrayList<TipologiaSede> source;
    /**
     * Visible rows: source at first, then each published filter result.
     */
    private ArrayList<TipologiaSede> tipologie;
    private ListView listview;

    public FilterTipologiaAdapter(final Activity act, ArrayList<TipologiaSede> tipologie, ListView listview) {
        super();

        this.act = act;
        this.source = tipologie;
        this.tipologie = this.source;
        this.listview = listview;

        checked_id = 0;
        this.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                //the position is reset to the correct position because the list DOESN'T check the correct position when filtering
                int my_position = getPositionById(checked_id);
                // Skipped when the saved id is missing from the filtered rows, leaving nothing
                // checked.
                if (my_position != -1) {
                    // Scrolls the row into view 100 pixels below the top edge.
                    listview.setSelectionFromTop(my_position, 100);
                    listview.setItemChecked(my_position, true);
                }
            }
        });
    }

    public int getCount() {
        return tipologie.size();
    }

    public Object getItem(int position) {
        return tipologie.get(position);
    }

    public long getItemId(int position) {
        return tipologie.get(position).getId();
    }


    /**
     * Linear search over the visible rows; duplicate ids resolve to the first. Example: ids [3, 8,
     * 3] and id 3 give 0.
     */
    public int getPositionById(int id) {
        for (int index = 0; index < tipologie.size(); index++) {
            if (getItemId(index) == id) return index;
        }
        return -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolderItem viewHolder;

        if (convertView == null) { // if it's not recycled, initialize some attributes
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listitem_checkable_tipologiasede, parent, false);

            viewHolder = new ViewHolderItem();
            viewHolder.text = (TextView) view.findViewById(R.id.text);
            viewHolder.icon = (CheckBox) view.findViewById(R.id.icon);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final TipologiaSede item = tipologie.get(position);

        if(item != null) {
            // Clears text left on a recycled view, so a null getTesto shows as empty.
            resetViewElements(viewHolder);

            if (item.getTesto() != null) {
                viewHolder.text.setText(item.getTesto());
            }
        }

        return view;
    }

    private void resetViewElements(ViewHolderItem viewHolder) {
        viewHolder.text.setText("");
    }

    public Filter getFilter() {
        return new Filter() {
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // Empty or null text restores source itself as the visible list.
                if (constraint == null || constraint.length() == 0) {
                    filterResults.values = source;
                    filterResults.count = source.size();
                } else {
                    ArrayList<TipologiaSede> result = new ArrayList<TipologiaSede>();
                    for (TipologiaSede tipologia : source) {
                        // A null getTesto never matches. Matching ignores case in the default
                        // locale and accepts any substring, so "sed" matches "Sede legale".
                        if (tipologia.getTesto() != null && tipologia.getTesto().toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))) {
                            result.add(tipologia);
                        }
                    }
                    filterResults.values = result;
                    filterResults.count = result.size();
                }
                return filterResults;
            }

            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The checked position must be mapped to an id while tipologie still holds the
                // list the position refers to.
                int position = listview.getCheckedItemPosition();
                if (position != -1) {
                    checked_id = (int) getItemId(position);
                }

                // The cast holds because performFiltering stores only source or a new
                // ArrayList<TipologiaSede> in values.
                tipologie = (ArrayList<TipologiaSede>) results.values;
                listview.clearChoices();

                // Fires the constructor's observer, which checks the saved id again among the new
                // rows.
                notifyDataSetChanged();
            }
        };
    }
}
