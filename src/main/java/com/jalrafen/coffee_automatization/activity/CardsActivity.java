/*
 * Shows the user's saved payment cards in a list whose last row adds a card and whose other rows
 * offer removal after a confirmation dialog. Binding and unbinding go through a PaymentManager
 * obtained anew in each onResume. Its listener rebuilds the list, records analytics events and
 * shows a toast for every outcome. A card is bound only once the stored user name and phone are
 * both present; otherwise the user info dialog opens, optionally leading to phone confirmation and
 * SMS code checking. The dialog reports back through updateOrderButtonStateDialog, which then
 * starts binding. Both back paths store 4 through ActivitiesCommunicationData before leaving.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.CardsAdapter;
import com.jalrafen.coffee_automatization.analytics.AnalyticsAWS;
import com.jalrafen.coffee_automatization.cache.ActivitiesCommunicationData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.AskToConfirmDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.CheckSMSDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.UserInfoDialogFragment;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.ClientRequest;
import com.jalrafen.coffee_automatization.network.request.PhoneVerificationRequest;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONObject;

public class CardsActivity extends BaseAppCompatActivity implements UserInfoDialogFragment.UserInfoSetUpListener {

    /**
     * Set to this activity in onCreate and again in onResume; package-private so
     * RemoveCardCallback can use it as its context.
     */
    Context mContext;
    /**
     * Volley queue used for the phone verification and client requests sent from the dialogs.
     */
    private VolleyRequestQueue queue;

    /**
     * Request code checked in onActivityResult; a RESULT_OK for it rebuilds the card list instead
     * of forwarding the result.
     */
    public static final int STRIPE_CARD_ADDING = 2;

    /**
     * Assigned only in setUpPayment from onResume, so it stays null until the first onResume;
     * onDestroy and the click handlers rely on it being set by then.
     */
    PaymentManager manager;

    @Override
    public void onBackPressed() {
        // Written before super.onBackPressed finishes the activity; the home-arrow path writes the
        // same value, so both exits leave the same state.
        ActivitiesCommunicationData.setFromFragment(mContext, 4);
        super.onBackPressed();

        AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen, "back_pressed", "");
        // Called after finishing so the closing animation applies; the base class drops it on
        // devices whose manufacturer name contains asus.
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivitiesCommunicationData.setFromFragment(mContext, 4);
                // Goes to super rather than this.onBackPressed, so only back_arrow_pressed is sent
                // here and not back_pressed as well.
                super.onBackPressed();

                AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen, "back_arrow_pressed", "");
                overridePendingTransition(R.anim.stay, R.anim.right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        queue = VolleyRequestQueue.getInstance(mContext);
        AnalyticsTracker.sendScreen(mContext, R.string.cardsScreen);

        // The theme must provide an action bar: getSupportActionBar returns null otherwise and the
        // next line throws NullPointerException.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Must come before listViewSetup, which looks up R.id.listView in this layout.
        setContentView(R.layout.activity_cards);

        listViewSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContext = this;
        // Runs on every resume, so the PaymentManager and its listener are fetched and registered
        // again each time the screen comes back.
        setUpPayment();
    }

    @Override
    protected void onDestroy() {
        // The payment manager is released before the activity's own teardown.
        manager.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For a successful STRIPE_CARD_ADDING result the list is rebuilt behind a non-cancelable
        // progress dialog that is dismissed as soon as listViewSetup returns.
        if (requestCode == STRIPE_CARD_ADDING
                && resultCode == RESULT_OK){

            final ProgressDialog progressDialog = new ProgressDialog(this.mContext);
            progressDialog.setMessage(getString(R.string.card_binding));
            progressDialog.setCancelable(false);
            progressDialog.show();
            listViewSetup();
            progressDialog.dismiss();
        } else {
            try {
                // Any other result goes to super and then to the payment manager, which handles
                // its own request codes; an exception from either is printed and not rethrown.
                super.onActivityResult(requestCode, resultCode, data);
                manager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setUpPayment() {
        // PaymentManager.getInstance gets the register, status, reverse and unbind endpoints, a
        // user-agent value, this activity and the agent namespace.
        manager = PaymentManager.getInstance(Constants.REQUEST_REGISTER,
                Constants.REQUEST_STATUS, Constants.REQUEST_REVERSE, Constants.REQUEST_UNBIND, "User-agent", this, PrettyBaseRequest.NAMESPACE_AGENT);
        manager.setAlfaBankListener(new PaymentManager.AlfaBankListener() {
            @Override
            public void onBindSuccess(Card card) {
                // Rebuilding the list on bind success gives the ListView a fresh adapter before
                // the success toast appears.
                listViewSetup();
                AnalyticsAWS.createEvent("CardAdded")
                        .addAttribute("success", "true")
                        .record();
                Toast.makeText(getApplicationContext(), mContext.getString(R.string.card_bind_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBindError(String message) {
                AnalyticsAWS.createEvent("CardAdded")
                        .addAttribute("success", "false")
                        .record();
                Toast.makeText(getApplicationContext(), mContext.getString(R.string.card_bind_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBindNetworkError(VolleyError volleyError) {
                // TimeoutError gets the timeout message and NetworkError the no-internet message;
                // any other VolleyError, such as a server error, gets the generic bind error.
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), mContext.getString(R.string.timeout_card_error), Toast.LENGTH_SHORT).show();
                } else if (volleyError instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), mContext.getString(R.string.internet_card_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), mContext.getString(R.string.card_bind_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUnbindSuccess(Card card) {
                listViewSetup();
                AnalyticsAWS.createEvent("CardRemoved")
                        .addAttribute("success", "true")
                        .record();
                // After a removal the stored payment type is set to -1, as RemoveCardCallback also
                // does on its success path.
                PaymentTypesData.setPayment(mContext, -1);
                Toast.makeText(getApplicationContext(), mContext.getString(R.string.card_unbind_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindError(String message) {
                AnalyticsAWS.createEvent("CardRemoved")
                        .addAttribute("success", "false")
                        .record();
                Toast.makeText(getApplicationContext(), mContext.getString(R.string.card_unbind_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindNetworkError(VolleyError volleyError) {
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), mContext.getString(R.string.timeout_card_error), Toast.LENGTH_SHORT).show();
                } else if (volleyError instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), mContext.getString(R.string.internet_card_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), mContext.getString(R.string.card_unbind_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Package-private and final so RemoveCardCallback can call it; each call builds a new
     * CardsAdapter and attaches a new click listener.
     */
    final void listViewSetup(){
        CardsAdapter cardsAdapter = new CardsAdapter(this);

        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(cardsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // the last item adds a new card
                if (position == parent.getCount() - 1){

                    String userName = UserData.getUserName(mContext);
                    String userPhone = UserData.getUserPhone(mContext);

                    //if we do not have User definitions
                    if (userName.equals(getString(R.string.empty)) && userPhone.equals(getString(R.string.empty))){
                        Helper.toast(CardsActivity.this, getString(R.string.needNameAndPhone));
                        namePhoneDialog();
                    }
                    else if (userName.equals(getString(R.string.empty))){
                        Helper.toast(CardsActivity.this, getString(R.string.needName));
                        namePhoneDialog();
                    }
                    else if (userPhone.equals(getString(R.string.empty))){
                        Helper.toast(CardsActivity.this, getString(R.string.needPhone));
                        namePhoneDialog();
                    }
                    else{
                        // Binding runs asynchronously with the stored client ID; its result
                        // arrives through the AlfaBankListener set in setUpPayment.
                        manager.bindCard(UserData.getClientID(mContext));
                        AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen, "add_card_pressed", "");
                    }

                    return;
                }

                // Removal rows open a cancelable dialog whose message quotes the row's itemText.
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setCancelable(true);
                alertDialog.setMessage(getString(R.string.areYouSureCancelCard) + '\n'
                        + ((TextView) view.findViewById(R.id.itemText)).getText() + " ?");

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.noOrderButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list position is used directly as an index into
                        // PaymentManager.getCards, so list rows must keep the same order as that
                        // card list.
                        AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen, "remove_card_popup_canceled", PaymentManager.getCards(mContext).get(position).getCardType() + ", " + position);
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yesOrderButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen, "remove_card_popup_ok", PaymentManager.getCards(mContext).get(position).getCardType() + ", " + position);
                        AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen, "remove_card_pressed", "");

                        // With no cards left when OK is pressed the dialog just closes; otherwise
                        // the card at position is unbound and the result comes through
                        // onUnbindSuccess or an unbind error callback.
                        if (PaymentManager.getCards(mContext).size() == 0){
                            dialog.dismiss();
                        } else {
                            manager.unbindCard(PaymentManager.getCards(mContext).get(position));
                        }
                    }
                });
                alertDialog.show();

                // Button coloring comes after show() because AlertDialog.getButton returns null
                // until the dialog has been shown.
                AnalyticsTracker.sendEvent(mContext, R.string.cardsScreen, "remove_card_popup_show", PaymentManager.getCards(mContext).get(position).getCardType() + ", " + position);
                coloringButtonText(mContext, alertDialog.getButton(AlertDialog.BUTTON_POSITIVE), false);
                coloringButtonText(mContext, alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE), false);
            }
        });
    }

    /**
     * Chains dialogs: user info, then on phone confirm a prompt to send an SMS, then a
     * verification request, then the SMS code check; this activity is passed as the callback that
     * receives updateOrderButtonStateDialog.
     */
    private void namePhoneDialog() {
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "profile_click", "");
        AnalyticsTracker.sendScreen(mContext, R.string.userInfoScreen);

        UserInfoDialogFragment userInfoDialog = UserInfoDialogFragment.newInstance();
        userInfoDialog.setCallback(this);

        userInfoDialog.setOnPhoneConfirm(new UserInfoDialogFragment.PhoneConfirmationCallback() {
            @Override
            public void onPhoneConfirm(final String phone) {

                AskToConfirmDialogFragment confirmDialog = AskToConfirmDialogFragment.newInstance();
                confirmDialog.setOnPhoneConfirm(new AskToConfirmDialogFragment.SendSMSCallback() {

                    @Override
                    public void onSMSSend(final String phone) {

                        //get the request of verification and show progress
                        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", getString(R.string.sms_sending));
                        // The progress dialog is dismissed on both success and error, so it never
                        // outlives the request.
                        queue.add(new PhoneVerificationRequest(mContext,
                                phone,
                                new com.android.volley.Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        progressDialog.dismiss();
                                        //open verification dialog
                                        CheckSMSDialogFragment checkSMSDialog = CheckSMSDialogFragment.newInstance();
                                        checkSMSDialog.sendOnCodeEnteredCallback(new CheckSMSDialogFragment.CheckSMSDialogCallbacks() {
                                            @Override
                                            public void onCodeCorrect(String message) {
                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                                // Only a correct code marks the phone as confirmed;
                                                // the other callbacks leave the flag as it was.
                                                UserData.setPhoneConfirmed(mContext, true);
                                            }

                                            @Override
                                            public void onCodeError(String message) {
                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                                // Resending calls this same onSMSSend again with the
                                                // phone stored in UserData rather than the number
                                                // passed in, opening a new progress dialog and
                                                // request.
                                                onSMSSend(UserData.getUserPhone(mContext));
                                            }

                                            @Override
                                            public void onRequestError(VolleyError error) {
                                                Toast.makeText(mContext, getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public void onTryAgainPressed() {
                                                // Try again takes the same path as a wrong code, but
                                                // without first showing a message.
                                                onSMSSend(UserData.getUserPhone(mContext));
                                            }
                                        });
                                        checkSMSDialog.show(getSupportFragmentManager(), "CheckSMSDialogFragment");
                                    }
                                },
                                new com.android.volley.Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(mContext, getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
                                        progressDialog.dismiss();
                                    }
                                }
                                ));
                    }
                });
                confirmDialog.show(getSupportFragmentManager(), "AskToConfirmDialogFragment");
            }
        });
        userInfoDialog.show(getSupportFragmentManager(), "UserInfoDialogFragment");
    }

    /**
     * Starts a ClientRequest and card binding only when the stored name and phone are both
     * present; if either is still missing nothing happens.
     */
    @Override
    public void updateOrderButtonStateDialog() {

        String userName = UserData.getUserName(mContext);
        String userPhone = UserData.getUserPhone(mContext);

        //only when both User definitions are present
        if (!userPhone.equals(getString(R.string.empty)) && !userName.equals(getString(R.string.empty))){
            // The queue sends the client request asynchronously, so bindCard below starts without
            // waiting for its response.
            queue.add(new ClientRequest(mContext));
            manager.bindCard(UserData.getClientID(mContext));
        }
    }
}
