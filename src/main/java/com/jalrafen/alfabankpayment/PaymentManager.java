/*
 * Runs a card-binding flow against a payment gateway and keeps bound cards on the device in
 * SecurePreferences, keyed by card PAN. bindCard registers an order and opens PaymentActivity. The
 * host activity passes the result to onActivityResult, which checks the order status, stores the
 * card, reverses the order and then reports success. unbindCard sends one request and removes the
 * stored card when it succeeds. One singleton shares a Volley queue, a progress dialog and static
 * endpoint settings. getInstance must run first, and the host must also pass on its
 * onActivityResult and onDestroy calls.
 */
package com.jalrafen.alfabankpayment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalrafen.alfabankpayment.activity.PaymentActivity;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.alfabankpayment.model.Status;
import com.jalrafen.alfabankpayment.model.response.CodeResponse;
import com.jalrafen.alfabankpayment.model.response.RegistrationResponse;
import com.jalrafen.alfabankpayment.network.CheckStatusRequest;
import com.jalrafen.alfabankpayment.network.RegistrationRequest;
import com.jalrafen.alfabankpayment.network.ResetRequest;
import com.jalrafen.alfabankpayment.network.UnbindRequest;
import com.jalrafen.alfabankpayment.util.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

public class PaymentManager {

    /**
     * Callbacks for both flows. The *Error variants carry a message taken from a string resource
     * when the gateway returns a non-zero error code. The *NetworkError variants carry the Volley
     * transport failure.
     */
    public interface AlfaBankListener {
        void onBindError(String errorMsg);

        void onBindNetworkError(VolleyError error);

        void onBindSuccess(Card card);

        void onUnbindError(String errorMsg);

        void onUnbindNetworkError(VolleyError error);

        void onUnbindSuccess(Card card);
    }




    /**
     * startActivityForResult in bindCard uses this code, and onActivityResult handles only results
     * with the same code.
     */
    private static final int REQUEST_CODE_BIND = 0;
    /**
     * Every request in a flow carries that flow's tag, so cancelAll drops the whole pending chain
     * for bind or unbind.
     */
    private static final String TAG_BIND = "bind";
    private static final String TAG_UNBIND = "unbind";
    /**
     * bindCard and getCards/addCard/removeCard all open the store with this name and key, so they
     * share the same stored entries.
     */
    private static final String PREF_PAYMENT = "pref_payment";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * These settings are static, and every getInstance call overwrites them, so the last caller's
     * values apply to all later requests.
     */
    private static String NAMESPACE;
    private static String HEADER;
    private static String REQUEST_REGISTER;
    private static String REQUEST_STATUS;
    private static String REQUEST_REVERSE;
    private static String REQUEST_UNBIND;

    private static PaymentManager manager;
    private Activity activity;
    private RequestQueue queue;
    private ProgressDialog progressDialog;

    /**
     * This no-op default lets every callback site call the listener before setAlfaBankListener
     * without checking for null.
     */
    private AlfaBankListener listener = new AlfaBankListener() {
        @Override
        public void onBindError(String errorMsg) {

        }

        @Override
        public void onBindNetworkError(VolleyError error) {

        }

        @Override
        public void onBindSuccess(Card card) {

        }

        @Override
        public void onUnbindError(String errorMsg) {

        }

        @Override
        public void onUnbindNetworkError(VolleyError error) {

        }

        @Override
        public void onUnbindSuccess(Card card) {

        }
    };

    /**
     * Only the first call builds the singleton and its queue, so the queue stays tied to the first
     * activity. Every call replaces the current activity and all static request settings.
     */
    public static PaymentManager getInstance(String REQUEST_REGISTER, String REQUEST_STATUS,
                                             String REQUEST_REVERSE, String REQUEST_UNBIND,
                                             String HEADER, Activity activity, String
                                                     NAMESPACE) {
        if (manager == null) {
            manager = new PaymentManager();
            manager.queue = Volley.newRequestQueue(activity);
            manager.progressDialog = new ProgressDialog(activity);
        }

        PaymentManager.REQUEST_REGISTER = REQUEST_REGISTER;
        PaymentManager.REQUEST_STATUS = REQUEST_STATUS;
        PaymentManager.REQUEST_REVERSE = REQUEST_REVERSE;
        PaymentManager.REQUEST_UNBIND = REQUEST_UNBIND;
        PaymentManager.HEADER = HEADER;
        manager.activity = activity;
        PaymentManager.NAMESPACE = NAMESPACE;
        return manager;
    }

    public void setAlfaBankListener(AlfaBankListener listener) {
        this.listener = listener;
    }

    public void unbindCard(final Card card) {
        // Cancels any unbind still pending before a new one starts.
        queue.cancelAll(TAG_UNBIND);
        // Progress dialog
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getString(R.string.bind_card_cancel));
        // Shows the dialog only while the activity is not finishing. The request is still sent
        // either way.
        if (!activity.isFinishing())
            progressDialog.show();

        // Perform request
        UnbindRequest request = new UnbindRequest(REQUEST_UNBIND, HEADER, card.getBindingId(),
                new Response.Listener<CodeResponse>() {
                    @Override
                    public void onResponse(CodeResponse response) {
                        progressDialog.hide();

                        // success
                        if (response.getErrorCode() == 0) {
                            //Remove from list
                            removeCard(card, activity);
                            listener.onUnbindSuccess(card);
                        } else { // fail
                            // The server's error code is not passed on. The listener only gets a
                            // fixed resource message.
                            listener.onUnbindError(
                                    activity.getString(R.string.unbind_card_cancel));
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                listener.onUnbindNetworkError(error);
            }
        }, NAMESPACE);
        // Tagging the request lets onDestroy or the next unbindCard cancel it.
        request.setTag(TAG_UNBIND);
        queue.add(request);
    }

    /**
     * Acts only when the result data is non-null, has the "alfa" extra and uses REQUEST_CODE_BIND.
     * Any other result from the host is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying the "alfa" extra are handled here
        if (data != null && data.hasExtra("alfa")) {
            // if we're here from PaymentActivity
            if (requestCode == REQUEST_CODE_BIND) {
                // Result codes other than OK and CANCELED are dropped without any callback.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The order id arrives in the "order_id" extra of the result data and
                        // starts the status-check step.
                        checkOrderStatusForBinding(data.getStringExtra("order_id"));
                        break;

                    case Activity.RESULT_CANCELED:
                        listener.onBindError(
                                activity.getString(R.string.bind_card_cancel));
                        break;
                }
            }
        }
    }

    /**
     * The host should call this when it is destroyed. An exception from dismiss is printed and
     * swallowed, so the request cancelling below still runs.
     */
    public void onDestroy() {
        if (progressDialog != null)
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        if (queue != null) {
            queue.cancelAll(TAG_BIND);
            queue.cancelAll(TAG_UNBIND);

        }
    }

    /**
     * Perform card linking.
     * Registers an order in the payment gateway and opens the payment form.
     *
     * @param orderNumber - your order number
     */
    public void bindCard(String orderNumber) {
        // Cancels any bind chain still pending (registration, status check or reverse) before a
        // new one starts.
        queue.cancelAll(TAG_BIND);
        // progress dialog
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getString(R.string.register_payment));
        // The request below also sends the current time in whole seconds as a string. For example,
        // 1700000000123 ms gives "1700000000".
        progressDialog.show();

        // perform request
        RegistrationRequest request = new RegistrationRequest(REQUEST_REGISTER, HEADER, orderNumber, "alpha-payment://return-page",
                Long.toString(System.currentTimeMillis() / 1000L),
                100, new Response.Listener<RegistrationResponse>() {
            @Override
            public void onResponse(RegistrationResponse response) {
                // fail
                if (response.getErrorCode() != 0) {
                    // A non-zero error code ends the flow here, and the payment form is never
                    // opened.
                    progressDialog.hide();
                    listener.onBindError(
                            activity.getString(R.string.register_payment_failure));
                    return;
                }

                // success
                Intent intent = new Intent(activity, PaymentActivity.class);
                // PaymentActivity receives the form URL and order id. onActivityResult later reads
                // "order_id" back from the result data.
                intent.putExtra("form_url", response.getFormUrl());
                intent.putExtra("order_id", response.getOrderId());
                // The result comes back with REQUEST_CODE_BIND, and the host then has to pass it
                // to onActivityResult.
                activity.startActivityForResult(intent, REQUEST_CODE_BIND);
                progressDialog.hide();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                listener.onBindNetworkError(error);
            }
        }, NAMESPACE);
        request.setTag(TAG_BIND);
        queue.add(request);
    }

    /**
     * Parses every stored string as Card JSON, in the order getAll returns them. An empty store
     * gives an empty list.
     */
    public static List<Card> getCards(Context context) {
        Gson gson = new GsonBuilder().create();
        List<String> cardsAsString = new SecurePreferences(context, PREF_PAYMENT,
                SECRET_KEY, false).getAll();
        List<Card> list = new ArrayList<>();
        for(String obj : cardsAsString) {
            list.add(gson.fromJson(obj, Card.class));
        }
        return list;
    }

    /**
     * The entry is keyed by PAN, so storing a card whose PAN is already stored overwrites the
     * earlier entry.
     */
    public static void addCard(Card card, Context context) {
        Gson gson = new GsonBuilder().create();
        new SecurePreferences(context, PREF_PAYMENT,
                SECRET_KEY, false).put(card.getPan(), gson.toJson(card));
    }

    /**
     * Removes by PAN, so whichever stored card has that PAN is deleted.
     */
    public static void removeCard(Card card, Context context) {
        new SecurePreferences(context, PREF_PAYMENT,
                SECRET_KEY, false).removeValue(card.getPan());
    }

    /**
     * Second bind step. It reuses the dialog created in bindCard and only changes its message.
     */
    private void checkOrderStatusForBinding(final String orderId) {
        // progress dialog
        progressDialog.setMessage(activity.getString(R.string.check_payment_status));
        progressDialog.show();

        // perform request
        CheckStatusRequest request = new CheckStatusRequest(REQUEST_STATUS, HEADER, orderId, new Response.Listener<Status>() {

            @Override
            public void onResponse(Status response) {
                // if fail
                if (response.getErrorCode() != 0) {
                    // A failed status check stores nothing and skips the reverse step.
                    progressDialog.hide();
                    listener.onBindError(
                            activity.getString(R.string.check_payment_status_failure));
                    return;
                }

                // if success
                final Card card = new Card("", response.getPan(), response.getExpiration(),
                        response.getBindingId());

                // Add card to list
                addCard(card, activity);

                // The card is already stored at this point, so if the reverse fails, the card
                // still shows up in getCards while the listener gets onBindError.
                resetOrderForBinding(orderId, card);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                listener.onBindNetworkError(error);
            }
        }, NAMESPACE);
        // The same bind tag lets the whole chain be cancelled together.
        request.setTag(TAG_BIND);
        queue.add(request);
    }

    /**
     * Since card was successfully linked to current account, reverse current order
     *
     * @param orderId - order id
     */
    private void resetOrderForBinding(String orderId, final Card card) {
        // Third bind step. onBindSuccess fires only after the reverse returns error code 0.
        progressDialog.setMessage(activity.getString(R.string.reset_payment));
        progressDialog.show();
        ResetRequest request = new ResetRequest(REQUEST_REVERSE, HEADER, orderId, new Response.Listener<CodeResponse>() {
            @Override
            public void onResponse(CodeResponse response) {
                progressDialog.hide();
                // fail
                if (response.getErrorCode() != 0) {
                    listener.onBindError(
                            activity.getString(R.string.reset_payment_failure));
                    return;
                }

                // success
                listener.onBindSuccess(card);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                listener.onBindNetworkError(error);
            }
        }, NAMESPACE);
        // Shares the bind tag so onDestroy or a new bindCard cancels it too.
        request.setTag(TAG_BIND);
        queue.add(request);
    }

}
