/*
 * Shows one product's detail screen, lets the user choose modifiers, and adds the product to the
 * shared current order. onViewCreated picks the product from one of three sources: an app-indexing
 * URI matched by id against the menu, an existing order line when the host intent carries
 * PRODUCT_FROM_ORDER, or the fragment arguments or gift list otherwise. Saved group-modifier
 * choices from ModifiersChoiceDataBase are then merged in. setUpViews fills the views created by
 * initViews and wires the modifier bottom sheets, and closing a sheet redraws the
 * selected-modifier summary and the price button. addProduct and removeProduct edit the order held
 * by StaticData, then refresh the host's floating button and the plus/minus controls.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.ApplicationClass;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.activity.VenueInformationActivity;
import com.jalrafen.coffee_automatization.adapter.GroupModifierRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.adapter.ModifiersListAdapter;
import com.jalrafen.coffee_automatization.adapter.ProductImagePagerAdapter;
import com.jalrafen.coffee_automatization.adapter.RemaindersAdapter;
import com.jalrafen.coffee_automatization.adapter.SingleModifierAdapter;
import com.jalrafen.coffee_automatization.adapter.SingleModifierRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.analytics.AnalyticsAWS;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.ChoiceCallback;
import com.jalrafen.coffee_automatization.callback.IOnNewIntent;
import com.jalrafen.coffee_automatization.callback.MaterialFragmentActivityCallback;
import com.jalrafen.coffee_automatization.callback.ModifierCallback;
import com.jalrafen.coffee_automatization.database.ModifiersChoiceDataBase;
import com.jalrafen.coffee_automatization.fragment.dialog.SubscriptionDialogFragment;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.model.module.type10.Remainder;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.RemaindersRequest;
import com.jalrafen.coffee_automatization.util.ChoiceThread;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.TouchImageView;
import com.jalrafen.coffee_automatization.view.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

/**
 * Acts as the Volley success and error listener for the remainders request and as the
 * ModifierCallback served by updateModifier.
 */
public class ProductFragment extends Fragment implements Response.ErrorListener, Response.Listener<List<Remainder>>, ModifierCallback {

    private static final String TAG = ProductFragment.class.getName();
    /**
     * Holds the modifier bottom sheet that is open now; each modifier click replaces it with a new
     * dialog, and the OK handlers dismiss it through this field.
     */
    private BottomSheetDialog mBottomSheetSubDialog;
    /**
     * Host callback that turns the launching intent into a URI string; an empty string selects the
     * normal, non-deep-link path.
     */
    private IOnNewIntent onNewIntent;
    /**
     * Local reference to the StaticData order; it is re-read before each edit and written back
     * with setOrder.
     */
    private CurrentOrder order;


    /**
     * Shared Volley queue; remainders requests are tagged with their click listener so they can be
     * cancelled as a group.
     */
    private VolleyRequestQueue queue;

    private ViewPager viewPager;
    private CircleIndicator indicator;

    private Button remindersButton;
    private View rootView;
    private View zoomView;
    private TextView titleTextView;
    private View upDivider;
    private ImageView picassoProductImageView;
    private TextView descriptionTextView;
    private TextView weightTextView;
    private Button priceButton;
    /**
     * Package-private so DiscardModifiersClickListener can pass it back to setUpContainer.
     */
    LinearLayout containerView;
    /**
     * Product on screen; the choice dialogs change its modifier lists in place, and order items
     * are copied from it.
     */
    Product product;
    private ImageView closeView;

    private List<Venue> venueList;
    private ProgressDialog progressDialog;
    private TextView energyTextView;
    private TextView fiberTextView;
    private TextView fatTextView;
    private TextView carbohydrateTextView;
    private LinearLayout ffcContainer;
    private View ffcDivider;
    private View selectedModifiersDivider;
    private Toolbar toolbar;
    private View basketView;
    private TextView noItemsTextView;
    private TextView productsAndNumberTextView;
    private TextView numberOfItemsTextView;
    private FloatingActionButton floatingActionButton;
    private AnimatorSet newBasketAnimatorSet = new AnimatorSet();
    private AnimatorSet floatingActionButtonAnimatioSet = new AnimatorSet();
    private View pointsView;
    private ImageView basketIconView;
    private MaterialFragmentActivityCallback fragmentManagerCallback;
    private View bottomView;
    /**
     * Set in onAttach and used by all later callbacks; package-private for
     * DiscardModifiersClickListener.
     */
    Context mContext;
    private TextView notAvailableTextView;
    /**
     * True when the screen edits an existing order line; add controls are then not wired and
     * setUpContainer writes the edited item back into the order.
     */
    private boolean isFromOrder;
    /**
     * Order line passed in the intent; its id selects the product, and its modifier lists replace
     * the product's.
     */
    private CurrentOrderItem itemFromOrder;
    private TextView quantity;
    private Button plus;
    private Button minus;
    /**
     * True when the product was resolved from the deep-link URI.
     */
    private boolean appIndexing;
    /**
     * True when the host intent has a "gifts" extra; it switches product lookup and order-line
     * writes to the gift list.
     */
    private boolean isGiftsScreen;

    /**
     * Base URI for App Indexing view actions; the product id is appended to it as a path segment.
     */
    private static final Uri BASE_APP_URI = Uri.parse("android-app://com.jalrafen.picasso/http/cafe.example/products/");

    /**
     * Connected in onStart and disconnected in onStop, and only when a product is present.
     */
    private GoogleApiClient mClient;

    /**
     * The host must implement IOnNewIntent and MaterialFragmentActivityCallback; any other host
     * fails here with ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // Both branches cast to IOnNewIntent; the MainActivity branch does so through its concrete
        // type.
        if (context instanceof MainActivity) {
            onNewIntent = (MainActivity) context;
        }
        else{
            onNewIntent = (IOnNewIntent) context;
        }
        // fragmentManagerCallback is later used by initViews, addProduct and removeProduct to
        // refresh the host's floating button.
        if (context != null) {
            fragmentManagerCallback = (MaterialFragmentActivityCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The venue list is loaded once here and reused when the remainders popup is built.
        venueList = LoadedData.getVenues(mContext);
        queue = VolleyRequestQueue.getInstance(mContext);
        // Read here so the gifts flag is set before onViewCreated resolves the product.
        isGiftsScreen = getActivity().getIntent().hasExtra("gifts");

        // The client is built but not connected here; onStart connects it.
        mClient = new GoogleApiClient.Builder(mContext).addApi(AppIndex.API).build();
        AnalyticsTracker.sendScreen(mContext, R.string.productScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // initViews assigns rootView and every view field, and setUpViews in onViewCreated relies
        // on them.
        initViews(inflater, container);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host maps its intent to a URI string; a non-empty result takes the deep-link path
        // and an empty one the normal path.
        String uri = onNewIntent.onNewIntentCallback(getActivity().getIntent());
        if (!uri.equals("")) {
            AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "it happens man", "yo");

            // The product id is the text after the last slash, e.g. for a URI ending in
            // "/products/42" it is "42". With no slash lastIndexOf gives -1, so the whole string
            // is used.
            int productId = uri.lastIndexOf("/");
            String productName = uri.substring(productId + 1);
            // Searches the menu by that id and makes the result the current product.
            product = setUpProduct(productName);
            appIndexing = true;
        } else {
            appIndexing = false;
            // isFromOrder stays false on the deep-link path, so deep links always show a product
            // to add, not an order line to edit.
            isFromOrder = getActivity().getIntent().hasExtra("PRODUCT_FROM_ORDER");
            if (isFromOrder) {
                itemFromOrder = getActivity().getIntent().getParcelableExtra("PRODUCT_FROM_ORDER");
            }
            setUpProduct();
        }
        // Caches the shared order. setUpViews and showButtons run only after this point because
        // every view reads the resolved product.
        order = StaticData.getInstance().getOrder();
        setUpViews();
        showButtons();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Indexing runs only when a product was resolved, which keeps connect here paired with
        // disconnect in onStop.
        if (product != null) {
            mClient.connect();
            // The action's URI is BASE_APP_URI with the product id appended as a path segment.
            Action viewAction = Action.newAction(
                    "http://schema.org/ViewAction",
                    product.getTitle(),
                    BASE_APP_URI.buildUpon().appendPath(product.getId()).build());
            Helper.logError("uri", BASE_APP_URI.toString());
            PendingResult<Status> result = AppIndex.AppIndexApi.start(mClient, viewAction);
            // The result arrives asynchronously and is only logged.
            result.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    if (status.isSuccess()) {
                        Helper.logDebug(TAG, "App Indexing API: Recorded recipe " + product.getTitle()
                                + " view successfully.");
                    } else {
                        Helper.logError(TAG, "App Indexing API: There was an error recording the recipe view."
                                + status.toString());
                    }
                }
            });
        }
    }

    /**
     * Returns true when there is an active network that is connected or connecting; addProduct
     * returns without feedback when this is false.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onStop() {

        // Ends the view action started in onStart. It is rebuilt from the same title and id so
        // that it matches the started one.
        if (product != null) {
            Action viewAction = Action.newAction(
                    "http://schema.org/ViewAction",
                    product.getTitle(),
                    BASE_APP_URI.buildUpon().appendPath(product.getId()).build());
            PendingResult<Status> result = AppIndex.AppIndexApi.end(mClient, viewAction);
            result.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    if (status.isSuccess()) {
                        Helper.logDebug(TAG, "App Indexing API: Recorded recipe " + product.getTitle()
                                + " view end successfully.");
                    } else {
                        Helper.logError(TAG, "App Indexing API: There was an error recording the recipe view."
                                + status.toString());
                    }
                }
            });
            // Disconnect follows right after end() is issued; the result callback only logs.
            mClient.disconnect();
        }
        super.onStop();
        // Shows the host's floating button again, since the zoom view and the order-edit mode hide
        // it.
        if (floatingActionButton != null)
            floatingActionButton.show();
    }

    /**
     * Returns the first product whose id equals the given string, or null. Only items held
     * directly by top-level categories are searched, not their subcategories.
     */
    private Product setUpProduct(String nameFromUrl) {

        List<Product> proList = new ArrayList<>();

        List<Category> categoriesRoot = LoadedData.getMenu(mContext).getMenu();


        for (int i = 0; i < categoriesRoot.size(); i++) {

            Category cat = categoriesRoot.get(i);

            for (int j = 0; j < categoriesRoot.size(); j++) {

                proList = cat.getItems();

                for (int k = 0; k < proList.size(); k++) {
                    Product prod = proList.get(k);


                    if (prod.getId().equals(nameFromUrl)) {

                        // Saved choices for this product are read from the local database and
                        // merged by id. A saved group modifier replaces the menu group at the same
                        // index, so menu order and any groups missing from the database are kept,
                        // e.g. menu [A, B] with saved [B'] becomes [A, B'].
                        Product productFromDB = ModifiersChoiceDataBase.readProduct(prod.getId(), mContext);

                        Helper.logError("modifiers", "before setting group modifiers");
                        // The merge needs a saved record that has group modifiers and a menu
                        // product with a non-null group list.
                        if (productFromDB != null && productFromDB.hasGroupModifiers() && prod.getGroupModifiers() != null) {
                            List<GroupModifier> modifiers = prod.getGroupModifiers();
                            List<GroupModifier> modifiersFromDB = productFromDB.getGroupModifiers();

                            for (int index = 0; index < modifiers.size(); index++) {

                                GroupModifier groupModifier = modifiers.get(index);

                                for (int secondIndex = 0; secondIndex < modifiersFromDB.size(); secondIndex++) {

                                    GroupModifier groupModifierFromDB = modifiersFromDB.get(secondIndex);

                                    if (groupModifierFromDB.getId().equals(groupModifier.getId())) {

                                        modifiers.set(index, groupModifierFromDB);
                                    }
                                }

                            }

                            Helper.logError("modifiers", "setted group modifiers");
                        }

                        // The first match is returned whether or not a merge happened.
                        return prod;
                    }
                }


            }

        }

        return null;


    }


    /**
     * Walks subcategories depth-first, then this category's items. On an id match with
     * itemFromOrder it makes that product current and gives it the order line's single and group
     * modifiers. itemFromOrder must be set first. The break ends only this category's item loop,
     * so other categories are still searched and a later match replaces an earlier one.
     */
    void findProductById(Category category) {
        if (category.getCategories().size() > 0) {
            List<Category> categories = category.getCategories();
            for (Category cat : categories) {
                findProductById(cat);
            }
        }
        List<Product> products = category.getItems();
        for (Product product : products) {
            if (product.getId().equals(itemFromOrder.getItemID())) {
                this.product = product;
                this.product.setSingleModifiers(itemFromOrder.getSingleModifiers());
                this.product.setGroupModifiers(itemFromOrder.getGroupModifiers());
                break;
            }
        }
    }

    /**
     * Resolves product on the normal path, then loads saved group-modifier choices and sorts the
     * single modifiers by their order field.
     */
    private void setUpProduct() {


        if (isFromOrder) {

            List<Category> categoriesRoot = LoadedData.getMenu(mContext).getMenu();

            // Menu order lines are found by the recursive search. Gift lines use a flat scan of
            // the gift list with no break, so the last match wins.
            if (!isGiftsScreen) {
                for (Category category : categoriesRoot) {
                    findProductById(category);
                }
            } else {
                List<Product> gifts = LoadedData.getGifts(mContext);
                for (Product product : gifts) {
                    if (product.getId().equals(itemFromOrder.getItemID())) {
                        this.product = product;
                        this.product.setSingleModifiers(itemFromOrder.getSingleModifiers());
                        this.product.setGroupModifiers(itemFromOrder.getGroupModifiers());
                    }
                }
            }

        } else {
            // A fresh menu product comes from the fragment arguments. A gift comes from the gift
            // list at the gifts_pos intent extra, which defaults to index 0.
            if (!isGiftsScreen)
                product = getArguments().getParcelable("PRODUCT_FROM_MENU");
            else {
                product = LoadedData.getGifts(mContext).get(getActivity().getIntent().getIntExtra("gifts_pos", 0));
            }
        }

        // Unlike the URI path, saved choices replace the product's whole group list rather than
        // only the ids that match. This also runs on the order-edit path, after the group list was
        // copied from the order line.
        if (product.getId() != null) {

            Product productFromDB = ModifiersChoiceDataBase.readProduct(product.getId(), mContext);

            Helper.logError("modifiers", "before setting group modifiers");
            if (productFromDB != null && productFromDB.hasGroupModifiers()) {
                product.setGroupModifiers(productFromDB.getGroupModifiers());
                Helper.logError("modifiers", "setted group modifiers");
            }

        }

        // Sorts ascending by order, e.g. orders 3, 1, 2 become 1, 2, 3. Collections.sort is
        // stable, so equal orders keep their relative positions.
        Collections.sort(product.getSingleModifiers(), new Comparator<SingleModifier>() {
            @Override
            public int compare(SingleModifier lhs, SingleModifier rhs) {
                if (lhs.order > rhs.order)
                    return 1;
                else if (lhs.order < rhs.order)
                    return -1;
                else
                    return 0;
            }
        });


    }


    /**
     * Inflates the layout without attaching it and binds every view field. It also wires the
     * points shortcut to OrderActivity and, when the remainders module is enabled, the remainders
     * button.
     */
    private void initViews(LayoutInflater inflater, final ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_product, container, false);

        closeView = rootView.findViewById(R.id.close);
        remindersButton = rootView.findViewById(R.id.remainders_button);
        picassoProductImageView = rootView.findViewById(R.id.product_image_picasso);
        titleTextView = rootView.findViewById(R.id.title);
        upDivider = rootView.findViewById(R.id.up_divider);
        descriptionTextView = rootView.findViewById(R.id.product_description);
        weightTextView = rootView.findViewById(R.id.product_weight);
        priceButton = rootView.findViewById(R.id.price_button);
        containerView = rootView.findViewById(R.id.container);


        toolbar = rootView.findViewById(R.id.toolbar);
        basketView = rootView.findViewById(R.id.basket);
        noItemsTextView = rootView.findViewById(R.id.product_title);
        productsAndNumberTextView = rootView.findViewById(R.id.price_and_number);
        numberOfItemsTextView = rootView.findViewById(R.id.points);
        pointsView = rootView.findViewById(R.id.points_layout);
        basketIconView = rootView.findViewById(R.id.icon);
        bottomView = rootView.findViewById(R.id.bottom);
        notAvailableTextView = rootView.findViewById(R.id.not_available_textview);
        energyTextView = rootView.findViewById(R.id.fragment_product_energy);
        fiberTextView = rootView.findViewById(R.id.fragment_product_fiber);
        fatTextView = rootView.findViewById(R.id.fragment_product_fat);
        carbohydrateTextView = rootView.findViewById(R.id.fragment_product_carbohydrate);
        ffcContainer = rootView.findViewById(R.id.fragment_product_composition);
        ffcDivider = rootView.findViewById(R.id.dividerFat);
        selectedModifiersDivider = rootView.findViewById(R.id.selectedModifiersDivider);

        viewPager = rootView.findViewById(R.id.product_image_viewpager);
        indicator = rootView.findViewById(R.id.circle_indicator);
        discardModifiersBtn = rootView.findViewById(R.id.modifiers_discard_btn);
        modifiersDivider = rootView.findViewById(R.id.modifiers_discard_divider);


        pointsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderActivity.class);
                startActivity(intent);
            }
        });

        // The floating button belongs to the host activity, not to this layout, so it is looked up
        // through getActivity().
        floatingActionButton = getActivity().findViewById(R.id.floating_action_button);
        // Asks the host to refresh its floating button as soon as the view is built.
        fragmentManagerCallback.updateFloatingButton(true);
        // One progress dialog is reused for every remainders request.
        progressDialog = new ProgressDialog(mContext);

        quantity = rootView.findViewById(R.id.fragment_product_quantity);
        plus = rootView.findViewById(R.id.fragment_product_plus);
        minus = rootView.findViewById(R.id.fragment_product_minus);


        Helper.logError("has remainders module", "flag: " + ModulesData.hasModule(mContext, ModulesData.REMAINDERS_MODULE));
        // The remainders button is made visible and wired only when the module is enabled.
        if (ModulesData.hasModule(mContext, ModulesData.REMAINDERS_MODULE)) {
            remindersButton.setVisibility(View.VISIBLE);
            remindersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_button_clicked", product.getId());
                    // Any earlier request tagged with this listener is cancelled first, so
                    // repeated taps leave at most one request in flight.
                    queue.cancelAll(this);
                    RemaindersRequest request = new RemaindersRequest(mContext, product.getId(), ProductFragment.this, ProductFragment.this);
                    // The tag ties the request to both cancelAll calls: the one above and the one
                    // in the cancel listener.
                    request.setTag(this);
                    queue.add(request);
                    progressDialog.setMessage(getString(R.string.has_in_venues_info_loading));
                    // Inside the cancel listener, this would refer to that listener, so the outer
                    // click listener is captured here for cancelAll.
                    final View.OnClickListener clickListener = this;
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface di) {
                            queue.cancelAll(clickListener);
                            AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_loading_canceled", product.getId());
                        }
                    });
                    progressDialog.show();
                }
            });
        }
    }

    /**
     * Records the failure, closes the progress dialog if it is showing, and shows a long snackbar
     * on the activity's content view.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_load_failure", product.getId());
        error.printStackTrace();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.cant_loading_try_again), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(List<Remainder> response) {
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_load_success", product.getId());
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_popup_show", product.getId());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View frameLayout = inflater.inflate(R.layout.listview_frame_layout, null);

        ListView lv = frameLayout.findViewById(R.id.listView);
        lv.setDrawSelectorOnTop(true);
        // The adapter gets the cached venues and the response. The click handler casts its getItem
        // result to Venue.
        lv.setAdapter(new RemaindersAdapter(mContext, venueList, response));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int j, long l) {
                Venue venue = (Venue) adapterView.getAdapter().getItem(j);
                AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "venue_show", venue.getId() + ", " + j);
                Intent intent = new Intent(mContext, VenueInformationActivity.class);
                intent.putExtra("venue", (Parcelable) venue);
                startActivity(intent);
                // Applies the slide transition to the activity that was just started.
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
        });
        adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_popup_closed", product.getId());

            }
        });
        adb.setCancelable(true).setView(frameLayout);
        adb.show();
    }

    /**
     * Rebuilds the summary of chosen modifiers: group choices first, then single modifiers, one
     * row per chosen item with its total price. In order-edit mode it also replaces the order line
     * with a fresh copy of the product.
     */
    final void setUpContainer(Product product, LinearLayout linearLayout) {
        String venueId = UserData.getShopId(mContext);
        // Cleared first, so repeated calls after each dialog do not duplicate rows.
        linearLayout.removeAllViews();

        List<SingleModifier> singleModifiers = product.getSingleModifiers();
        List<GroupModifier> groupModifiers = product.getGroupModifiers();

        for (int i = 0; i < groupModifiers.size(); i++) {

            GroupModifier groupModifier = groupModifiers.get(i);

            if (groupModifier.getChoicesCount() > 0) {

                List<Choice> choices = groupModifier.getChoices();
                for (Choice choice : choices) {

                    // Choices with a count of zero are skipped. A count of 1 shows the title
                    // alone, and higher counts add " xN", e.g. "Syrup x3".
                    if (choice.getCount() == 0) {
                        continue;
                    }

                    String name = choice.getTitle() + (choice.getCount() > 1 ? " x" + choice.getCount() : "");

                    // The cast applies to getPrice only, so the unit price is truncated before it
                    // is multiplied, e.g. 49.9 with a count of 2 gives 49 * 2 = 98.
                    String price = String.valueOf((int) choice.getPrice(venueId) * choice.getCount());
                    price = String.format(ApplicationClass.getInstance().getString(R.string.rubles_short), price);

                    View view = getActivity().getLayoutInflater().inflate(R.layout.modifier_in_container, null);

                    TextView titleTextView = view.findViewById(R.id.modifier_title);
                    TextView priceTextView = view.findViewById(R.id.modifier_price);

                    titleTextView.setText(name);
                    priceTextView.setText(price);

                    // The price cell is hidden when the unit price truncates to 0, e.g. 0.5.
                    if ((int) choice.getPrice(venueId) == 0) {
                        priceTextView.setVisibility(View.GONE);
                    }

                    linearLayout.addView(view);
                }

            }

        }

        for (int i = 0; i < singleModifiers.size(); i++) {

            SingleModifier singleModifier = singleModifiers.get(i);

            if (singleModifier.getCount() > 0) {
                // Single modifiers always get the " xN" suffix, even for a count of 1, and their
                // untruncated total is formatted by Helper.getFormattedPrice.
                String name = singleModifier.getTitle() + " x" + singleModifier.getCount();
                String price = Helper.getFormattedPrice(singleModifier.getPrice(venueId) * singleModifier.getCount(), mContext);

                View view = getActivity().getLayoutInflater().inflate(R.layout.modifier_in_container, null);

                TextView titleTextView = view.findViewById(R.id.modifier_title);
                TextView priceTextView = view.findViewById(R.id.modifier_price);

                titleTextView.setText(name);
                priceTextView.setText(price);

                if ((int) singleModifier.getPrice(venueId) == 0) {
                    priceTextView.setVisibility(View.GONE);
                }

                linearLayout.addView(view);

            }


        }
        // In order-edit mode every redraw rebuilds the order item from the product and keeps the
        // quantity from the PRODUCT_FROM_ORDER_QUA extra, which defaults to 1.
        if (isFromOrder) {
            order = StaticData.getInstance().getOrder();
            CurrentOrderItem orderItem = new CurrentOrderItem();
            orderItem.copyFromProduct(product, venueId);
            orderItem.setQuantity(getActivity().getIntent().getIntExtra("PRODUCT_FROM_ORDER_QUA", 1));
            if (!isGiftsScreen) {
                // PRODUCT_FROM_ORDER_POS indexes items directly. For gifts the position counts
                // past the items, so the gift index is the position minus items.size(), e.g.
                // position 5 with 3 items gives gift index 2.
                order.items.set(getActivity().getIntent().getIntExtra("PRODUCT_FROM_ORDER_POS", 0), orderItem);
            } else {
                order.gifts.set((getActivity().getIntent().getIntExtra("PRODUCT_FROM_ORDER_POS", 0) - order.items.size()), orderItem);
            }
            StaticData.getInstance().setOrder(order);
        }


    }

    /**
     * Hides the price button and shows the not-available text when the stop list contains the
     * product id. Otherwise it shows the price with modifiers for the given venue. A null stop
     * list or product list counts as available.
     */
    final void setUpPriceButtonText(String venueId) {
        if (StaticData.getInstance().getStopListPositions() != null && StaticData.getInstance().getStopListPositions().getProducts() != null &&
                StaticData.getInstance().getStopListPositions().getProducts().contains(product.getId())) {
            priceButton.setVisibility(View.GONE);
            notAvailableTextView.setVisibility(View.VISIBLE);
        } else {
            double priceFromProduct = product.getPriceWithModifiers(venueId);
            priceButton.setText(Helper.getFormattedPrice(priceFromProduct, mContext));
            priceButton.setVisibility(View.VISIBLE);
            notAvailableTextView.setVisibility(View.GONE);
        }

    }

    /**
     * Draws the text horizontally centred on a transparent bitmap of the given size and layers it
     * over the background drawable. The font shrinks with length: 12 for one character, 9.5 for
     * two, 9 for more. With height 50, one character puts the baseline at 50 / 5.0 * 2 = 20, and
     * longer text at 50 / 5.5 * 2 ≈ 18.18, truncated to 18.
     */
    private Drawable createMarkerIcon(@NonNull Drawable backgroundResource, @NonNull String text, int width, int height) {

        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        switch (text.length()) {
            case 1:
                paint.setTextSize(12);
                canvas.drawText(text, (width / 2), (int) (height / 5.0 * 2), paint);
                break;
            case 2:
                paint.setTextSize((float) 9.5);
                canvas.drawText(text, (width / 2), (int) (height / 5.5 * 2), paint);
                break;
            default:
                paint.setTextSize((float) 9);
                canvas.drawText(text, (width / 2), (int) (height / 5.5 * 2), paint);
        }

        return new LayerDrawable(new Drawable[]{backgroundResource, new BitmapDrawable(resultBitmap)});
    }

    /**
     * Package-private so DiscardModifiersClickListener can refresh it; it is created in
     * setUpViews.
     */
    ModifiersListAdapter modifiersListAdapter;
    private TextView modifierTitle;
    private int modifierPosition;
    private Button discardModifiersBtn;
    private View modifiersDivider;

    /**
     * Fills every view from product and wires the click handlers. It must run after initViews and
     * after product is resolved.
     */
    private void setUpViews() {

        String venueId = UserData.getShopId(mContext);

        titleTextView.setText(product.getTitle());

        if (!TextUtils.isEmpty(product.getDescription())) {
            descriptionTextView.setText(String.format("%s", product.getDescription()));
        } else {
            descriptionTextView.setVisibility(View.GONE);
            upDivider.setVisibility(View.GONE);
        }

        // A pic_resize of 0 selects CENTER_CROP and any other value FIT_CENTER; the same value is
        // passed to the pager adapter.
        if (product.getPic_resize() == 0) {
            picassoProductImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            picassoProductImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // The background is the product's colour string prefixed with "#". parseColor throws on a
        // malformed value; the exception is caught, so the previous background stays.
        try {
            picassoProductImageView.setBackgroundColor(Color.parseColor("#" + product.getPic_background()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Several pictures go into a pager with an indicator. A single picture is loaded with
        // Glide. With neither, the image, its tap area and the activity's image divider are
        // hidden.
        if (product.getPics().size() > 0) {
            picassoProductImageView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(new ProductImagePagerAdapter(mContext, product.getPics(), product.getPic_resize()));
            indicator.setViewPager(viewPager);
            indicator.setVisibility(View.VISIBLE);
            // The offscreen limit equals the picture count, so every page stays loaded once
            // created.
            viewPager.setOffscreenPageLimit(product.getPics().size());
        } else if (product.getPic() != null && !product.getPic().equals("")) {
            picassoProductImageView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rectangle).setVisibility(View.VISIBLE);
            Glide.with(mContext).load(product.getPic()).into(picassoProductImageView);
        } else {
            picassoProductImageView.setVisibility(View.GONE);
            rootView.findViewById(R.id.rectangle).setVisibility(View.GONE);
            View divider = getActivity().findViewById(R.id.product_image_divider);
            if (divider != null)
                divider.setVisibility(View.GONE);
        }

        // Tapping the image area loads the picture into the zoom view. The zoom, the close view
        // and the hidden floating button appear only after loading succeeds; a failure is just
        // logged.
        rootView.findViewById(R.id.rectangle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TouchImageView expandedImage = rootView.findViewById(R.id.expanded_image);
                Glide.with(mContext).load(product.getPic())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Helper.logError("image", "fail");
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                Helper.logError("image", "complete");
                                closeView.setVisibility(View.VISIBLE);
                                floatingActionButton.hide();
                                picassoProductImageView.setVisibility(View.GONE);
                                rootView.findViewById(R.id.background).setVisibility(View.VISIBLE);
                                ZoomImageHelper.zoomImageFromThumb(mContext, expandedImage, rootView, floatingActionButton);
                                // Returning false lets Glide still set the drawable on the target.
                                return false;
                            }
                        })
                        .into(expandedImage);
            }
        });


        double weight = product.getWeight();
        double volume = product.getVolume();

        // Weight takes precedence over volume, and both are truncated to whole numbers, e.g. 250.7
        // shows as 250.
        if (weight != 0)
            weightTextView.setText(String.format(getString(R.string.weight_gr), String.valueOf((int) product.getWeight())));
        else if (volume != 0)
            weightTextView.setText(String.format(getString(R.string.volume_ml), String.valueOf((int) product.getVolume())));
        else
            weightTextView.setVisibility(View.GONE);

        setupDiscardModifierButton(product.getGroupModifiers(),product.getSingleModifiers());

        // A long press only plays the shake animation; returning false leaves the event
        // unconsumed.
        priceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);

                priceButton.startAnimation(shake);
                return false;
            }
        });

        // This compound drawable is replaced later in this method by a copy recoloured through
        // BaseAppCompatActivity.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_basket_fill_black_24dp);
        drawable.setColorFilter(getResources().getColor(R.color.main), PorterDuff.Mode.SRC_IN);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // Fiber, fat and carbohydrate are shown as truncated integers; without a composition,
        // their container and divider are hidden.
        if (product.hasComposition()) {
            fiberTextView.setText(String.format(getString(R.string.fiber), String.valueOf((int) product.getFiber())));
            fatTextView.setText(String.format(getString(R.string.fat), String.valueOf((int) product.getFat())));
            carbohydrateTextView.setText(String.format(getString(R.string.carbohydrate), String.valueOf((int) product.getCarbohydrate())));
        } else {
            ffcContainer.setVisibility(View.GONE);
            ffcDivider.setVisibility(View.GONE);
        }
        // An energy value of 0 leaves the energy text empty rather than hiding the view.
        if (product.getEnergy() != 0) {
            energyTextView.setText(String.format(getString(R.string.energy), String.valueOf((int) product.getEnergy())));
        } else {
            energyTextView.setText("");
        }

        // Add, plus and minus are wired only for a fresh product. In order-edit mode the floating
        // button is hidden and the price button disabled, so edits reach the order only through
        // setUpContainer.
        if (!isFromOrder) {


            priceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    addProduct();
                }
            });
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addProduct();
                }
            });
            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeProduct();
                }
            });

        } else {
            floatingActionButton.hide();
            priceButton.setEnabled(false);
        }

        RecyclerView modifiersList = rootView.findViewById(R.id.modifiers_container);


        // The adapter calls back with either the single-modifier list or one group modifier; each
        // opens its own bottom sheet.
        modifiersListAdapter = new ModifiersListAdapter(product, new ModifiersListAdapter.OnItemClickListener() {


            @Override
            public void onItemModifierClick(final Product product, final List<SingleModifier> singleModifiers, int position) {

                mBottomSheetSubDialog = new BottomSheetDialog(mContext);

                final View viewBottomSheetSingle = getActivity().getLayoutInflater().inflate(R.layout.single_modifier_popup_new, null);
                viewBottomSheetSingle.setVerticalScrollBarEnabled(false);


                // With cancelling turned off, the sheet closes through its OK button, which makes
                // the dismiss listener the single place where refreshes happen.
                mBottomSheetSubDialog.setCancelable(false);

                mBottomSheetSubDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    // Each dismissal refreshes the list, redraws the summary (which in order-edit
                    // mode also rewrites the order line) and recomputes the price.
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                        if (modifiersListAdapter != null) {
                            modifiersListAdapter.notifyDataSetChanged();
                            setUpContainer(product, containerView);
                        }
                        setUpPriceButtonText(UserData.getShopId(mContext));
                    }
                });

                Button okButton = viewBottomSheetSingle.findViewById(R.id.ok_button);
                TextView choiceTitle = viewBottomSheetSingle.findViewById(R.id.choice_title);
                TextView choiceSubinfo = viewBottomSheetSingle.findViewById(R.id.choice_subinfo);

                RecyclerView recyclerView = viewBottomSheetSingle.findViewById(R.id.choice_listview);

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBottomSheetSubDialog.dismiss();
                    }
                });

                choiceTitle.setText(getString(R.string.singleModifier));
                choiceSubinfo.setText("");
                SingleModifierRecyclerViewAdapter singleModifierRecyclerViewAdapter = new SingleModifierRecyclerViewAdapter(getActivity().getLayoutInflater(), singleModifiers, mContext);

                recyclerView.setAdapter(singleModifierRecyclerViewAdapter);

                recyclerView.setHasFixedSize(true);
                // The lists inside the sheets can scroll, unlike the outer modifier list.
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
                    @Override
                    public boolean canScrollVertically() {
                        return true;
                    }
                });

                recyclerView.setAdapter(singleModifierRecyclerViewAdapter);

                mBottomSheetSubDialog.setContentView(viewBottomSheetSingle);
                mBottomSheetSubDialog.show();
            }

            @Override
            public void onItemModifierClick(final Product product, final GroupModifier groupModifier, final int position) {

                mBottomSheetSubDialog = new BottomSheetDialog(mContext);

                final View viewBottomSheet = getActivity().getLayoutInflater().inflate(R.layout.group_modifier_popup_new, null);
                viewBottomSheet.setVerticalScrollBarEnabled(false);


                mBottomSheetSubDialog.setCancelable(false);

                mBottomSheetSubDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                        if (modifiersListAdapter != null) {
                            modifiersListAdapter.notifyDataSetChanged();
                            setUpContainer(product, containerView);
                        }

                        setUpPriceButtonText(UserData.getShopId(mContext));
                    }
                });

                Button okButton = viewBottomSheet.findViewById(R.id.ok_button);
                TextView choiceTitle = viewBottomSheet.findViewById(R.id.choice_title);
                TextView choiceSubinfo = viewBottomSheet.findViewById(R.id.choice_subinfo);
                RecyclerView recyclerView = viewBottomSheet.findViewById(R.id.choice_listview);

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        int choicesCount = groupModifier.getChoicesCount();
                        // OK keeps the sheet open while fewer choices than the group minimum are
                        // selected, e.g. a minimum of 1 with 0 chosen shows a toast instead of
                        // closing.
                        if (choicesCount < groupModifier.getMin()) {
                            Toast.makeText(mContext, String.format(getString(R.string.modifiers_less_than_min), String.valueOf(groupModifier.getMin())), Toast.LENGTH_SHORT).show();
                        } else {
                            mBottomSheetSubDialog.dismiss();
                        }


                    }
                });

                choiceTitle.setText(groupModifier.getTitle());
                // The subinfo string is formatted with the maximum, the current count, and the
                // maximum again.
                choiceSubinfo.setText(String.format(getString(R.string.choose_any_smth), String.valueOf(groupModifier.getMax()), String.valueOf(groupModifier.getChoicesCount()), String.valueOf(groupModifier.getMax())));

                // Points-priced products pass true to the group adapter.
                boolean shouldShowKrispyKit = product.getPoints() > 0;
                final GroupModifierRecyclerViewAdapter groupModifierRecyclerViewAdapter = new GroupModifierRecyclerViewAdapter(groupModifier, mContext, shouldShowKrispyKit);

                recyclerView.setAdapter(groupModifierRecyclerViewAdapter);

                groupModifierRecyclerViewAdapter.setOnItemClickListener(new GroupModifierRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int i) {

                        // addChoice reports whether the choice was accepted. A refusal shows a
                        // snackbar anchored on the OK button, and the counter text is refreshed
                        // either way.
                        boolean isItOk = groupModifier.addChoice(i);
                        if (isItOk) {
                            groupModifierRecyclerViewAdapter.notifyDataSetChanged();
                        } else {
                            Snackbar.make(okButton, ApplicationClass.getInstance().getString(R.string.modifiers_you_choose_enough), Snackbar.LENGTH_SHORT).show();
                        }

                        choiceSubinfo.setText(String.format(ApplicationClass.getInstance().getString(R.string.choose_any_smth), String.valueOf(groupModifier.getMax()), String.valueOf(groupModifier.getChoicesCount()), String.valueOf(groupModifier.getMax())));


                    }
                });

                // The adapter's add and remove controls go through this callback; here the result
                // of addChoice is not checked.
                groupModifierRecyclerViewAdapter.setChoiceCallback(new ChoiceCallback() {
                    @Override
                    public void addChoice(int position) {
                        groupModifier.addChoice(position);

                        groupModifierRecyclerViewAdapter.notifyDataSetChanged();

                        choiceSubinfo.setText(String.format(getString(R.string.choose_any_smth), String.valueOf(groupModifier.getMax()), String.valueOf(groupModifier.getChoicesCount()), String.valueOf(groupModifier.getMax())));
                    }

                    @Override
                    public void removeChoice(int position) {
                        groupModifier.removeChoice(position);

                        choiceSubinfo.setText(String.format(getString(R.string.choose_any_smth), String.valueOf(groupModifier.getMax()), String.valueOf(groupModifier.getChoicesCount()), String.valueOf(groupModifier.getMax())));
                        groupModifierRecyclerViewAdapter.notifyDataSetChanged();
                    }
                });

                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
                    @Override
                    public boolean canScrollVertically() {
                        return true;
                    }
                });


                recyclerView.setAdapter(groupModifierRecyclerViewAdapter);


                mBottomSheetSubDialog.setContentView(viewBottomSheet);
                mBottomSheetSubDialog.show();
            }

        }, mContext);

        modifiersList.setHasFixedSize(true);
        // The outer modifier list never scrolls by itself, so scrolling is left to the enclosing
        // layout.
        modifiersList.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        modifiersList.setAdapter(modifiersListAdapter);

        // Recoloured through BaseAppCompatActivity helpers, which also style the price button text
        // and the basket background.
        Drawable drawableForButton = mContext.getResources().getDrawable(R.drawable.ic_basket_fill_black_24dp);
        BaseAppCompatActivity.coloringFilterToDrawable(mContext, drawableForButton);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(drawableForButton, null, null, null);
        BaseAppCompatActivity.coloringButtonText(mContext, priceButton, false);
        BaseAppCompatActivity.coloringButtonText(mContext, priceButton, false);
        BaseAppCompatActivity.coloringViewBackgroundWithShadow(mContext, basketView);
        // The summary is drawn once here; in order-edit mode this first call already writes the
        // item back into the order.
        setUpContainer(product, containerView);
        // Points products show their point cost. Non-points products with a zero price show the
        // add label; the rest show the price with modifiers or the not-available state.
        if (product.getPoints() == 0) {
            if (product.getPrice(venueId) == 0) {
                priceButton.setText(getString(R.string.add));
            } else {
                setUpPriceButtonText(venueId);
            }
        } else {
            priceButton.setText(String.format(Locale.US, "%d", product.getPoints()));
        }

    }


    @Override
    public void updateModifier() {

        // Shows chosen versus maximum choices of the first group modifier as "count/max", e.g.
        // "2/6"; this needs at least one group modifier.
        TextView krispyKitMeter = rootView.findViewById(R.id.krispy_donuts_meter);

        krispyKitMeter.setText(String.format(Locale.US, "%d/%d", product.getGroupModifiers().get(0).getChoicesCount(),
                product.getGroupModifiers().get(0).getMax()));
    }

    /**
     * Builds an order item from the product's current state and asks the shared order to remove
     * it; CurrentOrder.removeItem decides which line matches.
     */
    private void removeProduct() {

        String venueId = UserData.getShopId(mContext);
        CurrentOrderItem item = new CurrentOrderItem();
        item.copyFromProduct(product, venueId);

        CurrentOrder currentOrder = StaticData.getInstance().getOrder();
        currentOrder.removeItem(item);

        StaticData.getInstance().setOrder(currentOrder);
        fragmentManagerCallback.updateFloatingButton(true);
        showButtons();

    }

    /**
     * Adds the product with its chosen modifiers to the shared order, as an item for money or a
     * gift for points.
     */
    private void addProduct() {
        // When offline the method returns before any analytics or feedback.
        if (!isOnline()) {
            return;
        }

        final String venueId = UserData.getShopId(mContext);
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "product_price_click", priceButton.getText().toString());
        AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "product_added", product.getId());
        Helper.logVerbose(TAG, ": product_added : " + product.getId());
        // The ChoiceThread starts before validation, so it runs even when the check below rejects
        // the add.
        new ChoiceThread(product, mContext).start();

        // isItOk decides whether the add goes ahead; when it fails, a toast is shown and the order
        // is left unchanged.
        if (!product.isItOk()) {
            Toast.makeText(mContext, "Выбраны не все модификаторы", Toast.LENGTH_SHORT).show();
            return;
        }
        CurrentOrderItem item = new CurrentOrderItem();
        item.copyFromProduct(product, venueId);

        order = StaticData.getInstance().getOrder();
        // Creates an order if StaticData has none, and creates its item or gift list on first use.
        if (order == null) {
            order = new CurrentOrder();
        }

        if (product.getPoints() == 0) {
            if (order.getItems() == null) {
                order.setItems(new ArrayList<CurrentOrderItem>());
            }
            order.addItem(item);
        } else {
            if (order.getGifts() == null) {
                order.setGifts(new ArrayList<CurrentOrderItem>());
            }
            // Gifts need enough unspent points, computed as gifts balance minus current balance,
            // e.g. 100 - 70 = 30 is short for a 40-point gift, so a toast is shown and nothing is
            // added.
            if (GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext) < item.getPoints()) {
                Helper.toast(mContext, mContext.getString(R.string.pointsTooSmall));
                return;
            } else {

                order.addGifts(item);
                // After the gift is added, the stored current balance becomes the order's gift
                // total, which the next check subtracts.
                GiftsData.setGiftsCurrentBalance(mContext, order.getGiftsBalance());
            }
        }
        Snackbar.make(rootView, R.string.productAdded, Snackbar.LENGTH_SHORT).show();
        AnalyticsAWS.createEvent("ItemPricePressed").addAttribute("item_id", item.itemID)
                .addMetric("item_price", item.price)
                .addMetric("new_sum", order.getFullPrice())
                .record();


        // The order is written back before showButtons runs, because showButtons reads the
        // quantity from StaticData.
        StaticData.getInstance().setOrder(order);
        fragmentManagerCallback.updateFloatingButton(true);
        showButtons();

    }

    /**
     * Acts only when the plus_minus_in_menu flag is on. A product already in the order shows its
     * quantity with plus and minus instead of the price button, and a quantity of 0 shows the
     * price button again.
     */
    private void showButtons() {

        if (getResources().getBoolean(R.bool.plus_minus_in_menu)) {
            int itemQuantity = StaticData.getInstance().getOrder().getItemQuantity(product.getId());
            quantity.setText(String.valueOf(itemQuantity));
            if (itemQuantity > 0) {
                priceButton.setVisibility(View.GONE);
                quantity.setVisibility(View.VISIBLE);
                plus.setVisibility(View.VISIBLE);
                minus.setVisibility(View.VISIBLE);
            } else {
                quantity.setVisibility(View.GONE);
                plus.setVisibility(View.GONE);
                minus.setVisibility(View.GONE);
                priceButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes any dialog already shown under the same tag and adds the transaction to the back
     * stack, so Back closes the new dialog.
     */
    private void subscriptionDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("subscription-dialog-fragment-tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        SubscriptionDialogFragment newFragment = SubscriptionDialogFragment.newInstance();
        newFragment.show(ft, "subscription-dialog-fragment-tag");

    }

    /**
     * Shows single modifiers in a cancelable dialog. OK refreshes the given price button, redraws
     * the given container and, in order-edit mode, starts a ChoiceThread.
     */
    private void dialogSingleModifier(List<SingleModifier> singleModifiers, final View dimLayout,
                                      final Button priceButton, final LinearLayout container) {
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "single_modifier_show", "" + product.getId());
        final String venueId = UserData.getShopId(mContext);
        final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
        View singleModifierView = getActivity().getLayoutInflater().inflate(R.layout.single_modifier_popup, null);

        ListView list = singleModifierView.findViewById(R.id.single_modifier_listview);
        list.setDrawSelectorOnTop(true);
        list.setAdapter(new SingleModifierAdapter(mContext, getActivity().getLayoutInflater(),
                singleModifiers));
        dialog.setCancelable(true);
        dialog.setView(singleModifierView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen, "popup_closed", "");
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                product.getPriceWithModifiers(venueId);
                if (product.getPoints() == 0) {
                    if (product.getPrice(venueId) == 0) {
                        priceButton.setText(getString(R.string.add));
                    } else {
                        setUpPriceButtonText(venueId);
                    }
                } else {
                    priceButton.setText(String.format(Locale.US, "%d", product.getPoints()));
                }
                dialog.dismiss();
                AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen, "ok_pressed", "");

                setUpContainer(product, container);
                if (isFromOrder) {
                    new ChoiceThread(product, mContext).start();
                }
            }
        });
        dialog.show();
        AnalyticsTracker.sendScreen(mContext, R.string.singleModifierScreen);
        // The positive button is read only after show(), when the dialog has created it, and is
        // then recoloured.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.main));

    }

    private void setupDiscardModifierButton(List<GroupModifier> groupModifiers, List<SingleModifier> singleModifiers) {
    }

}
