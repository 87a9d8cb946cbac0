/*
 * Fetches the menu for a given namespace and decodes it into a Menu with LoganSquare on a worker
 * thread. It differs from MenuRequest by replacing the namespace header in getHeaders and by
 * skipping the group-modifier step. It uses the same longer retry policy.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.text.format.DateUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Menu;

import java.io.IOException;
import java.util.Map;

public class MenuAdvancedRequest extends PrettyBaseRequest<Menu> {
    private String namespace;
    private static long timeStart;

    public MenuAdvancedRequest(String namespace, Context context, Response.Listener<Menu> responseListener, Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.MENU_URL, responseListener, errorListener);
        timeStart = System.currentTimeMillis();
        this.namespace = namespace;
        // The (int) cast binds to SECOND_IN_MILLIS, giving 1000 * 15 = 15000 ms for the first
        // attempt. With 2 retries and a backoff multiplier of 1.0 each retry doubles the timeout,
        // so the attempts wait 15, 30 and 60 seconds.
        setRetryPolicy(new DefaultRetryPolicy((int) DateUtils.SECOND_IN_MILLIS * 15, 2, 1.0F));
    }

    @Override
    protected Response<Menu> parseNetworkResponse(NetworkResponse response) {
        try {
            // LoganSquare reports malformed data as an IOException, which is delivered as a
            // ParseError.
            Menu menu = LoganSquare.parse(new String(response.data), Menu.class);
            return Response.success(menu, null);
        } catch (IOException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The venue's company replaces the base Namespace header. The map returned by super must be mutable.
        Map<String, String> headers = super.getHeaders();
        headers.put(NAMESPACE, namespace);
        return headers;
    }

}
