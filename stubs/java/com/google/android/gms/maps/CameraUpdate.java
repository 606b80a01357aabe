// Stand-in for a Maps camera change: a new target and/or zoom, or bounds to fit in the view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (bounds == null) {
            return new CameraPosition(target, zoom != null ? zoom : current.zoom, current.tilt, current.bearing);
        }
        float z = current.zoom;
        // A view not yet laid out keeps the current zoom here, while Google Maps throws
        // IllegalStateException for this update before layout.
        if (width > 2 * padding && height > 2 * padding) {
            double tile = 256 * density;
            double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
            double spanY = GoogleMap.worldY(bounds.southwest.latitude) - GoogleMap.worldY(bounds.northeast.latitude);
            double zx = spanX > 0 ? Math.log((width - 2 * padding) / (tile * spanX)) / Math.log(2) : 21;
            double zy = spanY > 0 ? Math.log((height - 2 * padding) / (tile * spanY)) / Math.log(2) : 21;
            z = (float) Math.max(2, Math.min(21, Math.min(zx, zy)));
        }
        return new CameraPosition(bounds.getCenter(), z, current.tilt, current.bearing);
    }
}
