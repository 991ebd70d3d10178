// Stand-in for the Baidu search SDK: one place found (address and point).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    public String address;
    public LatLng location;

    public PoiInfo(String address, LatLng location) {
        this.address = address;
        this.location = location;
    }
}
