/*
 * Adapts a list of year strings for an AdapterView, one checkable row per year, reusing row views
 * through a holder stored in the view's tag.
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

import java.util.ArrayList;

public class AnniAdapter extends BaseAdapter{
    private Activity act;
    private ArrayList<String> anni;

    public AnniAdapter(Activity activity, ArrayList<String> years) {
        act = activity;
        anni = years;
    }

    @Override
    public int getCount() {
        return anni.size();
    }

    @Override
    public Object getItem(int position) {
        return anni.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Parses the year text as the item id, so every entry must be a decimal integer or a
        // NumberFormatException is thrown.
        return Long.parseLong(anni.get(position));
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        View vi = v;
        ViewHolderItem holder;
        // A row is inflated and its views cached in the tag only when no recycled view is offered.
        // Otherwise the cached holder is reused and only the text is reset.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) act
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.listitem_checkable_anni, parent,
                    false);
            holder = new ViewHolderItem();
            holder.year_text = (TextView) vi.findViewById(R.id.text);
            holder.year_icon = (CheckBox) vi.findViewById(R.id.icon);
            vi.setTag(holder);
        } else {
            holder = (ViewHolderItem) vi.getTag();
        }
        holder.year_text.setText(anni.get(pos));
        return vi;
    }

    /**
     * Caches the row's label and checkbox, so findViewById runs once per inflated row.
     */
    static class ViewHolderItem {
        TextView year_text;
        CheckBox year_icon;
    }
}
