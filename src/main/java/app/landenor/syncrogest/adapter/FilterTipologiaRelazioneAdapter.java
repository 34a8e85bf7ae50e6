/*
 * Presents TipologiaRelazione rows by their text in a ListView, filters them by typed text, and
 * restores the checked row after each filter. source is never replaced, while tipologiaRelaziones
 * holds what is on screen. When a filter publishes, the checked row's id goes into checked_id
 * before the lists swap and the ListView forgets its choices. The observer registered in the
 * constructor runs on notifyDataSetChanged, looks that id up among the new rows, and checks and
 * scrolls to it.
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
import app.landenor.syncrogest.entities.TipologiaRelazione;

import java.util.ArrayList;
import java.util.Locale;

public class FilterTipologiaRelazioneAdapter extends BaseAdapter implements Filterable {
    private Activity act;

    private ArrayList<TipologiaRelazione> source;
    /**
     * Rows on screen: source until the first publish, afterwards the last filter result.
     */
    private ArrayList<TipologiaRelazione> tipologiaRelaziones;
    private ListView listview;

    /**
     * Saved row id; 0 until publishResults sees a checked row.
     */
    private int checked_id;

    public FilterTipologiaRelazioneAdapter(final Activity act, ArrayList<TipologiaRelazione> tipologiaRelaziones, ListView listview) {
        super();

        this.act = act;
        this.source = tipologiaRelaziones;
        this.tipologiaRelaziones = this.source;
        this.listview = listview;

        checked_id = 0;
        this.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                //the position is reset to the correct position because the list DOESN'T check the correct position when filtering
                int my_position = getPositionById(checked_id);
                // No match means the checked row was filtered out, so nothing is checked.
                if (my_position != -1) {
                    // Keeps the row 100 pixels below the list's top as it is checked.
                    listview.setSelectionFromTop(my_position, 100);
                    listview.setItemChecked(my_position, true);
                }
            }
        });
    }

    public int getCount() {
        return tipologiaRelaziones.size();
    }

    public Object getItem(int position) {
        return tipologiaRelaziones.get(position);
    }

    public long getItemId(int position) {
        return tipologiaRelaziones.get(position).getId();
    }


    /**
     * First position whose id equals the argument, found by scanning the rows on screen; -1 if
     * none matches or there are no rows.
     */
    public int getPositionById(int id) {
        for (int index = 0; index < tipologiaRelaziones.size(); index++) {
            if (getItemId(index) == id) return index;
        }
        return -1;
    }

    static class ViewHolderItem {
        TextView text;
        CheckBox icon;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolderItem viewHolder;

        if (convertView == null) { // if it's not recycled, initialize some attributes
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listitem_checkable_priorita, parent, false);

            viewHolder = new ViewHolderItem();
            viewHolder.text = (TextView) view.findViewById(R.id.text);
            viewHolder.icon = (CheckBox) view.findViewById(R.id.icon);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final TipologiaRelazione item = tipologiaRelaziones.get(position);
        if(item != null) {
            // Wipes text from a recycled view first, so a null getTesto leaves the row blank.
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

                // Null or empty input returns source itself, so every row is shown again.
                if (constraint == null || constraint.length() == 0) {
                    filterResults.values = source;
                    filterResults.count = source.size();
                } else {
                    ArrayList<TipologiaRelazione> result = new ArrayList<TipologiaRelazione>();
                    for (TipologiaRelazione tipologia : source) {
                        // A null getTesto never matches. Matching is case-insensitive in the
                        // default locale, substring-based, so "cli" matches "Cliente".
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
                // Taken from the list still on screen, since the position has no meaning in the
                // new one.
                int position = listview.getCheckedItemPosition();
                if (position != -1) {
                    checked_id = (int) getItemId(position);
                }

                // Every value performFiltering stores is an ArrayList<TipologiaRelazione>, so the
                // cast holds.
                tipologiaRelaziones = (ArrayList<TipologiaRelazione>) results.values;
                // Drops the old position-based check. Example: id 12 checked at position 4
                // reappears at 0 after filtering, and the observer checks position 0 rather than
                // whatever row is now at 4.
                listview.clearChoices();

                // Triggers the observer that checks the saved id again.
                notifyDataSetChanged();
            }
        };
    }
}
