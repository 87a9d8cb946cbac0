/*
 * Fetches the current subscription and copies its days and cup amount into PromoData. Both
 * listeners are empty, so the cache writes in parseNetworkResponse are the whole effect of sending
 * this request.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.model.Subscription;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONObject;

public class AbonementInfoRequest extends PrettyBaseRequest<Subscription> {
    public AbonementInfoRequest(Context context) {
        super(context, Method.GET, Constants.ABONEMENT_INFO_URL, new Response.Listener<Subscription>() {
            @Override
            public void onResponse(Subscription subscription) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    @Override
    protected Response<Subscription> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));
            // Here the whole body is the subscription, unlike the purchase response, where it sits
            // under a subscription key.
            Subscription subscription = LoganSquare.parse(jsonObject.toString(), Subscription.class);
            PromoData.setDaysNumber(context, subscription.getDays());
            PromoData.setCupsNumber(context, subscription.getAmount());
            return Response.success(subscription, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, in parsing or in the cache writes, is logged and turned into a
            // VolleyError, which the empty error listener ignores.
            Helper.logError("was crash", "crashed");
            return Response.error(new VolleyError(e));
        }
    }
}
