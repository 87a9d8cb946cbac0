package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.adapter.GroupModifierRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.adapter.MenuFragmentStatePagerAdapter;
import com.jalrafen.coffee_automatization.adapter.MenuRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.adapter.MenuSuggestionsAdapter;
import com.jalrafen.coffee_automatization.adapter.ModifiersListAdapter;
import com.jalrafen.coffee_automatization.adapter.SingleModifierRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.analytics.AnalyticsAWS;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.ChoiceCallback;
import com.jalrafen.coffee_automatization.callback.MaterialFragmentActivityCallback;
import com.jalrafen.coffee_automatization.callback.OnItemPriceClickListener;
import com.jalrafen.coffee_automatization.callback.OrderAdapterCallback;
import com.jalrafen.coffee_automatization.fragment.dialog.SubscriptionDialogFragment;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.model.StopListPositions;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.network.request.StopListRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.MenuStoring;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One menu page. It shows either a single category (CATEGORY_KEY) or a list of categories
 * (CATEGORY_LIST_KEY), and handles search, modifier dialogs and adding products to the current
 * order.
 */
public class MenuPageFragment extends Fragment implements OrderAdapterCallback, Response.Listener<JSONObject>,
        Response.ErrorListener, MenuRecyclerViewAdapter.OnItemButtonCLickListener,
        MenuRecyclerViewAdapter.OnItemClickListener, SearchView.OnQueryTextListener,
        SearchView.OnSuggestionListener, OnItemPriceClickListener, ModifiersListAdapter.OnItemClickListener,
        MenuFragmentStatePagerAdapter.Update {

    private static final String CATEGORY_KEY = "CATEGORY_KEY";
    private static final String CATEGORY_LIST_KEY = "CATEGORY_LIST_KEY";

    /**
     * Shared by all pages. Requests are tagged with their fragment so cancelAll(this) only cancels
     * that page's requests.
     */
    private static VolleyRequestQueue queue;
    private RecyclerView menuListView;
    private View rootView;
    private TextView bonusBalance;
    private RecyclerView searchRecyclerView;

    private Category category;
    private MenuRecyclerViewAdapter adapter;
    private ContentLoadingProgressBar progressBar;

    private Context mContext;
    private MaterialFragmentActivityCallback fragmentManagerCallback;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String categoryID;
    private List<Category> categoryList;
    private Menu optionsMenu;
    private SearchView searchView;

    private ArrayList<String> productsNames;
    private List<Category> menu;

    private ArrayList<String> stopList;
    private List<Product> searchList;
    private List<Category> categoriesOfSearchedProductsList;
    private Category searchedCategory;
    private Product searchedProduct;
    private BottomSheetDialog mBottomSheetSubDialog;
    private BottomSheetDialog mBottomSheetDialog;
    private ModifiersListAdapter modifiersListAdapter;
    private RelativeLayout orderLayout;
    private Button priceBottomSheetButton;

    public MenuPageFragment() {

    }

    public static MenuPageFragment newInstance(Category category) {
        Bundle args = new Bundle();
        args.putParcelable(CATEGORY_KEY, category);

        MenuPageFragment fragment = new MenuPageFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public static MenuPageFragment newInstance(List<Category> categories) {
        Bundle params = new Bundle();
        // The cast requires the caller to pass an ArrayList; any other List throws
        // ClassCastException.
        params.putParcelableArrayList(CATEGORY_LIST_KEY, (ArrayList<? extends Parcelable>) categories);

        MenuPageFragment fragment = new MenuPageFragment();
        fragment.setArguments(params);

        return fragment;
    }

    @Override
    public void update() {
        // Called by the pager adapter to redraw item counts.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only one of the two keys is normally present. categoryID is set only for the
        // single-category form.
        category = getArguments().getParcelable(CATEGORY_KEY);
        if (category != null) categoryID = category.getInfo().getId();
        mContext = getActivity();

        if (queue == null) {
            queue = VolleyRequestQueue.getInstance(getActivity());
        }

        AnalyticsTracker.sendScreen(mContext, R.string.menuScreen);

        categoryList = getArguments().getParcelableArrayList(CATEGORY_LIST_KEY);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the shared options menu already has visible items, the search item is not inflated a
        // second time. This keeps one search item even when several pages add to the same menu.
        if (menu.hasVisibleItems()) {
            super.onCreateOptionsMenu(menu, inflater);
            return;
        }

        inflater.inflate(R.menu.search_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        if (searchItem != null) {
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            setUpSearchView(searchItem, searchManager);
        }
        searchItem.setVisible(true);

        this.optionsMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setUpSearchView(MenuItem searchItem, SearchManager searchManager) {
        searchView = (SearchView) searchItem.getActionView();

        if (this.menu == null) this.menu = LoadedData.getMenu(mContext).getMenu();

        if (searchView != null) {
            int searchTextViewId = searchView.getContext().getResources().getIdentifier(
                    "android:id/search_src_text", null, null);

            AutoCompleteTextView searchTextView = searchView.findViewById(searchTextViewId);
            try {
                // Setting the private cursor drawable resource to 0 changes the cursor's look
                // through reflection. Any failure is swallowed, so the search field keeps its
                // default cursor and still works.
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                //can be set to zero or to the custom drawable
                mCursorDrawableRes.set(searchTextView, 0);
            } catch (Exception ignored) {

            }

            searchView.setQueryHint(getString(R.string.search));
            searchView.setSearchableInfo(searchManager.
                    getSearchableInfo(getActivity().getComponentName()));
            searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            String shopId = UserData.getShopId(mContext);

            productsNames = new ArrayList<>();
            // Each entry is "order;title;price;pic". For example, order 3, title Latte, price
            // 150.0 and pic a.png give "3;Latte;150.0;a.png". onQueryTextChange splits it back
            // into the _id, TITLE, PRICE and PIC columns, so these positions only hold while no
            // field contains ';'.
            for (int i = 0; i < this.menu.size(); i++) {
                recursiveSearchNames(this.menu.get(i), shopId);
            }

            searchView.setOnSuggestionListener(this);
            searchView.setOnQueryTextListener(this);

            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsAWS.createEvent("SearchStarted")
                            .record();
                }
            });

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    AnalyticsAWS.createEvent("SearchStopped")
                            .record();
                    searchRecyclerView.setVisibility(View.GONE);
                    return false;
                }
            });

        }
    }

    /**
     * A category with products is searched only through its products, and its subcategories are
     * skipped. Matches go into searchList and categoriesOfSearchedProductsList at the same index,
     * so both lists must exist before the call. The break adds each product at most once.
     */
    private void recursiveSearch(Category tempCategory, String[] queryWords) {
        List<Product> list = tempCategory.getItems();
        int productsListSize = list.size();
        if (productsListSize > 0) {
            for (int j = 0; j < list.size(); j++) {
                Product product = list.get(j);
                String productName = product.getTitle().toLowerCase();
                for (int k = 0; k < queryWords.length; k++) {
                    String queryWord = queryWords[k].toLowerCase();
                    if (productName.contains(queryWord)) {
                        searchList.add(product);
                        categoriesOfSearchedProductsList.add(tempCategory);
                        break;
                    }
                }
            }
        } else {
            List<Category> catList = tempCategory.getCategories();
            if (catList.size() > 0) {
                for (int jj = 0; jj < catList.size(); jj++) {
                    Category cat = catList.get(jj);
                    recursiveSearch(cat, queryWords);
                }
            }
        }
    }

    /**
     * Uses the same traversal rule as recursiveSearch: products win over subcategories. Prices are
     * taken for the given shop.
     */
    private void recursiveSearchNames(Category menuCategory, String shopId) {
        List<Product> list = menuCategory.getItems();
        int productsListSize = list.size();
        if (productsListSize > 0) {
            for (int j = 0; j < list.size(); j++) {
                Product product = list.get(j);
                String productName = product.getTitle() + ";" + product.getPrice(shopId) +
                        ";" + product.getPic();
                productsNames.add(product.getOrder() + ";" + productName);
            }
        } else {
            List<Category> catList = menuCategory.getCategories();
            if (catList.size() > 0) {
                for (int jj = 0; jj < catList.size(); jj++) {
                    Category cat = catList.get(jj);
                    recursiveSearchNames(cat, shopId);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must exist before loadCategory or setUpMenu, which use progressBar and
        // menuListView.
        initViews(inflater, container);
        setHasOptionsMenu(true);
        updateToolbar();

        if (category != null) loadCategory();
        else {
            setUpMenu();
        }

        setUpSwipeToRefresh();
        return rootView;
    }

    private void updateToolbar() {
        if (fragmentManagerCallback != null) {
            fragmentManagerCallback.updateFloatingButton(false);
        }
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_page_test, container, false);

        bonusBalance = rootView.findViewById(R.id.fragment_page_bonus);
        swipeRefreshLayout = rootView.findViewById(R.id.fragment_page_swipe);
        menuListView = rootView.findViewById(R.id.fragment_page_list);
        menuListView.setHasFixedSize(true);

        progressBar = rootView.findViewById(R.id.progress_bar_menu);
        BaseAppCompatActivity.coloringProgressBar(mContext, progressBar);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        menuListView.setLayoutManager(layoutManager);

        searchRecyclerView = rootView.findViewById(R.id.search_list);
        searchRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager searchListLayoutManager = new GridLayoutManager(getActivity(), 1);
        searchRecyclerView.setLayoutManager(searchListLayoutManager);
    }

    /**
     * Shows total gift points minus points already reserved in the current order, for example 500
     * − 120 = 380.
     */
    private void showBonusBalance() {
        bonusBalance.setText(String.format(
                "%s %d",
                getString(R.string.bonusesAvailable),
                GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext)));
        bonusBalance.setVisibility(View.VISIBLE);
    }

    private void setUpSwipeToRefresh() {
        // The gifts page is recognised by its localized title. Pulling to refresh there only stops
        // the spinner and sends no request.
        if (this.category != null && this.category.getInfo().getTitle().equals(getString(R.string.gifts))) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } else {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "menu_update", "");
                    // Any earlier request tagged with this fragment is cancelled so only the
                    // latest refresh delivers a response. The tag also lets onDestroy cancel it.
                    queue.cancelAll(MenuPageFragment.this);
                    PrettyBaseRequest<JSONObject> request = new PrettyBaseRequest<JSONObject>(mContext, Request.Method.GET, Constants.MENU_URL, MenuPageFragment.this, MenuPageFragment.this) {
                        @Override
                        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                            try {
                                // The body is decoded with the platform default charset. A null
                                // cache entry means Volley does not cache this response.
                                return Response.success(new JSONObject(new String(response.data)), null);
                            } catch (JSONException je) {
                                return Response.error(new ParseError(je));
                            }
                        }
                    };
                    request.setTag(MenuPageFragment.this);
                    queue.add(request);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The order may have changed on another screen, so counts are redrawn on return.
        if (menuListView != null && menuListView.getAdapter() != null) menuListView.getAdapter().notifyDataSetChanged();
        if (category != null && getString(R.string.gifts).equals(category.getInfo().getTitle())) {
            showBonusBalance();
        }
        getStopList();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (optionsMenu != null) {
            onPrepareOptionsMenu(optionsMenu);
        }
    }

    /**
     * When both category and categoryList are set, the list adapter replaces the single-category
     * one. At least one of them must be set, or adapter stays null.
     */
    private void setUpMenu() {
        progressBar.hide();
        if (category != null) {
            adapter = new MenuRecyclerViewAdapter(category.getItems(), category.getCategories(), this, mContext);
        }

        if (categoryList != null) {
            adapter = new MenuRecyclerViewAdapter(new ArrayList<Product>(), categoryList, this, mContext);
        }

        adapter.setOnItemClickListener(this);

        if (StaticData.getInstance().getStopListPositions() != null) {
            adapter.setStopList(StaticData.getInstance().getStopListPositions().getProducts());
        }
        menuListView.setAdapter(adapter);
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * An absent or empty category is replaced from MenuStoring by categoryID. If the store has
     * nothing, the method returns without building an adapter and the progress bar stays visible.
     */
    private void loadCategory() {
        if (category == null || (category.getCategories().isEmpty() && category.getItems().isEmpty())) {
            category = MenuStoring.getInstance().getCategory(categoryID);
            if (category == null) {
                Helper.logDebug("MenuStoring", "from request");
                return;
            } else Helper.logDebug("MenuStoring", "from cache");
        }
        setUpMenu();
    }

    public void startPagerActivity(final Product product) {
        if (fragmentManagerCallback != null) {
            final Bundle bundle = new Bundle();
            bundle.putParcelable("PRODUCT_FROM_MENU", product);

            final Fragment fragment = new ProductFragment();
            fragment.setArguments(bundle);
            fragmentManagerCallback.beginFragmentManagerTransaction(fragment, true, true);
        }
        getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
    }

    @Override
    public void productAdded() {
        showBonusBalance();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Errors while offline only stop the refresh indicator. Only errors with a connection show
        // a message and are reported.
        if (!isOnline()) {
            if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
            return;
        }
        Snackbar.make(fragmentManagerCallback != null ? fragmentManagerCallback.getRootView() : rootView, getString(R.string.internetFailed), Snackbar.LENGTH_LONG)
                .setAction("Action", null).setDuration(Snackbar.LENGTH_LONG).show();
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);

        AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "menu_update_failed", "" + volleyError.toString());
    }

    @Override
    public void onResponse(JSONObject response) {
        // The raw menu is stored first, and then the page is rebuilt from it: the category list
        // is read again, or the category is looked up again by its id.
        LoadedData.setMenu(mContext, response.toString());
        if (categoryList != null) {
            categoryList = LoadedData.getMenu(mContext).getMenu();
            setUpMenu();
        } else {
            category = null;
            loadCategory();
        }
        Snackbar.make(fragmentManagerCallback != null ? fragmentManagerCallback.getRootView() : rootView, getString(R.string.menuUpdated), Snackbar.LENGTH_LONG)
                .setAction("Action", null).setDuration(Snackbar.LENGTH_LONG).show();
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);

        AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "menu_update_success", "");
    }

    @Override
    public void onDestroy() {
        queue.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onClick(Product product, View rootView, int position) {
        // Nothing happens offline. Products without modifiers go straight to the order; others
        // open the modifier sheet first.
        if (!isOnline()) {
            return;
        }
        if (!product.hasGroupModifiers() && !product.hasSingleModifiers()) {
            addProductToBasket(this.category, product, rootView, position);
        } else {
            startModifiersDialog(this.category, product, rootView, position);
        }
    }

    @Override
    public void onMinusClick(Product product, View rootView, int position) {
        final String shopId = UserData.getShopId(mContext);

        // The item is built the same way as when adding, so removeItem gets a matching item for
        // the current shop.
        final CurrentOrderItem item = new CurrentOrderItem();
        item.copyFromProduct(product, shopId);

        CurrentOrder order = StaticData.getInstance().getOrder();
        order.removeItem(item);

        adapter.notifyDataSetChanged();

        StaticData.getInstance().setOrder(order);

        if (fragmentManagerCallback != null) {
            fragmentManagerCallback.updateFloatingButton(true);
        }
    }

    private void addProductToBasket(Category category, Product product, View rootView, int position) {
        final String shopId = UserData.getShopId(mContext);

        final CurrentOrderItem item = new CurrentOrderItem();
        item.copyFromProduct(product, shopId);

        Helper.logDebug("Gifts", "Hi");

        //задаём дефолтный заказ
        CurrentOrder order = StaticData.getInstance().getOrder();
        // A missing order is replaced by an empty one, which is stored below.
        if (order == null) {
            order = new CurrentOrder();
        }

        // A product with no point cost goes to items. Any product with a point cost goes to gifts
        // and is paid for with bonus points.
        if (product.getPoints() == 0) {
            //обычный продукт из меню добавляется в items
            if (order.getItems() == null) {
                order.setItems(new ArrayList<>());
            }
            order.addItem(item);

        } else {
            //продукт за баллы добавляется в gifts

            if (order.getGifts() == null) {
                //если списка gifts ещё нет, он будет создан
                order.setGifts(new ArrayList<>());
                Helper.logDebug("Gifts", "setGifts");
            }

            //если не хватает баллов для добавления гифта в order
            if (GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext)
                    < item.getPoints()) {
                Snackbar.make(rootView, mContext.getString(R.string.pointsTooSmall), Snackbar.LENGTH_LONG).setAction("Action", null).setDuration(Snackbar.LENGTH_LONG).show();
                return;
            }

            order.addGifts(item);

            // The reserved total is saved so that showBonusBalance and the next gift check
            // subtract this gift as well.
            GiftsData.setGiftsCurrentBalance(mContext, order.getGiftsBalance());

            productAdded();

            Helper.logDebug("Gifts", "add gifts");
        }

        Snackbar.make(rootView, R.string.productAdded, Snackbar.LENGTH_SHORT).show();

        // Stored again because the order may have been newly created above.
        StaticData.getInstance().setOrder(order);

        AnalyticsAWS.createEvent("ItemPricePressed")
                .addAttribute("item_id", item.itemID)
                .addMetric("item_price", item.price)
                .addMetric("new_sum", order.getFullPrice())
                .record();

        if (fragmentManagerCallback != null) {
            fragmentManagerCallback.updateFloatingButton(true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(final Product product, int position) {
        AnalyticsAWS.createEvent("ItemPressed")
                .addAttribute("item_id", product.getId())
                .record();

        startPagerActivity(product);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment no longer drives the activity.
        fragmentManagerCallback = null;
    }

    /**
     * The callback is set only when the activity implements it. Without it, navigation and
     * floating-button updates do nothing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof MaterialFragmentActivityCallback) {
            fragmentManagerCallback = (MaterialFragmentActivityCallback) activity;
        }
    }

    /**
     * When this page shows a single category (categoryList is null), a click opens a pager over
     * all the sibling categories. In list mode, a leaf category opens as a single page, and one
     * with subcategories opens as a list of them.
     */
    @Override
    public void onItemClick(List<Category> array, int position) {

        if (fragmentManagerCallback != null) {
            Fragment fragment;
            if (categoryList == null) {

                // set Fragmentclass Arguments
                Bundle args = new Bundle();
                args.putInt("position", position);
                args.putString("title", array.get(position).getInfo().getTitle());
                // Copied so the value can be passed to putParcelableArrayList, which needs an
                // ArrayList.
                args.putParcelableArrayList("categories", new ArrayList<>(array));
                fragment = new MenuSlidePagerFragment();
                fragment.setArguments(args);

            } else {
                if (array.get(position).getCategories().isEmpty()) {
                    fragment = newInstance(array.get(position));
                } else {
                    fragment = newInstance(array.get(position).getCategories());

                }
            }

            fragmentManagerCallback.beginFragmentManagerTransaction(fragment, true, true);
        }

    }

    /**
     * Removes any dialog already shown under the same tag so only one is open. addToBackStack lets
     * Back close it.
     */
    private void subscriptionDialog() {
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        final Fragment prev = getActivity().getSupportFragmentManager().
                findFragmentByTag("subscription-dialog-fragment-tag");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);

        final SubscriptionDialogFragment dialogFragment = SubscriptionDialogFragment.newInstance();
        dialogFragment.show(fragmentTransaction, "subscription-dialog-fragment-tag");
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * The first call only builds the name list and returns false with an empty cursor, so the text
     * typed at that moment is not matched. Later calls keep a product when any space-separated
     * word is a substring of its lowercased title. Split drops trailing empty words, so "latte "
     * gives ["latte"]. A leading or doubled space gives an empty word such as ["", "latte"], and
     * the empty word matches every product.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        MatrixCursor cursor = new MatrixCursor(
                new String[]{"_id", "TITLE", "PRICE", "PIC"});

        if (this.productsNames == null) {
            String shopId = UserData.getShopId(mContext);
            this.productsNames = new ArrayList<>();
            for (int i = 0; i < this.menu.size(); i++) {
                recursiveSearchNames(this.menu.get(i), shopId);
            }
        } else {
            String text = newText.toLowerCase();
            String[] queryWords = text.split(" ");

            // Works on a String[] snapshot of the names.
            for (String s : Arrays.copyOf(this.productsNames.toArray(), this.productsNames.size(), String[].class)) {
                String[] row = s.split(";");
                // With an empty pic, "3;Latte;150.0;" splits into only three parts because
                // String.split drops trailing empty strings. The row is padded with "" so it still
                // has four cells to match the cursor's four columns.
                if (row.length < 4) {
                    row = new String[]{s.split(";")[0], s.split(";")[1], s.split(";")[2], ""};
                }
                String productName = row[1].toLowerCase();
                for (int i = 0; i < queryWords.length; i++) {
                    String queryWord = queryWords[i];
                    if (productName.contains(queryWord)) {
                        cursor.addRow(row);
                        break;
                    }
                }
            }
        }

        // With no matches the method returns false and an empty suggestions adapter replaces the
        // previous one.
        MenuSuggestionsAdapter searchAdapter = new MenuSuggestionsAdapter(mContext, cursor, 2);
        searchAdapter.setOnItemPriceClickListener(this);
        searchView.setSuggestionsAdapter(searchAdapter);

        return cursor.getCount() != 0;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        MatrixCursor cursor = (MatrixCursor) searchView.getSuggestionsAdapter().getItem(position);
        String text = cursor.getString(cursor.getColumnIndex("TITLE"));

        // Both fields are cleared first because recursiveSearchProduct stops as soon as they are
        // set. The lookup is by exact title, so with duplicate titles the first one in menu order
        // is opened.
        searchedCategory = null;
        searchedProduct = null;
        for (int j = 0; j < menu.size(); j++) {
            recursiveSearchProduct(menu.get(j), text);
        }

        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Inside try because there may be no focused view when a suggestion is clicked.
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        AnalyticsAWS.createEvent("SearchStopped")
                .addAttribute("item_id", searchedProduct.id)
                .record();

        startPagerActivity(searchedProduct);

        return true;
    }

    /**
     * Finds the first product whose title equals the text, depth first, and stops as soon as one
     * is found. A category's subcategories are only searched when it has no products of its own.
     */
    private void recursiveSearchProduct(Category menuCategory, String text) {
        if (searchedProduct != null && searchedCategory != null) return;
        List<Product> list = menuCategory.getItems();
        int productsListSize = list.size();
        if (productsListSize > 0) {
            for (int j = 0; j < list.size(); j++) {
                Product product = list.get(j);
                if (product.getTitle().equals(text)) {
                    searchedProduct = product;
                    searchedCategory = menuCategory;
                    return;
                }
            }
        } else {
            List<Category> catList = menuCategory.getCategories();
            if (catList.size() > 0) {
                for (int jj = 0; jj < catList.size(); jj++) {
                    Category cat = catList.get(jj);
                    if (searchedCategory == null && searchedProduct == null) {
                        recursiveSearchProduct(cat, text);
                    }
                }
            }
        }
    }

    @Override
    public void onItemPriceClick(int position, String count) {

    }

    /**
     * The OK button closes this sheet and refreshes the price on the outer modifier sheet. It
     * relies on priceBottomSheetButton having been set by startModifiersDialog.
     */
    @Override
    public void onItemModifierClick(final Product product, final List<SingleModifier> modifiers, int position) {
        mBottomSheetSubDialog = new BottomSheetDialog(mContext);


        final View sheetView = getActivity().getLayoutInflater().inflate(R.layout.single_modifier_popup_new, null);
        sheetView.setVerticalScrollBarEnabled(false);
        final Button okButton = sheetView.findViewById(R.id.ok_button);
        final TextView title = sheetView.findViewById(R.id.choice_title);
        final TextView subInfo = sheetView.findViewById(R.id.choice_subinfo);
        final RecyclerView listView = sheetView.findViewById(R.id.choice_listview);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mBottomSheetSubDialog.dismiss();
                if (modifiersListAdapter != null) {
                    modifiersListAdapter.notifyDataSetChanged();
                    if (product.getPoints() > 0) {
                        priceBottomSheetButton.setText(String.format(Locale.US, "%d б.", product.getPoints()));
                    } else {
                        double price = product.getPriceWithModifiers(UserData.getShopId(mContext));
                        priceBottomSheetButton.setText(Helper.getFormattedPrice(price, mContext));
                    }
                }
            }
        });

        title.setText(getString(R.string.singleModifier));
        subInfo.setText("");

        SingleModifierRecyclerViewAdapter adapter = new SingleModifierRecyclerViewAdapter(getActivity().getLayoutInflater(), modifiers, mContext);
        listView.setAdapter(adapter);

        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });

        listView.setAdapter(adapter);
        mBottomSheetSubDialog.setContentView(sheetView);
        mBottomSheetSubDialog.show();

        return;
    }

    @Override
    public void onItemModifierClick(final Product product, final GroupModifier modifier, int position) {

        try {
            Helper.logError("modifier: " + LoganSquare.serialize(modifier));
            Helper.logError("modifiers size: " + modifier.getChoices().size());
        } catch (IOException e) {
            e.printStackTrace();
        }

        mBottomSheetSubDialog = new BottomSheetDialog(mContext);

        final View sheetView = getActivity().getLayoutInflater().inflate(R.layout.group_modifier_popup_new, null);
        sheetView.setVerticalScrollBarEnabled(false);
        final Button okButton = sheetView.findViewById(R.id.ok_button);
        final TextView title = sheetView.findViewById(R.id.choice_title);
        final TextView subInfo = sheetView.findViewById(R.id.choice_subinfo);
        final RecyclerView listView = sheetView.findViewById(R.id.choice_listview);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The sheet stays open until at least the minimum number of choices is made.
                if (modifier.getChoicesCount() < modifier.getMin()) {
                    if (getContext() != null) {
                        Toast.makeText(getContext(),
                                getString(R.string.modifiers_less_than_min,
                                        String.valueOf(modifier.getMin())),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mBottomSheetSubDialog.dismiss();
                    if (modifiersListAdapter != null) {
                        modifiersListAdapter.notifyDataSetChanged();

                        if (product.getPoints() > 0) {
                            priceBottomSheetButton.setText(String.format(Locale.US, "%d б.", product.getPoints()));
                        } else {
                            double price = product.getPriceWithModifiers(UserData.getShopId(mContext));
                            priceBottomSheetButton.setText(Helper.getFormattedPrice(price, mContext));
                        }
                    }
                }
            }
        });

        title.setText(modifier.getTitle());
        // The format receives max, current count and max, in that order.
        subInfo.setText(String.format(getString(R.string.choose_any_smth),
                String.valueOf(modifier.getMax()),
                String.valueOf(modifier.getChoicesCount()),
                String.valueOf(modifier.getMax())));

        boolean isBackground = product.getPoints() > 0;

        final GroupModifierRecyclerViewAdapter groupModifierAdapter
                = new GroupModifierRecyclerViewAdapter(modifier, mContext, isBackground);

        groupModifierAdapter.setOnItemClickListener(new GroupModifierRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int id) {
                // addChoice returns false when no more choices are allowed, and a message is shown
                // instead.
                if (modifier.addChoice(id)) {
                    groupModifierAdapter.notifyDataSetChanged();
                } else {
                    Snackbar.make(okButton, getString(R.string.modifiers_you_choose_enough), Snackbar.LENGTH_SHORT).show();
                }
                subInfo.setText(String.format(getString(R.string.choose_any_smth),
                        String.valueOf(modifier.getMax()),
                        String.valueOf(modifier.getChoicesCount()),
                        String.valueOf(modifier.getMax())));
            }
        });

        groupModifierAdapter.setChoiceCallback(new ChoiceCallback() {
            @Override
            public void addChoice(int id) {
                modifier.addChoice(id);
                groupModifierAdapter.notifyDataSetChanged();
                subInfo.setText(String.format(getString(R.string.choose_any_smth),
                        String.valueOf(modifier.getMax()),
                        String.valueOf(modifier.getChoicesCount()),
                        String.valueOf(modifier.getMax())));
            }

            @Override
            public void removeChoice(int id) {
                modifier.removeChoice(id);
                subInfo.setText(String.format(getString(R.string.choose_any_smth),
                        String.valueOf(modifier.getMax()),
                        String.valueOf(modifier.getChoicesCount()),
                        String.valueOf(modifier.getMax())));
                groupModifierAdapter.notifyDataSetChanged();
            }
        });

        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        listView.setAdapter(groupModifierAdapter);

        mBottomSheetSubDialog.setContentView(sheetView);
        mBottomSheetSubDialog.show();

        return;
    }

    /**
     * priceBottomSheetButton and modifiersListAdapter are kept in fields so the single and group
     * modifier sheets can refresh this sheet's price.
     */
    public void startModifiersDialog(final Category category, final Product product, final View rootView, final int position) {
        mBottomSheetDialog = new BottomSheetDialog(mContext);

        final View sheetView = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_modifiers, null);
        sheetView.setVerticalScrollBarEnabled(false);

        final RecyclerView modifiersRecyclerView = sheetView.findViewById(R.id.modifiers_recycler_view);
        priceBottomSheetButton = sheetView.findViewById(R.id.price_button);

        // Products with a point cost show points instead of money.
        if (product.getPoints() > 0) {
            priceBottomSheetButton.setText(String.format(Locale.US, "%d б.", product.getPoints()));
        } else {
            double price = product.getPriceWithModifiers(UserData.getShopId(mContext));
            priceBottomSheetButton.setText(Helper.getFormattedPrice(price, mContext));
        }

        final Drawable dr = mContext.getResources().getDrawable(R.drawable.ic_basket_fill_black_24dp);
        // SRC_IN keeps the icon's shape and paints it in the main colour.
        dr.setColorFilter(mContext.getResources().getColor(R.color.main), PorterDuff.Mode.SRC_IN);
        priceBottomSheetButton.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
        priceBottomSheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty result means every required modifier is chosen and the product can be
                // added.
                String possibleToAdd = product.getUnmetRequiredModifierTitles();
                Helper.logError("possibleToAdd first: " + possibleToAdd);
                if (TextUtils.isEmpty(possibleToAdd)) {
                    addProductToBasket(category, product, rootView, position);
                    mBottomSheetDialog.dismiss();
                } else {
                    Helper.logError("possibleToAdd: " + possibleToAdd);
                    // A non-empty result is treated as a list of missing modifiers ending in a
                    // two-character separator. "Milk, Syrup, " becomes "Milk, Syrup". A result
                    // shorter than two characters would make substring throw.
                    possibleToAdd = possibleToAdd.substring(0, possibleToAdd.length() - 2);
                    Helper.logError("possibleToAdd after: " + possibleToAdd);
                    String toastMessage = getString(R.string.modifiers_required_to_choose) + possibleToAdd;
                    Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        modifiersListAdapter = new ModifiersListAdapter(product,  this, mContext);

        modifiersRecyclerView.setHasFixedSize(true);
        modifiersRecyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        modifiersRecyclerView.setAdapter(modifiersListAdapter);

        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
    }

    /**
     * The stop list is fetched once per shop and reused until the shop id changes. Failures leave
     * the adapter's previous stop list in place.
     */
    private void getStopList() {
        // the stop list for the current shop is already loaded
        if (StaticData.getInstance().getStopListPositions() != null && UserData.getShopId(mContext).
                equals(StaticData.getInstance().getStopListPositions().getVenueId())) {
            return;
        }
        queue.add(new StopListRequest(mContext, UserData.getShopId(mContext),
                new Response.Listener<StopListPositions>() {
                    @Override
                    public void onResponse(StopListPositions response) {
                        if (response != null) {
                            // The result is cached only while the fragment still holds a context.
                            if (mContext != null) {
                                StaticData.getInstance().setStopListPositions(response);
                                if (adapter != null) adapter.setStopList(response.getProducts());
                            }
                        }
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

}
