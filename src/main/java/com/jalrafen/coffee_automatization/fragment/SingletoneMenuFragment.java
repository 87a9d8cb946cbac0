/*
 * Shows the whole menu as one scrolling list of products grouped under sticky category headers,
 * with a basket summary bar below it. Categories come from the loaded menu and are flattened into
 * a single product list, and the adapter maps each row back to its category through its header id.
 * A tap on a row opens the product page. A tap on a row's button either opens that page or adds
 * the product straight into the order held by StaticData. Paid items and point-priced gifts go
 * into separate lists of that order. After each change, and on every resume, the basket bar and
 * its icon animation are refreshed from that shared order.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.adapter.SingletoneMenuHeadersAdapter;
import com.jalrafen.coffee_automatization.adapter.SingletoneMenuRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.MaterialFragmentActivityCallback;
import com.jalrafen.coffee_automatization.database.ModifiersChoiceDataBase;
import com.jalrafen.coffee_automatization.fragment.dialog.SubscriptionDialogFragment;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.SingletoneMenuItemDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Needs the host activity to implement MaterialFragmentActivityCallback for product pages to open
 * and for the floating button to be updated; without it those steps are skipped.
 */
public class SingletoneMenuFragment extends Fragment implements SingletoneMenuRecyclerViewAdapter.OnItemClickListener,
        SingletoneMenuRecyclerViewAdapter.OnItemButtonCLickListener {

    private Context mContext;

    private RecyclerView recyclerView;
    private View basketView;
    private TextView noItemsTextView, productsAndNumberTextView, numberOfItemsTextView;
    private View pointsView;

    /**
     * Kept in menu order, because a row's header id is used directly as an index into this list.
     */
    private List<Category> categories;

    /**
     * Built once in onCreate and reused whenever the view is recreated.
     */
    private SingletoneMenuHeadersAdapter singletoneMenuRecyclerViewAdapter;

    /**
     * Set only while attached to an activity that implements the callback, and null otherwise, so
     * every use checks it first.
     */
    private MaterialFragmentActivityCallback fragmentManagerCallback;

    private ImageView basketIconView;
    /**
     * One set shared by all basket refreshes, so a refresh made while it is still running does not
     * start a second pulse.
     */
    private AnimatorSet floatingActionButtonAnimatioSet = new AnimatorSet();


    public SingletoneMenuFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        categories = LoadedData.getMenu(mContext).getMenu();

        // Concatenates the categories' items in order, e.g. categories of 3 and 2 products give
        // rows 0–2 for the first and 3–4 for the second.
        List<Product> products = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            products.addAll(categories.get(i).getItems());
        }

        singletoneMenuRecyclerViewAdapter = new SingletoneMenuHeadersAdapter(products, this, this, mContext, categories);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and not attached; the fragment manager adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_singletone_menu, null, false);

        recyclerView = view.findViewById(R.id.singletone_menu_recyclerview);
        basketView = view.findViewById(R.id.basket);
        noItemsTextView = view.findViewById(R.id.product_title);
        productsAndNumberTextView = view.findViewById(R.id.price_and_number);
        numberOfItemsTextView = view.findViewById(R.id.points);
        pointsView = view.findViewById(R.id.points_layout);
        basketIconView = view.findViewById(R.id.icon);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setHasFixedSize(true);
        // A grid with a span count of 1, so each product takes a full-width row.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));

        recyclerView.setAdapter(singletoneMenuRecyclerViewAdapter);

        // Draws each category title as a header that stays pinned while its products scroll
        // beneath it.
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(singletoneMenuRecyclerViewAdapter);
        recyclerView.addItemDecoration(headersDecoration);

        RecyclerView.ItemDecoration decoration = new SingletoneMenuItemDecoration(mContext);
        recyclerView.addItemDecoration(decoration);

        BaseAppCompatActivity.coloringViewBackgroundWithShadow(mContext, basketView);
        // Fills the basket bar from the current order as soon as the views exist.
        setUpBasket();

        // The bar's count area opens the order screen; it is only visible while the order has paid
        // items.
        pointsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), OrderActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so nothing calls into an activity the fragment no longer belongs to.
        fragmentManagerCallback = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Other hosts are accepted, but product pages then do not open and the floating button is
        // not updated.
        if (activity instanceof MaterialFragmentActivityCallback) {
            this.fragmentManagerCallback = (MaterialFragmentActivityCallback) activity;
        }
    }

    @Override
    public void onItemClick(Product product, int position) {

        // The header id of the row is the category index; the category is looked up but only the
        // product reaches the product page.
        Category category = categories.get((int) singletoneMenuRecyclerViewAdapter.getHeaderId(position));
        startPagerActivity(category, product);
    }

    @Override
    public void onItemClick(List<Category> category, int position) {
    }

    /**
     * Passes only the product, under the key PRODUCT_FROM_MENU, to a new ProductFragment that the
     * host activity shows.
     */
    public void startPagerActivity(Category category, Product product) {
        if (fragmentManagerCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("PRODUCT_FROM_MENU", product);
            Fragment fragment = new ProductFragment();
            fragment.setArguments(bundle);
            fragmentManagerCallback.beginFragmentManagerTransaction(
                    fragment, true, true);

        }
        // Runs even when there is no callback, so the activity still sets its transition animation
        // when no page opens.
        getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
    }

    @Override
    public void onClick(Product product, View view, int position) {

        Category category = categories.get((int) singletoneMenuRecyclerViewAdapter.getHeaderId(position));
        // A saved modifier choice for this product means its options are already known, so it is
        // added without opening its page.
        if (ModifiersChoiceDataBase.readProduct(product.getId(), mContext) != null) {
            addProductToBasket(category, product, view);
        } else {
            if (product.isNeedToOpenProductPage()) {
                startPagerActivity(category, product);
            } else {
                addProductToBasket(category, product, view);
            }
        }
    }

    /**
     * Products with zero points are paid items; any other product is a gift paid for with points,
     * as long as enough remain.
     */
    private void addProductToBasket(Category category, Product product, View view) {
        String shopId = UserData.getShopId(mContext);
        CurrentOrderItem item = new CurrentOrderItem();
        item.copyFromProduct(product, shopId);
        CurrentOrder order = StaticData.getInstance().getOrder();

        // With no order yet a new one is started; it becomes the shared order only at the end of
        // this method.
        if (order == null)
            order = new CurrentOrder();

        if (product.getPoints() == 0) {
            if (order.getItems() == null) {
                order.setItems(new ArrayList<CurrentOrderItem>());
            }
            order.addItem(item);
        } else {
            if (order.getGifts() == null) {
                order.setGifts(new ArrayList<CurrentOrderItem>());
            }
            // Points still available after the gifts already in the order
            int points = GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext);
            // Example: balance 10, current 6 leaves 4, so a 5-point gift is refused and a 4-point
            // gift is accepted.
            if (points >= item.getPoints()) {
                order.addGifts(item);
                // Stores the order's own gift total as the current balance, so the next check
                // subtracts every gift now in the order.
                GiftsData.setGiftsCurrentBalance(mContext, order.getGiftsBalance());
            } else {
                Snackbar.make(view, mContext.getString(R.string.pointsTooSmall), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).setDuration(Snackbar.LENGTH_LONG).show();
                // Returns early, so a refused gift neither stores a new order nor refreshes the
                // basket.
                return;
            }
        }
        StaticData.getInstance().setOrder(order);
        setUpBasket();
        if (fragmentManagerCallback != null)
            fragmentManagerCallback.updateFloatingButton(true);
    }

    /**
     * Removes any dialog still shown under the same tag before showing a new one, and adds to the
     * back stack so Back closes it.
     */
    private void subscriptionDialog() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("subscription-dialog-fragment-tag");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);

        SubscriptionDialogFragment newFragment = SubscriptionDialogFragment.newInstance();
        newFragment.show(fragmentTransaction, "subscription-dialog-fragment-tag");
    }

    /**
     * Reads the shared order on every call; with no order an empty one is used only for display
     * and is not stored.
     */
    private void setUpBasket() {
        CurrentOrder order = StaticData.getInstance().getOrder();
        if (order == null)
            order = new CurrentOrder();

        if (order.getItems() == null) {
            order.setItems(new ArrayList<CurrentOrderItem>());
        }

        // Only paid items count here, so an order holding just gifts still shows the empty-basket
        // text.
        if (order.getItems().size() == 0) {
            pointsView.setVisibility(View.GONE);
            productsAndNumberTextView.setVisibility(View.GONE);
            noItemsTextView.setVisibility(View.VISIBLE);
        } else {
            pointsView.setVisibility(View.VISIBLE);
            productsAndNumberTextView.setVisibility(View.VISIBLE);
            noItemsTextView.setVisibility(View.GONE);
        }

        int itemsCount = order.getCount();
        // The price is worked out for the shop stored in UserData, the same shop id used when
        // items are added.
        double itemsSum = order.getFullPrice(UserData.getShopId(mContext));

        String headerTitle = "";
        headerTitle += String.format(getString(R.string.in_basket), itemsCount, Helper.getFormattedPrice(itemsSum, mContext));
        // The formatted in_basket string is parsed as HTML, so markup in that resource is
        // rendered.
        productsAndNumberTextView.setText(Html.fromHtml(headerTitle));
        numberOfItemsTextView.setText(String.valueOf(itemsCount));

        if (!floatingActionButtonAnimatioSet.isRunning()) {
            ObjectAnimator scaleXAnim125 = ObjectAnimator.ofFloat(basketIconView, "scaleX", 1.5f);
            ObjectAnimator scaleYAnim125 = ObjectAnimator.ofFloat(basketIconView, "scaleY", 1.5f);
            ObjectAnimator scaleXAnim100 = ObjectAnimator.ofFloat(basketIconView, "scaleX", 1.0f);
            ObjectAnimator scaleYAnim100 = ObjectAnimator.ofFloat(basketIconView, "scaleY", 1.0f);
            // Both axes grow to 1.5, then both go back to 1.0 once the growth has ended, giving
            // one pulse of the basket icon.
            floatingActionButtonAnimatioSet.play(scaleXAnim125).with(scaleYAnim125);
            floatingActionButtonAnimatioSet.play(scaleYAnim100).after(scaleXAnim125);
            floatingActionButtonAnimatioSet.play(scaleYAnim100).with(scaleXAnim100);
            floatingActionButtonAnimatioSet.setInterpolator(new DecelerateInterpolator(1.5f));
            // The duration applies to each step, so a pulse takes about 200 ms, growing and then
            // shrinking.
            floatingActionButtonAnimatioSet.setDuration(100);
            floatingActionButtonAnimatioSet.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the shared order on each resume, so the bar matches it after returning from
        // another screen.
        setUpBasket();
    }
}
