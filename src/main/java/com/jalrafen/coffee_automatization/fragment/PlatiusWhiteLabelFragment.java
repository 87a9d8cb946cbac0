/*
 * Shows the user a payment QR image and text code, fetched with PlatiusStatusRequest and cached in
 * ModulesData together with its lifetime and the time it was fetched. Pull-to-refresh reuses the
 * cached code while it is still within its lifetime and fetches a new one otherwise. When a status
 * response reports the user as not authorized, an indefinite snackbar starts authorization:
 * sendSMSRequest checks the stored name and phone, sends the SMS, opens PinCodeActivity, and
 * onActivityResult passes the returned pin back into getPlatiusStatus. A missing name or phone
 * detours through the user info and phone confirmation dialogs, and updateOrderButtonStateDialog
 * then re-enters sendSMSRequest.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.PinCodeActivity;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.AskToConfirmDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.CheckSMSDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.UserInfoDialogFragment;
import com.jalrafen.coffee_automatization.model.module.type15.PlatiusStatus;
import com.jalrafen.coffee_automatization.model.module.type15.RequestStatus;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.ClientRequest;
import com.jalrafen.coffee_automatization.network.request.PhoneVerificationRequest;
import com.jalrafen.coffee_automatization.network.request.PlatiusSendSMSRequest;
import com.jalrafen.coffee_automatization.network.request.PlatiusStatusRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONObject;

public class PlatiusWhiteLabelFragment extends Fragment implements UserInfoDialogFragment.UserInfoSetUpListener {

    /**
     * Cache keys for the latest status, each passed as both key arguments to ModulesData; the
     * expire time is stored in seconds and the timestamp in milliseconds.
     */
    public static final String PLATIUS_STATUS_EXPIRE_TIME = "expire_time";
    public static final String PLATIUS_STATUS_TIMESTAMP = "timestamp";
    public static final String PLATIUS_STATUS_QR_CODE = "qr_code";
    public static final String PLATIUS_TEXT_CODE = "text_code";
    /**
     * Request code that onActivityResult matches for PinCodeActivity; PIN_CODE is the result extra
     * that holds the entered pin.
     */
    public static final int PIN_CODE_ACTIVITY_CODE = 898;
    public static final String PIN_CODE = "PIN_CODE";
    /**
     * Host activity captured in onCreate; it is also the tag on every request this fragment
     * queues, so one cancelAll reaches all of them.
     */
    private Context mContext;
    private TextView yourCodeTextView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private ImageView qrImageView;
    private TextView codeTextView;
    private VolleyRequestQueue requestQueue;
    /**
     * Holds the last "not authorized" snackbar so onDestroyView can dismiss it; it is indefinite
     * and would otherwise outlive the view.
     */
    private Snackbar snackbar;

    public void onDestroyView() {
        super.onDestroyView();
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Shared queue instance; this fragment never stops it, it only cancels its own tagged
        // requests in onDestroy.
        requestQueue = VolleyRequestQueue.getInstance(mContext);


        // Reaches into the host activity's layout, so the activity must contain a view with this
        // id or findViewById returns null here.
        getActivity().findViewById(R.id.shadow).setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_platius_white_label, container, false);

        yourCodeTextView = view.findViewById(R.id.your_code);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        progressBar = view.findViewById(R.id.qr_progress_bar);
        qrImageView = view.findViewById(R.id.qr_code_imageview);
        codeTextView = view.findViewById(R.id.code_text);

        // The code and its label stay hidden until a code is available, either from the cache in
        // onRefresh or from a successful status response.
        progressBar.setVisibility(View.GONE);
        codeTextView.setVisibility(View.GONE);
        yourCodeTextView.setVisibility(View.GONE);
        BaseAppCompatActivity.coloringProgressBar(mContext, progressBar);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Listeners are set before the first fetch; the null pin means a plain status check with
        // no authorization attempt.
        initListeners();
        getPlatiusStatus(null);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initListeners() {
        swipeRefreshLayout.setColorSchemeColors(
                Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Empty cached values mean no code was fetched yet, and the check below
                        // then falls through to a new request.
                        String expireTime = ModulesData.getModuleInfo(ModulesData.PLATIUS_WHITE_LABEL_MODULE, PLATIUS_STATUS_EXPIRE_TIME, PLATIUS_STATUS_EXPIRE_TIME, mContext);
                        String timestamp = ModulesData.getModuleInfo(ModulesData.PLATIUS_WHITE_LABEL_MODULE, PLATIUS_STATUS_TIMESTAMP, PLATIUS_STATUS_TIMESTAMP, mContext);
                        String textCode = ModulesData.getModuleInfo(ModulesData.PLATIUS_WHITE_LABEL_MODULE, PLATIUS_TEXT_CODE, PLATIUS_TEXT_CODE, mContext);

                        boolean needGetCodeNewCode = true;
                        if (!TextUtils.isEmpty(expireTime) && !TextUtils.isEmpty(timestamp)) {
                            // These parse because getPlatiusStatus writes them with Long.toString.
                            long expireTimeLong = Long.parseLong(expireTime);
                            long timestampLong = Long.parseLong(timestamp);
                            long timeFromLastCodeGeneration = System.currentTimeMillis() - timestampLong;
                            // Example: expire time "300" and a timestamp stored 120000 ms ago give
                            // 120000 < 300 * 1000 = 300000, so the cached code is shown; once
                            // 300000 ms or more have passed a new code is requested.
                            if (timeFromLastCodeGeneration < expireTimeLong * 1000) {//code has not expired
                                needGetCodeNewCode = false;
                                // No request is made on this path, so the refresh indicator must
                                // be stopped here rather than by a response listener.
                                Glide.with(mContext).load(ModulesData.getModuleInfo(ModulesData.PLATIUS_WHITE_LABEL_MODULE, PLATIUS_STATUS_QR_CODE, PLATIUS_STATUS_QR_CODE, mContext)).into(qrImageView);
                                codeTextView.setText(textCode);
                                swipeRefreshLayout.setRefreshing(false);
                                codeTextView.setVisibility(View.VISIBLE);
                                yourCodeTextView.setVisibility(View.VISIBLE);
                            }
                        }
                        // On this path the indicator keeps spinning until the error listener, the
                        // unauthorized branch or a Glide callback turns it off.
                        if (needGetCodeNewCode)
                            getPlatiusStatus(null);
                    }
                }
        );
    }

    /**
     * Takes a null pin for a plain check or the pin returned by PinCodeActivity; a response either
     * leads to the authorization snackbar or refreshes the cache and the visible code.
     */
    private void getPlatiusStatus(String pinCode) {
        PlatiusStatusRequest request = new PlatiusStatusRequest(pinCode, mContext, new Response.Listener<PlatiusStatus>() {
            @Override
            public void onResponse(PlatiusStatus platiusStatus) {
                // The image view is made visible on every outcome, the error listener included.
                qrImageView.setVisibility(View.VISIBLE);
                // The unauthorized branch leaves the cached code untouched and returns before any
                // cache write.
                if (!platiusStatus.isAuthorized() || mContext == null) {
                    swipeRefreshLayout.setRefreshing(false);


                    snackbar = Snackbar.make(qrImageView, getString(R.string.youAreNotAutorized), Snackbar.LENGTH_INDEFINITE);

                    snackbar.setActionTextColor(mContext.getResources().getColor(R.color.white));
                    snackbar.setAction(getString(R.string.authorize), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendSMSRequest();
                        }
                    });
                    snackbar.show();

                    return;
                }
                // Four values are cached: lifetime in seconds, fetch time in milliseconds, image
                // URL and text code; onRefresh compares the first two. The fetch time is taken
                // when the response arrives, not when the request was sent.
                ModulesData.setModuleInfo(ModulesData.PLATIUS_WHITE_LABEL_MODULE, PLATIUS_STATUS_EXPIRE_TIME, PLATIUS_STATUS_EXPIRE_TIME, Long.toString(platiusStatus.getBarCodeInfo().getExpiresIn()), mContext);
                Helper.logError("setValue", "PLATIUS_STATUS_EXPIRE_TIME: " + Long.toString(platiusStatus.getBarCodeInfo().getExpiresIn()));
                ModulesData.setModuleInfo(ModulesData.PLATIUS_WHITE_LABEL_MODULE, PLATIUS_STATUS_TIMESTAMP, PLATIUS_STATUS_TIMESTAMP, Long.toString(System.currentTimeMillis()), mContext);
                Helper.logError("setValue", "PLATIUS_STATUS_TIMESTAMP: " + Long.toString(System.currentTimeMillis()));
                ModulesData.setModuleInfo(ModulesData.PLATIUS_WHITE_LABEL_MODULE, PLATIUS_STATUS_QR_CODE, PLATIUS_STATUS_QR_CODE, platiusStatus.getBarCodeInfo().getImageUrl(), mContext);
                ModulesData.setModuleInfo(ModulesData.PLATIUS_WHITE_LABEL_MODULE, PLATIUS_TEXT_CODE, PLATIUS_TEXT_CODE, platiusStatus.getPaymentCode(), mContext);

                // Both callbacks return false so Glide still applies its normal handling of the
                // target after the refresh indicator is stopped.
                Glide.with(mContext)
                        .load(platiusStatus.getBarCodeInfo().getImageUrl())
                        .listener(
                                new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        swipeRefreshLayout.setRefreshing(false);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        swipeRefreshLayout.setRefreshing(false);
                                        return false;
                                    }
                                })
                        .into(qrImageView);
                codeTextView.setText(platiusStatus.getPaymentCode());
                codeTextView.setVisibility(View.VISIBLE);
                yourCodeTextView.setVisibility(View.VISIBLE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner stops and a toast is shown; cached values keep their
                // previous contents.
                swipeRefreshLayout.setRefreshing(false);
                qrImageView.setVisibility(View.VISIBLE);
                Helper.logError(error.toString());
                Toast.makeText(mContext, getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
            }
        });
        request.setTag(mContext);
        requestQueue.add(request);
    }

    @Override
    public void onDestroy() {
        // Cancels every request tagged with the host activity, including status, SMS and phone
        // verification requests, so their listeners do not run after this fragment is destroyed.
        requestQueue.cancelAll(mContext);
        super.onDestroy();
    }

    private void sendSMSRequest() {

        // Non-digits are stripped before the length check; for example "+7 (912) 345-67-89"
        // becomes "79123456789", 11 digits, which passes the 10-digit minimum. A name counts as
        // missing when it equals the R.string.empty text.
        String name = UserData.getUserName(mContext);
        String phone = UserData.getUserPhone(mContext).replaceAll("\\D", "");

        // Each missing case shows its own snackbar, opens the name and phone dialog and returns
        // without sending; once the dialog saves the data, updateOrderButtonStateDialog calls back
        // into this method.
        if (name.equals(getString(R.string.empty)) && phone.length() < 10) {
            Snackbar.make(qrImageView, getString(R.string.needNameAndPhone), Snackbar.LENGTH_SHORT).show();
            namePhoneDialog();
            return;
        } else {
            if (name.equals(getString(R.string.empty))) {
                Snackbar.make(qrImageView, getString(R.string.needName), Snackbar.LENGTH_SHORT).show();
                namePhoneDialog();
                return;
            }
            if (phone.length() < 10) {
                Snackbar.make(qrImageView, getString(R.string.needPhone), Snackbar.LENGTH_SHORT).show();
                namePhoneDialog();
                return;
            }
        }
        // Turned on for the send and off again in both listeners.
        swipeRefreshLayout.setRefreshing(true);
        PlatiusSendSMSRequest request = new PlatiusSendSMSRequest(mContext, phone, new Response.Listener<RequestStatus>() {
            @Override
            public void onResponse(RequestStatus requestStatus) {
                swipeRefreshLayout.setRefreshing(false);
                // The response body is not inspected; any success opens PinCodeActivity, and its
                // result comes back through onActivityResult.
                Intent intent = new Intent(mContext, PinCodeActivity.class);
                startActivityForResult(intent, PIN_CODE_ACTIVITY_CODE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                Helper.logError(error.toString());
                Toast.makeText(mContext, getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
            }
        });
        request.setTag(mContext);
        requestQueue.add(request);
    }

    /**
     * Asks for the SMS code in a plain dialog and on OK passes the typed text to getPlatiusStatus
     * as the pin; an empty field yields an empty string, not null.
     */
    private void checkSMSDialog(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_checksms, null);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                EditText smsText = dialogView.findViewById(R.id.sms_code);
                String code = smsText.getText().toString();
                getPlatiusStatus(code);
            }
        });
        alertDialogBuilder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel repeats the plain check with null, which for a still unauthorized user shows the
        // snackbar again; OK passes the entered pin to the status request.
        if (requestCode == PIN_CODE_ACTIVITY_CODE) {
            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    getPlatiusStatus(null);

                    break;
                case Activity.RESULT_OK:
                    String pin_code = data.getStringExtra(PIN_CODE);
                    getPlatiusStatus(pin_code);
                    break;
            }
        }
    }

    /**
     * Chains three dialogs: user info entry, a prompt to confirm the phone, then the SMS code
     * check. This fragment is set as the info callback, so saving the info triggers
     * updateOrderButtonStateDialog.
     */
    private void namePhoneDialog() {
        UserInfoDialogFragment userInfoDialogFragment = UserInfoDialogFragment.newInstance();
        userInfoDialogFragment.setCallback(PlatiusWhiteLabelFragment.this);
        userInfoDialogFragment.setOnPhoneConfirm(new UserInfoDialogFragment.PhoneConfirmationCallback() {
            @Override
            public void onPhoneConfirm(String phone) {
                AskToConfirmDialogFragment askToConfirmDialogFragment = AskToConfirmDialogFragment.newInstance();
                askToConfirmDialogFragment.setOnPhoneConfirm(new AskToConfirmDialogFragment.SendSMSCallback() {
                    @Override
                    public void onSMSSend(String phone) {
                        // Blocks the screen while the verification SMS is sent; both listeners
                        // dismiss it.
                        final ProgressDialog progressDialog =
                                ProgressDialog.show(mContext, "", getString(R.string.sms_sending));
                        // Each send goes on the shared queue, tagged with mContext, so onDestroy's
                        // cancelAll reaches it.
                        PhoneVerificationRequest smsRequest = new PhoneVerificationRequest(mContext, phone, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                progressDialog.dismiss();
                                final CheckSMSDialogFragment checkSMSDialogFragment = CheckSMSDialogFragment.newInstance();
                                checkSMSDialogFragment.sendOnCodeEnteredCallback(new CheckSMSDialogFragment.CheckSMSDialogCallbacks() {
                                    @Override
                                    public void onCodeCorrect(String message) {
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                        // Records the phone as confirmed in UserData before
                                        // closing the check dialog.
                                        UserData.setPhoneConfirmed(mContext, true);
                                        checkSMSDialogFragment.dismiss();

                                    }

                                    @Override
                                    public void onCodeError(String message) {
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                        checkSMSDialogFragment.dismiss();
                                        // A wrong code closes the dialog and calls onSMSSend again
                                        // with the stored phone, not this callback's argument, so
                                        // a new progress dialog and check dialog follow.
                                        onSMSSend(UserData.getUserPhone(mContext));

                                    }

                                    @Override
                                    public void onRequestError(VolleyError error) {
                                        // Network errors while checking the code only show a
                                        // toast; the check dialog stays open.
                                        Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onTryAgainPressed() {
                                        onSMSSend(UserData.getUserPhone(mContext));
                                    }
                                });
                                checkSMSDialogFragment.show(getFragmentManager(), "CheckSMSDialogFragment");

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.internetFailed),
                                        Toast.LENGTH_LONG).show();

                                progressDialog.dismiss();
                            }
                        });
                        smsRequest.setTag(mContext);
                        requestQueue.add(smsRequest);
                    }
                });
                // Both this dialog and the info dialog are shown through the activity's support
                // fragment manager.
                askToConfirmDialogFragment.show(getActivity().getSupportFragmentManager(), "AskToConfirmDialogFragment");

            }
        });
        userInfoDialogFragment.show(getActivity().getSupportFragmentManager(), "UserInfoDialogFragment");
    }

    /**
     * Called by UserInfoDialogFragment after the info is set up. It does nothing while the stored
     * name or phone still equals the empty resource text; otherwise it queues a ClientRequest,
     * whose response is not observed here, and retries sendSMSRequest, which checks the phone
     * length again.
     */
    @Override
    public void updateOrderButtonStateDialog() {
        String name = UserData.getUserName(mContext);
        String phone = UserData.getUserPhone(mContext);

        if (phone.equals(getString(R.string.empty)) || name.equals(getString(R.string.empty))) {
            return;
        } else {
            requestQueue.add(new ClientRequest(mContext));
            sendSMSRequest();
        }
    }
}
