/*
 * Posts the device's Android ID and the stored phone number to the client endpoint. On success it
 * sets the UserData flag recording that this data was sent. Errors are only printed, so the flag
 * is left as it was.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientEmailRequest extends PrettyBaseRequest<JSONObject> {

    public ClientEmailRequest(final Context mContext) {
        super(mContext, Method.POST, Constants.CLIENT_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response body itself is not read; reaching this listener is enough to mark
                // the data as sent.
                UserData.setDataSend(mContext, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null)
                    error.printStackTrace();
            }
        });
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // ANDROID_ID is read from secure settings each time getParams runs, which is when the
        // request is sent.
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("android_id", androidID);
        String phoneNumber = UserData.getUserPhone(context);
        params.put("client_phone", phoneNumber);
        if (!phoneNumber.equals("") && TextUtils.isEmpty(UserData.getUserPhone(context))) {
            UserData.setUserPhone(context, phoneNumber);
        }
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A non-JSON body becomes a ParseError, which the error listener only prints, leaving
            // the sent flag untouched.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
