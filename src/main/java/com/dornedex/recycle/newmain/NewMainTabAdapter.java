/*
 * A ListView adapter for the main tab, with seven row types. The constructor scans the DisplayItem
 * list once and copies the banner, resource-type, hot-activity and information lists out of their
 * wrappers into fields. getItemViewType gives positions 0 to 5 fixed meanings, checked against
 * those lists or a RecycleCrumb show type, and treats every later position as a peripheral-service
 * row. getView sends each type to an init method that reuses the holder stored in the convert
 * view's tag. The nested pagers and list get their adapters on a row view's first bind and are
 * only notified after that.
 */
package com.dornedex.recycle.newmain;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.dornedex.recycle.image.ImageLoaderUtil;
import com.dornedex.recycle.bean.BannerBean;
import com.dornedex.recycle.bean.HotActivityBean;
import com.dornedex.recycle.bean.PeripheralServiceBean;
import com.dornedex.recycle.util.LogUtil;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.List;

public class NewMainTabAdapter extends BaseAdapter {

	private static final String TAG = "NewMainTabAdapter";

	/**
	 * Must stay equal to the number of type constants (0 to 6), because the ListView needs every
	 * getItemViewType value to be in [0, count).
	 */
	private final int VIEW_TYPE_TOTAL = 7;
	//轮播图
	public final int NEWS_BANNER = 0;
	//资源图标
	public final int RECYCLE_TYPE_ICON = 1;
	//热活标题
	public static final int HOT_ACTIVITY_TIP = 2;
	//热活列表
	public final int HOT_ACTIVITY_LIST = 3;
	//图片
	public final int INFORMATION_IMAGE = 4;
	//附加服务标题
	public static final int PERIPHERAL_SERVICE_TIP = 5;
	//上门服务列表
	public final int PERIPHERAL_SERVICE_LIST = 6;


	private LayoutInflater mInflater;
	/**
	 * The rows in display order; getItemViewType reads meaning from position, so wrappers must sit
	 * at the positions it expects.
	 */
	private List<DisplayItem> mItems;

	private Context mContext;

	/**
	 * This and the three lists below are filled only by init; each stays null if mItems has no
	 * wrapper of that kind.
	 */
	private List<BannerBean> mBanners;


	private List<GridView> mRecycleTypes;

	private List<HotActivityBean> mHotActivities;

	private List<BannerBean> mInformations;

	/**
	 * The MHotActAdapter created most recently; later binds of a hot-activity row notify this
	 * instance.
	 */
	private MHotActAdapter mHotActAdapter;

	/**
	 * Supplies the page listener for the resource-type pager; the two-argument constructor leaves
	 * it null.
	 */
	private NewMainTabFragment fragment;


	public NewMainTabAdapter(List<DisplayItem> items, Context context) {
		this(items, context, null);
	}

	public NewMainTabAdapter(List<DisplayItem> items, Context context, NewMainTabFragment newMainTabFragment) {
		mItems = items;
		mContext = context;
		this.fragment = newMainTabFragment;
		mInflater = LayoutInflater.from(context);
		init();
	}

	private float getUnitDip(int dis) {
		// Converts dip to pixels with the display density; for example, 3 dip at density 2.0 gives
		// 6.0 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dis, mContext.getResources().getDisplayMetrics());
	}

	private void init() {

		// If several wrappers of the same kind appear, the last one wins.
		for (DisplayItem item : mItems) {
			//轮播图
			if (item instanceof MainBanners) {
				mBanners = ((MainBanners) item).getItems();
			}
			//资源分类
			else if (item instanceof MainRecycleTypes) {
				mRecycleTypes = ((MainRecycleTypes) item).getItems();
			}
			//热活动
			else if (item instanceof MainHotActivities) {
				mHotActivities = ((MainHotActivities) item).getItems();
			}
			//图片资讯
			else if (item instanceof MainInformation) {
				mInformations = ((MainInformation) item).getItems();
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_TOTAL;
	}

	@Override
	public int getCount() {
		return mItems.size() > 0 ? mItems.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {

		// Positions that fail their check fall through to the else branch; for example, position 0
		// with an empty banner list becomes PERIPHERAL_SERVICE_LIST.
		int itemViewType = RECYCLE_TYPE_ICON;
		DisplayItem displayItem;

		//轮播图
		if (position == 0 && mBanners.size() > 0) {
			itemViewType = NEWS_BANNER;
		}
		//分类图标
		else if (position == 1 && mRecycleTypes.size() > 0) {
			itemViewType = RECYCLE_TYPE_ICON;
		}
		//热活标题
		else if (position == 2) {
			// Position 2 is the hot-activity header only when it holds a RecycleCrumb whose show
			// type equals HOT_ACTIVITY_TIP (2); any other item there renders as a service row.
			displayItem = mItems.get(position);
			itemViewType = PERIPHERAL_SERVICE_LIST;
			if (displayItem instanceof RecycleCrumb) {
				switch (((RecycleCrumb) displayItem).getShowType()) {
					case HOT_ACTIVITY_TIP:
						itemViewType = HOT_ACTIVITY_TIP;
						break;
					default:
				}
			}
		}
		//热活动
		else if (position == 3 && mHotActivities.size() > 0) {
			itemViewType = HOT_ACTIVITY_LIST;
		} else if (position == 4 && mInformations.size() > 0) {
			itemViewType = INFORMATION_IMAGE;
		} else if (position == 5) {
			// Position 5 becomes the service header only for a RecycleCrumb with show type
			// PERIPHERAL_SERVICE_TIP (5).
			displayItem = mItems.get(position);
			itemViewType = PERIPHERAL_SERVICE_LIST;
			if (displayItem instanceof RecycleCrumb) {
				switch (((RecycleCrumb) displayItem).getShowType()) {
					case PERIPHERAL_SERVICE_TIP:
						itemViewType = PERIPHERAL_SERVICE_TIP;
						break;
					default:
				}
			}
		} else {
			// Positions 6 and above are always service-list rows.
			itemViewType = PERIPHERAL_SERVICE_LIST;
		}
		return itemViewType;

	}

	@Override
	public Object getItem(int position) {
		return mItems.size() > 0 ? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Each case returns a row built for that type, and the ListView only offers a convertView
		// of the same type, so the tag casts in the init methods match.
		int type = getItemViewType(position);
		switch (type) {
			case RECYCLE_TYPE_ICON:
				view = initRecycleType(convertView, parent);
				break;
			case NEWS_BANNER:
				view = initBanner(convertView, parent);
				break;
			case HOT_ACTIVITY_TIP:
				view = initHotActivitiesTip(convertView, parent);
				break;
			case HOT_ACTIVITY_LIST:
				view = initHotActivitiesList(convertView, parent);
				break;
			case INFORMATION_IMAGE:
				view = initInformation(convertView, parent, position);
				break;
			case PERIPHERAL_SERVICE_TIP:
				view = initPeripheralTip(convertView, parent);
				break;
			case PERIPHERAL_SERVICE_LIST:
				view = initPeripheralList(convertView, parent, position);
				break;
			default:
				view = initPeripheralList(convertView,parent,position);
				break;
		}
		return view;
	}

	private View initPeripheralList(View convertView, ViewGroup parent, int position) {
		PeripheralListHolder holder;
		if (convertView == null) {
			holder = new PeripheralListHolder(mContext, parent);
			convertView = holder.getItemView();
			convertView.setTag(holder);
		} else {
			holder = (PeripheralListHolder) convertView.getTag();
		}
		// Rows whose item is not a MainPeripheralServices are not rebound, so a recycled view
		// keeps its earlier text and image.
		if (mItems.get(position) instanceof MainPeripheralServices) {
			MainPeripheralServices item = (MainPeripheralServices) mItems.get(position);
			PeripheralServiceBean bean = item.getBean();
			holder.titleView.setText(bean.getTitle());
			holder.contentView.setText(bean.getContent());
			holder.feeView.setText(bean.getFee());
			holder.serviceTypeView.setText(bean.getServiceType());
			holder.distanceView.setText(bean.getDistance());
			ImageLoaderUtil.display(holder.imageView, bean.getImgPath());
		}
		return convertView;
	}

	private View initPeripheralTip(View convertView, ViewGroup parent) {
		MPeripheralTipViewHolder holder;
		if (convertView == null) {
			holder = new MPeripheralTipViewHolder(mContext, parent);
			convertView = holder.getItemView();
			convertView.setTag(holder);
		} else {
			holder = (MPeripheralTipViewHolder) convertView.getTag();
		}
		// The "more" link depends on the information list holding more than 5 entries; 6 shows it,
		// 5 hides it.
		if (mInformations.size() > 5) {
			holder.moreService_ll.setVisibility(View.VISIBLE);
		} else {
			holder.moreService_ll.setVisibility(View.GONE);
		}
		return convertView;
	}

	private View initInformation(View convertView, ViewGroup parent, int postion) {
		InformationHolder informationHolder;
		if (convertView == null) {
			// The holder is given the information list when the row is first created.
			informationHolder = new InformationHolder(mContext, parent, mInformations);
			convertView = informationHolder.getItemView();
			convertView.setTag(informationHolder);
		} else {
			informationHolder = (InformationHolder) convertView.getTag();
		}
		// One to three entries fill that many image views and hide the rest; four or more fill all
		// four from the first four entries, and any extra entries are not shown.
		if (mInformations.size() == 1) {
			ImageLoaderUtil.display(informationHolder.imageView1, mInformations.get(0).getArticleImgPath());
			informationHolder.imageView2.setVisibility(View.GONE);
			informationHolder.imageView3.setVisibility(View.GONE);
			informationHolder.imageView4.setVisibility(View.GONE);
		}
		else if (mInformations.size() == 2) {
			ImageLoaderUtil.display(informationHolder.imageView1, mInformations.get(0).getArticleImgPath());
			ImageLoaderUtil.display(informationHolder.imageView2, mInformations.get(1).getArticleImgPath());
			informationHolder.imageView3.setVisibility(View.GONE);
			informationHolder.imageView4.setVisibility(View.GONE);
		} else if (mInformations.size() == 3) {
			ImageLoaderUtil.display(informationHolder.imageView1, mInformations.get(0).getArticleImgPath());
			ImageLoaderUtil.display(informationHolder.imageView2, mInformations.get(1).getArticleImgPath());
			ImageLoaderUtil.display(informationHolder.imageView3, mInformations.get(2).getArticleImgPath());
			informationHolder.imageView4.setVisibility(View.GONE);

		} else {
			ImageLoaderUtil.display(informationHolder.imageView1, mInformations.get(0).getArticleImgPath());
			ImageLoaderUtil.display(informationHolder.imageView2, mInformations.get(1).getArticleImgPath());
			ImageLoaderUtil.display(informationHolder.imageView3, mInformations.get(2).getArticleImgPath());
			ImageLoaderUtil.display(informationHolder.imageView4, mInformations.get(3).getArticleImgPath());

		}
		return convertView;
	}

	private View initHotActivitiesList(View convertView, ViewGroup parent) {
		HotActivitiesHolder hotActivitiesHolder;
		if (convertView == null) {
			hotActivitiesHolder = new HotActivitiesHolder(mContext, parent, mHotActivities);
			convertView = hotActivitiesHolder.getItemView();
			convertView.setTag(hotActivitiesHolder);
		} else {
			hotActivitiesHolder = (HotActivitiesHolder) convertView.getTag();
		}
		// Each row view gets its inner adapter at its first bind; later binds only notify it.
		if (hotActivitiesHolder.listView.getAdapter() != null) {
			// This notifies the adapter created last, which is the one this row holds as long as
			// only one hot-activity row has been created.
			mHotActAdapter.notifyDataSetChanged();
		} else {
			mHotActAdapter = new MHotActAdapter(mContext, mHotActivities);
			hotActivitiesHolder.listView.setAdapter(mHotActAdapter);
		}
		return convertView;
	}


	private View initHotActivitiesTip(View convertView, ViewGroup parent) {
		HotActivityTipHolder hotActivityTipHolder;
		if (convertView == null) {
			hotActivityTipHolder = new HotActivityTipHolder(mContext, parent);
			convertView = hotActivityTipHolder.getItemView();
			convertView.setTag(hotActivityTipHolder);
		} else {
			hotActivityTipHolder = (HotActivityTipHolder) convertView.getTag();
		}

		// The header row shows no data, so a reused view is returned as it is.
		return convertView;
	}

	private View initBanner(View convertView, ViewGroup parent) {

		MBannerViewHolder holder;
		if (convertView == null) {
			holder = new MBannerViewHolder(mContext, parent);
			convertView = holder.getItemView();
			convertView.setTag(holder);
		} else {
			holder = (MBannerViewHolder) convertView.getTag();
		}

		// The first bind of a row view sets up the pager once; later binds only call
		// notifyDataSetChanged on the adapter already attached.
		if (holder.ultraViewPager.getAdapter() != null) {

			holder.ultraViewPager.getAdapter().notifyDataSetChanged();
		} else {
			MUItraBinnerAdapter bannerAdapter = new MUItraBinnerAdapter(mContext, mBanners);

			holder.ultraViewPager.setAdapter(bannerAdapter);

			//设置滑动方向
			holder.ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
			//初始化指示器
			if (mBanners.size() > 1) {
				// With two or more banners, the pager gets an indicator, infinite looping and
				// auto-scroll every 2000 ms; a single banner gets none of these and does not loop.
				holder.ultraViewPager
						.initIndicator();
				//设置指示器的方向
				holder.ultraViewPager.getIndicator()
						.setOrientation(UltraViewPager.Orientation.HORIZONTAL)
						//设置焦点颜色
						.setFocusColor(Color.GREEN)
						//设置正常状态点的颜色
						.setNormalColor(Color.WHITE)
						//设置指示器的边距
						.setMargin(0, 0, 0, (int) getUnitDip(3))
						//设置指示器的半径
						.setRadius((int) getUnitDip(3))
						//设置指示器所在父控件中的位置
						.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
						.build();
				//设置是否循环
				holder.ultraViewPager.setInfiniteLoop(true);
				//2秒自动滚动
				holder.ultraViewPager.setAutoScroll(2000);
			} else {
				//设置是否循环
				holder.ultraViewPager.setInfiniteLoop(false);
			}

		}
		return convertView;
	}

	private View initRecycleType(View convertView, ViewGroup parent) {

		MRecycleTypeViewHolder holder;
		if (convertView == null) {
			holder = new MRecycleTypeViewHolder(mContext, parent);
			convertView = holder.getItemView();
			convertView.setTag(holder);
		} else {
			holder = (MRecycleTypeViewHolder) convertView.getTag();
		}
		// A new pager adapter is built on every bind but attached only when the pager has none
		// yet.
		RecycleTypePagerAdapter pagerAdapter = new RecycleTypePagerAdapter(mContext, mRecycleTypes);

		if (holder.ultraViewPager.getAdapter() != null) {

			holder.ultraViewPager.getAdapter().notifyDataSetChanged();

			LogUtil.info(TAG, "initRecycleType()----------->notifyDataSetChanged");
		} else {
			//设置滑动方向
			holder.ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
			holder.ultraViewPager.setAdapter(pagerAdapter);
			// Page changes are reported to the fragment's listener, which must be set, so this row
			// needs the three-argument constructor.
			holder.ultraViewPager.setOnPageChangeListener(fragment.changeListener);
			//不进行自动滚动
			holder.ultraViewPager.disableAutoScroll();
			// Resource-type pages neither loop nor auto-scroll, unlike the banner pager.
			holder.ultraViewPager.setInfiniteLoop(false);
			//初始化指示器
			if (mRecycleTypes.size() > 1) {
				// The indicator is added only when there are at least two GridView pages, with a 5
				// dip bottom margin and gray for unselected dots.
				holder.ultraViewPager
						.initIndicator();
				//设置指示器的方向
				holder.ultraViewPager.getIndicator()
						.setOrientation(UltraViewPager.Orientation.HORIZONTAL)
						//设置焦点颜色
						.setFocusColor(Color.GREEN)
						//设置正常状态点的颜色
						.setNormalColor(Color.GRAY)
						//设置指示器的半径
						.setRadius((int) getUnitDip(3))
						//设置指示器的边距
						.setMargin(0, 0, 0, (int) getUnitDip(5))
						//设置指示器所在父控件中的位置
						.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
						.build();

			}

		}
		return convertView;
	}


}
