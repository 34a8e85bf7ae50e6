/*
 * Feeds an icon-only side menu in which each row is an ImageView showing an ItemSideMenu's icon.
 * The icon is tinted one color when its item is selected and another otherwise. Selection lives in
 * the items' own flags: setSelection rewrites them and notifies, so getView repaints every icon.
 */
package app.landenor.syncrogest.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ItemSideMenu;

import java.util.ArrayList;

public class SideIconMenuAdapter extends BaseAdapter {

    private Context act;
    private ArrayList<ItemSideMenu> itemSideMenus;

    public SideIconMenuAdapter(Context act, ArrayList<ItemSideMenu> itemSideMenus) {

        this.act = act;
        this.itemSideMenus = itemSideMenus;
    }

    @Override
    public int getCount() {
        return itemSideMenus.size();
    }

    @Override
    public Object getItem(int position) {
        return itemSideMenus.get(position);
    }

    /**
     * Ids are plain positions, so they change whenever the list order changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears every flag and then sets one, so at most one item ends up selected. A position
     * outside the list throws IndexOutOfBoundsException after the flags have already been cleared.
     */
    public void setSelection(int position) {
        for (ItemSideMenu itemSideMenu : itemSideMenus) {
            itemSideMenu.setSelected(false);
        }
        itemSideMenus.get(position).setSelected(true);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolderItem viewHolder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.listitem_sidemenu, parent, false);
            viewHolder = new ViewHolderItem();

            viewHolder.sidebar_icon = v.findViewById(R.id.sidebar_icon);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) v.getTag();
        }

        final ItemSideMenu itemSideMenu = itemSideMenus.get(position);

        // SRC_IN keeps the icon's shape and replaces its colors with the tint: yellowDark for the
        // selected item, menu_color_text for the rest. Both branches set a filter, so a recycled
        // view never keeps the previous row's tint.
        if (itemSideMenu.isSelected()) {
            viewHolder.sidebar_icon.setColorFilter(ContextCompat.getColor(act, R.color.yellowDark), PorterDuff.Mode.SRC_IN);
        } else {
            viewHolder.sidebar_icon.setColorFilter(ContextCompat.getColor(act, R.color.menu_color_text), PorterDuff.Mode.SRC_IN);
        }

        viewHolder.sidebar_icon.setImageResource(itemSideMenu.getIcon());
        return v;
    }


    static class ViewHolderItem {
        ImageView sidebar_icon;
    }


    public ArrayList<ItemSideMenu> getItemSideMenus() {
        return itemSideMenus;
    }

    /**
     * Swaps the list without notifying; from then on, setSelection and getView work on the new
     * list.
     */
    public void setItemSideMenus(ArrayList<ItemSideMenu> itemSideMenus) {
        this.itemSideMenus = itemSideMenus;
    }
}
