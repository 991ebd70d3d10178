// Stand-in for the Baidu map SDK: something drawn on the map, kept by its BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
