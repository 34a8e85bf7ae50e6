package app.landenor.syncrogest.utils.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Utility generica.
 */
public class GenericUtility {

    /**
     * Nascondere tastiera.
     *
     * @param activity activity che usa tastiera
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = activity.getCurrentFocus();
        // With nothing focused, a new unattached View is used so there is a view to ask for a
        // token. Its window token is null.
        if (v == null)
            v = new View(activity);

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Generare hash da string.
     *
     * @param x stringa da conviertire
     * @return valore di hash
     */
    public static int hashCode(String x) {
        int h;
        if (x != null) {
            // Null maps to 0. Otherwise the result is the String hash times 31, wrapping on int
            // overflow.
            h = x.hashCode() * 31;
        } else {
            h = 0;
        }
        return h;
    }


}
