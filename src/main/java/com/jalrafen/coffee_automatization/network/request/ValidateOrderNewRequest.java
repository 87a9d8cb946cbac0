/*
 * Builds the POST form for order validation and parses the server's verdict into a Validation. The
 * constructor only stores the order, delivery, payment and profile inputs; getParams assembles
 * them when the request is sent, encoding nested structures as JSON strings inside flat form
 * fields. Delivery type 2 sends a serialized address and leaves out the venue id, while the
 * delivery slot, client profile groups, extra order fields and module data are each added only
 * when present.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Coordinates;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.model.Validation;
import com.jalrafen.coffee_automatization.model.module.type4.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.module.type4.Field;
import com.jalrafen.coffee_automatization.model.module.type4.Group;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.OrderHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateOrderNewRequest extends PrettyBaseRequest<Validation> {
    private String venueID;
    private int deliveryType;
    private Street street;
    private CurrentOrder currentOrder;
    /**
     * A value of -1 means no slot was chosen.
     */
    private long slotID;
    /**
     * Time in seconds since the epoch; 0 means the current time is sent instead.
     */
    private long timestamp;
    private int paymentType;
    private List<DeliveryType> deliveryTypes;
    private Map<String, Map<String, Object>> extraOrderFields;
    private String clientId;
    private AdditionalProfileFields additionalProfileFields;
    /**
     * Each entry becomes its own top-level form field, with the value's toString as its text.
     */
    Map<String, Object> orderModulesData;

    public ValidateOrderNewRequest(String clientId, final CurrentOrder currentOrder, List<DeliveryType> deliveryTypes, final int deliveryType, final int paymentType, final Street street, String venueID, long slotID, long timestamp, AdditionalProfileFields additionalProfileFields, Map<String, Map<String, Object>> extraOrderFields, Map<String, Object> orderModulesData, Context context, Response.Listener<Validation> listener, Response.ErrorListener errorListener) {
        super(context, Request.Method.POST, Constants.ORDER_CHECK_URL, listener, errorListener);
        this.deliveryType = deliveryType;
        this.street = street;
        this.venueID = venueID;
        this.currentOrder = currentOrder;
        this.slotID = slotID;
        this.deliveryTypes = deliveryTypes;
        this.paymentType = paymentType;
        this.timestamp = timestamp;
        this.clientId = clientId;
        this.additionalProfileFields = additionalProfileFields;
        this.extraOrderFields = extraOrderFields;
        this.orderModulesData = orderModulesData;
    }

    @Override
    protected Response<Validation> parseNetworkResponse(NetworkResponse response) {
        try {
            final String parsed;
            // The body is decoded with the charset named in the response headers, and Volley falls
            // back to ISO-8859-1 when none is given.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Helper.logError("validation response", parsed);
            return Response.success(LoganSquare.parse(parsed, Validation.class), null);
        } catch (Exception e) {
            e.printStackTrace();
            Helper.logError("show", "ebanulos nemnogo");
            // The error listener receives an empty VolleyError, so the cause is only visible in
            // the printed stack trace.
            return Response.error(new VolleyError());
        }
    }

    @Override
    protected Map<String, String> getParams() {
        final Map<String, String> params = new HashMap<String, String>();

        try {
            params.put("client_id", clientId);

            if (deliveryType == 2) {
                // A street without coordinates gets an empty Coordinates object before
                // serialization, so the address JSON carries a coordinates object.
                if (street != null && street.coordinates == null) {
                    street.coordinates = new Coordinates();
                }
                try {
                    final JSONObject jsonObject = new JSONObject(LoganSquare.serialize(street));
                    // The serialized customFields list is replaced by flat keys on the address
                    // object: a custom field "floor" with value "3" becomes "floor":"3". If
                    // anything here throws, the inner catch leaves "address" out and the rest of
                    // the form is still built.
                    jsonObject.optJSONObject("address").remove("customFields");
                    if (street.getAddress().getCustomFields() != null) {
                        for (int i = 0; i < street.getAddress().getCustomFields().size(); i++) {
                            jsonObject.optJSONObject("address").put(street.getAddress().getCustomFields().get(i).getField(), street.getAddress().getCustomFields().get(i).getValue());
                        }
                    }
                    params.put("address", jsonObject.toString());
                    Helper.logError("address_log", "address: " + jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An empty venueID means no venue, so the field is left out; venueID must not be null
            // at this point.
            if (deliveryType != 2 && !venueID.equals("")) {
                params.put("venue_id", venueID);
            }

            params.put("items", OrderHelper.itemsToJson(currentOrder.getItems(), false).toString());

            List<CurrentOrderItem> gifts = currentOrder.getGifts();

            // A missing gift list is swapped for an empty one so itemsToJson always receives a
            // list.
            if (gifts == null) {
                gifts = new ArrayList<CurrentOrderItem>();
            }

            params.put("gifts", OrderHelper.itemsToJson(gifts, false).toString());

            // The slot is sent only when the chosen delivery type is found in deliveryTypes, has
            // at least one slot and a slot was picked.
            if (DeliveryType.getById(deliveryType, deliveryTypes) != null && DeliveryType.getById(deliveryType, deliveryTypes).getSlots().size() > 0 && slotID != -1) {
                params.put("delivery_slot_id", slotID + "");
            }

            // The English locale keeps the digits in ASCII, and the time is formatted in the
            // device's default time zone.
            final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            if (timestamp == 0) {
                params.put("time_picker_value", df.format(System.currentTimeMillis()));
            } else {
                // Date expects milliseconds, so seconds are multiplied by 1000; for example 90
                // becomes 90000 ms.
                params.put("time_picker_value", df.format(new Date(timestamp * 1000)));
            }
            final JSONObject jsonObject = new JSONObject();
            // Payment goes out as a JSON object holding only the type id, for example
            // {"type_id":1}.
            jsonObject.put("type_id", paymentType);
            params.put("payment", jsonObject.toString());
            params.put("delivery_type", "" + deliveryType);

        } catch (JSONException e) {
            Helper.logError("show", "ebanulos nemnogo");
            e.printStackTrace();
        }

        // The client JSON takes the shape {"groups":{groupField:{field:value}}}, with each value
        // read from UserData for that field's type and group. With no groups the field is sent as
        // "{}".
        if (additionalProfileFields != null) {
            final JSONObject client = new JSONObject();
            final JSONObject currentGroupObj = new JSONObject();
            for (Group group : additionalProfileFields.getGroups()) {
                final JSONObject fields = new JSONObject();
                for (Field field : group.getFields()) {
                    try {
                        fields.put(field.getField(), UserData.getAdditionalField(field.getType(), group.getGroupField(), field.getField(), context));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Each group is added to the same shared object, and "groups" is reassigned to
                    // that object on each pass, so all groups end up under one key.
                    currentGroupObj.put(group.getGroupField(), fields);
                    client.put("groups", currentGroupObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            params.put("client", client.toString());
        }

        // extraOrderFields must not be null. Each inner value is turned into a string, so
        // {"a":{"b":5}} is sent as {"a":{"b":"5"}}.
        if (!extraOrderFields.isEmpty()) {
            final JSONObject client = new JSONObject();
            for (String key : extraOrderFields.keySet()) {
                final JSONObject fields = new JSONObject();
                for (String field : extraOrderFields.get(key).keySet()) {
                    try {
                        fields.put(field, extraOrderFields.get(key).get(field).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    client.put(key, fields);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            params.put("extra_order_fields", client.toString());
        }

        // Module entries share the form namespace with the fields above, so a key such as "items"
        // would replace the value already put there.
        if (!orderModulesData.isEmpty()) {
            for (String key : orderModulesData.keySet()) {
                params.put(key, orderModulesData.get(key).toString());
            }
        }

        Helper.logError("validate params: " + params.toString());
        return params;
    }
}
