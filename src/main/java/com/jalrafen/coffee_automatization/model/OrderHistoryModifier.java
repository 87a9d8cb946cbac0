package com.jalrafen.coffee_automatization.model;

import android.content.Context;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A modifier of a placed order line: its id, name and quantity. For a group modifier the id is
 * either a choice id (the server's form) or the group's own id (the form OrderFragment stores).
 */
@JsonObject
public class OrderHistoryModifier {
    @JsonField(name = "id")
    private String id;

    @JsonField(name = "name")
    private String name;

    @JsonField(name = "quantity")
    private int quantity;

    public OrderHistoryModifier() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Rebuilds this modifier as a group modifier of product itemId from the current menu. When the
     * id is a choice of one of the product's groups, that group comes back with only this choice
     * picked, quantity times (at least once). When it is a group's id, the group comes back with
     * its choices as the menu has them. Returns null when the product or modifier is not in the
     * menu.
     */
    public GroupModifier getGroupModifier(Context context, String itemId, List<Category> menu) {
        if (id == null || menu == null) {
            return null;
        }
        Product product = CurrentOrder.findProduct(itemId, menu);
        if (product == null || product.getGroupModifiers() == null) {
            return null;
        }
        for (GroupModifier group : product.getGroupModifiers()) {
            if (group.getChoices() == null) {
                continue;
            }
            for (Choice choice : group.getChoices()) {
                if (id.equals(choice.getId())) {
                    GroupModifier copy = copyGroup(group);
                    for (Choice c : copy.getChoices()) {
                        c.setCount(id.equals(c.getId()) ? Math.max(quantity, 1) : 0);
                    }
                    return copy;
                }
            }
        }
        for (GroupModifier group : product.getGroupModifiers()) {
            if (id.equals(group.getId())) {
                return copyGroup(group);
            }
        }
        return null;
    }

    /**
     * Rebuilds this modifier as a single modifier of product itemId from the current menu, with
     * count set to this quantity. Returns null when the product or modifier is not in the menu.
     */
    public SingleModifier getSingleModifier(Context context, String itemId, List<Category> menu) {
        if (id == null || menu == null) {
            return null;
        }
        Product product = CurrentOrder.findProduct(itemId, menu);
        if (product == null || product.getSingleModifiers() == null) {
            return null;
        }
        for (SingleModifier modifier : product.getSingleModifiers()) {
            if (id.equals(modifier.getModifier_id())) {
                SingleModifier copy = new SingleModifier();
                copy.setModifier_id(modifier.getModifier_id());
                copy.setTitle(modifier.getTitle());
                copy.setPrice(modifier.getPrice());
                copy.setPrices(modifier.getPrices() == null ? null : new ArrayList<>(modifier.getPrices()));
                copy.setMin(modifier.getMin());
                copy.setMax(modifier.getMax());
                copy.setOrder(modifier.getOrder());
                copy.setCount(quantity);
                return copy;
            }
        }
        return null;
    }

    private static GroupModifier copyGroup(GroupModifier group) {
        GroupModifier copy = new GroupModifier();
        copy.setId(group.getId());
        copy.setTitle(group.getTitle());
        copy.setMin(group.getMin());
        copy.setMax(group.getMax());
        copy.setRequired(group.isRequired());
        copy.setOrder(group.getOrder());
        copy.setChoice(group.getChoice());
        List<Choice> choices = new ArrayList<>();
        for (Choice c : group.getChoices() == null ? new ArrayList<Choice>() : group.getChoices()) {
            choices.add(new Choice(c.getPicture(), c.getDescription(), c.getTitle(), c.isDefaultChoice(),
                    c.getPrice(), c.getOrder(), new ArrayList<>(c.getPrices()), c.getId(), c.getCount()));
        }
        copy.setChoices(choices);
        return copy;
    }

    @Override
    public String toString() {
        return "OrderHistoryModifier{id='" + id + "', name='" + name + "', quantity=" + quantity + '}';
    }
}
