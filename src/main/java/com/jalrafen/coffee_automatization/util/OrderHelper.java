/*
 * Turns basket lines into the JSON array sent as the items of validation and order requests. Each
 * line becomes one object carrying its item id, its quantity and only the modifiers the user
 * chose. Both single modifiers and the choices inside group modifiers are flattened into per-line
 * arrays.
 */
package com.jalrafen.coffee_automatization.util;

import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.SingleModifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the "items", "gifts" and "order_gifts" arrays that validation and order requests send.
 */
public class OrderHelper {

    /**
     * One object per basket line:
     * {"item_id", "quantity", "single_modifiers":[{"single_modifier_id","quantity"}],
     *  "group_modifiers":[{"group_modifier_id","choice","quantity"}]}.
     * Only chosen modifiers are written (count above 0). Order gifts are offered by the server
     * (validation "new_order_gifts"), so with orderGifts their server "id" is sent back too.
     */
    public static JSONArray itemsToJson(List<CurrentOrderItem> items, boolean orderGifts) throws JSONException {
        JSONArray array = new JSONArray();
        // A null list yields an empty array rather than an error, so callers still have a value to
        // send.
        if (items == null) {
            return array;
        }
        for (CurrentOrderItem item : items) {
            JSONObject jsonItem = new JSONObject();
            // With orderGifts off, or on a line that has no server id, the object carries no id
            // key at all.
            if (orderGifts && item.getId() != null) {
                jsonItem.put("id", item.getId());
            }
            jsonItem.put("item_id", item.getItemID());
            jsonItem.put("quantity", item.getQuantity());

            JSONArray singleModifiers = new JSONArray();
            List<SingleModifier> singles = item.getSingleModifiers();
            if (singles != null) {
                for (SingleModifier modifier : singles) {
                    // Zero-count modifiers are skipped, so a line whose three singles have counts
                    // 0, 2 and 0 sends one entry with quantity 2.
                    if (modifier.getCount() > 0) {
                        JSONObject jsonModifier = new JSONObject();
                        jsonModifier.put("single_modifier_id", modifier.getModifier_id());
                        jsonModifier.put("quantity", modifier.getCount());
                        singleModifiers.put(jsonModifier);
                    }
                }
            }

            JSONArray groupModifiers = new JSONArray();
            List<GroupModifier> groups = item.getGroupModifiers();
            if (groups != null) {
                for (GroupModifier group : groups) {
                    // A group with no choices list contributes nothing instead of failing.
                    if (group.getChoices() == null) {
                        continue;
                    }
                    for (Choice choice : group.getChoices()) {
                        if (choice.getCount() > 0) {
                            JSONObject jsonModifier = new JSONObject();
                            // Each chosen choice becomes its own entry that repeats the group id,
                            // so a group with two choices counted 1 and 1 sends two objects
                            // sharing group_modifier_id.
                            jsonModifier.put("group_modifier_id", group.getId());
                            jsonModifier.put("choice", choice.getId());
                            jsonModifier.put("quantity", choice.getCount());
                            groupModifiers.put(jsonModifier);
                        }
                    }
                }
            }

            // Both arrays are written even when empty, so every line object carries both keys.
            jsonItem.put("single_modifiers", singleModifiers);
            jsonItem.put("group_modifiers", groupModifiers);
            array.put(jsonItem);
        }
        return array;
    }
}
