package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The answer to sending a gift: on success the text of the SMS to send to the recipient,
 * otherwise a description of the error.
 */
@JsonObject
public class GiftResponse {
    @JsonField(name = "success")
    private boolean success;

    @JsonField(name = "sms_text")
    private String smsText;

    @JsonField(name = "description")
    private String description;

    public GiftResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getSmsText() {
        return smsText;
    }

    public void setSmsText(String smsText) {
        this.smsText = smsText;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
