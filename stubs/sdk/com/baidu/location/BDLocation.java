// Stand-in for the Baidu location SDK: one fix (bd09ll latitude/longitude, accuracy radius, street address).
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String addrStr;

    public BDLocation(double latitude, double longitude, float radius, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    /** The street address, or null when the option did not ask for addresses ("all") or none is set. */
    public String getAddrStr() {
        return addrStr;
    }
}
