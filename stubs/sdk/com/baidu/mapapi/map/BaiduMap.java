// Stand-in for the Baidu map SDK: the map controller of a MapView. It draws no tiles or overlays; it
// keeps the camera and the overlays added, shows the info window's view on the MapView, reports
// camera changes to the status listener on the main thread, and hands a tap on a marker
// (clickMarker, called by tests) to the marker click listener.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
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
    private InfoWindow infoWindow;
    private MapStatus mapStatus = new MapStatus.Builder().build();
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerListener;
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Does nothing here; the real map turns on its my-location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * Ignored here; the real map draws this position on that layer.
     */
    public void setMyLocationData(MyLocationData data) {
    }

    public void setMapStatus(MapStatusUpdate update) {
        moveTo(update.status);
    }

    /**
     * Jumps at once here, the same as setMapStatus; the real map animates the move.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        moveTo(update.status);
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    /** Returns the Marker for MarkerOptions, kept until clear(). */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    /** Removes the overlays and the info window. */
    public void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    /** The markers on the map that are visible. */
    public List<Marker> getVisibleMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && ((Marker) overlay).isVisible()) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /** A tap on the marker. */
    public boolean clickMarker(Marker marker) {
        return markerListener != null && markerListener.onMarkerClick(marker);
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        mapView.showInfoWindowView(window.view);
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            infoWindow = null;
        }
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
