package com.jalrafen.alfabankpayment.model;

/**
 * Order status after the card page: errorCode 0 means the card was bound, and then pan,
 * expiration and bindingId describe it.
 */
public class Status {

    private int errorCode;
    private String pan;
    private String expiration;
    private String bindingId;

    public int getErrorCode() {
        return errorCode;
    }

    public String getPan() {
        return pan;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getBindingId() {
        return bindingId;
    }
}
