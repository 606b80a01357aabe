/*
 * Lets the user pick a place by moving the map under a fixed pin, then sends the reverse-geocoded
 * address back to the calling activity. Moving the camera clears the drawn markers and shows the
 * pin image and the set button. When the camera stops, the map centre is looked up with Geocoder
 * and a marker labelled with the address is drawn there. The latest lookup is kept in data, which
 * the set button reads to build the result, so the button does nothing until a lookup has returned
 * an address.
 */
package co.cymedor.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import co.cymedor.R;
import co.cymedor.Utils.GPSTracker;
import co.cymedor.views.CircularTextView.CircularTextView;
import co.cymedor.views.CustomMarker.IconGenerator;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

public class SearchWithMapFragment extends Fragment implements OnMapReadyCallback {

    private static final String TAG = SearchWithMapFragment.class.getSimpleName();

    SupportMapFragment mapFragment;
    CircularTextView tvSetLocation;
    ImageView ivCustomMarker;
    GoogleMap googleMap;

    /**
     * Latest reverse lookup at the camera centre, holding at most one address; the camera-idle
     * listener writes it and the set button reads it.
     */
    List<Address> data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_with_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        ivCustomMarker = view.findViewById(R.id.iv_marker);
        tvSetLocation = view.findViewById(R.id.tv_set);
        tvSetLocation.setSolidColor("#21B7EA");
        tvSetLocation.setVisibility(View.GONE);

        tvSetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until the last camera stop produced an address.
                if (data != null && !data.isEmpty()) {
                    String address = data.get(0).getFeatureName() + ", " +
                            data.get(0).getLocality();
                    // These are the geocoded address's coordinates, which can differ from the
                    // camera centre, and they are sent as strings.
                    String latitude = String.valueOf(data.get(0).getLatitude());
                    String longitude = String.valueOf(data.get(0).getLongitude());
                    Intent intent = new Intent();
                    intent.putExtra("address", address);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    Log.i(TAG, "onResponse: " + intent);
                    // When the activity is embedded in a parent, the result is set on the parent
                    // so that it reaches the caller.
                    if (getActivity().getParent() == null) {
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    } else {
                        getActivity().getParent().setResult(Activity.RESULT_OK, intent);
                    }
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        GPSTracker gps = new GPSTracker(getActivity());
        // An exact 0.0 latitude or longitude is treated as no fix, and then the camera is left
        // where it is.
        if (gps.canGetLocation() && gps.getLatitude() != 0.0 && gps.getLongitude() != 0.0) {
            LatLng latLng = new LatLng(gps.getLatitude(), gps.getLongitude());
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
        }
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // The static pin is hidden because a real marker with the address label takes its
                // place.
                ivCustomMarker.setVisibility(View.GONE);
                CameraPosition cameraPosition = googleMap.getCameraPosition();
                Log.i(TAG, "onCameraIdle:latitude " + cameraPosition.target.latitude);
                Log.i(TAG, "onCameraIdle:longitude " + cameraPosition.target.longitude);
                LatLng latLng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);

                Geocoder geocoder = new Geocoder(getActivity());
                try {
                    // Asks for one result for the camera centre; Geocoder.getFromLocation is a
                    // blocking call that returns once the lookup answers or fails.
                    data = geocoder.getFromLocation(cameraPosition.target.latitude, cameraPosition.target.longitude, 1);
                    // null when the device has no geocoder service
                    if (data != null && data.size() > 0) {
                        String loc = data.get(0).getFeatureName() + ", " + data.get(0).getLocality();
                        Log.i(TAG, "onCameraIdle:lat " + data.get(0).getLatitude());
                        Log.i(TAG, "onCameraIdle:lng " + data.get(0).getLongitude());
                        IconGenerator iconFactory = new IconGenerator(getActivity());
                        Bitmap b = iconFactory.makeIcon(loc);
                        // The icon is the address text drawn as a bitmap, placed at the camera
                        // centre; the next camera move removes it with clear().
                        googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b)).position(latLng).draggable(true));
                    }
                } catch (IOException e) {
                    // The spot before is no answer for this one.
                    data = null;
                    e.printStackTrace();
                }
            }
        });
        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Clears the marker from the previous stop and brings back the pin image and the
                // set button while the map is dragged.
                googleMap.clear();
                ivCustomMarker.setVisibility(View.VISIBLE);
                tvSetLocation.setVisibility(View.VISIBLE);
            }
        });
    }
}
