/*
 * Serializable data holder for one order's details: id, state, matTypeName, grabUserId,
 * createTime, matTypeId, appraiseState and businessTime, all Strings. An instance comes either
 * empty from the no-arg constructor or complete from the eight-argument one. Beyond these
 * accessors the class has no logic.
 */
package com.dornedex.recycle.bean;

import java.io.Serializable;

/**
 * 回收订单详情对象
 */
public class Sell implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -4696974507350085016L;
    private String id;
    /**
     * state and appraiseState are Strings, so status checks on them compare text codes.
     */
    private String state;
    private String matTypeName;
    private String grabUserId;
    private String createTime;
    private String matTypeId;
    private String appraiseState;
    private String businessTime;

    public Sell() {
    }

    /**
     * The argument order is id, state, matTypeName, grabUserId, createTime, matTypeId,
     * appraiseState, businessTime. matTypeId comes after createTime, not next to matTypeName, and
     * a mix-up still compiles.
     */
    public Sell(String id, String state, String matTypeName, String grabUserId, String createTime, String matTypeId, String appraiseState, String businessTime) {
        this.id = id;
        this.state = state;
        this.matTypeName = matTypeName;
        this.grabUserId = grabUserId;
        this.createTime = createTime;
        this.matTypeId = matTypeId;
        this.appraiseState = appraiseState;
        this.businessTime = businessTime;
    }

    /**
     * A plain static getter for the constant; serialization reads the field itself and never calls
     * this method.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getAppraiseState() {
        return appraiseState;
    }

    public String getBusinessTime() {
        return businessTime;
    }

    public String getCreateTime() {
        return createTime;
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

    public String getState() {
        return state;
    }

    public void setAppraiseState(String appraiseState) {
        this.appraiseState = appraiseState;
    }

    public void setBusinessTime(String businessTime) {
        this.businessTime = businessTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public void setState(String state) {
        this.state = state;
    }
}
