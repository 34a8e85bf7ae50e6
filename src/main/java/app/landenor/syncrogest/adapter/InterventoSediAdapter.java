/*
 * Adapts a list of Sede items for an AdapterView list, showing each item as its type description
 * and a one-line address. When a recycled view is passed in it is reused; the two text views are
 * looked up only on first inflation and then kept in the view's tag.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Sede;

import java.util.ArrayList;

public class InterventoSediAdapter extends BaseAdapter{

    private Activity act;
    private ArrayList<Sede> sedi;

    public InterventoSediAdapter(Activity act, ArrayList<Sede> sedi){
        this.act = act;
        this.sedi = sedi;
    }

    public int getCount(){
        return sedi.size();
    }

    public Object getItem(int position){
        return sedi.get(position);
    }

    /**
     * Uses the sede id as the row id rather than the position.
     */
    public long getItemId(int position){

        return sedi.get(position).getSedeId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolderItem viewHolder;
        // A view is inflated only when none is recycled. Its holder is stored in the tag so later
        // calls skip findViewById.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.listitem_sede, parent, false);
            viewHolder = new ViewHolderItem();

            viewHolder.sede_tipologia = (TextView)vi.findViewById(R.id.sede_tipologia);
            viewHolder.sede_fulladdress = (TextView)vi.findViewById(R.id.sede_fulladdress);

            vi.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolderItem)vi.getTag();
        }

        Sede objectItem = sedi.get(position);
        if(objectItem!=null){
            resetViewElements(viewHolder);
            // Joins the parts as address, cap city, state: parts a, b, c, d give "a, b c, d".
            // String concatenation writes a null part as the text null.
            String fullAddress = objectItem.getSedeIndirizzo() + ", " + objectItem.getSedeCap() + " " + objectItem.getSedeCitta() + ", " + objectItem.getSedeStato();
            viewHolder.sede_tipologia.setText(objectItem.getSedeTipologiaDescrizione());
            viewHolder.sede_fulladdress.setText(fullAddress);
        }

        return vi;
    }

    static class ViewHolderItem{
        TextView sede_tipologia;
        TextView sede_fulladdress;
    }

    private void resetViewElements(ViewHolderItem viewHolder){
        viewHolder.sede_tipologia.setText("");
        viewHolder.sede_fulladdress.setText("");
    }
}
