/*
 * Shows a dialog with food and service rating bars and a comment box. On Send, it hands both
 * ratings and the comment to MainActivity by calling that activity's onActivityResult directly
 * with REVIEW_REQUEST_CODE. The views are inflated and looked up in onCreateDialog and kept in
 * fields, so the click handlers, the dismiss listener and onCancel all read the current input.
 * Send reports a send_click analytics event on the review screen. The Cancel button, Back and
 * dismissal each report cancel_click, with the ratings and the comment in the label.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.MainActivity;

public class ReviewDialogFragment extends DialogFragment {

    /**
     * The receiver matches on this request code; the result arrives with result code 1.
     */
    public static final int REVIEW_REQUEST_CODE = 754;
    public static final String TAG = "REVIEW_DIALOG_FRAGMENT";

    /**
     * Both ratings are stored as floats from RatingBar.getRating and the comment as a String, so
     * the receiver must read each extra with the matching getter.
     */
    public static final String REVIEW_COMMENT_KEY = "REVIEW_COMMENT";
    public static final String REVIEW_RATING_FOOD = "REVIEW_RATING_FOOD";
    public static final String REVIEW_RATING_SERVICE = "REVIEW_RATING_SERVICE";

    private View rootView;

    private Context context;
    private RatingBar foodRatingBar;
    private RatingBar serviceRatingBar;
    private EditText commentEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater li = getActivity().getLayoutInflater();
        // Inflated with no parent because the view goes to AlertDialog.setView, which attaches it
        // when the dialog is built.
        rootView = li.inflate(R.layout.dialog_fragment_review, null);
        rootView.requestFocus();

        foodRatingBar = rootView.findViewById(R.id.dialog_fragment_review_rating_food);
        serviceRatingBar = rootView.findViewById(R.id.dialog_fragment_review_rating_service);
        commentEditText = rootView.findViewById(R.id.dialog_fragment_review_edit_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Example label: ratings 4.0 and 3.5 with the comment ok give "food: 4.0, service:
                // 3.5, comment: ok".
                AnalyticsTracker.sendEvent(getActivity(), R.string.reviewScreen, "cancel_click",
                        "food: " + foodRatingBar.getRating()
                                + ", service: " + serviceRatingBar.getRating()
                                + ", comment: " + commentEditText.getText().toString());
            }
        });
        builder.setTitle(getString(R.string.how_was_your_order))
                .setView(rootView).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsTracker.sendEvent(getActivity(), R.string.reviewScreen, "cancel_click",
                        "food: " + foodRatingBar.getRating()
                                + ", service: " + serviceRatingBar.getRating()
                                + ", comment: " + commentEditText.getText().toString());
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsTracker.sendEvent(getActivity(), R.string.reviewScreen, "send_click",
                        "food: " + foodRatingBar.getRating()
                                + ", service: " + serviceRatingBar.getRating()
                                + ", comment: " + commentEditText.getText().toString());
                Intent intent = new Intent();
                intent.putExtra(REVIEW_RATING_FOOD, foodRatingBar.getRating());
                intent.putExtra(REVIEW_RATING_SERVICE, serviceRatingBar.getRating());
                intent.putExtra(REVIEW_COMMENT_KEY, commentEditText.getText().toString());
                ((MainActivity) getActivity()).onActivityResult(REVIEW_REQUEST_CODE, 1, intent);
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back and outside touches land here rather than in the Cancel button handler, so both
        // ways out send cancel_click.
        AnalyticsTracker.sendEvent(getActivity(), R.string.reviewScreen, "cancel_click",
                "food: " + foodRatingBar.getRating()
                        + ", service: " + serviceRatingBar.getRating()
                        + ", comment: " + commentEditText.getText().toString());
    }

    @Override
    public void onStart() {
        super.onStart();

        // The buttons exist only after super.onStart has shown the dialog, so styling them must
        // come after that call. The positive button gets the app's coloring and the negative
        // button gets gray text.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            BaseAppCompatActivity.coloringButtonText(getContext(),dialog.getButton(Dialog.BUTTON_POSITIVE), false);
            dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.button_gray));
        }
    }
}
