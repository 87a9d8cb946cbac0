/*
 * Lists the user's saved payment cards in a BaseAdapter and adds one extra "add card" row at the
 * end. The cards are read from PaymentManager once, in the constructor, and getCount and getView
 * work from that snapshot. Each call to getView inflates a fresh row and does not reuse
 * convertView.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;

import java.util.List;

public class CardsAdapter extends BaseAdapter
{
	private final LayoutInflater inflater;
	private final Context mContext;
	private final List<Card> cards;

	public CardsAdapter(Context context)
	{
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cards = PaymentManager.getCards(mContext);
	}

	@Override
	public int getCount()
	{
		// With 2 saved cards the count is 3, and position 2 falls through to the add-card row in
		// getView.
		return cards.size() + 1; // plus 1 because we show add card
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Positions below the card count show cards, and the single position equal to the count
		// shows the add-card layout.
		if (position < cards.size()) {
			return setUpCardView(position);
		} else {
			return setUpAddCardView();
		}
	}

	private View setUpCardView(int position)
	{
		View view = inflater.inflate(R.layout.item_with_pictures_left_right, null);
		String pan = cards.get(position).getPan();
		TextView tv = view.findViewById(R.id.itemText);
		// The label is the card type, then " ...", then the last four characters of the PAN. A PAN
		// shorter than four characters makes substring throw.
		tv.setText(cards.get(position).getCardType() + " ..." + pan.substring(pan.length() - 4, pan.length()));
		// The trailing image on card rows is always hidden, and the text is tinted through the
		// shared activity helper.
		view.findViewById(R.id.imageViewEnd).setVisibility(View.GONE);
		BaseAppCompatActivity.coloringText(mContext, tv);
		return view;
	}

	private View setUpAddCardView()
	{
		View view = inflater.inflate(R.layout.add_card, null);
		return view;
	}

}
