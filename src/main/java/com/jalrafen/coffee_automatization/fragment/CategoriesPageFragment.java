/*
 * Shows menu categories in a two-column grid, an optional horizontal newsfeed, and a toolbar
 * search that can add a found product to the shared order. newInstance stores the categories in
 * the arguments. onCreate reads them and creates a static Volley queue, and onCreateView builds
 * the grid and may start a news request tagged with this fragment so onDestroy can cancel it.
 * Search filters flat order;title;price;pic strings built by walking the category tree, and a
 * suggestion click or price tap walks the tree again to find the product by exact title. Adding a
 * product writes into the CurrentOrder held by StaticData.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.google.android.material.snackbar.Snackbar;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.ApplicationClass;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.adapter.CategoryAdapter;
import com.jalrafen.coffee_automatization.adapter.MenuSuggestionsAdapter;
import com.jalrafen.coffee_automatization.adapter.NewsInCategoriesAdapter;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.MaterialFragmentActivityCallback;
import com.jalrafen.coffee_automatization.callback.OnItemPriceClickListener;
import com.jalrafen.coffee_automatization.callback.OrderAdapterCallback;
import com.jalrafen.coffee_automatization.fragment.dialog.SubscriptionDialogFragment;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.News;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.NewsRequest;
import com.jalrafen.coffee_automatization.util.ChoiceThread;
import com.jalrafen.coffee_automatization.util.Helper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CategoriesPageFragment extends Fragment
        implements OrderAdapterCallback, SearchView.OnQueryTextListener,
        SearchView.OnSuggestionListener, OnItemPriceClickListener {

    /**
     * CATEGORY_KEY is the argument key under which newInstance stores the category list and
     * onCreate reads it back.
     */
    private static final String CATEGORY_KEY = "CATEGORY_KEY",
            FIRST_KEY = "FIRST_KEY";

    private View rootView;

    private List<News> newsList;
    private TextView bonusBalance;
    private RelativeLayout newsLayout;
    private RecyclerView menuListView, newsRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private CategoryAdapter adapter;
    private NewsInCategoriesAdapter newsAdapter;

    private Context mContext;
    /**
     * searchedProduct and searchedCategory hold the results of recursiveSearchProduct. Both are
     * cleared before each lookup and set together on the first exact title match.
     */
    private Product searchedProduct;
    /**
     * This field is static, so one Volley queue is shared by every instance of this fragment. It
     * is created lazily in onCreate the first time it is null.
     */
    private static VolleyRequestQueue queue;
    private Category searchedCategory;
    private SearchView searchView;
    private List<Product> searchList;
    /**
     * Flattened search entries of the form order;title;price;pic. They are filled in
     * setUpSearchView, or lazily on the first onQueryTextChange when still null.
     */
    private ArrayList<String> productsNames;
    private List<Category> categories, categoriesOfSearchedProductsList;

    /**
     * Set in onAttach when the hosting activity implements the callback, and cleared in onDetach.
     * Toolbar updates, product navigation and snackbar anchors go through it.
     */
    private MaterialFragmentActivityCallback fragmentManagerCallback;
    
    /**
     * Default listener with an empty body. It is replaced by the listener passed to newInstance.
     */
    private CategoryAdapter.OnItemClickListener onItemClickListener = new CategoryAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
        }
    };

    /**
     * The categories are copied into a new ArrayList for the Bundle. The listener is set only on
     * this instance and is not part of the arguments, so a fragment rebuilt by the system from its
     * arguments gets the default listener instead.
     */
    public static CategoriesPageFragment newInstance(List<Category> categories, CategoryAdapter.OnItemClickListener listener) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(CATEGORY_KEY, new ArrayList<>(categories));
        CategoriesPageFragment fragment = new CategoriesPageFragment();
        fragment.setArguments(args);
        fragment.setOnItemClickListener(listener);
        return fragment;
    }

    public void setOnItemClickListener(CategoryAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance.
        categories = getArguments().getParcelableArrayList(CATEGORY_KEY);
        mContext = getActivity();

        if (queue == null) {
            queue = VolleyRequestQueue.getInstance(getActivity());
        }
        // Needed for onCreateOptionsMenu to be called, and that is where the search view is wired
        // up.
        setHasOptionsMenu(true);

        AnalyticsTracker.sendScreen(mContext, R.string.menuScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        initViews(inflater, container);

        setUpMenu();

        setUpSwipeToRefresh();

        return rootView;
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_page_test, container, false);
        bonusBalance = rootView.findViewById(R.id.fragment_page_bonus);
        swipeRefreshLayout = rootView.findViewById(R.id.fragment_page_swipe);
        menuListView = rootView.findViewById(R.id.fragment_page_list);

        newsLayout = rootView.findViewById(R.id.news_list);
        newsRecyclerView = rootView.findViewById(R.id.news_recycler_view);

        menuListView.setHasFixedSize(true);

        ContentLoadingProgressBar progressBarMenu = rootView.findViewById(R.id.progress_bar_menu);
        BaseAppCompatActivity.coloringProgressBar(mContext, progressBarMenu);
        progressBarMenu.hide();

        menuListView.addItemDecoration(new CategoryAdapter.SpacesItemDecoration(8, getActivity()));
        menuListView.setHasFixedSize(true);


        // Two columns for the category grid.
        menuListView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // The newsfeed appears only when both the category fragment flag and the newsfeed flag are
        // on. Otherwise the news section is hidden and no request is sent.
        if (!AppConfigData.getShowCategoryFragment(mContext) || !AppConfigData.getShowNewsfeed(mContext)) {
            newsLayout.setVisibility(View.GONE);
        } else {
            // newsList is null only on the first view creation of this instance. News is therefore
            // fetched once, and a recreated view reuses the existing list and adapter.
            if (newsList == null) {
                loadNewsForNewsfeed(true);
            }
            if (newsAdapter == null) {
                // The adapter must be created after loadNewsForNewsfeed, so it receives the list
                // just created there. The response listener fills that same list and then calls
                // notifyDataSetChanged.
                newsAdapter = new NewsInCategoriesAdapter(getContext(), newsList);
            }
            newsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            newsRecyclerView.setAdapter(newsAdapter);
        }
    }

    /**
     * Loads news and keeps only those meant for the current shop
     * (or all of them when no shop is chosen).
     */
    private void loadNewsForNewsfeed(final boolean flush) {
        // With flush, the list is replaced by a new empty one. Without it, the existing list is
        // kept and cleared only when the response arrives.
        if (flush) {
            newsList = new ArrayList<>();
        }

        // The recycler stays hidden while the request is in flight. Both the success listener and
        // the error listener show it again.
        newsRecyclerView.setVisibility(View.GONE);

        final NewsRequest newsRequest = new NewsRequest(getActivity(), new Response.Listener<List<News>>() {
            @Override
            public void onResponse(List<News> response) {

                // Clearing first means a repeated response replaces the shown news instead of
                // appending to it.
                newsList.clear();

                //  make sure response isnt null.
                if ( response != null ){
                    newsList.addAll(response);

                    // An item is kept when any of its venue ids matches the current shop id
                    // ignoring case, or when no shop is chosen (empty shop id). Here remove set to
                    // true means the item matched and stays. Any other item is removed in place,
                    // and i is decremented so the item that shifts into index i is not skipped.
                    // Example: with shop 7, news for venues 3 and 7 stays, and news for venue 3
                    // alone is removed.
                    boolean remove = false;
                    for (int i = 0; i < newsList.size(); i++){
                        String[] venues = newsList.get(i).getVenues();
                        for (String venueId: venues){
                            if (venueId.equalsIgnoreCase(UserData.getShopId(getContext()))
                                    || UserData.getShopId(getContext()).equalsIgnoreCase("")){
                                remove = true;
                                break;
                            }
                        }

                        if (remove){
                            remove = false;
                            continue;
                        } else {
                            //  need to remove.
                            newsList.remove(i);
                            i--;
                        }
                    }

                    //  sort news list by start, oldest first.
                    Collections.sort(newsList, new Comparator<News>() {
                        @Override
                        public int compare(News o1, News o2) {
                            return o1.getStart() > o2.getStart() ? 1
                                    : o1.getStart().equals(o2.getStart()) ? 0 : -1;
                        }
                    });

                }

                // The whole news section is hidden when nothing is left after filtering, which
                // includes a null response.
                if (newsList.isEmpty()) {
                    newsLayout.setVisibility(View.GONE);
                } else {
                    newsLayout.setVisibility(View.VISIBLE);
                }

                newsAdapter.notifyDataSetChanged();
                newsRecyclerView.setVisibility(View.VISIBLE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the recycler is shown again with whatever the list holds. The toast
                // appears only while a network is reported, so an offline device gets no message.
                newsRecyclerView.setVisibility(View.VISIBLE);

                if (isOnline()) {
                    Toast.makeText(getActivity(),
                            ApplicationClass.getInstance().getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The tag lets onDestroy cancel this request through queue.cancelAll(this).
        newsRequest.setTag(this);
        queue.add(newsRequest);
    }

    /**
     * Returns false when the fragment has no activity. Otherwise it returns true only when an
     * active network exists and is connected or connecting.
     */
    private boolean isOnline() {
        if (getActivity()!=null) {
            ConnectivityManager cm =
                    (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();
        }else{
            return false;
        }
    }

    private void showBonusBalance() {
        // Available points are the total gifts balance minus the points already reserved by gifts
        // in the current order. For example, 120 total and 30 reserved shows 90.
        bonusBalance.setText(getString(R.string.bonusesAvailable) + " " + (GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext)));
        bonusBalance.setVisibility(View.VISIBLE);
    }


    private void setUpSwipeToRefresh() {
        // Pull-to-refresh is switched off; the layout is only a container here.
        swipeRefreshLayout.setEnabled(false);
    }

    // Menu
    private void setUpMenu() {
        // Without categories no adapter is set, and the grid stays empty.
        if (categories != null) {
            adapter = new CategoryAdapter(categories, getActivity());
            adapter.setOnItemClickListener(onItemClickListener);
            menuListView.setAdapter(adapter);
        }
    }


    /**
     * Refreshes the bonus line after an addition, so it shows the reduced number of available
     * points.
     */
    @Override
    public void productAdded() {
        showBonusBalance();
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests tagged with this fragment, so their listeners are not delivered
        // after the fragment is destroyed.
        queue.cancelAll(this);
        super.onDestroy();
    }

    /**
     * setup searchView
     */
    private void setUpSearchView(MenuItem searchItem, SearchManager searchManager) {

        searchView = (SearchView) searchItem.getActionView();

        // Falls back to the full cached menu when no categories were passed in, so search can
        // still cover a menu.
        if (categories == null) {
            categories = LoadedData.getMenu(mContext).getMenu();
        }

        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.search));
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to full-screen extract
            // mode, for example in landscape.
            searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);


            // The list is rebuilt each time the options menu is created, so prices follow the
            // currently chosen shop.
            productsNames = new ArrayList<>();

            String venueId = UserData.getShopId(mContext);

            for (int i = 0; i < categories.size(); i++) {
                recursiveSearchNames(categories.get(i), venueId);
            }

            AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);

            // tint the cursor through the hidden TextView field
            try {
                // Sets TextView's private cursor drawable field by reflection, so the search
                // cursor uses R.drawable.cursor. Any failure, such as the field being absent, is
                // ignored and the default cursor stays.
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");

                mCursorDrawableRes.setAccessible(true);

                mCursorDrawableRes.set(searchTextView, R.drawable.cursor);

            } catch (Exception e) {
            }

            searchView.setOnSuggestionListener(this);
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {

                @Override
                public boolean onClose() {

                    return false;
                }
            });

        }
    }

    /**
     * Depth-first walk of the category tree. A category with products contributes one entry per
     * product, and its subcategories are not visited; only a category with no products is
     * descended into. Each entry uses the price for the given venue. For example, order 3, title
     * Latte, price 150 and pic x.png give 3;Latte;150;x.png.
     */
    private void recursiveSearchNames(Category category, String venueId) {

        List<Product> products = category.getItems();

        if (products.size() > 0) {

            for (int i = 0; i < products.size(); i++) {

                Product pr = products.get(i);

                String search = pr.getTitle() + ";" + pr.getPrice(venueId) + ";" + pr.getPic();
                productsNames.add(pr.getOrder() + ";" + search);
            }
        } else {

            List<Category> categories = category.getCategories();

            if (categories.size() > 0) {

                for (int i = 0; i < categories.size(); i++) {
                    recursiveSearchNames(categories.get(i), venueId);
                }
            }
        }
    }

    /**
     * Files a product into the shared order as an item or a gift, showing the low-balance message
     * on the given view. When StaticData holds no order yet, a new CurrentOrder is created.
     */
    private void addProductToBasket(Category category,
                                    Product product, View coordinatorLayout) {

        String shopId = UserData.getShopId(mContext);

        try {
            // Serialization errors only print a stack trace and do not stop the addition.
            Helper.logError("product: " + LoganSquare.serialize(product));
        } catch (Exception e) {
            e.printStackTrace();
        }

        CurrentOrderItem currentOrderPosition = new CurrentOrderItem();
        currentOrderPosition.copyFromProduct(product, shopId);

        try {
            Helper.logError("product: " + LoganSquare.serialize(currentOrderPosition));
        } catch (Exception e) {
            e.printStackTrace();
        }

            CurrentOrder order = StaticData.getInstance().getOrder();
            // if StaticData.getOrder() is null, then created new CurrentOrder object
            if (order == null) {
                order = new CurrentOrder();
            }

            // A product with zero points is a regular item. Any other value makes it a gift paid
            // with bonus points.
            if (product.getPoints() == 0) {
                if (order.getItems() == null) {
                    order.setItems(new ArrayList<>());
                }

                order.addItem(currentOrderPosition);
            } else {
                if (order.getGifts() == null) {
                    order.setGifts(new ArrayList<>());
                }

                // The gift is refused when available points are fewer than its cost. For example,
                // a balance of 100 with 80 reserved and a 30-point gift gives 20 < 30, so the
                // message is shown and the order is left unchanged.
                if (GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext) < currentOrderPosition.getPoints()) {
                    Snackbar.make(coordinatorLayout, mContext.getString(R.string.pointsTooSmall), Snackbar.LENGTH_LONG)
                            .setAction("Action", null)
                            .setDuration(0)
                            .show();

                    return;
                } else {
                    order.addGifts(currentOrderPosition);
                    // The reserved balance is then set to the order's own gifts total, which keeps
                    // the stored value in step with the gifts in the order.
                    GiftsData.setGiftsCurrentBalance(mContext, order.getGiftsBalance());
                    productAdded();
                }
            }

            // Writing the order back is needed when a new CurrentOrder was created above.
            StaticData.getInstance().setOrder(order);

            updateToolbar();
    }

    /**
     * Asks the host activity to refresh its floating button after the order changes, if a callback
     * is attached.
     */
    private void updateToolbar() {
        if ( fragmentManagerCallback != null ){
            fragmentManagerCallback.updateFloatingButton(false);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {

        // CursorAdapter needs an _id column; here it holds the product's order value from the
        // entry.
        final String columns[] = {"_id", "TITLE", "PRICE", "PIC"};
        MatrixCursor cursor = new MatrixCursor(columns);

        // When no names are prepared yet, this call only builds them and filters nothing, so its
        // cursor is empty.
        if (productsNames == null) {

            productsNames = new ArrayList<>();

            String venueId = UserData.getShopId(mContext);

            for (int i = 0; i < categories.size(); i++) {
                recursiveSearchNames(categories.get(i), venueId);
            }

        } else {

            // A row matches when its lowercased title contains any one query word. For example,
            // iced latte matches both Latte and Iced Tea. An empty query splits into one empty
            // word, which every title contains, so all products are listed.
            String[] queryWords = query.toLowerCase().split(" ");
            String[] array = Arrays.copyOf(productsNames.toArray(), productsNames.size(), String[].class);

            for (int i = 0; i < array.length; i++) {
                String[] fields = array[i].split(";");
                // split drops trailing empty strings, so an entry with an empty pic such as
                // 3;Latte;150; yields three fields. It is padded with an empty PIC so every row
                // has four columns.
                if (fields.length < 4) {
                    fields = new String[4];
                    String[] parts = array[i].split(";");
                    fields[0] = parts[0];
                    fields[1] = parts[1];
                    fields[2] = parts[2];
                    fields[3] = "";
                }
                String lowercaseTitle = fields[1].toLowerCase();

                Helper.logError("filtering array", array[i]);
                for (int j = 0; j < queryWords.length; j++) {
                    if (lowercaseTitle.contains(queryWords[j])) {
                        cursor.addRow(fields);
                        break;
                    }
                }
            }
        }

        if (cursor.getCount() != -1) {

            // A new suggestions adapter is set on every change, with this fragment as its
            // price-tap listener.
            MenuSuggestionsAdapter adapter = new MenuSuggestionsAdapter(
                    getActivity(), cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            adapter.setOnItemPriceClickListener(this);

            searchView.setSuggestionsAdapter(adapter);

            return true;
        }

        return false;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // The title from the tapped row is looked up again in the category tree by exact match.
        // The first match in tree order wins, so products that share a title resolve to the first
        // one.
        MatrixCursor cursor = (MatrixCursor) searchView.getSuggestionsAdapter().getItem(position);

        String searchName = cursor.getString(cursor.getColumnIndex("TITLE"));

        searchedCategory = null;
        searchedProduct = null;
        for (int i = 0; i < categories.size(); i++) {
            recursiveSearchProduct(categories.get(i), searchName);
        }
        startPagerActivity(searchedCategory, searchedProduct, true);
        return true;
    }

    /**
     * Removes any dialog already shown under the same tag before showing a new one. The
     * transaction is added to the back stack, so Back dismisses the dialog.
     */
    private void subscriptionDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("subscription-dialog-fragment-tag");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        SubscriptionDialogFragment subscriptionDialog = SubscriptionDialogFragment.newInstance();
        subscriptionDialog.show(ft, "subscription-dialog-fragment-tag");
    }

    /**
     * used to recursively search all products in menu
     *
     * @param category
     * @param name     - name of searched product
     */
    private void recursiveSearchProduct(Category category, String name) {

        // Returns once both results are set, so after the first match the remaining siblings and
        // branches are skipped.
        if (searchedProduct != null && searchedCategory != null) {
            return;
        }

        List<Product> products = category.getItems();

        // Uses the same traversal rule as recursiveSearchNames: categories with products are
        // searched, and only categories without products are descended into.
        if (products.size() > 0) {

            for (int i = 0; i < products.size(); i++) {

                Product pr = products.get(i);

                if (pr.getTitle().equals(name)) {
                    searchedProduct = pr;
                    searchedCategory = category;
                    break;
                }
            }
        } else {

            List<Category> categories = category.getCategories();

            if (categories.size() > 0) {

                for (int i = 0; i < categories.size(); i++) {
                    recursiveSearchProduct(categories.get(i), name);
                }
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search item is hidden while its view is configured, and shown again afterwards.
        searchItem.setVisible(false);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        setUpSearchView(searchItem, searchManager);

        searchItem.setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * This starts product card.
     * @param category
     * @param product
     * @param animateTransition
     */
    public void startPagerActivity(Category category, Product product, boolean animateTransition) {
        // Opens ProductFragment through the activity callback, passing the product under
        // PRODUCT_FROM_MENU. When no callback is attached, nothing is opened, but the transition
        // override still runs.
        if (fragmentManagerCallback != null) {
            Bundle productInfoBundle = new Bundle();
            productInfoBundle.putParcelable("PRODUCT_FROM_MENU", product);

            Fragment productCard = new ProductFragment();
            productCard.setArguments(productInfoBundle);
            fragmentManagerCallback.beginFragmentManagerTransaction(productCard, true, true);
        }

        getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentManagerCallback = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity that implements the callback is kept. Any other host leaves the field
        // null.
        if (activity instanceof MaterialFragmentActivityCallback) {
            fragmentManagerCallback = (MaterialFragmentActivityCallback) activity;
        }
    }

    @Override
    public void onItemPriceClick(final int position, String price) {
        String venueId = UserData.getShopId(mContext);

        MatrixCursor cursor = (MatrixCursor) searchView.getSuggestionsAdapter().getItem(position);
        String searchName = cursor.getString(cursor.getColumnIndex("TITLE"));

        searchedCategory = null;
        searchedProduct = null;
        for (int i = 0; i < categories.size(); i++) {
            recursiveSearchProduct(categories.get(i), searchName);
        }

        final ChoiceThread thread = new ChoiceThread(searchedProduct, mContext);
        thread.start();

        CurrentOrderItem currentPosition = new CurrentOrderItem();
        currentPosition.copyFromProduct(searchedProduct, venueId);

        CurrentOrder order = StaticData.getInstance().getOrder();

        // products without points go to items, the others to gifts
        if (searchedProduct.getPoints() == 0) {
            if (order.getItems() == null) {
                order.setItems(new ArrayList<>());
            }
            order.addItem(currentPosition);
        } else {
            if (order.getGifts() == null) {
                order.setGifts(new ArrayList<>());
            }

            if (GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext) < currentPosition.getPoints()) {
                Snackbar.make(fragmentManagerCallback.getRootView(), getString(R.string.pointsTooSmall), Snackbar.LENGTH_LONG)
                        .setAction("Action", null)
                        .setDuration(0)
                        .show();
                return;
            } else {
                order.addGifts(currentPosition);
                GiftsData.setGiftsCurrentBalance(mContext, order.getGiftsBalance());
            }
        }

        StaticData.getInstance().setOrder(order);

        updateToolbar();

        // The confirmation snackbar is wrapped in a try block, so an exception while showing it
        // does not propagate. The order was already stored before this point.
        try {
            Snackbar.make(fragmentManagerCallback.getRootView(), getString(R.string.position_added), Snackbar.LENGTH_LONG)
                    .setAction("Action", null)
                    .setDuration(0)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
