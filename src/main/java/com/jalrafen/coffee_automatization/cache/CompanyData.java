/*
 * Stores company settings in one private SharedPreferences file, which is opened on first use and
 * then kept in a static field. Each setter gets a fresh editor and commits right away. Each getter
 * returns a fixed default when its key is absent. Most values are plain strings, booleans or an
 * int. The two string lists are stored as Gson JSON arrays, while delivery types and the
 * deprecated geopush info are stored as JSON parsed with LoganSquare.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.module.type5.GeoPushInfo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CompanyData {

    /**
     * Codes stored under the back-end key. getBackEnd returns AUTO_APP (0) when nothing has been
     * stored yet.
     */
    public static final int AUTO_APP = 0;
    public static final int IIKO_APP = 1;

    /**
     * Name of the private preferences file. Every key below is stored in this single file.
     */
    private static String COMPANY = "company_data.emp";
    private static String EMAILS = "emails";
    private static String PHONE = "phone";
    private static String SITE = "site";
    private static String DELIVERY_TYPES = "delivery_types";
    private static String DESCRIPTION = "descriptions";
    private static String COLOR = "color";
    private static String PROMO_CODE = "promo_code";
    private static String PICK_UP_VENUE_AT_STARTUP = "pick_up_venue_at_startup";
    private static String APP_NAME = "app_name";
    private static String CITIES = "cities";
    private static String SHARE_GIFT = "share_gift";
    private static String SHARE_INVITATION = "share_invitation";
    private static String WALLET = "wallet";
    private static String CURRENCY = "CURRENCY";
    private static String SHARE_TITLE = "share_title";
    private static String SHARE_INFO = "share_info";
    private static String SHARE_DESCRIPTION = "share_description";
    private static String GEOPUSH_ENABLE = "geopush_enable";
    private static String GEOPUSH_INFO = "geopush_info";
    private static String BACK_END = "BACK_END";
    private static String STRETCH_COMPANY_CHOICE = "stretch_company_choice";
    private static String SHOW_COMPANY_CHOICE_EVERY_ENTER = "show_company_choice_every_enter";
    /**
     * Opened from whichever Context reaches getInstance first and reused for the rest of the
     * process. Later Contexts are not used to reopen it.
     */
    private static SharedPreferences mSettings;

    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null) {
            // MODE_PRIVATE limits the file to this app.
            mSettings = context.getSharedPreferences(COMPANY, Context.MODE_PRIVATE);
        }
        return mSettings;
    }

    /**
     * Each call returns a new editor. Nothing is saved until commit is called on it.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }

    public static List<String> getDeliveryCities(Context context) {
        Gson gson = new Gson();
        String json = getInstance(context).getString(CITIES, "");
        // When the key is absent, getString hands back the empty-string default given above. This
        // check maps that case to a new empty list instead of parsing it.
        if (json == "") return new ArrayList<>();
        else {
            // The anonymous TypeToken subclass carries the generic ArrayList<String> type, so Gson
            // builds a list of strings rather than raw objects.
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            List<String> deliveryCities = gson.fromJson(json, type);
            return deliveryCities;
        }
    }

    /**
     * Stores the whole list as one Gson JSON array string, the same form getDeliveryCities reads
     * back.
     */
    public static void setDeliveryCities(Context context, List<String> cities) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(CITIES);
        Gson gson = new Gson();
        String json = gson.toJson(cities);
        editor.putString(CITIES, json);
        // commit writes synchronously on the calling thread before it returns.
        editor.commit();
    }

    public static ArrayList<String> getEmails(Context context) {
        Gson gson = new Gson();
        String json = getInstance(context).getString(EMAILS, "");
        // Same absent-key check as in getDeliveryCities, giving an empty list when no emails were
        // stored.
        if (json == "") return new ArrayList<>();
        else {
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> emails = gson.fromJson(json, type);
            return emails;
        }
    }

    public static void setEmails(Context context, List<String> emails) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(EMAILS);
        Gson gson = new Gson();
        String json = gson.toJson(emails);
        editor.putString(EMAILS, json);
        editor.commit();
    }

    public static void setDescription(Context context, String description) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(DESCRIPTION);
        editor.putString(DESCRIPTION, description);
        editor.commit();
    }

    public static String getDescription(Context context) {
        return getInstance(context).getString(DESCRIPTION, "");
    }

    public static String getAppName(Context context) {
        return getInstance(context).getString(APP_NAME, "");
    }

    public static void setAppName(Context context, String app_name) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(APP_NAME);
        editor.putString(APP_NAME, app_name);
        editor.commit();
    }

    public static String getPhone(Context context) {
        return getInstance(context).getString(PHONE, "");
    }

    public static void setPhone(Context context, String phone) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(PHONE);
        editor.putString(PHONE, phone);
        editor.commit();
    }

    public static String getSite(Context context) {
        return getInstance(context).getString(SITE, "");
    }

    public static void setSite(Context context, String site) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(SITE);
        editor.putString(SITE, site);
        editor.commit();
    }

    /**
     * Parses the JSON text written by setDeliveryTypes with LoganSquare. A parse IOException is
     * printed and turned into null, so callers must handle null as well as a list.
     */
    public static List<DeliveryType> getDeliveryTypes(Context context) {
        String json = getInstance(context).getString(DELIVERY_TYPES, "");
        try {
            return LoganSquare.parseList(json, DeliveryType.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes raw JSON rather than DeliveryType objects and stores it unchanged for getDeliveryTypes
     * to parse later.
     */
    public static void setDeliveryTypes(Context context, String deliveryTypes) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(DELIVERY_TYPES);
        editor.putString(DELIVERY_TYPES, deliveryTypes);
        editor.commit();
    }

    public static String getActionColor(Context context) {
        // When no color has been stored, the default is read from app resources. This is the only
        // getter that uses the Context for more than opening the file.
        return getInstance(context).getString(COLOR, context.getResources().getString(R.color.main));
    }

    public static void setActionColor(Context context, String color) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(COLOR);
        editor.putString(COLOR, color);
        editor.commit();
    }

    public static Boolean getPromoCodeActive(Context context) {
        return getInstance(context).getBoolean(PROMO_CODE, false);
    }

    /**
     * promo must not be null, because putBoolean takes a primitive and the Boolean is unboxed.
     */
    public static void setPromoCodeActive(Context context, Boolean promo) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(PROMO_CODE, promo);
        editor.commit();
    }

    public static Boolean getPickUpVenueAtStartup(Context context) {
        return getInstance(context).getBoolean(PICK_UP_VENUE_AT_STARTUP, false);
    }

    /**
     * Same unboxing rule as setPromoCodeActive. getPickUpVenueAtStartup is read by
     * LoadedData.getMenu to decide whether menu restrictions are applied.
     */
    public static void setPickUpVenueAtStartup(Context context, Boolean pickUpVenueAtStartup) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(PICK_UP_VENUE_AT_STARTUP, pickUpVenueAtStartup);
        editor.commit();
    }

    public static Boolean getShareGiftFlag(Context context) {
        return getInstance(context).getBoolean(SHARE_GIFT, false);
    }

    public static void setShareGiftFlag(Context context, Boolean giftFlag) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(SHARE_GIFT, giftFlag);
        editor.commit();
    }

    public static Boolean getShareInvitationFlag(Context context) {
        return getInstance(context).getBoolean(SHARE_INVITATION, false);
    }

    public static void setShareInvitationFlag(Context context, Boolean invitationFlag) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(SHARE_INVITATION, invitationFlag);
        editor.commit();
    }

    public static Boolean getWalletFlag(Context context) {
        return getInstance(context).getBoolean(WALLET, false);
    }

    public static void setWalletFlag(Context context, Boolean walletFlag) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(WALLET, walletFlag);
        editor.commit();
    }

    public static void setCurrency(Context context, String currency) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(CURRENCY);
        editor.putString(CURRENCY, currency);
        editor.commit();
    }

    /**
     * Returns an empty string when no currency has been stored.
     */
    public static String getCurrency(Context context) {
        return getInstance(context).getString(CURRENCY, "");
    }

    public static String getShareTitle(Context context) {
        return getInstance(context).getString(SHARE_TITLE, "");
    }

    public static String getShareInfo(Context context) {
        return getInstance(context).getString(SHARE_INFO, "");
    }

    public static String getShareDescription(Context context) {
        return getInstance(context).getString(SHARE_DESCRIPTION, "");
    }

    /**
     * Unlike most setters here, the share-text setters write without a prior remove. The stored
     * result is the same, because the new value replaces the old one under the same key.
     */
    public static void setShareInfo(Context context, String info) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(SHARE_INFO, info);
        editor.commit();
    }

    public static void setShareTitle(Context context, String title) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(SHARE_TITLE, title);
        editor.commit();
    }

    public static void setShareDescription(Context context, String titleMerchant) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(SHARE_DESCRIPTION, titleMerchant);
        editor.commit();
    }

    @Deprecated
    public static void setGeopushInfo(Context context, GeoPushInfo geoPushInfo) {
        // LoganSquare.serialize runs before putString is reached. If it throws, nothing is written
        // and the previously stored geopush info stays.
        try {
            getEditor(context)
                    .putString(GEOPUSH_INFO, LoganSquare.serialize(geoPushInfo))
                    .commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static GeoPushInfo getGeopushInfo(Context context)
            throws IOException {

        // Unlike the other readers in this cache package, a parse IOException is passed on to the
        // caller instead of being turned into null.
        return LoganSquare.parse(getInstance(context).getString(GEOPUSH_INFO, ""),
                GeoPushInfo.class);
    }

    public static int getBackEnd(Context context) {
        // AUTO_APP is the default, so an install that never stored a back end reads 0.
        return getInstance(context).getInt(BACK_END, AUTO_APP);
    }

    public static void setBackEnd(Context context, int backEnd) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(BACK_END, backEnd);
        editor.commit();
    }

    public static boolean getCompanyChoiceStretch(Context context) {
        // The getter and setter names differ from each other, but both use STRETCH_COMPANY_CHOICE,
        // so they read and write the same flag.
        return getInstance(context).getBoolean(STRETCH_COMPANY_CHOICE,false);
    }

    public static void setStretchCompanyChoice(Context context, boolean isStretch) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(STRETCH_COMPANY_CHOICE, isStretch);
        editor.commit();
    }

    public static boolean getShowCompanyChoiceEveryStart(Context context) {
        // The getter says EveryStart and the setter says EveryEnter, but both use
        // SHOW_COMPANY_CHOICE_EVERY_ENTER. The flag reads false until set.
        return getInstance(context).getBoolean(SHOW_COMPANY_CHOICE_EVERY_ENTER, false);
    }

    public static void setShowCompanyChoiceEveryEnter(Context context, boolean show) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(SHOW_COMPANY_CHOICE_EVERY_ENTER, show);
        editor.commit();
    }
}
