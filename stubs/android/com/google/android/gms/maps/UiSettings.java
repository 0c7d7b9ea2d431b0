// Stand-in for Google Maps' UiSettings: keeps the map control switches; there are no controls.
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * Every switch starts false here, whereas in the Maps SDK gestures start enabled.
     */
    boolean myLocationButton, compass, rotateGestures, scrollGestures, tiltGestures, zoomControls, mapToolbar;

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
}
