package com.jalrafen.coffee_automatization.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.GeofencingEvent;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.GeoPushAddRequest;

/**
 * Receives GeofenceHelper's transitions (the geofences watch entering only). The first entry
 * since the geofences were added asks the backend for the geo push; the push itself then
 * arrives through the messaging service. An error the geofencing service reports instead (e.g.
 * location turned off) is no entry and is ignored.
 */
public class GeofenceTransitionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (GeofencingEvent.fromIntent(intent).hasError()) {
            return;
        }
        if (UserData.isGeoPushed(context)) {
            return;
        }
        UserData.setGeoPushed(context, true);
        VolleyRequestQueue.getInstance(context).getQueue().add(new GeoPushAddRequest(context));
    }
}
