/*
 * Keeps proxy-related app state in one private preferences file: a proxy list, category and tag
 * lists stored as JSON text, a selected-tag set, a selected company string and three boolean
 * flags. Each setter takes its value already serialized, writes it under a fixed key and commits
 * synchronously. The list getters parse the stored text back, using LoganSquare for Proxy objects
 * and org.json for string arrays. Every method reaches the file through getInstance, which keeps
 * one static SharedPreferences shared by all calls.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.Proxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class ProxyData {
    private static String PROXY_DATA = "proxy_data.emp";
    private static String PROXIES = "proxies";
    private static String CATEGORIES = "categories";
    private static String TAGS = "tags";
    private static String SELECTED = "selected";
    private static String LOADED = "loaded_update";
    private static String LOGIN = "login";
    private static String PROXY_CHOICE = "remember";
    private static String SELECTED_TAGS = "selected_tags";
    private static String SHOW = "show";

    /**
     * Filled from the context of the first call; once cached, later calls ignore their context
     * argument.
     */
    private static SharedPreferences mSettings;

    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(PROXY_DATA, Context.MODE_PRIVATE);
        }
        return mSettings;
    }

    public static SharedPreferences.Editor getEditor(Context context){
        return getInstance(context).edit();
    }

    /**
     * Returns null if LoganSquare throws an IOException, so callers must check for null; the
     * stored text is expected to be a JSON array of Proxy objects as written by setProxyList.
     */
    public static List<Proxy> getProxyList(Context context){
        String proxies = getInstance(context).getString(PROXIES, "");
        try {
            return LoganSquare.parseList(proxies, Proxy.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The put in the same editor supersedes the remove, so after commit the key holds exactly the
     * given text; commit writes synchronously and its boolean result is ignored.
     */
    public static void setProxyList(Context context, String proxies){
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(PROXIES);
        editor.putString(PROXIES, proxies);
        editor.commit();
    }

    /**
     * With nothing stored, the default empty string makes the JSONArray constructor throw, so this
     * returns null rather than an empty list; a stored ["a","b"] gives a two-element list of a and
     * b.
     */
    public static List<String> getCategoriesList(Context context){
        String categories = getInstance(context).getString(CATEGORIES, "");
        try {
            JSONArray array = new JSONArray(categories);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    public static void setCategoriesList(Context context, String categories){
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(CATEGORIES);
        editor.putString(CATEGORIES, categories);
        editor.commit();
    }

    /**
     * Same parsing as getCategoriesList over the tags key, including the null result when nothing
     * has been stored yet.
     */
    public static List<String> getTagsList(Context context){
        String tags = getInstance(context).getString(TAGS, "");
        try {
            JSONArray array = new JSONArray(tags);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores the given JSON text under the tags key that getTagsList reads.
     */
    public static void setTagList(Context context, String categories){
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(TAGS);
        editor.putString(TAGS, categories);
        editor.commit();
    }

    public static void setSelectedTagsSet(Context context, Set<String> list){
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(SELECTED_TAGS);
        editor.putStringSet(SELECTED_TAGS, list);
        editor.commit();
    }

    /**
     * Returns null, not an empty set, until setSelectedTagsSet has stored one.
     */
    public static Set<String> getSelectedTagsSet(Context context) {
        return getInstance(context).getStringSet(SELECTED_TAGS, null);
    }

    public static String getSelectedCompany(Context context){
        return getInstance(context).getString(SELECTED, "");
    }

    public static void setSelectedCompany(Context context, String selected){
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(SELECTED);
        editor.putString(SELECTED, selected);
        editor.commit();
    }

    /**
     * Backed by the key loaded_update; false until setProxyLoaded stores true.
     */
    public static boolean getProxyLoaded(Context context) {
        return getInstance(context).getBoolean(LOADED, false);
    }

    public static void setProxyLoaded(Context context, boolean born) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(LOADED);
        editor.putBoolean(LOADED, born);
        editor.commit();
    }

    public static boolean getLogin(Context context) {
        return getInstance(context).getBoolean(LOGIN, false);
    }

    public static void setLogin(Context context, boolean born) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(LOGIN);
        editor.putBoolean(LOGIN, born);
        editor.commit();
    }

    /**
     * Stored under the key remember and false until set.
     */
    public static boolean getProxyChoice(Context context) {
        return getInstance(context).getBoolean(PROXY_CHOICE, false);
    }

    public static void setProxyChoice(Context context, boolean shown) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(PROXY_CHOICE);
        editor.putBoolean(PROXY_CHOICE, shown);
        editor.commit();
    }

}
