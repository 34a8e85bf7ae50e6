package app.landenor.syncrogest.utils.custom;

import android.content.Context;

import app.landenor.syncrogest.utils.android.CustomPreferences;

public class CustomPreferencesUtils {

    private static CustomPreferences sCustomPreferences = new CustomPreferences();

    /**
     * Verify if a Preferences is saved and without empty
     * @param context
     * @param key Key to find in Preferences
     * @return Status of the verification
     */
    public static boolean checkSharedPreferences(Context context, String key){
        // True only when the key exists and its stored value is neither null nor the empty string.
        return sCustomPreferences.getSharedPreferences(context).contains(key) && sCustomPreferences.loadSavedPreferences(context, key) != null && !sCustomPreferences.loadSavedPreferences(context, key).equals("");
    }

}
