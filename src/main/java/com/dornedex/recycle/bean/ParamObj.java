/*
 * Wraps the url carried in a recycle type's paramObj; it has a getter only.
 */
package com.dornedex.recycle.bean;

/**
 * 回收类型的 paramObj
 */
public class ParamObj {

    private String url;

    public String getUrl() {
        return url;
    }
}
