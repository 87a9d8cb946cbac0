/*
 * Base class for the app's Volley requests. The constructor keeps the application context and the
 * success listener, refreshes the static header values from stored locale, company, client and
 * token data, and picks a retry policy by HTTP method. getHeaders builds a new header map from
 * those statics on each call, and deliverResponse passes the parsed result to the listener. The
 * header values are static, so all subclasses share them, and each new constructor overwrites the
 * locale and namespace for requests still waiting in the queue. Subclasses supply
 * parseNetworkResponse and, where needed, getParams or getUrl.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.jalrafen.coffee_automatization.Finals;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

public abstract class PrettyBaseRequest<T> extends Request<T> {
    protected Context       context;
    protected Response.Listener<T>  listener;

    public Context getContext() {
        return context;
    }

    /**
     * These statics are read by getHeaders; the constructor fills them, and RegisterRequest also
     * writes the client id after a successful registration.
     */
    public static  String                  CURRENT_LOCALE;
    public static  String                  NAMESPACE_AGENT;
    public static  String                  CLIENT_ID_VALUE;
    public static  String  TOKEN_VALUE     ;

    public static  final   String           VERSION_USER_AGENT;


    public static  final   String  USER_AGENT      = "User-agent";
    public static  final   String  NAMESPACE       = "Namespace";
    public static  final   String  LANGUAGE        = "Language";
    public static  final   String  VERSION         = "Version";
    public static  final   String  CLIENT_ID       = "Client-Id";
    public static  final   String  TOKEN           = "Token";
    public static  final   String  CITY_ID         = "City-Id";

    public static  int CURRENT_VERSION   = 6;
    static{
        VERSION_USER_AGENT = "picasso/1.152 (Android; " + Build.VERSION.SDK_INT + ") gzip";
    }


    public PrettyBaseRequest(Context context, int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        // Holding the application context keeps a queued request from referencing an activity.
        this.context    = context.getApplicationContext();
        this.listener   = listener;
        CURRENT_LOCALE  = this.context.getResources().getConfiguration().locale.toString();


        if(ProxyData.getSelectedCompany(this.context).isEmpty()){
            NAMESPACE_AGENT = "picasso";
        }else{
            NAMESPACE_AGENT = ProxyData.getSelectedCompany(this.context);
        }


        // The client id is loaded only while the static is null, so it keeps the first non-null
        // value; a later change to the stored id is not reread here.
        if(CLIENT_ID_VALUE == null){
            CLIENT_ID_VALUE     =   UserData.getClientID(this.context);
        }
        // The token is reread while it is null or empty, so each new request tries the stored
        // token again until one is found.
        if(TOKEN_VALUE == null || TOKEN_VALUE.equals("")){
            TOKEN_VALUE =   UserData.getToken(context);
        }
        Helper.logDebug("TokenCheck", "The token is set: " + (TOKEN_VALUE != null && !TOKEN_VALUE.equals("")));

        setRetryPolicy(method);
    }

    /**
     * GET uses a 15 s timeout, two retries and backoff multiplier 1, so the timeout doubles per
     * attempt: 15 s, 30 s, 60 s. POST gets no retry, so a submitted body is not resent. Other
     * methods keep Volley's default policy.
     */
    private void setRetryPolicy(int method) {
        switch(method) {
            case Method.GET:
                setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1f));
                break;

            case Method.POST:
                setRetryPolicy(new DefaultRetryPolicy(15000, 0, 0f));
                break;
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String>     headers;

        headers = new HashMap<>();
        headers.put(USER_AGENT, VERSION_USER_AGENT);
        headers.put(NAMESPACE, NAMESPACE_AGENT);
        headers.put(LANGUAGE, CURRENT_LOCALE);
        headers.put(VERSION, String.valueOf(CURRENT_VERSION));
        headers.put(CLIENT_ID, CLIENT_ID_VALUE);
        // Only one namespace build constant drops the City-Id header; every other build sends the
        // saved city.
        if (!Finals.NAMESPACE.equals("iikocardrubeacon")) {
            headers.put(CITY_ID, AppConfigData.getSavedCity(context));
        }
        headers.put(TOKEN, TOKEN_VALUE);

        return headers;
    }
}
