// Stand-in for the Baidu location SDK: the options a LocationClient runs with.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String addrType;
    String coorType;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** "all": fixes carry the street address. */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    /**
     * Stored only: this stub's fixes never change with it, unlike the real SDK.
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Interval between fixes in ms; below 1000 the client gives one fix per start(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
