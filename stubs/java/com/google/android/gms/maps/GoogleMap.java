// Stand-in for the Google Maps renderer's map object. It keeps the markers and the camera, and
// calls the app's listeners as a real map does: camera move then idle after each camera change,
// marker click on a tap on a marker, the loaded callback once the map view is shown, and the
// my-location button (view id 2 beside view id 1 inside the map view) when it is shown and clicked.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    private final View view;
    private final View locationButton;
    private final UiSettings uiSettings = new UiSettings(this);
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private boolean myLocationEnabled, loaded;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;

    GoogleMap(View view, View locationButton) {
        this.view = view;
        this.locationButton = locationButton;
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myLocationButtonClickListener != null) {
                    // The result is ignored: false does not move the camera to the device's
                    // location here, as it does in Google Maps.
                    myLocationButtonClickListener.onMyLocationButtonClick();
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /**
     * The camera jumps to its new place, followed by one move call and then one idle call, while
     * Google Maps animates and reports many moves.
     */
    public void animateCamera(CameraUpdate update) {
        changeCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * No location permission is checked and no location dot is drawn, while Google Maps throws
     * SecurityException without such a permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationButton();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    /** Called once, when the map has been shown; at once if it already has. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded) {
            fireLoaded();
        }
    }

    void shown() {
        if (!loaded) {
            loaded = true;
            fireLoaded();
        }
    }

    private void fireLoaded() {
        final OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    void updateLocationButton() {
        boolean show = myLocationEnabled && uiSettings.isMyLocationButtonEnabled();
        locationButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void changeCamera(CameraUpdate update) {
        camera = update.apply(camera, view.getWidth(), view.getHeight(), density());
        post(new Runnable() {
            @Override
            public void run() {
                if (cameraMoveListener != null) {
                    cameraMoveListener.onCameraMove();
                }
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    /** A tap at (x, y) in the map view: clicks the topmost marker drawn there. */
    void tap(float x, float y) {
        double scale = 256 * Math.pow(2, camera.zoom) * density();
        double slop = 24 * density();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            double mx = view.getWidth() / 2.0 + (worldX(marker.getPosition().longitude) - worldX(camera.target.longitude)) * scale;
            double my = view.getHeight() / 2.0 + (worldY(marker.getPosition().latitude) - worldY(camera.target.latitude)) * scale;
            // The hit area is a 48 dp square centred on the position, while Google Maps tests the
            // drawn icon, which by default sits above the position.
            if (Math.abs(mx - x) <= slop && Math.abs(my - y) <= slop) {
                // Unless the listener consumes the click, the map centres on the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
