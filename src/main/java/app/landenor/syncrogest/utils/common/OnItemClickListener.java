/*
 * Callback receiving the clicked view, its bound item and its position.
 */
package app.landenor.syncrogest.utils.common;

import android.view.View;

public interface OnItemClickListener<T>
{
	void onItemClick(View view, T object, int position);
}
