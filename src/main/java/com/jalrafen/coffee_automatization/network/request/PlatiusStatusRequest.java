/*
 * Queries the Platius status or checks an SMS code, then parses the reply into PlatiusStatus with
 * LoganSquare.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.module.type15.PlatiusStatus;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlatiusStatusRequest extends PrettyBaseRequest<PlatiusStatus> {

    private String code;

    public PlatiusStatusRequest(String code, Context context, Response.Listener<PlatiusStatus> listener, Response.ErrorListener errorListener) {
        // A null or empty code picks a GET to the status URL; any other code picks a POST to the
        // SMS check URL. The same test chooses both the method and the URL, so the two always
        // match.
        super(context, TextUtils.isEmpty(code) ? Request.Method.GET : Request.Method.POST, TextUtils.isEmpty(code) ? Constants.PLATIUS_STATUS_URL : Constants.PLATIUS_CHECK_SMS_URL, listener, errorListener);
        this.code = code;
    }

    @Override
    protected Response<PlatiusStatus> parseNetworkResponse(NetworkResponse response) {
        JSONObject jsonObject;
        try {
            // Parsed into a JSONObject first, so a non-JSON body fails here; LoganSquare reads the
            // re-serialized text. Any failure becomes a VolleyError.
            jsonObject = new JSONObject(new String(response.data));
            Helper.logError("result", "res: " + jsonObject.toString());

            return Response.success(LoganSquare.parse(jsonObject.toString(), PlatiusStatus.class),
                    null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // code may be null here when the request is the GET status query.
        params.put("code", code);
        return params;
    }
}
