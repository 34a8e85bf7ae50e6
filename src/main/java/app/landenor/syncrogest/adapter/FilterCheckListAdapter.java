/*
 * Shows a filterable, checkable list of Checklist names. The filter picks the checklists whose
 * name contains the query, ignoring case, from the full list, or returns the full list when the
 * query is empty. When results are published, the checked row's id is saved, the displayed list is
 * replaced, the choices are cleared and observers are notified. The constructor's observer then
 * finds the saved id in the new list and scrolls to and checks that row.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Checklist;

import java.util.ArrayList;
import java.util.Locale;

public class FilterCheckListAdapter extends BaseAdapter implements Filterable {

    /**
     * List being displayed; it starts as the same reference as source and changes with each filter
     * pass.
     */
    private ArrayList<Checklist> checklists;
    /**
     * Full list, assigned only in the constructor, so a new query never works on an earlier
     * result.
     */
    private ArrayList<Checklist> source;
    private ListView listview;
    /**
     * Id of the last checked checklist, carried from one filter pass to the next. It starts at 0
     * before any check is recorded.
     */
    private int checked_id;

    private Activity act;

    static class ViewHolderItem {

        TextView text;
        CheckBox icon;
    }

    public FilterCheckListAdapter(Activity act, ArrayList<Checklist> values, ListView listview) {
        this.act = act;
        this.source = values;
        this.checklists = values;
        this.listview = listview;
        this.checked_id = 0;

        // Called after every notifyDataSetChanged, including the one that ends publishResults.
        registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {

                int position = getPositionById(checked_id);

                if (position != -1) {

                    /* set the old position at the listview */
                    listview.setSelectionFromTop(position, 100);
                    // Checks the row again, since publishResults cleared all choices beforehand.
                    listview.setItemChecked(position, true);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return checklists.size();
    }

    @Override
    public Object getItem(int position) {
        return checklists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return checklists.get(position).getId();
    }

    /**
     * Returns the first position whose item id equals id, or -1 when none matches or the list is
     * empty. Example: ids [1, 8] and id 8 give 1.
     */
    public int getPositionById(int id) {

        int pos = -1;

        for (int i = 0; i < checklists.size(); i++) {

            if ( getItemId(i) == id ) {

                pos = i;
                break;
            }
        }

        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderItem vh = null;

        // The row view and holder are built once; recycled views get their holder back from the
        // tag.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_checkable_checklist, parent, false);

            vh = new ViewHolderItem();
            vh.text = (TextView) convertView.findViewById(R.id.text);
            vh.icon = (CheckBox) convertView.findViewById(R.id.icon);
            convertView.setTag(vh);

        } else {

            vh = (ViewHolderItem) convertView.getTag();
        }

        Checklist checklist = checklists.get(position);

        if (checklist != null) {

            // Clears the text so a recycled row does not keep a previous name when this
            // checklist's name is null.
            resetViewElements(vh);

            if (checklist.getNome() != null) {

                vh.text.setText(checklist.getNome());
            }
        }

        return convertView;
    }

    private void resetViewElements(ViewHolderItem vh) {

        vh.text.setText("");
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                final FilterResults oReturn = new FilterResults();
                final ArrayList<Checklist> results = new ArrayList<>();

                // With a null or empty query the whole source list is published.
                if ((constraint != null) &&  (constraint.length() != 0)) {
                    for (Checklist g : source) {

                        // Checklists with no name never appear in a non-empty result.
                        if (g.getNome() == null) {
                            continue;
                        }

                        // Upper-casing both sides in the default locale makes the match
                        // case-insensitive. Example: "Controllo Mezzi" and query "mezz" become
                        // "CONTROLLO MEZZI" and "MEZZ", a match.
                        String nome = g.getNome().toUpperCase(Locale.getDefault());
                        String constr = constraint.toString().toUpperCase(Locale.getDefault());

                        if (nome.contains(constr)) {
                            results.add(g);
                        }
                    }

                    oReturn.values = results;
                    oReturn.count = results.size();

                } else {

                    oReturn.values = source;
                    oReturn.count = source.size();
                }

                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults oResults) {

                // Read before the filtered list replaces this one. When nothing is checked, the id from
                // the earlier pass is kept.
                int i = listview.getCheckedItemPosition();

                if (i != AbsListView.INVALID_POSITION) {

                    checked_id = (int) getItemId(i);
                }

                // The values come from performFiltering, which always stores an ArrayList of
                // Checklist.
                checklists = (ArrayList<Checklist>) oResults.values;
                // Old positions do not fit the new list, so the choices are cleared; the observer
                // re-checks the row by id.
                listview.clearChoices();
                notifyDataSetChanged();
            }
        };
    }
}
