/*
 * Groups a banner list and a news list under the News type.
 */
package com.dornedex.recycle.bean;

import java.util.List;

public class NewsListEntity implements News {

    private List<BannerEntity> bannerList;
    private List<NewsEntity> newsList;

    /**
     * The fields are typed, but the accessors use raw List, so callers must cast the elements to
     * BannerEntity or NewsEntity themselves.
     */
    public List getBannerList() {
        return bannerList;
    }

    public List getNewsList() {
        return newsList;
    }

    public void setBannerList(List bannerList) {
        this.bannerList = bannerList;
    }

    public void setNewsList(List newsList) {
        this.newsList = newsList;
    }


}
