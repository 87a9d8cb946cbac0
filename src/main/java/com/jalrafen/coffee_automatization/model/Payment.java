/*
 * Maps payment details to and from JSON under the keys type_id, wallet, binding_id, client_id and
 * return_url. It only stores values and applies no rules of its own.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * How an order or subscription is paid: the payment type id, the part paid from the wallet and,
 * for a saved card, its binding.
 */
@JsonObject
public class Payment {
    @JsonField(name = "type_id")
    private int typeID;

    /**
     * A money amount held as a double; unlike the String fields it can never be null and defaults
     * to 0 when never set.
     */
    @JsonField(name = "wallet")
    private double wallet;

    /**
     * Null unless set; nothing here ties it to the type id.
     */
    @JsonField(name = "binding_id")
    private String bindingID;

    @JsonField(name = "client_id")
    private String clientID;

    @JsonField(name = "return_url")
    private String returnURL;

    public Payment() {
    }

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public double getWallet() {
        return wallet;
    }

    public void setWallet(double wallet) {
        this.wallet = wallet;
    }

    public String getBindingID() {
        return bindingID;
    }

    public void setBindingID(String bindingID) {
        this.bindingID = bindingID;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getReturnURL() {
        return returnURL;
    }

    public void setReturnURL(String returnURL) {
        this.returnURL = returnURL;
    }
}
