/*
 * Builds an empty, cancelable AlertDialog on the host activity, then in onStart styles its
 * positive and negative buttons and sends an analytics event when the user cancels it. The context
 * is taken in onCreate and used by the later lifecycle steps; a callback can be stored through
 * setCallback.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.callback.CityConfirmCallback;

public class CityConfirmDialogFragment extends DialogFragment {
    public static final String TAG = "UserAddressDialogFragment-tag";
    private Context mContext;
    private CityConfirmCallback callback;

    public static CityConfirmDialogFragment newInstance() {
        CityConfirmDialogFragment dialogFragment = new CityConfirmDialogFragment();
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in onCreate, which runs before onCreateDialog and onStart, so both can use the
        // activity as their context.
        mContext = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is not showing a dialog, so styling and the listener
        // are skipped then.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            BaseAppCompatActivity.coloringButtonText(mContext, dialog.getButton(Dialog.BUTTON_POSITIVE), false);
            dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.button_gray));

            // Fires on cancel (back press or tap outside, allowed by setCancelable(true)), not on
            // a plain dismiss.
            dialog.setOnCancelListener(dialogInterface -> {
                AnalyticsTracker.sendEvent(mContext, R.string.addresses_popup_screen, "dismiss_click", "");
            });
        }
    }

    public void setCallback(CityConfirmCallback callback) {
        this.callback = callback;
    }

}
