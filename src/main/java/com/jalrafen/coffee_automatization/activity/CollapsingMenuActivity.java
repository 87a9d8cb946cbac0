package com.jalrafen.coffee_automatization.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.CategoryAdapter;
import com.jalrafen.coffee_automatization.adapter.MenuFragmentStatePagerAdapter;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.MenuAdvancedRequest;
import com.jalrafen.coffee_automatization.util.Helper;

/**
 * Shows the menu of the venue passed in the "venue" extra. The collapsing header holds the venue
 * photo over a map, with one tab per category.
 */
public class CollapsingMenuActivity extends BaseAppCompatActivity implements Response.Listener<Menu>,
        Response.ErrorListener, OnMapReadyCallback {

    /**
     * Category index to open first. It is shifted by one page when the adapter adds an extra
     * category fragment.
     */
    public static final String SELECTED_CATEGORY_ARG = "SELECTED_CATEGORY_ARG";
    public static final String CATEGORIES_ARG = "CATEGORIES_ARG";
    public static final String GIFTS_ARG = "GIFTS_ARG";
    public static final String CATEGORY_ARG = "CATEGORY_ARG";

    private ViewPager viewPager;
    private MenuFragmentStatePagerAdapter adapter;
    private VolleyRequestQueue queue;
    private Context mContext;
    private Snackbar loadingSnackBar;
    private Venue venue;
    private Toolbar toolbar;
    private MapFragment mapFragment;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView photo;
    private ImageView representationType;
    private TextView venueInfo;
    private TextView venueTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu_test_collapsing);
        mContext = this;
        // The intent must carry a Venue under "venue"; everything below reads it without a null
        // check.
        venue = getIntent().getParcelableExtra("venue");
        queue = VolleyRequestQueue.getInstance(mContext);

        toolbar = findViewById(R.id.toolbar_1);
        representationType = findViewById(R.id.representation_type);
        photo = findViewById(R.id.backdrop);
        venueInfo = findViewById(R.id.venue_info);
        venueTitle = findViewById(R.id.venue_title);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        viewPager = findViewById(R.id.test_viewpager);

        Glide
                .with(mContext)
                .load(venue.getPic())
                .centerCrop()
                .into(photo);
        venueInfo.setText(venue.getAddress());
        collapsingToolbar.setTitle(venue.getTitle());
        venueTitle.setText(venue.getTitle());
        // The collapsing title is transparent while expanded because venueTitle shows the name
        // there; it appears only once collapsed.
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.transparent));
        // Toggles between the venue photo and the map behind it
        representationType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon shows what a tap will reveal: the map icon while the photo is shown,
                // the photo icon while the map is exposed.
                if (photo.getVisibility() == View.VISIBLE) {
                    photo.setVisibility(View.INVISIBLE);
                    ImageViewAnimatedChange(CollapsingMenuActivity.this, representationType, R.drawable.ic_photo_white_24dp);
                } else {
                    photo.setVisibility(View.VISIBLE);
                    ImageViewAnimatedChange(CollapsingMenuActivity.this, representationType, R.drawable.ic_map_marker_circle_white_24dp);
                }
            }
        });

        setUpActionBar();

        setUpMap(venue);
        loadMenu();

        AnalyticsTracker.sendScreen(mContext, R.string.menuScreen);
    }

    private void loadMenu() {
        // Any menu request still pending from this activity is dropped, so a retry cannot deliver
        // two responses.
        queue.cancelAll(this);
        Request<Menu> request = new MenuAdvancedRequest(venue.getCompanyNamespace(), mContext, this, this);
        request.setTag(this); // Set a tag to identify the API request for later referencing
        queue.add(request); // Add request to the queue for processing
    }

    private void setUpActionBar() {
        RelativeLayout rl = findViewById(R.id.order_layout);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("order_fragment", true);
                ((CollapsingMenuActivity) mContext).overridePendingTransition(R.anim.right, R.anim.stay);
                startActivity(intent);
                AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "order_pressed", "");
                // This closes the menu screen after starting MainActivity. Because onBackPressed
                // is overridden, it also logs "back_pressed" after "order_pressed".
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        updateToolbar();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "back_pressed", "");
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    private void updateToolbar() {
        CurrentOrder order = StaticData.getInstance().getOrder();
        TextView orderItems = toolbar.findViewById(R.id.order_items);
        // The toolbar layout may lack the order total view; then there is nothing to update.
        if (orderItems == null) {
            return;
        }
        // A zero total shows blank text rather than a formatted zero price.
        if (order == null || order.getFullPrice() == 0) {
            orderItems.setText("");
        } else {
            orderItems.setText(Helper.getFormattedPrice(order.getFullPrice(), mContext));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // onBackPressed already applies the slide-out and logs "back_pressed"; this branch
            // adds "back_arrow_pressed" on top.
            onBackPressed();
            AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "back_arrow_pressed", "");
            overridePendingTransition(R.anim.stay, R.anim.right);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order can change on other screens, so the total is refreshed each time this screen
        // returns.
        updateToolbar();
    }

    private void setUpMap(Venue venue) {
        // This is the platform MapFragment, so it is looked up through getFragmentManager, not the
        // support manager.
        mapFragment = (MapFragment) getFragmentManager().
                findFragmentById(R.id.mapview);
        mapFragment.getMapAsync(this);
    }

    /**
     * Fades the view out, swaps the image only when the fade-out ends, then fades it back in. This
     * way the swap is never visible.
     */
    public static void ImageViewAnimatedChange(Context c, final ImageView v, final int new_image) {
        final Animation anim_out = AnimationUtils.loadAnimation(c, android.R.anim.fade_out);
        final Animation anim_in = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
        anim_out.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation)
            {
                v.setImageResource(new_image);
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {}
                });
                v.startAnimation(anim_in);
            }
        });
        v.startAnimation(anim_out);
    }

    @Override
    public void onResponse(final Menu menuLocal) {
        final TabLayout tabLayout = findViewById(R.id.test_tablayout);
        adapter = new MenuFragmentStatePagerAdapter(getSupportFragmentManager(), mContext, menuLocal.getMenu(), new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Pager pages sit one after category positions, so category i opens page i + 1.
                viewPager.setCurrentItem(position + 1);
                AnalyticsTracker.sendEvent(mContext, R.string.categoriesScreen, "category_click",
                        menuLocal.getMenu().get(position).getInfo().getTitle()
                                + "," + position);
            }
        });
        viewPager.setAdapter(adapter);
        // With fewer than four categories, fixed tabs fill the width; with more, the default mode
        // is kept.
        if (menuLocal.getMenu().size() < 4) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        tabLayout.setupWithViewPager(viewPager);
        // A missing argument gives -1. That becomes page 0 with or without the extra fragment,
        // since -1 + 1 = 0 and max(0, -1) = 0. Argument 2 with the extra fragment gives page 3.
        int selectedCat = Math.max(0, getIntent().getIntExtra(SELECTED_CATEGORY_ARG, -1) + (adapter.hasExtraCategoryFragment() ? 1 : 0));
        // Past the last page, fall back to the first. For example, 3 categories plus the extra
        // fragment give pages 0–3, so a computed page 4 becomes 0.
        if (selectedCat >= menuLocal.getMenu().size() + (adapter.hasExtraCategoryFragment() ? 1 : 0)) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(selectedCat);
        }
        // View elevation exists only from API 21. The tabs copy the action bar's elevation so they
        // sit flush with it.
        if (Build.VERSION.SDK_INT >= 21) {
            tabLayout.setElevation(getSupportActionBar().getElevation());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The snackbar is indefinite; its retry runs loadMenu, which cancels any still-pending
        // request first.
        loadingSnackBar = Snackbar.make(viewPager,
                getString(R.string.menu_loading_error), Snackbar.LENGTH_INDEFINITE);
        loadingSnackBar.setAction(getString(R.string.again), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMenu();
            }
        });
        loadingSnackBar.show();
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        if (map != null) {
            // setMyLocationEnabled throws a SecurityException without a location permission, so
            // the location layer is turned on only when fine or coarse location is granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }
            final LatLng position = new LatLng(venue.getLat(), venue.getLon());
            map.addMarker(new MarkerOptions().
                    visible(true).
                    position(position).
                    title(venue.getTitle()));
            // Zoom 17 shows the streets around the venue.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
            map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    // getMyLocation returns null before a location fix, and the catch absorbs the
                    // resulting exception. Returning true consumes the click, so the default
                    // camera move does not also run.
                    try {
                        Location location = map.getMyLocation();
                        CameraUpdate center =
                                CameraUpdateFactory.newLatLngZoom(
                                        new LatLng(location.getLatitude(),
                                                location.getLongitude()), 17);

                        map.animateCamera(center);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }
    }
}
