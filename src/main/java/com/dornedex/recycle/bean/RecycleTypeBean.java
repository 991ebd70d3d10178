/*
 * Serializable holder of five Strings (id, iocPath, name, paramObj, type) with getters and
 * setters. Having only the default constructor, instances are filled field by field.
 */
package com.dornedex.recycle.bean;

import java.io.Serializable;

/**
 * 可回收类型
 */
public class RecycleTypeBean implements Serializable {

    /**
     * No serialVersionUID is declared, so one is computed from the class shape, and altering the
     * class can make earlier serialized forms unreadable.
     */
    private String id;
    private String iocPath;
    private String name;
    /**
     * Held as a String; any structured content in it must be parsed by the caller.
     */
    private String paramObj;
    private String type;

    public String getId() {
        return id;
    }

    public String getIocPath() {
        return iocPath;
    }

    public String getName() {
        return name;
    }

    public String getParamObj() {
        return paramObj;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIocPath(String iocPath) {
        this.iocPath = iocPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParamObj(String paramObj) {
        this.paramObj = paramObj;
    }

    public void setType(String type) {
        this.type = type;
    }
}
