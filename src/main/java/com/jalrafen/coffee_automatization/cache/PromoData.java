/*
 * Caches promotion data in a private preferences file: a deprecated JSON list of News items, a
 * Gson-encoded list of promo ids, and two integer counters for cups and days. The ids grow one at
 * a time: setPromoIds reads the current list, appends one id and rewrites the whole array. All
 * methods go through one SharedPreferences handle that is cached in a static field on first use.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrafen.coffee_automatization.model.News;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PromoData {

    /**
     * File name for these preferences; the strings below are keys inside it.
     */
    private static String PAYMENT_TYPES = "promo_data.emp";

    private static String PROMO_DATA = "promo_data";
    private static String PROMO_IDS = "promo_ids";
    private static String CUPS_NUMBER = "cups_number";
    private static String DAYS = "days";

    private static SharedPreferences mSettings;

    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null)
            mSettings = context.getSharedPreferences(PAYMENT_TYPES, Context.MODE_PRIVATE);

        return mSettings;
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }

    @Deprecated
    public static List<News> getPromoData(Context context) {
        SharedPreferences sharedPreferences = getInstance(context);
        String news = sharedPreferences.getString(PROMO_DATA, "");
        try {
            // Returns a new empty list if LoganSquare throws IOException while parsing the stored
            // JSON.
            return LoganSquare.parseList(news, News.class);
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    @Deprecated
    public static void setPromoData(Context context, List<News> newsList) {
        // Starts as an empty string, so if serialization fails that string overwrites the saved
        // list.
        String news = "";
        try {
            news = LoganSquare.serialize(newsList, News.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        getEditor(context).putString(PROMO_DATA, news).commit();
    }

    public static ArrayList<Long> getPromoIds(Context context){
        Gson gson = new Gson();
        SharedPreferences sharedPreferences = getInstance(context);
        String result = sharedPreferences.getString(PROMO_IDS, "");

        if (result == ""){
            return new ArrayList<>();
        } else {

            // The anonymous TypeToken subclass keeps the generic type ArrayList<Long> at runtime,
            // so Gson builds Long elements instead of its default Double for untyped numbers.
            Type listType = new TypeToken<ArrayList<Long>>() {
            }.getType();
            return gson.fromJson(result, listType);
        }
    }

    public static void setPromoIds(Context context, long id){
        // Duplicates are not checked, so saving an id that is already present stores it twice; for
        // example [3, 5] plus 5 becomes [3, 5, 5].
        ArrayList<Long> ids = getPromoIds(context);
        ids.add(id);

        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(PROMO_IDS);
        Gson gson = new Gson();
        // The whole list is re-encoded as one JSON array and replaces the old value in a single
        // commit.
        String result = gson.toJson(ids);

        editor.putString(PROMO_IDS, result);
        editor.commit();
    }

    public static void setCupsNumber(Context context, int number){
        Helper.logError("cups", "number of cups: " + number);
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(CUPS_NUMBER);
        // Overwrites the previous count; it is not added to it.
        editor.putInt(CUPS_NUMBER, number);
        editor.commit();
    }

    public static int getCupsNumber(Context context){
        SharedPreferences sharedPreferences = getInstance(context);
        // Zero when no count has been saved; getDaysNumber uses the same default.
        return sharedPreferences.getInt(CUPS_NUMBER, 0);
    }

    public static void setDaysNumber(Context context, int number){
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(DAYS);
        editor.putInt(DAYS, number);
        editor.commit();
    }

    public static int getDaysNumber(Context context){
        SharedPreferences sharedPreferences = getInstance(context);
        return sharedPreferences.getInt(DAYS, 0);
    }
}
