package com.jalrafen.coffee_automatization.callback;

public interface PermissionCallback {
    /**
     * Called with the request code when the permission was not asked for.
     */
    void onPermissionNotAsked(int requestCode);
}
