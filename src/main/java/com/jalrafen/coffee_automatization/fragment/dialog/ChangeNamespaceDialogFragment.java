/*
 * Asks for a company code and, on OK, puts the typed text into a fixed host pattern to form a new
 * backend base URL. The URL is stored in the static Finals.BASE_URL, and the app restarts at
 * SplashActivity on a cleared task so later requests use the new address. Cancel just dismisses
 * the dialog.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalrafen.coffee_automatization.Finals;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.SplashActivity;

public class ChangeNamespaceDialogFragment extends DialogFragment {

    public static final String TAG = "CHANGENMSPCMZFK";

    public ChangeNamespaceDialogFragment() {
    }

    public static ChangeNamespaceDialogFragment instance() {
        return new ChangeNamespaceDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The builder inflates the layout itself, so the EditText is found through getDialog() at
        // click time rather than held in a field.
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.company_code)
                .setView(R.layout.dialog_change_namespace)
                .setIcon(R.drawable.ic_namespace)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Switch the backend to the entered company namespace and restart the app
                        Finals.BASE_URL = String.format("https://%s-dot-app-dot-service.example",
                                ((EditText) getDialog().findViewById(R.id.dialog_change_namespace))
                                        .getText().toString());
                        Intent intent = new Intent(getContext(), SplashActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes every existing activity in the
                        // task, so the app starts again from the splash screen. finish() also ends
                        // the current host activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        getActivity().finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
