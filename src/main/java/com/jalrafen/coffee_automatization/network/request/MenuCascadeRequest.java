/*
 * Fetches the menu with the menu-frame flag set and decodes it into a Menu with LoganSquare.
 * Unlike MenuRequest it keeps the default retry policy and fills in no group-modifier defaults.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Menu;

import java.io.IOException;

public class MenuCascadeRequest extends PrettyBaseRequest<Menu> {

    public MenuCascadeRequest(Context context, Response.Listener<Menu> responseListener, Response.ErrorListener errorListener) {
        // The flag is joined with "&", so MENU_URL must already carry a query string.
        super(context, Method.GET, Constants.MENU_URL + "&request_menu_frame=true", responseListener, errorListener);
    }

    @Override
    protected Response<Menu> parseNetworkResponse(NetworkResponse response) {
        try {
            Menu menu = LoganSquare.parse(new String(response.data), Menu.class);
            return Response.success(menu, null);
        } catch (IOException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

}
