/*
 * Sends screen views and events to Google Analytics and Firebase Analytics, each only when its
 * client is non-null and its tracking flag in Constants is on. Each service is checked
 * independently, so one can be off or missing while the other still gets the hit. Firebase events
 * take the action or screen name as their event name and carry the details in a Bundle.
 */
package app.landenor.syncrogest.utils.common;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtils {

    private static final String TAG = "analytics";

    public static void sendScreen(Tracker analytics, FirebaseAnalytics firebaseAnalytics, String screenName) {

        if (analytics != null && Constants.TRACKING_GOOGLEANALYTICS_ENABLED) {
            Log.i(TAG, "Send screen name: " + screenName);

            // The tracker keeps this screen name, so the screen-view hit sent next is attributed
            // to it.
            analytics.setScreenName(screenName);

            analytics.send(new HitBuilders.ScreenViewBuilder().build());
        }

        if (firebaseAnalytics != null && Constants.TRACKING_FIREBASE_ENABLED) {

            Bundle data = new Bundle();
            data.putString("action", "Screen Event");
            data.putString("screen_name", screenName);
            // The screen name is also the Firebase event name, and is repeated in the screen_name
            // parameter.
            firebaseAnalytics.logEvent(screenName, data);

        }
    }

    public static void sendEvent(Tracker analytics, FirebaseAnalytics firebaseAnalytics, String kind, String action) {

        if (analytics != null && Constants.TRACKING_GOOGLEANALYTICS_ENABLED) {
            Log.i(TAG, "Send event: " + action);

            analytics.send(new HitBuilders.EventBuilder()
                .setCategory(kind).setAction(action).build());
        }

        // Unlike the Google Analytics branch, Firebase is skipped when action is null, because the
        // action becomes the event name.
        if (firebaseAnalytics != null && action != null && Constants.TRACKING_FIREBASE_ENABLED) {

            Bundle data = new Bundle();
            data.putString("action", action);
            data.putString("values", kind);
            firebaseAnalytics.logEvent(action, data);

        }

    }

    /**
     * Instance overload with the fixed category Action; a null action sends nothing to either
     * service.
     */
    public void sendEvent(Tracker analytics, FirebaseAnalytics firebaseAnalytics, String action) {

        if (analytics != null && action != null && Constants.TRACKING_GOOGLEANALYTICS_ENABLED) {
            analytics.send(new HitBuilders.EventBuilder()
                .setCategory("Action").setAction(action).build());
        }

        if (firebaseAnalytics != null && action != null && Constants.TRACKING_FIREBASE_ENABLED) {
            Bundle data = new Bundle();
            data.putString("action", action);
            firebaseAnalytics.logEvent(action, data);

        }
    }


    public void firebaseSendEvent(FirebaseAnalytics firebaseAnalytics, String action, HashMap<String, Object> additionalParams) {

        if (firebaseAnalytics != null && action != null && Constants.TRACKING_FIREBASE_ENABLED) {
            Bundle data = new Bundle();

            // only String, Long and Double values are forwarded
            if (additionalParams != null && additionalParams.size() != 0) {
                for (Map.Entry<String, Object> entry : additionalParams.entrySet()) {
                    if (entry.getValue() instanceof String)
                        data.putString(entry.getKey(), (String)entry.getValue());
                    else if (entry.getValue() instanceof Long)
                        data.putLong(entry.getKey(), (long)entry.getValue());
                    else if (entry.getValue() instanceof Double)
                        data.putDouble(entry.getKey(), (double)entry.getValue());

                }
            }

            // A null or empty map still logs the event, with an empty Bundle.
            firebaseAnalytics.logEvent(action, data);

        }
    }
}
