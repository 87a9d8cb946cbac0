package com.jalrafen.alfabankpayment.model.response;

/**
 * Reply of the reverse and unbind calls; errorCode 0 means success.
 */
public class CodeResponse {

    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
