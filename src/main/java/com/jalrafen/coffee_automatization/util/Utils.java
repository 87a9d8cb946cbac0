/*
 * Resets a product card's modifier selections in place by setting counts to zero: for group
 * modifiers this is done on each choice, and for single modifiers on the modifier itself. Nothing
 * is returned, so callers see the reset through the lists they passed.
 */
package com.jalrafen.coffee_automatization.util;

import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.SingleModifier;

import java.util.List;

/**
 * Modifier helpers for the product card.
 */
public class Utils {

    /**
     * Unticks every choice of every group (count 0).
     */
    public static void removeGroupModifierChoices(List<GroupModifier> groupModifiers) {
        if (groupModifiers == null) {
            return;
        }
        for (GroupModifier group : groupModifiers) {
            // A group without a choice list is skipped rather than stopping the reset of the other
            // groups.
            if (group.getChoices() == null) {
                continue;
            }
            for (Choice choice : group.getChoices()) {
                choice.setCount(0);
            }
        }
    }

    /**
     * Sets every single modifier's count to 0.
     */
    public static void removeSingleModifierChoices(List<SingleModifier> singleModifiers) {
        if (singleModifiers == null) {
            return;
        }
        for (SingleModifier modifier : singleModifiers) {
            modifier.setCount(0);
        }
    }
}
