/*
 * Click callback that receives the clicked ItemSideMenu entry, its View and its position.
 */
package app.landenor.syncrogest.entities.interfaces;

import android.view.View;

import app.landenor.syncrogest.entities.ItemSideMenu;

public interface SideIconMenuListener {
    void onClick(ItemSideMenu itemSideMenu, View view, int position);
}
