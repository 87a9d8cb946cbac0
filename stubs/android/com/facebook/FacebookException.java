// Stand-in for the Facebook SDK's FacebookException (service SDK not run here): a Facebook call failed.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
