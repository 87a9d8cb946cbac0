package com.jalrafen.coffee_automatization.callback;

public interface NewsOkCallback {
    void onOkPressed();
}
