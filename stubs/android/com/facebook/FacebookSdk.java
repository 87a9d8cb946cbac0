// Stand-in for the Facebook SDK (service SDK not run here): initialisation of the login and share stand-ins.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public interface InitializeCallback {
        void onInitialized();
    }

    private FacebookSdk() {
    }

    /** Nothing needs loading, so the SDK is ready at once. */
    public static void sdkInitialize(Context applicationContext) {
    }

    public static void sdkInitialize(Context applicationContext, InitializeCallback callback) {
        sdkInitialize(applicationContext);
        if (callback != null) {
            callback.onInitialized();
        }
    }
}
