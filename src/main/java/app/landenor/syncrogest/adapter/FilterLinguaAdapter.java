/*
 * Lists Language values in a single-choice ListView and narrows them by a text query on each
 * value's toString. The original list is kept in source and the shown one in languages. The
 * Filter's publishResults turns the checked position into an id, swaps the list, clears the
 * choices and notifies. The constructor's observer then checks the row with that id again and
 * scrolls to it. Ids come from the language's text, not from a stored key.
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
import app.landenor.syncrogest.entities.enums.Language;
import app.landenor.syncrogest.utils.common.GenericUtility;

import java.util.ArrayList;
import java.util.Locale;

public class FilterLinguaAdapter extends BaseAdapter implements Filterable {

    private Activity act;
    private ArrayList<Language> languages;
    private ArrayList<Language> source;
    /**
     * Text-derived id of the last checked language. It starts at 0 and survives filters that find
     * nothing checked.
     */
    private int checked_id;
    private ListView listview;

    static class ViewHolderItem{
        CheckBox icon;
        TextView text;
    }

    public FilterLinguaAdapter(Activity act, ArrayList<Language> languages, ListView listview){
        this.act = act;
        this.source = languages;
        this.languages = languages;
        this.listview = listview;

        this.checked_id = 0;

        this.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Looks the remembered id up in the list just swapped in by publishResults. The
                // found row is placed 100 pixels below the top edge.
                int index = getPositionById(checked_id);
                if (index != -1){
                    FilterLinguaAdapter.this.listview.setSelectionFromTop(index, 100);
                    FilterLinguaAdapter.this.listview.setItemChecked(index, true);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is GenericUtility.hashCode of the language's toString, so it follows the
        // displayed text rather than the row's position.
        return GenericUtility.hashCode(languages.get(position).toString());
    }

    /**
     * Linear scan returning the first position whose id equals id, or -1 when none does or the
     * list is empty. The int id is widened to long for the comparison.
     */
    public int getPositionById(int id) {
        for (int i = 0; i < languages.size(); i++) {
            if (getItemId(i) == id) {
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

        final Language language = languages.get(position);

        if (null != language) {
            resetViewElements(viewHolder);
            viewHolder.text.setText(language.toString());
        }

        return convertView;
    }

    private void resetViewElements(ViewHolderItem viewHolderItem) {

        viewHolderItem.text.setText("");
    }


    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                // A null or empty query yields source itself, undoing any earlier narrowing.
                if((prefix == null) || (prefix.length() == 0)){
                    results.values = source;
                    results.count = source.size();
                } else {
                    ArrayList<Language> result = new ArrayList<Language>();
                    for (Language language: source){
                        // Case-insensitive substring test on the displayed text: "en" becomes "EN"
                        // and matches a value whose text is "English" via "ENGLISH".
                        String nome = language.toString().toUpperCase(Locale.getDefault());
                        if (nome.contains(prefix.toString().toUpperCase(Locale.getDefault())))
                            result.add(language);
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
                // Only a real checked position is converted, and getItemId still reads the old
                // list here, the one the ListView is showing.
                if (checked_pos != -1)
                    checked_id = (int) getItemId(checked_pos);

                // Assigned after the id lookup, because in the new list the old position can name
                // a different language.
                languages = (ArrayList<Language>)filterResults.values;
                listview.clearChoices();
                notifyDataSetChanged();
            }
        };
        return filter;
    }
}
