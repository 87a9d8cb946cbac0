/*
 * Shows a dialog where the user types an error report and queues it as an ErrorReportRequest on
 * the shared Volley queue. Sending is allowed only once a user name and a phone are stored in
 * UserData. Otherwise the user goes through a chain of profile dialogs: user info, a prompt to
 * confirm the phone, an SMS send behind a progress dialog, and a code check that marks the phone
 * confirmed. The Send button is wired twice, first through the builder and then again in onResume,
 * and the onResume handler decides when the dialog closes.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.ErrorReportRequest;
import com.jalrafen.coffee_automatization.network.request.PhoneVerificationRequest;

import org.json.JSONObject;

public class ReportDialogFragment extends DialogFragment {

    public static final String TAG = "report-dialog-fragment-tag";

    /**
     * Takes no arguments; everything the fragment needs comes from UserData and from the dialog's
     * own view.
     */
    public static ReportDialogFragment instance() {
        return new ReportDialogFragment();
    }

    /**
     * Set to the host activity in onCreate, which runs before onCreateDialog and onResume, the
     * places that use it.
     */
    private Context context;
    /**
     * Overwritten with the current text on each Send press and read only within that same press.
     */
    private String message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is given by resource id, so the message EditText exists only inside the built
        // dialog and is looked up through getDialog() at click time.
        return new AlertDialog.Builder(context).setView(R.layout.dialog_report).setTitle(getString(R.string.report_error)).setCancelable(true)
                .setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A missing name or phone leads to profile setup instead of sending the
                        // report.
                        if (UserData.getUserName(context).equalsIgnoreCase("")
                                || UserData.getUserPhone(context).equalsIgnoreCase("")) {
                            Toast.makeText(context, getString(R.string.please_fill_profile), Toast.LENGTH_SHORT).show();
                            profileSettingsDialog();
                        } else {
                            message = ((EditText) getDialog().findViewById(R.id.dialog_report_message)).getText().toString();
                            if (message.isEmpty()) {
                                Toast.makeText(context, getString(R.string.empty_report), Toast.LENGTH_SHORT).show();
                            } else {
                                // The request is queued and not awaited; this dialog does not
                                // track its outcome.
                                VolleyRequestQueue.getInstance(context).add(new ErrorReportRequest(context, message));
                            }
                        }
                    }
                }).create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void profileSettingsDialog() {
        // Any UserInfoDialogFragment already under the same tag is removed in this transaction, so
        // a repeated tap replaces the earlier copy instead of stacking a second one.
        // addToBackStack lets Back undo the whole transaction.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("UserInfoDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        UserInfoDialogFragment userInfoDialogFragment = UserInfoDialogFragment.newInstance();
        // Runs once the user confirms a phone in the profile dialog, and then asks whether a
        // verification SMS should be sent.
        userInfoDialogFragment.setOnPhoneConfirm(new UserInfoDialogFragment.PhoneConfirmationCallback() {
            @Override
            public void onPhoneConfirm(String phone) {
                AskToConfirmDialogFragment askToConfirmDialogFragment = AskToConfirmDialogFragment.newInstance();

                askToConfirmDialogFragment.setOnPhoneConfirm(new AskToConfirmDialogFragment.SendSMSCallback() {
                    @Override
                    public void onSMSSend(final String phone) {
                        // The progress dialog is closed by whichever of the two listeners below
                        // runs.
                        final ProgressDialog progressDialog = ProgressDialog.show(context, "", getString(R.string.sms_sending));
                        VolleyRequestQueue.getInstance(context).add(new PhoneVerificationRequest(context, phone, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                progressDialog.dismiss();
                                final CheckSMSDialogFragment checkSMSDialogFragment = CheckSMSDialogFragment.newInstance();
                                // A correct code marks the phone confirmed in UserData. A wrong
                                // code closes the check dialog and sends a new SMS. Try again also
                                // sends a new SMS.
                                checkSMSDialogFragment.sendOnCodeEnteredCallback(new CheckSMSDialogFragment.CheckSMSDialogCallbacks() {
                                    @Override
                                    public void onCodeCorrect(String message) {
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                        UserData.setPhoneConfirmed(context, true);
                                        checkSMSDialogFragment.dismiss();
                                    }

                                    @Override
                                    public void onCodeError(String message) {
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                        checkSMSDialogFragment.dismiss();
                                        // This re-enters the enclosing onSMSSend, which starts a
                                        // new progress dialog and a new request. It uses the phone
                                        // stored in UserData rather than the phone argument.
                                        onSMSSend(UserData.getUserPhone(context));
                                    }

                                    @Override
                                    public void onRequestError(VolleyError error) {
                                        Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onTryAgainPressed() {
                                        onSMSSend(UserData.getUserPhone(context));
                                    }
                                });
                                // The code dialog is shown only after a successful response to the
                                // SMS request.
                                checkSMSDialogFragment.show(getFragmentManager(), "CheckSMSDialogFragment");
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        }));
                    }
                });

                askToConfirmDialogFragment.show(getActivity().getSupportFragmentManager(), "AskToConfirmDialogFragment");
            }
        });
        userInfoDialogFragment.show(ft, "UserInfoDialogFragment");
    }

    @Override
    public void onResume() {
        super.onResume();

        // AlertDialog creates its buttons when it is shown, which DialogFragment does in onStart,
        // so by onResume the positive button exists.
        final AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            // This listener replaces the one AlertDialog installed on the positive button. From
            // then on the builder's listener above no longer runs, and the dialog does not close
            // by itself; it closes only where dismiss is called below.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserData.getUserName(context).equalsIgnoreCase("")
                            || UserData.getUserPhone(context).equalsIgnoreCase("")) {
                        Toast.makeText(context, getString(R.string.please_fill_profile), Toast.LENGTH_SHORT).show();
                        // The report dialog stays open here, so once the profile is filled the
                        // user can press Send again.
                        profileSettingsDialog();
                    } else {
                        message = ((EditText) getDialog().findViewById(R.id.dialog_report_message)).getText().toString();
                        if (message.isEmpty()) {
                            Toast.makeText(context, getString(R.string.empty_report), Toast.LENGTH_SHORT).show();
                            // An empty report closes the dialog after the toast, and nothing is
                            // queued.
                            d.dismiss();
                            return;
                        }
                        VolleyRequestQueue.getInstance(context).add(new ErrorReportRequest(context, message));
                        d.dismiss();
                    }
                }
            });
        }
    }
}
