/*
 * Registers this device for push by POSTing the client id, the Android device type and the push
 * token. All three are read from UserData when Volley builds the body. The reply body is ignored:
 * any reply that reaches parseNetworkResponse is a success with a null result, and the listener
 * only logs it. On failure, the error listener logs the server's body when there is one.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

/**
 * POSTs the stored push token for the stored client. The reply body is not read.
 */
public class RegisterDeviceRequest extends PrettyBaseRequest<Void> {

    /**
     * Same device type the order sends: 1 is Android.
     */
    private static final String DEVICE_TYPE_ANDROID = "1";

    public RegisterDeviceRequest(Context context) {
        super(context, Method.POST, Constants.REGISTER_DEVICE_URL, new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Helper.logDebug("RegisterDeviceRequest", "device registered");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A timeout or a lost connection has no networkResponse, so only failures that got
                // a reply from the server are logged.
                if (error.networkResponse != null) {
                    Helper.logError("RegisterDeviceRequest", new String(error.networkResponse.data));
                }
            }
        });
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", UserData.getClientID(context));
        params.put("device_type", DEVICE_TYPE_ANDROID);
        params.put("push_token", UserData.getGcmToken(context));
        return params;
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        return Response.success(null, null);
    }
}
