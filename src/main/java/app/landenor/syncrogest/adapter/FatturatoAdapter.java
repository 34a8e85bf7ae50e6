/*
 * Feeds a list widget one row per string of the array given to the constructor, each row built
 * from the checkable layout with a text and a checkbox. getView either inflates a new row or
 * reuses a recycled one along with the ViewHolderItem stored in its tag, then writes the string
 * into the text.
 */
package app.landenor.syncrogest.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.landenor.syncrogest.R;

public class FatturatoAdapter extends BaseAdapter {

    /**
     * Caches the row's view lookups so a recycled row skips findViewById.
     */
    static class ViewHolderItem{
        private TextView text;
        private CheckBox icon;
    }

    private Activity act;
    private String[] fatturato_array;

    public FatturatoAdapter(Activity act, String[] fatturato_array){
        this.act = act;
        this.fatturato_array = fatturato_array;
    }
    
    @Override
    public int getCount() {
        return fatturato_array.length;
    }

    @Override
    public Object getItem(int position) {
        return fatturato_array[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position in the array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolderItem;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_checkable_fatturato, parent, false);
            viewHolderItem = new ViewHolderItem();
            viewHolderItem.text = (TextView) convertView.findViewById(R.id.text);
            viewHolderItem.icon = (CheckBox) convertView.findViewById(R.id.icon);
            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }

        String fatturato = fatturato_array[position];
        // A null entry skips both steps, so a recycled row keeps the text it last showed.
        if(fatturato != null) {
            resetViewElements(viewHolderItem);
            viewHolderItem.text.setText(fatturato);
        }

        return convertView;
    }

    /**
     * Only clears the text and leaves the checkbox as it is.
     */
    private void resetViewElements(ViewHolderItem view){
        view.text.setText("");

    }
}
