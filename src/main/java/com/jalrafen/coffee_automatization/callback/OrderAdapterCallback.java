package com.jalrafen.coffee_automatization.callback;

public interface OrderAdapterCallback {
    void productAdded();
}
