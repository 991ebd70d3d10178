// Stand-in for the Baidu map SDK: the map controller of a MapView. It draws no tiles; it keeps what the
// code sets (overlays, info window, camera, my-location data) so it can be read back, shows the info
// window's view on the MapView, and reports camera changes to the status listener on the main thread.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMapStatusChangeListener {

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private InfoWindow infoWindow;
    private MapStatus mapStatus = new MapStatus.Builder().build();
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        moveTo(update.status);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        moveTo(update.status);
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    /** Returns the Marker for MarkerOptions. */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    /** Removes all overlays and the info window. */
    public void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        mapView.showInfoWindowView(window.view);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    /** The user's tap on a marker of this map: goes to the marker click listener. */
    public boolean performMarkerClick(Marker marker) {
        return overlays.contains(marker) && marker.isVisible() && markerListener != null
                && markerListener.onMarkerClick(marker);
    }

    private void moveTo(MapStatus status) {
        final MapStatus next = new MapStatus(status.target != null ? status.target : mapStatus.target,
                status.zoom);
        mapStatus = next;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onMapStatusChangeStart(next);
                    statusListener.onMapStatusChange(next);
                    statusListener.onMapStatusChangeFinish(next);
                }
            }
        });
    }
}
