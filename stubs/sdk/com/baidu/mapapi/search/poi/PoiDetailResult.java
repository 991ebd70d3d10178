// Stand-in for the Baidu search SDK: detail of one POI (the app asks for none).
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
