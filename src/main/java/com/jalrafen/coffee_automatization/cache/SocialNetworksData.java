/*
 * Records per-network login state and profile fields in a private preferences file, plus which
 * network is the default. A network's keys are its short name followed by a suffix, so auth for VK
 * writes vk_auth, vk_user_name, vk_user_surname and vk_user_img_url, and isAuth reads the same
 * vk_auth flag. Writes here use apply, which saves in the background, unlike the commit used by
 * the other cache classes.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class SocialNetworksData {
    private static final String USER_NETWORKS_PREFS = "user_networks_prefs";

    private static final String AUTH_IN = "_auth";
    private static final String DEFAULTH = "_account";
    private static final String USER_NAME = "_user_name";
    private static final String USER_PHONE = "_user_phone";
    private static final String USER_SURNAME = "_user_surname";
    private static final String USER_IMG_URL = "_user_img_url";

    private static SharedPreferences mSettings;

    /**
     * The short lowercase name each constant carries is both the prefix of its preference keys and
     * the stored form of the default network, so renaming one would leave values saved under the
     * old name unreachable.
     */
    public enum Network {
        VK("vk") , FB("fb"), OK("ok"), INSTA("insta"), NONE("none");

        private String name;

        Network(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(USER_NETWORKS_PREFS, Context.MODE_PRIVATE);
        }
        return mSettings;
    }

    public static SharedPreferences.Editor getEditor(Context context){
        return getInstance(context).edit();
    }

    /**
     * False for any network that auth has not been called for.
     */
    public static boolean isAuth(Network network, Context context) {
        return getInstance(context).getBoolean(network.toString() + AUTH_IN, false);
    }

    /**
     * Falls back to NONE both when nothing is stored (the default "none") and when the stored text
     * matches no constant.
     */
    public static Network getDefaulthNetwork(Context context){
        String stored = getInstance(context).getString(DEFAULTH, "none");
        // The stored value is the network's lowercase name, not the enum constant name
        for (Network network : Network.values()) {
            if (network.toString().equals(stored)) {
                return network;
            }
        }
        return Network.NONE;
    }

    /**
     * The default key carries no network prefix, so only one default network is kept at a time.
     */
    public static void setDefaulthNetwork(Network network, Context context){
        getEditor(context).putString(DEFAULTH, network.toString()).apply();
    }

    public static void auth(Network network, String name, String surname, String imgUrl, Context context){
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(network.toString() + AUTH_IN, true);
        editor.putString(network.toString() + USER_NAME, name);
        editor.putString(network.toString() + USER_SURNAME, surname);
        editor.putString(network.toString() + USER_IMG_URL, imgUrl);
        editor.apply();
    }

    class User {
        private String name;
        private String phone;
        private String surname;
        private String imgUrl;

    }

}
