/*
 * Shows the given text as a short toast in the given context.
 */
package app.landenor.syncrogest.utils.android;

import android.content.Context;
import android.widget.Toast;

public class Messages {

	public static void errorToast(Context context, String error) {

        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
    }
}
