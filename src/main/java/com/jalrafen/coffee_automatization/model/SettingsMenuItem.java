/*
 * Describes one row of a settings menu: its title, a type code, an image resource id and the click
 * listener to run.
 */
package com.jalrafen.coffee_automatization.model;

import android.view.View;

public class SettingsMenuItem {

    /**
     * The type argument takes one of these three codes, which tell the row kinds apart.
     */
    public final static int SIMPLE_ITEM = 0;
    public final static int NOTIFICATION_ITEM = 1;
    public static final int PAYPAL_ITEM = 2;
    private String title;
    private int type;
    /**
     * An Android resource id for the row's image, stored as given.
     */
    private int imageResource;
    private View.OnClickListener onClickListener;

    public SettingsMenuItem(String title, int type, int imageResource, View.OnClickListener onClickListener) {
        this.title = title;
        this.type = type;
        this.imageResource = imageResource;
        this.onClickListener = onClickListener;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getImageResource() {
        return imageResource;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * The title is the only value that can change after construction.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
