// Stand-in for the Baidu search SDK: result of an address-to-point search (the app starts none).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    GeoCodeResult(ERRORNO error) {
        super(error);
    }
}
