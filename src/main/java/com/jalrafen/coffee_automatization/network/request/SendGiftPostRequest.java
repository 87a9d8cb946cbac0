/*
 * Sends one order item as a gift to a recipient, paid with a stored card binding, and parses the
 * reply into a GiftResponse with LoganSquare. getParams runs when Volley builds the POST body. It
 * serializes the item, with its quantity and modifiers, into a JSON array, works out the total by
 * putting the item into a CurrentOrder, and adds the recipient, card binding and sender fields
 * read from UserData.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GiftResponse;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.SingleModifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendGiftPostRequest extends PrettyBaseRequest<GiftResponse> {

    /**
     * The constructor sets these four fields; only getParams reads them.
     */
    private CurrentOrderItem item;
    private String recipientName;
    private String recipientPhone;
    private Card card;


    public SendGiftPostRequest(final Context mContext, final CurrentOrderItem item, final String recipientName, final String recipientPhone,
                               final Card card, final Response.Listener<GiftResponse> listener, Response.ErrorListener errorListener) {

        super(mContext, Method.POST, Constants.SEND_GIFT_URL, listener, errorListener );

        this.item = item;
        this.recipientName = recipientName;
        this.recipientPhone = recipientPhone;
        this.card = card;
    }

    @Override
    protected Response<GiftResponse> parseNetworkResponse(NetworkResponse response) {
        try
        {
            // The whole body is parsed as one GiftResponse; any parse failure becomes a
            // VolleyError for the error listener.
            return Response.success(LoganSquare.parse(new String(response.data), GiftResponse.class), null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        // The single item is wrapped in a list, so the loop and the CurrentOrder total work on
        // exactly one entry.
        List<CurrentOrderItem> items = new ArrayList<>();
        items.add(item);
        JSONArray     jsonArray                     = new JSONArray();

        for (int i = 0; i < items.size(); i++) {
            JSONObject jsonItem = new JSONObject();
            try {

                jsonItem.put("quantity", items.get(i).getQuantity());
                jsonItem.put("item_id", items.get(i).getItemID());

                JSONArray     jsonSingleModifierArray       = new JSONArray();
                JSONArray     jsonGroupModifierArray        = new JSONArray();
                List<SingleModifier> singleModifiers = items.get(i).getSingleModifiers();
                List<GroupModifier> groupModifiers = items.get(i).getGroupModifiers();

                for (int j = 0; j < singleModifiers.size(); j++) {
                    // Single modifiers with a count of 0 are skipped; counts [2, 0] produce one
                    // entry.
                    if (singleModifiers.get(j).getCount() > 0) {

                        JSONObject jsonSingleModifier = new JSONObject();
                        // Modifier ids are sent as numbers. A non-numeric id throws, and the catch
                        // below fails the request instead of sending the item.
                        jsonSingleModifier.put("single_modifier_id", Long.parseLong(singleModifiers.get(j).getModifier_id()));
                        jsonSingleModifier.put("quantity", singleModifiers.get(j).getCount());
                        jsonSingleModifierArray.put(jsonSingleModifier);

                    }
                }
                for (int j = 0; j < groupModifiers.size(); j++) {

                    // Every choice of every group modifier is sent, and choice counts are not
                    // filtered as single-modifier counts are.
                    for (Choice choice: groupModifiers.get(j).getChoices()) {

                        JSONObject jsonGroupModifier = new JSONObject();
                        // The group id is parsed to a number like the single-modifier id, while
                        // the choice id is sent unchanged.
                        jsonGroupModifier.put("group_modifier_id", Long.parseLong(groupModifiers.get(j).getId()));
                        jsonGroupModifier.put("choice", choice.getId());
                        jsonGroupModifier.put("quantity", choice.getCount());
                        jsonGroupModifierArray.put(jsonGroupModifier);
                    }

                }

                jsonItem.put("single_modifiers", jsonSingleModifierArray);
                jsonItem.put("group_modifiers", jsonGroupModifierArray);


            }catch (NumberFormatException e){
                e.printStackTrace();
                // AuthFailureError is the only checked exception getParams declares, so a
                // non-numeric id goes out of the body build wrapped in it.
                throw new AuthFailureError("Invalid gift item", e);
            }catch (Exception e){
                e.printStackTrace();
            }
            // The item object is appended after the try block, so it is added for every exception
            // except a number-format failure.
            jsonArray.put(jsonItem);
        }

        // CurrentOrder is built only so getFullPrice can give the total_sum sent below.
        CurrentOrder order = new CurrentOrder();
        for (CurrentOrderItem item : items) {
            order.addItem(item);
        }
        params.put("items", jsonArray.toString());
        // The same stored client id fills two fields of the body.
        params.put("client_id", UserData.getClientID(context));
        params.put("recipient_phone", recipientPhone);
        params.put("recipient_name", recipientName);
        params.put("alpha_client_id", UserData.getClientID(context));
        params.put("total_sum", String.valueOf(order.getFullPrice()));
        params.put("payment_type_id", String.valueOf(1));
        // The card's binding id names the saved card that pays for the gift.
        params.put("binding_id", card.getBindingId());
        params.put("return_url", ("url"));
        // Sender email and phone are read from the stored profile when the body is built, not when
        // the request is created.
        params.put("sender_email", UserData.getUserMail(context));
        params.put("sender_phone", UserData.getUserPhone(context));

        return params;
    }





}
