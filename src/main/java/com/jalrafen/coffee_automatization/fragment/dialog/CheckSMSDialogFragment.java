/*
 * Collects an SMS code in a PinEditText and confirms it with the server. When the text reaches
 * four characters, it sends a PhoneConfirmationRequest with the stored phone and the code. On
 * success the returned token is saved and the outcome goes to a CheckSMSDialogCallbacks. A Timer
 * started in onActivityCreated ticks each second, counting down 20 seconds in a label, and then
 * enables the try-again button. The Timer is created in onCreateDialog and cancelled either when
 * the countdown ends or in onDestroyView. The callback is set explicitly or found lazily on the
 * parent fragment or the activity.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.ApplicationClass;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PhoneConfirmationRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.PinEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CheckSMSDialogFragment extends DialogFragment {

    public static final String TAG = CheckSMSDialogFragment.class.getSimpleName();

    private Context context;
    private VolleyRequestQueue queue;
    private PinEditText pinEditText;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private long timeToTryAgain;
    private TextView secondsTextView;
    private Button tryAgainButton;
    private CheckSMSDialogCallbacks callback;

    public CheckSMSDialogFragment() {
    }

    public void sendOnCodeEnteredCallback(CheckSMSDialogCallbacks callback) {
        this.callback = callback;
    }

    /**
     * An explicitly set callback wins. Otherwise the parent fragment is checked before the
     * activity, and the result is cached in the field so later calls skip the lookup. Returns null
     * if neither implements the interface.
     */
    private CheckSMSDialogCallbacks resolveCallback() {
        if (callback == null) {
            if (getParentFragment() instanceof CheckSMSDialogCallbacks) {
                callback = (CheckSMSDialogCallbacks) getParentFragment();
            } else if (getActivity() instanceof CheckSMSDialogCallbacks) {
                callback = (CheckSMSDialogCallbacks) getActivity();
            }
        }
        return callback;
    }

    public static CheckSMSDialogFragment newInstance() {
        return new CheckSMSDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity serves as context for the dialog, the request and UserData; the queue is
        // the shared Volley queue the confirmation request is added to.
        context = getActivity();
        queue = VolleyRequestQueue.getInstance(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            BaseAppCompatActivity.coloringButtonText(getContext(), dialog.getButton(AlertDialog.BUTTON_POSITIVE), false);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_check_sms, null);

        pinEditText = view.findViewById(R.id.code);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);

        tryAgainButton = view.findViewById(R.id.button12);
        secondsTextView = view.findViewById(R.id.textView10);

        pinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String enteredCode = pinEditText.getText().toString();
                // A complete four-digit code is sent to the server for confirmation
                if (enteredCode.length() == 4) {
                    pinEditText.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    tryAgainButton.setVisibility(View.GONE);
                    secondsTextView.setVisibility(View.GONE);
                    Vibrator mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    mVibrator.vibrate(300);
                    // Hides the soft keyboard that onActivityCreated forced visible.
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    queue.add(new PhoneConfirmationRequest(context, UserData.getUserPhone(context), enteredCode, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Helper.logError("response", response.optString("description"));
                            // optBoolean yields false when "success" is missing, so such a
                            // response takes the error branch.
                            boolean success = response.optBoolean("success");
                            if (success) {
                                // The token is saved before the callback runs, so callback code
                                // can already use it.
                                UserData.setToken(context, response.optString("token"));
                                Helper.logDebug("CODE_TOKEN", "CheckSMS: token received");
                                // resolveCallback both finds and stores the callback, so reading
                                // the field right after it returns the resolved value.
                                if (resolveCallback() != null) {
                                    callback.onCodeCorrect(response.optString("description"));
                                }
                                // Only this branch hides the progress bar; in the error branches
                                // the bar stays shown and the pin field stays disabled, so
                                // recovery is up to the callback.
                                progressBar.setVisibility(View.GONE);
                            } else {
                                if (resolveCallback() != null) {
                                    callback.onCodeError(response.optString("description"));
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (resolveCallback() != null) {
                                callback.onRequestError(error);
                            }
                        }
                    }));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs, so the callback can show a new
                // dialog or request a new code.
                dismiss();
                if (resolveCallback() != null) {
                    callback.onTryAgainPressed();
                }
            }
        });

        builder.setView(view);
        builder.setCancelable(true);

        AlertDialog alertDialog = builder.create();

        // Records the start time of the countdown; SecondsTimerTask measures elapsed time from it.
        timeToTryAgain = System.currentTimeMillis();
        mTimer = new Timer();
        mTimerTask = new SecondsTimerTask();
        // Kept invisible until the timer starts and the label becomes visible in
        // onActivityCreated.
        secondsTextView.setVisibility(View.INVISIBLE);

        return alertDialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pinEditText.requestFocus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The first tick runs at once and then every 1000 ms on the Timer's own thread, which is
        // why the task posts all view changes through runOnUiThread.
        mTimer.schedule(mTimerTask, 0, 1000);
        secondsTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops ticks after the view is gone, so the task no longer touches
        // destroyed views.
        if (mTimer != null) {
            Helper.logError("hello", "cancel3");
            mTimer.cancel();
        }
    }

    class SecondsTimerTask extends TimerTask {

        public static final int TIME_TO_TRY_AGAIN = 20;

        @Override
        public void run() {
            // Seconds left equal 20 minus the whole seconds elapsed, using integer division. With
            // 2500 ms elapsed that is 20 − 2 = 18; from 20000 ms onward the result is 0 or less
            // and the else branch runs.
            final long seconds = TIME_TO_TRY_AGAIN - (System.currentTimeMillis() - timeToTryAgain) / 1000;
            Helper.logError("seconds", "seconds: " + seconds);
            if (seconds > 0) {
                if (!getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Chooses one of three string resources: one for exactly 1 second, one
                            // for 2 to 4, and one for every other count.
                            switch ((int) seconds) {
                                case 1:
                                    secondsTextView.setText(
                                            ApplicationClass.getInstance().getString(R.string.time_to_try_again_1)
                                    );
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    secondsTextView.setText(
                                            String.format(ApplicationClass.getInstance().getString(R.string.time_to_try_again_234), seconds)
                                    );
                                    break;
                                default:
                                    secondsTextView.setText(
                                            String.format(ApplicationClass.getInstance().getString(R.string.time_to_try_again), seconds)
                                    );
                                    break;
                            }
                        }
                    });
                }
            } else {
                Helper.logError("hello", "cancel2");
                if (!getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Enables retry and hides the label, then cancels the timer so no
                            // further ticks run after the countdown ends.
                            tryAgainButton.setEnabled(true);
                            secondsTextView.setVisibility(View.GONE);
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * onRequestError reports a network or HTTP failure, and onCodeError reports a response whose
     * "success" is false. onCodeCorrect follows a saved token; both code callbacks receive the
     * server's "description". onTryAgainPressed runs after the dialog is dismissed.
     */
    public interface CheckSMSDialogCallbacks {
        void onRequestError(VolleyError error);

        void onCodeError(String description);

        void onCodeCorrect(String description);

        void onTryAgainPressed();
    }
}
