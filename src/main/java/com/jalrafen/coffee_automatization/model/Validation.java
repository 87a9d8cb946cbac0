/*
 * Carries a validation response as plain data: a valid flag, error messages, totals, delivery
 * cost, wallet and points figures, promos, per-item results and gifts. It has public fields with
 * getters and setters, which the JSON mapper fills from keys such as total_sum and
 * delivery_sum_str. toString prints every field except selectableGifts.
 */
package com.jalrafen.coffee_automatization.model;

import java.util.List;

public class Validation {
    /**
     * Delivery cost as text, read from delivery_sum_str; null when the JSON value was null or
     * absent.
     */
    public String deliveryString;

    public boolean valid;

    /**
     * Total from the total_sum key; the numeric and boolean fields stay at 0 or false when their
     * key is absent from the JSON.
     */
    public double sum;

    public double deliverySum;

    public double maxWalletPayment;

    /**
     * Lists are null, not empty, when their key is missing or its value is not a JSON array.
     */
    public List<String> errors;

    public List<ValidatePromo> promos;

    public List<ValidateItem> items;

    /**
     * Points figures from rest_points and full_points are read with getValueAsInt, so values that
     * are not numbers become 0.
     */
    public int restPoints;

    public int fullPoints;

    public boolean moreGift;

    public double walletBalance;

    /**
     * Read from and written to the wallet_cash_back key.
     */
    public double walletCasheBack;

    public List<CurrentOrderItem> newOrderGifts;

    /**
     * A single gift object from selectable_gifts, serialized only when it is non-null.
     */
    public SelectableGift selectableGifts;


    public double getDeliverySum() {
        return deliverySum;
    }

    public SelectableGift getSelectableGifts() {
        return selectableGifts;
    }

    public void setSelectableGifts(SelectableGift selectableGifts) {
        this.selectableGifts = selectableGifts;
    }

    public void setDeliverySum(double deliverySum) {
        this.deliverySum = deliverySum;
    }

    public String getDeliveryString() {
        return deliveryString;
    }

    public void setDeliveryString(String deliveryString) {
        this.deliveryString = deliveryString;
    }

    public int getFullPoints() {
        return fullPoints;
    }

    public void setFullPoints(int fullPoints) {
        this.fullPoints = fullPoints;
    }

    public int getRestPoints() {
        return restPoints;
    }

    public void setRestPoints(int restPoints) {
        this.restPoints = restPoints;
    }

    public boolean isMoreGift() {
        return moreGift;
    }

    public void setMoreGift(boolean moreGift) {
        this.moreGift = moreGift;
    }

    public List<ValidatePromo> getPromos() {
        return promos;
    }

    public void setPromos(List<ValidatePromo> promos) {
        this.promos = promos;
    }

    public double getMaxWalletPayment() {
        return maxWalletPayment;
    }

    public void setMaxWalletPayment(double maxWalletPayment) {
        this.maxWalletPayment = maxWalletPayment;
    }

    public double getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(double walletBalance) {
        this.walletBalance = walletBalance;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public List<ValidateItem> getItems() {
        return items;
    }

    public void setItems(List<ValidateItem> items) {
        this.items = items;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public List<CurrentOrderItem> getNewOrderGifts() {
        return newOrderGifts;
    }

    public void setNewOrderGifts(List<CurrentOrderItem> newOrderGifts) {
        this.newOrderGifts = newOrderGifts;
    }

    public double getWalletCasheBack() {
        return walletCasheBack;
    }

    public void setWalletCasheBack(double walletCasheBack) {
        this.walletCasheBack = walletCasheBack;
    }

    @Override
    public String toString() {
        return "Validation{" +
                "deliveryString='" + deliveryString + '\'' +
                ", valid=" + valid +
                ", sum=" + sum +
                ", deliverySum=" + deliverySum +
                ", maxWalletPayment=" + maxWalletPayment +
                ", errors=" + errors +
                ", promos=" + promos +
                ", items=" + items +
                ", restPoints=" + restPoints +
                ", fullPoints=" + fullPoints +
                ", moreGift=" + moreGift +
                ", walletBalance=" + walletBalance +
                ", walletCasheBack=" + walletCasheBack +
                ", newOrderGifts=" + newOrderGifts +
                '}';
    }
}
