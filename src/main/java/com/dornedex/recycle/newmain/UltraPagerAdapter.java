/*
 * Pages through a list of banners, each page an image inside a LinearLayout. instantiateItem
 * inflates a page, loads its image, stores the position as the page's view id and adds it to the
 * container. A click reads that id back to pick the banner and opens BaseWebActivity with the
 * banner's detail URL under the "url" extra. destroyItem removes the same view.
 */
package com.dornedex.recycle.newmain;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.activity.BaseWebActivity;
import com.dornedex.recycle.image.ImageLoaderUtil;
import com.dornedex.recycle.bean.BannerEntity;

import java.util.List;

public class UltraPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private List<BannerEntity> bannerEntities;
    private LayoutInflater mInflater;
    private Context context;

    public UltraPagerAdapter(Context context,List<BannerEntity> bannerEntities) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.bannerEntities = bannerEntities;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 删除页卡
        container.removeView((LinearLayout)object);
    }

    @Override
    public int getCount() {
        // Returns the list size, or 0 for an empty list.
        return bannerEntities.size()>0 ? bannerEntities.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.layout_banner_child,container,false);
        ImageView iv = (ImageView)ll.findViewById(R.id.iv_banner);
        ImageLoaderUtil.display(iv,bannerEntities.get(position).getImageUrl());
        // 页面位置存为 id，点击时据此取出对应的 banner
        ll.setId(position);
        container.addView(ll);
        ll.setOnClickListener(this);
        return ll;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The LinearLayout returned by instantiateItem is its own key object, so page and view
        // match by identity.
        return view == object;
    }

    @Override
    public void onClick(View v) {
        // The view id was set to the page position in instantiateItem.
        int position = v.getId();
        startWebActivity(bannerEntities.get(position).getDetailUrl());
    }

    private void startWebActivity(String url) {
        Intent intent = new Intent(context,BaseWebActivity.class);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }
}
