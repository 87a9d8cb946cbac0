package com.jalrafen.coffee_automatization.geofence;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.PermissionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers a circular geofence around every stored venue for the geo push (module 5), and
 * removes them again. Entering a venue's area is delivered as a broadcast with action
 * ACTION_GEOFENCE_TRANSITION to this app. UserData's geofence flag follows the result, which is
 * also passed on to the given callback.
 */
public class GeofenceHelper {

    public static final String ACTION_GEOFENCE_TRANSITION = "com.jalrafen.coffee_automatization.GEOFENCE_TRANSITION";
    public static final float GEOFENCE_RADIUS_METERS = 300f;
    /** CommonStatusCodes.ERROR: nothing to add, or no location permission. */
    private static final int STATUS_ERROR = 13;

    private final GoogleApiClient googleApiClient;
    private final Context context;
    private final ResultCallback<Status> callback;
    private PendingIntent geofencePendingIntent;

    public GeofenceHelper(GoogleApiClient googleApiClient, Context context, ResultCallback<Status> callback) {
        this.googleApiClient = googleApiClient;
        this.context = context;
        this.callback = callback;
    }

    @SuppressLint("MissingPermission")
    public void addGeofences() {
        List<Geofence> geofences = buildGeofences();
        if (geofences.isEmpty() || !PermissionManager.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            callback.onResult(new Status(STATUS_ERROR));
            return;
        }
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofences)
                .build();
        LocationServices.GeofencingApi.addGeofences(googleApiClient, request, getGeofencePendingIntent())
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        if (status.isSuccess()) {
                            UserData.setGeofenceAdded(context, true);
                        }
                        callback.onResult(status);
                    }
                });
    }

    public void removeGeofences() {
        LocationServices.GeofencingApi.removeGeofences(googleApiClient, getGeofencePendingIntent())
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        if (status.isSuccess()) {
                            UserData.setGeofenceAdded(context, false);
                        }
                        callback.onResult(status);
                    }
                });
    }

    private List<Geofence> buildGeofences() {
        List<Geofence> geofences = new ArrayList<>();
        List<Venue> venues = LoadedData.getVenues(context);
        if (venues == null) {
            return geofences;
        }
        for (Venue venue : venues) {
            if (venue.getId() == null) {
                continue;
            }
            geofences.add(new Geofence.Builder()
                    .setRequestId(Constants.GEOFENCE_TAG + ":" + venue.getId())
                    .setCircularRegion(venue.getLat(), venue.getLon(), GEOFENCE_RADIUS_METERS)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    .build());
        }
        Helper.logDebug("GeofenceHelper", geofences.size() + " geofences");
        return geofences;
    }

    /**
     * The same PendingIntent is used to add and to remove, so removal finds the geofences.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (geofencePendingIntent == null) {
            Intent intent = new Intent(ACTION_GEOFENCE_TRANSITION).setPackage(context.getPackageName());
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_MUTABLE;
            }
            geofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
        }
        return geofencePendingIntent;
    }
}
