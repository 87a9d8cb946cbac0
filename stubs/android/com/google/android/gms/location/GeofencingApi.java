// Stand-in for Google Play services' GeofencingApi (device SDK not run here): keeps the registered geofences;
// no location is watched, so no transition is ever sent to the PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A geofence added again under an existing request id is appended here, while Play services
 * replaces the old one. Nothing is monitored or persisted.
 */
public class GeofencingApi {

    private static final String TAG = "GeofencingApi";

    private final Map<PendingIntent, List<Geofence>> geofences = new HashMap<>();

    GeofencingApi() {
    }

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                                           PendingIntent pendingIntent) {
        List<Geofence> registered = geofences.get(pendingIntent);
        if (registered == null) {
            registered = new ArrayList<>();
            geofences.put(pendingIntent, registered);
        }
        registered.addAll(request.getGeofences());
        Log.d(TAG, "added " + request.getGeofences());
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        List<Geofence> removed = geofences.remove(pendingIntent);
        Log.d(TAG, "removed " + removed);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
