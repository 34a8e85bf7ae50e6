/*
 * Lists Prodotto rows, each with a checkbox, name, brand, code, counter and an editable decimal
 * quantity. It reports checks and quantity edits to a ProdottiListListener and filters by name.
 * getView inflates a fresh row on every call and binds it to its item. A row click checks the item
 * and shows a quantity of 1.0, or unchecks it after a confirmation dialog. A TextWatcher writes
 * typed quantities back into the item. The checked state and the quantity are held on each
 * Prodotto, not in the ListView's choice state, so they carry through filtering and rebinding. The
 * filter swaps the shown list against the unchanged source list.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.Prodotto;

import java.util.ArrayList;
import java.util.Locale;

public class FilterProdottiAdapter extends BaseAdapter implements Filterable {

    private Activity act;
    /**
     * Public fields, so callers can read or swap the lists directly. getCount, getItem and getView
     * use prodotti.
     */
    public  ArrayList<Prodotto> prodotti;
    public ArrayList<Prodotto> source;
    private ListView listview;
    /**
     * Set at the start of each filter pass from the ListView's checked row, and 0 until then.
     */
    private int checked_id;

    /**
     * May be null. Every call on it is guarded.
     */
    private ProdottiListListener prodottiListListener;

    /**
     * onChecked reports each check change made through a row click. onQtaModified reports each
     * quantity text change made after binding.
     */
    public interface ProdottiListListener {

        void onChecked(Prodotto prodotto, boolean checked);

        void onQtaModified(Prodotto prodotto);
    }

    public FilterProdottiAdapter(Activity activity, ArrayList<Prodotto> prodotti, ListView listview, ProdottiListListener prodottiListListener)
    {
        this.act = activity;
        this.source = prodotti;
        this.prodotti = prodotti;
        this.listview = listview;
        this.prodottiListListener = prodottiListListener;
        checked_id = 0;


        // Lets focusable children of rows, such as the quantity EditText, take focus inside the
        // list.
        listview.setItemsCanFocus(true);

    }

    @Override
    public int getCount() {
        // Returns 0 when prodotti is null, for example after setProdotti(null).
        return prodotti != null ? prodotti.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return prodotti.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are product ids, which the filter narrows to int for checked_id.
        return prodotti.get(i).getProdottoId();
    }

    /**
     * Linear search of the shown list. With ids 10, 20, 30, looking up 20 returns 1, and an absent
     * id returns INVALID_POSITION (-1).
     */
    public int getPositionById(int id)
    {

        for (int i = 0; i < prodotti.size(); i++)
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

        // No recycling: every call builds a new row and holder, so a row never carries another
        // item's click listener, watcher or text.
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.listitem_prodotto_checkable, parent, false);
        ViewHolderItem viewHolder = new ViewHolderItem();
        viewHolder.prodotto_num = row.findViewById(R.id.prodotto_num);
        viewHolder.prodotto_checkable_nome = row.findViewById(R.id.prodotto_checkable_nome);
        viewHolder.prodotto_checkable_marca = row.findViewById(R.id.prodotto_checkable_marca);
        viewHolder.prodotto_checkable_qta = row.findViewById(R.id.prodotto_checkable_qta);
        viewHolder.prodotto_checkable_codice = row.findViewById(R.id.prodotto_checkable_codice);
        viewHolder.icon = (CheckBox) row.findViewById(R.id.icon);
        viewHolder.watcher = null;

        Prodotto objectItem = prodotti.get(position);
        if (objectItem != null) {


            // The listener captures objectItem and this row's holder, so a click always changes
            // the item the row was bound to.
            row.setOnClickListener(view -> {
                // Unchecking needs confirmation. Only the positive button changes state, and the
                // negative button just closes the dialog.
                if (viewHolder.icon.isChecked()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(act);
                    builder.setTitle(R.string.attenzione);
                    builder.setMessage(R.string.remove_product_dialog_message);
                    builder.setPositiveButton(R.string.si, (dialog, which) -> {
                        dialog.dismiss();

                        // Toggles the box to unchecked, hides the quantity, then saves false on
                        // the item and reports it.
                        viewHolder.icon.toggle();
                        viewHolder.prodotto_checkable_qta.clearFocus();
                        viewHolder.prodotto_checkable_qta.setVisibility(View.GONE);
                        boolean is_checked = viewHolder.icon.isChecked();

                        objectItem.setChecked(is_checked);

                        if (prodottiListListener != null)
                            prodottiListListener.onChecked(objectItem, is_checked);

                    });
                    builder.setNegativeButton(R.string.no, (dialog, which) -> {
                        dialog.dismiss();
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    viewHolder.icon.toggle();
                    viewHolder.prodotto_checkable_qta.setVisibility(View.VISIBLE);
                    // This setText runs after the watcher was attached at the end of getView. The
                    // watcher therefore sets the item's quantity to 1.0 and calls onQtaModified,
                    // and onChecked follows.
                    String qta_aux = "1.0";
                    viewHolder.prodotto_checkable_qta.setText(qta_aux);

                    objectItem.setChecked(true);

                    if (prodottiListListener != null)
                        prodottiListListener.onChecked(objectItem, true);
                }
            });


            // decimal number input
            viewHolder.prodotto_checkable_qta.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);


            // Kept in the holder so resetViewElements can detach it from the quantity field.
            viewHolder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Log.e("AFTER","TEXT CHAGED");
                    try {
                        // Text that can't be parsed, such as an empty field or a lone ".", leaves
                        // the previous quantity, but onQtaModified still fires.
                        objectItem.setProdottoQta(Float.valueOf(editable.toString()));
                    } catch (Exception ignored) {}

                    if (prodottiListListener != null)
                        prodottiListListener.onQtaModified(objectItem);
                }
            };

            // Shows the counter as a plain number, even when it is 0.
            viewHolder.prodotto_num.setText(String.valueOf(objectItem.getProdottoContatore()));

            if (objectItem.getProdottoNome() != null) {
                viewHolder.prodotto_checkable_nome.setText(objectItem.getProdottoNome());
            }

            if (objectItem.getProdottoMarcaNome() != null) {
                viewHolder.prodotto_checkable_marca.setText(objectItem.getProdottoMarcaNome());
            }

            if (objectItem.getProdottoCodice() != null) {
                viewHolder.prodotto_checkable_codice.setText(objectItem.getProdottoCodice());
            }

            if (objectItem.getProdottoQta() != null) {
                // Fills the field while no watcher is attached yet, so binding does not change the
                // item or call the listener.
                viewHolder.prodotto_checkable_qta.setText(String.valueOf(objectItem.getProdottoQta()));
            }

            // Visibility follows the flag stored on the Prodotto, which keeps checks across
            // filtering, since the ListView's choices are cleared.
            if (objectItem.isChecked()) {
                viewHolder.icon.setChecked(true);
                viewHolder.prodotto_checkable_qta.setVisibility(View.VISIBLE);
            } else {
                viewHolder.prodotto_checkable_qta.setVisibility(View.GONE);
            }

            // Attached last, so the setText calls above don't reach the watcher.
            viewHolder.prodotto_checkable_qta.addTextChangedListener(viewHolder.watcher);
        }


        return row;
    }

    /**
     * Resets a holder to an empty, unchecked row whose quantity is hidden and set to "0". The
     * watcher is removed first so the reset text doesn't reach the item or the listener.
     */
    private  void resetViewElements(ViewHolderItem viewHolder)
    {
        viewHolder.prodotto_checkable_nome.setText("");
        viewHolder.prodotto_checkable_marca.setText("");
        viewHolder.prodotto_checkable_codice.setText("");

        if (viewHolder.watcher != null)
            viewHolder.prodotto_checkable_qta.removeTextChangedListener(viewHolder.watcher);

        viewHolder.prodotto_checkable_qta.setVisibility(View.GONE);

        viewHolder.prodotto_checkable_qta.setText("0");

        viewHolder.icon.setChecked(false);
    }

    static class ViewHolderItem {
        TextView prodotto_checkable_nome;
        TextView prodotto_checkable_marca;
        TextView prodotto_checkable_codice;
        EditText prodotto_checkable_qta;
        TextWatcher watcher;
        TextView prodotto_num;
        CheckBox icon;
    }

    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Saves the product id of the ListView's checked row into checked_id before the
                // scan. A pass with no checked row keeps the previous value.
                int checked_pos = listview.getCheckedItemPosition();
                if (checked_pos != listview.INVALID_POSITION)
                {
                    checked_id = (int) getItemId(checked_pos);
                }

                FilterResults filterResults = new FilterResults();
                // A null or empty constraint returns the full source without scanning.
                if (constraint != null && constraint.length() != 0) {
                    ArrayList<Prodotto> filterList=new ArrayList<>();
                    for( int i=0; i<source.size(); i++ ) {
                        // The name and the constraint are both uppercased in the default locale,
                        // so "vite" matches a name containing "VITE". Results keep their source
                        // order.
                        if( source.get(i).getProdottoNome().toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault())))
                        {
                            Prodotto item = source.get(i);
                            filterList.add(item);
                        }

                    }
                    filterResults.values = filterList;
                    filterResults.count = filterList.size();
                } else {
                    // Returns the source object itself, so an empty search shows the same list
                    // object as source.
                    filterResults.values = source;
                    filterResults.count = source.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because values is always an ArrayList of Prodotto from
                // performFiltering.
                prodotti = (ArrayList<Prodotto>)  results.values;

                // Clears only the ListView's choice state. Rows still render as checked from each
                // Prodotto's own flag.
                listview.clearChoices();

                notifyDataSetChanged();
            }

        };
    }

    public ArrayList<Prodotto> getProdotti() {
        return prodotti;
    }

    /**
     * Replaces the shown list without touching source and without notifying, so
     * notifyDataSetChanged must follow for the list to redraw.
     */
    public void setProdotti(ArrayList<Prodotto> prodotti) {
        this.prodotti = prodotti;
    }
}
