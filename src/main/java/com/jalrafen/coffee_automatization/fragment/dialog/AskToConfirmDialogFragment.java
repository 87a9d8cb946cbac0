/*
 * Shows a dialog with the stored user phone number and two buttons. The positive button passes
 * that number to a SendSMSCallback, and the negative button fires a SendCheckOrderCallback. The
 * host sets both callbacks through the setters before showing the dialog; if a callback is null,
 * its button only closes the dialog. onCreate captures the activity as the context that
 * onCreateDialog then uses. onStart recolours both buttons once the dialog exists.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;

public class AskToConfirmDialogFragment extends DialogFragment {

    public static final String TAG = AskToConfirmDialogFragment.class.getSimpleName();

    private Context context;
    private VolleyRequestQueue queue;
    private SendSMSCallback smsCallback;
    private SendCheckOrderCallback checkOrderCallback;

    public AskToConfirmDialogFragment() {
    }

    public static AskToConfirmDialogFragment newInstance() {
        return new AskToConfirmDialogFragment();
    }

    /**
     * Kept in a plain field, not in the fragment arguments, so a fragment the system recreates has
     * no callback, and "get code" then only dismisses.
     */
    public void setOnPhoneConfirm(SendSMSCallback smsCallback) {
        this.smsCallback = smsCallback;
    }

    public void setOnSendCheckOrder(SendCheckOrderCallback checkOrderCallback) {
        this.checkOrderCallback = checkOrderCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        queue = VolleyRequestQueue.getInstance(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        // AlertDialog buttons exist only after the dialog has been shown, which super.onStart
        // does. That is why the colouring is done here and not in onCreateDialog.
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            BaseAppCompatActivity.coloringButtonText(getContext(), dialog.getButton(AlertDialog.BUTTON_POSITIVE), false);
            BaseAppCompatActivity.coloringButtonText(getContext(), dialog.getButton(AlertDialog.BUTTON_NEGATIVE), false);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_ask_to_confirm, null);

        TextView phoneTextView = view.findViewById(R.id.phone);

        // A plus sign is added only for display; the stored value is used without it elsewhere.
        phoneTextView.setText("+" + UserData.getUserPhone(context));

        builder.setPositiveButton(getString(R.string.get_code), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (smsCallback != null) {
                    // The number is read again at click time instead of taken from the TextView,
                    // so the callback gets it without the added plus.
                    smsCallback.onSMSSend(UserData.getUserPhone(context));
                }
            }
        });

        builder.setNegativeButton(getString(R.string.cancel_code), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkOrderCallback != null) {
                    checkOrderCallback.sendCheckOrder();
                }
            }
        });

        // Cancelable, so back or an outside tap closes the dialog without calling either callback.
        builder.setView(view)
                .setCancelable(true);

        return builder.create();
    }

    public interface SendSMSCallback {
        void onSMSSend(String phone);
    }

    public interface SendCheckOrderCallback {
        void sendCheckOrder();
    }
}
