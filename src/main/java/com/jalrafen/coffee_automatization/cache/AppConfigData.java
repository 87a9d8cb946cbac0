/*
 * Persists app configuration in one private SharedPreferences file and reads it back through
 * static accessors. The outer class keeps top-level flags and values. Each nested class takes a
 * JSONObject, copies chosen fields into the same file in one editor batch, and exposes a getter
 * per field. All reads and writes go through one lazily cached SharedPreferences instance, so
 * every nested class shares that instance and one namespace of preference keys. Getters return a
 * fixed default until the matching setter has committed, so reading earlier yields those defaults.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.Promo;
import com.jalrafen.coffee_automatization.model.Venue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state: every member is static, and each value is addressed by one of the
 * preference key strings declared below.
 */
public class AppConfigData {
    /**
     * Name of the preferences file; it is opened with MODE_PRIVATE, so only this app can read it.
     */
    private static String APP_CONFIG_DATA = "app_config.emp";
    /**
     * Cached handle, set by the first getInstance call and reused afterward, whatever Context
     * later calls pass in.
     */
    private static SharedPreferences mSettings;
    private static String HAVE_CITIES = "cities";
    private static String HAVE_COMPANIES = "companies";
    private static String SAVED_CITY = "saved_city";

    private static String REMOTE_PUSH_SERVICE = "remote_push_service";

    private static String CITIES = "all_cities";
    private static String APP_CONFIG_LOADED = "loaded";
    private static String MENU_MODE = "menu_mode";
    private static String SHOW_CATEGORY_FRAGMENT = "show_category_fragment";
    private static String SHOW_NEWSFEED = "show_newsfeed";

    /**
     * Opens the preferences file once and caches it; later calls return the cached object and
     * ignore their context argument.
     */
    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(APP_CONFIG_DATA, Context.MODE_PRIVATE);
        }
        return mSettings;
    }

    /**
     * Each call returns a fresh editor, and nothing written through it reaches the file until
     * commit or apply is called on that same editor.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }

    /**
     * Boolean flags here read false until a setter has stored true.
     */
    public static boolean getHaveCities(Context context) {
        return getInstance(context).getBoolean(HAVE_CITIES, false);
    }

    /**
     * Every setter in this class follows the same pattern: remove the key, put the new value, then
     * commit. At commit the editor applies removals before puts, so the key ends up holding the
     * new value; commit writes synchronously and its boolean result is ignored.
     */
    public static void setHaveCities(Context context, boolean flag) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(HAVE_CITIES);
        editor.putBoolean(HAVE_CITIES, flag);
        editor.commit();
    }

    public static boolean getHaveCompanies(Context context) {
        return getInstance(context).getBoolean(HAVE_COMPANIES, false);
    }

    public static void setHaveCompanies(Context context, boolean flag) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(HAVE_COMPANIES);
        editor.putBoolean(HAVE_COMPANIES, flag);
        editor.commit();
    }

    public static String getSavedCity(Context context) {
        return getInstance(context).getString(SAVED_CITY, "");
    }

    public static void setSavedCity(Context context, String city) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(SAVED_CITY);
        editor.putString(SAVED_CITY, city);
        editor.commit();
    }

    /**
     * Defaults to 0, which equals REMOTEPUSHSERVICE.PARSE, so an unset value reads as that
     * service.
     */
    public static int getRemotePushService(Context context) {
        return getInstance(context).getInt(REMOTE_PUSH_SERVICE, 0);
    }

    public static void setRemotePushService(Context context, int remotePushService) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(REMOTE_PUSH_SERVICE);
        editor.putInt(REMOTE_PUSH_SERVICE, remotePushService);
        editor.commit();
    }

    /**
     * The whole city list is kept as one string; no parsing happens here, and an unset value reads
     * as the empty string.
     */
    public static String getCities(Context context) {
        return getInstance(context).getString(CITIES, "");
    }

    public static void setCities(Context context, String cities) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(CITIES);
        editor.putString(CITIES, cities);
        editor.commit();
    }

    public static boolean getAppConfigLoaded(Context context) {
        return getInstance(context).getBoolean(APP_CONFIG_LOADED, false);
    }

    public static void setAppConfigLoaded(Context context, boolean flag) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(APP_CONFIG_LOADED);
        editor.putBoolean(APP_CONFIG_LOADED, flag);
        editor.commit();
    }

    /**
     * Returns -1 when no mode was ever stored, which lets callers tell an unset mode from any
     * stored mode other than -1.
     */
    public static int getMenuMode(Context context) {
        return getInstance(context).getInt(MENU_MODE, -1);
    }

    public static void setMenuMode(Context context, int menu_mode) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(MENU_MODE);
        editor.putInt(MENU_MODE, menu_mode);
        editor.commit();
    }

    public static boolean getShowCategoryFragment(Context context) {
        return getInstance(context).getBoolean(SHOW_CATEGORY_FRAGMENT, false);
    }

    public static void setShowCategoryFragment(Context context, boolean showCategoryFragment) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(SHOW_CATEGORY_FRAGMENT);
        editor.putBoolean(SHOW_CATEGORY_FRAGMENT, showCategoryFragment);
        editor.commit();
    }

    public static boolean getShowNewsfeed(Context context) {
        return getInstance(context).getBoolean(SHOW_NEWSFEED, false);
    }

    public static void setShowNewsfeed(Context context, boolean showNewsfeed) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(SHOW_NEWSFEED);
        editor.putBoolean(SHOW_NEWSFEED, showNewsfeed);
        editor.commit();
    }

    /**
     * Values stored by setRemotePushService and passed to Keys.setKeys to choose which push keys
     * are written.
     */
    public static class REMOTEPUSHSERVICE {
        public static final int PARSE = 0;
        public static final int JALRAFEN = 1;
        public static final int FIREBASE = 2;
    }

    /**
     * Reads a server config object whose field names mostly match the constants below, so each
     * such constant serves both as the JSON key and as the preference key.
     */
    public static class IikoCardSettings {

        private static final String BACKGROUND_COLOR = "backgroundColor";
        private static final String HEADER_COLOR = "headerColor";
        private static final String NAVIGATION_PANEL_COLOR = "navigationPanelColor";
        private static final String ACTIVE_ELEMENTS_COLOR = "activeElementsColor";
        private static final String UNSELECTED_BUTTON_COLOR = "unselectedButtonColor";
        private static final String HR_COLOR = "hrColor";
        private static final String FONT_COLOR = "fontColor";
        private static final String ORGANIZATION_TITLE = "organizationTitle";
        private static final String DESCRIPTION = "description";
        private static final String WEBSITE = "website";
        private static final String PHONE = "phone";
        private static final String IMAGE_URL = "imageUrl";
        private static final String LOGO_URL = "logoUrl";
        private static final String PRIVACY_POLICY = "privacyPolicy";
        private static final String PRECHEQUE_TEMPLATE = "prechequeTemplate";
        private static final String SERVICE_TYPE = "serviceType";
        private static final String IS_SMS_VERIFICATION_ENABLED = "isSmsVerificationEnabled";
        private static final String VENUES = "venues";
        private static final String PROMOS = "promos";


        /**
         * Copies the config into preferences in one editor batch and one commit. Scalar fields are
         * copied first. Then the "organizations" and "actions" arrays become Venue and Promo
         * lists, which are stored as JSON text produced by LoganSquare.
         */
        public static void setConfig(Context context, JSONObject config) {
            SharedPreferences.Editor editor = getEditor(context);
            // The seven colour fields fall back to fixed hex strings when the key is missing from
            // the config, so a missing colour is stored as that fallback rather than the empty
            // string.
            editor.remove(HEADER_COLOR).putString(HEADER_COLOR, config.optString(HEADER_COLOR, "#e0dad1"));
            editor.remove(ACTIVE_ELEMENTS_COLOR).putString(ACTIVE_ELEMENTS_COLOR, config.optString(ACTIVE_ELEMENTS_COLOR, "#ff3333"));
            editor.remove(BACKGROUND_COLOR).putString(BACKGROUND_COLOR, config.optString(BACKGROUND_COLOR, "#f3f0eb"));
            editor.remove(FONT_COLOR).putString(FONT_COLOR, config.optString(FONT_COLOR, "#000000"));
            editor.remove(NAVIGATION_PANEL_COLOR).putString(NAVIGATION_PANEL_COLOR, config.optString(NAVIGATION_PANEL_COLOR, "#e0dad1"));
            editor.remove(HR_COLOR).putString(HR_COLOR, config.optString(HR_COLOR, "#c9c0b5"));
            editor.remove(UNSELECTED_BUTTON_COLOR).putString(UNSELECTED_BUTTON_COLOR, config.optString(UNSELECTED_BUTTON_COLOR, "#8a7e71"));
            // Text fields without an explicit fallback store the empty string when the key is
            // missing, because one-argument optString falls back to it.
            editor.remove(ORGANIZATION_TITLE).putString(ORGANIZATION_TITLE, config.optString(ORGANIZATION_TITLE));
            editor.remove(DESCRIPTION).putString(DESCRIPTION, config.optString(DESCRIPTION));
            editor.remove(WEBSITE).putString(WEBSITE, config.optString(WEBSITE));
            editor.remove(PHONE).putString(PHONE, config.optString(PHONE));
            editor.remove(IMAGE_URL).putString(IMAGE_URL, config.optString(IMAGE_URL, ""));
            editor.remove(LOGO_URL).putString(LOGO_URL, config.optString(LOGO_URL, ""));
            editor.remove(PRIVACY_POLICY).putString(PRIVACY_POLICY, config.optString(PRIVACY_POLICY));
            editor.remove(PRECHEQUE_TEMPLATE).putString(PRECHEQUE_TEMPLATE, config.optString(PRECHEQUE_TEMPLATE));
            // A missing serviceType stores 0 and a missing SMS flag stores false, the defaults of
            // optInt and optBoolean.
            editor.remove(SERVICE_TYPE).putInt(SERVICE_TYPE, config.optInt(SERVICE_TYPE));
            editor.remove(IS_SMS_VERIFICATION_ENABLED).putBoolean(IS_SMS_VERIFICATION_ENABLED, config.optBoolean(IS_SMS_VERIFICATION_ENABLED));

            // Venues come from the "organizations" array, not from a "venues" key. If the array is
            // absent the list stays empty, and that empty list is still serialized and stored.
            JSONArray organizations = config.optJSONArray("organizations");
            List<Venue> venues = new ArrayList<>();
            if (organizations != null) for (int i = 0; i < organizations.length(); i++) {
                JSONObject venueJSON = organizations.optJSONObject(i);
                // Each element must be an object holding a "contact" object, because both lookups
                // are used directly. A missing latitude or longitude becomes NaN through
                // optDouble.
                Venue venue = new Venue(venueJSON.optString("id"), venueJSON.optString("name"), venueJSON.optJSONObject("contact").optString("location"),
                        venueJSON.optDouble("latitude"), venueJSON.optDouble("longitude"));
                venue.setCurrencyIsoName(venueJSON.optString("currencyIsoName"));
                venue.setWorkTime(venueJSON.optString("workTime"));
                venue.setPhone(venueJSON.optString("phone"));
                venue.setHomePage(venueJSON.optString("homePage"));
                venues.add(venue);
            }

            // Promos come from the "actions" array; an absent array stores an empty list, as for
            // venues.
            JSONArray promosJSON = config.optJSONArray("actions");
            List<Promo> promos = new ArrayList<>();
            if (promosJSON != null) for (int i = 0; i < promosJSON.length(); i++) {
                JSONObject promoJSON = promosJSON.optJSONObject(i);
                // The promo id is the element's index as text, so the first three actions get ids
                // "0", "1" and "2". Ids are unique only within one config and change if the array
                // order changes.
                Promo promo = new Promo(String.valueOf(i), promoJSON.optString("description"), promoJSON.optString("name"), promoJSON.optString("smallImageUrl"), promoJSON.optString("imageUrl"), promoJSON.optString("periodFrom"), promoJSON.optString("periodTo"));
                promos.add(promo);
            }

            // In each line, remove runs before serialize. If serialize throws, that key is marked
            // for removal with no new value, and the commit deletes the stored list. A failure on
            // venues also skips the promos line, which leaves the old promos in place. All other
            // fields are still committed.
            try {
                editor.remove(VENUES).putString(VENUES, LoganSquare.serialize(venues, Venue.class));
                editor.remove(PROMOS).putString(PROMOS, LoganSquare.serialize(promos, Promo.class));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // One commit publishes every field written above together.
            editor.commit();
        }

        /**
         * Before setConfig has ever run, these getters return the empty string, not the fallback
         * colours setConfig would have written.
         */
        public static String getBackgroundColor(Context context) {
            return getInstance(context).getString(BACKGROUND_COLOR, "");
        }

        public static String getHeaderColor(Context context) {
            return getInstance(context).getString(HEADER_COLOR, "");
        }

        public static String getNavigationPanelColor(Context context) {
            return getInstance(context).getString(NAVIGATION_PANEL_COLOR, "");
        }

        public static String getActiveElementsColor(Context context) {
            return getInstance(context).getString(ACTIVE_ELEMENTS_COLOR, "");
        }

        public static String getUnselectedButtonColor(Context context) {
            return getInstance(context).getString(UNSELECTED_BUTTON_COLOR, "");
        }

        public static String getHrColor(Context context) {
            return getInstance(context).getString(HR_COLOR, "");
        }

        public static String getFontColor(Context context) {
            return getInstance(context).getString(FONT_COLOR, "");
        }

        public static String getOrganizationTitle(Context context) {
            return getInstance(context).getString(ORGANIZATION_TITLE, "");
        }

        public static String getDescription(Context context) {
            return getInstance(context).getString(DESCRIPTION, "");
        }

        public static String getWebsite(Context context) {
            return getInstance(context).getString(WEBSITE, "");
        }

        public static String getPhone(Context context) {
            return getInstance(context).getString(PHONE, "");
        }

        public static String getImageUrl(Context context) {
            return getInstance(context).getString(IMAGE_URL, "");
        }

        public static String getLogoImageUrl(Context context) {
            return getInstance(context).getString(LOGO_URL, "");
        }

        public static String getPrivacyPolicy(Context context) {
            return getInstance(context).getString(PRIVACY_POLICY, "");
        }

        public static String getPrechequeTemplate(Context context) {
            return getInstance(context).getString(PRECHEQUE_TEMPLATE, "");
        }

        /**
         * Returns 0 both when the config had no serviceType and when setConfig never ran.
         */
        public static int getServiceType(Context context) {
            return getInstance(context).getInt(SERVICE_TYPE, 0);
        }

        public static boolean getSmsVerificationEnabled(Context context) {
            return getInstance(context).getBoolean(IS_SMS_VERIFICATION_ENABLED, false);
        }

        /**
         * Parses the JSON text written by setConfig back into a list, and a parse failure reaches
         * the caller as IOException. If the key was never written, the empty default string is
         * what gets parsed.
         */
        public static List<Venue> getVenues(Context context) throws IOException {
            return LoganSquare.parseList(getInstance(context).getString(VENUES, ""), Venue.class);
        }

        public static List<Promo> getPromos(Context context) throws IOException {
            return LoganSquare.parseList(getInstance(context).getString(PROMOS, ""), Promo.class);
        }
    }

    /**
     * Stores theme colours, normalised by toColor into "#"-prefixed strings unless they are empty.
     */
    public static class Colors {
        private static String BASE_COLOR = "base_color";
        private static String TOOLBAR_TEXT_COLOR = "toolbar_text_color";
        private static String TOOLBAR_COLOR = "toolbar_color";
        private static String ADDITIONAL_TEXT_COLOR = "additional_text_color";
        private static String STATUS_BAR_COLOR = "statusbar_color";
        private static String NAVIGATION_BAR_COLOR = "navigation_bar_color";
        private static String ERROR_COLOR = "error_color";
        private static String BASE_TEXT_COLOR = "base_text_color";

        /**
         * Each of the eight colours is read under the same name as its preference key, and all are
         * written in one commit.
         */
        public static void setColors(Context context, JSONObject setColors) {
            SharedPreferences.Editor editor = getEditor(context);
            editor.remove(BASE_COLOR);
            // A leading opaque alpha "FF" is replaced by "#", so "FF3366CC" becomes "#3366CC";
            // any other value gets "#" prepended. A missing key stores "" because optString
            // defaults to the empty string.
            editor.putString(BASE_COLOR, toColor(setColors.optString(BASE_COLOR)));
            editor.remove(TOOLBAR_TEXT_COLOR);
            editor.putString(TOOLBAR_TEXT_COLOR, toColor(setColors.optString(TOOLBAR_TEXT_COLOR)));
            editor.remove(TOOLBAR_COLOR);
            editor.putString(TOOLBAR_COLOR, toColor(setColors.optString(TOOLBAR_COLOR)));
            editor.remove(ADDITIONAL_TEXT_COLOR);
            editor.putString(ADDITIONAL_TEXT_COLOR, toColor(setColors.optString(ADDITIONAL_TEXT_COLOR)));
            editor.remove(STATUS_BAR_COLOR);
            editor.putString(STATUS_BAR_COLOR, toColor(setColors.optString(STATUS_BAR_COLOR)));
            editor.remove(NAVIGATION_BAR_COLOR);
            editor.putString(NAVIGATION_BAR_COLOR, toColor(setColors.optString(NAVIGATION_BAR_COLOR)));
            editor.remove(ERROR_COLOR);
            editor.putString(ERROR_COLOR, toColor(setColors.optString(ERROR_COLOR)));
            editor.remove(BASE_TEXT_COLOR);
            editor.putString(BASE_TEXT_COLOR, toColor(setColors.optString(BASE_TEXT_COLOR)));
            editor.commit();
        }

        /**
         * Values that already start with "#" pass through unchanged. The "FF" test is
         * case-sensitive: "ff3366cc" has no uppercase prefix and becomes "#ff3366cc", keeping all
         * eight digits.
         */
        private static String toColor(String value) {
            if (value.isEmpty() || value.startsWith("#")) return value;
            return value.startsWith("FF") ? "#" + value.substring(2) : "#" + value;
        }

        /**
         * Colour getters default to the empty string if setColors has never committed.
         */
        public static String getBaseColor(Context context) {
            return getInstance(context).getString(BASE_COLOR, "");
        }

        public static String getToolbarTextColor(Context context) {
            return getInstance(context).getString(TOOLBAR_TEXT_COLOR, "");
        }

        public static String getToolbarColor(Context context) {
            return getInstance(context).getString(TOOLBAR_COLOR, "");
        }

        public static String getAdditionalTextColor(Context context) {
            return getInstance(context).getString(ADDITIONAL_TEXT_COLOR, "");
        }

        public static String getStatusBarColor(Context context) {
            return getInstance(context).getString(STATUS_BAR_COLOR, "");
        }

        public static String getNavigationBarColor(Context context) {
            return getInstance(context).getString(NAVIGATION_BAR_COLOR, "");
        }

        public static String getErrorColor(Context context) {
            return getInstance(context).getString(ERROR_COLOR, "");
        }

        public static String getBaseTextColor(Context context) {
            return getInstance(context).getString(BASE_TEXT_COLOR, "");
        }
    }

    /**
     * Stores the phone input mask and dialling code taken from a server object.
     */
    public static class PhoneMask {
        private static String MASK = "mask";
        private static String CODE = "phone_code";

        /**
         * The stored keys differ from the JSON names: "pattern_android" goes to "mask" and "code"
         * goes to "phone_code". Either one missing stores the empty string.
         */
        public static void setMask(Context context, JSONObject mask) {
            SharedPreferences.Editor editor = getEditor(context);
            editor.remove(MASK);
            editor.putString(MASK, mask.optString("pattern_android"));
            editor.remove(CODE);
            editor.putString(CODE, mask.optString("code"));
            editor.commit();
        }

        public static String getMask(Context context) {
            return getInstance(context).getString(MASK, "");
        }

        public static String getCode(Context context) {
            return getInstance(context).getString(CODE, "");
        }
    }

    /**
     * Stores third-party service keys. Which push keys get refreshed depends on the service passed
     * to setKeys.
     */
    public static class Keys {
        private static String PARSE_APP_KEY = "parse_app";
        private static String PARSE_CLIENT_KEY = "parse_client";
        private static String GOOGLE_ANALYTICS_KEY = "googleanalytics";
        private static String BRANCH_KEY = "branch";
        private static String AWS_STREAM_NAME = "aws_stream_name";
        private static String YANDEX_METRICA_KEY = "yandex_metrica";
        private static String FIREBASE_BUNDLE_ID = "bundle_id";
        private static String FIREBASE_API_KEY = "api_key";
        private static String FIREBASE_GOOGLE_APP_ID = "google_app_id";
        private static String FIREBASE_GCM_SENDER_ID = "gcm_sender_id";
        private static String APPSFLYER_KEY = "APPSFLYER_KEY";

        /**
         * Writes the analytics and attribution keys unconditionally, then the push keys for the
         * selected service, all in one commit. The remotePushService argument is used as given, so
         * any value other than PARSE or JALRAFEN takes the firebase branch.
         */
        public static void setKeys(Context context, JSONObject setKeys, int remotePushService) {
            SharedPreferences.Editor editor = getEditor(context);

            // Requires a "ga" object in setKeys, because its "android" string is read directly
            // from the optJSONObject result; the same holds for "apps_flyer" below.
            editor.remove(GOOGLE_ANALYTICS_KEY);
            editor.putString(GOOGLE_ANALYTICS_KEY, setKeys.optJSONObject("ga").optString("android"));

            editor.remove(BRANCH_KEY);
            // Plain string fields such as this one store the empty string when their key is
            // absent.
            editor.putString(BRANCH_KEY, setKeys.optString("branch"));

            editor.remove(YANDEX_METRICA_KEY);
            editor.putString(YANDEX_METRICA_KEY, setKeys.optString("yandex_metrica"));

            editor.remove(AWS_STREAM_NAME);
            editor.putString(AWS_STREAM_NAME, setKeys.optString("aws"));

            editor.remove(APPSFLYER_KEY);
            editor.putString(APPSFLYER_KEY, setKeys.optJSONObject("apps_flyer").optString("android"));

            // Only the selected service's keys are rewritten. Keys of the other service keep
            // whatever an earlier call stored. The JALRAFEN and FIREBASE branches write the same
            // four preference keys, taken from different JSON objects.
            if (remotePushService == REMOTEPUSHSERVICE.PARSE) {
                editor.remove(PARSE_APP_KEY);
                // Requires a "parse" object, and for the branches below a "jalrafen_push" or
                // "firebase" object containing an "android" object.
                editor.putString(PARSE_APP_KEY, setKeys.optJSONObject("parse").optString("app_key"));
                editor.remove(PARSE_CLIENT_KEY);
                editor.putString(PARSE_CLIENT_KEY, setKeys.optJSONObject("parse").optString("client_key"));
            } else if (remotePushService == REMOTEPUSHSERVICE.JALRAFEN) {
                editor.remove(FIREBASE_BUNDLE_ID);
                editor.putString(FIREBASE_BUNDLE_ID, setKeys.optJSONObject("jalrafen_push").optJSONObject("android").optString(FIREBASE_BUNDLE_ID));
                editor.remove(FIREBASE_API_KEY);
                editor.putString(FIREBASE_API_KEY, setKeys.optJSONObject("jalrafen_push").optJSONObject("android").optString(FIREBASE_API_KEY));
                editor.remove(FIREBASE_GOOGLE_APP_ID);
                editor.putString(FIREBASE_GOOGLE_APP_ID, setKeys.optJSONObject("jalrafen_push").optJSONObject("android").optString(FIREBASE_GOOGLE_APP_ID));
                editor.remove(FIREBASE_GCM_SENDER_ID);
                editor.putString(FIREBASE_GCM_SENDER_ID, setKeys.optJSONObject("jalrafen_push").optJSONObject("android").optString(FIREBASE_GCM_SENDER_ID));
            } else {
                editor.remove(FIREBASE_BUNDLE_ID);
                editor.putString(FIREBASE_BUNDLE_ID, setKeys.optJSONObject("firebase").optJSONObject("android").optString(FIREBASE_BUNDLE_ID));
                editor.remove(FIREBASE_API_KEY);
                editor.putString(FIREBASE_API_KEY, setKeys.optJSONObject("firebase").optJSONObject("android").optString(FIREBASE_API_KEY));
                editor.remove(FIREBASE_GOOGLE_APP_ID);
                editor.putString(FIREBASE_GOOGLE_APP_ID, setKeys.optJSONObject("firebase").optJSONObject("android").optString(FIREBASE_GOOGLE_APP_ID));
                editor.remove(FIREBASE_GCM_SENDER_ID);
                editor.putString(FIREBASE_GCM_SENDER_ID, setKeys.optJSONObject("firebase").optJSONObject("android").optString(FIREBASE_GCM_SENDER_ID));
            }

            // If any lookup above throws before this line, none of this call's writes are saved,
            // since only this commit writes them.
            editor.commit();
        }

        /**
         * After a setKeys call for a non-Parse service, these return whatever an earlier Parse
         * call stored, or the empty string.
         */
        public static String getParseAppKey(Context context) {
            return getInstance(context).getString(PARSE_APP_KEY, "");
        }

        public static String getParseClientKey(Context context) {
            return getInstance(context).getString(PARSE_CLIENT_KEY, "");
        }

        public static String getGoogleAnalyticsKey(Context context) {
            return getInstance(context).getString(GOOGLE_ANALYTICS_KEY, "");
        }

        public static String getAWSStreamName(Context context) {
            return getInstance(context).getString(AWS_STREAM_NAME, "");
        }

        public static String getBranchKey(Context context) {
            return getInstance(context).getString(BRANCH_KEY, "");
        }

        public static String getYandexMetricaKey(Context context) {
            return getInstance(context).getString(YANDEX_METRICA_KEY, "");
        }

        /**
         * The four firebase getters serve both JALRAFEN and FIREBASE, because both branches of
         * setKeys write the same preference keys. Each value comes from the most recent of those
         * two kinds of call.
         */
        public static String getFirebaseBundleId(Context context) {
            return getInstance(context).getString(FIREBASE_BUNDLE_ID, "");
        }

        public static String getFirebaseApiKey(Context context) {
            return getInstance(context).getString(FIREBASE_API_KEY, "");
        }

        public static String getFirebaseGoogleAppId(Context context) {
            return getInstance(context).getString(FIREBASE_GOOGLE_APP_ID, "");
        }

        public static String getFirebaseGcmSenderId(Context context) {
            return getInstance(context).getString(FIREBASE_GCM_SENDER_ID, "");
        }

        public static String getAppsflyerKey(Context context) {
            return getInstance(context).getString(APPSFLYER_KEY, "");
        }
    }
}
