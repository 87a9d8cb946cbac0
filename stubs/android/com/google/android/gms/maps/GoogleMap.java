// Stand-in for Google Maps' GoogleMap (device SDK not run here): keeps markers and camera; no tiles are drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map's view lists each marker as a clickable label (text: the title, else the snippet) and shows a "My Location"
 * button while the my-location layer is on, so markers and the button can be pressed as on a map.
 */
public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        /** Returning false lets the map also do its default: centre on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        /** Returning false lets the map also do its default: centre on the user's location. */
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float DEFAULT_ZOOM = 2f;

    private final Context context;
    private final FrameLayout view;
    private final LinearLayout markerViews;
    private final Button myLocationButton;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), DEFAULT_ZOOM);
    private boolean myLocationEnabled;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

    GoogleMap(Context context) {
        this.context = context;
        view = new FrameLayout(context);
        markerViews = new LinearLayout(context);
        markerViews.setOrientation(LinearLayout.VERTICAL);
        view.addView(markerViews, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        myLocationButton = new Button(context);
        myLocationButton.setText("My Location");
        myLocationButton.setContentDescription("My Location");
        myLocationButton.setVisibility(View.GONE);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMyLocationButtonClickListener != null && onMyLocationButtonClickListener.onMyLocationButtonClick()) {
                    return;
                }
                Location location = getMyLocation();
                if (location != null) {
                    animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()), cameraPosition.zoom));
                }
            }
        });
        view.addView(myLocationButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.TOP | android.view.Gravity.END));
    }

    View getView() {
        return view;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        String label = marker.getTitle() != null ? marker.getTitle() : marker.getSnippet();
        TextView markerView = new TextView(context);
        markerView.setText(label);
        markerView.setContentDescription(label);
        markerView.setTag(marker);
        markerView.setVisibility(options.isVisible() ? View.VISIBLE : View.GONE);
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
                    return;
                }
                // Only the camera moves here, whereas on a real map the default click also opens
                // the marker's info window.
                if (marker.getPosition() != null) {
                    animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
                }
            }
        });
        markerViews.addView(markerView);
        return marker;
    }

    /** Moves the camera at once; the change listener hears of it on the main thread, if it moved. */
    public void animateCamera(CameraUpdate update) {
        CameraPosition old = cameraPosition;
        final CameraPosition moved = new CameraPosition(update.target, update.zoom);
        cameraPosition = moved;
        boolean changed = old.zoom != moved.zoom
                || old.target.latitude != moved.target.latitude
                || old.target.longitude != moved.target.longitude;
        if (changed) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (onCameraChangeListener != null) {
                        onCameraChangeListener.onCameraChange(moved);
                    }
                }
            });
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * This stub makes no location-permission check, while the real method throws a
     * SecurityException when the app holds no location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** The newest last-known fix of the enabled providers while the layer is on, else null. */
    public Location getMyLocation() {
        // A disabled layer gives null in this stub, while the real map throws an
        // IllegalStateException.
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.onCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        this.onMyLocationButtonClickListener = listener;
    }
}
