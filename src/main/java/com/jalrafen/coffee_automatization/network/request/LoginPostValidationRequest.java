package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.LoginPostRequestCallback;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs the stored access code (module 24) and reports the server's verdict to the callback. A
 * failed request counts as a rejected code, so the caller asks for the code again.
 */
public class LoginPostValidationRequest extends PrettyBaseRequest<JSONObject> {

    public LoginPostValidationRequest(Context context, final LoginPostRequestCallback callback) {
        super(context, Method.POST, Constants.REQUEST_CODE_VALIDATION, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Helper.logError("code_validation", response.toString());
                callback.loginSuccess(response.optBoolean("success"), response.optString("description"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callback.loginSuccess(false, "");
            }
        });
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        // Read when the body is built, so a code entered after construction is still sent.
        params.put("code", UserData.getAuthCode(context));
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
