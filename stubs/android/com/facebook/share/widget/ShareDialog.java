// Stand-in for the Facebook SDK's ShareDialog (service SDK not run here): hands the link to the Facebook app.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private ShareDialog() {
    }

    public static void show(Activity activity, ShareLinkContent content) {
        activity.startActivity(sendIntent(content, FACEBOOK_PACKAGE));
    }

    /** A plain text share of the quote and the link, addressed to the given Facebook app. */
    static Intent sendIntent(ShareLinkContent content, String packageName) {
        StringBuilder text = new StringBuilder();
        if (content.getQuote() != null && !content.getQuote().isEmpty()) {
            text.append(content.getQuote().trim());
        }
        if (content.getContentUrl() != null) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(content.getContentUrl());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        return intent;
    }
}
