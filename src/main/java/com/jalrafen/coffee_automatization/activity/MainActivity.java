package com.jalrafen.coffee_automatization.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Finals;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.analytics.AnalyticsAWS;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.ChooseVenueCallback;
import com.jalrafen.coffee_automatization.callback.IOnNewIntent;
import com.jalrafen.coffee_automatization.callback.MaterialFragmentActivityCallback;
import com.jalrafen.coffee_automatization.callback.OnOrderBasketClickListener;
import com.jalrafen.coffee_automatization.callback.PermissionCallback;
import com.jalrafen.coffee_automatization.callback.VenuesFragmentCallback;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.fragment.ElephantLoyaltyFragment;
import com.jalrafen.coffee_automatization.fragment.HistoryOrdersFragment;
import com.jalrafen.coffee_automatization.fragment.IikoCardFragment;
import com.jalrafen.coffee_automatization.fragment.IikoUserProfileFragment;
import com.jalrafen.coffee_automatization.fragment.MenuPageFragment;
import com.jalrafen.coffee_automatization.fragment.MenuSlidePagerFragment;
import com.jalrafen.coffee_automatization.fragment.NewsAndPromosSlidePagerFragment;
import com.jalrafen.coffee_automatization.fragment.OrderFragment;
import com.jalrafen.coffee_automatization.fragment.PlatiusFragment;
import com.jalrafen.coffee_automatization.fragment.PlatiusWhiteLabelFragment;
import com.jalrafen.coffee_automatization.fragment.PresentsFragment;
import com.jalrafen.coffee_automatization.fragment.ProductFragment;
import com.jalrafen.coffee_automatization.fragment.PromoCodeFragment;
import com.jalrafen.coffee_automatization.fragment.PromoFragment;
import com.jalrafen.coffee_automatization.fragment.PromosFragment;
import com.jalrafen.coffee_automatization.fragment.ReferenceFragment;
import com.jalrafen.coffee_automatization.fragment.SettingsFragment;
import com.jalrafen.coffee_automatization.fragment.SingleNewsFragment;
import com.jalrafen.coffee_automatization.fragment.SingletoneMenuFragment;
import com.jalrafen.coffee_automatization.fragment.SubscriptionFragment;
import com.jalrafen.coffee_automatization.fragment.VenuesFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.ChangeNamespaceDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.ChooseVenueDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.NewsDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.ReviewDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.ShareDialogFragment;
import com.jalrafen.coffee_automatization.geofence.GeofenceHelper;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.News;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.model.module.type14.Section;
import com.jalrafen.coffee_automatization.model.module.type5.GeoPushInfo;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.NewsRequest;
import com.jalrafen.coffee_automatization.network.request.ReviewPostRequest;
import com.jalrafen.coffee_automatization.network.request.VenuesRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.PermissionManager;
import com.jalrafen.coffee_automatization.view.transformations.CropCircle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Main screen: it hosts the drawer, swaps the content fragment in R.id.container, keeps the cart
 * button (FAB) in sync with the order, and drives location, geofence and news-popup start-up.
 * While offline it only shows a reduced drawer and the cached menu.
 */
public class MainActivity extends BaseAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnOrderBasketClickListener,
        ResultCallback<Status>, MaterialFragmentActivityCallback, VenuesFragmentCallback, IOnNewIntent,
        PermissionCallback, ChooseVenueCallback, IikoUserProfileFragment.IikoCardLogoutCallback {

    private static final int STATE_HAMBURGER = 0;
    private static final int STATE_ARROW = 1;

    private static final String TAG = MainActivity.class.getName();

    /**
     * The hamburger/arrow animation feeds values in [10, 11] to the toggle. onDrawerSlide adds
     * this constant back, so only those values reach the icon.
     */
    private static final int TOGGLE_CONST = -10;
    private GoogleApiClient mGoogleApiClient;
    public DrawerLayout drawerLayout;
    private GeofenceHelper mGeofenceHelper;

    public NavigationView navigationView;
    private ActionBarDrawerToggle mDrawerToggle;

    private ImageView avatar;
    private TextView username;
    private TextView email;
    private TextView choiceTitle;
    private View pointsLayout;
    private TextView pointsNumber;
    private Menu menu;

    private Context context;

    private FloatingActionButton floatingActionButton;
    private Handler handler = new Handler();

    private CoordinatorLayout coordinatorLayout;

    private Snackbar snackbar;

    private Toolbar toolbar;

    private int currentMenuItem;
    private View headerView;
    private Fragment currentFragment;
    private Fragment pendingFragment;
    private boolean addToBackStack;

    /**
     * Either STATE_HAMBURGER or STATE_ARROW. The home button reads it to choose between opening
     * the drawer and acting as back.
     */
    private int currentState;
    private int pushType;
    /**
     * Read from the launching intent in onCreate. The review request in onActivityResult sends it,
     * and the type-4 push news popup uses it as the news body.
     */
    private String extraData = null;

    private List<Venue> venues;

    private AnimatorSet floatingActionButtonAnimationSet = new AnimatorSet();

    /**
     * A single client is shared by onStart, onResume and the permission callback. onStart builds
     * it here on demand when onCreate returned early while offline.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Runs each time the client connects, which happens on every onStart/onResume while online.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Geofences are added only once while module 5 is present. The pushed flag is reset so a
        // new geo push can fire.
        if (ModulesData.hasModule(context, ModulesData.GEOPUSH_INFO_MODULE) && !UserData.isGeofenceAdded(context)) {
            mGeofenceHelper = new GeofenceHelper(mGoogleApiClient, context, this);
            mGeofenceHelper.addGeofences();

            UserData.setGeoPushed(context, false);
        }
        // If module 5 is gone but geofences were added earlier, they are removed.
        if (!ModulesData.hasModule(context, ModulesData.GEOPUSH_INFO_MODULE) && UserData.isGeofenceAdded(context)) {
            mGeofenceHelper = new GeofenceHelper(mGoogleApiClient, context, this);
            mGeofenceHelper.removeGeofences();
        }
        // The location is only refreshed when more than one venue is cached. The count is stored
        // by resetLocation from the last venues response.
        if (LoadedData.getVenuesSize(context) > 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // When PermissionManager.checkSelfPermission reports true, permission is requested
                // with code 16. onRequestPermissionsResult handles that code.
                if (PermissionManager.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    PermissionManager.askPermission(this, 16,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            getString(R.string.location_permission_please), this);
                } else {
                    updateLocation();
                }
            } else {
                updateLocation();
            }
        }
    }

    /**
     * Reconnects right away. onConnected then runs again and repeats its geofence and location
     * steps.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Helper.logError("Main", "GoogleApiClient: connection suspended");
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Helper.logError("Main", "GoogleApiClient: connection failed" + connectionResult.toString());
    }

    /**
     * The client is connected only while online. It is built here if onCreate skipped it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isOnline()) {
            if (mGoogleApiClient == null)
                buildGoogleApiClient();
            mGoogleApiClient.connect();
        }
    }

    /**
     * A network that is still connecting also counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * getLastLocation may return null; resetLocation ignores a null location.
     */
    protected void updateLocation() {
        if (PermissionManager.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            resetLocation(location);
        }
    }

    /**
     * Draws the cart count over the cart icon as a second layer. Text is centred horizontally, and
     * its size shrinks as the count gets longer. With 24x24 and "3", x = 12 and the baseline =
     * (int)(24 / 5.0 * 2) = 9. With "12", the baseline = (int)(24 / 5.5 * 2) = 8.
     */
    private Drawable createMarkerIcon(Drawable marker, String text, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        // Sizes are in raw pixels, not dp.
        int length = text.length();
        switch (length) {
            case 1:
                paint.setTextSize(12);
                canvas.drawText(text, width / 2, (int) (height / 5.0 * 2), paint);
                break;
            case 2:
                paint.setTextSize(9.5f);
                canvas.drawText(text, width / 2, (int) (height / 5.5 * 2), paint);
                break;
            default:
                paint.setTextSize(9.0f);
                canvas.drawText(text, width / 2, (int) (height / 5.5  * 2), paint);
                break;
        }
        // The marker stays below and the text bitmap is drawn on top of it.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{marker, new BitmapDrawable(bitmap)});
        return layerDrawable;
    }

    private void showMenuFromCache() {
        beginFragmentManagerTransaction(getMenuFragment(), false);
    }

    /**
     * Shows a push-delivered news item (push type 4) built from extraData and the "push_head"
     * extra. It does nothing when either one is missing. Only one thread object exists per
     * activity, and a Thread can be started only once.
     */
    private Thread newsPushThread = new Thread(new Runnable() {
        @Override
        public void run() {
            String header = getIntent().getStringExtra("push_head");

            if (extraData != null && header != null) {
                News news = new News(extraData, header);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("NEWS_TAG");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                ArrayList<News> arrayList =new ArrayList<>();
                arrayList.add(news);
                NewsDialogFragment newsDialogFragment = NewsDialogFragment.newInstance(arrayList);
                newsDialogFragment.show(ft, "share-dialog-fragment-tag");
            }
        }
    });

    /**
     * Offline start: a hint banner, a reduced drawer, the cached menu, and a 5-second poll that
     * offers a restart once the network returns. Online start: full drawer, the initial fragment,
     * push handling, and news popups from both the database and the server.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer_main);

        context = this;

        coordinatorLayout = findViewById(R.id.main_content);
        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);

        headerView = navigationView.inflateHeaderView(R.layout.drawer_header);

        avatar = headerView.findViewById(R.id.avatar);
        username = headerView.findViewById(R.id.user_name);
        email = headerView.findViewById(R.id.email);
        pointsLayout = headerView.findViewById(R.id.points_layout);
        pointsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, LoyaltyHistoryActivity.class));
            }
        });
        pointsNumber = headerView.findViewById(R.id.points);
        choiceTitle = headerView.findViewById(R.id.header_choice_title);

        BaseAppCompatActivity.coloringPointsLayoutBackground(this, pointsLayout);
        BaseAppCompatActivity.coloringText(this, pointsNumber);
        BaseAppCompatActivity.coloringViewBackground(this, headerView);

        floatingActionButton = findViewById(R.id.floating_action_button);

        if (OrderData.getOrderEnabled(context)) {
            floatingActionButton.show();
        } else {
            floatingActionButton.hide();
        }

        // The early return below skips the venue load, the user header, the GoogleApiClient build
        // and all news handling.
        if (!isOnline()) {
            new Flashbar.Builder(this)
                    .title("Просмотр меню в режиме оффлайн")
                    .message("Для заказа необходимо подключение к Интернет")
                    .gravity(Flashbar.Gravity.BOTTOM)
                    .build()
                    .show();
            floatingActionButton.hide();
            // Re-posts itself every 5 seconds until the device is online. After that it stops and
            // shows the restart dialog once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isOnline()) {
                        showRestartDialog(getSupportFragmentManager());
                    } else {
                        handler.postDelayed(this, 5 * 1000);
                    }
                }
            }, 5 * 1000);

            setUpActionBar();
            setUpDrawerLayout();
            showMenuFromCache();
            return;
        }
        // Everything below this point assumes a network connection.
        coloringFloatingActionButton(context, floatingActionButton);

        venues = LoadedData.getVenues(this);
        updateFloatingButton(false);

        setUpActionBar();
        setUpDrawerLayout();

        setUpUserViews();
        setUpAbonementView();

        buildGoogleApiClient();

        academiaHotFix();

        // add menu fragment
        if (pendingFragment == null || getIntent().getBooleanExtra("order_fragment", false) ||
                            getIntent().getBooleanExtra("geo_push", false)) {
            // The menu is the start screen only when module 23 is off and ordering is enabled.
            // Otherwise the card screen is.
            Fragment fragment;
            if (!(Boolean) ModulesData.getModule(context, ModulesData.IIKO_CARD_MODULE) && OrderData.getOrderEnabled(context)) {
                fragment = getMenuFragment();
                currentMenuItem = R.id.drawer_item_menu;
            } else {
                fragment = new IikoCardFragment();
                navigationView.setCheckedItem(R.id.drawer_item_iikocard);
                currentMenuItem = R.id.drawer_item_iikocard;
                setTitle(getString(R.string.checkin));
            }
            beginFragmentManagerTransaction(fragment, false);
        }
        // Another venue's menu (CollapsingMenuActivity) comes back here for the basket.
        if (getIntent().getBooleanExtra("order_fragment", false)) {
            startActivity(new Intent(context, OrderActivity.class));
        }

        // push_type is removed after it is read, so later reads of this intent return the default
        // -1. extra_data stays in the intent.
        pushType = getIntent().getIntExtra("push_type", -1);
        extraData = getIntent().getStringExtra("extra_data");
        getIntent().removeExtra("push_type");

        Helper.logError("thread", "news push type: " + pushType);
        // News
        if (pushType != 4) {
            // Stored news is popped up on every start except a type-4 push, which shows its own
            // item instead.
            Helper.logError("thread", "news thread started");
            new NewsAsyncTask().execute();
        }

        // A type-3 push opens a review dialog that cannot be cancelled.
        if (pushType == 4) {
            newsPushThread.start();
        } else if (pushType == 3) {
            extraData = getIntent().getStringExtra("extra_data");

            FragmentManager fragmentManager = getSupportFragmentManager();

            ReviewDialogFragment reviewDialogFragment = new ReviewDialogFragment();
            reviewDialogFragment.setCancelable(false);
            reviewDialogFragment.show(fragmentManager, "REVIEW_DIALOG_FRAGMENT");
        }
        // When the back stack empties while the first fragment is a MenuSlidePagerFragment, that
        // fragment's onResume is called by hand.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager.getFragments() != null && fragmentManager.getFragments().get(0) != null) {
                    if (fragmentManager.getFragments().get(0) instanceof MenuSlidePagerFragment && fragmentManager.getBackStackEntryCount() == 0) {
                        fragmentManager.getFragments().get(0).onResume();
                    }
                }
            }
        });

        // AppsFlyer is started only when a key is configured.
        if (!TextUtils.isEmpty(AppConfigData.Keys.getAppsflyerKey(context))) {
            initAppsflyer();
        }

        // The server news list is filtered to the current shop, reversed, and shown as one dialog.
        // A request error shows a toast only when the device is still online.
        VolleyRequestQueue requestQueue = VolleyRequestQueue.getInstance(context);
        final ArrayList<News> newsList = new ArrayList<>();
        NewsRequest request = new NewsRequest(this, new Response.Listener<List<News>>() {
            @Override
            public void onResponse(List<News> response) {
                if (response != null) {
                    newsList.addAll(response);
                    boolean doToast = false;
                    // A news item is kept if it lists no venues, if one of its venues equals the
                    // user's shop id (ignoring case), or if the shop id is empty and the item
                    // lists at least one venue. So with an empty shop id every item is kept.
                    // An item already shown its repeat count of times is not kept.
                    for (int j = 0; j < newsList.size(); j++) {
                        if (newsList.get(j).getShowedTimes() >= newsList.get(j).getRepeatCount()) {
                            newsList.remove(j--);
                            continue;
                        }
                        if (newsList.get(j).getVenues().length == 0) {
                            doToast = true;
                        }
                        for (String venue : newsList.get(j).getVenues()) {
                            if (venue.equalsIgnoreCase(UserData.getShopId(context)) ||
                                    UserData.getShopId(context).equalsIgnoreCase("")) {
                                doToast = true;
                                break;
                            }
                        }
                        if (!doToast) {
                            newsList.remove(j);
                            // Steps back after a removal so the element that slid into index j is
                            // not skipped.
                            j--;
                        }
                        doToast = false;
                    }
                    // The dialog shows the filtered items in reverse order of the response.
                    Collections.reverse(newsList);
                }
                if (!newsList.isEmpty()) {
                    NewsDialogFragment newsDialogFragment = NewsDialogFragment.newInstance(newsList);
                    if (!isFinishing()) {
                        newsDialogFragment.show(getSupportFragmentManager(), "share-dialog-fragment-tag");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isOnline()) {
                    return;
                }
                Toast.makeText(context, getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
            }
        });

        request.setTag(this);
        requestQueue.add(request);
    }

    /**
     * The subscription block is shown only when the cup count is non-zero and more than 0 days
     * remain. Otherwise it is hidden.
     */
    private void setUpAbonementView() {
        int cupsNumber = PromoData.getCupsNumber(this);
        int daysNumber = PromoData.getDaysNumber(context);

        RelativeLayout abonementLayout = headerView.findViewById(R.id.abonement_layout);

        if (abonementLayout != null) {
            if (cupsNumber != 0 && daysNumber > 0) {
                TextView abonementInfo = abonementLayout.findViewById(R.id.abonement_info);
                TextView abonementCupsNumber = abonementLayout.findViewById(R.id.abonement_count);
                abonementCupsNumber.setText(String.format("x %d", cupsNumber));
                Helper.logError("days", "" + PromoData.getDaysNumber(this));
                Helper.logError("count", "" + PromoData.getCupsNumber(this));
                abonementInfo.setText(getString(R.string.days_left) + " " + PromoData.getDaysNumber(this));
                abonementLayout.setVisibility(View.VISIBLE);
            } else {
                abonementLayout.setVisibility(View.GONE);
            }
            View rootView = findViewById(R.id.drawer_main);
            coloringViewBackground(context, rootView);
        }
    }

    /**
     * The order fragment is set as pendingFragment only for this call and then cleared, so
     * onDrawerClosed will not commit it a second time.
     */
    @Override
    public void OnOrderBasketClick() {
        pendingFragment = new OrderFragment();
        beginFragmentManagerTransaction(pendingFragment, false);
        // Cleared so a later onDrawerClosed does not replace the screen again.
        pendingFragment = null;
    }

    public void hideIikoDataInNav() {

        username.setText("");
        email.setText("");
    }

    /**
     * Requires module 23 to return a Boolean; a null would fail when unboxed. Without module 23,
     * the header shows the name, the phone with a "+" prefix, points, avatar and choice title.
     * With it, it shows only the raw name and phone.
     */
    private void setUpUserViews() {
        if (!(Boolean) ModulesData.getModule(context, ModulesData.IIKO_CARD_MODULE)) {
            String userName = UserData.getUserName(this);
            String userEmail = UserData.getUserPhone(this);
            String userPhoto = UserData.getUserPic(this);

            if (username != null && !TextUtils.isEmpty(userName))
                username.setText(userName);

            if (email != null && !TextUtils.isEmpty(userEmail))
                email.setText(String.format("+%s", userEmail));

            // The balance is truncated to an int. 12.9 shows as 12, and anything below 1 counts as
            // 0, which hides the points block.
            int points = (int) UserData.getWalletBalance(context);
            if (points != 0 && CompanyData.getWalletFlag(context)) {
                pointsLayout.setVisibility(View.VISIBLE);
                pointsNumber.setText(Integer.toString(points));
            } else {
                pointsLayout.setVisibility(View.GONE);
            }

            if (avatar != null) {
                if (!TextUtils.isEmpty(userPhoto)) {
                    Glide.with(context)
                            .load(UserData.getUserPic(this))
                            .fitCenter()
                            .transform(new CropCircle(context))
                            .into(avatar);
                }
            }
            if (!UserData.getProxyOrCityChoiceTitle(context).isEmpty()) {
                choiceTitle.setText(UserData.getProxyOrCityChoiceTitle(context));
            }
        } else {
            username.setText(UserData.getUserName(context));
            email.setText(UserData.getUserPhone(context));
            pointsLayout.setVisibility(View.GONE);
        }
    }

    private void setUpActionBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coloringToolbar(context, toolbar);
    }

    // Animated values are shifted by -TOGGLE_CONST; onDrawerSlide shifts them back into [0, 1]
    private void toggleHamburgerToArrow() {
        if (currentState == STATE_HAMBURGER) {
            toggleAnimation(-TOGGLE_CONST, -TOGGLE_CONST + 1);
        }
        currentState = STATE_ARROW;
    }

    public void toggleArrowToHamburger() {
        if (currentState == STATE_ARROW) {
            toggleAnimation(-TOGGLE_CONST + 1, -TOGGLE_CONST);
        }
        currentState = STATE_HAMBURGER;
    }

    /**
     * Drives the drawer toggle icon directly. A 500 ms decelerating run from float1 to float2 is
     * passed through mDrawerToggle.onDrawerSlide.
     */
    private void toggleAnimation(float float1, float float2) {
        ValueAnimator anim = ValueAnimator.ofFloat(float1, float2);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float slideOffset = (float) valueAnimator.getAnimatedValue();
                mDrawerToggle.onDrawerSlide(drawerLayout, slideOffset);
            }
        });
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Stores the position as floats and reloads the venue list for it. On success, the venue list
     * and its size are both cached, and onConnected reads that size.
     */
    private void resetLocation(Location location) {
        if (location == null) {
            return;
        }
        UserData.setCurrentLatitude(this, (float) location.getLatitude());
        UserData.setCurrentLongitude(this, (float) location.getLongitude());

        VolleyRequestQueue requestQueue = VolleyRequestQueue.getInstance(context);
        VenuesRequest venuesRequest = new VenuesRequest(this, location.getLatitude(),
                location.getLongitude(), new Response.Listener<List<Venue>>() {
            @Override
            public void onResponse(List<Venue> response) {
                LoadedData.setVenues(context, response);
                LoadedData.setVenuesSize(context, response.size());
                AnalyticsTracker.sendEvent(context, R.string.startScreen, "venues_load_success", "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logError("venues request", "shop loading false");
                error.printStackTrace();
                AnalyticsTracker.sendEvent(context, R.string.startScreen, "venues_load_failed",
                        error.getLocalizedMessage());
            }
        });
        requestQueue.add(venuesRequest);
    }

    /**
     * The map action is shown only while a VenuesFragment is visible, and search only while a
     * MenuPageFragment is visible. The menu is kept for onNavigationItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);

        this.menu = menu;
        if (!(getVisibleFragment() instanceof VenuesFragment)) {
            menu.findItem(R.id.action_map).setVisible(false);
        } else {
            menu.findItem(R.id.action_map).setVisible(true);
        }
        if (!(getVisibleFragment() instanceof MenuPageFragment)) {
            MenuItem item = menu.findItem(R.id.action_search);
            if (item != null)
                item.setVisible(false);

        } else {
            MenuItem item = menu.findItem(R.id.action_search);
            if (item != null) {
                item.setVisible(true);
            }
        }


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Scales only along Y, pivoting on the view's bottom edge, so the view grows or shrinks from
     * its bottom.
     */
    public void scaleView(View v, float startScale, float endScale) {
        Animation anim = new ScaleAnimation(
                1f, 1f, // Start and end values for the X axis scaling
                startScale, endScale, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 1f); // Pivot point of Y scaling
        anim.setFillAfter(true); // Needed to keep the result of the animation
        v.startAnimation(anim);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isOnline()) {
            mGoogleApiClient.connect();
            updateFloatingButton(false);
        }
    }

    /**
     * Every attached fragment gets the result before the activity handles it. Fragments added
     * through the support manager do not all get it on their own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        // A venue chosen on the map that the venue dialog opened.
        if (requestCode == OrderFragment.ACTIVITY_ALL_VENUES_CODE && resultCode == RESULT_OK && data != null) {
            Venue venue = LoadedData.getVenues(context).get(data.getIntExtra(AllVenuesActivity.SELECTED_VENUE, 0));
            UserData.setShopId(context, venue.getId());
            UserData.setVenueTitle(context, venue.getTitle());
            itemClick();
        }
        // Request 754 with result code 1 carries a review. The ratings default to 1.0 when an
        // extra is missing.
        if (requestCode == ReviewDialogFragment.REVIEW_REQUEST_CODE && resultCode == 1
                && data != null) {
            float ratingFood = data.getFloatExtra("REVIEW_RATING_FOOD", 1.0f);
            float ratingService = data.getFloatExtra("REVIEW_RATING_SERVICE", 1.0f);
            String comment = data.getStringExtra("REVIEW_COMMENT");

            ReviewPostRequest postRequest = new ReviewPostRequest(context, extraData, ratingFood, ratingService,
                    comment, new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                    AnalyticsTracker.sendEvent(context, R.string.reviewScreen,
                            "send_review_ok", "food: " + ratingFood + ", service: " + ratingService +
                                    ", comment: " + comment);
                    Toast.makeText(context, getString(R.string.thank_you_for_review),
                            Toast.LENGTH_SHORT).show();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AnalyticsTracker.sendEvent(context, R.string.reviewScreen,
                            "send_review_failed", "food: " + ratingFood + ", service: " + ratingService +
                                    ", comment: " + comment);
                    if (!isOnline()) {
                        return;
                    }
                    Toast.makeText(context, getString(R.string.internetFailed),
                            Toast.LENGTH_SHORT).show();
                }
            });

            postRequest.setTag(context);
            VolleyRequestQueue.getInstance(context).add(postRequest);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Home opens the drawer in hamburger state and acts as back in arrow state.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                if (currentState == STATE_HAMBURGER) {
                    drawerLayout.openDrawer(Gravity.START);
                } else {
                    onBackPressed();
                }
                return true;
            case R.id.action_map:
                AnalyticsAWS.createEvent("MapOpen").record();
                Intent allVenuesIntent = new Intent(context, AllVenuesActivity.class);
                allVenuesIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(allVenuesIntent);
                overridePendingTransition(R.anim.left, R.anim.stay);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the container without changing the toggle icon. The FAB is hidden when ordering is
     * disabled, and also on the screens listed below.
     */
    @Override
    public void beginFragmentManagerTransaction(Fragment fragment, boolean doAddToBackStack) {

        if (fragment != null) {
            currentFragment = fragment;
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction transaction = fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment);

            if (doAddToBackStack) {
                // Back-stack entries are named with the current title. onBackPressed reads that
                // name back to restore the title after a pop.
                transaction.addToBackStack(getTitle().toString());
            }

            // An answer can call this after the activity has saved its state (e.g. the screen
            // turned off), when commit would throw.
            transaction.commitAllowingStateLoss();

            // The PlatiusFragment, SettingsFragment and NewsAndPromosSlidePagerFragment checks
            // look at pendingFragment. They match only when the caller set pendingFragment to the
            // target before calling, as onDrawerClosed does.
            if (!OrderData.getOrderEnabled(context)) {
                floatingActionButton.hide();
            } else if (fragment instanceof OrderFragment || fragment instanceof SubscriptionFragment
                       || pendingFragment instanceof PlatiusFragment || pendingFragment instanceof SettingsFragment
                       || pendingFragment instanceof NewsAndPromosSlidePagerFragment
                       || fragment instanceof PromoFragment
                       || fragment instanceof SingleNewsFragment
                       || fragment instanceof ElephantLoyaltyFragment
                       || fragment instanceof VenuesFragment) {
                floatingActionButton.hide();
            } else {
                floatingActionButton.show();
            }
        }
    }

    /**
     * Same as the two-argument version, but first animates the toggle to an arrow or back to a
     * hamburger. A null title names the back-stack entry null.
     */
    @Override
    public void beginFragmentManagerTransaction(Fragment fragment, boolean doAddToBackStack,
                                                boolean toggleHamburgerToArrow) {
        if (toggleHamburgerToArrow) {
            toggleHamburgerToArrow();
        } else {
            toggleArrowToHamburger();
        }

        if (fragment != null) {
            currentFragment = fragment;
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction transaction = fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment);

            if (doAddToBackStack) {
                transaction.addToBackStack(getTitle() != null ? getTitle().toString() : null);
            }

            transaction.commit();

            if (!OrderData.getOrderEnabled(context)) {
                floatingActionButton.hide();
            } else if (fragment instanceof OrderFragment || fragment instanceof SubscriptionFragment
                       || pendingFragment instanceof PlatiusFragment || pendingFragment instanceof SettingsFragment
                       || pendingFragment instanceof NewsAndPromosSlidePagerFragment
                       || fragment instanceof PromoFragment
                       || fragment instanceof SingleNewsFragment
                       || fragment instanceof ElephantLoyaltyFragment
                       || fragment instanceof VenuesFragment) {
                floatingActionButton.hide();
            } else {
                floatingActionButton.show();
            }
        }
    }

    /**
     * The back button closes an open drawer first. On a root screen (the menu, or the card screen
     * when ordering is off) it pops one level, or asks to exit when nothing is left. From a
     * product it pops one level. From any other screen it returns to the main screen.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else if (currentFragment instanceof MenuPageFragment || currentFragment instanceof SingletoneMenuFragment
                || currentFragment instanceof MenuSlidePagerFragment ||
                ( ! OrderData.getOrderEnabled(context) &&currentFragment instanceof IikoCardFragment)) {

            if (fragmentManager.getBackStackEntryCount() == 0) {
                showExitDialog(fragmentManager);
            } else {
                // Requires a non-empty back stack. The title is restored from the entry being
                // popped, whose name is the title that was saved when it was pushed.
                setTitle(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
                super.onBackPressed();
                currentFragment = fragmentManager.findFragmentById(R.id.container);


                // If the pop left the container empty, the main screen is rebuilt and the exit
                // question is asked at once.
                if (currentFragment == null) {
                    loadMainFragmentAndPopBackStack(fragmentManager);
                    showExitDialog(fragmentManager);
                }
                else {

                    if (fragmentManager.getBackStackEntryCount() == 0) {

                        toggleArrowToHamburger();
                        if (OrderData.getOrderEnabled(context)) {
                            floatingActionButton.show();
                        } else {
                            floatingActionButton.hide();
                        }
                    }
                }

            }
        } else if (currentFragment instanceof ProductFragment) {
            // Assumes the product was pushed onto the back stack. With an empty stack,
            // getBackStackEntryAt(-1) throws.
            setTitle(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName());
            super.onBackPressed();
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);

            if (fragmentManager.getBackStackEntryCount() == 0) {
                toggleArrowToHamburger();
                if (OrderData.getOrderEnabled(context)) {
                    floatingActionButton.show();
                } else {
                    floatingActionButton.hide();
                }
            }
        } else {
            // Screens other than the root screens and product return straight to the main screen,
            // whatever is on the stack.
            loadMainFragmentAndPopBackStack(fragmentManager);
        }
    }

    /**
     * Clears the whole back stack and commits the main screen without a back-stack entry. The main
     * screen is the menu when ordering is enabled, and the card screen otherwise. It also resets
     * the toggle to a hamburger and sets FAB visibility.
     */
    private void loadMainFragmentAndPopBackStack(FragmentManager fragmentManager) {
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        if (OrderData.getOrderEnabled(context)) {
            currentFragment = getMenuFragment();
            currentMenuItem = R.id.drawer_item_menu;
            navigationView.setCheckedItem(currentMenuItem);
            setTitle(R.string.menuTitle);
        } else {
            currentFragment = new IikoCardFragment();
            navigationView.setCheckedItem(R.id.drawer_item_iikocard);
            currentMenuItem = R.id.drawer_item_iikocard;
            setTitle(getString(R.string.checkin));
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment).commit();

        toggleArrowToHamburger();
        if (OrderData.getOrderEnabled(context)) {
            floatingActionButton.show();
        } else {
            floatingActionButton.hide();
        }
    }

    /**
     * Only "yes" leaves. It clears the back stack and then calls the superclass back handling,
     * which skips this class's override and so does not reopen the dialog.
     */
    private void showExitDialog(final FragmentManager fragmentManager) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.confirm_exit));
        builder.setPositiveButton(
                getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        fragmentManager.popBackStack(null,
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        // Calls the superclass directly. Calling onBackPressed() here would bring
                        // this dialog back.
                        MainActivity.super.onBackPressed();
                    }
                });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * The restart is bound to dismissal, not to the button, so closing the dialog in any way
     * restarts the process.
     */
    private void showRestartDialog(final FragmentManager fragmentManager) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.restart_app));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ProcessPhoenix.triggerRebirth(MainActivity.this);
            }
        });
        builder.show();
    }

    private void searchByMenuItemAndSetChecked(String title) {

        View view = findViewById(R.id.shadow);
        view.setVisibility(View.VISIBLE);
        if (title.equals(getString(R.string.menuTitle))) {
            view.setVisibility(View.GONE);
            navigationView.setCheckedItem(R.id.drawer_item_menu);
        } else if (title.equals(getString(R.string.coffeeShops))) {
            navigationView.setCheckedItem(R.id.drawer_item_venues);
        } else if (title.equals(getString(R.string.profile))) {
            navigationView.setCheckedItem(R.id.drawer_item_profile);
        } else if (title.equals(getString(R.string.changeCompany))) {
            navigationView.setCheckedItem(R.id.drawer_item_change_company);
        } else if (title.equals(getString(R.string.present))) {
            navigationView.setCheckedItem(R.id.drawer_item_present);
        } else if (title.equals(getString(R.string.history))) {
            navigationView.setCheckedItem(R.id.drawer_item_history);
        } else if (title.equals(getString(R.string.actions))) {
            view.setVisibility(View.GONE);
            navigationView.setCheckedItem(R.id.drawer_item_actions);
        } else if (title.equals(getString(R.string.promocode))) {
            navigationView.setCheckedItem(R.id.drawer_item_promocode);
        } else if (title.equals(getString(R.string.platius_white_label))) {
            navigationView.setCheckedItem(R.id.drawer_item_platius_white_label);
        } else if (title.equals(getString(R.string.subscription))) {
            navigationView.setCheckedItem(R.id.drawer_item_subscription);
        } else if (title.equals(getString(R.string.writeToUs))) {
            navigationView.setCheckedItem(R.id.drawer_item_feedback);
        } else if (title.equals(getString(R.string.platius))) {
            navigationView.setCheckedItem(R.id.drawer_item_platius);
        } else if (title.equals(getString(R.string.settings))) {
            navigationView.setCheckedItem(R.id.drawer_item_settings);
        }
    }

    /**
     * Does nothing offline. Otherwise it optionally pulses the FAB, redraws the cart count, and
     * rebinds the click listener. The FAB ends up hidden when ordering is disabled.
     */
    @Override
    public void updateFloatingButton(Boolean animate) {
        if (!isOnline()) {
            return;
        }
        // The animator set is shared across calls. A call made during a pulse skips the animation
        // but still updates the badge.
        if (animate && !floatingActionButtonAnimationSet.isRunning()) {
            ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(floatingActionButton,
                    "scaleX", 1.15f);
            ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(floatingActionButton,
                    "scaleY", 1.15f);
            ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(floatingActionButton,
                    "scaleX", 1.0f);
            ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(floatingActionButton,
                    "scaleY", 1.0f);
            // Scales up to 1.15 on both axes, then back to 1.0. Each step lasts 100 ms, so a pulse
            // takes about 200 ms.
            floatingActionButtonAnimationSet.play(scaleDownX).with(scaleDownY);
            floatingActionButtonAnimationSet.play(scaleUpY).after(scaleDownX);
            floatingActionButtonAnimationSet.play(scaleUpY).with(scaleUpX);

            floatingActionButtonAnimationSet.setInterpolator(new DecelerateInterpolator(1.5f));
            floatingActionButtonAnimationSet.setDuration(100);
            floatingActionButtonAnimationSet.start();
        }

        CurrentOrder currentOrder = StaticData.getInstance().getOrder();
        // With no current order the badge shows 0.
        int orderCount = currentOrder != null ? currentOrder.getCount() : 0;
        Drawable icon = getResources().getDrawable(R.drawable.ic_add_shopping_cart_24dp);
        Drawable marker = createMarkerIcon(icon, String.valueOf(orderCount), 24, 24);
        floatingActionButton.setImageDrawable(marker);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At click time the current order must be non-null, because its full price is read
                // for the event.
                AnalyticsAWS.createEvent("CartOpened").addMetric("total_sum",
                        StaticData.getInstance().getOrder().getFullPrice()).record();
                Intent orderIntent = new Intent(context, OrderActivity.class);
                startActivity(orderIntent);
            }
        });

        // Hides and shows the FAB when it is showing. The check below hides it again when ordering
        // is off.
        if (floatingActionButton.isOrWillBeShown()) {
            floatingActionButton.hide();
            floatingActionButton.show();
        }

        if (!OrderData.getOrderEnabled(context)) {
            floatingActionButton.hide();
        }
    }

    @Override
    public void showSnackbar(Snackbar sb) {
        this.snackbar = sb;
        snackbar.show();
    }

    @Override
    public View getRootView() {
        return coordinatorLayout;
    }

    /**
     * Most items only set pendingFragment here. onDrawerClosed commits it after the drawer
     * finishes closing. Items that open an activity or a dialog act immediately and do not become
     * the checked item.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        boolean enableInformationTag = true;

        final int id = menuItem.getItemId();
        // Reselecting the current item only closes the drawer.
        if (id == currentMenuItem) {
            drawerLayout.closeDrawer(Gravity.START);
            return false;
        }

        String searchId = "SettingsPressed";
        // Reset first so that a dialog or activity item leaves nothing for onDrawerClosed to
        // commit.
        pendingFragment = null;
        addToBackStack = false;
        if (menu != null) {
            menu.findItem(R.id.action_map).setVisible(false);
        }
        switch (id) {
            case R.id.drawer_item_actions:
                pendingFragment = new NewsAndPromosSlidePagerFragment();
                addToBackStack = true;
                searchId = "NewsPressed";
                break;
            case R.id.drawer_item_venues:
                menu.findItem(R.id.action_map).setVisible(true);
                pendingFragment = new VenuesFragment();
                addToBackStack = true;
                searchId = "VenuesPressed";
                break;
            case R.id.drawer_item_history:
                pendingFragment = new HistoryOrdersFragment();
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                addToBackStack = true;
                searchId = "HistoryPressed";
                break;
            case R.id.drawer_item_promocode:
                pendingFragment = new PromoCodeFragment();
                addToBackStack = true;
                searchId = "PromocodesPressed";
                break;
            case R.id.drawer_item_present:
                pendingFragment = new PresentsFragment();
                addToBackStack = true;
                searchId = "PresentPressed";
                break;
            case R.id.drawer_item_reference:
                pendingFragment = new ReferenceFragment();
                addToBackStack = true;
                searchId = "ReferencePressed";
                break;
            case R.id.drawer_item_profile:
                pendingFragment = IikoUserProfileFragment.newInstance(this);
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                addToBackStack = true;
                searchId = "ProfilePressed";
                break;
            case R.id.drawer_item_menu:
                pendingFragment = getMenuFragment();
                addToBackStack = true;
                searchId = "MenuPressed";
                break;
            case R.id.drawer_item_iiko_promos:
                pendingFragment = new PromosFragment();
                searchId = "PromosPressed";
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                addToBackStack = true;
                break;
            case R.id.drawer_item_change_company:
                Intent intent = new Intent(context, ProxyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                enableInformationTag = false;
                searchId = "ChangeRestaurantPressed";
                break;
            case R.id.drawer_item_platius_white_label:
                pendingFragment = new PlatiusWhiteLabelFragment();
                addToBackStack = true;
                searchId = "CodePressed";
                break;
            case R.id.drawer_item_delivery_conditions:
                // Module 14 must be a non-empty List<Section>. Only its first section's URL is
                // opened.
                Section section = ((List<Section>) ModulesData.getModule(this,
                        14)).get(0);
                Helper.dialogWebView(this, section.getUrl(), getLayoutInflater());
                AnalyticsTracker.sendEvent(this, R.string.settingsScreen, section.getTitle(), "");
                enableInformationTag = false;
                searchId = "DeliveryConditionsPressed";
                break;
            case R.id.drawer_item_share:
                enableInformationTag = false;
                ShareDialogFragment shareDialogFragment = ShareDialogFragment.newInstance();
                shareDialogFragment.show(getSupportFragmentManager(), "share-dialog-fragment-tag");
                searchId = "SharePressed";
                break;
            case R.id.drawer_item_subscription:
                pendingFragment = new SubscriptionFragment();
                addToBackStack = true;
                searchId = "SubscriptionPressed";
                break;
            case R.id.drawer_item_iikocard:
                pendingFragment = new IikoCardFragment();
                addToBackStack = true;
                searchId = "CheckinPressed";
                break;
            case R.id.drawer_item_change_venue:
                enableInformationTag = false;
                ChooseVenueDialogFragment chooseVenueDialogFragment = ChooseVenueDialogFragment.newInstance(this);
                chooseVenueDialogFragment.show(getSupportFragmentManager(), "choose-venue-dialog-fragment-tag");
                searchId = "ChangeVenuePressed";
                break;
            case R.id.drawer_item_platius:
                pendingFragment = new PlatiusFragment();
                addToBackStack = true;
                searchId = "PlatiusPressed";
                break;
            case R.id.drawer_item_settings:
                pendingFragment = new SettingsFragment();
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                addToBackStack = true;
                break;
            case R.id.drawer_item_feedback:
                List<String> emailsList = CompanyData.getEmails(context);
                String[] emails = new String[emailsList.size()];
                for (int i = 0; i < emailsList.size(); i++) {
                    emails[i] = emailsList.get(i);
                }
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(
                        Uri.fromParts("mailto",
                                "support+" + Finals.BASE_URL.substring(Finals.BASE_URL.indexOf("//") + 2, Finals.BASE_URL.indexOf("."))
                                        + "@helpdesk.example",
                                null));
                sendIntent.putExtra(Intent.EXTRA_CC, emails);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject));
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Without an app that handles mailto, a toast is shown instead of crashing.
                try {
                    startActivity(sendIntent);
                    overridePendingTransition(R.anim.left, R.anim.stay);
                } catch (ActivityNotFoundException e) {
                    Helper.toast(context, getString(R.string.noMailClient));
                }
                searchId = "FeedbackPressed";
                break;
            case R.id.drawer_item_namespace:
                ChangeNamespaceDialogFragment.instance().
                        show(getSupportFragmentManager(), ChangeNamespaceDialogFragment.TAG);
                enableInformationTag = false;
                searchId = "CompanyCodePressed";
                break;
            case R.id.drawer_item_elephant_loyalty:
                pendingFragment = new ElephantLoyaltyFragment();
                addToBackStack = true;
                searchId = "ElephantPressed";
                break;
            default:
                return false;
        }

        // Change company never becomes the checked item or the title, and returning false keeps it
        // unselected.
        if (enableInformationTag && !searchId.equals("ChangeRestaurantPressed")) {
            navigationView.setCheckedItem(id);
            currentMenuItem = id;
            setTitle(menuItem.getTitle());
        }

        drawerLayout.closeDrawers();

        if (menu != null) {
            if (!(pendingFragment instanceof MenuSlidePagerFragment)) {
                MenuItem item = menu.findItem(R.id.action_search);
                if (item != null) {
                    if (item.isVisible()) {
                        item.setVisible(false);
                    }
                }
            }
        }

        AnalyticsAWS.createEvent(searchId).record();

        return ! searchId.equals("ChangeRestaurantPressed");
    }



    /**
     * Offline, only a fixed set of items stays visible and the toggle is set up without module-23
     * behaviour. Online, visibility follows the cached modules and company flags, and module 23
     * overrides many items and recolours the drawer.
     */
    public void setUpDrawerLayout() {
        // Hides everything that needs the server. Venues and settings stay visible, and the menu
        // stays visible when ordering is enabled.
        if (!isOnline()) {
            navigationView.getMenu().findItem(R.id.drawer_item_menu).setVisible(OrderData.getOrderEnabled(context));
            navigationView.getMenu().findItem(R.id.drawer_item_history).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_feedback).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_change_company).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_promocode).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_present).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_namespace).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_venues).setVisible(true);
            navigationView.getMenu().findItem(R.id.drawer_item_iikocard).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_profile).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_platius).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_feedback).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_platius_white_label).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_actions).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_settings).setVisible(true);
            navigationView.getMenu().findItem(R.id.drawer_item_iiko_promos).setVisible(false);

            navigationView.setNavigationItemSelectedListener(this);
            setupDrawerToggle(false);
            return;
        }

        coloringNavigationViewItems(context, navigationView);

        if (ModulesData.getModule(context, ModulesData.SUBSCRIPTION_MODULE) != null) {
            navigationView.getMenu().findItem(R.id.drawer_item_subscription).setVisible(true);
        }

        if (OrderData.getOrderEnabled(context)) {
            navigationView.getMenu().findItem(R.id.drawer_item_history).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.drawer_item_history).setVisible(false);
        }
        boolean hasIikoCard = (boolean) ModulesData.getModule(context, ModulesData.IIKO_CARD_MODULE);
        navigationView.getMenu().findItem(R.id.drawer_item_menu).setVisible(OrderData.getOrderEnabled(context));
        Helper.logDebug("ORDER_ENABLE", "Flag: " + OrderData.getOrderEnabled(context));

        navigationView.getMenu().findItem(R.id.drawer_item_feedback).setVisible(false);

        if (AppConfigData.getHaveCompanies(context)) {
            navigationView.getMenu().findItem(R.id.drawer_item_change_company).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.drawer_item_change_company).setVisible(false);
        }

        navigationView.getMenu().findItem(R.id.drawer_item_platius_white_label).
                setVisible(ModulesData.hasModule(context, ModulesData.PLATIUS_WHITE_LABEL_MODULE));
        navigationView.getMenu().findItem(R.id.drawer_item_share).
                setVisible(CompanyData.getShareInvitationFlag(context));
        navigationView.getMenu().findItem(R.id.drawer_item_promocode).
                setVisible(CompanyData.getPromoCodeActive(this));
        navigationView.getMenu().findItem(R.id.drawer_item_present).
                setVisible(CompanyData.getShareGiftFlag(this));

        navigationView.getMenu().findItem(R.id.drawer_item_namespace).setVisible(false);

        navigationView.getMenu().findItem(R.id.drawer_item_elephant_loyalty).
                setVisible(ModulesData.hasModule(context, ModulesData.ELEPHANT_MODULE));

        // Venues are listed when there is more than one venue or module 23 is on.
        if (venues != null && venues.size() > 1 || hasIikoCard) {
            navigationView.getMenu().findItem(R.id.drawer_item_venues).setVisible(true);
            List<Venue> checkedListVenues = new ArrayList<>();

            if (venues != null) {
                for (Venue venue : venues) {
                    // Venues whose only delivery type has id 2 are left out of this count. If none
                    // remain, the item is hidden, unless module 23 is on.
                    if (venue.getDeliveryTypes().size() == 1) {
                        if (venue.getDeliveryTypes().get(0).getId() == 2) {
                            continue;
                        }
                    }
                    checkedListVenues.add(venue);
                }
            }

            if (checkedListVenues.size() == 0) {
                navigationView.getMenu().findItem(R.id.drawer_item_venues).setVisible(false);
            }

            if (hasIikoCard) {
                navigationView.getMenu().findItem(R.id.drawer_item_venues).setVisible(true);
            }

            if (snackbar != null) {
                snackbar.dismiss();
            }

            if (CompanyData.getPickUpVenueAtStartup(context)) {
                navigationView.getMenu().findItem(R.id.drawer_item_change_venue).setVisible(true);
            }
        }

        // Module 23 hides most other items. The drawer, toolbar and header colours come from
        // config strings, and Color.parseColor throws IllegalArgumentException on a malformed one.
        if (hasIikoCard) {
            navigationView.getMenu().findItem(R.id.drawer_item_iikocard).setVisible(true);
            navigationView.getMenu().findItem(R.id.drawer_item_profile).setVisible(true);
            navigationView.getMenu().findItem(R.id.drawer_item_platius).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_feedback).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_platius_white_label).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_promocode).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_present).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_namespace).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_actions).setVisible(false);
            navigationView.getMenu().findItem(R.id.drawer_item_settings).setVisible(false);
            // The promos of the iiko settings' actions (PromosFragment's module 23 branch).
            navigationView.getMenu().findItem(R.id.drawer_item_iiko_promos).setVisible(true);

            navigationView.setBackgroundColor(Color.parseColor(AppConfigData
                    .IikoCardSettings.getNavigationPanelColor(context)));

            // ColorStateList uses the first state set that matches, so disabled, checked and
            // pressed must come before the plain enabled entry.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_enabled}, //disabled
                    new int[]{android.R.attr.state_checked}, //checked
                    new int[]{android.R.attr.state_pressed}  //pressed
                    , new int[]{android.R.attr.state_enabled}};

            int[] colors = new int[]{
                    Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context)),
                    Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context))
                    , Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context))
                    , Color.parseColor(AppConfigData.IikoCardSettings.getUnselectedButtonColor(context))
            };

            ColorStateList colorStateList = new ColorStateList(states, colors);
            navigationView.setItemTextColor(colorStateList);
            navigationView.setItemIconTintList(colorStateList);

            toolbar.setBackgroundColor(Color.parseColor(AppConfigData.IikoCardSettings
                    .getHeaderColor(context)));
            headerView.setBackgroundColor(Color.parseColor(AppConfigData.IikoCardSettings
                    .getNavigationPanelColor(context)));
        }

        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        setupDrawerToggle(hasIikoCard);
    }

    /**
     * The toggle commits fragments chosen in the drawer after it closes, refreshes the header when
     * it opens, and lets only the offset values from toggleAnimation move the icon.
     */
    private void setupDrawerToggle(final boolean hasIikoCard) {
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                Helper.logError("drawer_closed", "close");
                Helper.logError("drawer_closed", "addToBackStack: " + addToBackStack);
                // The main menu, or the card screen when module 23 is on and ordering is off, is
                // loaded through loadMainFragmentAndPopBackStack. That clears the back stack so
                // the root screen never sits on top of older entries.
                if (pendingFragment != null) {
                    if (OrderData.getOrderEnabled(context) && (pendingFragment instanceof MenuPageFragment ||
                            pendingFragment instanceof MenuSlidePagerFragment ||
                            pendingFragment instanceof SingletoneMenuFragment) ||
                            hasIikoCard && ! OrderData.getOrderEnabled(context) && pendingFragment instanceof IikoCardFragment) {
                        loadMainFragmentAndPopBackStack(getSupportFragmentManager());
                    } else {
                        beginFragmentManagerTransaction(pendingFragment, addToBackStack);
                    }
                    pendingFragment = null;
                    Helper.logError("drawer_closed", "fragment");
                }
            }

            @Override
            public void onDrawerOpened(View view) {
                setUpUserViews();
                setUpAbonementView();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Real drawer offsets lie in [0, 1]. After the shift they fall in [-10, -9] and
                // are dropped, so dragging the drawer never moves the icon, and only
                // toggleAnimation's values in [10, 11] pass through.
                slideOffset += TOGGLE_CONST;
                if (slideOffset >= 0 && slideOffset <= 1) {
                    super.onDrawerSlide(drawerView, slideOffset);
                }
            }
        };

        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        drawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    public static Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.valueOf("RGB_565");
    }

    /**
     * Result of a geofence request. On success it logs the whole days since the last order: the
     * timestamp is in seconds and 86400000 ms is one day. A gap of 259200000 ms gives "3". On
     * failure it logs whether GPS is enabled.
     */
    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            GeoPushInfo geoPushInfo = (GeoPushInfo) ModulesData.getModule(context, ModulesData.GEOPUSH_INFO_MODULE);
            if (geoPushInfo != null) {
                AnalyticsTracker.sendEvent(context, R.string.geoPushScreen, "geo_push_on_success",
                        String.valueOf((System.currentTimeMillis() -
                                geoPushInfo.getLastOrderTimestamp() * 1000) / DateUtils.DAY_IN_MILLIS));
            }
        } else {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;

            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            if (ModulesData.hasModule(context, ModulesData.GEOPUSH_INFO_MODULE))
                AnalyticsTracker.sendEvent(context, R.string.geoPushScreen, "geo_push_on_fail", String.valueOf(gps_enabled));
        }
    }

    @Override
    public void onVenueClick(int position, Venue venue) {
        AnalyticsAWS.createEvent("VenuePressed").
                addAttribute("venue_id", venue.getId()).record();

        Intent intent = new Intent(context, VenueInformationActivity.class);
        intent.putExtra("venue", (Parcelable) venue);
        startActivity(intent);
        overridePendingTransition(R.anim.left, R.anim.stay);
    }

    /**
     * Only code 16 is handled. The location is read only when the client is already connected,
     * since getLastLocation needs a connected client.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 16:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                        updateLocation();
                    }
                }
                break;
        }

    }

    /**
     * For a VIEW intent with data it returns the text after the last "/", so ".../item/42" gives
     * "42". Otherwise it returns "".
     */
    @Override
    public String onNewIntentCallback(Intent intent) {
        onNewIntent(intent);
        String action = intent.getAction();
        String data = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            return data.substring(data.lastIndexOf("/") + 1);
        } else {
            return "";
        }
    }

    @Override
    public void onPermissionNotAsked(int requestCode) {
        switch (requestCode) {
            case 18:

                ShareDialogFragment shareDialogFragment = ShareDialogFragment.newInstance();
                shareDialogFragment.show(getSupportFragmentManager(), "share-dialog-fragment-tag");
                break;
        }
    }

    /**
     * Returns to the menu with an empty back stack and marks the menu as the checked drawer item.
     */
    @Override
    public void itemClick() {
        clearBackStack();
        beginFragmentManagerTransaction(getMenuFragment(), false);
        currentMenuItem = R.id.drawer_item_menu;
        navigationView.setCheckedItem(R.id.drawer_item_menu);
        setTitle(R.string.menuTitle);
    }

    /**
     * Menu mode 0 builds a page fragment from the cached menu, mode 2 the one-screen menu. Any
     * other mode uses the slide pager.
     */
    private Fragment getMenuFragment() {
        if  (AppConfigData.getMenuMode(context) == 0) {
            return MenuPageFragment.newInstance(LoadedData.getMenu(this).getMenu());
        } else if (AppConfigData.getMenuMode(context) == 2) {
            return new SingletoneMenuFragment();
        } else {
            return new MenuSlidePagerFragment();
        }
    }

    /**
     * Popping the first entry inclusively empties the whole back stack. Once the activity has
     * saved its state a pop would throw, so the back stack is then left as it is.
     */
    private void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0 && !fragmentManager.isStateSaved()) {
            FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(0);
            fragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Picks stored news that are due on this app start. The repeat interval must be positive,
     * which also keeps the modulo from dividing by zero. The start count must be a multiple of it,
     * the item must have been shown fewer than its repeat count, and it must not have been shown
     * this session. With an interval of 3, an item is due on starts 3, 6, 9 and so on.
     */
    class NewsAsyncTask extends AsyncTask<Void, Void, ArrayList<News>> {
        @Override
        protected ArrayList<News> doInBackground(Void... voids) {
            ArrayList<News> newsListSorted = new ArrayList<>();
            List<News> newsList = NewsDatabase.readAllNews(getApplicationContext());
            if (!newsList.isEmpty()) {
                for (int i = 0; i < newsList.size(); i++) {
                    News news = newsList.get(i);

                    if (news.getRepeatEvery() > 0 && news.getStartCount() % news.getRepeatEvery() == 0) {
                        if (news.getShowedTimes() < news.getRepeatCount()) {
                            if (!news.isShowedInThisSession()) {
                                newsListSorted.add(news);
                            }
                        }
                    }

                }
            }
            return newsListSorted;
        }

        /**
         * Filters by shop with the same rule as the server news, but keeps the database order. Any
         * exception is printed and the dialog is skipped.
         */
        @Override
        protected void onPostExecute(ArrayList<News> newsList) {
            super.onPostExecute(newsList);
            try {
                if (newsList.size() > 0) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    Fragment prev = getSupportFragmentManager().findFragmentByTag("NEWS_TAG");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    boolean doToast = false;
                    // The dialog is still shown if filtering leaves the list empty.
                    for (int j = 0; j < newsList.size(); j++) {
                        if (newsList.get(j).getVenues().length == 0) {
                            doToast = true;
                        }
                        for (String venue : newsList.get(j).getVenues()) {
                            if (venue.equalsIgnoreCase(UserData.getShopId(context)) || UserData.getShopId(context).equalsIgnoreCase(""))
                                doToast = true;
                        }
                        if (!doToast) {
                            newsList.remove(j);
                            j--;
                        }
                        doToast = false;
                    }
                    NewsDialogFragment newsDialogFragment = NewsDialogFragment.newInstance(newsList);
                    newsDialogFragment.show(ft, "share-dialog-fragment-tag");
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Starts tracking with the configured key and stores the install's media source and campaign.
     */
    private void initAppsflyer() {
        Helper.logDebug("AppsFlyer_d", "Initialised");
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), AppConfigData.Keys.getAppsflyerKey(context));
        AppsFlyerLib.getInstance().registerConversionListener(this, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                Helper.logDebug("AppsFlyer_d", "onInstallConversionDataLoaded: " + String.valueOf(map.toString()));
                try {
                    Object mediaSource = map.get("media_source");
                    Object campaign = map.get("campaign");

                    // Both values must be Strings or null; any other type fails the cast.
                    UserData.setAppsflyerSource(context, (String) mediaSource);
                    UserData.setAppsflyerCampaign(context, (String) campaign);


                    if (mediaSource == null) {
                        Object appsFlyerStatus = map.get("af_status");

                    }
                } catch (NullPointerException exception) {
                    Helper.logDebug("AppsFlyer_d", "EXCEPTION");
                }

            }

            @Override
            public void onConversionDataFail(String s) {
                Helper.logDebug("AppsFlyer_d", "onInstallConversionFailure: " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                Helper.logDebug("AppsFlyer_d", "onAppOpenAttribution: " + map.toString());
            }

            @Override
            public void onAttributionFailure(String s) {
                Helper.logDebug("AppsFlyer_d", "onAttributionFailure: " + s);
            }

        });
        AppsFlyerLib.getInstance().setCurrencyCode("RUB");
    }

    /**
     * Returns the first visible fragment in manager order, or null.
     */
    private Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    private void academiaHotFix() {
    }

    @Override
    public void iikoLogout() {
        username.setText("");
        email.setText("");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
