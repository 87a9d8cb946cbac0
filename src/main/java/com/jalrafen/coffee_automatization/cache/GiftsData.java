/*
 * Keeps gift balances and the gift products for an order in a separate private preferences file,
 * which is opened on first use and cached in a static field. Balances are plain ints that read as
 * 0 until set. The order gift list is stored as the raw JSON string it arrives as, and is parsed
 * with LoganSquare only when read.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.Product;

import java.io.IOException;
import java.util.List;

public class GiftsData {

    private static String LOADED_DATA = "gifts_data.emp";

    private static String GIFTS_BALANCE = "gifts_balance";
    private static String GIFTS_CURRENT_BALANCE = "gifts_current_balance";
    private static String ORDER_GIFTS = "order_gifts";
    private static String GIFTS = "gifts";

    /**
     * Bound to the first Context passed in and reused after that.
     */
    private static SharedPreferences mSettings;

    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(LOADED_DATA, Context.MODE_PRIVATE);
        }
        return mSettings;
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }

    public static int getGiftsBalance(Context context) {
        return getInstance(context).getInt(GIFTS_BALANCE, 0);
    }

    /**
     * Each write commits synchronously, so a following getGiftsBalance sees the new value.
     */
    public static void setGiftsBalance(Context context, int balance) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(GIFTS_BALANCE);
        editor.putInt(GIFTS_BALANCE, balance);
        editor.commit();
    }

    /**
     * Reads 0 when the current balance was never set.
     */
    public static int getGiftsCurrentBalance(Context context) {
        return getInstance(context).getInt(GIFTS_CURRENT_BALANCE, 0);
    }

    public static void setGiftsCurrentBalance(Context context, int balance) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(GIFTS_CURRENT_BALANCE);
        editor.putInt(GIFTS_CURRENT_BALANCE, balance);
        editor.commit();
    }

    public static List<Product> getOrderGifts(Context context) {
        String json = getInstance(context).getString(ORDER_GIFTS, "");
        try {
            // Parses what setOrderGifts stored. An IOException is printed and gives null, so
            // callers receive either a list or null.
            return LoganSquare.parseList(json, Product.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the JSON string exactly as given, without checking it, for getOrderGifts to parse
     * later.
     */
    public static void setOrderGifts(Context context, String giftResponces) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(ORDER_GIFTS);
        editor.putString(ORDER_GIFTS, giftResponces);
        editor.commit();
    }
}
