/*
 * Shows a single-choice list of Country rows that can be searched by name, and keeps the checked
 * country across searches. Filtering always starts from source. publishResults saves the checked
 * country's id, replaces the visible countries list, clears the ListView's choices and notifies.
 * The observer registered in the constructor then checks the row with the saved id again and
 * scrolls to it.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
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
import app.landenor.syncrogest.entities.Country;

import java.util.ArrayList;
import java.util.Locale;

public class FilterCountriesAdapter extends BaseAdapter implements Filterable {

    private Activity act;
    private ArrayList<Country> source;
    static class ViewHolderItem {
        TextView text;
        CheckBox icon;
    }
    private ArrayList<Country> countries;
    private ListView listview;
    /**
     * Id of the last checked country. It is kept when a search hides that country, so the country
     * is checked again once it becomes visible.
     */
    private int checked_id;

    public FilterCountriesAdapter(Activity a, ArrayList<Country> c, ListView lv) {
        this.act = a;
        this.source = c;
        this.countries = c;
        this.listview = lv;
        this.checked_id = 0;

        // Ricordarsi la posizione del checked anche se la lista viene filtrata
        registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                // Called after the list swap in publishResults, so the lookup runs against the new
                // visible list. Nothing is checked when the saved id is absent.
                int pos = getPositionById(checked_id);
                if(pos != -1) {
                    listview.setSelectionFromTop(pos,100);
                    listview.setItemChecked(pos, true);
                }
            }
        });
    }

    public int getCount() {
        return countries.size();
    }

    public Object getItem(int position) {
        return countries.get(position);
    }

    public long getItemId(int position) {
        return countries.get(position).getId();
    }

    /**
     * Returns the first position whose country id matches, or -1 when the country is not visible.
     */
    public int getPositionById(int id) {
        int ret = -1;
        for(int i = 0; i < countries.size(); i++) {
            if (getItemId(i) == id) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FilterCountriesAdapter.ViewHolderItem o = null;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.listitem_checkable_stato, parent, false);
            o = new FilterCountriesAdapter.ViewHolderItem();

            o.text = (TextView) convertView.findViewById(R.id.text);
            o.icon = (CheckBox) convertView.findViewById(R.id.icon);

            convertView.setTag(o);
        } else {
            o = (FilterCountriesAdapter.ViewHolderItem) convertView.getTag();
        }

        Country c = countries.get(position);
        if (c != null) {
            // Blanks the title of a recycled row, so a country with a null name shows empty text.
            resetViewElements(o);

            if(c.getNome() != null) {
                o.text.setText(c.getNome());
            }
        }

        return convertView;
    }

    private void resetViewElements(FilterCountriesAdapter.ViewHolderItem o) {
        o.text.setText("");
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults filterResults = new Filter.FilterResults();
                // Runs on a worker thread. Constraint "ital" keeps a country named "Italia"
                // because both sides are compared uppercased. An empty or null constraint returns
                // source itself rather than a copy.
                if (constraint != null && constraint.length() != 0) {
                    ArrayList<Country> ft = new ArrayList<>();
                    for (Country item : source) {
                        // Case-insensitive substring match on the name in the default locale.
                        // Rows with a null name never match.
                        if (item.getNome() != null && item.getNome().toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))) {
                            ft.add(item);
                        }
                    }
                    filterResults.values = ft;
                    filterResults.count = ft.size();
                } else {
                    filterResults.values = source;
                    filterResults.count = source.size();
                }
                return filterResults;
            }

            protected void publishResults(CharSequence constraint, Filter.FilterResults filterResults) {
                // Read before countries is replaced, because this position refers to the list
                // currently shown.
                int pos = listview.getCheckedItemPosition();
                if(pos != -1)
                    checked_id = (int)getItemId(pos);

                countries = (ArrayList<Country>) filterResults.values;

                // Clearing the stale position before notifying lets the observer re-check the
                // saved id at its new index.
                listview.clearChoices();

                notifyDataSetChanged();
            }
        };
    }
}
