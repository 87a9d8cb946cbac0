/*
 * Recolours the dialog's positive, negative and neutral buttons through the shared activity helper
 * each time the dialog is shown.
 */
package com.jalrafen.coffee_automatization.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;

/**
 * AlertDialog whose buttons take the company colour once the dialog is shown.
 */
public class CustomAlertDialog extends AlertDialog {

    public CustomAlertDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        // The buttons are looked up only after super.show() has built the dialog, so colouring has
        // to follow it; any button that comes back null is skipped.
        super.show();
        int[] buttons = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
        for (int which : buttons) {
            Button button = getButton(which);
            if (button != null) {
                BaseAppCompatActivity.coloringButtonText(getContext(), button, false);
            }
        }
    }
}
