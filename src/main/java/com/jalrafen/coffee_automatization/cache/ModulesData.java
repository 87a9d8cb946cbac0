/*
 * Caches server-configured feature modules in a private SharedPreferences file. Each module keeps
 * one string under a key such as "type=18", and per-module settings use a composite key of type,
 * group and field. setModule and setModuleInfo write with commit, which saves before returning.
 * hasModule, getModule and getModuleInfo read those keys back, and getModule turns each known
 * type's string into a Boolean, a parsed model or a list. Every method goes through one
 * SharedPreferences handle that is cached in a static field on first use.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.module.type0.ModuleType0;
import com.jalrafen.coffee_automatization.model.module.type11_12_13.AdditionalOrderFields;
import com.jalrafen.coffee_automatization.model.module.type14.Section;
import com.jalrafen.coffee_automatization.model.module.type18.CustomAddressField;
import com.jalrafen.coffee_automatization.model.module.type20.SocialNetworks;
import com.jalrafen.coffee_automatization.model.module.type4.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.module.type5.GeoPushInfo;
import com.jalrafen.coffee_automatization.model.module.type7.MivakoGift;

import java.io.IOException;
import java.util.Locale;

public class ModulesData {

    /**
     * Name of the preferences file that holds every module key.
     */
    private static final String MODULES = "modules.emp";

    /**
     * Key pattern for a module's raw value; the type number fills %d, so type 7 maps to "type=7".
     */
    private static String MODULE = "type=%d";
    /**
     * Key pattern for one module setting; for example (11, "a", "b") becomes "type=11, group_id=a,
     * field_id=b".
     */
    private static String MODULE_INFO = "type=%d, group_id=%s, field_id=%s";

    public static final int SUBSCRIPTION_MODULE = 0;
    public static final int SHARE_INFO_MODULE = 2;
    public static final int ADDITIONAL_PROFILE_FIELDS_MODULE = 4;
    public static final int GEOPUSH_INFO_MODULE = 5;
    public static final int MIVAKO_GIFT_MODULE = 7;
    public static final int REMAINDERS_MODULE = 10;
    public static final int ADDITIONAL_ORDER_FIELDS_MODULE = 11;
    public static final String PEOPLE_NUMBER = "num_people";
    public static final String CONFIRM_SMS = "confirm_by_sms";
    public static final String CASH_CHANGE = "cash_change";
    public static final int PEOPLE_NUMBER_MODULE = 12;
    public static final int CASH_CHANGE_MODULE = 13;
    public static final int CUSTOM_PAGES_MODULE = 14;
    public static final int PLATIUS_WHITE_LABEL_MODULE = 15;
    public static final int CONFIRM_SMS_MODULE = 16;
    public static final int CLIENT_TIP_MODULE = 17;
    public static final int CUSTOM_ADDRESS_FIELDS_MODULE = 18;
    public static final int CUSTOM_ORDER_BUTTON_TEXT = 19;
    public static final int SOCIAL_NETWORKS_MODULE = 20;
    public static final int PHONE_VERIFICATION_MODULE = 21;
    public static final int ELEPHANT_MODULE = 27;
    public static final int IIKO_CARD_MODULE = 23;
    public static final int LOGIN_MODULE = 24;

    public static final int CUSTOM_ADDRESS_FIELD_TYPE_TEXT = 0;
    public static final int CUSTOM_ADDRESS_FIELD_TYPE_NUMBER = 1;

    /**
     * Opened on the first call and then reused, so the Context passed on later calls is not used
     * to look the file up again.
     */
    private static SharedPreferences mSettings;

    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null)
            mSettings = context.getSharedPreferences(MODULES, Context.MODE_PRIVATE);

        return mSettings;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }

    public static void setModuleInfo(int i, String group, String field, String value, Context context){
        SharedPreferences.Editor editor = getEditor(context);
        // Stores one value under the composite key; commit writes it to disk before returning.
        editor.putString(String.format(MODULE_INFO, i, group, field), value);
        editor.commit();
    }

    public static String getModuleInfo(int i, String group, String field, Context context) {
        SharedPreferences sharedPreferences = getInstance(context);

        // Returns an empty string when this type, group and field were never stored.
        return sharedPreferences.getString(String.format(MODULE_INFO, i, group, field), "");
    }

    public static Boolean hasModule(Context context, int type) {
        SharedPreferences sharedPreferences = getInstance(context);

        // True as soon as the key exists, even if the value stored under it is empty.
        return sharedPreferences.contains(String.format(MODULE, type));
    }

    public static void clearModules(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        // Removes only the keys "type=0" through "type=99"; values written by setModuleInfo use
        // the other key pattern and are kept.
        for (int i = 0; i < 100; i++)
            editor.remove(String.format(MODULE, i));
        editor.commit();
    }

    public static Object getModule(Context context, int type) {
        SharedPreferences sharedPreferences = getInstance(context);
        // A missing module reads as an empty string, and that is what the flag cases and the
        // default branch then see.
        String s = sharedPreferences.getString(String.format(MODULE, type), "");
        Object res =  s;
        try {
            switch (type) {
                case ELEPHANT_MODULE:
                    // Flag modules answer true only for the text "true" in any letter case, so a
                    // missing or empty value gives false.
                    return "true".equalsIgnoreCase(s);
                case GEOPUSH_INFO_MODULE:
                    res = LoganSquare.parse(s, GeoPushInfo.class);
                    break;
                case ADDITIONAL_PROFILE_FIELDS_MODULE:
                    res = LoganSquare.parse(s, AdditionalProfileFields.class);
                    break;
                case SUBSCRIPTION_MODULE:
                    res = LoganSquare.parse(s, ModuleType0.class);
                    break;
                case IIKO_CARD_MODULE:
                    return "true".equalsIgnoreCase(s);
                case LOGIN_MODULE:
                    return "true".equalsIgnoreCase(s);
                case ADDITIONAL_ORDER_FIELDS_MODULE:
                    res = LoganSquare.parse(s, AdditionalOrderFields.class);
                    break;
                case CUSTOM_PAGES_MODULE:
                    // Custom pages and custom address fields hold JSON arrays and come back as
                    // lists; the other parsed types come back as single model objects.
                    res = LoganSquare.parseList(s, Section.class);
                    break;
                case MIVAKO_GIFT_MODULE:
                    res = LoganSquare.parse(s, MivakoGift.class);
                    break;
                case PHONE_VERIFICATION_MODULE:
                    return "true".equalsIgnoreCase(s);
                case CUSTOM_ADDRESS_FIELDS_MODULE:
                    res = LoganSquare.parseList(s, CustomAddressField.class);
                    break;
                case SOCIAL_NETWORKS_MODULE:
                    res = LoganSquare.parse(s, SocialNetworks.class);
                    break;
            }
        } catch (IOException e) {
            // Only IOException from parsing is caught here; the caller then gets null instead of a
            // model and must check for it.
            e.printStackTrace();
            res = null;
        }

        // Types without a case, such as 2 or 10, return the raw stored string unchanged.
        return res;
    }

    /**
     * Overwrites the module's raw value; getModule decides how to read it back by its type number.
     */
    public static void setModule(Context context, int type, String module) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(String.format(MODULE, type), module);
        editor.commit();
    }
}
