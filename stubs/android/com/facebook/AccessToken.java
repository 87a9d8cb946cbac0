// Stand-in for the Facebook SDK's AccessToken (service SDK not run here): a login token; no login happens here.
package com.facebook;

public final class AccessToken {

    private AccessToken() {
    }
}
