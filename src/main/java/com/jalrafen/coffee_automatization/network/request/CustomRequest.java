/*
 * Wraps a Volley request whose caller supplies the method, URL, form parameters and both
 * listeners, and delivers the body as a JSONObject. Volley calls getParams to build the body. It
 * then calls parseNetworkResponse on a worker thread, which decodes the bytes with the charset
 * named in the response headers. Finally deliverResponse hands the object to the listener. Cache
 * headers from the response are kept, so this request can be stored in Volley's cache, unlike the
 * sibling requests here that pass a null cache entry.
 */
package com.jalrafen.coffee_automatization.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> listener;
    private final Map<String, String> params;

    public CustomRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> responseListener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        listener = responseListener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The caller's map is returned as is: Volley encodes a non-empty map as form fields, and a
        // null or empty one sends no body.
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject jObj;
            try {
                jObj = new JSONObject(json);
            } catch (JSONException e) {
                // fall back to the first JSON object in the body
                int start = json.indexOf("{");
                // If the first parse fails on a body such as "OK{\"id\":1}", indexOf finds '{' at
                // 2 and the substring from there is parsed. With no '{' the original exception is
                // rethrown to the outer catch and becomes a ParseError, as does a failure of the
                // second parse.
                if (start < 0) {
                    throw e;
                }
                jObj = new JSONObject(json.substring(start));
            }
            Helper.logError("CANCEL_RESPONSE", json);
            return Response.success(jObj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Helper.logError("CANCEL_RESPONSE", " "+response);
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            je.printStackTrace();
            Helper.logError("CANCEL_RESPONSE", " "+response);
            return Response.error(new ParseError(je));
        }
    }


    @Override
    protected void deliverResponse(JSONObject response) {
        try {
            // Exceptions thrown by the listener are printed and stop here, so they never leave
            // deliverResponse.
            listener.onResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
