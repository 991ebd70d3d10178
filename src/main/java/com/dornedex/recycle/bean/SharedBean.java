/*
 * Mutable holder for share content: title, text, link url and image path. Each has a plain getter
 * and setter with no checks, so any field stays null until it is set.
 */
package com.dornedex.recycle.bean;

/**
 * 分享内容
 */
public class SharedBean {
    private String title;
    private String content;
    private String url;
    private String imgPath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
