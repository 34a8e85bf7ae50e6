/*
 * Lists Sede entries in an AdapterView, each row showing a type label and a one-line address that
 * ViewUtil.formatAddress builds from the address parts. getView reuses convertView together with
 * its tagged ViewHolderItem. It clears both texts through resetViewElements and then fills them
 * for the entry at the given position.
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
import app.landenor.syncrogest.utils.common.ViewUtil;

import java.util.ArrayList;

public class SediAdapter extends BaseAdapter
{

    private Activity act;
    private ArrayList<Sede> sedi;
    private boolean enableDetail;


    /**
     * This two-argument form sets enableDetail to true.
     */
    public SediAdapter(Activity act, ArrayList<Sede> sedi)
    {
        this.act = act;
        this.sedi = sedi;
        this.enableDetail = true;
    }


    public SediAdapter(Activity act, ArrayList<Sede> sedi, boolean enableDetail)
    {
        this.act = act;
        this.sedi = sedi;
        this.enableDetail = enableDetail;
    }


    @Override
    public int getCount()
    {
        return sedi.size();
    }


    @Override
    public Object getItem(int position)
    {
        return sedi.get(position);
    }


    /**
     * Row ids are the Sede ids, not positions.
     */
    @Override
    public long getItemId(int position)
    {
        return sedi.get(position).getSedeId();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        final ViewHolderItem viewHolder;
        // A new row is inflated only when there is no view to recycle. Its looked-up TextViews are
        // kept as the view's tag, so later calls skip findViewById.
        if (v == null)
        {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.listitem_sede, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.sede_tipologia = v.findViewById(R.id.sede_tipologia);
            viewHolder.sede_fulladdress = v.findViewById(R.id.sede_fulladdress);
            v.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolderItem) v.getTag();
        }

        final Sede sede = sedi.get(position);
        if (sede != null)
        {
            this.resetViewElements(viewHolder);
            final String fullAddress = ViewUtil.formatAddress(sede.getSedeIndirizzo(), sede.getSede_scala(), sede.getSede_piano(), sede.getSede_interno(), sede.getSedeCap(), sede.getSedeCitta(), sede.getSedeProvinciaSigla(), sede.getSedeStato());


            // The label is the sede's own type description when that is non-empty. Otherwise the
            // type id picks a string resource: SEDE_LEGALE gives sede_legale, and any other id
            // gives sede_operativa.
            String sedeTipologia = "";
            if (sede.getSedeTipologiaDescrizione() != null && sede.getSedeTipologiaDescrizione().length() > 0)
            {
                sedeTipologia = sede.getSedeTipologiaDescrizione();
            }
            else
            {
                if (sede.getSedeTipologiaId() == Sede.SEDE_LEGALE)
                {
                    sedeTipologia = act.getResources().getString(R.string.sede_legale);
                }
                else
                {
                    sedeTipologia = act.getResources().getString(R.string.sede_operativa);
                }
            }
            viewHolder.sede_tipologia.setText(sedeTipologia);
            viewHolder.sede_fulladdress.setText(fullAddress);
        }
        return v;
    }


    /**
     * Empties both texts of the holder before getView writes the new values into them.
     */
    private void resetViewElements(final ViewHolderItem viewHolderItem)
    {
        viewHolderItem.sede_tipologia.setText("");
        viewHolderItem.sede_fulladdress.setText("");
    }


    /**
     * Holds the row's two TextViews and is stored as the row view's tag.
     */
    static class ViewHolderItem
    {
        TextView sede_tipologia;
        TextView sede_fulladdress;
    }
}
