/*
 * Shows a list of news rows, choosing one of eight row layouts for each item from its show type,
 * ad flag and image count. The banner list is read once from the first item when the adapter is
 * built. getView asks getItemViewType for the row's type and hands the row to the matching init
 * method. Each init method reuses or inflates its layout, keeps a holder as the view's tag, and
 * fills it from the NewsEntity at that position. Row 0 becomes a paging banner backed by
 * UltraPagerAdapter when banners exist.
 */
package com.dornedex.recycle.newmain;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.image.ImageLoaderUtil;
import com.dornedex.recycle.bean.BannerEntity;
import com.dornedex.recycle.bean.NewsListEntity;
import com.dornedex.recycle.bean.News;
import com.dornedex.recycle.bean.NewsEntity;
import com.dornedex.recycle.util.TimeFormatter;
import com.dornedex.recycle.view.TjListItemActionBar;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a ListView of news rows that picks one of several row layouts per item. When the
 * first item is a NewsListEntity with banners, row 0 shows them as a paging banner.
 */
public class NewsListAdapter extends BaseAdapter {

    /**
     * ListView keeps one recycle pool per type value, so every value returned here must lie in 0
     * to VIEW_TYPE_COUNT - 1.
     */
    private final int VIEW_TYPE_NEWS_NORMAL = 0;
    private final int VIEW_TYPE_NEWS_NO_PICTURE = 1;
    private final int VIEW_TYPE_NEWS_BIG_F = 2;
    private final int VIEW_TYPE_NEWS_BIG_D = 3;
    private final int VIEW_TYPE_PICTURE_NEWS = 4;
    private final int VIEW_TYPE_BANNER = 5;
    private final int VIEW_TYPE_TIP = 7;
    public final int VIEW_TYPE_AD = 8;
    /**
     * Must stay above the largest type value (8), because ListView rejects a type equal to or
     * above this count.
     */
    private final int VIEW_TYPE_COUNT = 9;
    /**
     * Starts empty so the banner checks in getItemViewType and initBanner work when the first item
     * is not a NewsListEntity.
     */
    private List<BannerEntity> bannerEntities = new ArrayList<>();
    // 数据源
    protected List<News> mItems;
    private LayoutInflater mInflater;
    private Context mContext;

    // 构造
    public NewsListAdapter(List<News> data, Context context) {
        super();
        mContext = context;
        mItems = data;
        mInflater = LayoutInflater.from(context);
        // Calls size() on the list straight away, so the list passed in must not be null.
        if (mItems.size() > 0 && mItems.get(0) instanceof NewsListEntity) {
            bannerEntities = ((NewsListEntity) mItems.get(0)).getBannerList();
        }
    }

    @Override
    public int getCount() {
        // Returns the list size, or 0 for an empty list.
        return mItems.size() > 0 ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when the list is empty; otherwise an out-of-range position throws from
        // List.get.
        return mItems.size() > 0 ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 根据类型加载不同的布局
     */
    @Override
    public int getItemViewType(int position) {
        int itemViewType = VIEW_TYPE_NEWS_NORMAL;
        // Uses the banner list taken in the constructor, so later changes to item 0 do not change
        // whether row 0 is a banner.
        if (position == 0 && bannerEntities.size() > 0) {
            itemViewType = VIEW_TYPE_BANNER;
        } else {
            // Every row that is not the banner must hold a NewsEntity, or this cast throws
            // ClassCastException.
            NewsEntity entity = (NewsEntity) mItems.get(position);
            // A refresh tip is checked first, so it wins over the ad flag and the show type.
            if ("refresh_tip".equals(entity.getShowType())) {
                itemViewType = VIEW_TYPE_TIP;
            } else if ("true".equals(entity.getIsAd()) && entity.getImage() != null && entity.getImage().size() > 0) {
                itemViewType = VIEW_TYPE_AD;
            } else {
                // A null image list counts as zero images.
                int imageCount = entity.getImage() == null ? 0 : entity.getImage().size();
                // The two big-image types need at least one image; without one the row has no picture.
                if ("bbigImage".equals(entity.getShowType()) && imageCount > 0) {
                    itemViewType = VIEW_TYPE_NEWS_BIG_D;
                } else if ("fbigImage".equals(entity.getShowType()) && imageCount > 0) {
                    itemViewType = VIEW_TYPE_NEWS_BIG_F;
                } else if ("3Image".equals(entity.getShowType())) {
                    if (imageCount > 2) {
                        itemViewType = VIEW_TYPE_PICTURE_NEWS;
                    } else if (imageCount <= 0) {
                        itemViewType = VIEW_TYPE_NEWS_NO_PICTURE;
                    }
                } else {
                    // Any other show type with images stays normal, so every normal row has at
                    // least one image.
                    if (imageCount == 0) {
                        itemViewType = VIEW_TYPE_NEWS_NO_PICTURE;
                    }
                }
            }
        }
        return itemViewType;
    }

    // 获得数据源
    public List<News> getItems() {
        return mItems;
    }

    /**
     * dp转换成px
     */
    private float getUnitDip(int dip) {
        // Converts dp using the screen density; for example, 3 dp at density 2.0 gives 6.0 px.
        Resources r = mContext.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
    }

    private View initNewsNormal(View convertView, ViewGroup parent, int position) {
        NewsListAdapter.NormalViewHolder normal = null;
        // ListView only passes back a convertView from the same type pool, so the tag cast in the
        // else branch matches the holder made here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.rv_item_news_nomal, parent, false);
            normal = new NewsListAdapter.NormalViewHolder(convertView);
            convertView.setTag(normal);
        } else {
            normal = (NewsListAdapter.NormalViewHolder) convertView.getTag();
        }
        NewsEntity newsEntity = (NewsEntity) mItems.get(position);
        normal.titleView.setText(newsEntity.getTitle());
        normal.actionBar.setNewsInfo(newsEntity.getSource(), TimeFormatter.format(newsEntity.getTime()), Boolean.valueOf(newsEntity.getIsAd()));
        // Depends on getItemViewType sending a row here only when it has at least one image.
        ImageLoaderUtil.display(normal.image, newsEntity.getImage().get(0).getSimage());
        return convertView;
    }

    private View initPictureNews(View convertView, ViewGroup parent, int position) {
        NewsListAdapter.PictureNewsViewHolder picture = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.rv_item_picturenews, parent, false);
            picture = new NewsListAdapter.PictureNewsViewHolder(convertView);
            convertView.setTag(picture);
        } else {
            picture = (NewsListAdapter.PictureNewsViewHolder) convertView.getTag();
        }
        NewsEntity pictureNewsEntity = (NewsEntity) mItems.get(position);
        picture.titleView.setText(pictureNewsEntity.getTitle());
        picture.actionBar.setNewsInfo(pictureNewsEntity.getSource(), TimeFormatter.format(pictureNewsEntity.getTime()), Boolean.valueOf(pictureNewsEntity.getIsAd()));
        // A row reaches this type only with more than two images, so indexes 0 to 2 exist.
        ImageLoaderUtil.display(picture.icon1, pictureNewsEntity.getImage().get(0).getSimage());
        ImageLoaderUtil.display(picture.icon2, pictureNewsEntity.getImage().get(1).getSimage());
        ImageLoaderUtil.display(picture.icon3, pictureNewsEntity.getImage().get(2).getSimage());
        return convertView;
    }

    private View initNewsBigF(View convertView, ViewGroup parent, int position) {
        NewsListAdapter.BigImageFViewHolder bigImageFViewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.rv_item_news_bigimage_f, parent, false);
            bigImageFViewHolder = new NewsListAdapter.BigImageFViewHolder(convertView);
            convertView.setTag(bigImageFViewHolder);
        } else {
            bigImageFViewHolder = (NewsListAdapter.BigImageFViewHolder) convertView.getTag();
        }
        NewsEntity bigImageFNewsEntity = (NewsEntity) mItems.get(position);
        bigImageFViewHolder.titleView.setText(bigImageFNewsEntity.getTitle());
        bigImageFViewHolder.actionBar.setNewsInfo(bigImageFNewsEntity.getSource(), TimeFormatter.format(bigImageFNewsEntity.getTime()), Boolean.valueOf(bigImageFNewsEntity.getIsAd()));
        // The "fbigImage" type requires imageCount > 0, so image 0 exists.
        ImageLoaderUtil.display(bigImageFViewHolder.image, bigImageFNewsEntity.getImage().get(0).getSimage());
        return convertView;
    }

    private View initNewsBigD(View convertView, ViewGroup parent, int position) {
        NewsListAdapter.BigImageDViewHolder bigImageDViewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.rv_item_news_bigimage_d, parent, false);
            bigImageDViewHolder = new NewsListAdapter.BigImageDViewHolder(convertView);
            convertView.setTag(bigImageDViewHolder);
        } else {
            bigImageDViewHolder = (NewsListAdapter.BigImageDViewHolder) convertView.getTag();
        }
        NewsEntity bigImageDNewsEntity = (NewsEntity) mItems.get(position);
        bigImageDViewHolder.titleView.setText(bigImageDNewsEntity.getTitle());
        bigImageDViewHolder.actionBar.setNewsInfo(bigImageDNewsEntity.getSource(), TimeFormatter.format(bigImageDNewsEntity.getTime()), Boolean.valueOf(bigImageDNewsEntity.getIsAd()));
        // The "bbigImage" type requires imageCount > 0, so image 0 exists.
        ImageLoaderUtil.display(bigImageDViewHolder.image, bigImageDNewsEntity.getImage().get(0).getSimage());
        return convertView;
    }

    private View initBanner(View convertView, ViewGroup parent) {
        NewsListAdapter.BannerViewHolder bannerViewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.rv_item_banner, parent, false);
            bannerViewHolder = new NewsListAdapter.BannerViewHolder(convertView);
            convertView.setTag(bannerViewHolder);
        } else {
            bannerViewHolder = (NewsListAdapter.BannerViewHolder) convertView.getTag();
        }
        // Each bind of the banner row builds a new UltraPagerAdapter over the same banner list.
        bannerViewHolder.viewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        UltraPagerAdapter adapter = new UltraPagerAdapter(mContext, bannerEntities);
        bannerViewHolder.viewPager.setAdapter(adapter);
        // The indicator, looping and auto-scroll every 2000 ms are turned on only when there are
        // two or more banners; a single banner does not loop.
        if (bannerEntities.size() > 1) {
            bannerViewHolder.viewPager.initIndicator();
            bannerViewHolder.viewPager.getIndicator()
                    .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                    .setFocusColor(Color.GREEN)
                    .setNormalColor(Color.WHITE)
                    .setMargin(0, 0, 0, (int) getUnitDip(3))
                    .setRadius((int) getUnitDip(3))
                    .setGravity(Gravity.CENTER | Gravity.BOTTOM).build();
            bannerViewHolder.viewPager.setInfiniteLoop(true);
            bannerViewHolder.viewPager.setAutoScroll(2000);
        } else {
            bannerViewHolder.viewPager.setInfiniteLoop(false);
        }
        return convertView;
    }

    private View initTip(View convertView, ViewGroup parent, int position) {
        NewsListAdapter.TipViewHolder tipViewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_tip, parent, false);
            tipViewHolder = new NewsListAdapter.TipViewHolder(convertView);
            convertView.setTag(tipViewHolder);
        } else {
            tipViewHolder = (NewsListAdapter.TipViewHolder) convertView.getTag();
        }
        NewsEntity newsEntity = (NewsEntity) mItems.get(position);
        // A tip row shows the entity's title as its message.
        tipViewHolder.tipText.setText(newsEntity.getTitle());
        return convertView;
    }

    private View initNoPictureNews(View convertView, ViewGroup parent, int position) {
        NewsListAdapter.NoPictureViewHolder noPictureViewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.rv_item_news_nopicturel, parent, false);
            noPictureViewHolder = new NewsListAdapter.NoPictureViewHolder(convertView);
            convertView.setTag(noPictureViewHolder);
        } else {
            noPictureViewHolder = (NewsListAdapter.NoPictureViewHolder) convertView.getTag();
        }
        NewsEntity newsEntity = (NewsEntity) mItems.get(position);
        noPictureViewHolder.titleView.setText(newsEntity.getTitle());
        // Boolean.valueOf gives true only for "true" in any letter case, and false for null or any
        // other text.
        noPictureViewHolder.actionBar.setNewsInfo(newsEntity.getSource(), TimeFormatter.format(newsEntity.getTime()), Boolean.valueOf(newsEntity.getIsAd()));
        return convertView;
    }

    private View initAD(View convertView, ViewGroup parent, int position) {
        // An ad uses the normal layout, but its own type value keeps its views in a separate
        // recycle pool.
        return initNewsNormal(convertView, parent, position);
    }

    // 生成View
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        // Each case hands the row to the init method for the layout chosen by getItemViewType.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_NEWS_NORMAL:
                result = initNewsNormal(convertView, parent, position);
                break;
            case VIEW_TYPE_NEWS_NO_PICTURE:
                result = initNoPictureNews(convertView, parent, position);
                break;
            case VIEW_TYPE_NEWS_BIG_F:
                result = initNewsBigF(convertView, parent, position);
                break;
            case VIEW_TYPE_NEWS_BIG_D:
                result = initNewsBigD(convertView, parent, position);
                break;
            case VIEW_TYPE_PICTURE_NEWS:
                result = initPictureNews(convertView, parent, position);
                break;
            case VIEW_TYPE_BANNER:
                result = initBanner(convertView, parent);
                break;
            case VIEW_TYPE_TIP:
                result = initTip(convertView, parent, position);
                break;
            case VIEW_TYPE_AD:
                result = initAD(convertView, parent, position);
                break;
            default:
                // getItemViewType returns only the values in the cases above, so this branch is a
                // fallback to the normal layout.
                result = initNewsNormal(convertView, parent, position);
                break;
        }
        return result;
    }

    /**
     * getViewTypeCount 返回item的类型总个数
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Each holder looks up its child views once when the layout is inflated, and the adapter then
     * reads them from the view's tag.
     */
    static class NoPictureViewHolder {
        TextView titleView;
        TjListItemActionBar actionBar;

        public NoPictureViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_title);
            actionBar = (TjListItemActionBar) view.findViewById(R.id.toolbar);
        }
    }

    static class NormalViewHolder {
        TextView titleView;
        ImageView image;
        TjListItemActionBar actionBar;

        public NormalViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_title);
            image = (ImageView) view.findViewById(R.id.iv_news);
            actionBar = (TjListItemActionBar) view.findViewById(R.id.toolbar);
        }
    }

    static class BannerViewHolder {
        /**
         * Found by the id R.id.ultra_viewpager in the inflated banner layout.
         */
        UltraViewPager viewPager;

        public BannerViewHolder(View view) {
            viewPager = (UltraViewPager) view.findViewById(R.id.ultra_viewpager);
        }
    }

    static class BigImageFViewHolder {
        TextView titleView;
        ImageView image;
        TjListItemActionBar actionBar;

        public BigImageFViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_title);
            image = (ImageView) view.findViewById(R.id.iv_news);
            actionBar = (TjListItemActionBar) view.findViewById(R.id.toolbar);
        }
    }

    static class BigImageDViewHolder {
        TextView titleView;
        ImageView image;
        TjListItemActionBar actionBar;

        public BigImageDViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_title);
            image = (ImageView) view.findViewById(R.id.iv_news);
            actionBar = (TjListItemActionBar) view.findViewById(R.id.toolbar);
        }
    }

    static class PictureNewsViewHolder {

        TextView titleView;
        TjListItemActionBar actionBar;
        ImageView icon1;
        ImageView icon2;
        ImageView icon3;

        public PictureNewsViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_title);
            actionBar = (TjListItemActionBar) view.findViewById(R.id.toolbar);
            icon1 = (ImageView) view.findViewById(R.id.icon1);
            icon2 = (ImageView) view.findViewById(R.id.icon2);
            icon3 = (ImageView) view.findViewById(R.id.icon3);
        }
    }

    static class TipViewHolder {

        TextView tipText;

        public TipViewHolder(View view) {
            tipText = (TextView) view.findViewById(R.id.tv_tip);
        }

    }

}
