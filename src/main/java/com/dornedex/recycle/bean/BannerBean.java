/*
 * Read-only holder for a banner's image path, title and link target; there are no setters.
 */
package com.dornedex.recycle.bean;

/**
 * 首页轮播图、图片资讯
 */
public class BannerBean {

    /**
     * 图片地址
     */
    private String articleImgPath;

    private String title;

    /**
     * 跳转地址
     */
    private String url;

    public String getArticleImgPath() {
        return articleImgPath;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
