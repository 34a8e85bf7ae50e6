// Stand-in for Google Analytics (com.google.android.gms.analytics): its implementation is not served here, so hits are kept locally and nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the hits sent to it: each hit's fields plus the current screen name are logged and kept
 * (the most recent ones) in memory, where getSentHits reads them. Nothing leaves the device.
 */
public class Tracker {

    private static final String TAG = "AnalyticsStandIn";
    private static final int MAX_HITS = 500;

    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>();
        if (params != null) hit.putAll(params);
        if (screenName != null && !hit.containsKey(HitBuilders.SCREEN_NAME)) hit.put(HitBuilders.SCREEN_NAME, screenName);
        if (trackingId != null) hit.put("trackingId", trackingId);
        synchronized (hits) {
            hits.add(Collections.unmodifiableMap(hit));
            if (hits.size() > MAX_HITS) hits.remove(0);
        }
        Log.i(TAG, "hit " + hit);
    }

    /** The hits recorded so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }
}
