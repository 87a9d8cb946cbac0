/*
 * Fetches the full menu and decodes it into a Menu with LoganSquare. Before delivery it fills in
 * the default group modifier of every category.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.text.format.DateUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Menu;

import java.io.IOException;

public class MenuRequest extends PrettyBaseRequest<Menu> {
    private static long timeStart;

    public MenuRequest(Context context, Response.Listener<Menu> responseListener, Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.MENU_URL, responseListener, errorListener);
        timeStart = System.currentTimeMillis();
        // The first timeout is 15000 ms, with 2 retries and a multiplier of 1.0, so up to three
        // attempts wait 15, 30 and 60 seconds.
        setRetryPolicy(new DefaultRetryPolicy((int) DateUtils.SECOND_IN_MILLIS * 15, 2, 1.0F));
    }

    @Override
    protected Response<Menu> parseNetworkResponse(NetworkResponse response) {
        try {
            Menu menu = LoganSquare.parse(new String(response.data), Menu.class);
            // Defaults are set during parsing on the worker thread, so the listener receives a
            // menu with them already in place.
            for (Category category : menu.getMenu()) {
                Menu.setDefaultGroupModifier(category);
            }
            return Response.success(menu, null);
        } catch (IOException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

}
