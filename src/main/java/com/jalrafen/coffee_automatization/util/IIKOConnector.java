package com.jalrafen.coffee_automatization.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Address;
import com.jalrafen.coffee_automatization.model.Coordinates;
import com.jalrafen.coffee_automatization.model.CustomFieldsInAddress;
import com.jalrafen.coffee_automatization.model.Street;

import java.util.ArrayList;

/**
 * Imports the user's data from the company's previous iiko ordering app when it is installed on
 * the device, so a user moving to this app keeps the profile, addresses and bound cards. The old
 * app shares them through its ContentProvider: content://IIKO_AUTHORITY/user (name, email,
 * phone), /addresses (city, street, home) and /cards (pan, expiration, binding_id).
 * Imported values only fill what is still empty here; addresses and cards already stored are
 * not duplicated.
 */
public class IIKOConnector {

    public static final String IIKO_PACKAGE = "com.iiko.delivery";
    public static final String IIKO_AUTHORITY = IIKO_PACKAGE + ".provider";

    private static final Uri USER_URI = Uri.parse("content://" + IIKO_AUTHORITY + "/user");
    private static final Uri ADDRESSES_URI = Uri.parse("content://" + IIKO_AUTHORITY + "/addresses");
    private static final Uri CARDS_URI = Uri.parse("content://" + IIKO_AUTHORITY + "/cards");

    /**
     * True when the iiko app is installed and shares its data; false when it is absent.
     */
    public static boolean isIIKOUpdate(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(IIKO_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return packageManager.resolveContentProvider(IIKO_AUTHORITY, 0) != null;
    }

    public static void getUserDataFromIIKOApp(Context context) {
        Cursor cursor = query(context, USER_URI);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                String name = column(cursor, "name");
                String email = column(cursor, "email");
                String phone = column(cursor, "phone");
                if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(UserData.getUserName(context))) {
                    UserData.setUserName(context, name);
                }
                if (!TextUtils.isEmpty(email) && TextUtils.isEmpty(UserData.getUserMail(context))) {
                    UserData.setUserMail(context, email);
                }
                if (!TextUtils.isEmpty(phone) && TextUtils.isEmpty(UserData.getUserPhone(context))) {
                    UserData.setUserPhone(context, phone);
                }
            }
        } finally {
            cursor.close();
        }
    }

    public static void getAddressFromIIKOApp(Context context) {
        Cursor cursor = query(context, ADDRESSES_URI);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String street = column(cursor, "street");
                if (TextUtils.isEmpty(street)) {
                    continue;
                }
                Address address = new Address(column(cursor, "city"), street, column(cursor, "home"),
                        new ArrayList<CustomFieldsInAddress>());
                UserData.addUserAddress(context, new Street(new Coordinates(), address));
            }
        } finally {
            cursor.close();
        }
    }

    public static void getCardsFromIIKOApp(Context context) {
        Cursor cursor = query(context, CARDS_URI);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String pan = column(cursor, "pan");
                String bindingId = column(cursor, "binding_id");
                if (TextUtils.isEmpty(pan) || TextUtils.isEmpty(bindingId)) {
                    continue;
                }
                PaymentManager.addCard(new Card(UserData.getClientID(context), pan,
                        column(cursor, "expiration"), bindingId), context);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Null when the provider is gone or refuses access (SecurityException).
     */
    private static Cursor query(Context context, Uri uri) {
        try {
            return context.getContentResolver().query(uri, null, null, null, null);
        } catch (SecurityException e) {
            Helper.logError("IIKOConnector", "no access to " + uri + ": " + e.getMessage());
            return null;
        }
    }

    private static String column(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 ? null : cursor.getString(index);
    }
}
