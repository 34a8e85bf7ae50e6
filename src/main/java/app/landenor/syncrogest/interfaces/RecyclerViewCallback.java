/*
 * Reports list row events to a listener: click, long click and update with the row position and
 * its item, and a typed action with the item alone.
 */
package app.landenor.syncrogest.interfaces;

import app.landenor.syncrogest.entities.enums.RecyclerViewOnActionEnum;

public interface RecyclerViewCallback<T> {

    void onClick(int position, T item);
    void onLongClick(int position, T item);
    void onUpdate(int position, T item);
    void onAction(RecyclerViewOnActionEnum action, T item);

}
