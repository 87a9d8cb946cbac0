/*
 * Builds the Field descriptors and the view for the order form's extra inputs, taking titles from
 * string resources. The change field gets type 1, which UniversalFields renders as a numeric
 * EditText, and one restriction per allowed change amount.
 */
package com.jalrafen.coffee_automatization.model.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.module.type11_12_13.Field;
import com.jalrafen.coffee_automatization.model.module.type11_12_13.Restriction;

import java.util.ArrayList;
import java.util.List;

public class OrderFields {

    public static Field getCashChangeField(Context context, List<DeliveryType> deliveryTypes, List<Integer> possibleChangeValues) {
        Field cashChangeField = new Field();
        cashChangeField.setType(1);
        cashChangeField.setField("cash_change");
        cashChangeField.setTitle(context.getString(R.string.change));
        List<Restriction> restrictions = new ArrayList<>();
        // Zero amounts are skipped, so a list of 0, 500 and 1000 yields two restrictions, each
        // built as Restriction(0, amount).
        for (int changeValue : possibleChangeValues) {
            if (changeValue != 0) {
                restrictions.add(new Restriction(0, changeValue));
            }
        }
        cashChangeField.setRestrictions(restrictions);
        return cashChangeField;
    }

    public static Field getPeopleNumberField(Context context){
        Field cashChangeField = new Field();
        cashChangeField.setField("cash_change");
        cashChangeField.setTitle(context.getString(R.string.persons_number));
        return cashChangeField;
    }

    public static View getConfirmSmsView(LayoutInflater layoutInflater){
        // With a null parent, the layout's root layout parameters are not applied until the caller
        // adds the view to a container.
        return layoutInflater.inflate(R.layout.item_module_16, null);
    }
}
