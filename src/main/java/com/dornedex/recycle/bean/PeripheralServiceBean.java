/*
 * Holds one nearby service as PeripheralServiceAdapter shows it. All seven fields are strings, so
 * fee and distance are displayed exactly as given. There are getters only.
 */
package com.dornedex.recycle.bean;

/**
 * 周边服务
 */
public class PeripheralServiceBean {
    private String title;
    private String content;
    private String fee;
    private String serviceType;
    private String distance;
    private String imgPath;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getFee() {
        return fee;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getDistance() {
        return distance;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getUrl() {
        return url;
    }
}
