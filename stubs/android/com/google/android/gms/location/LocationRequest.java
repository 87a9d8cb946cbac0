// Stand-in for Google Play services' LocationRequest (device SDK not run here): how often to report the location.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 60 * 60 * 1000;

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    /** The platform LocationManager has no fastest interval; updates come at the interval. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** Every enabled platform provider is used, whatever the priority. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
