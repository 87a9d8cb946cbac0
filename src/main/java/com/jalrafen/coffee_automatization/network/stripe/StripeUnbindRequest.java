/*
 * Posts a card id to the unbind endpoint and reports to a StripeCallback with the flag set to
 * false. Its error handling mirrors the bind request: the callback is notified, and then a toast
 * shows the server's error description or a generic connectivity message. A successful body is
 * parsed into a JSONObject for the success listener.
 */
package com.jalrafen.coffee_automatization.network.stripe;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.callback.StripeCallback;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StripeUnbindRequest extends PrettyBaseRequest<JSONObject> {

    private static StripeCallback callback;
    /**
     * The only form parameter sent, as card_id; unlike bind, no client id is included.
     */
    private String cardID;

    /**
     * Both listeners report through the callback passed to this constructor, and the
     * false flag marks an unbind result (bind passes true).
     */
    public StripeUnbindRequest(final Context mContext, final StripeCallback callback, String cardId) {
        super(mContext, Method.POST, Constants.UNBIND_STRIPE_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.successResponse(false, response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The callback is told before the body is inspected, so a parse failure
                        // below cannot hide the error from the caller.
                        callback.errorResponse(false, error);

                        try {
                            // A missing networkResponse or a body that is not JSON throws. The
                            // catch logs it, and the generic toast follows.
                            JSONObject errorResponseFromServer = new JSONObject(new String(error.networkResponse.data));

                            // If the JSON has no "error" object, optJSONObject yields null and
                            // has() throws. That path also ends at the generic toast.
                            if (errorResponseFromServer.optJSONObject("error").has("description")) {
                                Helper.toast(mContext, errorResponseFromServer.optJSONObject("error").optString("description"));

                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Helper.toast(mContext, mContext.getString(R.string.internetFailed));
                    }
                });

        this.callback = callback;
        this.cardID = cardId;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // An empty HashMap key set is never sent, since card_id is always put, even when it is
        // null.
        params.put("card_id", cardID);

        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject jsonString = new JSONObject(new String(response.data));
            // The null cache entry keeps Volley from caching the unbind response.
            return Response.success(jsonString, null);
        } catch (JSONException e) {
            // This ParseError has no networkResponse, so the error listener falls back to the
            // generic toast.
            return Response.error(new ParseError(e));
        }
    }
}
