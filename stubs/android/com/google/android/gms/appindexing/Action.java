// Stand-in for Play services App Indexing's Action (device SDK not run here): a user action on an app page.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    private final String type;
    private final String title;
    private final Uri url;

    private Action(String type, String title, Uri url) {
        this.type = type;
        this.title = title;
        this.url = url;
    }

    public static Action newAction(String type, String title, Uri url) {
        return new Action(type, title, url);
    }

    @Override
    public String toString() {
        return type + " \"" + title + "\" " + url;
    }
}
