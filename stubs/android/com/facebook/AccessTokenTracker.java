// Stand-in for the Facebook SDK's AccessTokenTracker (service SDK not run here): no login happens, so the token never changes.
package com.facebook;

public abstract class AccessTokenTracker {

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
    }
}
