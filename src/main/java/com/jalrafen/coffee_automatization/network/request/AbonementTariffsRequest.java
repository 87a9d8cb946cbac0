/*
 * Loads the list of subscription tariffs with a GET and hands them to the caller's listener as
 * Tariff objects parsed by LoganSquare.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Tariff;

import java.util.List;

import org.json.JSONObject;

public class AbonementTariffsRequest extends PrettyBaseRequest<List<Tariff>> {
    public AbonementTariffsRequest(Context context, Response.Listener<List<Tariff>> listener, Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.ABONEMENT_TARIFFS_URL, listener, errorListener);
    }

    @Override
    protected Response<List<Tariff>> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));
            // If the tariffs key is missing, optJSONArray returns null and the toString call
            // throws into the catch. That turns it into a VolleyError for the error listener.
            List<Tariff> tariffList = LoganSquare.parseList(jsonObject.optJSONArray("tariffs").toString(), Tariff.class);
            return Response.success(tariffList, null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }
}
