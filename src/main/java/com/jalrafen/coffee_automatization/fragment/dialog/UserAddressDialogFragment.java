/*
 * Lists the user's saved delivery addresses in a dialog and reports the tapped one to an optional
 * SetUserAddress callback. The list is read from UserData once in onCreate and shared by the
 * adapter and the click handler, so a row's position picks the same Street. The positive button
 * opens DeliveryAddressActivity for a result, the negative one closes the dialog, and each action,
 * including cancelling with back or an outside tap, is logged as an analytics event.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.DeliveryAddressActivity;
import com.jalrafen.coffee_automatization.adapter.UserAddressAdapter;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.OrderFragment;
import com.jalrafen.coffee_automatization.model.Street;

import java.util.List;

public class UserAddressDialogFragment extends DialogFragment {
	public static final String TAG = "UserAddressDialogFragment-tag";
	/**
	 * Stays null unless setCallback is called before a row is tapped; with no callback a tap only
	 * logs and closes.
	 */
	private SetUserAddress callback;
	private Context mContext;
	private List<Street> streetList;

	public static UserAddressDialogFragment newInstance() {
		UserAddressDialogFragment fragment = new UserAddressDialogFragment();
		return fragment;
	}

	public UserAddressDialogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		streetList = UserData.getUserAddresses(mContext);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();

		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		View v = inflater.inflate(R.layout.user_address_dialog_fragment, null);

		final ListView listview = v.findViewById(R.id.user_address_dialog_listview);
		// Built over the same streetList that onItemClick indexes, so positions line up as long as
		// neither list changes.
		final UserAddressAdapter adapter = new UserAddressAdapter(mContext, streetList, inflater, true);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (callback != null) callback.setUserAddress(streetList.get(position));

				AnalyticsTracker.sendEvent(mContext, R.string.addresses_popup_screen, "select_address_click",
						position + "");

				dialog.dismiss();
			}
		});

		dialog.setView(v);

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.add_address),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mContext, DeliveryAddressActivity.class);
						// request code of the delivery address screen
						getActivity().startActivityForResult(intent, OrderFragment.ACTIVITY_DELIVERY_ADDRESS);
						getActivity().overridePendingTransition(R.anim.left, R.anim.stay);

						AnalyticsTracker.sendEvent(mContext, R.string.addresses_popup_screen, "add_address_click", "");
					}
				});

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// dismiss() does not fire the cancel listener, so this path logs only
						// cancel_click, not dismiss_click.
						dialogInterface.dismiss();
						AnalyticsTracker.sendEvent(mContext, R.string.addresses_popup_screen, "cancel_click", "");
					}
				});

		dialog.setCancelable(true);

		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Button colors are set here because the buttons exist only after super.onStart() shows
		// the dialog.
		AlertDialog d = (AlertDialog) getDialog();
		if (d != null) {
			d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
			d.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.button_gray));


			// Runs on back press or a tap outside, which setCancelable(true) allows; row taps and
			// button presses dismiss without cancelling.
			d.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					AnalyticsTracker.sendEvent(mContext, R.string.addresses_popup_screen, "dismiss_click", "");
				}
			});
		}
	}

	/**
	 * Implemented by whoever wants the chosen Street; it is called once per row tap, before the
	 * dialog closes.
	 */
	public interface SetUserAddress {
		public void setUserAddress(Street street);
	}

	public void setCallback(SetUserAddress callback) {
		this.callback = callback;
	}
}
