/*
 * Shows one list of selectable payment options followed by read-only future refill rows, and
 * reports which payments the user has switched on. Payments take positions 0 to payments.size()-1
 * and refills follow them, so every position lookup subtracts the payment count for refill rows.
 * Turning a payment switch writes the new state back into that AvailablePayment and then calls
 * checkPayments. checkPayments collects the names of all selected payments and passes them to the
 * callback. Both row types inflate the same layout; refill rows hide its switch.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.iikocard.AvailablePayment;
import com.jalrafen.coffee_automatization.model.iikocard.FutureRefill;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class IikoCardCheckinPaymentAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType: PAYMENT for positions below payments.size(),
     * REFILL for every position after that.
     */
    private static final int PAYMENT = 0;
    private static final int REFILL = 1;

    private LayoutInflater inflater;
    private List<AvailablePayment> payments = new ArrayList<>();
    private List<FutureRefill> refills = new ArrayList<>();
    private String currencyName;
    private IikoCardCheckinPaymentAdapter.IikoCardPaymentsCallback callback;

    /**
     * Shared setup for the public constructors, which all chain here first. It creates the
     * inflater and sets the default currency label, which only the four-argument constructor
     * replaces.
     */
    private IikoCardCheckinPaymentAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        currencyName = "руб.";
    }

    public IikoCardCheckinPaymentAdapter(Context context,
                                         List<AvailablePayment> payments,
                                         IikoCardCheckinPaymentAdapter.IikoCardPaymentsCallback callback) {
        this(context);
        this.payments = payments;
        this.callback = callback;
    }

    public IikoCardCheckinPaymentAdapter(Context context,
                                         List<AvailablePayment> payments,
                                         String currencyName,
                                         IikoCardCheckinPaymentAdapter.IikoCardPaymentsCallback callback) {
        this(context);
        this.payments = payments;
        this.currencyName = currencyName;
        this.callback = callback;
    }

    /**
     * Refill-only variant: payments stays the empty list, so every position maps to REFILL, and
     * callback stays null.
     */
    public IikoCardCheckinPaymentAdapter(List<FutureRefill> refills, Context context) {
        this(context);
        this.refills = refills;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types inflate the same layout; only the holder class decides whether the
        // switch is shown.
        View view = inflater.inflate(R.layout.item_iiko_card_order_payment, parent, false);
        if (viewType == PAYMENT) {
            return new IikoCardCheckinPaymentAdapter.AvailablePaymentViewHolder(view);
        } else {
            return new IikoCardCheckinPaymentAdapter.FutureRefillViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        if (getItemViewType(position) == PAYMENT) {
            IikoCardCheckinPaymentAdapter.AvailablePaymentViewHolder paymentViewHolder
                    = (IikoCardCheckinPaymentAdapter.AvailablePaymentViewHolder) holder;
            paymentViewHolder.bind(payments.get(position));
        } else {
            IikoCardCheckinPaymentAdapter.FutureRefillViewHolder futureRefillViewHolder
                    = (IikoCardCheckinPaymentAdapter.FutureRefillViewHolder) holder;
            // Refill rows come after the payments, so the payment count is subtracted; with 2
            // payments, position 3 binds refills.get(1).
            futureRefillViewHolder.bind(refills.get(position - payments.size()));
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (position < payments.size()) {
            return PAYMENT;
        } else {
            return REFILL;
        }
    }

    @Override
    public int getItemCount() {
        return payments.size() + refills.size();
    }

    /**
     * Rebuilds the selection from the selected flags on the models rather than tracking it
     * incrementally. A Set means payments with the same name count once. The flag is false only
     * when nothing is selected, and the (possibly empty) set is passed in both cases.
     */
    public void checkPayments() {
        Set<String> availablePaymentList = new HashSet<>();
        for (AvailablePayment payment : payments) {
            if (payment.isSelected()) {
                availablePaymentList.add(payment.getName());
            }
        }
        if (!availablePaymentList.isEmpty()) {
            callback.paymentChosen(true, availablePaymentList);
        } else {
            callback.paymentChosen(false, availablePaymentList);
        }
    }

    public interface IikoCardPaymentsCallback {
        void paymentChosen(boolean isPaymentChosen, Set<String> payments);
    }

    public class AvailablePaymentViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView title;
        AppCompatTextView sum;
        SwitchCompat switchCompat;

        public AvailablePaymentViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.iiko_card_payment_title);
            sum = itemView.findViewById(R.id.iiko_card_payment_sum);
            switchCompat = itemView.findViewById(R.id.iiko_card_payment_switch);
        }

        public void bind(AvailablePayment payment) {
            this.title.setText(payment.getName());
            // Locale.US forces a dot decimal separator; a limit of 150.5 shows as "150.50 руб."
            // with the default currency.
            this.sum.setText(String.format(Locale.US, "%.02f %s", payment.getPaymentLimit(), currencyName));
            this.switchCompat.setVisibility(View.VISIBLE);
            // The old listener is removed before setChecked because a recycled holder still
            // carries the listener of the payment it showed before. Without this, restoring this
            // row's state would flip that earlier payment's flag and fire the callback.
            this.switchCompat.setOnCheckedChangeListener(null);
            this.switchCompat.setChecked(payment.isSelected());
            this.switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The new state is stored on the model so it survives view recycling, and the
                    // selection is re-evaluated at once.
                    payment.setSelected(b);
                    checkPayments();
                }
            });
        }
    }

    public class FutureRefillViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView title;
        AppCompatTextView sum;
        SwitchCompat switchCompat;

        public FutureRefillViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.iiko_card_payment_title);
            sum = itemView.findViewById(R.id.iiko_card_payment_sum);
            switchCompat = itemView.findViewById(R.id.iiko_card_payment_switch);
        }

        public void bind(FutureRefill refill) {
            this.title.setText(refill.getName());
            // A program type of "р." is shown with the adapter's currency label; any other program
            // type string is shown as the unit itself.
            String programType = refill.programTypeStr();
            this.sum.setText(String.format(Locale.US, "%.02f %s", refill.getSum(),
                    programType.equals("р.") ? currencyName : programType));
            // Refills cannot be selected, so the shared layout's switch is removed from the row.
            this.switchCompat.setVisibility(View.GONE);
        }
    }
}
