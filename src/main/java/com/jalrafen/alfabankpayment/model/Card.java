package com.jalrafen.alfabankpayment.model;

import com.jalrafen.alfabankpayment.util.CardType;

/**
 * A bound card as PaymentManager stores it (Gson JSON in SecurePreferences, keyed by PAN). The
 * PAN is the masked number the bank returns, e.g. "411111**1111".
 */
public class Card {

    private String clientId;
    private String pan;
    private String expiration;
    private String bindingId;
    private boolean isDefault;

    public Card(String clientId, String pan, String expiration, String bindingId) {
        this.clientId = clientId;
        this.pan = pan;
        this.expiration = expiration;
        this.bindingId = bindingId;
    }

    public String getClientId() {
        return clientId;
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

    public boolean isDefault() {
        return isDefault;
    }

    public CardType getCardType() {
        return CardType.getCardType(pan == null ? "" : pan);
    }

    /**
     * The PAN in groups of four: "411111**1111" gives "4111 11** 1111".
     */
    public String getPrettyPan() {
        if (pan == null) return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < pan.length(); i++) {
            if (i > 0 && i % 4 == 0) builder.append(' ');
            builder.append(pan.charAt(i));
        }
        return builder.toString();
    }

    /**
     * The bank sends the expiry as yyyyMM ("202512"), shown as MM/yy ("12/25"). Any other form is
     * shown unchanged.
     */
    public String getPrettyExpiration() {
        if (expiration == null) return "";
        if (expiration.length() == 6 && expiration.matches("\\d{6}")) {
            return expiration.substring(4, 6) + "/" + expiration.substring(2, 4);
        }
        return expiration;
    }
}
