/*
 * Shows each Sede as two lines: its type description, and its street and city joined as "address,
 * city". Recycled rows are reused through a holder kept in the row tag. Unlike the sibling
 * adapters it has no filter. The constructor stores source, listview and checked_id, and
 * getPositionById maps a sede id back to its position in the shown list.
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
import app.landenor.syncrogest.entities.Sede;

import java.util.ArrayList;

public class FilterSediAdapter extends BaseAdapter {

    private Activity act;
    /**
     * The list on screen. getCount, getItem, getItemId, getPositionById and getView all read it.
     */
    private ArrayList<Sede> sedi;
    /**
     * Starts as the same list object as sedi.
     */
    private ArrayList<Sede> source;
    private ListView listview;
    private int checked_id;

    public FilterSediAdapter(Activity activity, ArrayList<Sede> sedi, ListView listview)
    {
        this.act = activity;
        this.source = sedi;
        this.sedi = sedi;
        this.listview = listview;
        checked_id = 0;
    }

    @Override
    public int getCount() {
        return sedi.size();
    }

    @Override
    public Object getItem(int position) {
        return sedi.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are sede ids, which getPositionById matches against.
        return sedi.get(i).getSedeId();
    }

    /**
     * Linear search. With ids 2, 5, 9 shown, getPositionById(9) returns 2, and an id that isn't
     * present returns INVALID_POSITION (-1).
     */
    public int getPositionById(int id)
    {

        for (int i = 0; i < sedi.size(); i++)
        {
            if (getItemId(i) == id)
            {
                return i;
            }
        }
        return ListView.INVALID_POSITION;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        ViewHolderItem viewHolder = null;
        // Only new rows are inflated and their two text views cached. Recycled rows get their
        // holder back from the tag.
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.listitem_sede, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.tipologia = (TextView) row.findViewById(R.id.sede_tipologia);
            viewHolder.fullAddress = (TextView) row.findViewById(R.id.sede_fulladdress);
            row.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolderItem) row.getTag();
        }

        Sede objectItem = sedi.get(position);
        if (objectItem != null) {
            // Clears both lines first, so a recycled row never shows the previous sede's values
            // for fields that are null here.
            resetViewElements(viewHolder);

            if (objectItem.getSedeTipologiaDescrizione() != null) {
                viewHolder.tipologia.setText(objectItem.getSedeTipologiaDescrizione());
            }

            // The address line is written only when both parts are present. An indirizzo "A" with
            // a citta "B" gives "A, B". If either is null, the line stays empty.
            if (objectItem.getSedeCitta() != null && objectItem.getSedeIndirizzo()!=null) {
                viewHolder.fullAddress.setText(objectItem.getSedeIndirizzo() +", " + objectItem.getSedeCitta());
            }

        }

        return row;
    }

    private  void resetViewElements(ViewHolderItem viewHolder)
    {
        viewHolder.tipologia.setText("");
        viewHolder.fullAddress.setText("");
    }

    static class ViewHolderItem {
        TextView tipologia;
        TextView fullAddress;

    }


}
