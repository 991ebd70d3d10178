/*
 * Data holder for one entry of a type list, created only through the eleven-argument constructor,
 * since there is no no-arg one. Next to its String data (times, integral, iocPath, limits, name,
 * type, unit) it carries checked, set by the constructor and setChecked, and hight, which starts
 * at 0 and changes only through setHight.
 */
package com.dornedex.recycle.bean;

/**
 * 采购单类型集合bean
 */
public class RefuseTypeBean {
    /**
     * The parameter order differs from the field order: maxNum comes after unit and checked comes
     * last, so positional callers must follow this signature and not the field list.
     */
    public RefuseTypeBean(String id, String beginTime, String endTime, String integral, String iocPath, String maxIntegral, String name, String type, String unit, String maxNum, boolean checked) {
        this.id = id;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.integral = integral;
        this.iocPath = iocPath;
        this.maxIntegral = maxIntegral;
        this.name = name;
        this.type = type;
        this.unit = unit;
        this.maxNum = maxNum;
        this.checked = checked;
    }

    private String id;
    private String beginTime;
    private String endTime;
    /**
     * Integral and limit values are Strings, so any arithmetic needs parsing; an unparsable value
     * fails at that point, not here.
     */
    private String integral;
    private String iocPath;
    private String maxIntegral;
    private String name;
    private String type;
    private String unit;
    /**
     * The only boolean data field; its getter is isChecked, following the boolean getter
     * convention.
     */
    private boolean checked;
    private String maxNum;
    /**
     * Not set by the constructor, so every new instance starts at 0 until setHight is called.
     */
    private int hight = 0; //0 默认高度 列表高度

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getHight() {
        return hight;
    }

    public String getId() {
        return id;
    }

    public String getIntegral() {
        return integral;
    }

    public String getIocPath() {
        return iocPath;
    }

    public String getMaxIntegral() {
        return maxIntegral;
    }

    public String getMaxNum() {
        return maxNum;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setHight(int hight) {
        this.hight = hight;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public void setIocPath(String iocPath) {
        this.iocPath = iocPath;
    }

    public void setMaxIntegral(String maxIntegral) {
        this.maxIntegral = maxIntegral;
    }

    public void setMaxNum(String maxNum) {
        this.maxNum = maxNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
