// Stand-in for the Baidu map SDK: the map controller of a MapView. It draws no tiles or overlays; it
// keeps the camera, shows the info window's view on the MapView, and reports camera changes to the
// status listener on the main thread.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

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

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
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
    }

    /** Returns the Marker for MarkerOptions. */
    public Overlay addOverlay(OverlayOptions options) {
        return options.createOverlay();
    }

    /** Removes the info window; overlays are not drawn. */
    public void clear() {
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
