package com.jalrafen.coffee_automatization.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.GroupModifierMultipleRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.adapter.ModifiersListAdapter;
import com.jalrafen.coffee_automatization.adapter.RemaindersAdapter;
import com.jalrafen.coffee_automatization.adapter.SingleModifierAdapter;
import com.jalrafen.coffee_automatization.adapter.SingleModifierRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.cache.ActivitiesCommunicationData;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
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
import com.jalrafen.coffee_automatization.view.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Product detail screen. It shows one menu item or gift, lets the user pick modifiers and add the
 * item to the shared order in StaticData. It also serves as the listener for the remainders
 * request that lists venues stocking the product.
 */
public class ProductActivity extends BaseAppCompatActivity implements Response.ErrorListener, Response.Listener<List<Remainder>> {
    private static final String TAG = ProductActivity.class.getName();
    private static final Uri BASE_APP_URI = Uri.parse("android-app://com.jalrafen.picasso/http/app.example/products/");

    private Product product;
    private CurrentOrder order;
    private TextView titleTextView;
    private ImageView productImageView;
    private TextView descriptionTextView;
    private Button priceButton;
    private Button remindersButton;
    private TextView weightTextView;
    private View upDivider;
    private Toolbar toolbar;

    private boolean isFromOrder = false;
    private CurrentOrderItem itemFromOrder;
    private View rootView;
    private Context mContext;
    private View bottomView;
    private TextView energyTextView;
    private TextView fiberTextView;
    private boolean isGiftsScreen;
    private TextView fatTextView;
    private TextView carbohydrateTextView;
    private ImageView basketIconView;
    private LinearLayout containerView;
    private View basketView;
    private View selectedModifiersDivider;
    private View pointsView;
    private View ffcDivider;
    private TextView numberOfItemsTextView;
    private TextView productsAndNumberTextView;
    private TextView noItemsTextView;
    private boolean appIndexing;
    private GoogleApiClient mClient;
    private ProgressDialog progressDialog;
    private VolleyRequestQueue queue;
    private List<Venue> venueList;
    private LinearLayout ffcContainer;
    ModifiersListAdapter modifiersListAdapter;
    private int modifierPosition;
    private TextView modifierTitle;
    private AnimatorSet newBasketAnimatorSet = new AnimatorSet();
    private BottomSheetDialog mBottomSheetSubDialog;

    @Override
    public void onStart() {
        super.onStart();
        if (product != null) {
            mClient.connect();
            // The indexed URI is the base URI plus the product id, e.g. ".../products/42". onStop
            // builds an identical action so the view that was started here is the one ended.
            Action viewAction = Action.newAction("http://schema.org/ViewAction", product.getTitle(), BASE_APP_URI.buildUpon().appendPath(product.getId()).build());
            Helper.logError("uri", BASE_APP_URI.toString());
            AppIndex.AppIndexApi.start(mClient, viewAction).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        Helper.logDebug(TAG, "App Indexing API: Recorded recipe " + product.getTitle() + " view successfully.");
                    } else {
                        Helper.logError(TAG, "App Indexing API: There was an error recording the recipe view." + status.toString());
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.fragment_product, null);
        setContentView(rootView);
        remindersButton = findViewById(R.id.remainders_button);
        productImageView = findViewById(R.id.product_image_picasso);
        titleTextView = findViewById(R.id.title);
        descriptionTextView = findViewById(R.id.product_description);
        weightTextView = findViewById(R.id.product_weight);
        priceButton = findViewById(R.id.price_button);
        upDivider = rootView.findViewById(R.id.up_divider);
        containerView = findViewById(R.id.container);
        toolbar = findViewById(R.id.toolbar);
        basketView = findViewById(R.id.basket);
        noItemsTextView = findViewById(R.id.product_title);
        productsAndNumberTextView = findViewById(R.id.price_and_number);
        numberOfItemsTextView = findViewById(R.id.points);
        pointsView = findViewById(R.id.points_layout);
        basketIconView = findViewById(R.id.icon);
        bottomView = findViewById(R.id.bottom);
        energyTextView = findViewById(R.id.fragment_product_energy);
        fiberTextView = findViewById(R.id.fragment_product_fiber);
        fatTextView = findViewById(R.id.fragment_product_fat);
        carbohydrateTextView = findViewById(R.id.fragment_product_carbohydrate);
        ffcContainer = findViewById(R.id.fragment_product_composition);
        ffcDivider = findViewById(R.id.dividerFat);
        selectedModifiersDivider = findViewById(R.id.selectedModifiersDivider);
        pointsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductActivity.this, OrderActivity.class);
                startActivity(intent);
            }
        });
        mContext = this;
        venueList = LoadedData.getVenues(mContext);
        queue = VolleyRequestQueue.getInstance(mContext);
        // Only the presence of the "gifts" extra matters, not its value.
        isGiftsScreen = getIntent().hasExtra("gifts");
        updateFloatingButton();
        progressDialog = new ProgressDialog(mContext);
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();
        // The launch intent goes through the same path as later intents. This call must stay after
        // the view lookups, the progress dialog and mClient are created, since the setup methods
        // use them.
        onNewIntent(getIntent());
        if (ModulesData.hasModule(mContext, ModulesData.REMAINDERS_MODULE)) {
            remindersButton.setVisibility(View.VISIBLE);
            remindersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_button_clicked", product.getId());
                    // The request is tagged with this click listener. Cancelling by that tag drops
                    // an earlier remainders request still in flight before a new one is queued, so
                    // repeated taps do not stack requests.
                    queue.cancelAll(this);
                    final RemaindersRequest remaindersRequest = new RemaindersRequest(mContext, product.getId(), ProductActivity.this, ProductActivity.this);
                    remaindersRequest.setTag(this);
                    queue.add(remaindersRequest);
                    progressDialog.setMessage(getString(R.string.has_in_venues_info_loading));
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            remaindersRequest.cancel();
                            AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_loading_canceled", product.getId());
                        }
                    });
                    progressDialog.show();
                }
            });
        }
        AnalyticsTracker.sendScreen(mContext, R.string.productScreen);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_load_failure", product.getId());
        error.printStackTrace();
        // The dialog may already be gone if the user cancelled it before the reply arrived.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.cant_loading_try_again), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(List<Remainder> response) {
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_load_success", product.getId());
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_popup_show", product.getId());
        View view = getLayoutInflater().inflate(R.layout.listview_frame_layout, null);
        ListView listView = view.findViewById(R.id.listView);
        listView.setDrawSelectorOnTop(true);
        listView.setAdapter(new RemaindersAdapter(mContext, venueList, response));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter's items are venues, so the cast takes the tapped row's venue for the
                // details screen.
                Venue venue = (Venue) adapterView.getAdapter().getItem(i);
                AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "venue_show", venue.getId() + ", " + i);
                Intent intent = new Intent(mContext, VenueInformationActivity.class);
                intent.putExtra("venue", (Parcelable) venue);
                startActivity(intent);
                overridePendingTransition(R.anim.left, R.anim.stay);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_popup_closed", product.getId());
            }
        });
        builder.setCancelable(true).setView(view);
        builder.show();
    }

    @Override
    public void onStop() {
        if (product != null) {
            // Must match the action started in onStart, which is why the same title and URI are
            // built again.
            Action viewAction = Action.newAction("http://schema.org/ViewAction", product.getTitle(), BASE_APP_URI.buildUpon().appendPath(product.getId()).build());
            AppIndex.AppIndexApi.end(mClient, viewAction).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        Helper.logDebug(TAG, "App Indexing API: Recorded recipe " + product.getTitle() + " view end successfully.");
                    } else {
                        Helper.logError(TAG, "App Indexing API: There was an error recording the recipe view." + status.toString());
                    }
                }
            });
            mClient.disconnect();
            super.onStop();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String action = intent.getAction();
        String data = intent.getDataString();
        // Deep-link entry: the product id is the text after the last '/' in the data URI. For
        // ".../products/42" the id is "42". A URI with no '/' uses the whole string.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "it happens man", "yo");
            String name = data.substring(data.lastIndexOf("/") + 1);
            product = setUpProduct(name);
            if (product == null) {
                finish();
                return;
            }
            appIndexing = true;
            toolbar = findViewById(R.id.toolbar);
            order = StaticData.getInstance().getOrder();
            setTitle(product.getTitle());
            setUpViews();
            setUpActionBar();
        } else {
            appIndexing = false;
            isFromOrder = intent.hasExtra("PRODUCT_FROM_ORDER");
            if (isFromOrder) {
                itemFromOrder = getIntent().getParcelableExtra("PRODUCT_FROM_ORDER");
            }
            setUpProduct();
            setUpViews();
            setUpActionBar();
        }
    }

    /**
     * Looks only at the direct items of top-level categories, not nested subcategories. Returns
     * null when no id matches.
     */
    private Product setUpProduct(String name) {
        List<Category> categories = LoadedData.getMenu(mContext).getMenu();
        int subsize = categories.size();
        for (int i = 0; i < subsize; i++) {
            Category subCategory = categories.get(i);
            int size = categories.size();
            for (int j = 0; j < size; j++) {
                List<Product> products = subCategory.getItems();
                int size1 = products.size();
                for (int k = 0; k < size1; k++) {
                    Product product = products.get(k);
                    if (product.getId().equals(name)) {
                        return product;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search: nested categories are searched before this category's own items. The
     * break only ends this category's loop, so a matching id found later in the walk overwrites
     * product.
     */
    void findProductById(Category category) {
        if (category.getCategories().size() > 0) {
            for (Category category1 : category.getCategories()) {
                findProductById(category1);
            }
        }
        for (Product product1 : category.getItems()) {
            if (product1.getId().equals(itemFromOrder.getItemID())) {
                product = product1;
                // The menu product takes on the modifiers saved in the order line, so the screen
                // opens with the user's earlier selections.
                product.setSingleModifiers(itemFromOrder.getSingleModifiers());
                product.setGroupModifiers(itemFromOrder.getGroupModifiers());
                break;
            }
        }

    }

    private void setUpProduct() {
        if (isFromOrder) {
            List<Category> categories = LoadedData.getMenu(getApplicationContext()).getMenu();
            if (!isGiftsScreen) {
                for (Category category : categories) {
                    findProductById(category);
                }
            } else {
                List<Product> gifts = LoadedData.getGifts(mContext);
                // No break here, so if several gifts share the id the last one wins.
                for (Product gift : gifts) {
                    if (gift.getId().equals(itemFromOrder.getItemID())) {
                        product = gift;
                        product.setSingleModifiers(itemFromOrder.getSingleModifiers());
                        product.setGroupModifiers(itemFromOrder.getGroupModifiers());
                    }
                }
            }
        } else {
            if (!isGiftsScreen) {
                product = getIntent().getParcelableExtra("PRODUCT_FROM_MENU");
            } else {
                // Without a "gifts_pos" extra the first gift is shown.
                int pos = getIntent().getIntExtra("gifts_pos", 0);
                product = LoadedData.getGifts(mContext).get(pos);
            }
        }
        // Fallback is the first item of the first menu category. This assumes the menu holds at
        // least one category with at least one item.
        if (product == null) {
            product = LoadedData.getMenu(getApplicationContext()).getMenu().get(0).getItems().get(0);
        }
        // Sorts the modifier list in place by ascending order value. The comparisons, unlike
        // subtracting the two values, cannot overflow.
        Collections.sort(product.getSingleModifiers(), new Comparator<SingleModifier>() {
            @Override
            public int compare(SingleModifier o1, SingleModifier o2) {
                if (o1.getOrder() > o2.getOrder())
                    return 1;
                if (o1.getOrder() < o2.getOrder())
                    return -1;
                return 0;
            }
        });
        toolbar = findViewById(R.id.toolbar);
        order = StaticData.getInstance().getOrder();

        setTitle(product.getTitle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContext = this;
        // The scroll is posted so it runs after layout, when the content height is known. The
        // extra is then removed, so the jump to the bottom happens once and not on every resume.
        if (getIntent().getBooleanExtra("animate", false)) {
            final ScrollView scrollView = findViewById(R.id.scroll_container);
            if (scrollView != null) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
            getIntent().removeExtra("animate");
        }
        setUpBasket();
    }

    @Override
    public void onBackPressed() {
        // Deep-linked launches may have no screen beneath them. The parent stack is therefore
        // rebuilt so back lands in the app. If that fails, the menu screen is opened directly and
        // this one finishes.
        if (appIndexing) {
            try {
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
                taskStackBuilder.addNextIntentWithParentStack(upIntent);
                taskStackBuilder.startActivities();
                overridePendingTransition(R.anim.stay, R.anim.right);
            } catch (Exception e) {
                e.printStackTrace();
                startActivity(new Intent(this, MenuActivity.class));
                overridePendingTransition(R.anim.stay, R.anim.right);
                super.onBackPressed();
            }
        } else {
            if (getIntent().hasExtra("from_fragment")) {
                // Resets the communication flag to 0 on the way back to the calling fragment.
                ActivitiesCommunicationData.setFromFragment(mContext, 0);
            }
            AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "back_pressed", "");
            super.onBackPressed();
            overridePendingTransition(R.anim.stay, R.anim.right);
        }
    }

    private void setUpViews() {
        String venueId = UserData.getShopId(mContext);
        titleTextView.setText(product.getTitle());
        // setting description
        if (!TextUtils.isEmpty(product.getDescription())) {
            // Concatenating with an empty string turns the description into a String before it is
            // set.
            descriptionTextView.setText("" + product.getDescription());
        } else {
            descriptionTextView.setVisibility(View.GONE);
            upDivider.setVisibility(View.GONE);
        }

        if (productImageView != null) {
            // An image URL that is null or empty hides the image and its divider instead of
            // loading anything.
            if (product.getPic() != null && !product.getPic().equals("")) {
                Glide.with(this)
                        .load(product.getPic())
                        .into(productImageView);
            } else {
                productImageView.setVisibility(View.GONE);
                View productImageDivider = findViewById(R.id.product_image_divider);
                if (productImageDivider != null)
                    productImageDivider.setVisibility(View.GONE);
            }
        }

        // Weight is preferred over volume, and both are truncated to whole units: 250.7 shows as
        // 250. A value below 1 truncates to 0 and hides the line.
        int productWeight = (int) product.getWeight();
        int productVolume = (int) product.getVolume();
        if (productWeight != 0) {
            weightTextView.setText(String.format(getString(R.string.weight_gr), String.valueOf(productWeight)));
        } else {
            if (productVolume != 0) {
                weightTextView.setText(String.format(getString(R.string.volume_ml), String.valueOf(productVolume)));
            } else {
                weightTextView.setVisibility(View.GONE);
            }
        }

        // setting price
        product.getGroupModifiers();
        product.getSingleModifiers();

        // Gifts show their point cost. A zero price shows the "add" label, and any other price
        // includes the selected modifiers.
        if (product.getPoints() != 0) {
            priceButton.setText("" + product.getPoints());
        } else if (product.getPrice(venueId) == 0) {
            priceButton.setText(getString(R.string.add));
        } else {
            setUpPriceButtonText(venueId);
        }
        priceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.shake);
                priceButton.startAnimation(anim);
                // Returning false leaves the long press unconsumed, so lifting the finger still
                // delivers the normal click after the shake.
                return false;
            }
        });

        // This icon is replaced near the end of setUpViews by one colored through
        // coloringFilterToDrawable.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_basket_fill_black_24dp);
        drawable.setColorFilter(getResources().getColor(R.color.main), PorterDuff.Mode.SRC_IN);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        // setting FFC values, energy
        if (product.hasComposition()) {
            fiberTextView.setText(String.format(getString(R.string.fiber), ((String.valueOf((int) product.getFiber())))));
            fatTextView.setText(String.format(getString(R.string.fat), (String.valueOf((int) product.getFat()))));
            carbohydrateTextView.setText(String.format(getString(R.string.carbohydrate), (String.valueOf((int) product.getCarbohydrate()))));
        } else {
            ffcContainer.setVisibility(View.GONE);
            ffcDivider.setVisibility(View.GONE);
        }
        // Zero energy blanks the text rather than hiding the view.
        if ((product.getEnergy()) != 0) {
            energyTextView.setText(String.format(getString(R.string.energy), (String.valueOf((int) product.getEnergy()))));
        } else {
            energyTextView.setText("");
        }

        // When the screen edits an existing order line, the price button is disabled. Changes
        // reach the order only through setUpContainer, never as an extra item.
        if (!isFromOrder) {
            priceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String venueId = UserData.getShopId(mContext);
                    AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "product_price_click", "" + priceButton.getText());
                    AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "product_added", "" + product.getId());
                    Helper.logVerbose(TAG, ": product_added : " + product.getId());
                    new ChoiceThread(product, mContext).start();

                    CurrentOrderItem item = new CurrentOrderItem();
                    item.copyFromProduct(product, venueId);

                    // The order is read again at click time because another screen may have
                    // replaced it since setup.
                    order = StaticData.getInstance().getOrder();
                    if (order == null) {
                        order = new CurrentOrder();
                    }

                    // Zero points marks a regular priced item. Anything else is a gift paid with
                    // points, and goes to the separate gifts list.
                    if (product.getPoints() == 0) {
                        if (order.getItems() == null) {
                            order.setItems(new ArrayList<CurrentOrderItem>());
                        }
                        order.addItem(item);
                    } else {
                        if (order.getGifts() == null) {
                            order.setGifts(new ArrayList<CurrentOrderItem>());
                        }
                        int balance = GiftsData.getGiftsBalance(mContext);
                        int currentBalance = GiftsData.getGiftsCurrentBalance(mContext);
                        // Points still spendable are balance minus currentBalance. With balance
                        // 100 and currentBalance 80, a 30-point gift fails (20 < 30) and nothing
                        // is added to the order.
                        if (balance - currentBalance < item.getPoints()) {
                            Helper.toast(mContext, mContext.getString(R.string.pointsTooSmall));
                            return;
                        }
                        order.addGifts(item);
                        // The stored current balance is reset from the order's gift total. The
                        // next check then counts points already committed to gifts in the basket.
                        GiftsData.setGiftsCurrentBalance(mContext, order.getGiftsBalance());
                    }

                    StaticData.getInstance().setOrder(order);
                    updateFloatingButton();
                }
            });
        } else {
            priceButton.setEnabled(false);
        }

        RecyclerView modifiersRecyclerView = rootView.findViewById(R.id.modifiers_container);

        modifiersListAdapter = new ModifiersListAdapter(product, new ModifiersListAdapter.OnItemClickListener() {
            @Override
            public void onItemModifierClick(final Product product, List<SingleModifier> modifiers, final int position) {
                mBottomSheetSubDialog = new BottomSheetDialog(mContext);
                View sheetView = getLayoutInflater().inflate(R.layout.single_modifier_popup_new, null);
                sheetView.setVerticalScrollBarEnabled(false);
                Button okButton = sheetView.findViewById(R.id.ok_button);
                TextView choiceTitleTextView = sheetView.findViewById(R.id.choice_title);
                TextView choiceSubInfoTextView = sheetView.findViewById(R.id.choice_subinfo);
                RecyclerView choiceRecyclerView = sheetView.findViewById(R.id.choice_listview);

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBottomSheetSubDialog.dismiss();

                        // Refreshes only the tapped row, then rebuilds the summary of selected
                        // modifiers.
                        if (modifiersListAdapter != null) {
                            modifiersListAdapter.notifyItemChanged(position);
                            setUpContainer(product, containerView);
                        }
                    }
                });
                choiceTitleTextView.setText(getString(R.string.singleModifier));
                choiceSubInfoTextView.setText("");

                SingleModifierRecyclerViewAdapter mSingleModifierAdapter = new SingleModifierRecyclerViewAdapter(getLayoutInflater(), modifiers, mContext);
                choiceRecyclerView.setHasFixedSize(true);
                // Inside the bottom sheet the choice list scrolls on its own.
                choiceRecyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
                    @Override
                    public boolean canScrollVertically() {
                        return true;
                    }
                });
                choiceRecyclerView.setAdapter(mSingleModifierAdapter);

                mBottomSheetSubDialog.setContentView(sheetView);
                mBottomSheetSubDialog.show();
            }

            @Override
            public void onItemModifierClick(final Product product, final GroupModifier modifier, final int position) {
                mBottomSheetSubDialog = new BottomSheetDialog(mContext);
                View sheetView = getLayoutInflater().inflate(R.layout.group_modifier_popup_new, null);
                sheetView.setVerticalScrollBarEnabled(false);

                final Button okButton = sheetView.findViewById(R.id.ok_button);
                TextView choiceTitleTextView = sheetView.findViewById(R.id.choice_title);
                final TextView choiceSubInfoTextView = sheetView.findViewById(R.id.choice_subinfo);
                RecyclerView choiceRecyclerView = sheetView.findViewById(R.id.choice_listview);

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet cannot be closed with OK until at least the group's minimum
                        // number of choices is picked. Dismissing by other means skips this check.
                        if (modifier.getChoicesCount() < modifier.getMin()) {
                            String text = String.format(getString(R.string.modifiers_less_than_min), String.valueOf(modifier.getMin()));
                            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                        } else {
                            mBottomSheetSubDialog.dismiss();
                            // Same refresh as the single-modifier sheet: the tapped row, then the
                            // selected-modifiers summary.
                            if (modifiersListAdapter != null) {
                                modifiersListAdapter.notifyItemChanged(position);
                                setUpContainer(product, containerView);
                            }
                        }


                    }
                });

                choiceTitleTextView.setText(modifier.getTitle());
                // Format arguments are max, current count and max, in that order; the same string
                // is rebuilt after each tap.
                choiceSubInfoTextView.setText(String.format(getString(R.string.choose_any_smth), String.valueOf(modifier.getMax()), String.valueOf(modifier.getChoicesCount()), String.valueOf(modifier.getMax())));
                final GroupModifierMultipleRecyclerViewAdapter mGroupModifierAdapter = new GroupModifierMultipleRecyclerViewAdapter(getLayoutInflater(), modifier, mContext);

                choiceRecyclerView.setAdapter(mGroupModifierAdapter);

                mGroupModifierAdapter.setOnItemClickListener(new GroupModifierMultipleRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // addChoice returns false once the group holds its maximum. The user then
                        // gets a snackbar instead of a new selection. A counter row (max above 1)
                        // has added its choice itself before calling here.
                        if (modifier.getMax() > 1 || modifier.addChoice(position)) {
                            mGroupModifierAdapter.notifyDataSetChanged();
                        } else {
                            Snackbar.make(okButton, getString(R.string.modifiers_you_choose_enough), Snackbar.LENGTH_SHORT).show();
                        }
                        choiceSubInfoTextView.setText(String.format(getString(R.string.choose_any_smth), String.valueOf(modifier.getMax()), String.valueOf(modifier.getChoicesCount()), String.valueOf(modifier.getMax())));
                    }

                    @Override
                    public void onItemDescreasedClick(int position) {
                    }

                });

                choiceRecyclerView.setHasFixedSize(true);
                choiceRecyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
                    @Override
                    public boolean canScrollVertically() {
                        return true;
                    }
                });

                choiceRecyclerView.setAdapter(mGroupModifierAdapter);

                mBottomSheetSubDialog.setContentView(sheetView);
                mBottomSheetSubDialog.show();
            }
        }, mContext);

        modifiersRecyclerView.setHasFixedSize(true);
        // The modifier list sits inside the page's scroll view, so it does not scroll itself. The
        // outer view does the scrolling.
        modifiersRecyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        modifiersRecyclerView.setAdapter(modifiersListAdapter);

        Drawable drawableBasket = mContext.getResources().getDrawable(R.drawable.ic_basket_fill_black_24dp);
        coloringFilterToDrawable(mContext, drawableBasket);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(drawableBasket, null, null, null);

        coloringButtonText(mContext, priceButton, false);
        coloringText(mContext, titleTextView);
        coloringAdditionalText(mContext, descriptionTextView);
        coloringAdditionalText(mContext, weightTextView);
        coloringViewBackgroundWithShadow(mContext, basketView);
        setUpContainer(product, containerView);
    }

    private void setUpActionBar() {
        // The toolbar must be installed before getSupportActionBar, which otherwise returns null.
        setSupportActionBar(toolbar);
        coloringToolbar(mContext, toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void dialogSingleModifier(List<SingleModifier> modifiers, View view, final Button priceButton, final LinearLayout container) {
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "single_modifier_show", "" + product.getId());
        final String venueId = UserData.getShopId(mContext);
        final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
        View alertDialogView = getLayoutInflater().inflate(R.layout.single_modifier_popup, null);
        ListView lv = alertDialogView.findViewById(R.id.single_modifier_listview);
        lv.setDrawSelectorOnTop(true);
        final SingleModifierAdapter adapter = new SingleModifierAdapter(mContext, getLayoutInflater(), modifiers);
        lv.setAdapter(adapter);
        dialog.setCancelable(true);
        dialog.setView(alertDialogView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen, "popup_closed", "");
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                product.getPriceWithModifiers(venueId);
                if (product.getPoints() != 0) {
                    priceButton.setText("" + product.getPoints());
                } else if (product.getPrice(venueId) == 0) {
                    priceButton.setText(getString(R.string.add));
                } else {
                    setUpPriceButtonText(venueId);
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
        coloringButtonText(mContext, dialog.getButton(AlertDialog.BUTTON_POSITIVE), false);
    }

    private void setUpContainer(Product product, final LinearLayout container) {
        String venueId = UserData.getShopId(mContext);
        // Rows are rebuilt from scratch each time, so repeated calls after each sheet closes do
        // not duplicate entries.
        container.removeAllViews();

        int totalChoices = 0;

        List<SingleModifier> singleModifiers = product.getSingleModifiers();
        List<GroupModifier> groupModifiers = product.getGroupModifiers();

        for (int i = 0; i < groupModifiers.size(); i++) {
            GroupModifier groupModifier = groupModifiers.get(i);
            if (groupModifier.getChoicesCount() > 0) {
                List<Choice> choices = groupModifier.getChoices();
                for (Choice choice : choices) {
                    String title = choice.getTitle();
                    // Group choice prices are truncated to whole rubles, and a choice whose
                    // truncated price is 0 shows no price.
                    String price = String.format(getString(R.string.rubles_short), String.valueOf((int) choice.getPrice(venueId)));
                    View newModifier = getLayoutInflater().inflate(R.layout.modifier_in_container, null);

                    TextView modifierTitle = newModifier.findViewById(R.id.modifier_title);
                    TextView modifierPrice = newModifier.findViewById(R.id.modifier_price);

                    modifierTitle.setText(title);
                    modifierPrice.setText(price);
                    if ((int) choice.getPrice(venueId) == 0) {
                        modifierPrice.setVisibility(View.GONE);
                    }
                    container.addView(newModifier);

                    totalChoices++;
                }
            }
        }

        for (int i = 0; i < singleModifiers.size(); i++) {
            SingleModifier singleModifier = singleModifiers.get(i);
            if (singleModifier.getCount() > 0) {
                // Title shows the count, e.g. "Milk x2". Price is unit price times count, so 30 ×
                // 2 gives 60.
                String title = singleModifier.getTitle() + " x" + singleModifier.getCount();
                String price = Helper.getFormattedPrice(singleModifier.getPrice(venueId) * singleModifier.getCount(), mContext);
                View newModifier = getLayoutInflater().inflate(R.layout.modifier_in_container, null);

                TextView modifierTitle = newModifier.findViewById(R.id.modifier_title);
                TextView modifierPrice = newModifier.findViewById(R.id.modifier_price);

                modifierTitle.setText(title);
                modifierPrice.setText(price);
                if ((int) singleModifier.getPrice(venueId) == 0) {
                    modifierPrice.setVisibility(View.GONE);
                }
                container.addView(newModifier);
                totalChoices++;
            }
        }
        // With no selected modifiers, the container and its divider are hidden.
        if (totalChoices == 0) {
            container.setVisibility(View.GONE);
            selectedModifiersDivider.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            selectedModifiersDivider.setVisibility(View.VISIBLE);
        }
        // When editing an existing order line, every rebuild writes a fresh copy of the product
        // into the same slot. Modifier changes made here therefore replace that order line in
        // place instead of adding a new one. Quantity defaults to 1 and position to 0 when the
        // extras are absent.
        if (isFromOrder) {
            CurrentOrderItem item = new CurrentOrderItem();
            order = StaticData.getInstance().getOrder();
            item.copyFromProduct(product, venueId);
            item.setQuantity(getIntent().getIntExtra("PRODUCT_FROM_ORDER_QUA", 1));
            if (!isGiftsScreen) {
                order.items.set(getIntent().getIntExtra("PRODUCT_FROM_ORDER_POS", 0), item);
            } else {
                // The position extra counts across regular items first and gifts after them.
                // Subtracting the item count gives the gift's own index: with 3 items, position 4
                // maps to gifts index 1.
                order.gifts.set(getIntent().getIntExtra("PRODUCT_FROM_ORDER_POS", 0) - order.items.size(), item);
            }
            StaticData.getInstance().setOrder(order);
        }
    }

    /**
     * Dismissing here keeps the progress dialog from outliving its window when the screen is
     * destroyed mid-request.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void subscriptionDialog() {
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("subscription-dialog-fragment-tag");
        if (prev != null) {
            mFragmentTransaction.remove(prev);
        }
        mFragmentTransaction.addToBackStack(null);
        SubscriptionDialogFragment subscriptionDialogFragment = SubscriptionDialogFragment.newInstance();
        subscriptionDialogFragment.show(mFragmentTransaction, "subscription-dialog-fragment-tag");
    }

    public void updateFloatingButton() {
        return;
    }

    private Drawable createMarkerIcon(Drawable backgroundMarker, String text, int width, int height) {
        Bitmap markerImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markerImage);

        Paint textPaint = new Paint();
        // text align
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // text filter
        textPaint.setFilterBitmap(true);
        textPaint.setAntiAlias(true);
        // draw text
        // hardcoded indents
        switch (text.length()) {
            case 1:
                textPaint.setTextSize(12.0f);
                canvas.drawText(text, width / 2, (int) ((double) height / 5 * 2), textPaint);
                break;
            case 2:
                textPaint.setTextSize(9.5f);
                canvas.drawText(text, width / 2, (int) ((double) height / 5.5 * 2), textPaint);
                break;
            default:
                textPaint.setTextSize(9.0f);
                canvas.drawText(text, width / 2, (int) ((double) height / 5.5 * 2), textPaint);
                break;
        }

        return new LayerDrawable(new Drawable[]{backgroundMarker, new BitmapDrawable(markerImage)});
    }

    private void setUpBasket() {
        final CurrentOrder currentOrder = StaticData.getInstance().getOrder();
        CurrentOrder order;
        if (currentOrder == null) {
            order = new CurrentOrder();
        } else {
            order = currentOrder;
        }

        if (order.getItems() == null) {
            order.setItems(new ArrayList<CurrentOrderItem>());
        }
        List items = order.getItems();
        // An empty basket shows the "no items" label in place of the count badge and the sum.
        if (items.size() == 0) {
            pointsView.setVisibility(View.GONE);
            productsAndNumberTextView.setVisibility(View.GONE);
            noItemsTextView.setVisibility(View.VISIBLE);
        } else {
            pointsView.setVisibility(View.VISIBLE);
            productsAndNumberTextView.setVisibility(View.VISIBLE);
            noItemsTextView.setVisibility(View.GONE);
        }
        int number = order.getCount();
        // The basket total depends on the selected venue, since prices are looked up per shop id.
        final double productsSum = order.getFullPrice(UserData.getShopId(mContext));
        final String basketText = "" + String.format(getString(R.string.in_basket), String.valueOf(number), Helper.getFormattedPrice(productsSum, mContext));
        productsAndNumberTextView.setText(Html.fromHtml(basketText));
        numberOfItemsTextView.setText("" + number);
        // A pulse still running is not restarted. The icon grows to 2x on both axes, then returns
        // to 1x once the X growth ends, with each step lasting 100 ms.
        if (!newBasketAnimatorSet.isRunning()) {
            ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(basketIconView, "scaleX", new float[]{2.0f});
            ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(basketIconView, "scaleY", new float[]{2.0f});
            ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(basketIconView, "scaleX", new float[]{1.0f});
            ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(basketIconView, "scaleY", new float[]{1.0f});
            newBasketAnimatorSet.play(scaleX1).with(scaleY1);
            newBasketAnimatorSet.play(scaleY2).after(scaleX1);
            newBasketAnimatorSet.play(scaleY2).with(scaleX2);
            newBasketAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
            newBasketAnimatorSet.setDuration(100);
            newBasketAnimatorSet.start();
        }
    }

    private void setUpPriceButtonText(String venueId) {
        // Includes the prices of all selected modifiers for the current venue.
        double price = product.getPriceWithModifiers(venueId);
        priceButton.setText(Helper.getFormattedPrice(price, mContext));
    }
}
