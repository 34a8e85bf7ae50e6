/*
 * Shows Mezzo names in a ListView and narrows them with a case-insensitive substring search on the
 * name, keeping the single checked row across filter passes. The filter always scans the full
 * source list. publishResults then saves the id of the checked row into checked_id, swaps in the
 * new list, clears the ListView choices and notifies. That notification reaches the
 * DataSetObserver registered by the three-argument constructor, which finds the saved id in the
 * new list, scrolls to it and checks it again. checked_id is the state shared between the filter
 * and the observer, so the restore happens only on adapters built with a ListView.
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
import app.landenor.syncrogest.entities.Mezzo;

import java.util.ArrayList;
import java.util.Locale;

public class FilterMezziAdapter extends BaseAdapter implements Filterable {

    private Activity act;
    /**
     * The list on screen. Each publishResults replaces it, and getCount, getItem, getItemId,
     * getPositionById and getView all read positions from it.
     */
    private ArrayList<Mezzo> mezzi;
    /**
     * The unfiltered list that every filter pass searches. The filter never changes it.
     */
    private ArrayList<Mezzo> source;
    private ListView listview;
    /**
     * Id of the last checked item. It is 0 until a filter publishes while a row is checked, and it
     * is kept between passes because it is only overwritten when some row is checked.
     */
    private int checked_id;

    /**
     * Sets only act and mezzi. source, listview and the observer stay unset, and the filter and
     * the check restore rely on them.
     */
    public FilterMezziAdapter(Activity activity, ArrayList<Mezzo> mezzi)
    {
        this.act = activity;
        this.mezzi = mezzi;
    }

    public FilterMezziAdapter(Activity activity, ArrayList<Mezzo> mezzi, ListView listview)
    {
        this.act = activity;
        // source and mezzi start as the same list object. Filtering later points mezzi at other
        // lists but leaves source as it is.
        this.source = mezzi;
        this.mezzi = mezzi;
        this.listview = listview;
        checked_id = 0;

        // Runs after every notifyDataSetChanged, including the one at the end of publishResults,
        // so the item saved in checked_id is checked again in the new list.
        this.registerDataSetObserver(new DataSetObserver()
        {
            public void onChanged()
            {
                int checked_pos = getPositionById(checked_id);
                if (checked_pos != FilterMezziAdapter.this.listview.INVALID_POSITION)
                {
                    // Puts the restored row 100 pixels below the top of the list, then marks it
                    // checked in the ListView's choice state.
                    FilterMezziAdapter.this.listview.setSelectionFromTop(checked_pos, 100);
                    FilterMezziAdapter.this.listview.setItemChecked(checked_pos, true);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return mezzi.size();
    }

    @Override
    public Object getItem(int position) {
        return mezzi.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are Mezzo ids, which lets the observer find an item by id wherever it lands in
        // the filtered list.
        return mezzi.get(i).getId();
    }

    /**
     * Linear search over the shown list. With ids 7, 3, 9 on screen, getPositionById(3) returns 1,
     * and an id that isn't shown returns INVALID_POSITION (-1).
     */
    public int getPositionById(int id)
    {

        for (int i = 0; i < mezzi.size(); i++)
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
        // Only a fresh row is inflated and its views looked up. A recycled row reuses the holder
        // kept in its tag.
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.listitem_checkable_mezzi, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.text = (TextView) row.findViewById(R.id.text);
            viewHolder.icon = (CheckBox) row.findViewById(R.id.icon);
            row.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolderItem) row.getTag();
        }

        Mezzo objectItem = mezzi.get(position);
        if (objectItem != null) {
            // Clears the text first so a recycled row never keeps the previous item's name when
            // this item's name is null.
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
         * Looked up and cached, but getView never writes to it.
         */
        CheckBox icon;
    }

    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null or empty constraint skips the scan and returns the full source list.
                if (constraint != null && constraint.length() != 0) {
                    ArrayList<Mezzo> filterList=new ArrayList<>();
                    for( int i=0; i<source.size(); i++ ) {
                        // Items with a null name are skipped here.
                        if( source.get(i).getNome() != null && source.get(i).getNome().toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault())))
                        {
                            Mezzo item = source.get(i);
                            // Matches keep their source order. Both sides are uppercased in the
                            // default locale, so the constraint "ab" matches names containing
                            // "AB", "ab" or "Ab".
                            filterList.add(item);
                        }

                    }
                    filterResults.values = filterList;
                    filterResults.count = filterList.size();
                } else {
                    // Publishes the source object itself, so after the search is cleared mezzi and
                    // source are the same list again.
                    filterResults.values = source;
                    filterResults.count = source.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This must run before mezzi is swapped and clearChoices is called, or the checked
                // id is lost. The long id is narrowed to int.
                int checked_pos = listview.getCheckedItemPosition();
                if (checked_pos != listview.INVALID_POSITION)
                {
                    checked_id = (int) getItemId(checked_pos);
                }

                // The cast holds because performFiltering only ever stores an ArrayList of Mezzo
                // in values.
                mezzi = (ArrayList<Mezzo>)  results.values;

                // Drops the old checked position, which could point at an unrelated row in the new
                // list. The observer checks the row again by id.
                listview.clearChoices();

                notifyDataSetChanged();
            }

        };
    }


}
