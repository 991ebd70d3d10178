/*
 * Pairs an int type with either one PeripheralServiceBean or a raw List. Each constructor sets the
 * type and only one of the two payload fields, so the other stays null until its setter is called.
 */
package com.dornedex.recycle.bean;

import java.util.List;

public class IndexBean {
    private List list;
    private PeripheralServiceBean bean;

    public IndexBean(int type,PeripheralServiceBean bean){
        this.type = type;
        this.bean = bean;
    }

    public IndexBean(int type,List list){
        this.type = type;
        this.list = list;
    }

    public PeripheralServiceBean getBean() {
        return bean;
    }

    public List getList() {
        return list;
    }

    public int getType() {
        return type;
    }

    public void setBean(PeripheralServiceBean bean) {
        this.bean = bean;
    }

    public void setList(List list) {
        this.list = list;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Declared after the methods but assigned by both constructors; having no initializer, it
     * holds 0 only when nothing sets it.
     */
    private int type;
}
