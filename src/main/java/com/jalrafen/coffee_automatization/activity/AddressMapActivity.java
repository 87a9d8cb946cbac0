/*
 * Lets the user pick a delivery address by panning a map. Each camera move sends a reverse-geocode
 * request, and the reply fills the address label and the address, house and city fields that the
 * confirm button returns with RESULT_OK. On first use, when no coordinates are stored, the screen
 * centres on a device location fix. That lookup starts only after both the API client has
 * connected and the map is ready, in whichever order those callbacks arrive. When no location can
 * be had, the camera falls back to the centre of the city passed in by the caller.
 */
package com.jalrafen.coffee_automatization.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.AddressByLocationCallback;
import com.jalrafen.coffee_automatization.callback.PermissionCallback;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.GetAddressByLocationRequest;
import com.jalrafen.coffee_automatization.network.request.GetCityCenterRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.PermissionManager;

public class AddressMapActivity extends BaseAppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        OnMapReadyCallback, AddressByLocationCallback, PermissionCallback {

    //constants for requests
    public static final int ADDRESS_MAP = 8562;

    public static final String SELECTED_CITY = "selected_city";
    /**
     * Also used as the Volley tag for geocode requests, so a pending geocode request can be
     * cancelled by this key.
     */
    public static final String ADDRESS = "address";
    public static final String HOUSE = "house";
    public static final String CITY = "city";

    private Context mContext;

    private TextView addressTextView;
    private Button confirmButton;

    private GoogleMap map;
    private VolleyRequestQueue queue;

    /**
     * Read from the SELECTED_CITY extra in onCreate and passed to GetCityCenterRequest; it is null
     * if the caller did not supply it.
     */
    private String citySelected;

    /**
     * These stay null until the first addressReceived call, so confirming before any reply returns
     * null extras.
     */
    private String address;
    private String house;
    private String city;

    /**
     * Google Api and location client
     */
    private GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    /**
     * isConnected is set by onConnected and isConnected2 by onMapReady, and only when no location
     * is stored; each callback checks the other's flag, so the location flow starts from whichever
     * one arrives second.
     */
    private boolean isConnected = false;
    private boolean isConnected2 = false;

    @Override
    public void onConnected(Bundle bundle) {
        isConnected = true;
        // The permission check at this step is the same as in onMapReady; request code 16 is the
        // one handled in onRequestPermissionsResult.
        if (isConnected2) {
            if (Build.VERSION.SDK_INT >= 21) {
                //check permissions
                if (PermissionManager.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    PermissionManager.askPermission(this, 16, Manifest.permission.ACCESS_FINE_LOCATION,
                            getString(R.string.location_permission_please), this);
                } else {
                    startLocationUpdates();
                }
            } else {
                startLocationUpdates();
            }
        }
    }

    protected void startLocationUpdates() {
        // If neither fine nor coarse location is granted, the camera goes to the city centre
        // instead of requesting updates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            onPermissionNotAsked(16);
            return;
        }
        // Updates are delivered to onLocationChanged, which hands them to resetLocation.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    protected void stopLocationUpdates() {
        if (PermissionManager.hasPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    protected synchronized void buildGoogleApiClient() {
        // The client only connects in onStart and disconnects in onStop, so location calls work
        // only between those two points.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // startLocationUpdates needs mLocationRequest, which is created here during onCreate.
        createLocationRequest();
    }

    private void resetLocation(Location location) {
        // A null fix is treated like a denied permission, and the city-centre fallback is used
        // instead.
        if (location == null) {
            onPermissionNotAsked(16);
            return;
        }

        // These stored values are what onMapReady checks on later visits; a stored point that is
        // not 0/0 skips the location lookup.
        UserData.setCurrentLatitude(this, (float) location.getLatitude());
        UserData.setCurrentLongitude(this, (float) location.getLongitude());

        CameraUpdate center =
                CameraUpdateFactory.newLatLngZoom(new LatLng((float) location.getLatitude(),
                        (float) location.getLongitude()), 17);
        map.animateCamera(center);
        // Only one fix is used: updates are removed as soon as the camera has been moved to it.
        stopLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 16: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // If the client is not connected now, nothing starts here; onConnected repeats
                    // the check when it connects.
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                        startLocationUpdates();
                    }

                } else {
                    onPermissionNotAsked(16);
                }
                return;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //create google api client
        buildGoogleApiClient();

        mContext = this;

        Intent i = getIntent();
        citySelected = i.getStringExtra(SELECTED_CITY);

        setContentView(R.layout.activity_address_map);

        queue = VolleyRequestQueue.getInstance(mContext);

        addressTextView = findViewById(R.id.textViewAddress);
        confirmButton = findViewById(R.id.confirmButton);

        // The map loads asynchronously; its listeners and initial camera are set up in onMapReady.
        setUpMap();
        setOnClickListeners();
        setUpToolbar();
    }

    private void setUpToolbar() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(getString(R.string.delivery_address_activity));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpMap() {
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview);
        // Without the fragment, onMapReady is never called and map stays null.
        if (mapFragment != null)
            mapFragment.getMapAsync(this);
    }

    private void setOnClickListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra(ADDRESS, address);
                i.putExtra(HOUSE, house);
                i.putExtra(CITY, city);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;

        if (map == null)
            return;

        // Every camera move, including the animations this class starts, sends a geocode request
        // for the new camera target.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                getAddressByLocation(map.getCameraPosition().target);
            }
        });

        // Latitude and longitude both exactly 0 mean that no location has been stored yet.
        if (UserData.getCurrentLatitude(mContext) == 0 && UserData.getCurrentLongitude(mContext) == 0) {
            isConnected2 = true;
            if (isConnected) {
                if (Build.VERSION.SDK_INT >= 21) {
                    //check permissions
                    if (PermissionManager.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        PermissionManager.askPermission(this, 16, Manifest.permission.ACCESS_FINE_LOCATION,
                                getString(R.string.location_permission_please), this);
                    } else {
                        startLocationUpdates();
                    }
                } else {
                    startLocationUpdates();
                }
            }
        } else {
            // Example: stored coordinates 55.75/37.61 animate the camera straight there at zoom
            // 17, with no permission prompt or location updates.
            CameraUpdate center =
                    CameraUpdateFactory.newLatLngZoom(new LatLng(UserData
                            .getCurrentLatitude(mContext),
                            UserData.getCurrentLongitude(mContext)), 17);
            map.animateCamera(center);
        }
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled under each tag this class uses, so no callback reaches a
        // destroyed activity.
        queue.cancelAll(this);
        queue.cancelAll(ADDRESS);
        queue.cancelAll("center");
        super.onDestroy();
    }

    private void getAddressByLocation(LatLng targetLocation) {
        Log.d("Map Activity", targetLocation.toString());
        // Any earlier geocode still in flight is dropped, so only the latest camera position gets
        // an answer.
        queue.cancelAll(ADDRESS);
        GetAddressByLocationRequest request = new GetAddressByLocationRequest(mContext,
                this, targetLocation);
        request.setTag(ADDRESS);
        queue.add(request);
    }

    @Override
    public void addressReceived(String allAddress, String city, String address, String house,
                                float lat, float lon) {
        Log.d("Map Activity", address);

        this.address = address;
        this.house = house;
        this.city = city;

        addressTextView.setVisibility(View.VISIBLE);
        addressTextView.setText(allAddress);

        // The camera re-centres on the coordinates from the reply but keeps the user's current
        // zoom.
        CameraUpdate center =
                CameraUpdateFactory.newLatLngZoom(new LatLng(lat,
                        lon), map.getCameraPosition().zoom);
        map.animateCamera(center);
    }

    @Override
    public void onPermissionNotAsked(int requestCode) {
        // Fallback used whenever there is no permission or location: it asks for the centre of
        // citySelected and zooms to 17.
        Helper.logError("city", "request onPermissionNotAsked");
        GetCityCenterRequest request = new GetCityCenterRequest(mContext,
                new GetCityCenterRequest.CityCenterCallback() {
                    @Override
                    public void centerReceived(float lat, float lon) {
                        CameraUpdate center =
                                CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 17);
                        map.animateCamera(center);
                    }
                }, citySelected);
        // This tag lets onDestroy cancel the request.
        request.setTag("center");
        queue.add(request);
    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        resetLocation(location);
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Updates come every 60 s, or at most every 30 s when other apps' fixes are available, at
        // balanced power and accuracy.
        mLocationRequest.setInterval(60 * 1000);
        mLocationRequest.setFastestInterval(30 * 1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }
}
