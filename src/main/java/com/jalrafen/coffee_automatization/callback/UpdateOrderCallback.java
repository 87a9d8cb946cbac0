package com.jalrafen.coffee_automatization.callback;

public interface UpdateOrderCallback {
    /**
     * isGift marks a change to gifts; validate asks for the order to be validated again.
     */
    void updateOrder(boolean isGift, boolean validate);
}
