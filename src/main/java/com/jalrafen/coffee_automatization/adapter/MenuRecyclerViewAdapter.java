/*
 * Binds one flat menu list into product_row views, showing either products or categories but never
 * both. When the categories list is non-empty every position is a category; otherwise every
 * position is a product. For a product row it first reconciles the product with a saved copy from
 * ModifiersChoiceDataBase. It then fills the image, texts, price or points, weight or volume,
 * stop-list state, and the plus/minus counter read from the shared StaticData order. Price, plus
 * and minus taps go to the OnItemButtonCLickListener passed in; row taps go to an
 * OnItemClickListener, which only logs until setOnItemClickListener replaces it.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Finals;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.ModifiersChoiceDataBase;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Info;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class MenuRecyclerViewAdapter extends RecyclerView.Adapter<MenuRecyclerViewAdapter.ViewHolder> {

    /**
     * View type ids; only one of them is in use for the whole list at a time, chosen by whether
     * categories is empty.
     */
    private static final int PRODUCT_TYPE_ID = 0;
    private static final int CATEGORY_TYPE_ID = 1;

    private List<Product> products;
    private List<Category> categories;
    private Context context;
    private OnItemButtonCLickListener callbackBucket;
    private OnItemClickListener onItemClickListener;
    /**
     * Product ids that are currently unavailable; rows whose id is listed show the not-available
     * label instead of the price area. Starts empty and is only ever replaced by a non-null list.
     */
    private ArrayList<String> stopList;

    /**
     * Products-only constructor: an empty category list makes every row a product row.
     */
    public MenuRecyclerViewAdapter(List<Product> items, OnItemButtonCLickListener listener, Context context) {
        this(items, new ArrayList<Category>(), listener, context);
    }

    public MenuRecyclerViewAdapter(List<Product> products, List<Category> categories, OnItemButtonCLickListener listenerButton, Context context) {
        this.products = products;
        this.categories = categories;
        this.context = context;
        callbackBucket = listenerButton;
        stopList = new ArrayList<>();

        // Placeholder row-click listener that only logs, so row taps do nothing else until
        // setOnItemClickListener is called.
        onItemClickListener = new OnItemClickListener() {

            @Override
            public void onItemClick(Product product, int position) {
                Helper.logError("wow click", "product empty");
            }

            @Override
            public void onItemClick(List<Category> category, int position) {
                Helper.logError("wow click", "category empty");
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the categories list, not on position: with categories [A, B]
        // and 5 products, both positions are category rows and the products are not shown at all.
        return categories.size() == 0 ? PRODUCT_TYPE_ID : CATEGORY_TYPE_ID;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Shop id used to price the product for the current shop.
        String shopId = UserData.getShopId(context);

        // Hidden first so a recycled view does not keep its previous image; each branch then sets
        // it to VISIBLE or GONE.
        holder.icon.setVisibility(View.INVISIBLE);

        switch (getItemViewType(position)) {
            case PRODUCT_TYPE_ID:
                final Product product = products.get(position);

                // Saved copy of this product, if one was stored; its modifier state is merged into
                // the list item before getPriceWithModifiers is called below.
                Product currentProduct = ModifiersChoiceDataBase.readProduct(product.getId(),context);

                if (currentProduct!=null){
                    checkModifiersAndChangeIfNeeded(currentProduct,product);
                }

                // A pic_resize of 0 crops the image to fill the view; any other value fits the
                // whole image inside it.
                if (product.getPic_resize()==0){
                    holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                Helper.logError("pic_back", "pic: " + product.getPic_background());
                // The colour is stored as hex without the '#'. A missing or malformed value makes
                // parseColor throw; it is caught so binding goes on and the background is cleared.
                try {
                    holder.icon.setBackgroundColor(Color.parseColor("#" + product.getPic_background()));
                } catch (Exception e){
                    holder.icon.setBackgroundColor(Color.TRANSPARENT);
                    e.printStackTrace();
                }
                // Takes pic first, then the first entry of pics; an empty result hides the image
                // view with GONE, which collapses its space.
                final String picUrl = getPicFromProduct(product);
                if (!TextUtils.isEmpty(picUrl)) {
                    Glide.with(holder.icon.getContext())
                            .load(picUrl)
                            .into(holder.icon);

                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
                holder.title.setText(product.getTitle());
                holder.title.setMaxLines(2);
                // Requires a non-null description; an empty one hides the view.
                if (!product.getDescription().isEmpty()) {
                    holder.description.setText(product.getDescription());

                    holder.description.setVisibility(View.VISIBLE);
                } else {
                    holder.description.setVisibility(View.GONE);
                }
                double price = product.getPriceWithModifiers(shopId);
                // A product with a non-zero points value shows that number instead of a money
                // price; only points == 0 shows the formatted price.
                if (product.getPoints()==0){
                    holder.order.setText(Helper.getFormattedPrice(price, context));
                } else {
                    holder.order.setText(String.valueOf(product.getPoints()));
                }

                // The casts truncate: 250.7 becomes 250, and anything below 1 becomes 0 and counts
                // as not set. Weight wins when both are non-zero; volume is shown only when weight
                // is 0.
                int weight = (int) product.getWeight();
                int volume = (int) product.getVolume();

                if(weight != 0) {
                    holder.weight.setText(String.format(context.getString(R.string.weight_gr), String.valueOf(weight)));
                    holder.weight.setVisibility(View.VISIBLE);
                } else if(volume != 0) {
                    holder.weight.setText(String.format(context.getString(R.string.volume_ml), String.valueOf(volume)));
                    holder.weight.setVisibility(View.VISIBLE);
                } else {
                    holder.weight.setVisibility(View.GONE);
                }

                // A long press only logs the button text and position and plays a shake animation;
                // returning false reports the press as not consumed.
                holder.order.setOnLongClickListener(
                        new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                AnalyticsTracker.sendEvent(context,
                                        R.string.menuScreen,
                                        "price_shaked",
                                        holder.order.getText() + ", " +
                                                position);

                                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                                holder.order.startAnimation(shake);

                                return false;
                            }
                        }
                );
                // Tapping the price logs two analytics events, then hands the product, the whole
                // row view and its bind-time position to the basket callback.
                holder.order.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsTracker.sendEvent(context,
                                        R.string.menuScreen,
                                        "price_backlight",
                                        holder.order.getText() + ", " +
                                                position);

                                AnalyticsTracker.sendEvent(context,
                                        R.string.menuScreen,
                                        "product_added",
                                        product.getId() + ", " +
                                                position);
                                Helper.logVerbose(
                                        MenuRecyclerViewAdapter.class.getSimpleName(),
                                        ": product_added : " + product.getId() + ", " + position
                                );

                                callbackBucket.onClick(product, holder.rootView, position);
                            }
                        }
                );
                // The plus button repeats exactly what the price button does, including both
                // analytics events.
                holder.plus.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsTracker.sendEvent(context,
                                        R.string.menuScreen,
                                        "price_backlight",
                                        holder.order.getText() + ", " +
                                                position);

                                AnalyticsTracker.sendEvent(context,
                                        R.string.menuScreen,
                                        "product_added",
                                        product.getId() + ", " +
                                                position);
                                Helper.logVerbose(
                                        MenuRecyclerViewAdapter.class.getSimpleName(),
                                        ": product_added : " + product.getId() + ", " + position
                                );

                                callbackBucket.onClick(product, holder.rootView, position);
                            }
                        }
                );
                // Minus only delegates; any change to the order quantity is up to the callback.
                holder.minus.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callbackBucket.onMinusClick(product, holder.rootView, position);
                            }
                        }
                );

                // A stop-listed product shows the not-available label in place of the price area;
                // the else branch restores both for recycled views.
                if (stopList != null && stopList.contains(product.getId())) {
                    holder.notAvailable.setVisibility(View.VISIBLE);
                    holder.layoutPrice.setVisibility(View.GONE);
                } else {
                    holder.notAvailable.setVisibility(View.GONE);
                    holder.layoutPrice.setVisibility(View.VISIBLE);
                }

                // The basket icon is tinted with the main colour using SRC_IN and attached left of
                // the price text. Only after that do the BaseAppCompatActivity colouring helpers
                // run on it and on the button.
                Drawable basketIcon = context.getResources().getDrawable(R.drawable.ic_basket_fill_black_24dp);
                basketIcon.setColorFilter(context.getResources().getColor(R.color.main), PorterDuff.Mode.SRC_IN);
                holder.order.setCompoundDrawablesWithIntrinsicBounds(basketIcon, null, null, null);
                BaseAppCompatActivity.coloringFilterToDrawable(context, basketIcon);
                BaseAppCompatActivity.coloringButtonText(context, holder.order, false);

                // Row taps go straight to the basket callback when Finals.BASE_URL contains
                // "neft"; for any other base URL they go to onItemClickListener.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.logError("wow click", "product");
                        if (Finals.BASE_URL.contains("neft")) {
                             callbackBucket.onClick(product, holder.rootView, position);
                        } else {
                            onItemClickListener.onItemClick(product, position);
                        }
                    }
                });

                // Only when this resource flag is true does the row switch between the order
                // button and a count with plus and minus, based on how many of this product the
                // shared order holds. For example, quantity 2 hides the order button and shows 2
                // between the buttons. With the flag false these views are left as they are.
                if (context.getResources().getBoolean(R.bool.plus_minus_in_menu)) {
                    int quantity = StaticData.getInstance().getOrder().getItemQuantity(product.id);
                    holder.count.setText(String.valueOf(quantity));
                    if (quantity > 0) {
                        holder.order.setVisibility(View.GONE);
                        holder.count.setVisibility(View.VISIBLE);
                        holder.plus.setVisibility(View.VISIBLE);
                        holder.minus.setVisibility(View.VISIBLE);
                    } else {
                        holder.count.setVisibility(View.GONE);
                        holder.plus.setVisibility(View.GONE);
                        holder.minus.setVisibility(View.GONE);
                        holder.order.setVisibility(View.VISIBLE);
                    }
                }

                // Product rows never show the category arrow.
                holder.categoryArrow.setVisibility(View.GONE);
                break;

            case CATEGORY_TYPE_ID:
                // Category rows take their title, resize mode and background from Info, while
                // getPic alone decides whether an image is shown.
                Category category = categories.get(position);
                Info info = category.getInfo();
                if (!TextUtils.isEmpty(category.getPic())) {
                    if (category.getInfo().getPic_resize()==0){
                        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    try {
                        holder.icon.setBackgroundColor(Color.parseColor("#"+category.getInfo().getPic_background()));
                    } catch (Exception e){
                        holder.icon.setBackgroundColor(Color.TRANSPARENT);
                        e.printStackTrace();
                    }
                    Glide.with(holder.icon.getContext())
                            .load(category.getPic())
                            .fitCenter()
                            .into(holder.icon);
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
                holder.title.setText(info.getTitle());
                holder.title.setMaxLines(2);
                // Description, price button and weight are hidden because category rows use the
                // same product_row layout as products.
                holder.description.setVisibility(View.GONE);

                holder.order.setVisibility(View.GONE);
                holder.weight.setVisibility(View.GONE);

                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.logError("wow click", "category");
                        // The listener receives the whole categories list plus the position and
                        // must look up the tapped category itself.
                        onItemClickListener.onItemClick(categories, position);
                    }
                });
                holder.categoryArrow.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Replaces the placeholder set in the constructor; the field is read at tap time, so the new
     * listener also applies to rows already bound.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Counts the same list that getItemViewType picks, so every position given to
        // onBindViewHolder indexes into that list.
        List list = categories.size() == 0 ? products : categories;
        return list.size();
    }

    /**
     * Reconciles current, the product shown in the list, with saved, the copy read from
     * ModifiersChoiceDataBase, and changes current only. A required group modifier in current
     * whose id is absent from saved sets needToOpenProductPage. Saved single-modifier counts are
     * copied onto the current modifier with the same modifier_id when they do not exceed its max.
     * Either part is skipped when one side's list is null.
     */
    private void checkModifiersAndChangeIfNeeded(Product saved, Product current) {
        final List<GroupModifier> groupModifiersSaved = saved.getGroupModifiers();
        final List<SingleModifier> singleModifiersSaved = saved.getSingleModifiers();
        final List<GroupModifier> groupModifiersCurrent = current.getGroupModifiers();
        final List<SingleModifier> singleModifiersCurrent = current.getSingleModifiers();

        if (groupModifiersCurrent!=null&&groupModifiersSaved!=null){
            // Each current group is looked up in the saved groups by a linear scan of ids; only
            // the required flag decides whether a missing group matters.
            for (int itemCurrent=0;itemCurrent<groupModifiersCurrent.size();itemCurrent++){
                boolean flagHasGroupModifier = false;
                for (int itemCurrentSaved=0;itemCurrentSaved<groupModifiersSaved.size();itemCurrentSaved++){
                    if (groupModifiersSaved.get(itemCurrentSaved).getId().equals(groupModifiersCurrent.get(itemCurrent).getId())){
                        flagHasGroupModifier = true;
                        break;
                    }
                }
                // The flag is only ever set to true here, never cleared.
                if (!flagHasGroupModifier&&groupModifiersCurrent.get(itemCurrent).isRequired()){
                    current.setNeedToOpenProductPage(true);
                }
            }
        }

        if (singleModifiersCurrent!=null&&singleModifiersSaved!=null){
            for (int itemSaved=0;itemSaved<singleModifiersSaved.size();itemSaved++){
                for (int itemCurrent=0;itemCurrent<singleModifiersCurrent.size();itemCurrent++){
                    // Null entries on either side are skipped rather than compared.
                    if (singleModifiersSaved.get(itemSaved)!=null&&singleModifiersCurrent.get(itemCurrent)!=null){
                        if (singleModifiersSaved.get(itemSaved).getModifier_id().equals(singleModifiersCurrent.get(itemCurrent).getModifier_id())){
                            // Example: a saved count of 3 against a current max of 2 is not
                            // copied, so the current count stays; a count of 2 with max 2 is
                            // copied. Either way the inner loop stops at the first id match.
                            if (singleModifiersSaved.get(itemSaved).getCount() <= singleModifiersCurrent.get(itemCurrent).getMax()){
                                singleModifiersCurrent.get(itemCurrent).setCount(singleModifiersSaved.get(itemSaved).getCount());
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * A null argument is ignored, keeping the previous list.
     */
    public void setStopList(ArrayList<String> stopList) {
        if(stopList != null)
            this.stopList = stopList;
    }

    /**
     * Returns pic when non-empty, else the first entry of pics when that is non-empty, else "".
     * Later entries of pics are never tried, and getPics must not return null.
     */
    private String getPicFromProduct(Product product) {
        if (!TextUtils.isEmpty(product.getPic())) {
            return product.getPic();
        } else {
            if (product.getPics().size() > 0) {
                if (!TextUtils.isEmpty(product.getPics().get(0)))
                    return product.getPics().get(0);
                else
                    return "";
            } else
                return "";
        }
    }

    /**
     * Basket actions: onClick serves the price and plus buttons, and row taps under one base URL;
     * onMinusClick serves minus. The view passed is the row's root view.
     */
    public interface OnItemButtonCLickListener {
        void onClick(Product product, View view, int position);

        void onMinusClick(Product product, View view, int position);
    }

    /**
     * Row taps: the Product overload is used for product rows, and the List overload for category
     * rows.
     */
    public interface OnItemClickListener {
        void onItemClick(Product product, int position);

        void onItemClick(List<Category> category, int position);
    }

    /**
     * Holds the views of product_row, which both row types use; each bind sets the visibility of
     * the views its type relies on.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        ImageView icon,categoryArrow;
        TextView title;
        TextView description;
        TextView weight;
        Button order;
        Button plus;
        TextView count;
        Button minus;
        TextView notAvailable;
        View layoutPrice;


        public ViewHolder(View v) {
            super(v);

            rootView = v;
            icon = v.findViewById(R.id.product_icon);
            title = v.findViewById(R.id.product_title);
            description = v.findViewById(R.id.product_description);
            weight = v.findViewById(R.id.product_weight);
            count = v.findViewById(R.id.product_quantity);
            order = v.findViewById(R.id.price_button);
            plus = v.findViewById(R.id.product_plus);
            minus = v.findViewById(R.id.product_minus);
            notAvailable = v.findViewById(R.id.not_available_textview);
            layoutPrice = v.findViewById(R.id.layout_price);
            categoryArrow = v.findViewById(R.id.category_arrow);
        }
    }
}
