/*
 * Describes one ordered line as LoganSquare reads it from JSON: id, title, quantity, price,
 * points, picture and two lists of modifiers. Both modifier lists start empty, and their getters
 * swap a null for a fresh empty list, so callers can iterate them without null checks. The class
 * only stores values and does no price or quantity arithmetic.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a placed order.
 */
@JsonObject
public class OrderHistoryItem {
    @JsonField(name = "id")
    private String id;

    @JsonField(name = "title")
    private String title;

    /**
     * Kept exactly as sent; the class enforces no range, so 0 or a negative value passes through
     * unchanged.
     */
    @JsonField(name = "quantity")
    private int quantity;

    @JsonField(name = "price")
    private double price;

    @JsonField(name = "points")
    private int points;

    @JsonField(name = "pic")
    private String pic;

    /**
     * Group and single modifiers come as separate JSON arrays but share one element type,
     * OrderHistoryModifier.
     */
    @JsonField(name = "group_modifiers")
    private List<OrderHistoryModifier> groupModifiers = new ArrayList<>();

    @JsonField(name = "single_modifiers")
    private List<OrderHistoryModifier> singleModifiers = new ArrayList<>();

    public OrderHistoryItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * Never null.
     */
    public List<OrderHistoryModifier> getGroupModifiers() {
        // The empty list is stored back into the field, so anything a caller adds to it stays on
        // this item.
        if (groupModifiers == null) {
            groupModifiers = new ArrayList<>();
        }
        return groupModifiers;
    }

    public void setGroupModifiers(List<OrderHistoryModifier> groupModifiers) {
        this.groupModifiers = groupModifiers;
    }

    /**
     * Never null.
     */
    public List<OrderHistoryModifier> getSingleModifiers() {
        // Same lazy replacement as for group modifiers, so a null from the JSON or from
        // setSingleModifiers becomes an empty list on first access.
        if (singleModifiers == null) {
            singleModifiers = new ArrayList<>();
        }
        return singleModifiers;
    }

    public void setSingleModifiers(List<OrderHistoryModifier> singleModifiers) {
        this.singleModifiers = singleModifiers;
    }

    @Override
    public String toString() {
        // Leaves out pic and both modifier lists.
        return "OrderHistoryItem{id='" + id + "', title='" + title + "', quantity=" + quantity
                + ", price=" + price + ", points=" + points + '}';
    }
}
