/*
 * Shows the result of a loyalty-card check-in for one order: its items, applied discounts, sums,
 * bonus balance and future refills, and lets the user choose bonus payments before sending an
 * update. The check-in response is handed in through newInstance before the fragment is shown, and
 * onViewCreated reads it to fill every list and text. The payment-types adapter reports each
 * choice back through paymentChosen, which recomputes the displayed final sum and shows or hides
 * the update button. updateOrder posts the order with its available payments through the shared
 * Volley queue, reports the server's answer in a toast and closes the screen on success.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.IikoCardCheckinPaymentAdapter;
import com.jalrafen.coffee_automatization.adapter.IikoCardOrderDiscountsAdapter;
import com.jalrafen.coffee_automatization.adapter.IikoCardOrderItemsAdapter;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.model.iikocard.AvailablePayment;
import com.jalrafen.coffee_automatization.model.iikocard.IikoCardCheckinResponse;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.iikocard.IikoCardUpdateOrderRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.VerticalSpaceItemDecoration;

import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class IikoCardCheckinFragment extends Fragment implements IikoCardCheckinPaymentAdapter.IikoCardPaymentsCallback {

    /**
     * Taken from the hosting activity in onCreate; later steps use it for colors, formatting,
     * adapters and toasts.
     */
    private Context context;

    private RecyclerView items;
    private RecyclerView discounts;
    private AppCompatTextView sum, sumAfterDiscount, paymentSum;
    private TextView bonusSum, bonusP, bonusSumTitle, bonusPTitle, finalSum;
    private SwitchCompat payment;
    private View paymentLayout;
    private RecyclerView paymentTypes;
    private RecyclerView refills;

    private Button updateOrderButton;

    private ProgressDialog progressDialog;

    /**
     * Must be set before the view is created, because onViewCreated dereferences it without a null
     * check.
     */
    private IikoCardCheckinResponse response;

    private String currencyName;
    /**
     * Bonus balance and piece count from the response's promos, kept so the switch can restore the
     * bonus text when turned off.
     */
    private double bSum;
    private double pSum;
    /**
     * The order sum after discounts, used as the base from which chosen payment limits are
     * subtracted in paymentChosen.
     */
    private double finalSumValue;

    /**
     * Creates the fragment with its check-in response already set, so the view code below can read
     * it on first display.
     */
    public static IikoCardCheckinFragment newInstance(IikoCardCheckinResponse response) {
        final IikoCardCheckinFragment iikoCardCheckinFragment = new IikoCardCheckinFragment();
        iikoCardCheckinFragment.setResponse(response);
        return iikoCardCheckinFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_iiko_card_checkin, container, false);
        items = view.findViewById(R.id.iiko_card_checkin_order_items);
        discounts = view.findViewById(R.id.iiko_card_checkin_discounts);
        sum = view.findViewById(R.id.iiko_card_checkin_sum);
        sumAfterDiscount = view.findViewById(R.id.iiko_card_checkin_sum_after_discount);
        paymentSum = view.findViewById(R.id.iiko_card_checkin_payment_sum);
        bonusSum = view.findViewById(R.id.iiko_card_checkin_bonus_sum);
        bonusSumTitle = view.findViewById(R.id.iiko_card_checkin_bonus_title_2);
        bonusP = view.findViewById(R.id.iiko_card_checkin_bonus_pieces);
        bonusPTitle = view.findViewById(R.id.iiko_card_checkin_bonus_title_3);
        paymentLayout = view.findViewById(R.id.iiko_card_checkin_payment);
        payment = view.findViewById(R.id.iiko_card_checkin_payment_switch);
        paymentTypes = view.findViewById(R.id.iiko_card_checkin_payment_types);
        refills = view.findViewById(R.id.iiko_card_checkin_bonus);
        updateOrderButton = view.findViewById(R.id.iiko_update_order_button);
        finalSum = view.findViewById(R.id.iiko_card_checkin_final_sum);

        // All three views take the same configured background color string, parsed by
        // Color.parseColor.
        view.setBackgroundColor(Color.parseColor(AppConfigData.IikoCardSettings.getBackgroundColor(context)));
        view.findViewById(R.id.iiko_card_checkin_div_1).setBackgroundColor(Color.parseColor(AppConfigData.IikoCardSettings.getBackgroundColor(context)));
        view.findViewById(R.id.iiko_card_checkin_div_2).setBackgroundColor(Color.parseColor(AppConfigData.IikoCardSettings.getBackgroundColor(context)));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // progressDialog is only created near the end of this method, so the click handler below
        // works only once the view setup has finished.
        updateOrderButton.setBackgroundColor(Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context)));

        updateOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateOrder();
            }
        });

        // Strip the format placeholders from the currency pattern, leaving only the currency name
        currencyName = String.format(Locale.US, "%s", CompanyData.getCurrency(context));
        // For example, a currency pattern of "%s USD" becomes "USD", because the literal "%s " is
        // removed. Both placeholder forms are stripped so either pattern style leaves just the
        // name.
        currencyName = currencyName.replaceAll("%s ", "");
        currencyName = currencyName.replaceAll("%d ", "");

        items.setAdapter(new IikoCardOrderItemsAdapter(context, response.getOrder().getItems(), currencyName));
        // Vertical scrolling is turned off so this list does not scroll by itself; the same
        // override is repeated for the discounts, payment-types and refills lists.
        items.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        items.setHasFixedSize(true);
        items.addItemDecoration(new VerticalSpaceItemDecoration(8));

        // A null or empty list of program results hides the discounts list entirely instead of
        // showing an empty one.
        if (response.getPromos().getProgramResults() == null || response.getPromos().getProgramResults().isEmpty()) {
            discounts.setVisibility(View.GONE);
        } else {
            discounts.setAdapter(new IikoCardOrderDiscountsAdapter(context, response.getPromos().getProgramResults(), currencyName));
            discounts.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            discounts.setHasFixedSize(true);
            discounts.addItemDecoration(new VerticalSpaceItemDecoration(8));
        }

        sum.setText(Helper.getFormattedPrice(response.getOrder().getSum(), context));
        sumAfterDiscount.setText(Helper.getFormattedPrice(response.getOrder().getSumAfterDiscount(), context));
        // The final sum starts equal to the sum after discounts; it only drops once payments are
        // chosen.
        finalSum.setText(Helper.getFormattedPrice(response.getOrder().getSumAfterDiscount(), context));
        finalSumValue = response.getOrder().getSumAfterDiscount();

        // Passing this fragment as the callback is what routes payment choices into paymentChosen.
        final IikoCardCheckinPaymentAdapter adapter = new IikoCardCheckinPaymentAdapter(context, response.getPromos().getAvailablePayments(), currencyName, this);

        paymentTypes.setAdapter(adapter);
        paymentTypes.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        paymentTypes.setHasFixedSize(false);

        // With no available payments the whole payment section, including the switch, is hidden.
        if (response.getPromos().getAvailablePayments().isEmpty()) {
            paymentLayout.setVisibility(View.GONE);
        }

        payment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on shows the payment list and asks the adapter to check its
                // payments again; turning it off hides both the list and the update button and
                // puts the bonus and final sums back to their unreduced values.
                if (isChecked) {
                    paymentTypes.setVisibility(View.VISIBLE);
                    adapter.checkPayments();
                } else {
                    updateOrderButton.setVisibility(View.GONE);
                    paymentTypes.setVisibility(View.GONE);
                    bonusSum.setText(Helper.getFormattedPrice(bSum, context));
                    finalSum.setText(Helper.getFormattedPrice(finalSumValue, context));
                }
            }
        });

        // Future refills reuse the payment adapter class through its constructor without a
        // callback, so these rows do not report choices to paymentChosen.
        refills.setAdapter(new IikoCardCheckinPaymentAdapter(response.getPromos().getFutureRefills(), context));
        refills.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        refills.setHasFixedSize(true);

        bSum = response.getPromos().getBonuses();
        pSum = response.getPromos().getPieces();
        // Bonuses are shown with two decimals and pieces as a whole number, both in US locale.
        bonusSum.setText(String.format(Locale.US, "%.2f", bSum));
        bonusP.setText(String.format(Locale.US, "%.0f", pSum));

        // Worked cases: bonuses 0 and pieces 3 shows only pieces; bonuses 50 and pieces 3 shows
        // both; bonuses 50 and pieces 0, or both 0, falls to the last branch and shows only the
        // bonus sum.
        if (bSum == 0.0 && pSum > 0.0) {
            bonusSum.setVisibility(View.GONE);
            bonusSumTitle.setVisibility(View.GONE);
            bonusP.setVisibility(View.VISIBLE);
            bonusPTitle.setVisibility(View.VISIBLE);
        } else if (bSum > 0.0 && pSum > 0.0) {
            bonusSum.setVisibility(View.VISIBLE);
            bonusSumTitle.setVisibility(View.VISIBLE);
            bonusP.setVisibility(View.VISIBLE);
            bonusPTitle.setVisibility(View.VISIBLE);
        } else {
            bonusSum.setVisibility(View.VISIBLE);
            bonusSumTitle.setVisibility(View.VISIBLE);
            bonusP.setVisibility(View.GONE);
            bonusPTitle.setVisibility(View.GONE);
        }

        // Not cancelable, so the user cannot dismiss it while the update request is in flight;
        // both listeners in updateOrder close it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    public void setResponse(IikoCardCheckinResponse response) {
        this.response = response;
    }

    /**
     * Sends the order id, group id and the full list of available payments taken from the stored
     * response. The dialog is shown first and stays up until one of the two listeners runs.
     */
    void updateOrder() {
        progressDialog.show();
        final IikoCardUpdateOrderRequest request =
                new IikoCardUpdateOrderRequest(
                        context, this.response.getOrder().getOrderId(), this.response.getGroupId(),
                        this.response.getPromos().getAvailablePayments(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                IikoCardCheckinFragment.this.progressDialog.dismiss();
                                // A response carrying a description shows that text instead of the
                                // saved message; the screen is closed in both cases.
                                if (response.has("description")) {
                                    Toast.makeText(context, response.optString("description"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, R.string.iiko_card_checkin_saved, Toast.LENGTH_SHORT).show();
                                }
                                // getActivity() is checked because the fragment may already be
                                // detached when the network reply arrives.
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure the dialog is closed and the screen stays open with
                                // the error shown in a toast.
                                IikoCardCheckinFragment.this.progressDialog.dismiss();
                                Toast.makeText(context, Helper.getVolleyErrorMessage(context, error), Toast.LENGTH_SHORT).show();
                            }
                        }
                );
        // The request is added to the app-wide queue from VolleyRequestQueue, so it runs
        // asynchronously and this method returns at once.
        VolleyRequestQueue.getInstance(context).getQueue().add(request);
    }

    @Override
    public void paymentChosen(boolean add, Set<String> chosen) {
        // The update button is visible only when the last change added a payment; a removal hides
        // it even if other payments stay chosen.
        updateOrderButton.setVisibility(add ? View.VISIBLE : View.GONE);
        double sumToShow = finalSumValue;
        for (AvailablePayment payment : this.response.getPromos().getAvailablePayments()) {
            if (chosen.contains(payment.getName())) {
                sumToShow -= payment.getPaymentLimit();
            }
        }
        // Clamped at zero, so chosen limits larger than the sum never show a negative total.
        // Example: a sum of 500 with chosen limits of 200 and 400 gives -100, shown as 0.
        sumToShow = sumToShow < 0.0 ? 0.0 : sumToShow;

        finalSum.setText(Helper.getFormattedPrice(sumToShow, context));
    }

}
