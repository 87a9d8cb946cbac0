// Stand-in for Google Play services' GeofencingEvent (device SDK not run here): reads a geofence
// broadcast. A broadcast that carries EXTRA_ERROR_CODE (this stand-in's own extra) reports an error;
// any other is a transition.
package com.google.android.gms.location;

import android.content.Intent;

public class GeofencingEvent {

    public static final String EXTRA_ERROR_CODE = "geofencing_error_code";
    private static final int NO_ERROR = -1;

    private final int errorCode;

    private GeofencingEvent(int errorCode) {
        this.errorCode = errorCode;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, NO_ERROR));
    }

    public boolean hasError() {
        return errorCode != NO_ERROR;
    }
}
