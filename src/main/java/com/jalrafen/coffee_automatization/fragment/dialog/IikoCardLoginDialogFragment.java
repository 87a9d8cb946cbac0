/*
 * Two-step phone login dialog. The state field decides how setUpView builds the shared views: a
 * phone field with an input mask built from app config, or a four-digit code field. setUpView runs
 * on every resume and again after a successful SMS request. The button strips non-digits and calls
 * next. next either logs in at once when SMS verification is off, or sends Volley requests whose
 * listeners restore the button or dismiss the dialog. A send time saved in UserData limits new SMS
 * requests to one per 30 s. A 60-second timer controls when the retry button appears. Callers must
 * set the callback before a login completes, because next and the confirmation listener call it
 * directly.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.redmadrobot.inputmask.MaskedTextChangedListener;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.PolicyActivity;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.iikocard.Guest;
import com.jalrafen.coffee_automatization.model.iikocard.IikoCardPhoneConfirmationResponse;
import com.jalrafen.coffee_automatization.model.iikocard.IikoCardPhoneVerificationResponse;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.iikocard.IikoCardPhoneConfirmationRequest;
import com.jalrafen.coffee_automatization.network.iikocard.IikoCardPhoneVerificationRequest;
import com.jalrafen.coffee_automatization.network.request.ClientRequest;

import java.util.Locale;

public class IikoCardLoginDialogFragment extends DialogFragment {

    public static final String TAG = "IikoCardLoginDialogFragment";
    private final int STATE_LOGIN = 0;
    private final int STATE_CODE = 1;
    /**
     * Selects which screen setUpView builds and which request next sends. It changes only once,
     * from STATE_LOGIN to STATE_CODE, after a successful SMS request.
     */
    private int state = STATE_LOGIN;
    private ProgressBar bar;

    /**
     * Mask format built in setUpView: the country code as fixed text in braces, then each group of
     * digit places as a bracketed run of 0s, e.g. {+7} ([000]) [000]-[00]-[00].
     */
    private String phoneMaskModified;
    private Button button;
    EditText editText;
    private TextView retryTextView;
    private Button retrySMSButton;
    /**
     * Millisecond time of the last successful SMS request. It is loaded from and saved to
     * UserData, so the 30-second limit in next also covers a new dialog instance. 0 means no send
     * is recorded.
     */
    private long timestamp;
    private SMSCountDownTimer smsCountDownTimer;
    /**
     * Phone text shown in the code-step title. It is written once by setFormattedPhone.
     */
    private String formattedPhone;
    private VolleyRequestQueue queue;
    private TextView privacyPolicy;


    /**
     * Text watcher of the mask currently installed on editText. It stays null until the phone
     * field first gains focus.
     */
    MaskedTextChangedListener listener;
    private IikoCardLoginCallback callback;
    private String phoneHint;
    private String phoneMask;
    private String phoneCode;

    public static IikoCardLoginDialogFragment newInstance() {
        return new IikoCardLoginDialogFragment();

    }

    //dialog creation

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.dialog_iiko_card_login);
        builder.setCancelable(false);
        // The stored text is parsed as a millisecond time and feeds the resend check in next.
        timestamp = Long.valueOf(UserData.getTimeOrder(getActivity()));
        // Counts 60 s down in 1-s ticks. It is started after each successful SMS request and keeps
        // the retry button hidden until it finishes.
        smsCountDownTimer = new SMSCountDownTimer(60 * 1000, 1000);
        queue = VolleyRequestQueue.getInstance(getContext());
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds texts, masks and listeners for the current state on every resume.
        setUpView(getDialog());
    }

    private void setUpView(Dialog v) {
        v.findViewById(R.id.iiko_card_login_view).setBackgroundColor(Color.parseColor(AppConfigData.IikoCardSettings.getBackgroundColor(getActivity())));
        TextView textView = v.findViewById(R.id.iiko_card_login_title);
        TextView textView2 = v.findViewById(R.id.iiko_card_login_subtitle);
        editText = v.findViewById(R.id.iiko_card_login_input);
        retrySMSButton = v.findViewById(R.id.iiko_card_retry_sms_button);
        retrySMSButton.setOnClickListener(retrySMSBtnListener);
        retryTextView = v.findViewById(R.id.iiko_card_retry_sms_textview);
        button = v.findViewById(R.id.iiko_card_login_next);
        bar = v.findViewById(R.id.iiko_card_login_pb);
        privacyPolicy = v.findViewById(R.id.iiko_card_login_bot);
        String policy = AppConfigData.IikoCardSettings.getPrivacyPolicy(getContext());
        // The policy label is made clickable only when the configured text is present and is not
        // the literal string null.
        if (policy != null && !policy.isEmpty() && !policy.equals("null")) {
            privacyPolicy.setText(R.string.iiko_card_terms_of_use_agree);
            privacyPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), PolicyActivity.class);
                    i.putExtra("text", AppConfigData.IikoCardSettings.getPrivacyPolicy(getContext()));
                    startActivity(i);
                }
            });
        } else {
            privacyPolicy.setText(R.string.iiko_card_terms_of_use_agree_nocolor);
        }

        // In the login step the button stays disabled until the mask listener reports a complete
        // number.
        button.setEnabled(false);
        if (!AppConfigData.IikoCardSettings.getActiveElementsColor(getActivity()).isEmpty()) {
            button.setTextColor(Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(getActivity())));
            retrySMSButton.setTextColor(Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(getActivity())));
        }
        phoneMask = AppConfigData.PhoneMask.getMask(getContext());
        phoneCode = AppConfigData.PhoneMask.getCode(getContext());
        // phoneHint fills the first phoneCode.length() asterisks with the code, and phoneMask
        // drops them. With mask +* (***) ***-**-** and code 7, the hint is +7 (***) ***-**-** and
        // the mask becomes + (***) ***-**-**.
        phoneHint = phoneMask.replaceFirst("[*]{" + phoneCode.length() + "}", phoneCode);
        phoneMask = phoneMask.replaceFirst("[*]{" + phoneCode.length() + "}", "");
        editText.setHint(phoneMask);
        // A leading plus goes into the fixed brace part, so it is stripped from phoneMask before
        // the loop.
        phoneMaskModified = phoneMask.charAt(0) == '+' ? String.format("{+%s}", phoneCode) : String.format("{%s}", phoneCode);
        if (phoneMask.charAt(0) == '+') phoneMask = phoneMask.replaceFirst("[+]", "");
        // Counts each run of asterisks and emits it as that many 0s in brackets just before the
        // next literal. Continuing the example, " (***) ***-**-**" appends " ([000])
        // [000]-[00]-[00]".
        int count = 0;
        for (int i = 0; i < phoneMask.length(); i++) {
            if (phoneMask.charAt(i) == '*') {
                count++;
            } else if (count > 0) {
                phoneMaskModified += "[" + new String(new char[count]).replace("\0", "0") + "]";
                phoneMaskModified = phoneMaskModified + phoneMask.charAt(i);
                count = 0;
            } else phoneMaskModified += phoneMask.charAt(i);
            // A run at the end of the mask has no following literal to flush it, so it is closed
            // here. count already includes the last asterisk.
            if (i == phoneMask.length() - 1 && phoneMask.charAt(i) == '*')
                phoneMaskModified += "[" + new String(new char[count]).replace("\0", "0") + "]";
        }
        switch (state) {
            case STATE_LOGIN:
                textView.setText(R.string.iiko_card_login_title1);
                textView2.setText(R.string.iiko_card_login_subtitle1);
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The mask is installed once, on the first focus, and then the field is
                        // prefilled with the country code.
                        if (hasFocus && listener == null) {

                            listener = MaskedTextChangedListener.Companion.installOn(
                                    editText,
                                    phoneMaskModified,
                                    new MaskedTextChangedListener.ValueListener() {
                                        @Override
                                        public void onTextChanged(boolean b, String s, String s1) {
                                            // b is true only when the mask is fully filled, so
                                            // only a complete number enables the button.
                                            button.setEnabled(b);
                                        }
                                    }
                            );
                            editText.setText(phoneCode);
                        }
                    }
                });
                editText.setHint(phoneHint);
                break;
            case STATE_CODE:
                // Reads the field before the setText call below clears it. On the first switch to
                // this step it still holds the masked phone.
                setFormattedPhone(editText.getText().toString());
                textView.setText(String.format(getString(R.string.iiko_card_login_title2), formattedPhone));
                textView2.setText(R.string.iiko_card_login_subtitle2);
                listener = MaskedTextChangedListener.Companion.installOn(
                        editText,
                        "[0000]",
                        new MaskedTextChangedListener.ValueListener() {
                            @Override
                            public void onTextChanged(boolean b, String s, String s1) {
                                button.setEnabled(b);
                            }
                        }
                );
                editText.setHint("****");
                button.setEnabled(true);
                break;
        }
        // Clears the field in both steps. In the login step the focus listener later puts the
        // country code back.
        editText.setText("");
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key acts like the button only while the button is enabled,
                // and the action is consumed either way.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (button.isEnabled()) {
                        button.callOnClick();
                    }
                    return true;
                }
                return false;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes digits only: +7 (912) 345-67-89 becomes 79123456789. In the code step
                // this is the entered code.
                next(editText.getText().toString().replaceAll("\\D+", ""));
            }
        });

    }

    /**
     * Requests a new SMS from the code step. The button is visible only after the countdown
     * finishes.
     */
    private View.OnClickListener retrySMSBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendPhoneVerificationRequest();
        }
    };


    /**
     * Disables the button and shows progress, then branches on state. Each path ends by restoring
     * the button, dismissing the dialog, or handing off to a request whose listeners do so.
     */
    private void next(String phone) {
        button.setEnabled(false);
        bar.setVisibility(View.VISIBLE);

        switch (state) {
            case STATE_LOGIN: {
                // Refuses a new SMS within 30 s of the last one. Remaining seconds use integer
                // division: 12,400 ms elapsed gives 30 - 12 = 18.
                if (timestamp != 0 && (System.currentTimeMillis() - timestamp < 30 * 1000)) {
                    Toast.makeText(getActivity(), String.format(Locale.US, getString(R.string.iiko_card_login_retry), 30 - (System.currentTimeMillis() - timestamp) / 1000), Toast.LENGTH_SHORT).show();
                    bar.setVisibility(View.GONE);
                    button.setVisibility(View.VISIBLE);
                    button.setEnabled(true);
                } else {
                    // The phone is stored before either branch, so it is already saved when the
                    // verification request is built.
                    UserData.setUserPhone(getActivity(), phone);
                    // Without SMS verification the user is marked logged in at once with an empty
                    // Guest, and a ClientRequest is queued.
                    if (!AppConfigData.IikoCardSettings.getSmsVerificationEnabled(getContext())){
                        UserData.setIikoCardAuthenticated(getActivity(), true);
                        UserData.setIikoCardGuest(getActivity(), new Guest());
                        queue.add(new ClientRequest(getContext()));
                        getDialog().dismiss();
                        callback.loggedIn();
                    } else sendPhoneVerificationRequest();
                }
                break;
            }
            case STATE_CODE: {
                // Here phone holds the digits of the entered code.
                IikoCardPhoneConfirmationRequest verificationRequest = new IikoCardPhoneConfirmationRequest(getActivity(),
                        phone,
                        new Response.Listener<IikoCardPhoneConfirmationResponse>() {
                            @Override
                            public void onResponse(IikoCardPhoneConfirmationResponse response) {
                                Toast.makeText(getActivity(), response.getDescription(), Toast.LENGTH_SHORT).show();
                                // The description toast is shown for every answer. Only success
                                // stores the guest and closes the dialog.
                                if (response.getSuccess()) {
                                    UserData.setIikoCardGuest(getActivity(), response.getGuest());
                                    UserData.setIikoCardAuthenticated(getActivity(), true);
                                    getDialog().dismiss();
                                }
                                bar.setVisibility(View.GONE);
                                button.setVisibility(View.VISIBLE);
                                button.setEnabled(true);
                                // loggedIn runs after the button reset, and only on success.
                                if (response.getSuccess()) {
                                    callback.loggedIn();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                bar.setVisibility(View.GONE);
                                button.setVisibility(View.VISIBLE);
                                button.setEnabled(true);
                            }
                        }
                );
                // Tagged with TAG so that onDestroy can cancel it.
                VolleyRequestQueue.getInstance(getActivity()).add(verificationRequest, TAG);
            }
            break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Volley does not deliver responses for cancelled requests, so these listeners don't run
        // against views after the fragment is destroyed.
        VolleyRequestQueue.getInstance(getActivity()).cancelAll(TAG);
        if (smsCountDownTimer != null) smsCountDownTimer.cancel();
    }

    //код для перехода к вводу кода смс
    private void sendPhoneVerificationRequest() {
        // Takes no phone argument. On the login path, next saves the phone to UserData before
        // calling this. The retry button calls it with nothing new saved.
        IikoCardPhoneVerificationRequest verificationRequest = new IikoCardPhoneVerificationRequest(getActivity(),
                new Response.Listener<IikoCardPhoneVerificationResponse>() {
                    @Override
                    public void onResponse(IikoCardPhoneVerificationResponse response) {
                        Toast.makeText(getActivity(), response.getDescription(), Toast.LENGTH_SHORT).show();
                        if (response.getSuccess()) {
                            // The phone mask watcher is detached so it stops reformatting the
                            // field. state must change before setUpView so that the code layout
                            // and the code mask are built.
                            editText.removeTextChangedListener(listener);
                            state = STATE_CODE;
                            setUpView(getDialog());
                            retrySMSButton.setVisibility(View.GONE);
                            retryTextView.setVisibility(View.VISIBLE);
                            smsCountDownTimer.start();
                            // Records and persists the send time for the 30-second check in next.
                            timestamp = System.currentTimeMillis();
                            UserData.setTimeOrder(getActivity(), String.valueOf(timestamp));
                        }
                        bar.setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);
                        button.setEnabled(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        bar.setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);
                        button.setEnabled(true);
                    }
                }
        );
        VolleyRequestQueue.getInstance(getActivity()).add(verificationRequest, TAG);
    }

    /**
     * Inner class so it can reach the fragment's views and strings. template is read when the
     * timer is built in onCreateDialog.
     */
    public class SMSCountDownTimer extends CountDownTimer {
        private String template = getString(R.string.iiko_card_retry_sms);

        public SMSCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left: 59,500 ms gives 59.
            retryTextView.setText(String.format(template, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // When the 60 s run out, the retry button replaces the countdown text.
            retrySMSButton.setVisibility(View.VISIBLE);
            retryTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps only the first value. After a resend, setUpView runs again in the code step and finds
     * code digits in the field, which must not replace the phone in the title.
     */
    private void setFormattedPhone(String string) {
        if (this.formattedPhone == null) {
            this.formattedPhone = string;
        }
    }

    /**
     * Implemented by the host and passed in through setCallback. loggedIn fires after either login
     * path completes.
     */
    public interface IikoCardLoginCallback {
        void loggedIn();
    }

    public void setCallback(IikoCardLoginCallback callback) {
        this.callback = callback;
    }
}
