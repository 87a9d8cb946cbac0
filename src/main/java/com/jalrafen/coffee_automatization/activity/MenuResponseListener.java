/*
 * Volley success callback for the menu: it caches the menu in LoadedData as a LoganSquare JSON
 * string, then reports to SplashActivity through menuLoaded, or through the shared error flag if
 * serialization fails, and calls checkState.
 */
package com.jalrafen.coffee_automatization.activity;

import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;

class MenuResponseListener implements Response.Listener<Menu> {

    final SplashActivity activity;

    MenuResponseListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Menu responseMenu) {
        Helper.logError("splash_android", "menu_success " + responseMenu.toString());
        try {
            LoadedData.setMenu(activity.mContext, LoganSquare.serialize(responseMenu));
            activity.menuLoaded = true;
        } catch (IOException e) {
            e.printStackTrace();
            activity.errorInMenuShopsInfoLoading = true;
        }
        // Runs on both outcomes, so a serialization failure still reaches checkState's retry
        // dialog.
        activity.checkState();
    }
}
