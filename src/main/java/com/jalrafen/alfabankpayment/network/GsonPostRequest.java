package com.jalrafen.alfabankpayment.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A form POST to the payment endpoints whose JSON answer Gson turns into T. The namespace goes in
 * the header named by the caller ("User-agent" in the app).
 */
abstract class GsonPostRequest<T> extends Request<T> {

    private final Class<T> type;
    private final String header;
    private final String namespace;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    GsonPostRequest(String url, String header, Map<String, String> params, Class<T> type,
                    Response.Listener<T> listener, Response.ErrorListener errorListener,
                    String namespace) {
        super(Method.POST, url, errorListener);
        this.type = type;
        this.header = header;
        this.namespace = namespace;
        this.params = params;
        this.listener = listener;
        // A payment call is never repeated by Volley.
        setRetryPolicy(new DefaultRetryPolicy(15000, 0, 0f));
    }

    static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return map;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        if (header != null && namespace != null) {
            headers.put(header, namespace);
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = new Gson().fromJson(json, type);
            if (result == null) {
                return Response.error(new ParseError(new JsonSyntaxException("empty body")));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
