/*
 * Lists Marca names in a single-choice ListView and narrows them with a case-insensitive name
 * query. The full list stays in source while marche holds what is shown. getFilter's Filter
 * computes a new list from source, and publishResults saves the checked row's id, swaps marche,
 * clears the choices and notifies. The observer set up in the constructor then locates that id in
 * the new list, checks its row and scrolls it to 100 pixels from the top.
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
import app.landenor.syncrogest.entities.Marca;

import java.util.ArrayList;
import java.util.Locale;

public class FilterMarcheAdapter extends BaseAdapter implements Filterable {

    private Activity act;
    private ArrayList<Marca> marche;
    private ArrayList<Marca> source;
    /**
     * Last checked Marca id. It begins at 0 and is kept when a filter finds no checked row, so
     * later notifications restore the same entry.
     */
    private int checked_id;
    private ListView listview;

    static class ViewHolderItem{
        CheckBox icon;
        TextView text;
    }

    public FilterMarcheAdapter(Activity act, ArrayList<Marca> marche, ListView listview){
        this.act = act;
        this.source = marche;
        this.marche = marche;
        this.listview = listview;

        this.checked_id = 0;

        this.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // A return of -1 means the remembered entry is absent from marche, and no row is
                // checked because publishResults cleared the choices first.
                int index = getPositionById(checked_id);
                if (index != -1){
                    FilterMarcheAdapter.this.listview.setSelectionFromTop(index, 100);
                    FilterMarcheAdapter.this.listview.setItemChecked(index, true);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return marche.size();
    }

    @Override
    public Object getItem(int position) {
        return marche.get(position);
    }

    @Override
    public long getItemId(int position) {
        return marche.get(position).getId();
    }

    /**
     * Linear search comparing each row's getId with id; it returns the first match's position, or
     * -1.
     */
    public int getPositionById(int id) {
        for (int i = 0; i < marche.size(); i++) {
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
            convertView = inflater.inflate(R.layout.listitem_checkable_marche, parent, false);

            viewHolder = new ViewHolderItem();
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            viewHolder.icon = (CheckBox) convertView.findViewById(R.id.icon);

            convertView.setTag(viewHolder);
        }
        else{
            // recycle the already inflated view
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final Marca marca = marche.get(position);

        if (null != marca) {

            // The text is blanked first, so an entry with a null name shows an empty row instead
            // of the recycled row's earlier name.
            resetViewElements(viewHolder);

            if (marca.getNome() != null)
                viewHolder.text.setText(marca.getNome());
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

                // A null or empty query returns the source list object itself.
                if((prefix == null) || (prefix.length() == 0)){
                    results.values = source;
                    results.count = source.size();
                } else {
                    ArrayList<Marca> result = new ArrayList<Marca>();
                    for (Marca marca: source){
                        // Unnamed entries are left out of every non-empty query.
                        if (marca.getNome() == null)
                            continue;
                        // Uppercasing both sides in the default locale turns this into a
                        // case-insensitive substring match: "et" matches "Zeta" via "ZETA"
                        // containing "ET".
                        String nome = marca.getNome().toUpperCase(Locale.getDefault());
                        if (nome.contains(prefix.toString().toUpperCase(Locale.getDefault())))
                            result.add(marca);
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
                // The id is taken before marche changes, because getItemId reads marche.
                if (checked_pos != -1)
                    checked_id = (int) getItemId(checked_pos);

                marche = (ArrayList<Marca>)filterResults.values;
                listview.clearChoices();
                // Triggers the constructor's observer, which then works on the new marche.
                notifyDataSetChanged();
            }
        };
        return filter;
    }
}
