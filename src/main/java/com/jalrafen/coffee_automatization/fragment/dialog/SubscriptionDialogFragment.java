/*
 * Offers to buy a subscription again once the current one has finished, through a dialog with a
 * custom title and description view. The positive button logs a yes event and opens
 * SubscriptionBuyActivity with a slide animation, while the negative one logs a no event and just
 * closes. An offer event is logged each time onCreateDialog builds the dialog, and onStart
 * recolors the two buttons once the dialog is shown.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.SubscriptionBuyActivity;

public class SubscriptionDialogFragment extends DialogFragment {
	public static final String TAG = "subscription-dialog-fragment-tag";

	public static SubscriptionDialogFragment newInstance() {
		SubscriptionDialogFragment fragment = new SubscriptionDialogFragment();
		return fragment;
	}

	public SubscriptionDialogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActivity();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private AlertDialog mDialog;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mDialog = new AlertDialog.Builder(getActivity()).create();

		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_subscription, null);
		TextView title = v.findViewById(R.id.subscription_dialog_title);
		TextView description = v.findViewById(R.id.subscription_dialog_description);

		title.setText(getString(R.string.subscription_finished));
		description.setText(getString(R.string.subscription_buy_again));

		mDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.subscription_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AnalyticsTracker.sendEvent(getActivity(), R.string.menuScreen, "abonement_offer_yes", "");
						dialog.dismiss();
						// overridePendingTransition right after startActivity applies the
						// left-slide enter animation to this launch.
						Intent intent = new Intent(getActivity(), SubscriptionBuyActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
					}
				});

		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.subscription_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AnalyticsTracker.sendEvent(getActivity(), R.string.menuScreen, "abonement_offer_no", "");
						dialog.dismiss();
					}
				});

		mDialog.setView(v);
		// Back press or a tap outside closes the dialog without running either button listener, so
		// neither yes nor no is logged then.
		mDialog.setCancelable(true);

		// Logged in onCreateDialog, so it fires each time the dialog is built, including when the
		// fragment is recreated.
		AnalyticsTracker.sendEvent(getActivity(), R.string.menuScreen, "abonement_offer", "");

		return mDialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Buttons exist only after super.onStart() shows the dialog, so coloring happens here;
		// getDialog() is null when the fragment is not shown as a dialog.
		AlertDialog d = (AlertDialog) getDialog();
		if (d != null) {
			// The positive button gets the shared coloring from BaseAppCompatActivity, while the
			// negative one is set to a fixed gray.
			BaseAppCompatActivity.coloringButtonText(getContext(), d.getButton(AlertDialog.BUTTON_POSITIVE), false);
			(d.getButton(AlertDialog.BUTTON_NEGATIVE)).setTextColor(getResources().getColor(R.color.button_gray));
		}
	}
}
