package com.dornedex.recycle.bean;

/**
 * 回收类型的 paramObj
 */
public class ParamObj {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
