// Stand-in for Google Analytics (com.google.android.gms.analytics): its implementation is not served here, so hits are kept locally and nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;

/** The process-wide analytics entry point; it hands out trackers that record hits locally. */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** A tracker for one property id; its hits are logged and kept in memory, never sent. */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
