/*
 * Serializable data holder for one history entry: id, address, matTypeName, matTypeId, grabUserId,
 * conpleteTime and businessTime, all Strings. It can be built empty and filled through setters, or
 * filled at once by the seven-argument constructor. It has no other logic.
 */
package com.dornedex.recycle.bean;

import java.io.Serializable;

/**
 * 回收历史记录对象
 */
public class RecoverHistory implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable while the fields stay
     * compatible; changing the number makes those stored forms fail to deserialize.
     */
    private static final long serialVersionUID = -7354201316715930232L;

    public RecoverHistory() {
    }

    /**
     * All parameters are positional Strings, so swapping two of them, for example matTypeName and
     * matTypeId, still compiles but stores each value in the wrong field.
     */
    public RecoverHistory(String id, String address, String matTypeName, String matTypeId, String grabUserId, String conpleteTime, String businessTime) {
        this.id = id;
        this.address = address;
        this.matTypeName = matTypeName;
        this.matTypeId = matTypeId;
        this.grabUserId = grabUserId;
        this.conpleteTime = conpleteTime;
        this.businessTime = businessTime;
    }

    private String id;
    private String address;
    private String matTypeName;
    private String matTypeId;
    private String grabUserId;
    /**
     * Times are stored as plain Strings with no parsing or format check.
     */
    private String conpleteTime;
    private String businessTime;

    public String getAddress() {
        return address;
    }

    public String getBusinessTime() {
        return businessTime;
    }

    public String getConpleteTime() {
        return conpleteTime;
    }

    public String getGrabUserId() {
        return grabUserId;
    }

    public String getId() {
        return id;
    }

    public String getMatTypeId() {
        return matTypeId;
    }

    public String getMatTypeName() {
        return matTypeName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBusinessTime(String businessTime) {
        this.businessTime = businessTime;
    }

    public void setConpleteTime(String conpleteTime) {
        this.conpleteTime = conpleteTime;
    }

    public void setGrabUserId(String grabUserId) {
        this.grabUserId = grabUserId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMatTypeId(String matTypeId) {
        this.matTypeId = matTypeId;
    }

    public void setMatTypeName(String matTypeName) {
        this.matTypeName = matTypeName;
    }
}
