/*
 * Loads one menu category by id, parses it with LoganSquare and applies Menu's default group
 * modifiers before passing it to the caller's listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Menu;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRequest extends PrettyBaseRequest<Category> {

    public CategoryRequest(final Context mContext, String categoryId, Response.Listener<Category> listener,
                               Response.ErrorListener errorListener) {
        // The category id fills the placeholder in the URL pattern.
        super(mContext, Method.GET, String.format(Constants.CATEGORY_URL, categoryId), listener, errorListener);
    }

    @Override
    protected Response<Category> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));
            Category category = LoganSquare.parse(jsonObject.optJSONObject("category").toString(), Category.class);
            // This runs during parsing, before delivery, so the listener gets the category with
            // the defaults already applied.
            Menu.setDefaultGroupModifier(category);
            return Response.success(category, null);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
