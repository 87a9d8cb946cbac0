/*
 * Shows the choices of one GroupModifier in a single row layout whose controls depend on the
 * modifier's max. Above 1, each row gets add and remove buttons with a count, and these report to
 * the ChoiceCallback. Otherwise each row works as a tick option that reports taps to the
 * OnItemClickListener. Titles, prices and counts are read from the shared modifier on each bind,
 * and gift mode hides every price. Whichever callback the mode uses must be set before the user
 * taps a row, since the handlers call it without a null check.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.ChoiceCallback;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.util.Helper;

/**
 * Adapter for RecyclerView used for choosing a single modifier and group modifier
 */
public class GroupModifierRecyclerViewAdapter extends RecyclerView.Adapter <GroupModifierRecyclerViewAdapter.ViewHolder>  {

    /**
     * Choice id that makes a row show the localized "nothing" text in place of the choice title.
     */
    public static final String NOT_REQUIRED_CHOICE = "-1";
    private GroupModifier modifier;
    private Context context;
    /**
     * When true, the price is hidden on every row regardless of its value.
     */
    private boolean isGift;
    /**
     * Receives add and remove taps in multi-count mode; it must be set before those buttons are
     * used.
     */
    private ChoiceCallback choiceCallback;

    public void setChoiceCallback(ChoiceCallback choiceCallback) {
        this.choiceCallback = choiceCallback;
    }

    private OnItemClickListener onItemClickListener;

    public GroupModifierRecyclerViewAdapter(GroupModifier modifier, Context context, boolean isGift) {
        this.modifier = modifier;
        this.context = context;
        this.isGift = isGift;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder;
        View view;

        view = LayoutInflater.from(context).inflate(R.layout.group_modifier_item, parent, false);
        holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder h, int position) {
        final String shopId = UserData.getShopId(context);
        final Choice choice = (modifier.getChoices().get(position));
        if (choice.getId().equals(NOT_REQUIRED_CHOICE)) {
            h.title.setText(context.getString(R.string.nothing));
        } else {
            h.title.setText(choice.getTitle());
        }

        final double choicePrice = choice.getPrice(shopId);
        // The price is shown only when it is positive and the list is not a gift; a price of 0, or
        // any price in gift mode, makes the label GONE.
        if (choicePrice > 0 && !isGift) {
            h.price.setText(Helper.getFormattedPrice(choicePrice, context));
            h.price.setVisibility(View.VISIBLE);
        } else {
            h.price.setVisibility(View.GONE);
        }

        // The mode depends only on modifier.getMax(), so every row of one adapter takes the same
        // branch; each branch sets the visibility of the controls it uses because holders are
        // recycled.
        if (modifier.getMax() > 1) {

            h.add.setVisibility(View.VISIBLE);

            h.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the callback gets the row's
                    // current index even if items moved since this bind.
                    choiceCallback.addChoice(h.getAdapterPosition());
                }
            });

            h.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choiceCallback.removeChoice(h.getAdapterPosition());
                }
            });

            // Remove and count appear only once a choice has a positive count; with a count of 0
            // only the add button remains.
            if (choice.getCount() > 0) {
                h.remove.setVisibility(View.VISIBLE);
                h.count.setVisibility(View.VISIBLE);
                h.count.setText(String.valueOf(choice.getCount()));
            } else {
                h.remove.setVisibility(View.GONE);
                h.count.setVisibility(View.GONE);
            }

        } else {
            // Counter controls are hidden in tick mode so the row shows only title, price and
            // tick.
            h.remove.setVisibility(View.GONE);
            h.count.setVisibility(View.GONE);

            h.add.setVisibility(View.GONE);

            // The tick marks a choice whose count is exactly 1; any other count hides it.
            if (modifier.getChoices().get(h.getAdapterPosition()).getCount() == 1) {
                h.tick.setVisibility(View.VISIBLE);
            } else {
                h.tick.setVisibility(View.GONE);
            }
            // A tap anywhere on the row reports the row's current adapter position to the item
            // listener.
            h.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(h.getAdapterPosition());
                }
            });
        }

        BaseAppCompatActivity.coloringText(context, h.price);
        BaseAppCompatActivity.coloringAdditionalText(context, h.title);
        BaseAppCompatActivity.coloringViewBackground(context, h.tick);
    }

    @Override
    public int getItemCount() {
        return modifier.getChoices().size();
    }

    /**
     * Caches every control of group_modifier_item once per inflated row; both modes share this
     * holder and only change which controls are visible.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView price;
        ImageButton remove;
        TextView count;
        ImageButton add;
        ImageView tick;
        View rootView;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            title = view.findViewById(R.id.modifier_item_name);
            price = view.findViewById(R.id.price_modifier);
            tick = view.findViewById(R.id.choose_picture);
            remove = view.findViewById(R.id.grid_gm_remove);
            count = view.findViewById(R.id.grid_gm_count);
            add = view.findViewById(R.id.grid_gm_add);
        }
    }

    /**
     * Interface for notification about user's actions on item of modifier
     */
    public interface OnItemClickListener {
        /**
         * Called with the current adapter position after a tap on a row in tick mode.
         */
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
