package com.jalrafen.coffee_automatization.callback;

public interface OnOrderBasketClickListener {
    void OnOrderBasketClick();
}
