/*
 * Fetches share data with a GET and stores it while parsing, not through a listener. Both
 * listeners passed to the base constructor are empty, so the only lasting effect is the JSON
 * string saved through CompanyData.setShareInfo inside parseNetworkResponse; a caller only has to
 * queue the request.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareGetUrlRequest extends PrettyBaseRequest<String> {
    public ShareGetUrlRequest(Context context) {
        super(context, Request.Method.GET, Constants.SHARE_GET_URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        JSONObject jsonObject;
        try {
            // The body must parse as a JSON object before anything is saved; a malformed body
            // throws here, so the stored share info keeps its previous value.
            jsonObject = new JSONObject(new String(response.data));
            Helper.logDebug("SaveShareInfo", "Get response");
            CompanyData.setShareInfo(context, jsonObject.toString());
            // The raw body text is returned rather than the re-serialized JSON, and the null cache
            // entry keeps Volley from caching the response.
            return Response.success(new String(response.data), null);
        } catch (final JSONException e) {
            // The parse failure is logged with its message and then handed on as a ParseError to
            // the (empty) error listener.
            Helper.logError("SaveShareInfo", "Throw exception" + e.toString());
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
