package app.landenor.syncrogest.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import app.landenor.syncrogest.adapter.SideIconMenuAdapter;
import app.landenor.syncrogest.entities.ItemSideMenu;
import app.landenor.syncrogest.entities.interfaces.SideIconMenuListener;

import java.util.ArrayList;

/**
 * Vertical icon menu of the detail and update containers. Each item names the fragment it opens;
 * one item at a time is selected.
 */
public class SideIconMenuView extends ListView {

    private SideIconMenuAdapter adapter;
    private SideIconMenuListener listener;

    public SideIconMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener((parent, view, position, id) -> doSelect(position, true));
    }

    public void setMenuItem(ArrayList<ItemSideMenu> items) {
        adapter = new SideIconMenuAdapter(getContext(), items);
        setAdapter(adapter);
    }

    public void setOnClickListener(SideIconMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the item at the position and, with fireClick, tells the listener as a tap would.
     */
    public void doSelect(int position, boolean fireClick) {
        adapter.setSelection(position);
        if (fireClick && listener != null) {
            View row = getChildAt(position - getFirstVisiblePosition());
            listener.onClick(adapter.getItemSideMenus().get(position), row != null ? row : this, position);
        }
    }

    /**
     * Selects the item that opens the given fragment class; a name no item has selects nothing.
     */
    public void doSelect(String fragmentPath, boolean fireClick) {
        ArrayList<ItemSideMenu> items = adapter.getItemSideMenus();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getFragmentPath().equals(fragmentPath)) {
                doSelect(i, fireClick);
                return;
            }
        }
    }

    public ItemSideMenu getCurrentSelected() {
        for (ItemSideMenu item : adapter.getItemSideMenus()) {
            if (item.isSelected()) {
                return item;
            }
        }
        return null;
    }
}
