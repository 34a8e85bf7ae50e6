package app.landenor.syncrogest;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceDao {
	public static final String GLOBAL_PREFERENCES = "global";

	private static final String SPNAME_AUTODURATA = "_autodurata_";

	public static SharedPreferences getSharedPreferences(Context context, String key, int mode) {
		return context.getSharedPreferences(key, mode);
	}

	public static SharedPreferences getSharedPreferences(Context context, String key) {
		return getSharedPreferences(context, key, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		return getSharedPreferences(context, GLOBAL_PREFERENCES);
	}

	public static boolean getAutodurata(Context context) {
		SharedPreferences sPrefs = SharedPreferenceDao.getSharedPreferences(context);
		return sPrefs.getBoolean(SPNAME_AUTODURATA, false);
	}

	public static boolean setAutodurata(Context context, boolean value) {
		SharedPreferences sPrefs = SharedPreferenceDao.getSharedPreferences(context);
		SharedPreferences.Editor e = sPrefs.edit();
		e.putBoolean(SPNAME_AUTODURATA, value);
		return e.commit();
	}
}
