/*
 * A label and value pair for one of a collector's recycle type choices, read through getters only.
 */
package com.dornedex.recycle.bean;

/**
 * 回收员的回收类型选项
 */
public class RecycleTypesBean {

    private String label;

    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
