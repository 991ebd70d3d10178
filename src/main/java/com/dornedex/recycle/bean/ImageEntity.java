/*
 * Holds a content string and two image strings, limage and simage.
 */
package com.dornedex.recycle.bean;

public class ImageEntity {

    /**
     * The fields are public as well as having accessors, so they can be read and written directly.
     */
    public String content;

    public String limage;

    public String simage;

    public String getContent() {
        return content;
    }

    public String getLimage() {
        return limage;
    }

    public String getSimage() {
        return simage;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLimage(String limage) {
        this.limage = limage;
    }

    public void setSimage(String simage) {
        this.simage = simage;
    }
}
