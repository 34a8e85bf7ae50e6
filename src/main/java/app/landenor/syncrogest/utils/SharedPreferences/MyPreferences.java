/*
 * Wraps the app's private shared-preferences file, which holds two values: the time of the last
 * version check in milliseconds and a custom backend URL. The constructor must get a non-null
 * Context, since every accessor reopens the preferences through it.
 */
package app.landenor.syncrogest.utils.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import app.landenor.syncrogest.utils.common.DateUtils;

import java.util.Calendar;

public class MyPreferences {
    Context context = null;

    public MyPreferences(Context context) {
        this.context = context;
    }

    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MY_SHAREDPREFERENCES";
    public static final String LAST_CHECKVERSION = "LAST_CHECKVERSION";
    public static final String BACKEND_URL_CUSTOM = "BACKEND_URL_CUSTOM";


    public SharedPreferences getSharedPrefs(){

        // Reassigns the field on each call, so it only holds the latest lookup.
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        return sharedpreferences;
    }

    public SharedPreferences.Editor getSharedPrefsEditor(){

        return getSharedPrefs().edit();
    }



    public long getLastCheckversion(){
        return getSharedPrefs().getLong(LAST_CHECKVERSION, 0);
    }

    /**
     * True when the stored time falls on a different calendar day than now; if nothing is stored,
     * the default 0 is compared as the epoch.
     */
    public boolean needCheckVersion(){
        Calendar hoje = Calendar.getInstance();
        Calendar data_a_testar = Calendar.getInstance();
        data_a_testar.setTimeInMillis(getLastCheckversion());

        return !DateUtils.isSameDay(hoje,data_a_testar);
    }

    public void setLastCheckversion(long _isodate){

        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putLong(LAST_CHECKVERSION, _isodate);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public String getBackedUrlCustom(){
        // Returns null until a custom URL has been saved.
        return getSharedPrefs().getString(BACKEND_URL_CUSTOM, null);
    }
    public void setBackendUrlCustom(String _backendurl){

        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(BACKEND_URL_CUSTOM, _backendurl);
        editor.commit();
    }


}
