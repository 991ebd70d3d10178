// Stand-in for the Baidu search SDK: POI search. With no map data behind it, a city search answers (on
// the main thread) with the one place the request names: address "<city><keyword>", point unknown; an
// empty keyword finds nothing.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        final PoiResult result;
        if (TextUtils.isEmpty(option.keyword)) {
            result = new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, pois);
        } else {
            pois.add(new PoiInfo((option.city == null ? "" : option.city) + option.keyword, null));
            result = new PoiResult(SearchResult.ERRORNO.NO_ERROR, pois);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
