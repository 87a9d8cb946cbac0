// Stand-in for the Facebook SDK's MessageDialog (service SDK not run here): hands the link to Messenger.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public final class MessageDialog {

    static final String MESSENGER_PACKAGE = "com.facebook.orca";

    private MessageDialog() {
    }

    public static void show(Activity activity, ShareLinkContent content) {
        activity.startActivity(ShareDialog.sendIntent(content, MESSENGER_PACKAGE));
    }
}
