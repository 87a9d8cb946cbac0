package com.jalrafen.alfabankpayment.model.response;

/**
 * Reply of the order registration: errorCode 0 means success, formUrl is the bank's card page and
 * orderId the bank's order.
 */
public class RegistrationResponse {

    private int errorCode;
    private String formUrl;
    private String orderId;

    public int getErrorCode() {
        return errorCode;
    }

    public String getFormUrl() {
        return formUrl;
    }

    public String getOrderId() {
        return orderId;
    }
}
