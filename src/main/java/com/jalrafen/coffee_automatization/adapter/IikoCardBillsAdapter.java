/*
 * Lists Balance entries in a RecyclerView, one read-only row each, showing the balance name and
 * its amount with the program type. The holder's bind fills the row and hides the switch the
 * layout contains, so these rows cannot be toggled.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.iikocard.Balance;

import java.util.List;
import java.util.Locale;

public class IikoCardBillsAdapter extends RecyclerView.Adapter<IikoCardBillsAdapter.VH> {

    private List<Balance> balances;
    private android.view.LayoutInflater layoutInflater;
    private String currencyName;

    public IikoCardBillsAdapter(Context context, List<Balance> balances) {
        this.balances = balances;
        layoutInflater = android.view.LayoutInflater.from(context);
    }

    public IikoCardBillsAdapter(Context context, List<Balance> balances, String currencyName) {
        this.balances = balances;
        layoutInflater = android.view.LayoutInflater.from(context);
        this.currencyName = currencyName;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(layoutInflater.inflate(R.layout.item_iiko_card_order_payment,
                parent,
                false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(balances.get(position));
    }

    @Override
    public int getItemCount() {
        return balances.size();
    }

    /**
     * Caches the row's title, sum and switch views once per inflated row.
     */
    static class VH extends RecyclerView.ViewHolder {
        AppCompatTextView title;
        AppCompatTextView sum;
        SwitchCompat switchCompat;

        public VH(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.iiko_card_payment_title);
            sum = itemView.findViewById(R.id.iiko_card_payment_sum);
            switchCompat = itemView.findViewById(R.id.iiko_card_payment_switch);
        }

        void bind(Balance balance) {
            title.setText(balance.getName());
            // Locale.US fixes a dot as the decimal separator, and the format always prints two
            // decimals: a balance of 125.5 shows as "125.50" followed by the program type text.
            sum.setText(String.format(Locale.US, "%.02f %s", balance.getBalance(),
                    balance.programTypeStr()));
            // The switch is hidden on every bind, so these rows only display balances.
            switchCompat.setVisibility(View.GONE);
        }
    }
}
