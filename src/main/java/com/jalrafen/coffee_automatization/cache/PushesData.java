/*
 * Holds four push-related strings (company, client, venue and order) in a private preferences file
 * reached through one lazily cached static SharedPreferences. Each pair of methods reads or writes
 * one fixed key. Writes commit synchronously, and reads return null when nothing was stored.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class PushesData {

    private static String LOADED_DATA = "pushes_data.emp";
    private static String PUSH_COMPANY = "company";
    private static String PUSH_CLIENT = "client";
    private static String PUSH_VENUE = "venue";
    private static String PUSH_ORDER = "order";

    /**
     * Created from the context of the first call and reused afterwards, so every method here
     * shares one instance.
     */
    private static SharedPreferences mSettings;

    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(LOADED_DATA, Context.MODE_PRIVATE);
        }
        return mSettings;
    }

    public static SharedPreferences.Editor getEditor(Context context){
        return getInstance(context).edit();
    }

    /**
     * null, not an empty string, signals that no company has been stored; the other getters follow
     * the same rule.
     */
    public static String getPushCompany(Context context){
        return getInstance(context).getString(PUSH_COMPANY, null);
    }

    /**
     * Removing and then putting in one editor leaves the new value in place; commit blocks until
     * written and its result is discarded.
     */
    public static void setPushCompany(Context context, String company){
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(PUSH_COMPANY);
        editor.putString(PUSH_COMPANY, company);
        editor.commit();
    }

    public static String getPushClient(Context context) {
        return getInstance(context).getString(PUSH_CLIENT, null);
    }

    public static void setPushClient(Context context, String client) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(PUSH_CLIENT);
        editor.putString(PUSH_CLIENT, client);
        editor.commit();
    }

    public static String getPushVenue(Context context) {
        return getInstance(context).getString(PUSH_VENUE, null);
    }

    public static void setPushVenue(Context context, String venue) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(PUSH_VENUE);
        editor.putString(PUSH_VENUE, venue);
        editor.commit();
    }

    public static String getPushOrder(Context context) {
        return getInstance(context).getString(PUSH_ORDER, null);
    }

    public static void setPushOrder(Context context, String order) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(PUSH_ORDER);
        editor.putString(PUSH_ORDER, order);
        editor.commit();
    }

}
