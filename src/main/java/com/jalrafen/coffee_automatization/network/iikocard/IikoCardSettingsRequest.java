/*
 * GETs the settings and hands the whole reply to the listener as a JSONObject, without mapping it
 * to a model. The error listener is fixed in the constructor, so callers cannot react to failures:
 * network and parse errors are only logged.
 */
package com.jalrafen.coffee_automatization.network.iikocard;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the iiko card settings (colours, texts, organizations, actions). The caller decides
 * from "success" whether to store them; errors are only logged.
 */
public class IikoCardSettingsRequest extends PrettyBaseRequest<JSONObject> {

    public IikoCardSettingsRequest(Context context, Response.Listener<JSONObject> listener) {
        super(context, Method.GET, Constants.IIKO_CARD_SETTINGS_URL, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logError("IIKOCARD", "settings: " + error.toString());
                error.printStackTrace();
            }
        });
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            // Invalid JSON becomes a ParseError, which goes to the built-in logging listener, so
            // the success listener is not called.
            return Response.error(new ParseError(e));
        }
    }
}
