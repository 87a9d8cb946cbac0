// Stand-in for AWS Pinpoint's JSONBuilder (service SDK not run here): builds a JSON object attribute by attribute.
package com.amazonaws.mobileconnectors.pinpoint.internal.core.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder implements JSONSerializable {

    private final JSONObject json = new JSONObject();

    public JSONBuilder(Object component) {
    }

    /** Null values are left out; a JSONSerializable value is nested as its JSON object. */
    public JSONBuilder withAttribute(String key, Object value) {
        Object jsonValue = value instanceof JSONSerializable ? ((JSONSerializable) value).toJSONObject() : value;
        try {
            json.putOpt(key, jsonValue);
        } catch (JSONException e) {
            Log.w(JSONBuilder.class.getSimpleName(), "could not add " + key, e);
        }
        return this;
    }

    @Override
    public JSONObject toJSONObject() {
        return json;
    }
}
