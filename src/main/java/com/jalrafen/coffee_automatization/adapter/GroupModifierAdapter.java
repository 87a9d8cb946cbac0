/*
 * Builds a list row for each choice of a group modifier: a name, a price for the current shop and
 * a checkbox image, each tinted by the shared activity helpers. The shop id is read from UserData
 * on every getView call, and each call inflates a new row.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.util.Helper;

/**
 * @class GroupModifierAdapter
 * @brief Adapter for group modifier
 */
public class GroupModifierAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private Context mContext;
	private GroupModifier modifier;

    /**
     * A choice whose id equals this value is shown with the "nothing" string in place of its
     * title.
     */
    public static final String NOT_REQUIRED_CHOICE = "-1";

	public GroupModifierAdapter(LayoutInflater inflater, GroupModifier modifier, Context context)
	{
		this.inflater = inflater;
		this.modifier = modifier;
        this.mContext = context;
	}

	@Override
	public int getCount()
	{
		return modifier.getChoices().size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the Choice at that index. getView casts the result back to Choice.
		return modifier.getChoices().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The shop id is looked up on each call and used only to pick the choice's price for that
		// shop.
		String shopId = UserData.getShopId(parent.getContext());
		View view = inflater.inflate(R.layout.group_modifier_item, null);
		Choice choice = (Choice) getItem(position);
		TextView tvName = view.findViewById(R.id.modifier_item_name);

        // The id is compared by equals on the choice's id, so a choice with a null id would throw
        // here.
        if (choice.getId().equals(NOT_REQUIRED_CHOICE))
        {
            tvName.setText(mContext.getString(R.string.nothing));
        }
        else
        {
            tvName.setText(choice.getTitle());
        }

		TextView price = view.findViewById(R.id.price_modifier);

		final double choicePrice = choice.getPrice(shopId);
		price.setText(Helper.getFormattedPrice(choicePrice, mContext));
        // A price of exactly 0 clears the text after formatting, so free choices show no price.
        // For example, 0.0 gives an empty label, and any other value keeps
        // Helper.getFormattedPrice's output.
        if (choicePrice == 0) price.setText("");

        ImageView checkBox = view.findViewById(R.id.choose_picture);

        BaseAppCompatActivity.coloringText(mContext, price);
        BaseAppCompatActivity.coloringAdditionalText(mContext, tvName);
        BaseAppCompatActivity.coloringViewBackground(mContext, checkBox);
		return view;
	}
}
