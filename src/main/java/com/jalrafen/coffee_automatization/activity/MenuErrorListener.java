/*
 * Volley error callback for the menu request that passes the failure to SplashActivity: it logs
 * the error, stores a user-facing message, raises the shared error flag and lets checkState show
 * the retry dialog.
 */
package com.jalrafen.coffee_automatization.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.util.Helper;

class MenuErrorListener implements Response.ErrorListener {
    final SplashActivity activity;

    MenuErrorListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Helper.logError("splash_android", "menu_failure " + (error != null ? error.toString() : ""));
        activity.errorDialogMessage = Helper.getVolleyErrorMessage(activity.getApplicationContext(), error);
        activity.errorInMenuShopsInfoLoading = true;
        activity.checkState();
    }
}
