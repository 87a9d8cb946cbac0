/*
 * Loads share info with a GET and maps the JSON body onto a ShareInfo model with LoganSquare,
 * delivering it to the caller's listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.ShareInfo;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONObject;

public class ShareInfoRequest extends PrettyBaseRequest<ShareInfo> {
    public ShareInfoRequest(Context context, Response.Listener<ShareInfo> listener, Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.SHARE_INFO, listener, errorListener);
    }

    @Override
    protected Response<ShareInfo> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is first read as a JSONObject and then serialized again for LoganSquare, so
            // a body that is not a JSON object fails at this step.
            JSONObject object = new JSONObject(new String(response.data));
            Helper.logError("share info:" + object.toString());
            return Response.success(LoganSquare.parse(object.toString(), ShareInfo.class), null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }
}
