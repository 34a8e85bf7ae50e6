/*
 * Wraps the app's default SharedPreferences as a string key-value store; every method fetches the
 * same default preferences for the given context, so values written by savePreferences are read by
 * loadSavedPreferences and dropped by removeSavedPreferences or clearSharedPreferences.
 */
package app.landenor.syncrogest.utils.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CustomPreferences {

	public SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String loadSavedPreferences(Context context, String key) {

		SharedPreferences prefs = getSharedPreferences(context);

		// missing keys read as "0"
		return prefs.getString(key, "0");

	}
	
	public void savePreferences(Context context, String key, String value) {

		SharedPreferences prefs = getSharedPreferences(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// apply writes in the background and reports nothing, unlike the commit in
		// clearSharedPreferences.
		editor.apply();
	}
	
	public void removeSavedPreferences(Context context, String key) {

		SharedPreferences prefs = getSharedPreferences(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.apply();
	}
	
	public boolean clearSharedPreferences(Context ctx) {
		
	    SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
	    
	    editor.clear();
	    
	    // commit writes synchronously and returns whether the write succeeded.
	    return editor.commit();
	}
	
}
