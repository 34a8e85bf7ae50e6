// Stand-in for Google Play services location (com.google.android.gms.location): no Play services under Robolectric.
package com.google.android.gms.location;

/** How often and how precisely updates are wanted; built with LocationRequest.Builder. */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private final long intervalMillis;
    private final int priority;
    private final boolean waitForAccurateLocation;

    private LocationRequest(long intervalMillis, int priority, boolean waitForAccurateLocation) {
        this.intervalMillis = intervalMillis;
        this.priority = priority;
        this.waitForAccurateLocation = waitForAccurateLocation;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isWaitForAccurateLocation() {
        return waitForAccurateLocation;
    }

    public static final class Builder {
        private final long intervalMillis;
        /**
         * The stub defaults to high accuracy; the Play services builder defaults to
         * PRIORITY_BALANCED_POWER_ACCURACY when setPriority is not called.
         */
        private int priority = PRIORITY_HIGH_ACCURACY;
        private boolean waitForAccurateLocation;

        public Builder(long intervalMillis) {
            if (intervalMillis < 0) throw new IllegalArgumentException("interval must be >= 0");
            this.intervalMillis = intervalMillis;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setWaitForAccurateLocation(boolean wait) {
            this.waitForAccurateLocation = wait;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(intervalMillis, priority, waitForAccurateLocation);
        }
    }
}
