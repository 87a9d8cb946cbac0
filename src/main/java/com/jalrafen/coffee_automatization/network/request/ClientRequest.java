/*
 * Posts the client's profile to the client endpoint: id, name, phone and email from UserData. When
 * the additional profile fields module is present, it also sends a JSON string of extra field
 * values grouped by group. The success listener does nothing and errors are only printed, so the
 * request's effect is the server-side update alone.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.module.type4.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.module.type4.Field;
import com.jalrafen.coffee_automatization.model.module.type4.Group;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientRequest extends PrettyBaseRequest<JSONObject> {

    private static Map<String, String> attribute = new HashMap<>();

    /**
     * Shared by every instance; it ignores the response.
     */
    final static Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

        }
    };

    public ClientRequest(final Context mContext) {
        super(mContext, Method.POST, Constants.CLIENT_URL, responseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null)
                    error.printStackTrace();
            }
        });
    }

    @Override
    protected Map<String, String> getParams() {
        // A fresh local map is built on every call, so values from an earlier request
        // never carry over.
        Map<String, String> attribute = new HashMap<>();
        attribute.put("client_id", UserData.getClientID(context));
        attribute.put("client_name", UserData.getUserName(context));
        attribute.put("client_phone", UserData.getUserPhone(context));
        attribute.put("client_email", UserData.getUserMail(context));
        // module 4: additional profile fields
        AdditionalProfileFields additionalProfileFields = (AdditionalProfileFields) ModulesData.getModule(context, ModulesData.ADDITIONAL_PROFILE_FIELDS_MODULE);

        // Without the module, no groups entry is sent at all.
        if (additionalProfileFields != null) {
            JSONObject groupsObject = new JSONObject();
            // Builds groups as a nested object. For example, a group "work" with field "company"
            // yields {"work":{"company":value}}, where each value is read from UserData by field
            // type, group and field name.
            for (Group group : additionalProfileFields.getGroups()) {
                JSONObject groupObject = new JSONObject();
                for (Field field : group.getFields()) {
                    try {
                        // A failing put skips only that one field; the rest of the group is still
                        // sent.
                        groupObject.put(field.getField(), UserData.getAdditionalField(field.getType(), group.getGroupField(), field.getField(), context));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    groupsObject.put(group.getGroupField(), groupObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The nested object is sent as a string, since the form params map holds only strings.
            attribute.put("groups", groupsObject.toString());
        }

        return attribute;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A non-JSON body becomes a ParseError, which the error listener only prints.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
