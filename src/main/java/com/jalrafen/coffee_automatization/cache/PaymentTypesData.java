/*
 * Stores which payment methods are available, plus the user's payment choices, in a private
 * preferences file. Each method has its own Boolean key, written by its setter and read by its
 * getter. getPaymentTypes combines those flags into the list of integer type codes to offer. The
 * file also keeps the chosen payment code, the last card id, a pay-immediately flag and a title
 * for the custom type. All methods share one SharedPreferences handle that is cached in a static
 * field on first use.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class PaymentTypesData {

    /**
     * Integer codes that getPaymentTypes puts into its list, one for each enabled method.
     */
    public static final int CASH_TYPE = 0;
    public static final int CARD_TYPE = 1;
    public static final int PAYPAL_TYPE = 4;
    public static final int CARD_COURIER_TYPE = 5;
    public static final int CUSTOM_TYPE = 8;
    public static final int CARD_IN_PLACE_TYPE = 10;

    /**
     * Preferences file name; the strings below are keys inside it.
     */
    private static String PAYMENT_TYPES = "payment_types.emp";

    private static String CASH = "cash";
    private static String CARD = "card";
    private static String PAYPAL = "paypal";
    /**
     * Separate from PAYPAL: getPaymentTypes reads this key, not PAYPAL, to decide whether PayPal
     * is offered.
     */
    private static String PAYPAL_HAS = "paypal_has";
    private static String CARD_COURIER = "card_courier";
    private static String CUSTOM_TYPE_AVAILABLE = "custom_type";
    private static String CARD_IN_PLACE = "card_in_place";
    private static String PAYMENT = "payment";
    private static String LAST_CARD = "last_card";
    private static String PAY_IMMEDIATELY = "pay_now";
    private static String CUSTOM_TYPE_TITLE = "";

    /**
     * Opened once by getInstance; the Context passed on later calls is not used to open it again.
     */
    private static SharedPreferences mSettings;

    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null)
            mSettings = context.getSharedPreferences(PAYMENT_TYPES, Context.MODE_PRIVATE);

        return mSettings;
    }

    /**
     * Public, so callers can batch several puts in one editor; nothing they put is saved until
     * they call commit or apply themselves.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }

    public static void setCashFlag(Context context, Boolean flag) {
        SharedPreferences.Editor editor = getEditor(context);
        // The remove and the put share one editor, and the put leaves the new value in place;
        // commit writes it synchronously.
        editor.remove(CASH);
        editor.putBoolean(CASH, flag);
        editor.commit();
    }

    /**
     * Builds the list in a fixed order: card, card courier, cash, PayPal, custom, then card in
     * place, adding a code only when its flag is true. For example, with only the card and cash
     * flags set the result is [1, 0], and with no flags set it is empty.
     */
    public static List<Integer> getPaymentTypes(Context context) {
        List<Integer> paymentTypes = new ArrayList<>();
        if(getCardFlag(context))
            paymentTypes.add(CARD_TYPE);
        if(getCardCourierFlag(context))
            paymentTypes.add(CARD_COURIER_TYPE);
        if(getCashFlag(context))
            paymentTypes.add(CASH_TYPE);
        // PayPal is offered from getHavePayPal, so setPayPalFlag on its own never adds PAYPAL_TYPE
        // to this list.
        if(getHavePayPal(context))
            paymentTypes.add(PAYPAL_TYPE);
        if(getCustomTypeFlag(context))
            paymentTypes.add(CUSTOM_TYPE);
        if(getCardInPlaceFlag(context))
            paymentTypes.add(CARD_IN_PLACE_TYPE);

        return paymentTypes;
    }

    public static boolean getCashFlag(Context context) {
        SharedPreferences sharedPreferences = getInstance(context);

        // Every availability flag defaults to false, so a method that was never configured is not
        // offered.
        return sharedPreferences.getBoolean(CASH, false);
    }

    public static void setCardFlag(Context context, Boolean flag) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(CARD);
        editor.putBoolean(CARD, flag);
        editor.commit();
    }

    public static boolean getCardFlag(Context context) {
        SharedPreferences sharedPreferences = getInstance(context);

        return sharedPreferences.getBoolean(CARD, false);
    }

    public static void setCardCourierFlag(Context context, Boolean flag) {
        SharedPreferences.Editor editor = getEditor(context);
        // No remove first; putBoolean replaces any earlier value for this key anyway.
        editor.putBoolean(CARD_COURIER, flag);
        editor.commit();
    }

    public static boolean getCardCourierFlag(Context context) {
        SharedPreferences sharedPreferences = getInstance(context);

        return sharedPreferences.getBoolean(CARD_COURIER, false);
    }

    public static void setPayPalFlag(Context context, Boolean flag) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(PAYPAL);
        editor.putBoolean(PAYPAL, flag);
        editor.commit();
    }

    public static boolean getPayPalFlag(Context context) {
        SharedPreferences sharedPreferences = getInstance(context);

        // Read by callers directly; getPaymentTypes does not consult this key.
        return sharedPreferences.getBoolean(PAYPAL, false);
    }

    public static void setCustomTypeFlag(Context context, Boolean flag) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(CUSTOM_TYPE_AVAILABLE);
        editor.putBoolean(CUSTOM_TYPE_AVAILABLE, flag);
        editor.commit();
    }

    public static boolean getCustomTypeFlag(Context context) {
        SharedPreferences sharedPreferences = getInstance(context);

        return sharedPreferences.getBoolean(CUSTOM_TYPE_AVAILABLE, false);
    }

    public static void setCardInPlaceFlag(Context context, Boolean flag) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(CARD_IN_PLACE);
        editor.putBoolean(CARD_IN_PLACE, flag);
        editor.commit();
    }

    public static boolean getCardInPlaceFlag(Context context) {
        SharedPreferences sharedPreferences = getInstance(context);

        return sharedPreferences.getBoolean(CARD_IN_PLACE, false);
    }

    public static int getPayment(Context context) {
        SharedPreferences sharedPreferences = getInstance(context);

        // Returns -1 when no payment has been chosen; -1 matches none of the type codes above.
        return sharedPreferences.getInt(PAYMENT, -1);
    }

    public static void setPayment(Context context, int payment){
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(PAYMENT);
        // Stores the integer as given; no check that it is one of the type codes.
        editor.putInt(PAYMENT, payment);
        editor.commit();
    }

    public static String getLastCard(Context context) {
        SharedPreferences sharedPreferences = getInstance(context);

        // Empty string means no card id has been saved.
        return sharedPreferences.getString(LAST_CARD, "");
    }

    public static void setLastCard(Context context, String id){
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(LAST_CARD);
        editor.putString(LAST_CARD, id);
        editor.commit();
    }

    public static void setPayImmediately(Context context, Boolean flag) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(PAY_IMMEDIATELY);
        editor.putBoolean(PAY_IMMEDIATELY, flag);
        editor.commit();
    }

    public static boolean getPayImmediately(Context context) {
        SharedPreferences sharedPreferences = getInstance(context);

        // Defaults to false when the flag was never set.
        return sharedPreferences.getBoolean(PAY_IMMEDIATELY, false);
    }

    public static void setHavePayPal(Context context, Boolean flag) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(PAYPAL_HAS);
        editor.putBoolean(PAYPAL_HAS, flag);
        editor.commit();
    }

    public static boolean getHavePayPal(Context context) {
        SharedPreferences sharedPreferences = getInstance(context);

        // Defaults to false, so PayPal stays out of getPaymentTypes until this flag is set to
        // true.
        return sharedPreferences.getBoolean(PAYPAL_HAS, false);
    }

    public static void setCustomTypeTitle(Context context, String title) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(CUSTOM_TYPE_TITLE);
        editor.putString(CUSTOM_TYPE_TITLE, title);
        editor.commit();
    }

    public static String getCustomTypeTitle(Context context) {
        SharedPreferences sharedPreferences = getInstance(context);

        // Returns an empty string when no title has been stored.
        return sharedPreferences.getString(CUSTOM_TYPE_TITLE, "");
    }
}
