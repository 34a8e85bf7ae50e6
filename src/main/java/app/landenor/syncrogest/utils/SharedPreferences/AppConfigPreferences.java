/*
 * Wraps the app-private "MY_SHAREDPREFERENCES" file, which holds the time of the last version
 * check and an optional custom backend URL. needCheckVersion reads the stored timestamp and
 * reports whether it falls on a different day from now, and setLastCheckversion records a new
 * time. Each accessor reopens the file through the stored Context.
 */
package app.landenor.syncrogest.utils.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import app.landenor.syncrogest.utils.common.DateUtils;

import java.util.Calendar;

public class AppConfigPreferences {
    Context context;
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MY_SHAREDPREFERENCES" ;
    public static final String LAST_CHECKVERSION = "LAST_CHECKVERSION" ;
    public static final String BACKEND_URL_CUSTOM = "BACKEND_URL_CUSTOM" ;

    public AppConfigPreferences(Context context) {
        this.context = context;
    }


    public SharedPreferences getSharedPrefs() {

        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        return sharedpreferences;
    }

    public SharedPreferences.Editor getSharedPrefsEditor(){
        return getSharedPrefs().edit();
    }

    public long getLastCheckversion() {
        return getSharedPrefs().getLong(LAST_CHECKVERSION, 0);
    }

    /**
     * With nothing stored, the timestamp is 0, so last is the epoch and the method returns true
     * unless DateUtils.isSameDay treats the two as the same day.
     */
    public boolean needCheckVersion() {

        Calendar now = Calendar.getInstance();
        Calendar last= Calendar.getInstance();
        last.setTimeInMillis(this.getLastCheckversion());

        boolean data_ok = DateUtils.isSameDay(now, last);

        return !data_ok;
    }

    public void setLastCheckversion(long value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putLong(LAST_CHECKVERSION, value);
        // commit() writes synchronously on the calling thread; its boolean result is ignored.
        editor.commit();
    }

    public String getBackedUrlCustom(){
        // The result is null until setBackendUrlCustom has stored a value.
        return getSharedPrefs().getString(BACKEND_URL_CUSTOM, null);
    }

    public void setBackendUrlCustom(String value) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(BACKEND_URL_CUSTOM, value);
        editor.commit();
    }
}
