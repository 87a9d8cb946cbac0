// Stand-in for Play services' AppIndexApi (device SDK not run here): nothing is indexed on this device, so each call only logs and succeeds.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppIndexApi {

    private static final String TAG = "AppIndex";

    AppIndexApi() {
    }

    public PendingResult<Status> start(GoogleApiClient client, Action action) {
        Log.d(TAG, "start " + action);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> end(GoogleApiClient client, Action action) {
        Log.d(TAG, "end " + action);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
