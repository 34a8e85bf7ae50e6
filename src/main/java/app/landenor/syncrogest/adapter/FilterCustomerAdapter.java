/*
 * Lists company users for a single choice, searchable by first or last name, and keeps the checked
 * user across searches. Rows are identified by getUtenti_azienda_utente_id. publishResults saves
 * that id before replacing customers, clears the ListView's choices and notifies. The observer
 * registered in the constructor then checks the row with that id again and scrolls to it. Only the
 * title line of the shared row layout is used: the counter, subtitle and band are hidden.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Customer;

import java.util.ArrayList;
import java.util.Locale;

public class FilterCustomerAdapter extends BaseAdapter implements Filterable {

    private Activity act;
    private ArrayList<Customer> source;
    static class ViewHolderItem {
        TextView text;
        CheckBox icon;
        TextView subTitle;
        TextView prodotto_num;
        RelativeLayout layout_yellow;
    }
    private ArrayList<Customer> customers;
    private ListView listview;
    /**
     * Id of the checked user, saved as an int. A search that hides the user leaves it unchanged,
     * so the check returns when the user is visible again.
     */
    private int checked_id;

    public FilterCustomerAdapter(Activity a, ArrayList<Customer> c, ListView lv) {
        this.act = a;
        this.source = c;
        this.customers = c;
        this.listview = lv;
        this.checked_id = 0;

        // Ricordarsi la posizione del checked anche se la lista viene filtrata
        registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                // Runs once customers holds the new list. It checks the row with the saved id and
                // places it 100 pixels below the list's top edge.
                int pos = getPositionById(checked_id);
                if(pos != -1) {
                    listview.setSelectionFromTop(pos,100);
                    listview.setItemChecked(pos, true);
                }
            }
        });
    }

    public int getCount() {
        return customers.size();
    }

    public Object getItem(int position) {
        return customers.get(position);
    }

    public long getItemId(int position) {
        // This id is the key that publishResults saves and getPositionById searches for when
        // restoring the check.
        return customers.get(position).getUtenti_azienda_utente_id();
    }

    /**
     * Linear scan returning the first matching position, or -1 when the user is not in the visible
     * list.
     */
    public int getPositionById(int id) {
        int ret = -1;
        for(int i = 0; i < customers.size(); i++) {
            if (getItemId(i) == id) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FilterCustomerAdapter.ViewHolderItem o = null;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.listitem_checkable, parent, false);
            o = new FilterCustomerAdapter.ViewHolderItem();

            o.text = (TextView) convertView.findViewById(R.id.text);
            o.icon = (CheckBox) convertView.findViewById(R.id.icon);
            o.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
            o.prodotto_num = (TextView) convertView.findViewById(R.id.prodotto_num);
            o.layout_yellow = (RelativeLayout) convertView.findViewById(R.id.layout_yellow);

            convertView.setTag(o);
        } else {
            o = (FilterCustomerAdapter.ViewHolderItem) convertView.getTag();
        }

        Customer c = customers.get(position);
        // The band is hidden for every row, including a null item.
        o.layout_yellow.setVisibility(View.GONE);

        if (c != null) {
            // Clears any title left by a recycled row. The title then stays blank unless both
            // names are present.
            resetViewElements(o);
            o.prodotto_num.setVisibility(View.GONE);

            if(c.getFirst_name() != null && c.getLast_name() != null) {
                // A prefix symbol and a space are put in front only when
                // getUtenti_azienda_super_poteri() returns 1. Without it, first name "N" and last
                // name "S" give "N S".
                String full_name = (c.getUtenti_azienda_super_poteri() == 1 ? "\uD83D\uDC51 " : "") + c.getFirst_name() + " " + c.getLast_name();
                o.text.setText(full_name);
            }
            o.subTitle.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void resetViewElements(FilterCustomerAdapter.ViewHolderItem o) {
        o.text.setText("");
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults filterResults = new Filter.FilterResults();
                // Runs on a worker thread. Constraint "ro" keeps a user whose first or last name
                // contains "RO" when uppercased in the default locale. An empty or null constraint
                // republishes source itself.
                if (constraint != null && constraint.length() != 0) {
                    ArrayList<Customer> ft = new ArrayList<>();
                    for (Customer item : source) {
                        // Matches on first or last name, case-insensitively in the default locale.
                        // A missing name never matches.
                        if ((item.getFirst_name() != null && item.getFirst_name().toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))) ||
                            (item.getLast_name() != null && item.getLast_name().toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault())))) {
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
                // Must happen before customers is replaced, because this position indexes the old
                // list.
                int pos = listview.getCheckedItemPosition();
                if(pos != -1)
                    checked_id = (int)getItemId(pos);

                customers = (ArrayList<Customer>) filterResults.values;

                // Drops the stale checked position; the observer fired by notifyDataSetChanged
                // restores the check from checked_id.
                listview.clearChoices();

                notifyDataSetChanged();
            }
        };
    }
}
