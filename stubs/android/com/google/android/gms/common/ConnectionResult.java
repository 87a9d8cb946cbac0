// Stand-in for Google Play services' ConnectionResult (device SDK not run here): result codes.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
