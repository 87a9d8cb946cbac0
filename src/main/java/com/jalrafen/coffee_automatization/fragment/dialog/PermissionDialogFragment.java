/*
 * Shows an alert dialog that explains why a permission is needed and offers to ask for it again.
 * The reason text comes from the arguments that instance() sets. The permissions, request code and
 * IAskPermission callback have to be handed over through setCallback before the positive button is
 * tapped, since that button passes them back to retryAskPermission. The negative button and
 * cancelling only close the dialog.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalrafen.coffee_automatization.R;

public class PermissionDialogFragment extends DialogFragment {

    public static final String TAG = "permission-dialog-fragment-tag";
    private static final String REASON = "reason";
    private AlertDialog mDialog;

    private String[] permissions;
    private int requestCode;
    private String reason;

    private IAskPermission callback;

    public static PermissionDialogFragment instance(String reason) {
        Bundle args = new Bundle();
        args.putString(REASON, reason);
        PermissionDialogFragment fragment = new PermissionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read with no null check, so the fragment has to be created through
        // instance(); this also overwrites any value given to setReason before onCreate.
        reason = getArguments().getString(REASON);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new AlertDialog.Builder(getActivity()).create();
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_permission_reason, null);
        TextView title = view.findViewById(R.id.permission_dialog_title);
        TextView description = view.findViewById(R.id.permission_dialog_description);

        title.setText(getString(R.string.permission_please));
        // The description shows the reason read in onCreate, so a setReason call after onCreate
        // and before the dialog is built also takes effect.
        description.setText(getReason());

        // Hands the stored permissions and request code back to the callback, then closes the
        // dialog.
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.give_permission), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.retryAskPermission(permissions, requestCode);
                dialogInterface.dismiss();
            }
        });

        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.noOrderButton), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });

        mDialog.setView(view);
        mDialog.setCancelable(true);
        return mDialog;
    }

    /**
     * Stores everything the positive button needs; unlike the reason, these fields are not kept in
     * the arguments bundle.
     */
    public void setCallback(IAskPermission callback, String[] permissions, int requestCode) {
        this.callback = callback;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    public void retryAskPermission() {

    }

    public interface IAskPermission {
        void retryAskPermission(String[] permissions, int requestCode);
    }
}
