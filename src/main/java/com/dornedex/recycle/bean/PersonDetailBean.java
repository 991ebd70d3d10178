/*
 * Four-string data holder: the no-arg constructor supports filling it field by field, and the full
 * constructor sets id, appraisalTime, content and value at once. Nothing is validated, so any of
 * them may be null.
 */
package com.dornedex.recycle.bean;

/**
 * 个人评价
 */
public class PersonDetailBean {

    /**
     * Leaves every field null; set values through the setters afterwards.
     */
    public PersonDetailBean(){};
    public PersonDetailBean(String id, String appraisalTime, String content, String value){
        this.id = id;
        this.appraisalTime = appraisalTime;
        this.content = content;
        this.value = value;
    }
    private String id;
    private String appraisalTime;
    private String content;
    /**
     * Kept as text; any numeric use must parse it.
     */
    private String value;

    public String getAppraisalTime() {
        return appraisalTime;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public void setAppraisalTime(String appraisalTime) {
        this.appraisalTime = appraisalTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
