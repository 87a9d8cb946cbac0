/*
 * Shows the current order as one flat list built from three lists in sequence: regular items,
 * gifts, then order gifts. A position maps to a list and a view type by index range. Each row
 * shows a title, a quantity, a price or points value, modifiers, a picture and a badge. Plus and
 * minus buttons change the item's quantity in place or remove it from its list, then report
 * through UpdateOrderCallback. On every bind, the shop ID and the enabled item IDs are read again
 * from the caches.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.Finals;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.analytics.AnalyticsAWS;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.UpdateOrderCallback;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.transformations.BlurTransformGlide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderVH> {
    /**
     * View type constants, which also mark the three index ranges. bind compares against the
     * literal 2 for ORDER_GIFT.
     */
    static final int ITEM = 0;
    static final int GIFT = 1;
    static final int ORDER_GIFT = 2;
    private final LayoutInflater inflater;
    Context mContext;
    private List<CurrentOrderItem> items;
    private List<CurrentOrderItem> gifts;
    private List<CurrentOrderItem> orderGifts;
    private UpdateOrderCallback callback;

    /**
     * Null lists are replaced with empty ones so the size arithmetic never hits null. A non-null
     * list is kept by reference, so removals made from a row show up in the caller's list. The
     * view parameter is not stored.
     */
    public OrderAdapter(Context context, List<CurrentOrderItem> items, List<CurrentOrderItem> gifts, List<CurrentOrderItem> orderGifts, View view, UpdateOrderCallback callback) {
        this.items = items;
        this.gifts = gifts;
        this.orderGifts = orderGifts;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        if (this.gifts == null) {
            this.gifts = new ArrayList<>();
        }
        if (this.orderGifts == null) {
            this.orderGifts = new ArrayList<>();
        }
        this.callback = callback;
    }

    /**
     * Walks the three ranges in order. Example: with 3 items, 2 gifts and 1 order gift, positions
     * 0 to 2 are items, position 4 gives gifts.get(4 - 3) = gifts.get(1), and position 5 gives
     * orderGifts.get(0).
     */
    public CurrentOrderItem getItem(int position) {
        if (position < items.size()) {
            return items.get(position);
        } else if (position < items.size() + gifts.size()) {
            return gifts.get(position - items.size());
        } else {
            return orderGifts.get(position - items.size() - gifts.size());
        }
    }

    @Override
    public OrderVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderVH(inflater.inflate(R.layout.order_element, parent, false));
    }

    @Override
    public void onBindViewHolder(OrderVH holder, int position) {
        // Read on every bind, so a change to the cached shop or enabled IDs shows once a row is
        // rebound.
        String shopId = UserData.getShopId(mContext);
        List<String> enableIds = OrderData.getEnableIds(mContext);
        // Passes the live items and gifts lists so the minus handler can remove rows from them.
        holder.bind(getItem(position), mContext, shopId, enableIds, getItemViewType(position), callback, items, gifts);
    }

    @Override
    public int getItemCount() {
        int tempItems = 0;
        if (items != null) {
            tempItems += items.size();
        }
        if (gifts != null) {
            tempItems += gifts.size();
        }
        if (orderGifts != null) {
            tempItems += orderGifts.size();
        }
        return tempItems;
    }


    @Override
    public int getItemViewType(int position) {
        // Must use the same ranges as getItem, or rows would be bound with the wrong type.
        if (position < items.size()) {
            return ITEM;
        } else if (position < items.size() + gifts.size()) {
            return GIFT;
        } else {
            return ORDER_GIFT;
        }
    }

    @Override
    public long getItemId(int position) {
        // IDs equal positions, so an item's ID changes when a row before it is removed.
        return position;
    }

    /**
     * One holder and one layout serve all three view types; bind chooses per type what to show.
     */
    static class OrderVH extends RecyclerView.ViewHolder {
        ImageButton minus;
        ImageButton plus;
        TextView titleTextView;
        TextView priceTextView;
        TextView quantityTextView;
        TextView modifiersTextView;
        ImageView pic;
        ImageView picture;

        public OrderVH(View itemView) {
            super(itemView);
            minus = itemView.findViewById(R.id.button_minus);
            plus = itemView.findViewById(R.id.button_plus);
            titleTextView = itemView.findViewById(R.id.order_element_title);
            quantityTextView = itemView.findViewById(R.id.order_element_quantity);
            priceTextView = itemView.findViewById(R.id.order_element_price);
            modifiersTextView = itemView.findViewById(R.id.order_element_modifiers);
            pic = itemView.findViewById(R.id.order_element_pic);
            // picture is the badge drawn over the photo: the gift icon or the exclamation mark.
            picture = itemView.findViewById(R.id.order_element_stop);

        }

        /**
         * Resets every visibility it relies on, because holders are recycled across item, gift and
         * order gift rows.
         */
        public void bind(final CurrentOrderItem item, final Context context, String shopId, List<String> enableIds, final int type, final UpdateOrderCallback callback, final List<CurrentOrderItem> items, final List<CurrentOrderItem> gifts) {
            titleTextView.setText(item.getTitle());
            quantityTextView.setText(String.format("%s", Integer.toString(item.getQuantity())));
            // A non-zero points value is shown as the number with a points suffix; otherwise the
            // formatted price for the current shop is shown.
            if (item.getPoints() != 0)
                priceTextView.setText(String.format(Locale.US, "%d \u0431.", item.getPoints()));
            else
                priceTextView.setText(Helper.getFormattedPrice(item.getPrice(shopId), context));
            String singleModifiers = item.singleModifiersToString();
            String groupModifiers = item.groupModifiersToString();
            // For order gifts, each modifier name is appended with ", " and the trailing separator
            // is then cut at the last comma. Example: an empty start plus modifiers A and B gives
            // "A, B, ", which becomes "A, B".
            if (type == 2) {
                for (SingleModifier singleModifier : item.getSingleModifiers()) {
                    singleModifiers += singleModifier.getName() + ", ";
                }
                for (GroupModifier groupModifier : item.getGroupModifiers()) {
                    groupModifiers += groupModifier.getName() + ", ";
                }

                if (!TextUtils.isEmpty(singleModifiers)) {
                    singleModifiers = singleModifiers.substring(0, singleModifiers.lastIndexOf(","));
                }

                if (!TextUtils.isEmpty(groupModifiers)) {
                    groupModifiers = groupModifiers.substring(0, groupModifiers.lastIndexOf(","));
                }

            }


            // ", " is inserted only when both parts are non-empty. Example: "milk" and "syrup"
            // give "milk, syrup", while an empty single part and "syrup" give just "syrup".
            String allModifiers = "";
            if (!singleModifiers.equals("")) {
                allModifiers += singleModifiers;
                if (!groupModifiers.equals("")) {
                    allModifiers += ", ";
                }
            }
            if (!groupModifiers.equals("")) {
                allModifiers += groupModifiers;
            }

            // A bare separator is treated as empty, so the modifiers line is hidden.
            if (allModifiers.equals("") || allModifiers.equals(", ")) {
                modifiersTextView.setVisibility(View.GONE);
            } else {
                modifiersTextView.setText(allModifiers);
                modifiersTextView.setVisibility(View.VISIBLE);
            }

            // The picture container starts hidden when there is no picture; the branches below may
            // show it again.
            if (TextUtils.isEmpty(item.getPic())) {
                itemView.findViewById(R.id.order_element_rl).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.order_element_rl).setVisibility(View.VISIBLE);
            }
            // Defaults for a recycled row: gift marker hidden, quantity and price shown, badge
            // hidden.
            itemView.findViewById(R.id.order_element_gift).setVisibility(View.GONE);
            quantityTextView.setVisibility(View.VISIBLE);
            priceTextView.setVisibility(View.VISIBLE);
            picture.setVisibility(View.GONE);

            // Scaling is set from a boolean resource, so it can vary by resource configuration.
            if (context.getResources().getBoolean(R.bool.center_crop)) {
                pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            // Gift branch, for order gifts or any item priced 0 at this shop. With a picture, the
            // photo is blurred with radius 7 on API levels above 17 (plain at 17 and below) and
            // gets the gift badge. Without a picture, the gift marker replaces the quantity and
            // price.
            if (type == 2 || item.getPrice(shopId) == 0) {
                if (!TextUtils.isEmpty(item.getPic())) {
                    if (Build.VERSION.SDK_INT <= 17) {
                        Glide.with(pic.getContext())
                                .load(item.getPic())
                                .centerCrop()
                                .into(pic);
                    } else {
                        Glide.with(pic.getContext())
                                .load(item.getPic())
                                .centerCrop()
                                .transform(new BlurTransformGlide(context, 7))
                                .into(pic);
                    }
                    picture.setImageResource(R.drawable.gift_icon);
                    picture.setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.order_element_rl).setVisibility(View.VISIBLE);
                } else {
                    picture.setVisibility(View.GONE);

                    itemView.findViewById(R.id.order_element_gift).setVisibility(View.VISIBLE);
                    quantityTextView.setVisibility(View.GONE);
                    priceTextView.setVisibility(View.GONE);
                }
            } else {
                // Items listed in the cached enabled IDs get the same blurred photo but the
                // exclamation badge. Without a picture, they also swap quantity and price for the
                // gift marker.
                if (enableIds.contains(item.getItemID())) {
                    if (!TextUtils.isEmpty(item.getPic())) {
                        if (Build.VERSION.SDK_INT <= 17) {
                            Glide.with(pic.getContext())
                                    .load(item.getPic())
                                    .centerCrop()
                                    .into(pic);
                        } else {
                            Glide.with(pic.getContext())
                                    .load(item.getPic())
                                    .centerCrop()
                                    .transform(new BlurTransformGlide(context, 7))
                                    .into(pic);
                        }
                        picture.setImageResource(R.drawable.exclamation);
                        picture.setVisibility(View.VISIBLE);

                        itemView.findViewById(R.id.order_element_rl).setVisibility(View.VISIBLE);
                    } else {
                        picture.setVisibility(View.GONE);
                        itemView.findViewById(R.id.order_element_gift).setVisibility(View.VISIBLE);

                        quantityTextView.setVisibility(View.GONE);
                        priceTextView.setVisibility(View.GONE);
                    }
                } else {
                    // Regular item: a plain photo is loaded, or the container is hidden when there
                    // is no picture.
                    if (!TextUtils.isEmpty(item.getPic())) {
                        Glide.with(pic.getContext())
                                .load(item.getPic())
                                .centerCrop()
                                .into(pic);
                    } else {
                        itemView.findViewById(R.id.order_element_rl).setVisibility(View.GONE);
                    }
                    // A points-priced item reloads its photo blurred and gets the gift badge; that
                    // request replaces the plain load above.
                    if (item.getPoints() != 0) {
                        if (!TextUtils.isEmpty(item.getPic())) {
                            if (Build.VERSION.SDK_INT <= 17) {
                                Glide.with(pic.getContext())
                                        .load(item.getPic())
                                        .centerCrop()
                                        .into(pic);
                            } else {
                                Glide.with(pic.getContext())
                                        .load(item.getPic())
                                        .centerCrop()
                                        .transform(new BlurTransformGlide(context, 7))
                                        .into(pic);
                            }
                        }
                        picture.setImageResource(R.drawable.gift_icon);
                        picture.setVisibility(View.VISIBLE);
                        itemView.findViewById(R.id.order_element_rl).setVisibility(View.VISIBLE);
                    }
                }
            }

            // Quantity controls are wired only for item and gift rows; order gift rows get none.
            if (type != 2) {
                Helper.logDebug("Gifts", "Not a gift");
                // A new Handler is made per bind, bound to the looper of the thread running bind.
                final Handler handler = new Handler();

                // Runs 2 seconds after the last tap and calls updateOrder(true, true), except when
                // BASE_URL contains "neft". Exceptions from the callback are printed and not
                // rethrown.
                final Runnable hide = new Runnable() {
                    @Override
                    public void run() {
                        if (!Finals.BASE_URL.contains("neft")) {
                            try {
                                callback.updateOrder(true, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the pending run before posting restarts the delay. Example:
                        // taps at 0 s and 1.5 s give a single run at 3.5 s.
                        handler.removeCallbacks(hide);
                        handler.postDelayed(hide, 2000);
                        // The metric records the quantity after the change, computed before the
                        // item is modified.
                        AnalyticsAWS.createEvent("ItemAmountChanged").addMetric("amount", item.getQuantity() * 1.0 - 1.0).record();
                        // At quantity 1, the row is removed from its list instead of dropping to
                        // 0. Here else can only mean GIFT, because order gift rows never get this
                        // handler. The first flag is true for gifts, and the second is true
                        // because a row was removed.
                        if (item.getQuantity() == 1) {
                            if (type == ITEM) {
                                items.remove(item);
                                callback.updateOrder(false, true);
                            } else {
                                gifts.remove(item);
                                callback.updateOrder(true, true);
                            }
                        } else {
                            // Updates the shared item in place and refreshes the label at once,
                            // without rebinding. The second flag is false because no row was
                            // removed.
                            item.setQuantity(item.getQuantity() - 1);
                            quantityTextView.setText(String.format("%s", Integer.toString(item.getQuantity())));
                            if (type == ITEM) {
                                callback.updateOrder(false, false);
                            } else {
                                callback.updateOrder(true, false);
                            }
                        }
                    }

                });
                plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.removeCallbacks(hide);
                        handler.postDelayed(hide, 2000);
                        AnalyticsAWS.createEvent("ItemAmountChanged").addMetric("amount", item.getQuantity() * 1.0 + 1.0).record();
                        // No upper bound is applied; the callback flags follow the same rule as
                        // minus.
                        item.setQuantity(item.getQuantity() + 1);
                        quantityTextView.setText(String.format("%s", Integer.toString(item.getQuantity())));
                        if (type == ITEM) {
                            callback.updateOrder(false, false);
                        } else {
                            callback.updateOrder(true, false);
                        }
                    }

                });
                // The buttons are forced visible only for this base URL; otherwise they keep their
                // current visibility.
                if (Finals.BASE_URL.contains("neft")) {
                    minus.setVisibility(View.VISIBLE);
                    plus.setVisibility(View.VISIBLE);
                }
            } else {
                // INVISIBLE rather than GONE, so order gift rows keep the buttons' space in the
                // layout.
                minus.setVisibility(View.INVISIBLE);
                plus.setVisibility(View.INVISIBLE);
            }

            // Theme colours are reapplied on every bind so recycled rows match.
            BaseAppCompatActivity.coloringImageButtonBackround(context, minus);
            BaseAppCompatActivity.coloringImageButtonBackround(context, plus);
            BaseAppCompatActivity.coloringText(context, titleTextView);
            BaseAppCompatActivity.coloringTextToBase(context, quantityTextView);
            BaseAppCompatActivity.coloringTextToBase(context, priceTextView);
            BaseAppCompatActivity.coloringTextToBase(context, modifiersTextView);
        }
    }
}
