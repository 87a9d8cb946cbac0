/*
 * Callback that reports a click on a list item by its integer position.
 */
package com.jalrafen.coffee_automatization.callback;

public interface RecyclerViewItemClick {
    void onItemClick(int position);
}
