/*
 * Fetches the news list from the promo URL and maps its "news" array to News objects with
 * LoganSquare. It syncs them with NewsDatabase before delivery, all on Volley's worker thread.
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsRequest extends PrettyBaseRequest<List<News>> {

    public NewsRequest(Context context, Response.Listener<List<News>> responseListener, Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.PROMO_URL, responseListener, errorListener);
    }

    @Override
    protected Response<List<News>> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONArray array = new JSONObject(new String(response.data)).optJSONArray("news");
            List<News> newsList = LoganSquare.parseList(array.toString(), News.class);
            // The list returned by syncNews replaces the parsed one and is what the listener gets.
            // Because this runs during parsing, the database work stays off the main thread.
            newsList = NewsDatabase.syncNews(newsList, context);
            return Response.success(newsList, null);
        } catch (Exception e) {
            // A reply without a "news" array, or one LoganSquare can't map, is delivered as a
            // VolleyError.
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }
}
