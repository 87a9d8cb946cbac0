/*
 * Handles the server reply to removing the card at a fixed list position in CardsActivity. An
 * error only dismisses the progress dialog. Success removes the card from PaymentManager's stored
 * list, rebuilds the activity's list and sends an analytics event. It then sets the stored payment
 * type to -1, shows a toast and dismisses the dialog.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.callback.StripeCallback;

import org.json.JSONObject;

class RemoveCardCallback implements StripeCallback {

    final CardsActivity activity;
    final ProgressDialog progressDialog;
    /**
     * Index into PaymentManager.getCards, read only when the success reply arrives.
     */
    final int position;

    RemoveCardCallback(CardsActivity activity,
                       ProgressDialog progressDialog, int position) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.position = position;
    }

    @Override
    public void errorResponse(boolean needException, VolleyError volleyError) {
        progressDialog.dismiss();
    }

    @Override
    public void successResponse(boolean onItemClick, JSONObject response) {

        // The card is looked up again at reply time, so the card list must not have changed order
        // or size since the removal was requested.
        PaymentManager.removeCard(PaymentManager.getCards(
                activity.mContext).get(position),
                activity.mContext);

        activity.listViewSetup();
        AnalyticsTracker.sendEvent(activity.mContext,
                R.string.cardsScreen,
                "remove_card_success", "stripe");

        PaymentTypesData.setPayment(activity.mContext, -1);
        Toast.makeText(
                activity.getApplicationContext(),
                activity.mContext.getString(R.string.card_unbind_success),
                Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
    }
}
