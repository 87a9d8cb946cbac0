package com.jalrafen.alfabankpayment.util;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Define enum for credit card type
 */

public enum CardType implements Serializable {
    /**
     * Order matters: getCardType returns the first match in declaration order, so a narrower
     * prefix must come before a broader one. Visa Electron sits above Visa because "^4" matches
     * every number starting with 4.
     */
    VISA_ELECTRON("Visa Electron", "^(4026|417500|4405|4508|4844|4913|4917)"),

    VISA("Visa", "^4"),

    MAESTRO("Maestro", "^(5018|5020|5038|5612|5893|6304|6759|6761|6762|6763|0604|6390)"),
    MASTERCARD("MasterCard", "^5[1-5]"),
    AMERICAN_EXPRESS("American Express", "^(34|37)"),
    CHINA_UNIONPAY("China UnionPay", "^(62|88)"),

    DINERS_CLUB("Diners Club", "^(30[0-5]|2014|2149|309|36|3[8-9]|54|55)"),
    DISCOVER_CARD("Discover Card", "^(6011|622|64[4-9]|65)"),

    INTERPAYMENT("InterPayment", "^636"),
    INSTAPAYMENT("InstaPayment", "^63[7-9]"),
    JCB("JCB", "^(352[8-9]|35[3-8][0-9])"),
    DANKORT("Dankort", "^5019"),

    /**
     * Catch-all for any number starting with a digit. getCardType still returns UNKNOWN when
     * nothing matches, e.g. for an empty or non-numeric string.
     */
    UNKNOWN("Unknown", "^[0-9]");


    /**
     * type friendly name
     */
    private String type;
    /**
     * credit card regex
     */
    private Pattern pattern;

    /**
     * @param type    friendly name of credit card type
     * @param pattern credit card regex
     */
    CardType(String type, String pattern) {
        this.type = type;
        this.pattern = Pattern.compile(pattern);
    }

    /**
     * @return pattern of this card type
     */
    protected Pattern getPattern() {
        return this.pattern;
    }

    /**
     * Returns the first card type whose prefix pattern matches the given number.
     *
     * @param cardNumber card number, possibly masked with '*'
     * @return matching card type, or UNKNOWN
     */

    public static CardType getCardType(String cardNumber) {
        //  removing all * symbols
        cardNumber = cardNumber.replace("*", "");
        // Masking is stripped first, so "4026****1234" is tested as "40261234" and matches Visa
        // Electron. A null number throws before this loop.
        for (CardType cardType : CardType.values()) {
            Pattern pattern = cardType.getPattern();
            Matcher matcher = pattern.matcher(cardNumber);
            // With a ^-anchored pattern, find() checks only the prefix; the remaining digits are
            // never validated.
            if (matcher.find()) {
                return cardType;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return this.type;
    }


}
