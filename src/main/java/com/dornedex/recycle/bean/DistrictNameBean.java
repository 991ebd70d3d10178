/*
 * Holds one zone record: numeric id, level, parentid and orderIndex, plus the zonename text. The
 * int fields read 0 and zonename null until their setters are called.
 */
package com.dornedex.recycle.bean;

public class DistrictNameBean {

    private int id;

    private int level;

    private int orderIndex;

    private int parentid;

    private String zonename;

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public int getParentid() {
        return parentid;
    }

    public String getZonename() {
        return zonename;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public void setZonename(String zonename) {
        this.zonename = zonename;
    }
}
