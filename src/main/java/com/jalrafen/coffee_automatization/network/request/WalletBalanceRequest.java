/*
 * Reads the user's wallet balance with a GET whose URL is built from the stored client id and
 * phone. One constructor saves the "balance" field to UserData itself, and the other hands the raw
 * JSON to the caller's listener. Both print errors and do nothing else with them.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletBalanceRequest extends PrettyBaseRequest<JSONObject> {

    public WalletBalanceRequest(final Context mContext) {
        // The client id and phone are read once, when the request is built, so later changes in
        // UserData do not affect a request already made.
        super(mContext, Request.Method.GET, String.format(Constants.WALLET_BALANCE_URL, UserData.getClientID(mContext), UserData.getUserPhone(mContext)), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Helper.logVerbose("wallet: " + (float) response.optDouble("balance"));
                // optDouble returns NaN when "balance" is missing or not a number, so NaN is what
                // gets stored; the value is cast to float before saving.
                UserData.setWalletBalance(mContext, (float) response.optDouble("balance"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                if (error != null) {
                    error.printStackTrace();
                }
            }
        });
    }

    public WalletBalanceRequest(final Context context, Response.Listener<JSONObject> listener) {
        // Same URL as the first constructor, but the caller decides what to do with the balance
        // JSON.
        super(context, Request.Method.GET, String.format(Constants.WALLET_BALANCE_URL, UserData.getClientID(context), UserData.getUserPhone(context)), listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                if (error != null) {
                    error.printStackTrace();
                }
            }
        });
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the platform default charset, which is UTF-8 on Android.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        final Map<String, String> map = new HashMap<String, String>();
        // The phone here is read from UserData at the time the params are requested, unlike the
        // URL's phone, which was fixed at construction.
        map.put("phone", UserData.getUserPhone(context));
        return map;
    }
}
