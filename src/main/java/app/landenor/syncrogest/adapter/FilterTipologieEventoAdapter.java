/*
 * Backs a checkable ListView of TipologieEvento entries, showing translated names and narrowing
 * them with a text query without losing the checked row. publishResults records the hashed id of
 * the checked row, swaps in the filtered list, clears the choices and notifies. The constructor's
 * observer then maps that id back to a position in the new list, re-checks the row and scrolls to
 * it. source is only read; the displayed list is what gets replaced.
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
import app.landenor.syncrogest.entities.TipologieEvento;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

import java.util.ArrayList;
import java.util.Locale;

public class FilterTipologieEventoAdapter extends BaseAdapter implements Filterable {
    private Activity act;
    private ArrayList<TipologieEvento> source;
    /**
     * Rows currently shown. It begins as the same object as source and is replaced by each filter
     * result.
     */
    private ArrayList<TipologieEvento> tipologieEventoArrayList;
    private ListView listview;
    /**
     * Holds a hashed row id as returned by getItemId, not an entity id. Its starting value 0 is
     * therefore matched against row hashes, not against an entity with id 0.
     */
    private int checked_id;

    public FilterTipologieEventoAdapter(Activity act, ArrayList<TipologieEvento> source, ListView listview) {
        this.act = act;
        this.source = source;
        this.tipologieEventoArrayList = source;
        this.listview = listview;
        checked_id = 0;

        // Fired by notifyDataSetChanged after publishResults has cleared the checks. It restores
        // the check and scroll only when the remembered row is still in the filtered list.
        this.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                int position = getPositionById(checked_id);
                if (position != -1) {
                    // Places the restored row 100 pixels below the top of the list.
                    listview.setSelectionFromTop(position, 100);
                    listview.setItemChecked(position, true);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return tipologieEventoArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return tipologieEventoArrayList.get(position);
    }

    /**
     * A row id is the 32-bit murmur3 hash of the id's decimal text, not the id itself. For
     * example, id 7 hashes the string "7". checked_id and getPositionById therefore compare
     * hashes. The value fits in an int, so the cast in publishResults loses nothing.
     */
    @Override
    public long getItemId(int position) {
        return Hashing.murmur3_32().newHasher().putString(String.valueOf(tipologieEventoArrayList.get(position).getId()), Charsets.UTF_8).hash().asInt();
    }

    /**
     * Returns the first position whose row id equals id, or -1 if there is none. Callers must pass
     * the hashed form that checked_id holds.
     */
    public int getPositionById(int id) {
        int ret = -1;
        for (int i = 0; i < tipologieEventoArrayList.size(); i++) {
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

        TipologieEvento item = tipologieEventoArrayList.get(position);
        if (item != null) {
            // reset view elements
            resetViewElements(viewHolder);
            String nome;
            // Rows display the translated name while the filter searches getNome, so a row can
            // match a query that does not appear in its visible text.
            nome = item.getNomeTranslated(act);
            viewHolder.text.setText(nome);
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
                // With a null or empty query the result is source itself, so every row comes back.
                if (constraint == null || constraint.length() == 0) {
                    results.values = source;
                    results.count = source.size();
                } else {
                    ArrayList<TipologieEvento> arrayListTipologieEvento = new ArrayList<>();
                    for (TipologieEvento u : source) {
                        // Case-insensitive substring match on the untranslated getNome, in the
                        // device locale. A null getNome never matches.
                        if (u.getNome() != null && (u.getNome().toUpperCase(Locale.getDefault())).contains(constraint.toString().toUpperCase(Locale.getDefault()))) {
                            arrayListTipologieEvento.add(u);
                        }
                    }
                    results.values = arrayListTipologieEvento;
                    results.count = arrayListTipologieEvento.size();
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

                // From here on, positions refer to the new list, and the choices cleared next
                // would otherwise point at the wrong rows.
                tipologieEventoArrayList = (ArrayList<TipologieEvento>) results.values;
                listview.clearChoices();
                notifyDataSetChanged();
            }
        };
    }
}
