/*
 * Shows an alert dialog listing the payment methods a customer can pick for an order, built from
 * an int array of payment codes passed as arguments or from a fixed default order. Each code is
 * checked against flags in PaymentTypesData, the delivery id in UserData and fromAbonement, and
 * becomes a PaymentOrderItem that carries its own click action. Tapping a row runs that action,
 * which usually stores the chosen type in PaymentTypesData, sends analytics and hands the root
 * view to the RequestValidateListener; then the dialog closes. The listener has to be set before
 * onCreate, because the PaymentManager used to bind new cards is fetched from it there.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.ChoosePaymentAdapter;
import com.jalrafen.coffee_automatization.analytics.AnalyticsAWS;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.PaymentOrderItem;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class PaymentChooseDialogFragment extends DialogFragment {

    public static final String TAG = "PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG";
    /**
     * Puts the PayPal SDK configuration in its live environment rather than a sandbox.
     */
    private static final String CONFIG_ENVIRONMENT = "live";

    /** OrderFragment's code for the PayPal consent, whose result its activity hands on to it. */
    private static final int REQUEST_CODE_FUTURE_PAYMENT = 1310;
    /**
     * Bundle key for the int array of payment codes that onCreateDialog reads.
     */
    private static final String PAYMENT_ID_KEY = "PAYMENT_ID";
    private Context context;
    private PaymentManager manager;

    private PayPalConfiguration config;
    private ListView listView;
    private ChoosePaymentAdapter paymentAdapter;
    private View rootView;
    /**
     * When true, hides the cash, both PayPal and card-to-courier rows; saved cards, binding a new
     * card, custom type and card on the spot do not check it.
     */
    private boolean fromAbonement;
    /**
     * Placeholder listener whose methods do nothing and whose getPaymentManager returns null, kept
     * until setCallback replaces it.
     */
    private RequestValidateListener callback = new RequestValidateListener() {
        @Override
        public void requestValidateDialog(View rootView) {

        }

        @Override
        public void bindError(String error) {

        }

        @Override
        public PaymentManager getPaymentManager() {
            return null;
        }
    };

    /**
     * With no arguments, onCreateDialog falls back to the default code order of getPaymentTypes().
     */
    public static PaymentChooseDialogFragment newInstance() {
        PaymentChooseDialogFragment fragment = new PaymentChooseDialogFragment();
        return fragment;
    }

    /**
     * Rows appear in the order of this array, and each code still has to pass its checks in
     * getPaymentTypes(int[]).
     */
    public static PaymentChooseDialogFragment newInstance(int[] paymentType) {
        Bundle arguments = new Bundle();
        arguments.putIntArray(PAYMENT_ID_KEY, paymentType);
        PaymentChooseDialogFragment fragment = new PaymentChooseDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The manager is read only once, here, so a listener given through setCallback after
        // onCreate changes the other callbacks but not the manager the bind-card row calls.
        manager = callback.getPaymentManager();
        // Built up front so the unlinked-PayPal row can pass it to PayPalFuturePaymentActivity;
        // the client id and merchant name come from string resources.
        config = new PayPalConfiguration()
                .environment(CONFIG_ENVIRONMENT)
                .clientId(getString(R.string.paypal_key))
                .merchantName(getString(R.string.appName))
                .merchantPrivacyPolicyUri(Uri.parse(Constants.PAYPAL_PRIVACY_POLICY))
                .merchantUserAgreementUri(Uri.parse(Constants.PAYPAL_USER_AGREEMENT));
    }

    public void setCallback(RequestValidateListener listener) {
        this.callback = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        rootView = getActivity().getLayoutInflater().inflate(R.layout.listview_frame_layout, null);
        listView = rootView.findViewById(R.id.listView);
        // The adapter starts empty and also receives the currently stored payment type; it is
        // filled just below from the arguments or the defaults.
        paymentAdapter = new ChoosePaymentAdapter(context, new ArrayList<PaymentOrderItem>(), PaymentTypesData.getPayment(context));
        Helper.logError("get arguments is null = ", "" + (getArguments() == null));
        List<PaymentOrderItem> paymentItems = (getArguments() == null) ? getPaymentTypes() :
                getPaymentTypes(getArguments().getIntArray(PAYMENT_ID_KEY));
        paymentAdapter.addAll(paymentItems);
        listView.setAdapter(paymentAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row carries its own action, so this handler needs no knowledge of payment
                // codes; the list is refreshed and the dialog dismissed after every tap, even when
                // the action stopped early on a name or phone check.
                PaymentOrderItem orderItem = (PaymentOrderItem) parent.getAdapter().getItem(position);
                View.OnClickListener listener = orderItem.getOnClickListener();
                listener.onClick(view);
                paymentAdapter.notifyDataSetChanged();
                dismiss();
            }
        });
        dialog.setView(rootView);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Turns each code into zero or more rows, in the order given. A code whose flag or delivery
     * condition fails adds nothing, codes with no case in the switch are skipped, and a repeated
     * code adds its rows again.
     */
    private List<PaymentOrderItem> getPaymentTypes(int[] paymentType) {
        List<PaymentOrderItem> list = new ArrayList<>();
        for (int payment : paymentType) {
            switch (payment) {
                case 0: // saved cards
                    // One row per saved card returned by PaymentManager; with card payments
                    // switched off, or with no saved cards, this code adds nothing.
                    if (PaymentTypesData.getCardFlag(context)) {
                        final List<Card> cards = PaymentManager.getCards(context);
                        for (int i = 0; i < cards.size(); i++) {
                            // Final copy of the loop index, captured by the click handler so that
                            // a tap picks the same card the row was built for.
                            final int cardIndex = i;
                            list.add(new PaymentOrderItem(0, cards.get(i), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsTracker.sendEvent(PaymentChooseDialogFragment.this.context, R.string.orderScreen, "payment_popup_selected", cards.get(cardIndex).getCardType().toString() + "_card");
                                    PaymentTypesData.setPayment(context, PaymentTypesData.CARD_TYPE);
                                    // The card's PAN is stored as the last card, which records
                                    // which saved card goes with the CARD_TYPE choice.
                                    PaymentTypesData.setLastCard(context, cards.get(cardIndex).getPan());
                                    callback.requestValidateDialog(PaymentChooseDialogFragment.this.rootView);
                                }
                            }));
                        }
                    }
                    break;
                case 1: // cash
                    // Cash needs its flag and is left out when fromAbonement is set.
                    if (PaymentTypesData.getCashFlag(context) && !fromAbonement) {
                        list.add(new PaymentOrderItem(1, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PaymentTypesData.setPayment(context, PaymentTypesData.CASH_TYPE);
                                AnalyticsAWS.createEvent("PaymentTypeSelected").addAttribute("payment_type", "cash").record();
                                AnalyticsTracker.sendEvent(context, R.string.orderScreen, "payment_popup_selected", "cash");
                                callback.requestValidateDialog(PaymentChooseDialogFragment.this.rootView);
                            }
                        }));
                    }
                    break;
                case 2: // bind a new card
                    if (PaymentTypesData.getCardFlag(context)) {
                        list.add(new PaymentOrderItem(2, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Name and phone are checked before binding starts; when both are
                                // empty, one combined message goes to bindError instead of two
                                // separate ones.
                                FragmentActivity activity = getActivity();
                                String name = UserData.getUserName(activity);
                                String phone = UserData.getUserPhone(activity);
                                if (TextUtils.isEmpty(name) && TextUtils.isEmpty(phone)) {
                                    AnalyticsTracker.sendEvent(activity, R.string.orderScreen, "add_card_submit", "false");
                                    callback.bindError(getString(R.string.needNameAndPhone));
                                    return;
                                }
                                if (TextUtils.isEmpty(name)) {
                                    AnalyticsTracker.sendEvent(activity, R.string.orderScreen, "add_card_submit", "false");
                                    callback.bindError(getString(R.string.needName));
                                    return;
                                }
                                if (TextUtils.isEmpty(phone)) {
                                    AnalyticsTracker.sendEvent(activity, R.string.orderScreen, "add_card_submit", "false");
                                    callback.bindError(getString(R.string.needPhone));
                                    return;
                                }

                                Helper.logError("PaymentChooseDialog", UserData.getClientID(context));
                                // Card binding is started with the client id from UserData, and
                                // analytics are sent only after this call returns.
                                manager.bindCard(UserData.getClientID(context));

                                AnalyticsAWS.createEvent("PaymentTypeSelected").addAttribute("payment_type", "card").record();
                                AnalyticsTracker.sendEvent(context, R.string.orderScreen, "add_card_submit", "");
                            }
                        }));
                    }
                    break;
                case 3: // PayPal not linked yet
                    // Shown only while PayPal is enabled and not yet linked; case 4 needs the
                    // linked state, so for one stored state the two PayPal codes never both add a
                    // row.
                    if (PaymentTypesData.getPayPalFlag(context) && !fromAbonement && !PaymentTypesData.getHavePayPal(context)) {
                        list.add(new PaymentOrderItem(3, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(PaymentChooseDialogFragment.this.context, PayPalFuturePaymentActivity.class);

                                // The configuration goes under the extra key the PayPal SDK reads.
                                // Started on the activity, since this dialog is dismissed at once:
                                // the result reaches OrderFragment with REQUEST_CODE_FUTURE_PAYMENT.
                                intent.putExtra("com.paypal.android.sdk.paypalConfiguration", PaymentChooseDialogFragment.this.config);

                                getActivity().startActivityForResult(intent, REQUEST_CODE_FUTURE_PAYMENT);
                            }
                        }));
                    }
                    break;
                case 4: // linked PayPal
                    // Choosing linked PayPal only stores PAYPAL_TYPE and asks for validation;
                    // unlike the other rows it sends no analytics.
                    if (PaymentTypesData.getPayPalFlag(context) && PaymentTypesData.getHavePayPal(context) && !fromAbonement) {
                        list.add(new PaymentOrderItem(4, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PaymentTypesData.setPayment(context, PaymentTypesData.PAYPAL_TYPE);
                                callback.requestValidateDialog(PaymentChooseDialogFragment.this.rootView);
                            }
                        }));
                    }
                    break;
                case 5: // card to the courier
                    // Needs a delivery id other than 0 and 1, the opposite of case 10: with
                    // delivery id 3 only this row can appear, with delivery id 1 only card on the
                    // spot can.
                    if (PaymentTypesData.getCardCourierFlag(context) && !fromAbonement &&
                            UserData.getDeliveryId(getActivity()) != 1 &&
                            UserData.getDeliveryId(getActivity()) != 0) {
                        list.add(new PaymentOrderItem(5, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PaymentTypesData.setPayment(context, PaymentTypesData.CARD_COURIER_TYPE);
                                AnalyticsAWS.createEvent("PaymentTypeSelected").addAttribute("payment_type", "card_courier").record();
                                AnalyticsTracker.sendEvent(context, R.string.orderScreen, "payment_popup_selected", "cash");
                                callback.requestValidateDialog(PaymentChooseDialogFragment.this.rootView);
                            }
                        }));
                    }
                    break;
                case 8: // custom payment type
                    // Hidden only when the delivery id is 2 and the custom title equals this fixed
                    // label, ignoring case; any other delivery id or title keeps the row.
                    if (PaymentTypesData.getCustomTypeFlag(context) &&
                            (UserData.getDeliveryId(getActivity()) != 2 ||
                                    !PaymentTypesData.getCustomTypeTitle(context).equalsIgnoreCase("Картой на месте"))) {
                        list.add(new PaymentOrderItem(8, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PaymentTypesData.setPayment(context, PaymentTypesData.CUSTOM_TYPE);
                                AnalyticsAWS.createEvent("PaymentTypeSelected").addAttribute("payment_type", "custom_type").record();
                                AnalyticsTracker.sendEvent(context, R.string.orderScreen, "payment_popup_selected", "custom_type");
                                callback.requestValidateDialog(PaymentChooseDialogFragment.this.rootView);
                            }
                        }));
                    }
                    break;
                case 10: // card on the spot
                    // Needs delivery id 0 or 1, so it never shows in the same list as the
                    // card-to-courier row.
                    if (PaymentTypesData.getCardInPlaceFlag(context) &&
                            (UserData.getDeliveryId(getActivity()) == 1 ||
                                    UserData.getDeliveryId(getActivity()) == 0)) {
                        list.add(new PaymentOrderItem(10, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PaymentTypesData.setPayment(context, PaymentTypesData.CARD_IN_PLACE_TYPE);
                                AnalyticsAWS.createEvent("PaymentTypeSelected").addAttribute("payment_type", "card_in_place").record();
                                AnalyticsTracker.sendEvent(context, R.string.orderScreen, "payment_popup_selected", "cash");
                                callback.requestValidateDialog(PaymentChooseDialogFragment.this.rootView);
                            }
                        }));
                    }
                    break;
            }
        }
        return list;
    }

    private List<PaymentOrderItem> getPaymentTypes() {
        // The default order puts cash first and saved cards second; every code still goes through
        // the same flag checks.
        int[] array = new int[]{1, 0, 5, 2, 3, 4, 8, 10};

        return getPaymentTypes(array);
    }

    /**
     * Supplied by the host through setCallback: bindError receives the message when binding a card
     * is refused, getPaymentManager supplies the manager read in onCreate, and
     * requestValidateDialog receives the dialog's root view after a type is chosen.
     */
    public interface RequestValidateListener {
        void bindError(String error);

        PaymentManager getPaymentManager();

        void requestValidateDialog(View rootView);
    }
}
