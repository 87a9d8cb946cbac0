// Stand-in for Firebase's FirebaseApp (the real messaging needs the real Play services): the initialised default app.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public final class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        defaultApp = new FirebaseApp(options);
        Log.d("FirebaseApp", "Default app initialised: " + options);
        return defaultApp;
    }
}
