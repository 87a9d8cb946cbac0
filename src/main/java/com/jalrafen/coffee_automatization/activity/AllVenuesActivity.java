/*
 * Shows every venue as a map marker and, when a marker is tapped, fills a bottom info panel with
 * that venue's details. The venue list comes from LoadedData unless the IikoCard module is
 * present, in which case that module's configured venues replace it. Each marker's snippet stores
 * the venue's list index, which the click handler parses back to find the venue. When the caller
 * sets SHOW_CHOOSE_BUTTON, the panel's button finishes the screen with that index as the result.
 */
package com.jalrafen.coffee_automatization.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.callback.ChooseVenueOnMapCallback;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.List;

public class AllVenuesActivity extends BaseAppCompatActivity implements ChooseVenueOnMapCallback, OnMapReadyCallback {

    private Context mContext;

    public static final String SHOW_CHOOSE_BUTTON = "show_button";
    public static final String SELECTED_VENUE = "selected_venue";

    /**
     * Marker snippets hold indices into this list, so its order must stay the same as when the
     * markers were added.
     */
    List<Venue> shopsList;

    private View mainHintView;
    private TextView titleTextView, venueTitleTextView, workingHoursTextView;
    private ImageView closeImage;
    private Button chooseButton;

    private boolean showChooseButton;

    @Override
    public void onBackPressed() {
        // Reports the back press to analytics and plays the stay/right exit animation; the home
        // button also comes through here.
        super.onBackPressed();
        AnalyticsTracker.sendEvent(mContext, R.string.allVenuesScreen, "back_pressed", "");
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        AnalyticsTracker.sendScreen(mContext, R.string.allVenuesScreen);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Defaults to false, which hides the choose button in the info panel.
        showChooseButton = getIntent().getBooleanExtra(SHOW_CHOOSE_BUTTON, false);

        setContentView(R.layout.activity_all_venues);

        setUpMap();
        setUpHintView();
    }


    private void setUpHintView() {
        mainHintView = findViewById(R.id.info_view);
        titleTextView = findViewById(R.id.distanceTextView);
        venueTitleTextView = findViewById(R.id.venueTitle);
        workingHoursTextView = findViewById(R.id.clockTitle);
        closeImage = findViewById(R.id.closeImage);
        chooseButton = findViewById(R.id.chooseVenue);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContext = this;
    }

    private void setUpMap() {
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview);
        if (mapFragment != null)
            mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        if (map == null)
            return;

        addMarkers(map);

        // Without either location permission, the method returns here: the markers are already
        // shown, but my-location stays off.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);

        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                AnalyticsTracker.sendEvent(mContext, R.string.allVenuesScreen, "map_my_location_pressed", "");
                // getMyLocation can return null before a fix exists; that and any other exception
                // are printed and the tap is otherwise ignored.
                try {
                    Location mLocation = map.getMyLocation();
                    CameraUpdate center =
                            CameraUpdateFactory.newLatLngZoom(new LatLng(mLocation.getLatitude(),
                                    mLocation.getLongitude()), 17);
                    map.animateCamera(center);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true consumes the tap, so the map's default my-location move does not
                // run after this custom zoom to 17.
                return true;
            }
        });
    }

    private void addMarkers(GoogleMap map) {
        shopsList = LoadedData.getVenues(mContext);

        if (ModulesData.hasModule(this, ModulesData.IIKO_CARD_MODULE)) {
            try {
                // If reading the module's venues throws IOException, the list from LoadedData is
                // kept.
                shopsList = AppConfigData.IikoCardSettings.getVenues(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The first venue also sets the initial camera at zoom 12. For example, with three venues
        // the snippets are "0", "1" and "2", and the camera centres on venue 0.
        if (shopsList.size() > 0) {
            Venue shop = shopsList.get(0);
            LatLng shopLatLng = new LatLng(shop.getLat(), shop.getLon());
            map.addMarker(new MarkerOptions()
                    .position(shopLatLng)
                    .snippet("" + 0));
            CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(shopLatLng, 12);
            map.animateCamera(camera);
        }
        // Starts at 1 because index 0 was added above.
        for (int i = 1; i < shopsList.size(); i++) {
            Venue shop = shopsList.get(i);
            LatLng shopLatLng = new LatLng(shop.getLat(), shop.getLon());
            map.addMarker(new MarkerOptions()
                    .position(shopLatLng)
                    .snippet("" + i));
        }
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(final Marker marker) {
                Helper.logError("click", "chooseVenue: " + marker.getTitle());
                // The snippet string is parsed back to the index that was stored when the marker
                // was added.
                showInfoDialog(shopsList.get(Integer.parseInt(marker.getSnippet())),
                        Integer.parseInt(marker.getSnippet()));
                // Returning false lets the map's default marker behaviour run after the panel is
                // shown.
                return false;
            }

        });
    }

    @Override
    public void chooseVenue(Venue venue) {

        Helper.logError("click", "chooseVenue: " + venue.getTitle());

    }


    private void showInfoDialog(Venue venue, final int venueIndex) {
        titleTextView.setText(venue.getTitle());
        venueTitleTextView.setText(venue.getAddress());
        workingHoursTextView.setText(venue.getSchedule());
        // The listener is replaced on each tap so that it captures the most recently shown venue's
        // index.
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // The result is the list index, not the venue, so the caller must read the same
                // list in the same order.
                i.putExtra(SELECTED_VENUE, venueIndex);
                setResult(BaseAppCompatActivity.RESULT_OK, i);
                finish();
            }
        });
        mainHintView.setVisibility(View.VISIBLE);

        if (showChooseButton) {
            chooseButton.setVisibility(View.VISIBLE);
        } else {
            chooseButton.setVisibility(View.GONE);
        }

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the panel; the choose listener stays set until the next marker tap
                // replaces it.
                mainHintView.setVisibility(View.GONE);
            }
        });
    }

}
