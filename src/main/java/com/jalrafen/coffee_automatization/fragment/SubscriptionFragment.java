/*
 * Shows a subscription screen: it loads tariffs from the server into a selectable list and lets
 * the user buy the selected one. The buy button first makes sure a name and phone are stored. If
 * either is missing, it opens a user-info dialog, which can lead to SMS phone verification.
 * Otherwise it opens the payment-choose dialog, which calls back into this fragment to send a
 * single buy request. A payment manager created in onViewCreated reports card bind and unbind
 * results, and a successful bind goes straight to the purchase. All network calls share one static
 * Volley queue, which needs mContext and so can only be used after onCreateView.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.adapter.TariffsAdapter;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.AskToConfirmDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.CheckSMSDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.PaymentChooseDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.UserInfoDialogFragment;
import com.jalrafen.coffee_automatization.model.Tariff;
import com.jalrafen.coffee_automatization.model.module.type0.ModuleType0;
import com.jalrafen.coffee_automatization.network.request.AbonementBuyRequest;
import com.jalrafen.coffee_automatization.network.request.AbonementTariffsRequest;
import com.jalrafen.coffee_automatization.network.request.PhoneVerificationRequest;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

import org.json.JSONObject;

/**
 * Registered as both callback and target fragment of the payment-choose dialog, so that dialog
 * drives purchase, error display and reopening through the overridden methods below.
 */
public class SubscriptionFragment extends Fragment implements PaymentChooseDialogFragment.RequestValidateListener,
		UserInfoDialogFragment.UserInfoSetUpListener {

	private static final String TAG = "Subscription";

	/**
	 * Holds the hosting activity, assigned in onCreateView; getRequestQueue, analytics and dialogs
	 * all depend on it being set first.
	 */
	private Context mContext;
	private View rootView;

	private ProgressBar progressBar;
	private TextView titleTextView, descriptionTextView;
	private ListView tariffsListView;
	private Button buyButton;
	/**
	 * Filled in setUpViews from the cached module list; its screen info supplies the title and
	 * description texts.
	 */
	private ModuleType0 module;
	private TariffsAdapter tariffsAdapter;
	private Snackbar tariffsSnackBar;
	/**
	 * Stays null until the first successful tariff load, and requestValidateDialog refuses to buy
	 * while it is null.
	 */
	private List<Tariff> tariffList;

	/**
	 * Null until onViewCreated runs setUpPayment; onActivityResult and getPaymentManager return or
	 * use it directly.
	 */
	private PaymentManager manager;

	/**
	 * Static, so every instance of this fragment and every recreation shares one queue; it is
	 * built from the application context rather than the activity.
	 */
	private static RequestQueue requestQueue;

	/**
	 * Lazily creates the queue on first use; mContext must already be non-null, so the first call
	 * has to come after onCreateView.
	 */
	private RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
		}
		return requestQueue;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_subscription, container, false);

		// Must precede initViews, because coloringProgressBar receives mContext, and loadTariffs,
		// which reaches getRequestQueue.
		mContext = getActivity();

		initViews(rootView);
		setUpViews();

		// The progress bar stays visible until either tariff listener hides it.
		loadTariffs();

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is handed to the payment manager; manager is set in onViewCreated, which
		// runs before any result can arrive for this view.
		manager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView, so rootView and mContext are already available to the payment
		// callbacks registered here.
		setUpPayment();
	}

	private void initViews(View rootView) {
		titleTextView = rootView.findViewById(R.id.titleTextView);
		descriptionTextView = rootView.findViewById(R.id.descriptionTextView);
		tariffsListView = rootView.findViewById(R.id.tariffsListView);
		buyButton = rootView.findViewById(R.id.buyButton);
		progressBar = rootView.findViewById(R.id.progressBar);
		BaseAppCompatActivity.coloringProgressBar(mContext, progressBar);
	}

	private void setUpViews() {
		// The cast requires the cached subscription module to be a ModuleType0, otherwise a
		// ClassCastException is thrown here.
		module = (ModuleType0) ModulesData.getModule(mContext, ModulesData.SUBSCRIPTION_MODULE);
		titleTextView.setText(module.getInfo().getScreen().getTitle());
		descriptionTextView.setText(module.getInfo().getScreen().getDescription());

		// The shadow view belongs to the activity layout and may be absent, hence the null check.
		View shadow = getActivity().findViewById(R.id.shadow);
		if (shadow != null) {
			shadow.setVisibility(View.VISIBLE);
		}

		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_payment_click", "");

				// True means the user-info dialog was opened instead, so the payment dialog is not
				// shown on this click.
				if (checkUserData()) {
					return;
				}

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// Removing any previous dialog with the same tag in the same transaction keeps at
				// most one payment-choose dialog on screen.
				Fragment prev = getFragmentManager().findFragmentByTag("PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
				if (prev != null) {
					ft.remove(prev);
				}
				PaymentChooseDialogFragment dialogFragment = PaymentChooseDialogFragment.newInstance(
						new int[]{0, 2});
				dialogFragment.setCallback(SubscriptionFragment.this);
				// The target fragment link lets the dialog reach this fragment again after it is
				// recreated.
				dialogFragment.setTargetFragment(SubscriptionFragment.this, 0);
				dialogFragment.show(ft, "PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
			}
		});
	}

	/**
	 * Returns true and starts the user-info flow when the stored name or phone is empty, false
	 * when both are present. The chain runs: user-info dialog, then confirm-phone dialog, then an
	 * SMS request, then a code-entry dialog whose outcome may mark the phone confirmed.
	 */
	private boolean checkUserData() {

		final String userName = UserData.getUserName(mContext);
		final String phoneNumber = UserData.getUserPhone(mContext);
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(phoneNumber)) {
			UserInfoDialogFragment dialog = UserInfoDialogFragment.newInstance();
			dialog.setCallback(SubscriptionFragment.this);
			dialog.setOnPhoneConfirm(new UserInfoDialogFragment.PhoneConfirmationCallback() {
				@Override
				public void onPhoneConfirm(String phoneNumber) {

					AskToConfirmDialogFragment askToConfirmDialogFragment = AskToConfirmDialogFragment.newInstance();
					askToConfirmDialogFragment.setOnPhoneConfirm(new AskToConfirmDialogFragment.SendSMSCallback() {
						@Override
						public void onSMSSend(final String phoneNumber) {

							// Shown while the SMS request is in flight and dismissed in both the
							// success and error listener.
							final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", getString(R.string.sms_sending));

							RequestQueue queue = getRequestQueue();
							queue.add(new PhoneVerificationRequest(mContext, phoneNumber, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {

									progressDialog.dismiss();

									CheckSMSDialogFragment checkSMSDialogFragment = CheckSMSDialogFragment.newInstance();
									checkSMSDialogFragment.sendOnCodeEnteredCallback(new CheckSMSDialogFragment.CheckSMSDialogCallbacks() {
										@Override
										public void onCodeCorrect(String detail) {
											Toast.makeText(getActivity(), detail, Toast.LENGTH_LONG).show();
											UserData.setPhoneConfirmed(mContext, true);
											checkSMSDialogFragment.dismiss();
										}

										@Override
										public void onCodeError(String detail) {
											Toast.makeText(getActivity(), detail, Toast.LENGTH_LONG).show();
											checkSMSDialogFragment.dismiss();
											// A wrong code closes the dialog and re-enters
											// onSMSSend with the stored phone, which shows a new
											// progress dialog and sends a fresh verification
											// request.
											onSMSSend(UserData.getUserPhone(mContext));
										}

										@Override
										public void onRequestError(VolleyError error) {
											Toast.makeText(getActivity(), getString(R.string.internetFailed),
													Toast.LENGTH_LONG).show();
										}

										@Override
										public void onTryAgainPressed() {
											// Retry uses the stored phone rather than the number
											// passed to onSMSSend.
											onSMSSend(UserData.getUserPhone(mContext));
										}
									});
									checkSMSDialogFragment.show(getFragmentManager(), "CheckSMSDialogFragment");
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Toast.makeText(getActivity(), getString(R.string.internetFailed),
											Toast.LENGTH_LONG).show();
									progressDialog.dismiss();
								}
							}));
						}
					});
					askToConfirmDialogFragment.show(getActivity().getSupportFragmentManager(), "AskToConfirmDialogFragment");
				}
			});

			dialog.show(getActivity().getSupportFragmentManager(), "UserInfoDialogFragment");

			// The name is checked first, so when both name and phone are empty the user sees only
			// the needName message.
			if (TextUtils.isEmpty(userName)) {
				Snackbar.make(tariffsListView, getString(R.string.needName), Snackbar.LENGTH_LONG)
						.setDuration(Snackbar.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(phoneNumber)) {
				Snackbar.make(tariffsListView, getString(R.string.needPhone), Snackbar.LENGTH_LONG)
						.setDuration(Snackbar.LENGTH_LONG).show();
			} else {
				Snackbar.make(tariffsListView, getString(R.string.needNameAndPhone), Snackbar.LENGTH_LONG)
						.setDuration(Snackbar.LENGTH_LONG).show();
			}

			return true;
		}

		return false;
	}

	private void loadTariffs() {
		AbonementTariffsRequest request = new AbonementTariffsRequest(getActivity(), new Response.Listener() {
			@Override
			public void onResponse(Object response) {

				// The response can arrive after the fragment has been detached; then there is no
				// activity and the UI is left untouched.
				if (getActivity() == null) {
					return;
				}

				// The request's listener is raw, so this cast assumes the request delivers a List
				// of Tariff.
				tariffList = (List<Tariff>) response;
				// A new adapter is built on every successful load, so a retry replaces the old
				// list and its selection.
				tariffsAdapter = new TariffsAdapter(getActivity(), tariffList);
				tariffsListView.setAdapter(tariffsAdapter);
				tariffsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The selection lives in the adapter, and requestValidateDialog reads it
						// back with getSelectedPosition to choose the tariff to buy.
						tariffsAdapter.setSelectedPosition(position);
						tariffsAdapter.notifyDataSetChanged();

						AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_select", "" + tariffList.get(position).getId());
					}
				});
				progressBar.setVisibility(View.GONE);

				AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_load_success", "");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() == null) {
					return;
				}
				// Indefinite, so it stays until the user retries or the view is destroyed; the
				// field keeps it for onDestroyView.
				tariffsSnackBar = Snackbar.make(tariffsListView,
						getString(R.string.subscription_tariffs_loading_error), Snackbar.LENGTH_INDEFINITE);
				tariffsSnackBar.setAction(getString(R.string.again), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_load_repeat", "");
						// A retry rebuilds the request through the same method.
						loadTariffs();
					}
				});
				tariffsSnackBar.show();
				progressBar.setVisibility(View.GONE);
				AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_load_fail",
						getString(R.string.subscription_tariffs_loading_error));
			}
		});

		RequestQueue queue = getRequestQueue();
		queue.add(request);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Without this, an indefinite tariff-error snackbar would outlive the fragment's view.
		if (tariffsSnackBar != null) {
			tariffsSnackBar.dismiss();
		}
	}

	@Override
	public void requestValidateDialog(View view) {
		// Guards against buying before tariffs have loaded, for example when the first load failed
		// and the user never retried.
		if (tariffsAdapter == null || tariffList == null) {
			Snackbar.make(rootView, getString(R.string.subscription_tariffs_loading_error), Snackbar.LENGTH_LONG)
					.show();
			return;
		}
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.processing_payment));
		// Not cancelable, so the user cannot start a second purchase while this one is pending.
		progressDialog.setCancelable(false);
		progressDialog.show();

		// The tariff id comes from the adapter's selected position; for example, selecting the
		// third row buys tariffList.get(2).
		AbonementBuyRequest abonementBuyRequest = new AbonementBuyRequest(
				tariffList.get(tariffsAdapter.getSelectedPosition()).getId(), getActivity(),
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						// A null body is treated as a failed purchase and reported with the
						// generic internet message.
						if (response == null) {
							progressDialog.dismiss();
							String failMessage = getActivity().getString(R.string.internetFailed);
							Snackbar.make(tariffsListView, failMessage, Snackbar.LENGTH_LONG)
									.setDuration(Snackbar.LENGTH_LONG).show();
							AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_purchase_fail", "" + failMessage);
							return;
						}
						// The subscription flag is saved before any UI work, so it is recorded
						// even if showing the dialog fails.
						UserData.setHasSubscription(mContext, true);
						progressDialog.dismiss();

						AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_purchase_success", "" + UserData.getClientID(mContext));

						AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
						alertDialog.setMessage(getString(R.string.subscription_success));
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									// Empty on purpose: AlertDialog buttons dismiss the dialog by
									// default, which is all that is needed here.
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {

									}
								});
						alertDialog.show();
						// Coloring has to follow show(), because getButton returns null until the
						// dialog has been created.
						BaseAppCompatActivity.coloringButtonText(mContext, alertDialog.getButton(AlertDialog.BUTTON_POSITIVE), false);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				// A timeout with no server response gets its own message and skips the body
				// parsing below.
				if (error.networkResponse == null && error.getClass().equals(TimeoutError.class)) {
					String serverHelloMessage = getString(R.string.server_hello);
					Snackbar.make(tariffsListView, serverHelloMessage, Snackbar.LENGTH_LONG)
							.setDuration(Snackbar.LENGTH_LONG).show();
					AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_purchase_fail", "" + serverHelloMessage);
					return;
				}
				// For other errors the body is parsed as JSON and its description is shown. Any
				// exception here, including a null networkResponse or a non-JSON body, falls
				// through to the generic message.
				try {
					String jsonError = new String(error.networkResponse.data);
					JSONObject responseObj = new JSONObject(jsonError);
					if (responseObj.has("description")) {
						String failMesssage = responseObj.optString("description");
						Snackbar.make(tariffsListView, failMesssage, Snackbar.LENGTH_LONG)
								.setDuration(Snackbar.LENGTH_LONG).show();
						AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_purchase_fail", "" + responseObj.optString("description"));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				String failMessage = getActivity().getString(R.string.internetFailed);
				Snackbar.make(tariffsListView, failMessage, Snackbar.LENGTH_LONG)
						.setDuration(Snackbar.LENGTH_LONG).show();
				AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_purchase_fail", "" + failMessage);
			}
		});

		// ABONEMENT PAYMENT SHOULD BE SENT ONLY ONCE
		abonementBuyRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 0.0F));

		// Each call adds this single request to the shared request queue.
		RequestQueue requestQueue = getRequestQueue();
		requestQueue.add(abonementBuyRequest);

		// Logged right after enqueuing, before the outcome is known; success and failure events
		// are sent by the listeners.
		AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_purchase_try", "");
	}

	@Override
	public PaymentManager getPaymentManager() {
		return manager;
	}

	@Override
	public void bindError(String message) {
		// The message argument is ignored; a fixed string is always shown.
		Snackbar.make(rootView, mContext.getString(R.string.pointsTooSmall), Snackbar.LENGTH_LONG)
				.setAction("Action", null)
				.setDuration(Snackbar.LENGTH_LONG)
				.show();
	}

	private void setUpPayment() {
		// Configures the manager with the register, status, reverse and unbind endpoints and the
		// request namespace; its callbacks are attached just below.
		manager = PaymentManager.getInstance(
				Constants.REQUEST_REGISTER,
				Constants.REQUEST_STATUS,
				Constants.REQUEST_REVERSE,
				Constants.REQUEST_UNBIND,
				"User-agent",
				getActivity(),
				PrettyBaseRequest.NAMESPACE_AGENT);

		manager.setAlfaBankListener(new PaymentManager.AlfaBankListener() {
			@Override
			public void onBindSuccess(Card card) {

				Helper.logDebug(TAG, "onBindSuccess");

				// The newest bound card is taken as the last element of the cards list; for
				// example, with three stored cards, index 2's PAN is saved. An empty list would
				// throw here.
				PaymentTypesData.setPayment(mContext, 1);
				List<Card> cards = PaymentManager.getCards(mContext);
				PaymentTypesData.setLastCard(mContext, cards.get(cards.size() - 1).getPan());

				Toast.makeText(mContext, getString(R.string.card_bind_success), Toast.LENGTH_SHORT).show();

				AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_card_add", "");
				AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_card_add_success", card.getCardType().toString());

				// A successful bind goes straight to the purchase, with no further tap needed.
				requestValidateDialog(rootView);
			}

			@Override
			public void onBindError(String error) {
				Helper.logDebug(TAG, "onBindError");

				AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_card_add", "");
				AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_card_add_fail", getString(R.string.card_bind_error));

				Toast.makeText(mContext, getString(R.string.card_bind_error), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onBindNetworkError(VolleyError error) {

				AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_card_add", "");

				String toastMessage;
				// In Volley, NoConnectionError extends NetworkError, so a missing connection falls
				// into the second branch; other errors get the generic bind error.
				if (error instanceof TimeoutError) {
					toastMessage = getString(R.string.timeout_card_error);
				} else if (error instanceof NetworkError) {
					toastMessage = getString(R.string.internet_card_error);
				} else {
					toastMessage = getString(R.string.card_bind_error);
				}
				Toast.makeText(mContext, toastMessage, Toast.LENGTH_SHORT).show();

				AnalyticsTracker.sendEvent(mContext, R.string.abonementScreen, "abonement_card_add_fail", toastMessage);
			}

			@Override
			public void onUnbindSuccess(Card card) {
				Toast.makeText(mContext, getString(R.string.card_unbind_success), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onUnbindError(String error) {
				Toast.makeText(mContext, getString(R.string.card_unbind_error), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onUnbindNetworkError(VolleyError error) {
				String toastMessage;
				if (error instanceof TimeoutError) {
					toastMessage = getString(R.string.timeout_card_error);
				} else if (error instanceof NetworkError) {
					toastMessage = getString(R.string.internet_card_error);
				} else {
					toastMessage = getString(R.string.card_unbind_error);
				}
				Toast.makeText(mContext, toastMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void updateOrderButtonStateDialog() {

		// Called after the user-info dialog; it reopens the payment-choose dialog only once both
		// name and phone are stored, in the same way as the buy button.
		final String userName = UserData.getUserName(mContext);
		final String phoneNumber = UserData.getUserPhone(mContext);
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(phoneNumber)) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag("PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
			if (prev != null) {
				ft.remove(prev);
			}
			PaymentChooseDialogFragment dialogFragment = PaymentChooseDialogFragment.newInstance(
					new int[]{0, 2});
			dialogFragment.setCallback(SubscriptionFragment.this);
			dialogFragment.setTargetFragment(SubscriptionFragment.this, 0);
			dialogFragment.show(ft, "PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
		}
	}
}
