/*
 * Supplies rows for a single-choice ListView of Impianto entries, each showing a counter,
 * matricola, name and address, and filters them by name. The constructor stores the full list as
 * both source and the shown list. The Filter from getFilter builds a narrowed list from source,
 * and publishResults turns the checked position into an id, swaps in the new list, clears the
 * choices and notifies. The observer registered in the constructor reacts to that notification by
 * finding the id with getPositionById, then checking and scrolling to that row.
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
import app.landenor.syncrogest.entities.Impianto;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;
import java.util.Locale;

public class FilterImpiantiAdapter extends BaseAdapter implements Filterable {
    private ArrayList<Impianto> impianti;
    private ArrayList<Impianto> source;
    private Activity act;
    private ListView listview;
    /**
     * Remembered impianto id of the checked row, starting at 0. It is left unchanged when
     * publishResults finds nothing checked.
     */
    private int checked_id;

    /**
     * Caches the row's child views in the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolderItem{
        CheckBox icon;
        CapsTextView subTitle, text, thirdTitle;
        TextView prodotto_num;
    }

    public FilterImpiantiAdapter(Activity act, ArrayList<Impianto> impianti, ListView listview){
        this.act = act;
        this.source = impianti;
        this.impianti = impianti;
        this.listview = listview;
        this.checked_id = 0;
        this.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Runs after impianti has been swapped, so the lookup is in the new list. A
                // missing id leaves no row checked; a found one is placed 100 pixels below the
                // top.
                int index = getPositionById(checked_id);
                if (index != -1){
                    FilterImpiantiAdapter.this.listview.setSelectionFromTop(index, 100);
                    FilterImpiantiAdapter.this.listview.setItemChecked(index, true);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return impianti.size();
    }

    @Override
    public Object getItem(int position) {
        return impianti.get(position);
    }

    @Override
    public long getItemId(int position) {
        // getImpiantoId is the key that getPositionById and publishResults use to follow an entry
        // across list swaps.
        return impianti.get(position).getImpiantoId();
    }

    /**
     * Returns the first position in the shown list whose id equals id, or -1, scanning linearly.
     */
    public int getPositionById(int id) {
        for (int i = 0; i < impianti.size(); i++) {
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
            convertView = inflater.inflate(R.layout.listitem_checkable_impianti, parent, false);

            viewHolder = new ViewHolderItem();
            viewHolder.text = (CapsTextView) convertView.findViewById(R.id.text);
            viewHolder.icon = (CheckBox) convertView.findViewById(R.id.icon);
            viewHolder.subTitle = (CapsTextView) convertView.findViewById(R.id.subTitle);
            viewHolder.thirdTitle = (CapsTextView) convertView.findViewById(R.id.thirdTitle);
            viewHolder.prodotto_num = (TextView) convertView.findViewById(R.id.prodotto_num);

            convertView.setTag(viewHolder);
        }
        else{
            // recycle the already inflated view
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final Impianto impianto = impianti.get(position);

        if (impianto != null) {
            // The text fields are cleared, so a null matricola, name or address leaves it blank
            // instead of showing a recycled row's value.
            resetViewElements(viewHolder);

            // The counter is written on every bind and is not part of resetViewElements, so it
            // never keeps a recycled value.
            viewHolder.prodotto_num.setText(String.valueOf(impianto.getImpiantoContatore()));
            if (impianto.getImpiantoMatricola() != null)
                viewHolder.text.setText(impianto.getImpiantoMatricola());
            if (impianto.getImpiantoNome() != null)
                viewHolder.subTitle.setText(impianto.getImpiantoNome());
            // Address and city are joined with ", " when both exist, so "X" and "Y" give "X, Y".
            // Only the address is shown when the city is null, and the field stays blank when the
            // address is null, even if a city is set.
            if (impianto.getImpiantoIndirizzo() != null)
                viewHolder.thirdTitle.setText(impianto.getImpiantoCitta() != null
                        ? impianto.getImpiantoIndirizzo() + ", " + impianto.getImpiantoCitta()
                        : impianto.getImpiantoIndirizzo());
        }
        return convertView;
    }

    private void resetViewElements(ViewHolderItem viewHolderItem) {
        viewHolderItem.text.setText("");
        viewHolderItem.subTitle.setText("");
        viewHolderItem.thirdTitle.setText("");
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                // A null or empty query restores the source list object itself, not a copy.
                if((prefix == null) || (prefix.length() == 0)){
                    results.values = source;
                    results.count = source.size();
                } else {
                    ArrayList<Impianto> result = new ArrayList<Impianto>();
                    for (Impianto impianto: source){
                        // Entries without a name are skipped, so they appear only when the query
                        // is empty.
                        if (impianto.getImpiantoNome() == null)
                            continue;
                        // Uppercasing both sides in the default locale makes the substring match
                        // case-insensitive: "nord" becomes "NORD" and matches a name such as
                        // "Impianto Nord".
                        String nome = impianto.getImpiantoNome().toUpperCase(Locale.getDefault());
                        if (nome.contains(prefix.toString().toUpperCase(Locale.getDefault())))
                            result.add(impianto);
                    }

                    results.values = result;
                    results.count = result.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                //Remember the checked item so it can be re-selected after filtering
                int checked_pos = listview.getCheckedItemPosition();
                // A position of -1 means nothing is checked. The cast narrows the long id to match
                // checked_id.
                if (checked_pos != -1)
                    checked_id = (int) getItemId(checked_pos);

                impianti = (ArrayList<Impianto>)filterResults.values;
                listview.clearChoices();
                notifyDataSetChanged();
            }
        };
        return filter;
    }
}
