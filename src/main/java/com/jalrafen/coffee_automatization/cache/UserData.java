/*
 * Stores the app's user and session settings in a private SharedPreferences file named "user.emp".
 * The file is opened once and kept in a static field. Each getter reads one key and returns a
 * fixed default when the key is unset; most setters take a new editor, remove the key, put the new
 * value and commit at once. Streets, address lists and the guest object are stored as LoganSquare
 * JSON, and promo ids as a Gson JSON array. Slot choices and timestamps for each delivery type
 * live in a second file handled by the nested DeliveryData, which UserData delegates to, and
 * clearAll empties both files.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.Slot;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.model.iikocard.Guest;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members and no instance state, so every caller in the process shares the same
 * cached preferences objects.
 */
public class UserData {

    /**
     * These static strings are the preference key names written to disk; changing a value orphans
     * anything already stored under the old key.
     */
    private static String GCM_TOKEN = "gcm_token";
    private static String NAME = "name";
    private static String PIC = "pic";
    private static String PHONE_CONFIRMED = "phone_confirmed";
    private static String TOKEN = "token";
    private static String EMAIL = "email";
    private static String CONTRACT = "contract";
    private static String PHONE = "phone";
    private static String NOTIFICATIONS = "notifications";
    private static String CONFIDENCE = "confidence";
    private static String COMMENT = "comment";
    private static String BRANCH = "branch";
    private static String SHOP = "shop";
    private static String CLIENT_ID = "client_id";
    private static String SAVE_CHOOSE = "save_choose";
    private static String DELIVERY_ID = "delivery_id";
    private static String DELIVERY_SLOT_ID = "delivery_slot_id";
    private static String VENUE = "venue";
    private static String DELIVERY_STREET = "delivery_street";
    private static String TIME_ORDER = "time";
    private static String PROMO_IDS = "promo_ids";
    private static String LATITUDE = "latitude";
    private static String LONGITUDE = "longitude";
    private static String DATA_SEND = "data_send";
    private static String INDEXING_PRODUCTS = "indexing_product";
    private static String FIRST_RUN = "first_run";
    private static String PHONE_NUMBER_SENT = "phone_sent";
    private static String WALLET_BALANCE = "wallet";
    private static String LOCATION_REASON_SHOWED = "location_reason_showed";
    private static String CONTACTS_REASON_SHOWED = "contacts_reason_showed";
    private static String SDCARD_REASON_SHOWED = "sdcard_reason_showed";
    private static String GEOFENCE_ADDED = "geofence_added";
    /**
     * A format pattern rather than a plain key, filled by the additional-field methods: type 2,
     * group "a", field "b" gives the key "type=2, group_id=a, field_id=b".
     */
    private static String FIELD_INFO = "type=%d, group_id=%s, field_id=%s";
    private static String ADDITIONAL_FIELDS = "add_fields";
    private static String GEOPUSH_PUSHED = "geopush_pushed";
    private static String HAS_SUBSCRIPTION = "subscription";
    private static String USER_ADDRESSES = "user_addresses";
    private static String LAST_ORDER = "last_order";
    private static String IIKO_CARD_AUTHENTICATED = "iiko_card_authenticated";
    private static String IIKO_CARD_GUEST = "iiko_card_guest";
    private static String AUTHORIZATION_CODE = "auth_code";
    private static String APPSFLYER_SOURCE = "appsflyer_source";
    private static String APPSFLYER_CAMPAIGN = "appsflyer_campaign";
    private static String ELEPHANT_LOYALTY_CODE_CONFIRMED = "elephant_loyalty_code_confirmed";
    /**
     * Unlike the other keys, this one is stored in upper case, exactly as its constant is spelled.
     */
    private static String PROXY_OR_CITY_CHOICE_TITLE = "PROXY_OR_CITY_CHOICE_TITLE";
    private static String LICENSE_AGREEMENT_ACCEPTED = "license_agreement_accepted";

    /**
     * Cached preferences for "user.emp", filled lazily by getInstance and reused by every getter
     * and setter below.
     */
    private static SharedPreferences mSettings;
    private static String USER_DATA = "user.emp";

    /**
     * Only the first call uses its Context to open the file; later calls return the cached object
     * whatever Context they pass.
     */
    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
        }
        return mSettings;
    }

    /**
     * Returns a new editor on each call, so changes made through it are only written when the
     * caller commits; clearAll relies on this to chain clear and commit.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences prefers = getInstance(context);
        SharedPreferences.Editor editor = prefers.edit();
        return editor;
    }

    public static String getGcmToken(Context context) {
        // An empty string means no token has been saved yet.
        return getInstance(context).getString(GCM_TOKEN, "");
    }

    public static void setGcmToken(Context context, String token) {
        SharedPreferences.Editor editor = getEditor(context);
        // Within one editor the removals are applied before the puts, so remove followed by put
        // simply overwrites the key; commit writes synchronously and its boolean result is
        // ignored.
        editor.remove(GCM_TOKEN);
        editor.putString(GCM_TOKEN, token);
        editor.commit();
    }

    public static String getUserName(Context context) {
        return getInstance(context).getString(NAME, "");
    }

    public static void setUserName(Context context, String name) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(NAME);
        editor.putString(NAME, name);
        editor.commit();
    }

    public static String getUserPic(Context context) {
        return getInstance(context).getString(PIC, "");
    }

    public static void setUserPic(Context context, String pic) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(PIC);
        editor.putString(PIC, pic);
        editor.commit();
    }

    public static boolean getPhoneConfirmed(Context context) {
        return getInstance(context).getBoolean(PHONE_CONFIRMED, false);
    }

    public static void setPhoneConfirmed(Context context, boolean confirmed) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(PHONE_CONFIRMED);
        editor.putBoolean(PHONE_CONFIRMED, confirmed);
        editor.commit();
    }

    public static String getToken(Context context) {
        return getInstance(context).getString(TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(TOKEN);
        editor.putString(TOKEN, token);
        editor.commit();
    }

    public static String getUserMail(Context context) {
        return getInstance(context).getString(EMAIL, "");
    }

    public static void setUserMail(Context context, String email) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(EMAIL);
        editor.putString(EMAIL, email);
        editor.commit();
    }

    public static String getContractNumber(Context context) {
        return getInstance(context).getString(CONTRACT, "");
    }

    public static void setContractNumber(Context context, String contract) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(CONTRACT);
        editor.putString(CONTRACT, contract);
        editor.commit();
    }

    public static String getUserPhone(Context context) {
        return getInstance(context).getString(PHONE, "");
    }

    public static void setUserPhone(Context context, String phone) {
        // Strips every run of non-digits before saving, so "+7 (912) 345-67-89" is stored as
        // "79123456789"; a null phone throws NullPointerException here, before any write.
        phone = phone.replaceAll("\\D+", "");
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(PHONE);
        editor.putString(PHONE, phone);
        editor.commit();
    }

    public static String getClientID(Context context) {
        return getInstance(context).getString(CLIENT_ID, "");
    }

    public static void setClientID(Context context, String id) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(CLIENT_ID);
        editor.putString(CLIENT_ID, id);
        editor.commit();
    }

    public static boolean getSaveVenueChoose(Context context) {
        return getInstance(context).getBoolean(SAVE_CHOOSE, false);
    }

    /**
     * The boxed Boolean is unboxed by putBoolean, so passing null throws NullPointerException and
     * nothing is committed.
     */
    public static void setSaveVenueChoose(Context context, Boolean save) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(SAVE_CHOOSE);
        editor.putBoolean(SAVE_CHOOSE, save);
        editor.commit();
    }

    public static boolean getNotificationsFlag(Context context) {
        // Defaults to true, so notifications count as on until the user turns them off.
        return getInstance(context).getBoolean(NOTIFICATIONS, true);
    }

    public static void setNotificationsFlag(Context context, Boolean notify) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(NOTIFICATIONS);
        editor.putBoolean(NOTIFICATIONS, notify);
        editor.commit();
    }

    public static boolean getLocationPermissionReasonShowed(Context context) {
        return getInstance(context).getBoolean(LOCATION_REASON_SHOWED, false);
    }

    public static void setLocationPermissionReasonShowed(Context context, Boolean showed) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(LOCATION_REASON_SHOWED);
        editor.putBoolean(LOCATION_REASON_SHOWED, showed);
        editor.commit();
    }

    public static boolean getContactsReasonShowed(Context context) {
        return getInstance(context).getBoolean(CONTACTS_REASON_SHOWED, false);
    }

    public static void setContactsReasonShowed(Context context, Boolean showed) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(CONTACTS_REASON_SHOWED);
        editor.putBoolean(CONTACTS_REASON_SHOWED, showed);
        editor.commit();
    }

    public static boolean getSDCardReasonShowed(Context context) {
        return getInstance(context).getBoolean(SDCARD_REASON_SHOWED, false);
    }

    public static void setSDCardReasonShowed(Context context, Boolean showed) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(SDCARD_REASON_SHOWED);
        editor.putBoolean(SDCARD_REASON_SHOWED, showed);
        editor.commit();
    }


    public static boolean getConfidencePolicyFlag(Context context) {
        // Defaults to true when the flag has never been written, unlike most other boolean flags
        // here.
        return getInstance(context).getBoolean(CONFIDENCE, true);
    }

    public static void setConfidencePolicyFlag(Context context, Boolean acc) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(CONFIDENCE);
        editor.putBoolean(CONFIDENCE, acc);
        editor.commit();
    }

    public static String getComment(Context context) {
        return getInstance(context).getString(COMMENT, "");
    }

    public static void setComment(Context context, String c) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(COMMENT);
        editor.putString(COMMENT, c);
        editor.commit();
    }

    /**
     * Reads the shop as a string first; if the key holds a different type, getString throws and
     * the value is read again as a long.
     */
    public static String getShopId(Context context) {
        SharedPreferences prefs = getInstance(context);
        try {
            return prefs.getString(SHOP, "");
        } catch (Exception e) {
            // This fallback handles a shop id stored as a long: 42 becomes "42", while 0 (or a
            // missing key) becomes "" so callers see the same empty result as an unset string.
            long shopId = prefs.getLong(SHOP, 0);
            if (shopId == 0) {
                return "";
            } else {
                return Long.toString(shopId);
            }
        }
    }

    public static void setShopId(Context context, String id) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(SHOP);
        editor.putString(SHOP, id);
        editor.commit();
    }

    /**
     * Forwards to DeliveryData, which takes the Context second for reads and first for writes; the
     * int type id is widened to long.
     */
    public static long getSlot(int deliveryTypeId, Context context) {
        return DeliveryData.getSlot(deliveryTypeId, context);
    }

    public static void setSlot(Context context, long deliveryTypeId, long slotId) {
        DeliveryData.setSlot(context, deliveryTypeId, slotId);
    }

    /**
     * The timestamp lives in the delivery file and is keyed per delivery type; a stored -1 is
     * resolved to the current time there.
     */
    public static long getTimestamp(Context context, long deliveryTypeId) {
       return DeliveryData.getTimestamp(context, deliveryTypeId);
    }

    public static void setTimestamp(Context context, long deliveryTypeId, long time) {
       DeliveryData.setTimestamp(context, deliveryTypeId, time);
    }

    public static int getDeliveryId(Context context) {
        // -1 means no delivery type has been chosen.
        return getInstance(context).getInt(DELIVERY_ID, -1);
    }

    /**
     * Unlike most setters there is no remove here, and the id is logged under the tag "show"
     * before the commit.
     */
    public static void setDeliveryId(Context context, int id) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(DELIVERY_ID, id);
        Helper.logError("show", "delivery id set: " + id);
        editor.commit();
    }

    public static String getVenueTitle(Context context) {
        return getInstance(context).getString(VENUE, "");
    }

    public static void setVenueTitle(Context context, String v) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(VENUE);
        editor.putString(VENUE, v);
        editor.commit();
    }

    public static String getTimeOrder(Context context) {
        // Defaults to the string "0" rather than an empty string.
        return getInstance(context).getString(TIME_ORDER, "0");
    }

    public static void setTimeOrder(Context context, String time) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(TIME_ORDER);
        editor.putString(TIME_ORDER, time);
        editor.commit();
    }

    /**
     * Parses the stored JSON into a Street; an IOException from parsing is printed and null is
     * returned, and a non-null result is logged under the tag "address".
     */
    public static Street getDeliveryStreet(Context context) {
        SharedPreferences prefers = getInstance(context);
        try {
            Street street = LoganSquare.parse(prefers.getString(DELIVERY_STREET, ""), Street.class);
            if (street != null) {
                Helper.logError("address", "" + street.toString());
            }
            return street;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serializes the street to JSON and commits it; after an IOException nothing is committed, so
     * the previous value stays.
     */
    public static void setDeliveryStreet(Context context, Street street) {
        SharedPreferences.Editor editor = getEditor(context);
        try {
            String json = LoganSquare.serialize(street);
            editor.putString(DELIVERY_STREET, json);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            // Putting a null string in a SharedPreferences editor acts as a remove, so a
            // NullPointerException during serialization clears the saved street.
            editor.putString(DELIVERY_STREET, null);
            editor.commit();
        }
    }

    /**
     * Decodes the stored JSON array of promo ids, and returns a new empty list when nothing has
     * been saved yet.
     */
    public static ArrayList<Long> getPromoIds(Context context) {
        Gson gson = new Gson();
        String json = getInstance(context).getString(PROMO_IDS, "");
        if (json == "") {
            return new ArrayList<Long>();
        }
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Long
        // elements instead of its default numeric type.
        Type listType = new TypeToken<ArrayList<Long>>() {
        }.getType();
        ArrayList<Long> ids = gson.fromJson(json, listType);
        return ids;
    }

    /**
     * Appends to the saved list rather than replacing it, and keeps duplicates: saved [3] plus id
     * 3 becomes [3,3]. It reads the list, modifies it and writes it back in separate steps.
     */
    public static void setPromoIds(Context context, long id) {
        ArrayList<Long> ids = getPromoIds(context);
        ids.add(id);
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(PROMO_IDS);
        Gson gson = new Gson();
        String json = gson.toJson(ids);
        editor.putString(PROMO_IDS, json);
        editor.commit();
    }

    public static double getCurrentLatitude(Context context) {
        // The coordinate is stored as a float and widened to double on reading, so only about
        // seven significant digits survive; 0 means no location has been saved.
        return getInstance(context).getFloat(LATITUDE, 0);
    }

    public static void setCurrentLatitude(Context context, float lat) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(LATITUDE);
        editor.putFloat(LATITUDE, lat);
        editor.commit();
    }

    public static double getCurrentLongitude(Context context) {
        // Stored as a float like the latitude, with the same precision limit and the same 0
        // default.
        return getInstance(context).getFloat(LONGITUDE, 0);
    }

    public static void setCurrentLongitude(Context context, float lng) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(LONGITUDE);
        editor.putFloat(LONGITUDE, lng);
        editor.commit();
    }


    public static boolean getDataSend(Context context) {
        return getInstance(context).getBoolean(DATA_SEND, false);
    }

    public static void setDataSend(Context context, Boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(DATA_SEND);
        editor.putBoolean(DATA_SEND, value);
        editor.commit();
    }


    public static boolean getIndexingFlag(Context context) {
        return getInstance(context).getBoolean(INDEXING_PRODUCTS, false);
    }

    public static void setIndexingFlag(Context context, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(INDEXING_PRODUCTS);
        editor.putBoolean(INDEXING_PRODUCTS, value);
        editor.commit();
    }

    public static boolean getFirstRunLoadingFlag(Context context) {
        // Defaults to true, so the first launch is treated as first run until the flag is set to
        // false.
        return getInstance(context).getBoolean(FIRST_RUN, true);
    }

    public static void setFirstRunLoadingFlag(Context context, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(FIRST_RUN);
        editor.putBoolean(FIRST_RUN, value);
        editor.commit();
    }


    public static boolean getPhoneSent(Context context) {
        return getInstance(context).getBoolean(PHONE_NUMBER_SENT, false);
    }

    public static void setPhoneSent(Context context, Boolean dataSent) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(PHONE_NUMBER_SENT);
        editor.putBoolean(PHONE_NUMBER_SENT, dataSent);
        editor.commit();
    }

    /**
     * The balance is stored as a float and widened on return, so cent values may pick up float
     * rounding; 0 when unset.
     */
    public static double getWalletBalance(Context context) {
        return getInstance(context).getFloat(WALLET_BALANCE, 0);
    }

    public static void setWalletBalance(Context context, float balance) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(WALLET_BALANCE);
        editor.putFloat(WALLET_BALANCE, balance);
        editor.commit();
    }

    /**
     * Empties both preference files, the user file first and then the delivery file, including the
     * additional-field keys built from FIELD_INFO.
     */
    public static void clearAll(Context context) {
        getEditor(context).clear().commit();
        DeliveryData.getEditor(context).clear().commit();
    }

    public static String getBranchInfo(Context context) {
        return getInstance(context).getString(BRANCH, "");
    }

    public static void setBranchInfo(Context context, String info) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(BRANCH);
        editor.putString(BRANCH, info);
        editor.commit();
    }

    public static boolean isGeofenceAdded(Context context) {
        return getInstance(context).getBoolean(GEOFENCE_ADDED, false);
    }

    public static void setGeofenceAdded(Context context, boolean value) {
        // Chains remove, put and commit on one editor; the behaviour is the same as the multi-line
        // setters above.
        getEditor(context).remove(GEOFENCE_ADDED).putBoolean(GEOFENCE_ADDED, value).commit();
    }

    /**
     * The key is built from the type, group id and field id, so each combination is stored
     * separately; no remove is needed because the put overwrites the key.
     */
    public static void setAdditionalField(int type, String groupId, String id, String value, Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(String.format(FIELD_INFO, type, groupId, id), value);
        editor.commit();
    }

    public static String getAdditionalField(int type, String groupId, String id, Context context) {
        // Uses the same key format as setAdditionalField, so a value is found only when all three
        // parts match exactly; otherwise the result is an empty string.
        return getInstance(context).getString(String.format(FIELD_INFO, type, groupId, id), "");
    }

    public static boolean isGeoPushed(Context context) {
        return getInstance(context).getBoolean(GEOPUSH_PUSHED, false);
    }

    public static void setGeoPushed(Context context, boolean value) {
        getEditor(context).remove(GEOPUSH_PUSHED).putBoolean(GEOPUSH_PUSHED, value).commit();
    }

    public static boolean hasSubscription(Context context) {
        return getInstance(context).getBoolean(HAS_SUBSCRIPTION, false);
    }


    public static void setHasSubscription(Context context, boolean value) {
        getEditor(context).remove(HAS_SUBSCRIPTION).putBoolean(HAS_SUBSCRIPTION, value).commit();
    }

    /**
     * Serializes the whole list as a JSON array of Street and replaces the old one; after an
     * IOException nothing is committed and the earlier list stays.
     */
    public static void setUserAddresses(Context context, List<Street> addresses) {
        SharedPreferences.Editor editor = getEditor(context);
        try {
            editor.remove(USER_ADDRESSES).putString(USER_ADDRESSES, LoganSquare.serialize(addresses, Street.class)).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the saved JSON array; if parsing throws an IOException, a new empty list is returned
     * instead of null.
     */
    public static List<Street> getUserAddresses(Context context) {
        try {
            List<Street> addresses = LoganSquare.parseList(getInstance(context).getString(USER_ADDRESSES, ""), Street.class);
            return addresses;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Skips an address that the saved list already contains according to Street.equals; otherwise
     * the whole list is read, extended by one entry and written back.
     */
    public static void addUserAddress(Context context, Street address) {
        List<Street> addresses = getUserAddresses(context);
        if (!addresses.contains(address)) {
            addresses.add(address);
            setUserAddresses(context, addresses);
        }
    }

    public static String getLastOrder(Context context) {
        return getInstance(context).getString(LAST_ORDER, "");
    }

    public static void setLastOrder(Context context, String order) {
        getEditor(context).remove(LAST_ORDER).putString(LAST_ORDER, order).commit();
    }

    public static boolean isIikoCardAuthenticated(Context context) {
        return getInstance(context).getBoolean(IIKO_CARD_AUTHENTICATED, false);
    }

    public static void setIikoCardAuthenticated(Context context, boolean acc) {
        getEditor(context).remove(IIKO_CARD_AUTHENTICATED).putBoolean(IIKO_CARD_AUTHENTICATED, acc).commit();
    }

    /**
     * Returns null when the stored JSON cannot be parsed; setIikoCardGuest stores an empty string
     * when it is given a null guest.
     */
    public static Guest getIikoCardGuest(Context context) {
        try {
            return LoganSquare.parse(getInstance(context).getString(IIKO_CARD_GUEST, ""), Guest.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setIikoCardGuest(Context context, Guest guest) {
        try {
            // A null guest is saved as an empty string rather than removing the key, so the key
            // stays present after sign-out.
            if (null == guest) {
                getEditor(context).remove(IIKO_CARD_GUEST).putString(IIKO_CARD_GUEST, "").commit();
            } else {
                // After an IOException from serialization nothing is committed, so the previous
                // guest stays stored.
                getEditor(context).remove(IIKO_CARD_GUEST).putString(IIKO_CARD_GUEST,
                        LoganSquare.serialize(guest)).commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getAuthCode(Context context) {
        return getInstance(context).getString(AUTHORIZATION_CODE, "");
    }

    public static void setAuthCode(Context context, String code) {
        getEditor(context).remove(AUTHORIZATION_CODE).putString(AUTHORIZATION_CODE, code).commit();
    }

    public static String getAppsflyerSource(Context context) {
        return getInstance(context).getString(APPSFLYER_SOURCE, "");
    }

    public static void setAppsflyerSource(Context context, String source) {
        getEditor(context).remove(APPSFLYER_SOURCE).putString(APPSFLYER_SOURCE, source).commit();
    }

    public static String getAppsflyerCampaign(Context context) {
        return getInstance(context).getString(APPSFLYER_CAMPAIGN, "");
    }

    public static void setAppsflyerCampaign(Context context, String source) {
        getEditor(context).remove(APPSFLYER_CAMPAIGN).putString(APPSFLYER_CAMPAIGN, source).commit();
    }

    public static boolean getElephantLoyaltyCodeConfirmed(Context context) {
        return getInstance(context).getBoolean(ELEPHANT_LOYALTY_CODE_CONFIRMED, false);
    }

    public static void setElephantLoyaltyCodeConfirmed(Context context, boolean value) {
        getEditor(context).remove(ELEPHANT_LOYALTY_CODE_CONFIRMED).putBoolean(ELEPHANT_LOYALTY_CODE_CONFIRMED, value).commit();
    }

    public static String getProxyOrCityChoiceTitle(Context context) {
        return getInstance(context).getString(PROXY_OR_CITY_CHOICE_TITLE, "");
    }

    public static void setProxyOrCityChoiceTitle(Context context, String value) {
        getEditor(context).remove(PROXY_OR_CITY_CHOICE_TITLE).putString(PROXY_OR_CITY_CHOICE_TITLE, value).commit();
    }

    public static boolean getLicenseAgreementAccepted(Context context) {
        return getInstance(context).getBoolean(LICENSE_AGREEMENT_ACCEPTED, false);
    }

    public static void setLicenseAgreementAccepted(Context context, boolean value) {
        getEditor(context).remove(LICENSE_AGREEMENT_ACCEPTED).putBoolean(LICENSE_AGREEMENT_ACCEPTED, value).commit();
    }

    /**
     * Keeps slot and timestamp values for each delivery type in a second file named
     * "delivery.emp", separate from the user file, so that they can be handled, and cleared, on
     * their own.
     */
    protected static class DeliveryData {

        private static String DELIVERY_ID = "delivery.emp";

        private static String DELIVERY_DATA = "delivery.emp";
        /**
         * For delivery type 5 this format gives the key "delivery_timestamp_5".
         */
        private static String DELIVERY_TIMESTAMP = "delivery_timestamp_%d";
        /**
         * This field hides the outer mSettings, so each of the two classes caches its own file.
         */
        private static SharedPreferences mSettings;

        /**
         * As in the outer class, the Context is used only on the first call, to open
         * "delivery.emp".
         */
        private static SharedPreferences getInstance(Context context) {
            if (mSettings == null) {
                mSettings = context.getSharedPreferences(DELIVERY_DATA, Context.MODE_PRIVATE);
            }
            return mSettings;
        }

        public static SharedPreferences.Editor getEditor(Context context) {
            SharedPreferences prefers = getInstance(context);
            SharedPreferences.Editor editor = prefers.edit();
            return editor;
        }

        /**
         * The key is the type id as plain decimal text, so type 5 stores its slot under "5".
         */
        public static void setSlot(Context context, long deliveryTypeId, long slotId) {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putLong(String.valueOf(deliveryTypeId), slotId);
            editor.commit();
        }

        /**
         * The default slot comes from the company's delivery types: the first slot marked def,
         * otherwise the first slot in the list. This is worked out before the saved value is read,
         * so any failure here returns 0 even if a slot was saved.
         */
        public static long getSlot(long deliveryTypeId, Context context) {
            try {
                DeliveryType type = DeliveryType.getById(deliveryTypeId, CompanyData.getDeliveryTypes(context));
                List<Slot> slots = type.getSlots();
                // An empty slot list throws IndexOutOfBoundsException here, which the catch below
                // turns into 0.
                long defId = slots.get(0).getId(); // fallback when no slot is marked as default
                for (Slot slot : slots) {
                    if (slot.isDef()) {
                        defId = slot.getId();
                        break;
                    }
                }
                // A saved choice always wins over the default: with slots [10, 11 marked def],
                // nothing saved gives 11, and a saved 12 gives 12.
                return getInstance(context).getLong(String.valueOf(deliveryTypeId), defId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Writes the raw value with no check, so -1 can be stored and getTimestamp later turns it
         * into the current time.
         */
        public static void setTimestamp(Context context, long deliveryTypeId, long stamp) {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putLong(String.format(DELIVERY_TIMESTAMP, deliveryTypeId), stamp);
            editor.commit();
        }

        public static long getTimestamp(Context context, long deliveryTypeId) {
            // 0 is returned when no timestamp was saved for this delivery type.
            long stamp = getInstance(context).getLong(String.format(DELIVERY_TIMESTAMP, deliveryTypeId), 0);
            // -1 acts as a "now" marker: it is replaced by the current Unix time in seconds, such
            // as 1700000000000 ms / 1000 = 1700000000.
            if (stamp == -1) {
                stamp = System.currentTimeMillis() / 1000;
            }
            return stamp;
        }

    }

}
