/*
 * Keeps order-related state in its own private preferences file: a JSON-serialized current order,
 * a JSON-wrapped list of enabled ids, an error flag and an order-enabled flag. Most setters build
 * an editor, remove the old key, put the new value and commit. Each getter reads its key with a
 * fixed fallback. All methods share one SharedPreferences handle that is cached in a static field
 * the first time any of them runs.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.EnableIDs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OrderData {

    /**
     * File name of these preferences; the other strings here are keys inside that file.
     */
    private static String ORDER = "order.emp";
    private static String ERROR = "error";
    private static String CURRENT_ORDER = "current_order";
    private static String ENABLE_IDS = "enable_ids";
    private static String ORDER_ENABLED = "order_enabled";

    public static final int ORDER_NEW = 0;
    public static final int ORDER_READY = 1;
    public static final int ORDER_CANCELED_CLIENT = 2;
    public static final int ORDER_CANCELED_BARISTA = 3;
    public static final int ORDER_CONFIRMED = 5;

    private static SharedPreferences mSettings;

    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null)
            mSettings = context.getSharedPreferences(ORDER, Context.MODE_PRIVATE);

        return mSettings;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }

    @Deprecated
    public static CurrentOrder getCurrentOrder(Context context) {
        SharedPreferences sharedPreferences = getInstance(context);
        try {
            // Parses the stored JSON; if LoganSquare throws IOException, a new CurrentOrder is
            // returned instead.
            return LoganSquare.parse(sharedPreferences.getString(CURRENT_ORDER, ""), CurrentOrder.class);
        } catch (IOException e) {
            e.printStackTrace();
            return new CurrentOrder();
        }
    }

    @Deprecated
    public static void setCurrentOrder(Context context, CurrentOrder mCurrentOrder) {
        SharedPreferences.Editor editor = getEditor(context);
        // The remove and the put are saved by one commit, so if serialization fails only the
        // remove is committed and the saved order is erased.
        editor.remove(CURRENT_ORDER);
        try {
            editor.putString(CURRENT_ORDER, LoganSquare.serialize(mCurrentOrder));
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    @Deprecated
    public static void clearCurrentOrder(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        // Drops the stored order; a later getCurrentOrder call then parses an empty string.
        editor.remove(CURRENT_ORDER);
        editor.commit();
    }

    public static List<String> getEnableIds(Context context) {
        SharedPreferences sharedPreferences = getInstance(context);
        String ids = sharedPreferences.getString(ENABLE_IDS, "");
        try {
            // Parses the EnableIDs wrapper and then unwraps its list.
            return LoganSquare.parse(ids, EnableIDs.class).getEnableIDs();
        } catch (Exception e) {
            // Every exception is caught, including a NullPointerException if parse returns null,
            // so the caller always gets a list, empty on failure.
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static void setEnableIds(Context context, List<String> enableIds) {
        SharedPreferences.Editor editor = getEditor(context);
        // As with the current order, a failed serialization still commits the remove and leaves no
        // ids stored.
        editor.remove(ENABLE_IDS);
        try {
            EnableIDs ids = new EnableIDs();
            ids.setEnableIDs(enableIds);
            editor.putString(ENABLE_IDS, LoganSquare.serialize(ids));
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    public static void setErrorFlag(Context context, Boolean flag) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(ERROR);
        // The flag is unboxed here, so passing null throws NullPointerException.
        editor.putBoolean(ERROR, flag);
        editor.commit();
    }

    public static boolean getErrorFlag(Context context) {
        SharedPreferences sharedPreferences = getInstance(context);

        // False when no error state was ever recorded.
        return sharedPreferences.getBoolean(ERROR, false);
    }

    public static void setOrderEnabled(Context context, Boolean flag) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(ORDER_ENABLED);
        editor.putBoolean(ORDER_ENABLED, flag);
        editor.commit();
    }

    public static boolean getOrderEnabled(Context context) {
        SharedPreferences sharedPreferences = getInstance(context);

        // Ordering counts as enabled until a false value is stored.
        return sharedPreferences.getBoolean(ORDER_ENABLED, true);
    }
}
