/*
 * Shows Priorita names in a ListView with a case-insensitive name filter, and keeps the checked
 * row checked after each filter pass. A pass scans the full source list. publishResults saves the
 * checked row's id, swaps the shown list, clears the ListView choices and notifies. The
 * DataSetObserver from the constructor responds by finding that id in the new list, scrolling to
 * it and checking it. checked_id links the filter to the observer, so the order inside
 * publishResults matters.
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
import app.landenor.syncrogest.entities.Priorita;

import java.util.ArrayList;
import java.util.Locale;

public class FilterPrioritaAdapter extends BaseAdapter implements Filterable {

    private Activity act;
    /**
     * The list on screen. Filtering replaces it, and all positions refer to it.
     */
    private ArrayList<Priorita> priorita;
    /**
     * The full list that each filter pass scans. It is never changed.
     */
    private ArrayList<Priorita> source;
    private ListView listview;
    /**
     * Id of the Priorita last seen checked. It starts at 0 and is only overwritten when a row is
     * checked at publish time.
     */
    private int checked_id;

    public FilterPrioritaAdapter(Activity activity, ArrayList<Priorita> priorita, ListView listview)
    {
        this.act = activity;
        // Both fields begin as the same list object until the first filter result replaces
        // priorita.
        this.source = priorita;
        this.priorita = priorita;
        this.listview = listview;
        checked_id = 0;

        // Runs on every notifyDataSetChanged. If the saved id is in the shown list, its row is
        // scrolled to 100 pixels from the top and checked again.
        this.registerDataSetObserver(new DataSetObserver()
        {
            public void onChanged()
            {
                int checked_pos = getPositionById(checked_id);
                if (checked_pos != FilterPrioritaAdapter.this.listview.INVALID_POSITION)
                {
                    FilterPrioritaAdapter.this.listview.setSelectionFromTop(checked_pos, 100);
                    FilterPrioritaAdapter.this.listview.setItemChecked(checked_pos, true);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return priorita.size();
    }

    @Override
    public Object getItem(int position) {
        return priorita.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Uses the Priorita id as the row id, so the checked item can be found by id after its
        // position changes.
        return priorita.get(i).getId();
    }

    /**
     * Linear scan of the shown list. With ids 5, 1, 6 shown, getPositionById(6) returns 2, and a
     * missing id returns INVALID_POSITION (-1).
     */
    public int getPositionById(int id)
    {

        for (int i = 0; i < priorita.size(); i++)
        {
            if (getItemId(i) == id)
            {
                return i;
            }
        }
        return ListView.INVALID_POSITION;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        ViewHolderItem viewHolder = null;
        // New rows are inflated and their views cached in a holder kept in the tag. Recycled rows
        // reuse that holder.
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.listitem_checkable_priorita, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.text = (TextView) row.findViewById(R.id.text);
            viewHolder.icon = (CheckBox) row.findViewById(R.id.icon);
            row.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolderItem) row.getTag();
        }

        Priorita objectItem = priorita.get(position);
        if (objectItem != null) {
            // Blanks the text first, so a recycled row shows nothing when this item's name is
            // null.
            resetViewElements(viewHolder);

            if (objectItem.getNome() != null) {
                viewHolder.text.setText(objectItem.getNome());
            }


        }

        return row;
    }

    private  void resetViewElements(ViewHolderItem viewHolder)
    {
        viewHolder.text.setText("");
    }

    static class ViewHolderItem {
        TextView text;
        /**
         * Kept in the holder, but getView never sets it.
         */
        CheckBox icon;
    }

    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null or empty constraint skips the scan and returns the full source.
                if (constraint != null && constraint.length() != 0) {
                    ArrayList<Priorita> filterList=new ArrayList<>();
                    for( int i=0; i<source.size(); i++ ) {
                        // Compares uppercased name and constraint in the default locale. For
                        // example, "alta" matches a name containing "ALTA". Results keep their
                        // source order.
                        if( source.get(i).getNome().toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault())))
                        {
                            Priorita item = source.get(i);
                            filterList.add(item);
                        }

                    }
                    filterResults.values = filterList;
                    filterResults.count = filterList.size();
                } else {
                    // Returns the source object itself, so an empty search leaves priorita and
                    // source as one list.
                    filterResults.values = source;
                    filterResults.count = source.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Reads the current checked row before the choices are cleared. The id is
                // narrowed to int.
                int checked_pos = listview.getCheckedItemPosition();
                if (checked_pos != listview.INVALID_POSITION)
                {
                    checked_id = (int) getItemId(checked_pos);
                }

                // The cast holds because performFiltering only puts an ArrayList of Priorita into
                // values.
                priorita = (ArrayList<Priorita>)  results.values;

                // Removes the old checked position, which means nothing in the new list. The
                // observer checks the row again by id.
                listview.clearChoices();

                // Calls the registered observer, which restores the check from checked_id.
                notifyDataSetChanged();
            }

        };
    }


}
