/*
 * Posts a phone number and a code to the phone confirmation endpoint as form parameters, and
 * returns the reply body as a JSONObject.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneConfirmationRequest extends PrettyBaseRequest<JSONObject> {

    private String phone;
    private String code;

    public PhoneConfirmationRequest(Context context, String phone, String code,
                                    Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(context, Method.POST, Constants.PHONE_CONFIRMATION_URL, listener, errorListener);
        this.phone = phone;
        this.code = code;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Volley already routes statuses outside 200–299 to the error path before parsing. This
        // check turns other success codes, such as 201 or 204, into a VolleyError carrying the
        // response.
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
        // Both values are sent exactly as the constructor received them.
        params.put("phone", phone);
        params.put("code", code);
        return params;
    }
}
