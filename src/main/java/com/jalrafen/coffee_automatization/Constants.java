/*
 * Collects the fixed values the app shares: a geofence tag, Russian phone number formatting, regex
 * patterns for SMS PINs and promo codes, and the backend endpoint addresses. Every address is the
 * imported BASE_URL followed by a path. Addresses that contain %s are templates for String.format,
 * and callers must supply the arguments in the order the placeholders appear. The paths under
 * /docs/ point to HTML pages meant to be shown as documents, while those under /api/ are service
 * endpoints.
 */
package com.jalrafen.coffee_automatization;

import static com.jalrafen.Finals.BASE_URL;

public class Constants {
    /**
     * Tag string kept in one place so that every geofence registered or removed under it uses the
     * same value.
     */
    public static final String GEOFENCE_TAG = "picasso-geofence";
    /**
     * Country code as digits only with no plus sign, kept next to the mask below that lays out the
     * rest of the number.
     */
    public static final String CODE_PHONE_NUMBER_RU = "7";
    /**
     * Plain string pattern; the code that formats phone input decides how the 0 characters and
     * punctuation are read.
     */
    public static final String MASK_PHONE_NUMBER_RU = "0(000)000-00-00";
    /**
     * Anchored on both ends, so the whole input must be exactly four ASCII digits: "1234" matches,
     * but "123", "12345" and "12a4" do not.
     */
    public static final String REG_EXP_SMS_PIN = "^[0-9]{4}$";
    /**
     * Anchored pattern of four digits, a literal '#', then four digits: "1234#5678" matches, but
     * "1234-5678" and "12345#678" do not.
     */
    public static final String REG_EXP_PROMOCODE = "^[0-9]{4}#[0-9]{4}$";

    /**
     * Each concatenation is evaluated once, when this class initializes; if BASE_URL is not a
     * compile-time constant, changing it later does not change any of these strings.
     */
    public static final String REGISTER_DEVICE_URL = BASE_URL + "/api/register_device";
    public static final String PAYMENT_TYPES_URL = BASE_URL + "/api/payment/payment_types";
    public static final String ORDER_URL = BASE_URL + "/api/order";
    public static final String ABOUT_URL = BASE_URL + "/docs/about.html";
    /**
     * Both placeholders go into the single ll parameter, separated by a comma:
     * String.format(VENUES_WITH_COORDINATES_URL, a, b) ends in "?ll=a,b".
     */
    public static final String VENUES_WITH_COORDINATES_URL = BASE_URL + "/api/venues?ll=%s,%s";
    public static final String VENUES_URL = BASE_URL + "/api/venues";
    /**
     * The subscription flag is fixed in the address itself, so callers add nothing to it.
     */
    public static final String MENU_URL = BASE_URL + "/api/menu?request_subscription=true";
    public static final String CATEGORY_URL = BASE_URL + "/api/category?category_id=%s";
    public static final String PROMO_URL = BASE_URL + "/api/news";
    /**
     * Templates like this take a single argument, the client id, which replaces the one %s.
     */
    public static final String ORDERS_HISTORY_URL = BASE_URL + "/api/history?client_id=%s";
    public static final String CLIENT_URL = BASE_URL + "/api/client";
    /**
     * Two placeholders, filled in order: the client id first, then the phone number.
     */
    public static final String WALLET_BALANCE_URL = BASE_URL + "/api/wallet/balance?client_id=%s&phone=%s";
    public static final String PAYMENT_RULES_URL = BASE_URL + "/docs/payment_rules.html";
    public static final String LICENCE_AGREEMENT_URL = BASE_URL + "/docs/licence_agreement.html";
    public static final String ORDER_CHECK_URL = BASE_URL + "/api/check_order";
    public static final String CONFIRM_ORDER_URL = BASE_URL + "/api/set_order_success";
    public static final String REGISTER_URL = BASE_URL + "/api/register";
    public static final String RETURN_URL = BASE_URL + "/api/return";
    public static final String GIFTS_URL = BASE_URL + "/api/promo/gift/items";
    public static final String APP_CONFIG_URL = BASE_URL + "/api/app/config";
    public static final String CITIES_URL = BASE_URL + "/api/proxy/unified_app/cities";
    public static final String ALL_VENUES_URL = BASE_URL + "/api/proxy/unified_app/venues";
    public static final String UNIFIED_MENU_URL = BASE_URL + "/api/proxy/unified_app/menu";
    /**
     * Product id template for the unified menu proxy.
     */
    public static final String UNIFIED_VENUES_PRODUCTS_URL = BASE_URL + "/api/proxy/unified_app/product?product_id=%s";
    public static final String ABOUT_COMPANY_URL = BASE_URL + "/api/company/info";
    public static final String COMPANY_MODULES_URL = BASE_URL + "/api/company/modules";
    /**
     * String.format inserts the city and street text exactly as given, so any URL encoding of free
     * text such as street names must happen before the call.
     */
    public static final String AUTO_COMPLETE_URL = BASE_URL + "/api/address/by_street?city=%s&street=%s";
    /**
     * Unlike most other constants these lack the _URL suffix, but they are endpoint addresses in
     * the same way.
     */
    public static final String REQUEST_REGISTER = BASE_URL + "/api/payment/register";
    public static final String REQUEST_STATUS = BASE_URL + "/api/payment/status";
    public static final String REQUEST_REVERSE = BASE_URL + "/api/payment/reverse";
    public static final String REQUEST_UNBIND = BASE_URL + "/api/payment/unbind";
    public static final String PROMOS_URL = BASE_URL + "/api/promo/list";
    public static final String REMAINDERS_URL = BASE_URL + "/api/remainders?item_id=%s";
    public static final String SHARE_INFO = BASE_URL + "/api/shared/invitation/info";
    public static final String SHARE_GET_URL = BASE_URL + "/api/shared/invitation/get_url";
    public static final String REVIEW_URL = BASE_URL + "/api/review";
    public static final String LOYALTY_HISTORY_URL = BASE_URL + "/api/promo/loyalty/user_history?client_id=%s";
    public static final String STOP_LIST_LITE_URL = BASE_URL + "/api/stop_list_light?venue_id=%s";
    public static final String REQUEST_CODE_VALIDATION = BASE_URL + "/api/validate_auth_code";
    public static final String ELEPHANT_LOYALTY_URL = BASE_URL + "/api/promo/elephant";
    public static final String PLATIUS_STATUS_URL = BASE_URL + "/api/platius/status";
    public static final String PLATIUS_CHECK_SMS_URL = BASE_URL + "/api/platius/check_sms";
    public static final String PLATIUS_SEND_SMS_URL = BASE_URL + "/api/platius/send_sms";
    public static final String PLATIUS_ACTIVATE_PROMO_URL = BASE_URL + "/api/platius/activate_promo";
    public static final String PLATIUS_LOGOUT_URL = BASE_URL + "/api/platius/logout";
    public static final String GEO_PUSH_ADD_URL = BASE_URL + "/api/geo_push/add";
    public static final String LOGIN_URL = BASE_URL + "/api/demo/login";
    public static final String PROMO_CODE_ACTIVATION = BASE_URL + "/api/promo_code/enter";
    public static final String BIND_PAYPAL_URL = BASE_URL + "/api/payment/paypal/bind";
    public static final String UNBIND_PAYPAL_URL = BASE_URL + "/api/payment/paypal/unbind";
    public static final String PAYPAL_PRIVACY_POLICY = BASE_URL + "/docs/paypal_privacy_policy.html";
    public static final String PAYPAL_USER_AGREEMENT = BASE_URL + "/docs/paypal_user_agreement.html";
    public static final String BIND_STRIPE_URL = BASE_URL + "/api/payment/stripe/bind";
    public static final String UNBIND_STRIPE_URL = BASE_URL + "/api/payment/stripe/unbind";
    public static final String PROXY_URL = BASE_URL + "/api/proxy/unified_app/companies";
    public static final String PROMO_CODES_URL = BASE_URL + "/api/promo_code/history?client_id=%s";
    public static final String SHARED_ITEMS_URL = BASE_URL + "/api/shared/gift/items";
    public static final String SEND_GIFT_URL = BASE_URL + "/api/shared/gift/get_url";
    public static final String ABONEMENT_BUY_URL = BASE_URL + "/api/subscription/buy";
    public static final String ABONEMENT_INFO_URL = BASE_URL + "/api/subscription/info";
    public static final String ABONEMENT_TARIFFS_URL = BASE_URL + "/api/subscription/tariffs";
    /**
     * The longitude placeholder comes first here, so the longitude must be the first format
     * argument and the latitude the second.
     */
    public static final String ADDRESS_BY_LOCATION_URL = BASE_URL + "/api/address/by_coordinates?lon=%s&lat=%s";
    public static final String CITY_CENTER_LOCATION_URL = BASE_URL + "/api/address/initial_coordinates?locality=%s";
    /**
     * The whole address goes into one query value, so it needs the same encoding care as the
     * autocomplete template.
     */
    public static final String ADDRESS_VALIDATE_URL = BASE_URL + "/api/address/validate?address=%s";
    public static final String ERROR_REPORT_URL = BASE_URL + "/api/error_report";
    public static final String PHONE_VERIFICATION_URL = BASE_URL + "/api/client/phone_verification";
    public static final String PHONE_CONFIRMATION_URL = BASE_URL + "/api/client/phone_confirmation";
    public static final String IIKO_CARD_PHONE_VERIFICATION_URL = BASE_URL + "/api/iiko_card/phone_verification";
    public static final String IIKO_CARD_PHONE_CONFIRMATION_URL = BASE_URL + "/api/iiko_card/phone_confirmation";
    public static final String IIKO_CARD_CHECKIN_URL = BASE_URL + "/api/iiko_card/checkin";
    public static final String IIKO_CARD_UPDATE_ORDER = BASE_URL + "/api/iiko_card/update_order";
    public static final String IIKO_CARD_SETTINGS_URL = BASE_URL + "/api/iiko_card/settings";
    public static final String IIKO_CARD_ORG_INFO_URL = BASE_URL + "/api/iiko_card/org_info";
}
