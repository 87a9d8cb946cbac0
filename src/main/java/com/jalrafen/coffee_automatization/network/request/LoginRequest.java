/*
 * Posts login and password as form fields and reduces the reply to a single string for the
 * listener. parseNetworkResponse runs on a worker thread. On success it stores the returned
 * namespace as the selected company through ProxyData before the listener sees anything.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginRequest extends PrettyBaseRequest<String> {

    private String login;
    private String password;


    public LoginRequest(Context mContext, Response.Listener<String> responseListener, Response.ErrorListener errorListener,
                        String login, String password) {
        super(mContext, Method.POST, Constants.LOGIN_URL, responseListener, errorListener);
        this.login = login;
        this.password = password;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String newResponse = "";
        try {
            JSONObject jObj = new JSONObject(new String(response.data));
            Helper.logError(jObj.toString());
            JSONObject json = new JSONObject(new String(response.data));
            // Callers tell outcomes apart by the delivered string. It is "ok" when success is
            // true, otherwise the server's description, or an empty string when none is given.
            // Both JSON objects above are parsed from the same bytes.
            if (json.optBoolean("success")) {
                ProxyData.setSelectedCompany(context, jObj.optString("namespace"));
                newResponse = "ok";
            } else {
                newResponse = jObj.optString("description");
            }
            return Response.success(newResponse, null);
        } catch (Exception e) {
            // A body that isn't a JSON object, or any other exception in parsing, reaches the
            // error listener as a VolleyError.
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("login", login);
        mMap.put("password", password);
        return mMap;
    }
}
