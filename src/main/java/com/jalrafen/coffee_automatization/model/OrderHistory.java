/*
 * Holds one past order as LoganSquare maps it from JSON: identifiers, status and payment codes,
 * money amounts, delivery details, the ordered lines and optional gifts. A null items list is
 * replaced by an empty one, but gifts is returned as stored, so callers must check gifts for null
 * and need not check items. There is no logic beyond accessors and toString.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A placed order as the history shows it. The server sends delivery_time in seconds; the local
 * history database keeps milliseconds after its first update. address is a plain string: an
 * address object sent by the server reads as null here (OrdersHistoryRequest copies its
 * formatted_address).
 */
@JsonObject
public class OrderHistory {
    @JsonField(name = "order_id")
    private String orderID;

    @JsonField(name = "number")
    private String number;

    @JsonField(name = "status")
    private int status;

    @JsonField(name = "payment_type")
    private int paymentType;

    @JsonField(name = "total")
    private double total;

    @JsonField(name = "wallet_payment")
    private double walletPayment;

    @JsonField(name = "delivery_price")
    private double deliveryPrice;

    /**
     * Declared long because the millisecond form exceeds int range: 2,000,000,000 seconds is
     * 2,000,000,000,000 ms, far above Integer.MAX_VALUE of 2,147,483,647.
     */
    @JsonField(name = "delivery_time")
    private long deliveryTime;

    @JsonField(name = "delivery_time_str")
    private String deliveryTimeStr;

    @JsonField(name = "venue_id")
    private String venueID;

    @JsonField(name = "delivery_type")
    private int deliveryType;

    /**
     * Declared as String, so only a JSON string value maps here directly.
     */
    @JsonField(name = "address")
    private String address;

    /**
     * Starts empty, but a JSON null or setItems(null) can clear it; getItems repairs that.
     */
    @JsonField(name = "items")
    private List<OrderHistoryItem> items = new ArrayList<>();

    /**
     * Has no initializer, unlike items, so it stays null when the JSON carries no gifts.
     */
    @JsonField(name = "gifts")
    private List<OrderHistoryItem> gifts;

    public OrderHistory() {
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getWalletPayment() {
        return walletPayment;
    }

    public void setWalletPayment(double walletPayment) {
        this.walletPayment = walletPayment;
    }

    public double getDeliveryPrice() {
        return deliveryPrice;
    }

    public void setDeliveryPrice(double deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getDeliveryTimeStr() {
        return deliveryTimeStr;
    }

    public void setDeliveryTimeStr(String deliveryTimeStr) {
        this.deliveryTimeStr = deliveryTimeStr;
    }

    public String getVenueID() {
        return venueID;
    }

    public void setVenueID(String venueID) {
        this.venueID = venueID;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Never null.
     */
    public List<OrderHistoryItem> getItems() {
        // The new list is stored in the field, so later callers get and modify this same list.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void setItems(List<OrderHistoryItem> items) {
        this.items = items;
    }

    /**
     * May be null.
     */
    public List<OrderHistoryItem> getGifts() {
        return gifts;
    }

    public void setGifts(List<OrderHistoryItem> gifts) {
        this.gifts = gifts;
    }

    @Override
    public String toString() {
        // Leaves out the wallet payment, delivery price, delivery time string, address and gifts.
        return "OrderHistory{orderID='" + orderID + "', number='" + number + "', status=" + status
                + ", paymentType=" + paymentType + ", total=" + total + ", deliveryTime=" + deliveryTime
                + ", venueID='" + venueID + "', deliveryType=" + deliveryType + ", items=" + items + '}';
    }
}
