/*
 * Feeds a ListView with Stato rows, narrows them by typed text, and keeps the checked row checked
 * across filtering. The full list stays in source and the shown rows in stati. publishResults
 * saves the checked row's id in checked_id, swaps in the filtered rows and clears choices.
 * notifyDataSetChanged then fires the observer registered in the constructor, which finds that id
 * among the new rows and checks it again. For opportunity and ticket states, the displayed name
 * comes from Ws.getStringResourceByName with a module-specific key prefix.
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
import app.landenor.syncrogest.entities.Stato;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.webservice.Ws;

import java.util.ArrayList;
import java.util.Locale;

public class FilterStatiAdapter extends BaseAdapter implements Filterable {
    private Activity act;

    /**
     * Unfiltered rows as handed to the constructor; the filter reads this list and never modifies
     * it.
     */
    private ArrayList<Stato> source;
    /**
     * Rows on screen: the same list object as source until a filter publishes, then the last
     * published result.
     */
    private ArrayList<Stato> stati;
    private ListView listview;

    /**
     * Id carried across a filter. It starts at 0, so until a checked row is saved, the observer
     * searches for a row whose id is 0.
     */
    private int checked_id;

    public FilterStatiAdapter(final Activity act, ArrayList<Stato> stati, ListView listview) {
        super();

        this.act = act;
        this.source = stati;
        this.stati = this.source;
        this.listview = listview;

        checked_id = 0;
        this.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                //the position is reset to the correct position because the list DOESN'T check the correct position when filtering
                int my_position = getPositionById(checked_id);
                // -1 means the saved row was filtered out; since publishResults already cleared
                // choices, nothing ends up checked.
                if (my_position != -1) {
                    // Puts the row 100 pixels below the list's top edge before checking it.
                    listview.setSelectionFromTop(my_position, 100);
                    listview.setItemChecked(my_position, true);
                }
            }
        });
    }

    public int getCount() {
        return stati.size();
    }

    public Object getItem(int position) {
        return stati.get(position);
    }

    public long getItemId(int position) {
        return stati.get(position).getId();
    }


    /**
     * Linear scan over the shown rows, not source; duplicate ids resolve to the first match, and
     * an absent id or an empty list gives -1. Example: ids [7, 42, 9] and id 42 give 1.
     */
    public int getPositionById(int id) {
        for (int index = 0; index < stati.size(); index++) {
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
            view = inflater.inflate(R.layout.listitem_checkable_stato, parent, false);

            viewHolder = new ViewHolderItem();
            viewHolder.text = (TextView) view.findViewById(R.id.text);
            viewHolder.icon = (CheckBox) view.findViewById(R.id.icon);

            view.setTag(viewHolder);
        } else {
            // Recycled views carry the holder stored in their tag when they were inflated, so no
            // lookups are repeated.
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final Stato item = stati.get(position);
        if(item != null) {
            resetViewElements(viewHolder);

            if (item.getNome() != null) {
                String nome = "";

                if (item.getModuleType() == ModuleType.MOD_OPPORTUNITA)
                    nome = Ws.getStringResourceByName(act, "key_opportunita_stato", item.getNome());
                else if (item.getModuleType() == ModuleType.MOD_TICKET)
                    nome = Ws.getStringResourceByName(act, "key_ticket_stato", item.getNome());
                else
                    nome = item.getNome();
                viewHolder.text.setText(nome);
            } else {
                viewHolder.text.setText("");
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

                // Null or empty text hands back source itself, restoring every row.
                if (constraint == null || constraint.length() == 0) {
                    filterResults.values = source;
                    filterResults.count = source.size();
                } else {
                    ArrayList<Stato> result = new ArrayList<Stato>();
                    for (Stato stato : source) {
                        // Items with a null getNome are skipped. For the lookup the name is
                        // lowercased with all whitespace removed, so "In Corso" becomes "incorso",
                        // while getView passes the name unchanged.
                        if (stato.getNome() == null) continue;
                        String tStato = "";
                        if(stato.getModuleType() == ModuleType.MOD_OPPORTUNITA)
                            tStato = Ws.getStringResourceByName(act, "key_opportunita_stato", stato.getNome().toLowerCase().trim().replaceAll("\\s", ""));
                        else if(stato.getModuleType() == ModuleType.MOD_TICKET)
                            tStato = Ws.getStringResourceByName(act, "key_ticket_stato", stato.getNome().toLowerCase().trim().replaceAll("\\s", ""));
                        else
                            tStato = stato.getNome();

                        // Case-insensitive substring test in the default locale on tStato; for a
                        // Stato of another module type that is the raw name, so "cor" matches "In
                        // Corso".
                        if (tStato.toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))) {
                            result.add(stato);
                        }
                    }
                    filterResults.values = result;
                    filterResults.count = result.size();
                }
                return filterResults;
            }

            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The checked position belongs to the list about to be replaced, so it is turned
                // into an id first; the size check skips a position the old list does not have.
                int position = listview.getCheckedItemPosition();
                if (position != -1 && position < stati.size()) {
                    checked_id = (int) getItemId(position);
                }
                stati = (ArrayList<Stato>) results.values;
                // Position-based checks would land on whatever row now sits there. Example: id 42
                // checked at position 3 moves to 0 after filtering, and the observer checks
                // position 0.
                listview.clearChoices();

                notifyDataSetChanged();
            }
        };
    }
}
