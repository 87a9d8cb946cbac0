/*
 * POSTs the code as a form field and parses the JSON reply into an IikoCardCheckinResponse with
 * LoganSquare. Volley calls getParams when it builds the body, then calls parseNetworkResponse on
 * its network thread. The listener receives the parsed bill; any parse failure reaches the error
 * listener as a VolleyError.
 */
package com.jalrafen.coffee_automatization.network.iikocard;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.iikocard.IikoCardCheckinResponse;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks in with a table/bill code. The reply holds the bill, its discounts and the bonus
 * payments the guest may apply.
 */
public class IikoCardCheckinRequest extends PrettyBaseRequest<IikoCardCheckinResponse> {

    private String code;

    public IikoCardCheckinRequest(Context context, String code,
                                  Response.Listener<IikoCardCheckinResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(context, Method.POST, Constants.IIKO_CARD_CHECKIN_URL, listener, errorListener);
        this.code = code;
    }

    @Override
    protected Response<IikoCardCheckinResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the bytes with the platform default charset, and logs the raw reply before
            // parsing so that a reply which fails to parse can still be seen.
            String json = new String(response.data);
            Helper.logDebug("IIKOCARD", "checkin: " + json);
            // Passing a null cache entry means Volley stores nothing, so every check-in is
            // answered by the server.
            return Response.success(LoganSquare.parse(json, IikoCardCheckinResponse.class), null);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, whether an IOException from LoganSquare or a runtime error from
            // malformed data, becomes a VolleyError for the error listener.
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        return params;
    }
}
