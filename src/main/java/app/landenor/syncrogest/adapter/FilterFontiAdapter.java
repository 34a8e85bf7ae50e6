/*
 * Backs a single-choice ListView of Fonte entries that a text query can narrow. The full list is
 * kept in source and the shown list in fonti. The Filter from getFilter builds a new shown list,
 * and publishResults records the checked row's id, swaps the list, clears the ListView's choices
 * and calls notifyDataSetChanged. That notification runs the observer registered in the
 * constructor, which looks the id up with getPositionById and checks that row again, so the
 * checked entry survives filtering even though its position changes.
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
import app.landenor.syncrogest.entities.Fonte;

import java.util.ArrayList;
import java.util.Locale;

public class FilterFontiAdapter extends BaseAdapter implements Filterable {

    private Activity act;
    private ArrayList<Fonte> fonti;
    /**
     * Unfiltered list. Both fields start as the same reference passed in, and an empty query makes
     * fonti that same reference again.
     */
    private ArrayList<Fonte> source;
    /**
     * Id, not position, of the last checked entry. It starts at 0 and keeps its value when nothing
     * is checked, so the observer re-checks whichever entry carries it.
     */
    private int checked_id;
    private ListView listview;

    public FilterFontiAdapter(Activity act, ArrayList<Fonte> fonti, ListView listview) {
        this.act = act;
        this.source = fonti;
        this.fonti = fonti;
        this.listview = listview;
        this.checked_id = 0;
        // Runs on every notifyDataSetChanged, including the one ending publishResults, when fonti
        // already holds the new list.
        this.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                int index = getPositionById(checked_id);
                if (index != -1){
                    // Scrolls so the restored row sits 100 pixels below the list's top edge. If
                    // the id is absent, nothing is checked, because publishResults cleared the
                    // choices.
                    FilterFontiAdapter.this.listview.setSelectionFromTop(index, 100);
                    FilterFontiAdapter.this.listview.setItemChecked(index, true);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return fonti.size();
    }

    @Override
    public Object getItem(int position) {
        return fonti.get(position);
    }

    @Override
    public long getItemId(int position) {
        return fonti.get(position).getId();
    }

    /**
     * Linear scan comparing each row id with id; it returns the first match's position, or -1 when
     * the id is missing or the list is empty.
     */
    public int getPositionById(int id) {
        for (int i = 0; i < fonti.size(); i++) {
            if (this.getItemId(i) == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_checkable_stato, parent, false);

            viewHolder = new ViewHolderItem();
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            viewHolder.icon = (CheckBox) convertView.findViewById(R.id.icon);

            convertView.setTag(viewHolder);
        }
        else{
            // recycle the already inflated view
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final Fonte fonte = fonti.get(position);

        if (fonte != null) {
            resetViewElements(viewHolder);
            viewHolder.text.setText(fonte.getNomeTranslated(act));
        }
        return convertView;
    }

    private void resetViewElements(ViewHolderItem viewHolderItem) {
        viewHolderItem.text.setText("");
    }

    static class ViewHolderItem{
        CheckBox icon;
        TextView text;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                if((prefix == null) || (prefix.length() == 0)){
                    results.values = source;
                    results.count = source.size();
                } else {
                    ArrayList<Fonte> result = new ArrayList<Fonte>();
                    for (Fonte item: source){
                        // Both the translated name and the query are uppercased in the default
                        // locale, which makes a case-insensitive substring test: "ab" matches a
                        // name translating to "Cabina" via "CABINA" containing "AB".
                        String nome = item.getNomeTranslated(act).toLowerCase().toUpperCase(Locale.getDefault());
                        if (nome.contains(prefix.toString().toUpperCase(Locale.getDefault())))
                            result.add(item);
                    }

                    results.values = result;
                    results.count = result.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                //Remember the checked item so it can be re-selected after filtering
                int checked_pos = FilterFontiAdapter.this.listview.getCheckedItemPosition();
                // The position is turned into an id now, because once the list is swapped the
                // same position names another item.
                if (checked_pos != -1)
                    FilterFontiAdapter.this.checked_id = (int) getItemId(checked_pos);

                // Swapped only after the id was read, since getItemId looked up checked_pos in the
                // list the ListView was still showing.
                fonti = (ArrayList<Fonte>) filterResults.values;
                FilterFontiAdapter.this.listview.clearChoices();
                FilterFontiAdapter.this.notifyDataSetChanged();
            }
        };
        return filter;
    }
}
