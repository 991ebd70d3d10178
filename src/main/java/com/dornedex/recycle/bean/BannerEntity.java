/*
 * Holds one banner entry: a picture, a jump target, a share link, an id and a title, all as
 * Strings.
 */
package com.dornedex.recycle.bean;

public class BannerEntity {

    /**
     * 跳转地址
     */
    private String detailUrl;

    private String id;
    /**
     * 图片地址
     */
    private String imageUrl;

    /**
     * 是否是广告
     */
    private String isAd;

    private String shareUrl;

    private String title;

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIsAd() {
        return isAd;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsAd(String isAd) {
        this.isAd = isAd;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
