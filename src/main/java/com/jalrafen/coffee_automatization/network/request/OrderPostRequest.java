/*
 * Posts the current order to the order endpoint and handles the reply. The constructor only stores
 * inputs. getParams fills the CurrentOrder with stored user data and a Payment, serializes it with
 * LoganSquare and reshapes the JSON into one string under the "order" key. The success listener
 * passes the parsed reply to the callback, then queues a StatusRequest for its order_id and an
 * AbonementInfoRequest. A bare timeout sets the OrderData error flag, which getParams sends as
 * after_error on the next order.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.OrderPostCallback;
import com.jalrafen.coffee_automatization.model.Client;
import com.jalrafen.coffee_automatization.model.Coordinates;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.Payment;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.model.module.type4.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.module.type4.Field;
import com.jalrafen.coffee_automatization.model.module.type4.Group;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.OrderHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPostRequest extends PrettyBaseRequest<JSONObject> {
    /**
     * Static. The listeners below report to the callback passed with their own request, not to
     * this field.
     */
    private static OrderPostCallback callback;
    /**
     * The order to send. getParams writes client, comment, device type, venue and payment into
     * this object, so each call changes it.
     */
    private CurrentOrder currentOrder;
    private String venueId;
    private int typeID;
    /**
     * Compared with 2 in getParams to decide whether the street address is added; also used to
     * look up the DeliveryType whose slots decide whether delivery_slot_id is sent.
     */
    private int deliveryType;
    private Street street;
    /**
     * In seconds: getParams multiplies it by 1000 for Date, and 0 means the current time is used
     * instead.
     */
    private long timestamp;
    private List<DeliveryType> deliveryTypes;
    private double walletPayment;

    /**
     * The outer key names a group and the inner map holds its values; sent nested under
     * extra_order_field with every value turned into a string.
     */
    private Map<String, Map<String, Object>> extraOrderFields;
    /**
     * Top-level order keys; confirm_by_sms keeps its own value type, and every other value is sent
     * as a string.
     */
    Map<String, Object> orderModulesData;

    public OrderPostRequest(final Context mContext, final OrderPostCallback callback,
                            CurrentOrder currentOrder, String venueId, int typeID, int deliveryType, Street street,
                            long timestamp, List<DeliveryType> deliveryTypes, double walletPayment,
                            Map<String, Map<String, Object>> extraOrderFields, Map<String, Object> orderModulesData) {
        // The current time in the query makes each constructed request's URL differ, even for the
        // same order.
        super(mContext, Method.POST, Constants.ORDER_URL + "?timestamp=" + System.currentTimeMillis(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The callback sees the reply before the follow-up requests are queued. optString
                // gives an empty string when the reply lacks order_id, and the StatusRequest is
                // still queued.
                callback.successResponse(response);
                VolleyRequestQueue.getInstance(mContext).add(new StatusRequest(mContext, response.optString("order_id")));
                VolleyRequestQueue.getInstance(mContext).add(new AbonementInfoRequest(mContext));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.errorResponse(error);
                // Only an exact TimeoutError with no network response counts as a timeout;
                // subclasses and errors that carry a response take the other branch.
                if (error.networkResponse == null && error.getClass().equals(TimeoutError.class)) {
                    Helper.logError(mContext.getString(R.string.timeoutError));
                    // Persisted so that the next order carries after_error true.
                    OrderData.setErrorFlag(mContext, true);
                } else {
                    try {
                        // Decodes the error body as JSON and shows its description, if it has one;
                        // anything that fails here shows the generic internet message instead.
                        JSONObject data = new JSONObject(new String(error.networkResponse.data));
                        if (data.has("description")) {
                            Helper.toast(mContext, data.optString("description"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Helper.toast(mContext, mContext.getString(R.string.internetFailed));
                    }
                }
            }
        });
        // Stored after super() because the listeners cannot refer to this instance before it
        // exists. They use the callback parameter captured by this constructor.
        OrderPostRequest.callback = callback;
        this.currentOrder = currentOrder;
        this.venueId = venueId;
        this.typeID = typeID;
        this.deliveryType = deliveryType;
        this.street = street;
        this.timestamp = timestamp;
        this.deliveryTypes = deliveryTypes;
        this.walletPayment = walletPayment;
        this.extraOrderFields = extraOrderFields;
        this.orderModulesData = orderModulesData;
        // 60-second timeout with zero retries, so Volley sends the order once and reports a
        // timeout instead of resending it.
        setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        Client client = new Client();
        client.setEmail(UserData.getUserMail(context));
        client.setPhone(UserData.getUserPhone(context));
        client.setName(UserData.getUserName(context));
        client.setId(UserData.getClientID(context));
        currentOrder.setClient(client);
        currentOrder.setComment(UserData.getComment(context));
        currentOrder.setCoordinates(currentOrder.getCoordinates());
        currentOrder.setDeviceType(1);
        currentOrder.setVenueID(venueId);
        Payment payment = new Payment();
        payment.setTypeID(typeID);
        payment.setWallet(walletPayment);
        // For card payments the binding comes from the saved card whose PAN equals the last used
        // card. Every card is checked, so with two matches the later one wins; with none, no
        // binding or client ID is set. A card without its own client ID falls back to the stored
        // user client ID.
        if (typeID == PaymentTypesData.CARD_TYPE) {
            List<Card> cards = PaymentManager.getCards(context);
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).getPan().equals(PaymentTypesData.getLastCard(context))) {
                    payment.setBindingID(cards.get(i).getBindingId());
                    if (TextUtils.isEmpty(cards.get(i).getClientId())) {
                        payment.setClientID(UserData.getClientID(context));
                    } else {
                        payment.setClientID(cards.get(i).getClientId());
                    }
                    payment.setReturnURL("url");
                }
            }
        }
        currentOrder.setPayment(payment);
        try {
            // LoganSquare gives the base JSON, and the steps after it delete, replace or add keys
            // in this object. Items and gifts are removed here and written back later in
            // OrderHelper form.
            JSONObject jsonObject = new JSONObject(LoganSquare.serialize(currentOrder));

            if (UserData.getShopId(context).equals("")) {
                jsonObject.remove("venue_id");
            }

            jsonObject.remove("items");
            jsonObject.remove("gifts");

            // If the profile fields module is present, each group becomes an object mapping field
            // name to stored value, keyed by its group field, and the set goes under
            // client.groups. A failing field or group is logged and skipped without stopping the
            // rest.
            AdditionalProfileFields additionalProfileFields = (AdditionalProfileFields) ModulesData.getModule(context, ModulesData.ADDITIONAL_PROFILE_FIELDS_MODULE);
            if (additionalProfileFields != null) {
                JSONObject groups = new JSONObject();

                for (Group group : additionalProfileFields.getGroups()) {
                    JSONObject groupData = new JSONObject();

                    for (Field field : group.getFields()) {
                        try {
                            groupData.put(field.getField(), UserData.getAdditionalField(
                                    field.getType(),
                                    group.getGroupField(),
                                    field.getField(),
                                    context
                            ));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        groups.put(group.getGroupField(), groupData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                jsonObject.getJSONObject("client").put("groups", groups);
            }

            // PayPal replaces the whole payment object with just type_id and the PayPal client
            // metadata ID as correlation_id, so the wallet and binding values set above are not
            // sent.
            if (typeID == PaymentTypesData.PAYPAL_TYPE) {
                try {
                    JSONObject correlationIdData = new JSONObject();
                    correlationIdData.putOpt("type_id", typeID);
                    correlationIdData.putOpt("correlation_id", PayPalConfiguration.getClientMetadataId(context));
                    jsonObject.remove("payment");
                    jsonObject.put("payment", correlationIdData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            List<CurrentOrderItem> items = currentOrder.getItems();
            // Items are always written; gifts and order_gifts only when present. order_gifts is
            // the only call that passes true to itemsToJson.
            jsonObject.put("items", OrderHelper.itemsToJson(items, false));
            List<CurrentOrderItem> gifts = currentOrder.getGifts();
            if (gifts != null) {
                jsonObject.put("gifts", OrderHelper.itemsToJson(gifts, false));
            }
            if (currentOrder.getOrderGifts() != null) {
                jsonObject.put("order_gifts", OrderHelper.itemsToJson(currentOrder.getOrderGifts(), true));
            }

            jsonObject.put("after_error", OrderData.getErrorFlag(context));

            jsonObject.put("delivery_type", deliveryType);
            // With delivery type 2 and a street, the serialized street is sent as address. Missing
            // coordinates are replaced by an empty Coordinates object before serializing. The
            // customFields list is removed and each custom field is put flat into address as field
            // name to value.
            if (deliveryType == 2) {
                if (street != null) {
                    if (street.coordinates == null) {
                        street.coordinates = new Coordinates();
                    }
                }
                if (street != null) {
                    JSONObject nStreet = new JSONObject(LoganSquare.serialize(street));
                    nStreet.optJSONObject("address").remove("customFields");
                    if (street.getAddress().getCustomFields() != null) {
                        for (int i = 0; i < street.getAddress().getCustomFields().size(); i++) {
                            nStreet.optJSONObject("address").put(street.getAddress().getCustomFields().get(i).getField(), street.getAddress().getCustomFields().get(i).getValue());
                        }
                    }
                    Helper.logError("address", nStreet.toString());
                    jsonObject.put("address", nStreet);
                }
            }
            // A slot ID is sent, as a string, only when the chosen delivery type has at least one
            // slot; the slot is read from UserData for the stored delivery ID.
            if (DeliveryType.getById(deliveryType, deliveryTypes).getSlots().size() > 0) {
                jsonObject.put("delivery_slot_id", UserData.getSlot(UserData.getDeliveryId(context), context) + "");
            }

            // Formatted in the device's default time zone. The stored value is in seconds, so a
            // timestamp of 60 becomes Date(60000); 0 sends the current time.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            Date date = new Date(timestamp * 1000);

            if (timestamp == 0) {
                jsonObject.put("time_picker_value", format.format(new Date(System.currentTimeMillis())));
            } else {
                jsonObject.put("time_picker_value", format.format(date));
            }

            // The serialized order_id is not sent; the server's reply supplies the ID that the
            // success listener uses.
            jsonObject.remove("order_id");

            // Module entries are put after all other keys, so a module key equal to an existing
            // order key overwrites that value.
            if (!orderModulesData.isEmpty()) {
                for (String key : orderModulesData.keySet()) {
                    if (key.equalsIgnoreCase("confirm_by_sms")){
                        jsonObject.put(key, orderModulesData.get(key));
                    } else {
                        jsonObject.put(key, orderModulesData.get(key).toString());
                    }
                }
            }

            // Built like the module data but nested one level: each outer key becomes an object,
            // and a failing inner value or group is logged and skipped.
            if (!extraOrderFields.isEmpty()) {
                JSONObject fields = new JSONObject();
                for (String key : extraOrderFields.keySet()) {
                    JSONObject insideField = new JSONObject();
                    for (String key1 : extraOrderFields.get(key).keySet()) {
                        try {
                            insideField.put(key1, extraOrderFields.get(key).get(key1).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        fields.put(key, insideField);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                jsonObject.put("extra_order_field", fields);
            }

            Helper.logVerbose("OrderPostrequest", jsonObject.toString());

            params.put("order", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Helper.logError(e.getMessage());
        }
        Helper.logError("params: " + params.toString());
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(
                    new JSONObject(new String(response.data)), null);
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
