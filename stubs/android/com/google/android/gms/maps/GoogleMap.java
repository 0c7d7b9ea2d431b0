// Stand-in for Google Maps' GoogleMap: keeps markers, camera and listeners; draws no tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraIdleListener { void onCameraIdle(); }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    private MapStyleOptions style;
    private boolean buildings, indoor, myLocation;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() { return new ArrayList<>(markers); }
    public void clear() { markers.clear(); }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once and both listeners fire synchronously, whereas the Maps SDK
        // animates and reports the move over time.
        camera = update.position;
        if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    public CameraPosition getCameraPosition() { return camera; }
    public UiSettings getUiSettings() { return uiSettings; }

    public void setMapStyle(MapStyleOptions style) { this.style = style; }
    public void setBuildingsEnabled(boolean enabled) { buildings = enabled; }
    public void setIndoorEnabled(boolean enabled) { indoor = enabled; }
    /**
     * There is no permission check here, whereas the Maps SDK throws SecurityException when
     * location permission is missing.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocation = enabled; }

    /**
     * Listeners are only stored and nothing here calls them, whereas the Maps SDK calls them on
     * user taps.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public void setOnCameraMoveListener(OnCameraMoveListener listener) { cameraMoveListener = listener; }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListener = listener; }

    public OnMarkerClickListener getOnMarkerClickListener() { return markerClickListener; }
    public OnMapClickListener getOnMapClickListener() { return mapClickListener; }
}
