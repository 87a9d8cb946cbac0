package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.util.Helper;

/**
 * Adapter for RecyclerView used for choosing a single modifier and group modifier
 */
public class GroupModifierMultipleRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Choice id that marks the "nothing" option; such a row shows the nothing string instead of
     * the choice title.
     */
    public static final String NOT_REQUIRED_CHOICE = "-1";
    private LayoutInflater inflater;
    private GroupModifier modifier;
    private Context mContext;

    private OnItemClickListener onItemClickListener;

    /**
     * View types are decided by the modifier's max, never by the position, so every row in one
     * adapter has the same type.
     */
    public static final int SINGLE_CHOICE = 1;
    public static final int GROUP_CHOICE = 2;

    public GroupModifierMultipleRecyclerViewAdapter(LayoutInflater inflater, GroupModifier modifier, Context context) {
        this.inflater = inflater;
        this.modifier = modifier;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A max of 0 or 1 gives tick rows (GROUP_CHOICE); any larger max gives plus/minus counter
        // rows (SINGLE_CHOICE).
        if (modifier.getMax() <= 1) {
            return GROUP_CHOICE;
        } else {
            return SINGLE_CHOICE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;

        // The viewType values here must stay in step with getItemViewType; anything other than
        // GROUP_CHOICE gets the counter layout and holder.
        if (viewType == GROUP_CHOICE) {
            view = LayoutInflater.from(mContext).inflate(R.layout.group_modifier_item, parent, false);
            holder = new GroupModifierViewHolder(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.single_modifier_item_new, parent, false);
            holder = new SingleModifierViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Prices are looked up per shop, so the shop id is read on each bind.
        final String shopId = UserData.getShopId(mContext);
        if (getItemViewType(position) == GROUP_CHOICE) {
            final GroupModifierViewHolder modifierViewHolder = (GroupModifierViewHolder) holder;
            final Choice choice = (modifier.getChoices().get(position));

            if (choice.getId().equals(NOT_REQUIRED_CHOICE)) {
                modifierViewHolder.title.setText(mContext.getString(R.string.nothing));
            } else {
                modifierViewHolder.title.setText(choice.getTitle());
            }

            final double choicePrice = choice.getPrice(shopId);

            // The formatted price is set first and then cleared for a zero price, so free choices
            // show no price text at all.
            modifierViewHolder.price.setText(Helper.getFormattedPrice(choicePrice, mContext));
            if (choicePrice == 0) {
                modifierViewHolder.price.setText("");
            }

            // The tick shows only when the count is exactly 1. INVISIBLE keeps its space, so the
            // title width does not change between rows.
            if (modifier.getChoices().get(position).getCount() == 1) {
                modifierViewHolder.tick.setVisibility(View.VISIBLE);
            } else {
                modifierViewHolder.tick.setVisibility(View.INVISIBLE);
            }

            // The listener captures the position from bind time. onItemClickListener must be set
            // before any row is clicked.
            modifierViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(position);
                }
            });

            BaseAppCompatActivity.coloringText(mContext, modifierViewHolder.price);
            BaseAppCompatActivity.coloringAdditionalText(mContext, modifierViewHolder.title);
            BaseAppCompatActivity.coloringViewBackground(mContext, modifierViewHolder.tick);
        } else {
            final SingleModifierViewHolder singleModifierViewHolder = (SingleModifierViewHolder) holder;
            final Choice choice = (modifier.getChoices().get(position));

            TextView price = singleModifierViewHolder.price;
            final double choicePrice = choice.getPrice(shopId);

            price.setText(Helper.getFormattedPrice(choicePrice, mContext));

            singleModifierViewHolder.title.setText(choice.getTitle());

            // The analytics value is count + 1, read before addChoice runs. The new count is shown
            // at once and the listener is then notified.
            singleModifierViewHolder.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen,
                            "plus_add_pressed",
                            "enabled" + ", " + (choice.getCount()+1));
                    Log.e("groupModifier", "maxAmount: " + modifier.getMax());
                    Log.e("groupModifier", "count before: " + choice.getCount());
                    modifier.addChoice(position);
                    Log.e("groupModifier", "count after: " + choice.getCount());
                    singleModifierViewHolder.count.setText(String.valueOf(choice.getCount()));
                    onItemClickListener.onItemClick(position);
                }
            });

            singleModifierViewHolder.minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A decrease is reported through onItemDescreasedClick rather than
                    // onItemClick.
                    modifier.removeChoice(position);
                    AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen,
                            "minus_pressed",  "enabled" + ", " + (choice.getCount()-1));
                    singleModifierViewHolder.count.setText(String.valueOf(choice.getCount()));
                    onItemClickListener.onItemDescreasedClick(position);
                }
            });
            // The count is written on every bind, so a recycled holder never keeps the previous
            // row's number.
            singleModifierViewHolder.count.setText(String.valueOf(choice.getCount()));


        }
    }

    @Override
    public int getItemCount() {
        // There is one row per choice, including any "nothing" choice.
        return modifier.getChoices().size();
    }

    /**
     * Internal class to save component
     */
    public static class GroupModifierViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView price;
        ImageView tick;
        View rootView;

        public GroupModifierViewHolder(View view) {
            super(view);
            rootView = view;
            title = view.findViewById(R.id.modifier_item_name);
            price = view.findViewById(R.id.price_modifier);
            tick = view.findViewById(R.id.choose_picture);
        }
    }

    /**
     * Holder for counter rows. The count is shown on a Button between the minus and plus buttons.
     */
    public static class SingleModifierViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView price;
        Button minus;
        Button count;
        Button plus;
        View rootView;

        public SingleModifierViewHolder(View view) {
            super(view);
            rootView = view;
            title = view.findViewById(R.id.modifier_item_name);
            price = view.findViewById(R.id.modifier_price);
            minus = view.findViewById(R.id.minusButton);
            count = view.findViewById(R.id.countButton);
            plus = view.findViewById(R.id.plusButton);
        }

    }

    /**
     * Interface for notification about user's actions on item of modifier
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        /**
         * Called when the minus button of a counter row is pressed.
         */
        void onItemDescreasedClick(int i);

    }
}
