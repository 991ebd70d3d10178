/*
 * Plain holder for one order-history record. Every field is a String except orderId, which is an
 * int, and no constructor is declared, so a new instance has null strings and orderId 0 until the
 * setters run. The getters return the stored values unchanged, with no parsing or checks, so
 * times, states and phone numbers stay in whatever text form they were set in. serverPhone and
 * srevicePhone are two separate fields, each with its own getter and setter, so reading one never
 * returns the value set on the other.
 */
package com.dornedex.recycle.bean;

public class AddHistoryBean {

    private String address;

    private String appraiseState;

    private String businessTime;

    private String content;

    private String createTime;

    private String jiantan;

    private String lingqu;

    private String matType;

    private String matTypeName;

    /**
     * The only numeric field; it reads 0 until setOrderId is called.
     */
    private int orderId;

    private String orderNumber;

    private String remindTime;

    private String serverName;

    private String serverPhone;

    private String srevicePhone;

    /**
     * Held as free text; the bean does not restrict its values.
     */
    private String state;

    public String getAddress() {
        return address;
    }

    public String getAppraiseState() {
        return appraiseState;
    }

    public String getBusinessTime() {
        return businessTime;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getJiantan() {
        return jiantan;
    }

    public String getLingqu() {
        return lingqu;
    }

    public String getMatType() {
        return matType;
    }

    public String getMatTypeName() {
        return matTypeName;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerPhone() {
        return serverPhone;
    }

    public String getSrevicePhone() {
        return srevicePhone;
    }

    public String getState() {
        return state;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAppraiseState(String appraiseState) {
        this.appraiseState = appraiseState;
    }

    public void setBusinessTime(String businessTime) {
        this.businessTime = businessTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setJiantan(String jiantan) {
        this.jiantan = jiantan;
    }

    public void setLingqu(String lingqu) {
        this.lingqu = lingqu;
    }

    public void setMatType(String matType) {
        this.matType = matType;
    }

    public void setMatTypeName(String matTypeName) {
        this.matTypeName = matTypeName;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerPhone(String serverPhone) {
        this.serverPhone = serverPhone;
    }

    public void setSrevicePhone(String srevicePhone) {
        this.srevicePhone = srevicePhone;
    }

    public void setState(String state) {
        this.state = state;
    }
}
