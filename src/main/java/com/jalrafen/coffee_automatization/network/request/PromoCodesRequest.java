/*
 * Loads a client's promo-code history. A GET is sent to PROMO_CODES_URL with the client id
 * formatted into it, and the "history" array of the JSON body is parsed by LoganSquare into
 * PromoCode objects for the listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.PromoCode;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

import org.json.JSONObject;

public class PromoCodesRequest extends PrettyBaseRequest<List<PromoCode>> {
    public PromoCodesRequest(String clientId, Context context, Response.Listener<List<PromoCode>> listener, Response.ErrorListener errorListener) {
        super(context, Method.GET, String.format(Constants.PROMO_CODES_URL, clientId), listener, errorListener);
    }

    @Override
    protected Response<List<PromoCode>> parseNetworkResponse(NetworkResponse response) {
        try
        {
            // The raw body is logged before parsing, so it appears even when parsing fails.
            Helper.logError("promocode list parse response", new String(response.data));

            // If the body has no "history" array, optJSONArray returns null and toString throws;
            // the catch turns that, like malformed JSON, into a VolleyError.
            String      jsonString  = new JSONObject(new String(response.data)).optJSONArray("history").toString();
            List<PromoCode> list = LoganSquare.parseList(jsonString, PromoCode.class);

            // A null cache entry means Volley stores nothing for this response.
            return Response.success(list, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }
}
