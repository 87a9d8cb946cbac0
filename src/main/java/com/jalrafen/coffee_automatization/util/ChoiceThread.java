package com.jalrafen.coffee_automatization.util;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.database.ModifiersChoiceDataBase;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;

import java.io.IOException;
import java.util.List;

/**
 * Saves the product's modifier choices to ModifiersChoiceDataBase off the main thread, so the
 * product opens with them next time: a new row the first time, an update afterwards. The choices
 * are copied when the thread is created, so later changes on the screen don't leak into the
 * saved ones.
 */
public class ChoiceThread extends Thread {

    private final Context context;
    private final Product choices;

    public ChoiceThread(Product product, Context context) {
        this.context = context.getApplicationContext();
        choices = new Product();
        choices.setId(product.getId());
        choices.setGroupModifiers(copy(product.getGroupModifiers(), GroupModifier.class));
        choices.setSingleModifiers(copy(product.getSingleModifiers(), SingleModifier.class));
    }

    private static <T> List<T> copy(List<T> list, Class<T> type) {
        if (list == null) {
            return null;
        }
        try {
            return LoganSquare.parseList(LoganSquare.serialize(list, type), type);
        } catch (IOException e) {
            Helper.logError("ChoiceThread", "can't copy choices: " + e.getMessage());
            return list;
        }
    }

    @Override
    public void run() {
        synchronized (ChoiceThread.class) {
            if (ModifiersChoiceDataBase.readProduct(choices.getId(), context) == null) {
                ModifiersChoiceDataBase.addChoiceDataBase(choices.getId(), choices.getGroupModifiers(),
                        choices.getSingleModifiers(), context);
            } else {
                ModifiersChoiceDataBase.updateChoiceDataBase(choices, context);
            }
        }
    }
}
