/*
 * Shows ListinoProdotti titles in a ListView and narrows them with a case-insensitive substring
 * search, keeping the checked row across filter passes. Each pass scans the full source list.
 * publishResults saves the id of the checked row, swaps the shown list, clears the ListView
 * choices and calls notifyDataSetChanged. The DataSetObserver registered in the constructor then
 * maps that id back to a position in the new list and scrolls to it and checks it. The shown list,
 * the source list and checked_id are shared by the filter, the observer and the position methods.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ListinoProdotti;

import java.util.ArrayList;
import java.util.Locale;

public class FilterPriceListAdapter extends BaseAdapter implements Filterable {

    private Activity act;
    /**
     * The list on screen, replaced by each filter result. All position lookups and getView read
     * it.
     */
    private ArrayList<ListinoProdotti> listinoProdottis;
    /**
     * The complete list. Filtering reads it but never changes it.
     */
    private ArrayList<ListinoProdotti> source;
    private ListView listview;
    /**
     * Listino id of the last checked row. It starts at 0 and is kept while no row is checked
     * during a pass.
     */
    private int checked_id;

    public FilterPriceListAdapter(Activity activity, ArrayList<ListinoProdotti> listinoProdottis, ListView listview)
    {
        this.act = activity;
        // Both fields start as the same list object, so an unfiltered adapter shows the source as
        // it is.
        this.source = listinoProdottis;
        this.listinoProdottis = listinoProdottis;
        this.listview = listview;
        checked_id = 0;

        // Fires after every notifyDataSetChanged. Following publishResults, it checks the saved
        // listino again wherever it now sits, or does nothing if the filter left it out.
        this.registerDataSetObserver(new DataSetObserver()
        {
            public void onChanged()
            {
                int checked_pos = getPositionById(checked_id);
                if (checked_pos != AdapterView.INVALID_POSITION)
                {
                    // Scrolls so the restored row sits 100 pixels below the top of the list before
                    // checking it.
                    FilterPriceListAdapter.this.listview.setSelectionFromTop(checked_pos, 100);
                    FilterPriceListAdapter.this.listview.setItemChecked(checked_pos, true);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return listinoProdottis.size();
    }

    @Override
    public Object getItem(int position) {
        return listinoProdottis.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are listino ids, which is what lets checked_id survive a change of positions.
        return listinoProdottis.get(i).getListino_id();
    }

    /**
     * Scans the shown list in order and returns the first match. For ids 4, 8, 2, looking up 2
     * gives 2. An absent id gives INVALID_POSITION (-1).
     */
    public int getPositionById(int id)
    {

        for (int i = 0; i < listinoProdottis.size(); i++)
        {
            if (getItemId(i) == id)
            {
                return i;
            }
        }
        return AdapterView.INVALID_POSITION;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        ViewHolderItem viewHolder = null;
        // Inflation and view lookup happen only for a new row. Recycled rows bring their holder in
        // the tag.
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.listitem_checkable_marche, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.text = (TextView) row.findViewById(R.id.text);
            viewHolder.icon = (CheckBox) row.findViewById(R.id.icon);
            row.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolderItem) row.getTag();
        }

        ListinoProdotti objectItem = listinoProdottis.get(position);
        if (objectItem != null) {
            // Empties the text before binding, so a recycled row shows nothing rather than an old
            // title when this title is null.
            resetViewElements(viewHolder);

            if (objectItem.getListino_titolo() != null) {
                viewHolder.text.setText(objectItem.getListino_titolo());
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
         * Cached alongside the text but never set by getView.
         */
        CheckBox icon;
    }

    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null or empty constraint returns the whole source list without scanning.
                if (constraint != null && constraint.length() != 0) {
                    ArrayList<ListinoProdotti> filterList=new ArrayList<>();
                    for( int i=0; i<source.size(); i++ ) {
                        // The title and the constraint are both uppercased in the default locale,
                        // so "base" matches a title containing "Base". Matches keep their source
                        // order.
                        if( source.get(i).getListino_titolo().toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault())))
                        {
                            ListinoProdotti item = source.get(i);
                            filterList.add(item);
                        }

                    }
                    filterResults.values = filterList;
                    filterResults.count = filterList.size();
                } else {
                    // Hands back the source object itself, so clearing the search makes the shown
                    // list and the source one list again.
                    filterResults.values = source;
                    filterResults.count = source.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This capture must precede clearChoices below; it is the only place
                // checked_id changes.
                int checked_pos = listview.getCheckedItemPosition();
                if (checked_pos != listview.INVALID_POSITION)
                {
                    checked_id = (int) getItemId(checked_pos);
                }

                // The cast holds because values is always an ArrayList of ListinoProdotti from
                // performFiltering.
                listinoProdottis = (ArrayList<ListinoProdotti>)  results.values;

                // Clears the stale checked position, which no longer fits the new list. The
                // observer checks the row again by listino id.
                listview.clearChoices();

                // Triggers the observer registered in the constructor, which restores the check
                // from checked_id.
                notifyDataSetChanged();
            }

        };
    }


}
