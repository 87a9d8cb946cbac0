/*
 * Builds the rows of a payment-method chooser from PaymentOrderItem entries, choosing a layout by
 * each item's type code. Cash, courier cash, custom, card-in-place and saved-card rows share one
 * layout and differ in icon and text. The trailing check image stays visible only where the item
 * matches currentPaymentType (and, for saved cards, the last card used). Add-card and add-account
 * rows use their own fixed layouts. Each call inflates a new view, except unknown types, which
 * return convertView.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.model.PaymentOrderItem;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

public class ChoosePaymentAdapter extends ArrayAdapter<PaymentOrderItem>
{
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * This is a payment-type code fixed at construction. getView compares it against a different
	 * constant for each row type to decide whether to keep the check image.
	 */
	private int currentPaymentType;

	public ChoosePaymentAdapter(Context mContext, List<PaymentOrderItem> properties, int currentPaymentType)
	{
		super(mContext, R.layout.item_with_pictures_settings, properties);
		this.mContext = mContext;
		inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.currentPaymentType = currentPaymentType;
	}

	@Override
	public int getItemViewType(int position)
	{
		// The view type is the item's raw type code, so the switch in getView dispatches on it
		// directly.
		return getItem(position).getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PaymentOrderItem item = getItem(position);

		// Every row build logs the item's string form through the app's error logger.
		Helper.logError("payment choose view", item.toString());

		int type = getItemViewType(position);
		View view;
		switch (type)
		{
			case 1: // cash
				view = inflater.inflate(R.layout.item_with_pictures_left_right, null);
                ImageView imageView = view.findViewById(R.id.imageViewStart);
				imageView.setImageResource(R.drawable.ic_cash_black_24dp);
				((TextView) view.findViewById(R.id.itemText)).setText(mContext.getString(R.string.cash_type));
				// A cash row keeps its check image only when currentPaymentType is 0.
				if (currentPaymentType != 0) view.findViewById(R.id.imageViewEnd).setVisibility(View.GONE);
				break;

			case 4: // paypal account
				view = inflater.inflate(R.layout.item_with_pictures_left_right, null);
				if (currentPaymentType != 4) view.findViewById(R.id.imageViewEnd).setVisibility(View.GONE);
				view = inflater.inflate(R.layout.paypal_with_pictures_left_right, null);
				break;

			case 2: // add card
				// The add-card and add-account rows take their content from their layouts alone
				// and are never marked as selected.
				view = inflater.inflate(R.layout.add_card, null);
				break;

			case 3: // add paypal account
				view = inflater.inflate(R.layout.paypal_add_account, null);
				break;

			case 5: // cash to courier
				view = inflater.inflate(R.layout.item_with_pictures_left_right, null);
				imageView = view.findViewById(R.id.imageViewStart);
				imageView.setImageResource(R.drawable.ic_run_black_24dp);
				((TextView) view.findViewById(R.id.itemText)).setText(mContext.getString(R.string.cash_courier_type));
				// A courier-cash row keeps its check image only when currentPaymentType is 5.
				if (currentPaymentType != 5) view.findViewById(R.id.imageViewEnd).setVisibility(View.GONE);
				break;

			case 8: // custom payment type
				view = inflater.inflate(R.layout.item_with_pictures_left_right, null);
				imageView = view.findViewById(R.id.imageViewStart);
				// Custom and card-in-place rows hide both images, so they never show a check mark.
				// The custom row's title comes from PaymentTypesData.
				imageView.setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.itemText)).setText(PaymentTypesData.getCustomTypeTitle(mContext));
				view.findViewById(R.id.imageViewEnd).setVisibility(View.GONE);
				break;

			case 10: // card in place
				view = inflater.inflate(R.layout.item_with_pictures_left_right, null);
				imageView = view.findViewById(R.id.imageViewStart);
				imageView.setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.itemText)).setText(mContext.getString(R.string.card_in_place));
				view.findViewById(R.id.imageViewEnd).setVisibility(View.GONE);
				break;

			case 0: // saved card
				view = inflater.inflate(R.layout.item_with_pictures_left_right, null);
				// The label works as in CardsAdapter: the card type plus " ..." and the PAN's last
				// four characters, so a PAN ending in 4321 shows the type followed by " ...4321".
				String pan = item.getCard().getPan();
				((TextView) view.findViewById(R.id.itemText)).setText(item.getCard().getCardType() + " ..." + pan.substring(pan.length() - 4, pan.length()));
				// The check image stays only when currentPaymentType is 1 and the PAN equals the
				// last card stored in PaymentTypesData. If either condition fails, it is hidden.
				if (currentPaymentType != 1 || !PaymentTypesData.getLastCard(mContext).equals(pan)) view.findViewById(R.id.imageViewEnd).setVisibility(View.GONE);
				break;

			default:
				// An unrecognised type code returns whatever recycled view the list passed in,
				// unchanged.
				view = convertView;
				break;
		}
		return view;
	}
}
