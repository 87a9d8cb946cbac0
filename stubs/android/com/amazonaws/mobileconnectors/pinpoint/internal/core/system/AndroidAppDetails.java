// Stand-in for AWS Pinpoint's AndroidAppDetails (service SDK not run here): the installed app's version.
package com.amazonaws.mobileconnectors.pinpoint.internal.core.system;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidAppDetails {

    private final String versionName;

    AndroidAppDetails(Context context) {
        String name;
        try {
            name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            name = "Unknown";
        }
        this.versionName = name;
    }

    public String versionName() {
        return versionName;
    }
}
