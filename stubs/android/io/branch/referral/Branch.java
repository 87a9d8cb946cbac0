// Stand-in for Branch deep linking (service SDK not run here): sessions open with no referring link.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static final Branch INSTANCE = new Branch();

    private Branch() {
    }

    public static Branch getAutoInstance(Context context) {
        return INSTANCE;
    }

    /** No Branch service is reached, so the key is not needed. */
    public static Branch getInstance(Context context, String branchKey) {
        return INSTANCE;
    }

    /**
     * No Branch link can be resolved here, so the listener gets empty referring parameters and no
     * error, on the main thread after the current work, as for an organic open.
     */
    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onInitFinished(new JSONObject(), null);
            }
        });
        return true;
    }
}
