/*
 * Gathers fixed app-wide values in public static final fields: boolean switches, a map coordinate,
 * two page addresses, dialog and key strings, and two integer environment codes.
 */
package app.landenor.syncrogest.utils.common;

import com.google.android.gms.maps.model.LatLng;

public class Constants {
    public static final boolean CHECK_VERSION = true;
    public static final boolean CRASHLYTICS_ACTIVE = true;
    public static final boolean TRACKING_GOOGLEANALYTICS_ENABLED = false;
    public static final boolean TRACKING_FIREBASE_ENABLED = true;
    public static final boolean LOG_ACTIVE = false;

    /**
     * Latitude comes first, then longitude, both in degrees, as the LatLng constructor expects.
     */
    public static final LatLng ROME = new LatLng(41.9101776, 12.4659586);

    public static final String FACEBOOK_NATIVE_URL = "fb://page/000000000000000";
    public static final String FACEBOOK_URL = "https://www.facebook.com/examplepage/?fref=ts";

    public static final String DIALOG_DEFAULT_TITLE = "Syncrogest";
    public static final String ARG_ID_TASK = "id";
    public static final String ROLE_USER = "user";
    public static final String TAG = "syncro";

    /**
     * The two codes only need to differ so that callers can compare them.
     */
    public static final int ENV_DEV = 1;
    public static final int ENV_PRO = 2;
}
