/*
 * Posts a phone number with the stored client ID to the phone verification endpoint, and returns
 * the reply body as a JSONObject.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerificationRequest extends PrettyBaseRequest<JSONObject> {

    private String phone;

    public PhoneVerificationRequest(Context context, String phone,
                                    Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(context, Method.POST, Constants.PHONE_VERIFICATION_URL, listener, errorListener);
        this.phone = phone;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Only status 200 is parsed. Any other code that reaches here becomes a VolleyError
        // carrying the raw response, and a non-JSON body becomes a VolleyError wrapping the
        // JSONException.
        if (response.statusCode == 200) {
            try {
                return Response.success(
                        new JSONObject(new String(response.data)), null);
            } catch (JSONException e) {
                e.printStackTrace();
                return Response.error(new VolleyError(e));
            }
        } else {
            return Response.error(new VolleyError(response));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // client_id is read from UserData when the body is built, not when the request is
        // constructed.
        params.put("client_id", UserData.getClientID(context));
        return params;
    }
}
