// Stand-in for a marker placed on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private Object tag;

    /**
     * Public here, while the SDK hands markers out only from GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", tag=" + tag + "}";
    }
}
