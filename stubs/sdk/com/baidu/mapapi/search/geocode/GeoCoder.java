// Stand-in for the Baidu search SDK: point-to-address search. With no map data behind it, it answers
// (on the main thread) with the point asked for: the address names its coordinates, the POI list is that
// one place, and the city is unknown ("").
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoCoder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng point = option.location;
        final ReverseGeoCodeResult result;
        if (point == null) {
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null,
                    new ArrayList<PoiInfo>());
        } else {
            String address = String.format(Locale.US, "纬度%.6f，经度%.6f", point.latitude, point.longitude);
            List<PoiInfo> pois = new ArrayList<PoiInfo>();
            pois.add(new PoiInfo(address, point));
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, address, "", pois);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
