/*
 * Fetches the app configuration. With caller listeners it only parses the body. The one-argument
 * constructor installs its own listener, which stores the city and company flags, push keys, phone
 * mask and Android colors in AppConfigData; errors are only logged.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigRequest extends PrettyBaseRequest<JSONObject> {

    public AppConfigRequest(final Context mContext, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        super(mContext, Method.GET, Constants.APP_CONFIG_URL, listener, errorListener);
    }

    /**
     * Results from this constructor go only to the cache; no caller is notified.
     */
    public AppConfigRequest(final Context mContext) {
        super(mContext, Method.GET, Constants.APP_CONFIG_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optBoolean and optInt give false and 0 for missing keys, so an incomplete config
                // clears these flags instead of failing.
                AppConfigData.setHaveCities(mContext, response.optBoolean("has_cities"));
                AppConfigData.setHaveCompanies(mContext, response.optBoolean("has_companies"));
                AppConfigData.Keys.setKeys(mContext, response.optJSONObject("keys"), response.optInt("remote_push_service"));
                Helper.logError("phone", "phone: " + response.optJSONObject("phone"));
                AppConfigData.PhoneMask.setMask(mContext, response.optJSONObject("phone"));
                try{
                    // A missing appearance, android or color level makes optJSONObject return
                    // null, and the chained call then throws. The catch leaves the colors unset,
                    // and because this step runs last, the earlier settings are already saved.
                    AppConfigData.Colors.setColors(mContext, response.optJSONObject("appearance").optJSONObject("android").optJSONObject("color"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logError("GIFTS", "gifts: " + error.toString());
                error.printStackTrace();
            }
        });
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A non-JSON body becomes a ParseError, routed to whichever error listener this
            // instance was built with.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
