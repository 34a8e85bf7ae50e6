/*
 * Feeds a ListView-style widget with product rows that each show a checkmark when the product is
 * marked checked. Each row view is reused through the view-holder pattern. The first time a view
 * is built, its child views are looked up and stored in the view's tag. Later calls reuse that
 * holder, clear it, and fill it from the product at that position. Only the isChecked flag is read
 * here, so toggling it and redrawing is left to the caller.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Prodotto;

import java.util.ArrayList;

/**
 * CUSTOM PRODOTTI ADAPTER EXTENDS BASEADAPTER
 */
public class ProdottiCheckAdapter extends BaseAdapter {
    private Activity act;
    private ArrayList<Prodotto> prodotti;

    public ProdottiCheckAdapter(Activity act, ArrayList<Prodotto> prodotti) {
        this.act = act;
        this.prodotti = prodotti;
    }


    @Override
    public int getCount() {
        return prodotti.size();
    }

    @Override
    public Object getItem(int position) {
        return prodotti.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the product id rather than the position.
        return prodotti.get(position).getProdottoId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem item;

        // A null convertView means no view can be reused, so a new row is inflated and its holder
        // is stored in the tag. Otherwise the stored holder is read back.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_prodotto_check, parent, false);

            item = new ProdottiCheckAdapter.ViewHolderItem();
            item.prodotto_nome = (TextView) convertView.findViewById(R.id.prodotto_nome);
            item.prodotto_marca = (TextView)convertView.findViewById(R.id.prodotto_marca);
            item.prodotto_codice = (TextView)convertView.findViewById(R.id.prodotto_codice);
            item.prodotto_num = (TextView)convertView.findViewById(R.id.prodotto_num);
            item.img_checkmark = (ImageView)convertView.findViewById(R.id.img_checkmark);
            convertView.setTag(item);
        } else {
            item = (ViewHolderItem) convertView.getTag();
        }

        final Prodotto objectItem = prodotti.get(position);

        // Clearing first keeps text from a reused row from showing when this product has null
        // fields.
        resetViewElements(item);

        if(objectItem.getProdottoNome() != null) {
            item.prodotto_nome.setText( objectItem.getProdottoNome());
        }
        if(objectItem.getProdottoMarcaNome() != null) {
            item.prodotto_marca.setText(objectItem.getProdottoMarcaNome());
        }
        if(objectItem.getProdottoCodice() != null) {
            item.prodotto_codice.setText(objectItem.getProdottoCodice());
        }
        item.prodotto_num.setText(String.valueOf(objectItem.getProdottoContatore()));

        // The checkmark reflects only the product's own flag, so the selection survives rows being
        // recycled.
        if(objectItem.isChecked()) {
            item.img_checkmark.setVisibility(View.VISIBLE);
        } else {
            item.img_checkmark.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolderItem {
        TextView prodotto_nome,prodotto_marca,prodotto_codice,prodotto_num;
        ImageView img_checkmark;
    }

    private void resetViewElements(ViewHolderItem view) {
        view.prodotto_nome.setText("");
        view.prodotto_marca.setText("");
        view.prodotto_codice.setText("");
        view.prodotto_num.setText("");

        view.img_checkmark.setVisibility(View.GONE);
    }


    public ArrayList<Prodotto> getProdotti() {
        return prodotti;
    }

    /**
     * Swaps the reference without calling notifyDataSetChanged, so the list is redrawn only if the
     * caller does so.
     */
    public void setProdotti(ArrayList<Prodotto> prodotti) {
        this.prodotti = prodotti;
    }
}
