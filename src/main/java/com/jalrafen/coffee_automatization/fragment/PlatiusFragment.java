/*
 * Shows one of three panels (phone login, SMS code entry, or a main panel with a barcode and a
 * promo-code field), choosing among them from server responses. onCreateView wires the views and
 * fires a status request with an empty code; an authorized reply shows the main panel, and any
 * other reply shows the login panel. The login button requests an SMS, which opens the SMS panel
 * and starts a minute-by-minute countdown, and a four-character SMS code goes back through the
 * same status request. The countdown shares mRunTime, mIsRetry, mHandler and mRunner with onResume
 * and onPause, and every request is tagged with the activity so onDestroy can cancel it.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.PlatiusLogoutResponse;
import com.jalrafen.coffee_automatization.model.module.type15.PlatiusStatus;
import com.jalrafen.coffee_automatization.model.module.type15.RequestStatus;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PlatiusActivatePromoRequest;
import com.jalrafen.coffee_automatization.network.request.PlatiusLogoutRequest;
import com.jalrafen.coffee_automatization.network.request.PlatiusSendSMSRequest;
import com.jalrafen.coffee_automatization.network.request.PlatiusStatusRequest;
import com.jalrafen.coffee_automatization.network.request.SuccessStatus;
import com.jalrafen.coffee_automatization.util.ActionRegExp;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.BarcoderView;
import com.jalrafen.coffee_automatization.view.CoderView;
import com.jalrafen.coffee_automatization.view.maskededittext.MaskedEditText;

import java.io.IOException;

public class PlatiusFragment extends Fragment {

    private View rootView;

    private Context mContext;

    private VolleyRequestQueue requestQueue;

    private View loginView;

    private View smsView;

    private View mainView;

    private ProgressBar progressBar;

    private Button loginContinueButton;

    private MaskedEditText loginPhoneEditText;

    private AppCompatButton smsButton;

    private AppCompatTextView sendEditText;

    private AppCompatEditText inputSmsEditText;

    private AppCompatTextView bottomHintTextView;

    private BarcoderView barcoderView;

    private CoderView coderView;

    private FloatingActionButton cameraButton;

    /**
     * Calls setTextTyRetry when run; it is posted again from setTextTyRetry itself, so it repeats
     * every minute until the ten-minute window ends or the SMS panel is hidden.
     */
    private Runnable mRunner;

    private Handler mHandler;

    /**
     * While true, onResume redraws the countdown; it turns false once the ten-minute window has
     * passed.
     */
    private boolean mIsRetry;

    /**
     * Start time in milliseconds of the current ten-minute countdown; every remaining-minute
     * figure is derived from it.
     */
    private long mRunTime;

    private static final long TIME_TO_UPDATE_MINUTE_1 = 60000;

    private final static long TIME_TO_UPDATE_MINUTE_10 = 600000;

    private TextView exitTextView;

    /**
     * Kept so onDestroy can close a logout dialog that is still open when the fragment goes away.
     */
    private ProgressDialog logoutProgressDialog;

    @Override
    public void onResume() {
        super.onResume();
        // onPause drops the pending runner, so resuming has to redraw the label and schedule the
        // next tick again.
        if (mIsRetry) {
            setTextTyRetry();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = VolleyRequestQueue.getInstance(getActivity());
        // Relies on the hosting activity's layout containing a view with id shadow; otherwise
        // findViewById returns null and this line throws.
        getActivity().findViewById(R.id.shadow).setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_platius_main, container, false);
        mContext = getActivity();
        initViews();
        setUpViews();
        setUpOnClickListeners();
        // An empty code asks only for the current authorization state; the panel chosen by the
        // reply replaces whatever is visible.
        getPlatiusStatus("");
        return rootView;
    }

    private void initViews() {
        loginView = rootView.findViewById(R.id.login);
        smsView = rootView.findViewById(R.id.check_sms);
        mainView = rootView.findViewById(R.id.main);
        progressBar = rootView.findViewById(R.id.progress_bar);
        loginContinueButton = rootView.findViewById(R.id.buttonLogin);
        loginPhoneEditText = rootView.findViewById(R.id.inputPhone);
        smsButton = rootView.findViewById(R.id.buttonSMSLogin);
        sendEditText = rootView.findViewById(R.id.textTitleTop);
        inputSmsEditText = rootView.findViewById(R.id.inputSmsPinCode);
        bottomHintTextView = rootView.findViewById(R.id.textHintBottomSms);
        barcoderView = rootView.findViewById(R.id.barcoder);
        coderView = rootView.findViewById(R.id.coder);
        cameraButton = rootView.findViewById(R.id.fab);
        exitTextView = rootView.findViewById(R.id.exit_label);
    }

    private void setUpOnClickListeners() {
        loginContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = loginPhoneEditText.getText().toString();
                // Strips formatting before the length check, e.g. "+1 234 567-89-01" becomes
                // "12345678901", which has 11 characters and passes.
                phone = phone.replace("+", "").replace("-", "").replace(" ", "");
                if (phone.length() != 11) {
                    Snackbar.make(rootView, getString(R.string.incorrect_number), Snackbar.LENGTH_SHORT).show();
                } else {
                    // sendSMSRequest reads the phone field again itself, so the stripped string
                    // here is used only for this check.
                    sendSMSRequest();
                    hideKeyboard();
                }
            }
        });

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String smsCode = inputSmsEditText.getText().toString();
                // Only the length is checked, so any four characters, digits or not, are sent to
                // the server as the code.
                if (smsCode.length() == 4) {
                    getPlatiusStatus(smsCode);
                } else {
                    Snackbar.make(rootView, getString(R.string.code_symbols_number), Snackbar.LENGTH_SHORT).show();
                }

            }
        });


        // Created on the thread running onCreateView, which is the main thread, so mRunner runs
        // where it may touch views.
        mHandler = new Handler();
        mRunner = new Runnable() {
            @Override
            public void run() {

                setTextTyRetry();
                // Ui update here
            }
        };

        // The countdown is measured from this moment, and again from each SMS send response.
        mRunTime = System.currentTimeMillis();
        // Starting with true lets onResume call setTextTyRetry, which does nothing until the SMS
        // panel is visible.
        mIsRetry = true;

        coderView.getmInputeCode().addTextChangedListener(new CoderTextWatcher());
        coderView.activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts exactly four digits, a '#', and four digits, e.g. "1234#5678", which is
                // nine characters and matches CoderTextWatcher.FULL_CODE_LENGTH.
                if (coderView.getmInputeCode().getText().toString().matches("^[0-9]{4}#[0-9]{4}$")) {
                    activatePromoRequest(coderView.getmInputeCode().getText().toString());
                } else {
                    Snackbar.make(rootView, getString(R.string.str_not_valid_promocode), Snackbar.LENGTH_LONG).show();
                }
            }
        });
        // The keyboard action applies the same pattern as the activate button; onMatch ignores its
        // groups argument and sends the whole field text.
        coderView.getmInputeCode().setOnEditorActionListener(new ActionRegExp("^[0-9]{4}#[0-9]{4}$") {
            @Override
            public void onMatch(String groups) {

                activatePromoRequest(coderView.getmInputeCode().getText().toString());
            }

            @Override
            public void notMatch() {
                Snackbar.make(rootView, getString(R.string.str_not_valid_promocode), Snackbar.LENGTH_LONG).show();
            }
        });

        exitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage(getString(R.string.auth_canceling));
                progressDialog.show();
                // Stored in a field as well as the local, because the response callbacks close
                // over the local while onDestroy can reach only the field.
                logoutProgressDialog = progressDialog;
                PlatiusLogoutRequest request = new PlatiusLogoutRequest(mContext, new Response.Listener<PlatiusLogoutResponse>() {
                    @Override
                    public void onResponse(PlatiusLogoutResponse response) {
                        progressDialog.dismiss();
                        // The reply to logout still carries an authorization flag, so a user the
                        // server keeps authorized stays on the main panel.
                        if (response.isAuthorized()) {
                            mainView.setVisibility(View.VISIBLE);
                            loginView.setVisibility(View.GONE);
                            smsView.setVisibility(View.GONE);
                        } else {
                            mainView.setVisibility(View.GONE);
                            loginView.setVisibility(View.VISIBLE);
                            smsView.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();

                    }
                });
                // Tagging with the activity groups this request with the others so the single
                // cancelAll in onDestroy drops them all.
                request.setTag(getActivity());
                requestQueue.add(request);
            }
        });
    }

    /**
     * Redraws the "SMS not received" hint from the elapsed time and reschedules itself a minute
     * later; it returns at once when the SMS panel is hidden, which also stops the cycle.
     */
    public void setTextTyRetry() {
        if (smsView.getVisibility() != View.VISIBLE) {
            return;
        }
        long diffTime = System.currentTimeMillis() - mRunTime;
        // After more than 600000 ms the hint is enabled with the "get password" text and mIsRetry
        // is cleared, so neither onResume nor mRunner shows the countdown again.
        if (diffTime > TIME_TO_UPDATE_MINUTE_10) {
            bottomHintTextView.setEnabled(true);
            mIsRetry = false;
            bottomHintTextView.setText(R.string.str_login_sms_get_pass);
            return;
        } else {
            // if less then 10 min
            bottomHintTextView.setEnabled(false);
            // Integer division floors the elapsed minutes: 125000 ms gives 2, so timeMin is 8. The
            // value runs from 10 at the start down to 1 when 599999 ms have passed.
            int timeMin = (int) (10 - (diffTime / 1000 / 60));
            String minLabel;
            // Picks one of three label strings by the count: 1, 2 to 4, or any other value.
            switch (timeMin) {
                case 1:
                    minLabel = getString(R.string.str_minut1);
                    break;
                case 2:
                case 3:
                case 4:
                    minLabel = getString(R.string.str_minut234);
                    break;
                default:
                    minLabel = getString(R.string.str_minuts);
            }
            bottomHintTextView.setText(getString(R.string.str_login_sms_not_come, timeMin, minLabel));

            // Removing first keeps at most one tick pending, even when this method is reached from
            // onResume, the runner and the SMS response in turn.
            mHandler.removeCallbacks(mRunner);
            mHandler.postDelayed(mRunner, TIME_TO_UPDATE_MINUTE_1);
        }
    }

    private void setUpViews() {
        // Prefills the login field with the stored phone, stripped of '+', '-' and spaces as in
        // the click handler.
        String phone = UserData.getUserPhone(mContext);
        phone = phone.replace("+", "").replace("-", "").replace(" ", "");
        loginPhoneEditText.setText(phone);
    }

    private void sendSMSRequest() {
        loginContinueButton.setEnabled(false);
        // Passes the field text exactly as displayed; the stripped form is built only for the
        // confirmation text in the response.
        PlatiusSendSMSRequest request = new PlatiusSendSMSRequest(mContext, loginPhoneEditText.getText().toString(), new Response.Listener<RequestStatus>() {
            @Override
            public void onResponse(RequestStatus response) {
                loginContinueButton.setEnabled(true);
                loginView.setVisibility(View.GONE);
                smsView.setVisibility(View.VISIBLE);
                String phone = loginPhoneEditText.getText().toString();
                phone = phone.replace("+", "").replace("-", "").replace(" ", "");
                sendEditText.setText(String.format(getString(R.string.str_login_sms_send_phone), phone));
                // Each successful send restarts the ten-minute window, so a new countdown begins
                // from 10.
                mRunTime = System.currentTimeMillis();
                mIsRetry = true;
                setTextTyRetry();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loginContinueButton.setEnabled(true);
                Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();

            }
        });
        request.setTag(getActivity());
        requestQueue.add(request);
    }

    private void activatePromoRequest(String code) {
        PlatiusActivatePromoRequest request = new PlatiusActivatePromoRequest(mContext, code, new Response.Listener<SuccessStatus>() {
            @Override
            public void onResponse(SuccessStatus response) {
                Log.e("response", response.toString());
                if (response.isSuccess()) {
                    // Clearing the field fires CoderTextWatcher, which hides the activate button
                    // and shows the camera button and hint again.
                    coderView.getmInputeCode().setText("");
                    // Both branches show the server's description; only success clears the entered
                    // code.
                    Snackbar.make(rootView, response.getDescription(), Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(rootView, response.getDescription(), Snackbar.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
            }
        });
        request.setTag(getActivity());
        requestQueue.add(request);
    }

    private void getPlatiusStatus(String code) {
        // Logs only the length of the code, not its content.
        Log.e("code", "code length: " + code.length());
        final PlatiusStatusRequest request = new PlatiusStatusRequest(code, mContext, new Response.Listener<PlatiusStatus>() {
            @Override
            public void onResponse(PlatiusStatus response) {
                try {
                    // Serializes the whole response for the log; an IOException is only printed,
                    // and the panel update below still runs.
                    Log.e("response", LoganSquare.serialize(response));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
                // The main panel is shown only when the reply is authorized and mContext is set;
                // otherwise the login panel is shown, which also covers the reply to a wrong SMS
                // code.
                if (response.isAuthorized() && mContext != null) {
                    barcoderView.setBarCode(response);
                    mainView.setVisibility(View.VISIBLE);
                    loginView.setVisibility(View.GONE);
                    smsView.setVisibility(View.GONE);
                } else {
                    mainView.setVisibility(View.GONE);
                    loginView.setVisibility(View.VISIBLE);
                    smsView.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the progress bar is hidden, but no panel is made visible.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
            }
        });
        request.setTag(getActivity());
        requestQueue.add(request);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cancels every request tagged with the activity, so their listeners do not run after this
        // point.
        requestQueue.cancelAll(getActivity());
        if (logoutProgressDialog != null) {
            logoutProgressDialog.dismiss();
        }
        super.onDestroy();

    }

    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onPause() {
        // Stops the countdown while the fragment is paused; onResume restarts it when mIsRetry is
        // still true.
        mHandler.removeCallbacks(mRunner);
        super.onPause();
    }

    /**
     * Switches the promo panel between its hint-and-camera state and its activate-button state,
     * going by how much of the code has been typed.
     */
    public class CoderTextWatcher implements TextWatcher {
        private static final int FULL_CODE_LENGTH = 9;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Spaces are removed before counting, so "1234#5678" with spaces added still counts as
            // 9 and shows the activate button in place of the camera button and hint.
            if (s.toString().replace(" ", "").length() >= FULL_CODE_LENGTH) {
                coderView.setPadding(0, 0, 0, Helper.dpToPx(15));
                coderView.tvBtnHint.setVisibility(View.INVISIBLE);
                cameraButton.setVisibility(View.INVISIBLE);
                coderView.activateButton.setVisibility(View.VISIBLE);
            } else {
                coderView.setPadding(0, 0, 0, 0);
                coderView.tvBtnHint.setVisibility(View.VISIBLE);
                coderView.activateButton.setVisibility(View.INVISIBLE);
                cameraButton.setVisibility(View.VISIBLE);
            }
        }
    }

}
