// Stand-in for Google Analytics (com.google.android.gms.analytics): its implementation is not served here, so hits are kept locally and nothing is sent.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Builders of the field maps that Tracker.send records. */
public class HitBuilders {

    static final String HIT_TYPE = "hitType";
    static final String SCREEN_NAME = "screenName";
    static final String CATEGORY = "category";
    static final String ACTION = "action";

    /** A screen view; the screen is the tracker's current screen name. */
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> m = new HashMap<>();
            m.put(HIT_TYPE, "screenview");
            return m;
        }
    }

    /** An event with a category and an action. */
    public static class EventBuilder {
        private final Map<String, String> fields = new HashMap<>();

        public EventBuilder setCategory(String category) {
            fields.put(CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put(ACTION, action);
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> m = new HashMap<>(fields);
            m.put(HIT_TYPE, "event");
            return m;
        }
    }
}
