// Stand-in for the Maps UI settings: only the my-location button switch.
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMap map;
    private boolean myLocationButtonEnabled = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        map.updateLocationButton();
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
