// Stand-in for AWS Pinpoint's AndroidSystem (service SDK not run here): reads app and device details.
package com.amazonaws.mobileconnectors.pinpoint.internal.core.system;

import android.content.Context;

public class AndroidSystem {

    private final AndroidAppDetails appDetails;
    private final AndroidDeviceDetails deviceDetails;

    public AndroidSystem(Context context, String uniqueId) {
        this.appDetails = new AndroidAppDetails(context);
        this.deviceDetails = new AndroidDeviceDetails(context);
    }

    public AndroidAppDetails getAppDetails() {
        return appDetails;
    }

    public AndroidDeviceDetails getDeviceDetails() {
        return deviceDetails;
    }
}
