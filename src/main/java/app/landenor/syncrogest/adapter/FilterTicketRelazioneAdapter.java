/*
 * Lists Ticket rows by their summary text in a ListView and filters them by typed text, keeping
 * the user's checked ticket checked. source holds every ticket and tickets holds the rows on
 * screen. performFiltering builds the matching subset. publishResults saves the checked ticket's
 * id, swaps in the subset and clears choices; the observer set in the constructor then finds that
 * id after notifyDataSetChanged and checks it again. Row ids are ticket ids, so getPositionById
 * searches in the same id space that checked_id stores.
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
import app.landenor.syncrogest.entities.Ticket;

import java.util.ArrayList;
import java.util.Locale;

public class FilterTicketRelazioneAdapter extends BaseAdapter implements Filterable {
    private Activity act;

    private ArrayList<Ticket> source;
    /**
     * Shown rows: equal to source until a filter publishes its result.
     */
    private ArrayList<Ticket> tickets;
    private ListView listview;

    /**
     * Ticket id saved across a filter; 0 until a publish finds a checked row.
     */
    private int checked_id;

    public FilterTicketRelazioneAdapter(final Activity act, ArrayList<Ticket> tickets, ListView listview) {
        super();

        this.act = act;
        this.source = tickets;
        this.tickets = this.source;
        this.listview = listview;

        checked_id = 0;
        this.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                //the position is reset to the correct position because the list DOESN'T check the correct position when filtering
                int my_position = getPositionById(checked_id);
                // -1 when the saved ticket is not among the shown rows; the list then stays
                // unchecked.
                if (my_position != -1) {
                    listview.setSelectionFromTop(my_position, 100);
                    listview.setItemChecked(my_position, true);
                }
            }
        });
    }

    public int getCount() {
        return tickets.size();
    }

    public Object getItem(int position) {
        return tickets.get(position);
    }

    /**
     * The ticket id doubles as the row id. publishResults narrows it to int before saving it.
     */
    public long getItemId(int position) {
        return tickets.get(position).getTicket_id();
    }


    /**
     * First shown position whose ticket id equals the argument, widened to long for the
     * comparison; -1 when none matches.
     */
    public int getPositionById(int id) {
        for (int index = 0; index < tickets.size(); index++) {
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

        final Ticket item = tickets.get(position);
        if(item != null) {
            // Resets the text so a recycled view does not keep a previous ticket's summary when
            // this one has none.
            resetViewElements(viewHolder);

            if (item.getTicket_riassunto() != null) {
                viewHolder.text.setText(item.getTicket_riassunto());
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

                // An empty or null constraint yields source itself, restoring every ticket.
                if (constraint == null || constraint.length() == 0) {
                    filterResults.values = source;
                    filterResults.count = source.size();
                } else {
                    ArrayList<Ticket> result = new ArrayList<Ticket>();
                    for (Ticket ticket : source) {
                        // A ticket with a null getTicket_riassunto never matches. The match is
                        // case-insensitive and substring-based in the default locale.
                        if (ticket.getTicket_riassunto() != null && ticket.getTicket_riassunto().toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))) {
                            result.add(ticket);
                        }
                    }
                    filterResults.values = result;
                    filterResults.count = result.size();
                }
                return filterResults;
            }

            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Read before tickets is replaced, because the checked position refers to the old
                // list.
                int position = listview.getCheckedItemPosition();
                if (position != -1) {
                    checked_id = (int) getItemId(position);
                }

                tickets = (ArrayList<Ticket>) results.values;
                // Checks kept by position would fall on a different ticket; they are dropped and
                // the observer checks by id instead. Example: ticket 42 moving from position 5 to
                // 1 is checked at 1.
                listview.clearChoices();

                // Runs the observer registered in the constructor.
                notifyDataSetChanged();
            }
        };
    }
}
