/*
 * Shows a searchable, single-choice list of Commessa rows and keeps the checked row when the
 * search text changes. The constructor points both source (the full list) and commesse (the
 * visible list) at the same object. The filter builds a new visible list from source, and
 * publishResults swaps it in. Before the swap, the checked row's id is saved in checked_id. After
 * notifyDataSetChanged, the observer registered in the constructor finds that id in the new list,
 * then checks the row and scrolls to it.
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
import app.landenor.syncrogest.entities.Commessa;
import app.landenor.syncrogest.utils.views.CapsTextView;

import java.util.ArrayList;
import java.util.Locale;

public class FilterCommesseAdapter extends BaseAdapter implements Filterable {

    private Activity act;
    private ArrayList<Commessa> source;
    static class ViewHolderItem {
        TextView text;
        CheckBox icon;
        TextView subTitle;
        TextView prodotto_num;
        RelativeLayout layout_yellow;
        CapsTextView text_da, text_a;

    }

    private ArrayList<Commessa> commesse;
    private ListView listview;
    /**
     * Id of the checked row, kept across filtering because positions change while ids do not. It
     * keeps its value when the checked row is filtered out, so the row is checked again once a
     * later search brings it back.
     */
    private int checked_id;

    public FilterCommesseAdapter(Activity a, ArrayList<Commessa> c, ListView lv) {
        this.act = a;
        this.source = c;
        this.commesse = c;
        this.listview = lv;
        this.checked_id = 0;

        // Ricordarsi la posizione del checked anche se la lista viene filtrata
        registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                // Runs after every notifyDataSetChanged, including the one at the end of
                // publishResults, when commesse already holds the new list; setSelectionFromTop
                // places the row 100 pixels below the list's top edge.
                int pos = getPositionById(checked_id);
                if(pos != -1) {
                    listview.setSelectionFromTop(pos,100);
                    listview.setItemChecked(pos, true);
                }
            }
        });
    }

    public int getCount() {
        return commesse.size();
    }

    public Object getItem(int position) {
        return commesse.get(position);
    }

    public long getItemId(int position) {
        return commesse.get(position).getCommessaId();
    }

    /**
     * Linear scan of the visible list that returns the first position whose getItemId equals id.
     * It returns -1 when none does, for example when the checked commessa has been filtered out.
     */
    public int getPositionById(int id) {
        int ret = -1;
        for(int i = 0; i < commesse.size(); i++) {
            if (getItemId(i) == id) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem o = null;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.listitem_checkable_commessa, parent, false);
            o = new ViewHolderItem();

            o.text = (TextView) convertView.findViewById(R.id.text);
            o.icon = (CheckBox) convertView.findViewById(R.id.icon);
            o.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
            o.prodotto_num = (TextView) convertView.findViewById(R.id.prodotto_num);
            o.layout_yellow= (RelativeLayout) convertView.findViewById(R.id.layout_yellow);
            o.text_da = (CapsTextView) convertView.findViewById(R.id.text_da);
            o.text_a = (CapsTextView) convertView.findViewById(R.id.text_a);

            convertView.setTag(o);
        } else {
            o = (ViewHolderItem) convertView.getTag();
        }

        Commessa c = commesse.get(position);
        if (c != null) {
            // A recycled row still shows the previous title, so the title is cleared first and
            // stays empty when this commessa has none.
            resetViewElements(o);

            if (c.getCommessaTitolo() != null) {
                o.text.setText(c.getCommessaTitolo());  // Nome commessa
            }

            o.prodotto_num.setVisibility(View.VISIBLE);

            o.prodotto_num.setText(String.valueOf(c.getCommessaContatore()));
            o.layout_yellow.setVisibility(View.VISIBLE);

            if (c.getCommessaRagioneSociale() != null) {
                o.subTitle.setText(c.getCommessaRagioneSociale());
                o.subTitle.setVisibility(View.VISIBLE);
            } else {
                o.subTitle.setVisibility(View.GONE);
            }

            // Each date line is the localized label, a space and the date, or "-" when the date is
            // null. With no end date, text_a becomes the al_orario label followed by " -".
            String text_da = act.getString(R.string.dal_orario) + " ";
            String text_a = act.getString(R.string.al_orario) + " ";

            if (c.getCommessaDataFine() != null) {
                text_a += c.getCommessaDataFineString();    // Data fine
            } else {
                text_a += "-";
            }

            if (c.getCommessaDataInizio() != null) {
                text_da += c.getCommessaDataInizioString();     // Data inizio
            } else {
                text_da += "-";
            }

            o.text_a.setText(text_a);
            o.text_da.setText(text_da);
        }

        return convertView;
    }

    private void resetViewElements(ViewHolderItem o) {
        o.text.setText("");
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Android's Filter calls this on a worker thread and publishResults on the UI thread.
            // With constraint "ros", the title "Rossi Impianti" matches because both sides become
            // "ROS" and "ROSSI IMPIANTI". An empty or null constraint returns source itself, so
            // the visible and full lists become the same object again.
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null && constraint.length() != 0) {
                    ArrayList<Commessa> ft = new ArrayList<>();
                    for (Commessa item : source) {
                        String titolo = item.getCommessaTitolo();
                        // Case-insensitive substring match on the title, with both sides
                        // uppercased in the default locale. Items with a null title are skipped.
                        if (titolo != null && titolo.toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))) {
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

            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // Read the id while commesse still holds the list this position refers to.
                // The list is replaced below, and the old positions no longer match.
                int pos = listview.getCheckedItemPosition();
                if(pos != -1)
                    checked_id = (int)getItemId(pos);

                commesse = (ArrayList<Commessa>) filterResults.values;

                // Clearing choices drops the stale checked position. The observer triggered by
                // notifyDataSetChanged then re-checks the saved id at its new position.
                listview.clearChoices();

                notifyDataSetChanged();
            }
        };
    }
}
