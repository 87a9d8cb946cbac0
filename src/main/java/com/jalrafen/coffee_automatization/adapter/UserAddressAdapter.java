/*
 * Supplies rows of saved delivery addresses (Street objects) to a ListView-style widget, reusing
 * row views through a ViewHolder kept in each view's tag. When isDialog is false, a tap opens
 * DeliveryAddressActivity with the address as an extra and a long press asks whether to delete it;
 * when it is true, rows get no click handlers. A confirmed deletion clears the stored delivery
 * street if it is that address, removes the entry from the shared list, refreshes the rows and
 * saves the list through UserData. Analytics events record long presses, taps, cancel clicks,
 * dismissals and confirmed deletions.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.DeliveryAddressActivity;
import com.jalrafen.coffee_automatization.analytics.AnalyticsAWS;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Street;

import java.util.List;

public class UserAddressAdapter extends BaseAdapter {

    /**
     * Intent extra key under which the tapped Street is passed to DeliveryAddressActivity.
     */
    public static final String STREET_EXTRA = "STREET_EXTRA";
    private List<Street> addressList;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * True when the list is shown inside a dialog; in that case rows are display-only and neither
     * tap nor long press is handled.
     */
    private boolean isDialog;

    public UserAddressAdapter(Context context, List<Street> addressesList, LayoutInflater layoutinflater, boolean isDialog) {
        this.addressList = addressesList;
        this.inflater = layoutinflater;
        this.mContext = context;
        this.isDialog = isDialog;
    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public Object getItem(int position) {
        return addressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when an address is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;
        // On first use the row is inflated and its three TextViews are cached in a ViewHolder
        // stored as the view's tag; a recycled view returns that holder so the lookups are not
        // repeated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.user_address_item, viewGroup, false);
            holder = new ViewHolder();
            holder.address = convertView.findViewById(R.id.user_address_item_address);
            holder.city = convertView.findViewById(R.id.user_address_item_city);
            holder.comment = convertView.findViewById(R.id.user_address_item_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Street address = (Street) getItem(position);
        holder.address.setText(address.getAddress().toString());
        // address_city is a format string that receives the city name.
        holder.city.setText(String.format(mContext.getString(R.string.address_city), address.getAddress().getCity()));
        holder.comment.setText(String.format("%s %s", mContext.getString(R.string.user_address_comment), address.getAddress().getComment()));
        // The comment text is filled in but the view is always hidden.
        holder.comment.setVisibility(View.GONE);

        if (!isDialog) {
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                    alertDialog.setMessage(mContext.getString(R.string.delete_user_address));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // This check runs before the removal because it reads
                            // addressList.get(position); after remove the same index would refer
                            // to the next address or be out of range. The null check keeps equals
                            // from being called on a missing stored street.
                            if (UserData.getDeliveryStreet(mContext) != null &&
                                    UserData.getDeliveryStreet(mContext).equals(addressList.get(position))) {
                                UserData.setDeliveryStreet(mContext, null);
                            }
                            // This mutates the list passed to the constructor, so the caller's
                            // list loses the entry too.
                            addressList.remove(position);
                            notifyDataSetChanged();
                            // Saving after the removal keeps the stored addresses in step with the
                            // rows just refreshed.
                            UserData.setUserAddresses(mContext, addressList);
                            dialog.dismiss();
                            AnalyticsAWS.createEvent("AddressDeleted").record();
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AnalyticsTracker.sendEvent(mContext, R.string.addresses_remove_screen, "cancel_click",
                                    String.format("%s, %s", address.getAddress().getCity(), address.getAddress().toString()));
                        }
                    });
                    // Fires for back presses and outside taps, which setCancelable(true) allows;
                    // dismissing through the buttons does not fire it, so "dismiss_click" and
                    // "cancel_click" are reported separately.
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            AnalyticsTracker.sendEvent(mContext, R.string.addresses_remove_screen, "dismiss_click",
                                    String.format("%s, %s", address.getAddress().getCity(), address.getAddress().toString()));
                        }
                    });
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                    AnalyticsTracker.sendEvent(mContext, R.string.addresses_screen, "long_click",
                            String.format("%s, %s", address.getAddress().getCity(), address.getAddress().toString()));
                    // The dialog's buttons exist only after show(), so coloring them must come
                    // after that call.
                    BaseAppCompatActivity.coloringButtonText(mContext, alertDialog.getButton(AlertDialog.BUTTON_POSITIVE), false);
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.button_gray));
                    return true;
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, DeliveryAddressActivity.class);
                    // The boolean flag and the Street extra together tell DeliveryAddressActivity
                    // which saved address was opened.
                    intent.putExtra("USER_ADDRESS_ADD_TAG", true);
                    intent.putExtra(STREET_EXTRA, address);
                    AnalyticsTracker.sendEvent(mContext, R.string.addresses_screen, "address_item_click",
                            String.format("%s, %s", address.getAddress().getCity(), address.getAddress().toString()));
                    mContext.startActivity(intent);
                }
            });
        }

        // Text colors are applied on every bind, so recycled rows always get the current theme
        // colors.
        BaseAppCompatActivity.coloringText(mContext, holder.address);
        BaseAppCompatActivity.coloringAdditionalText(mContext, holder.comment);
        BaseAppCompatActivity.coloringAdditionalText(mContext, holder.city);

        return convertView;
    }

    static class ViewHolder {
        TextView address;
        TextView city;
        TextView comment;
    }

}
