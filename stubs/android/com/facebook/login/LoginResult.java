// Stand-in for the Facebook SDK's LoginResult (service SDK not run here): a successful login; none happens here.
package com.facebook.login;

public final class LoginResult {

    private LoginResult() {
    }
}
