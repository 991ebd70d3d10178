/*
 * Plain data holder for one news item under the News type: String fields for ids, URLs, source,
 * time, title, isAd and collected, a list of ImageEntity and an int mediatype, each with a getter
 * and setter and no other logic. isAd and collected are Strings rather than booleans, so any check
 * on them must compare their text.
 */
package com.dornedex.recycle.bean;

import java.util.List;

public class NewsEntity implements News {

    private String detailUrl;

    /**
     * The setter stores the caller's list reference and the getter returns that same reference, so
     * a change made through either side shows up on the other.
     */
    private List<ImageEntity> image;
    private String isAd;
    private String newsId;
    private String shareUrl;
    private String showType;
    private String source;
    private String sourceUrl;

   private String t;
    private String time;
    private String title;
    private String collected;
    /**
     * The only primitive field: it reads 0 until set, while every String field reads null.
     */
    private int mediatype;

    public String getCollected() {
        return collected;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public List<ImageEntity> getImage() {
        return image;
    }

    public String getIsAd() {
        return isAd;
    }

    public int getMediatype() {
        return mediatype;
    }

    public String getNewsId() {
        return newsId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShowType() {
        return showType;
    }

    public String getSource() {
        return source;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getT() {
        return t;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setCollected(String collected) {
        this.collected = collected;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setImage(List<ImageEntity> image) {
        this.image = image;
    }

    public void setIsAd(String isAd) {
        this.isAd = isAd;
    }

    public void setMediatype(int mediatype) {
        this.mediatype = mediatype;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }




}
