/*
 * Fetches the company list and caches the raw JSON of its companies, categories and tags in
 * ProxyData, then delivers the number of companies. getUrl adds the tags chosen earlier as a query
 * parameter, so the server can narrow the list before it is cached.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyRequest extends PrettyBaseRequest<Integer> {
    public ProxyRequest(Context context, Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.PROXY_URL, listener, errorListener);
        Helper.logError("was here", Constants.PROXY_URL);
    }

    /** The tags chosen in ProxyTagDialog narrow the list. */
    @Override
    public String getUrl() {
        java.util.Set<String> tags = ProxyData.getSelectedTagsSet(context);
        // The tags are joined with commas and encoded as one value; for example, tags "a" and "b
        // c" give "?tags=a%2Cb%20c". Their order is the set's iteration order.
        return tags == null || tags.isEmpty() ? super.getUrl() : super.getUrl() + "?tags=" + android.net.Uri.encode(android.text.TextUtils.join(",", tags));
    }

    @Override
    protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
        try
        {
            JSONArray array = new JSONObject(new String(response.data)).optJSONArray("companies");
            // Companies are always stored. Categories and tags are written only when present, so a
            // response without them keeps the lists cached earlier.
            ProxyData.setProxyList(context, array.toString());

            JSONArray categoriesArray = new JSONObject(new String(response.data)).optJSONArray("categories");
            if (categoriesArray!=null){
                ProxyData.setCategoriesList(context, categoriesArray.toString());
            }

            JSONArray tagArray = new JSONObject(new String(response.data)).optJSONArray("tags");
            if (tagArray!=null){
                ProxyData.setTagList(context, tagArray.toString());
            }

            // The delivered value is the number of companies, not the list, which callers read
            // back from ProxyData.
            return Response.success(array.length(), null);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }
}
