/*
 * Fetches the promo JSON, takes its "news" array, parses it into News objects and passes them to
 * NewsDatabase.syncNews. All of this runs in parseNetworkResponse on Volley's worker thread, so
 * the database work is done before any listener runs. The listener only logs how many items
 * syncNews returned, and the error listener prints the failure.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.model.News;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fire-and-forget refresh of the promo news: the list is merged into the local news database
 * while parsing, and nothing is delivered to a caller.
 */
public class PromoRequest extends PrettyBaseRequest<List<News>> {

    public PromoRequest(Context context) {
        super(context, Method.GET, Constants.PROMO_URL, new Response.Listener<List<News>>() {
            @Override
            public void onResponse(List<News> response) {
                Helper.logDebug("PromoRequest", "news synced: " + response.size());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    @Override
    protected Response<List<News>> parseNetworkResponse(NetworkResponse response) {
        try {
            // A reply without a "news" array gives null here, so the toString below throws and the
            // catch turns it into an error; nothing is synced then.
            JSONArray array = new JSONObject(new String(response.data)).optJSONArray("news");
            List<News> newsList = LoganSquare.parseList(array.toString(), News.class);
            return Response.success(NewsDatabase.syncNews(newsList, context), null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }
}
