/*
 * Shows menu products in a RecyclerView with one row type. Each row has a title and a price
 * button. The price button shows a money price, or a points value when the product has points.
 * Tapping the price logs analytics and passes the product, its row view and its position to
 * callbackBucket. Tapping the row passes the product to onItemClickListener, and a long press on
 * the price only plays a shake animation. The products list and getProduct are shared with the
 * subclass that adds category headers.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

public class SingletoneMenuRecyclerViewAdapter extends RecyclerView.Adapter<SingletoneMenuRecyclerViewAdapter.ViewHolder> {

    private static final int PRODUCT_TYPE_ID = 0;

    private List<Product> products;
    private OnItemClickListener onItemClickListener;
    private OnItemButtonCLickListener callbackBucket;
    private Context context;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_singletone_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder productViewHolder, final int position) {
        final String shopId = UserData.getShopId(context);
        final Product product = getProduct(position);
        productViewHolder.title.setText(product.getTitle());

        // The money price includes modifiers and depends on the current shop.
        double priceWithModifiers = product.getPriceWithModifiers(shopId);
        // Points of 0 mean a money price. Any other value is shown as the plain points number.
        if (product.getPoints() == 0){
        // Whole amounts are passed to the format as an int. Example: 3.0 gives int 3, while 3.5
        // stays a double.
        if ((int) priceWithModifiers - priceWithModifiers == 0) {
            productViewHolder.price.setText(String.format(context.getString(R.string.pounds), ((int) priceWithModifiers)));
        } else {
            productViewHolder.price.setText(String.format(context.getString(R.string.pounds), priceWithModifiers));
        }
        } else {
            productViewHolder.price.setText(String.valueOf(product.getPoints()));


        }
        // Returning false leaves the long press unconsumed, so the price click listener below can
        // also run on release.
        productViewHolder.price.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AnalyticsTracker.sendEvent(context, R.string.menuScreen, "price_shaked", productViewHolder.price.getText() + ", " +position );
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                productViewHolder.price.startAnimation(shake);
                return false;
            }
        });
        productViewHolder.price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(context, R.string.menuScreen, "price_backlight", productViewHolder.price.getText() + ", " +position );
                AnalyticsTracker.sendEvent(context, R.string.menuScreen, "product_added", product.getId() + ", " +position);
                Helper.logVerbose(SingletoneMenuRecyclerViewAdapter.class.getSimpleName(), ": product_added : " + product.getId() + ", " +position );
                // The row's root view goes to the callback together with the product and the
                // position from bind time.
                callbackBucket.onClick(product, productViewHolder.rootView, position);
            }
        });

        productViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.logError("wow click", "product");
                // Only the Product overload of the listener is called here.
                onItemClickListener.onItemClick(product, position);
            }
        });
    }


    public SingletoneMenuRecyclerViewAdapter(List<Product> products,
                                             OnItemClickListener onItemClickListener,
                                             OnItemButtonCLickListener callbackBucket,
                                             Context context) {
        this.products = products;
        this.context = context;
        this.callbackBucket = callbackBucket;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }


    public Product getProduct(int position) {
        return products.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, so every holder comes from onCreateViewHolder with the
        // product layout.
        return PRODUCT_TYPE_ID;
    }


    /**
     * Holder for the sticky category header. It reuses the rootview and product_title ids, so the
     * header layout has to define them.
     */
    public static class ViewHolderCategory extends RecyclerView.ViewHolder {
        View rootView;
        TextView title;

        public ViewHolderCategory(View v) {
            super(v);
            rootView = v.findViewById(R.id.rootview);
            title = v.findViewById(R.id.product_title);

        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView title;
        Button price;

        public ViewHolder(View v) {
            super(v);
            rootView = v.findViewById(R.id.rootview);
            title = v.findViewById(R.id.product_title);
            price = v.findViewById(R.id.price_button);
        }


    }


    /**
     * The listener has two overloads, one for a single product and one for a category list.
     */
    public interface OnItemClickListener {
        void onItemClick(Product product, int position);

        void onItemClick(List<Category> list, int position);
    }

    /**
     * Receives the product, the price button's row root view and the row position.
     */
    public interface OnItemButtonCLickListener {
        void onClick(Product product, View button, int pos);

    }

}
