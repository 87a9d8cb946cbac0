package com.jalrafen.coffee_automatization.callback;

public interface OnItemPriceClickListener {
    /**
     * Position of the suggestion row and the product title shown in it.
     */
    void onItemPriceClick(int position, String title);
}
