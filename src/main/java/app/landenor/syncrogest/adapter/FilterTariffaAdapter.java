/*
 * Supplies Tariffa rows to a ListView with no filtering: each row shows its tariff's title,
 * resolved through Ws.getStringResourceByName with the prefix "key". Rows come straight from the
 * constructor's list, and row ids are each Tariffa's getId.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Tariffa;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.webservice.Ws;

import java.util.ArrayList;

public class FilterTariffaAdapter extends BaseAdapter {
    private Activity act;

    private ArrayList<Tariffa> source;
    /**
     * Rows shown; the same list object as source.
     */
    private ArrayList<Tariffa> tariffe;
    private ListView listview;

    private int checked_id;

    public FilterTariffaAdapter(final Activity act, ArrayList<Tariffa> tariffe, ListView listview) {
        super();

        this.act = act;
        this.source = tariffe;
        this.tariffe = this.source;
        this.listview = listview;

        checked_id = 0;
    }

    public int getCount() {
        return tariffe.size();
    }

    public Object getItem(int position) {
        return tariffe.get(position);
    }

    public long getItemId(int position) {
        return tariffe.get(position).getId();
    }


    /**
     * Returns the first position whose row id equals the argument, or -1 when none does, by a
     * linear scan.
     */
    public int getPositionById(int id) {
        for (int index = 0; index < tariffe.size(); index++) {
            if (getItemId(index) == id) return index;
        }
        return -1;
    }

    static class ViewHolderItem {
        TextView text;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolderItem viewHolder;

        if (convertView == null) { // if it's not recycled, initialize some attributes
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listitem_checkable_tariffa, parent, false);

            viewHolder = new ViewHolderItem();
            viewHolder.text = (TextView) view.findViewById(R.id.text);

            view.setTag(viewHolder);
        } else {
            // A recycled view brings back the holder stored in its tag when it was inflated.
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final Tariffa item = tariffe.get(position);
        if(item != null) {
            // Clears text left by a previous tariff on a recycled view, so a null title shows as
            // empty.
            resetViewElements(viewHolder);

            String curSymbol = Ws.getStringResourceByName(act, (new AppPreferences(act)).getAziendaValuta(), "");
            if (item.getTitolo() != null) {
                viewHolder.text.setText(Ws.getStringResourceByName(act, "key", item.getTitolo()));
            }
        }

        return view;
    }

    private void resetViewElements(ViewHolderItem viewHolder) {
        viewHolder.text.setText("");
    }
}
