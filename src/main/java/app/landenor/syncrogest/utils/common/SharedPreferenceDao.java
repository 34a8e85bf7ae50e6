/*
 * Wraps Android SharedPreferences. The overloads fall back to MODE_PRIVATE and then to the file
 * named global, and each getter and setter below works on that global file. Setters use commit,
 * which writes synchronously and returns whether the write succeeded. The notification token and
 * its sent flag are kept under separate keys, so needSendNotificationToken reads both.
 */
package app.landenor.syncrogest.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceDao {
	public static final String GLOBAL_PREFERENCES = "global";

	private static final String SPNAME_AUTODURATA = "_autodurata_";
	private static final String SPNAME_INSTALLATION_TOKEN = "_installation_token_";
	private static final String SPNAME_NOTIFICATION_TOKEN = "_notification_token_";
	private static final String SPNAME_NOTIFICATION_TOKEN_SENDED = "_notification_token_sended_";

	public static SharedPreferences getSharedPreferences(Context context, String key, int mode) {
		return context.getSharedPreferences(key, mode);
	}

	public static SharedPreferences getSharedPreferences(Context context, String key) {
		return getSharedPreferences(context, key, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		return getSharedPreferences(context, GLOBAL_PREFERENCES);
	}

	/**
	 * Returns false when the key was never written.
	 */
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

	public static String getInstallationToken(Context context) {
		return getSharedPreferences(context).getString(SPNAME_INSTALLATION_TOKEN, null);
	}

	/**
	 * True only for a stored token that is non-null and non-empty; the preference is read twice.
	 */
	public static boolean hasInstallationToken(Context context) {
		return getInstallationToken(context) != null && getInstallationToken(context).length() > 0;
	}

	public static boolean setInstallationToken(Context context, String value) {
		return getSharedPreferences(context).edit().putString(SPNAME_INSTALLATION_TOKEN, value).commit();
	}

	public static String getNotificationToken(Context context) {
		return getSharedPreferences(context).getString(SPNAME_NOTIFICATION_TOKEN, null);
	}

	/**
	 * Writes only the token and leaves the sent flag as it was. A new token stored after a
	 * successful send is therefore not reported by needSendNotificationToken until the flag is set
	 * back to false.
	 */
	public static boolean setNotificationToken(Context context, String value) {
		return getSharedPreferences(context).edit().putString(SPNAME_NOTIFICATION_TOKEN, value).commit();
	}

	/**
	 * A token is to be sent once it exists and the last attempt did not succeed.
	 */
	public static boolean needSendNotificationToken(Context context) {
		// With token abc and the flag never set, this returns true; after
		// setNotificationTokenSended(true) it returns false. A null or empty token always gives
		// false.
		String token = getNotificationToken(context);
		return token != null && token.length() > 0
				&& !getSharedPreferences(context).getBoolean(SPNAME_NOTIFICATION_TOKEN_SENDED, false);
	}

	public static boolean setNotificationTokenSended(Context context, boolean value) {
		return getSharedPreferences(context).edit().putBoolean(SPNAME_NOTIFICATION_TOKEN_SENDED, value).commit();
	}
}
