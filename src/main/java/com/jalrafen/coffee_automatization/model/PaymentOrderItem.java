package com.jalrafen.coffee_automatization.model;

import android.view.View;

import com.jalrafen.alfabankpayment.model.Card;

/**
 * A row of the payment chooser: its row type (0 saved card, 1 cash, 2 add card, 3 add PayPal,
 * 4 linked PayPal, 5 card to the courier, 8 custom, 10 card on the spot), the card for type 0 and
 * what a tap does.
 */
public class PaymentOrderItem {
    private int type;
    private Card card;
    private View.OnClickListener onClickListener;

    public PaymentOrderItem(int type, Card card, View.OnClickListener onClickListener) {
        this.type = type;
        this.card = card;
        this.onClickListener = onClickListener;
    }

    public int getType() {
        return type;
    }

    public Card getCard() {
        return card;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    @Override
    public String toString() {
        return "PaymentOrderItem{type=" + type + ", card=" + (card == null ? "null" : card.getPan()) + '}';
    }
}
