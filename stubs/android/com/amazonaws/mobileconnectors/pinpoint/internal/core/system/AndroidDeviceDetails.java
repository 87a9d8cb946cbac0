// Stand-in for AWS Pinpoint's AndroidDeviceDetails (service SDK not run here): the device, OS and carrier.
package com.amazonaws.mobileconnectors.pinpoint.internal.core.system;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Reports the OS release, maker, model, locale and carrier name, giving "Unknown" when the carrier
 * name is missing.
 */
public class AndroidDeviceDetails {

    private final String carrier;

    AndroidDeviceDetails(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = telephony != null ? telephony.getNetworkOperatorName() : null;
        this.carrier = name != null && !name.isEmpty() ? name : "Unknown";
    }

    public String carrier() {
        return carrier;
    }

    public String platform() {
        return "ANDROID";
    }

    public String platformVersion() {
        return Build.VERSION.RELEASE;
    }

    public String manufacturer() {
        return Build.MANUFACTURER;
    }

    public String model() {
        return Build.MODEL;
    }

    public Locale locale() {
        return Locale.getDefault();
    }
}
