/*
 * Sends a user-written error report with the client id and device details, and shows the outcome
 * in a toast. The listeners are built inside the constructor, so callers give only a context and
 * the message text. The success toast ignores the delivered value, which is always null. getParams
 * reads the client id at send time through the context field kept by the base class.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ErrorReportRequest extends PrettyBaseRequest<JSONObject> {

    private String message;

    public ErrorReportRequest(final Context mContext, final String message) {
        super(mContext, Method.POST, Constants.ERROR_REPORT_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Toast.makeText(mContext, mContext.getString(R.string.thank_you), Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, mContext.getString(R.string.error_occur_later), Toast.LENGTH_SHORT).show();
            }
        });
        this.message = message;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        if (response.statusCode == 200) {
            // Success carries no object, so the listener receives null. A status other than 200
            // that reaches parsing shows the error toast instead.
            return Response.success(null, null);
        } else {
            return Response.error(new VolleyError(response));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("client_id", UserData.getClientID(context));
        mMap.put("app_version", "1.152");
        mMap.put("os_version", Build.VERSION.RELEASE);
        // Manufacturer and model are joined by a single space, e.g. "Acme X1".
        mMap.put("technical_message", Build.MANUFACTURER + " " + Build.MODEL);
        mMap.put("message", message);
        return mMap;
    }

}
