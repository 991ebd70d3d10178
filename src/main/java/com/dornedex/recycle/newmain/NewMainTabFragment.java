/*
 * Builds the home tab as one pull-to-refresh list whose rows come from a chain of presenter
 * requests. loadData asks the presenter for one section by index. Each show callback adds that
 * section's rows to mItems and calls notifyDataSetChanged, which advances mCurrentRequest and
 * starts the next request, so a section is requested only after the previous callback. When the
 * counter reaches REQUEST_TOTAL, a handler message calls setAdapter, which builds the list adapter
 * once or refreshes it. Scrolling fades in the title bar, and taps on the scan button, grid types
 * or rows open the scanner, booking, web or list screens.
 */
package com.dornedex.recycle.newmain;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.zxing.CaptureActivity;
import com.dornedex.recycle.adapter.RecycleTypeGridAdapter;
import com.dornedex.recycle.activity.ActivityListActivity;
import com.dornedex.recycle.activity.BaseWebActivity;
import com.dornedex.recycle.activity.ClothesRecycleActivity;
import com.dornedex.recycle.activity.DialogActivity;
import com.dornedex.recycle.activity.RecoverNewYYActivity;
import com.dornedex.recycle.bean.BannerBean;
import com.dornedex.recycle.bean.ExpensivePriceBean;
import com.dornedex.recycle.bean.HotActivityBean;
import com.dornedex.recycle.bean.ParamObj;
import com.dornedex.recycle.bean.PeripheralServiceBean;
import com.dornedex.recycle.bean.RecycleTypeBean;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.LocationHelper;
import com.dornedex.recycle.util.LogUtil;
import com.dornedex.recycle.util.WeakActivityHandler;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.ui.base.BaseFragment;
import com.dornedex.recycle.ui.presenter.MainTabPresenter;
import com.dornedex.recycle.ui.presenter.MainTabPresenterImpl;
import com.dornedex.recycle.ui.view.MainTabView;
import com.umeng.analytics.MobclickAgent;
import com.widget.pulltofresh.PullToRefreshBase;
import com.widget.pulltofresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the MainTabView the presenter calls back into and as the list's scroll, refresh and
 * title-button listener. mItems, mCurrentRequest and mAdapter are the state shared by the request
 * chain and the list.
 */
public class NewMainTabFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2,
		View.OnClickListener, AbsListView.OnScrollListener, MainTabView {

	private static final String TAG = "NewMainTabFragment";
	private static final int PAGE_NO = 1;
	private static final int PAGE_SIZE = 10;
	private static final int mExpensiveType = 2;

	private static final int REFRESH_UI = 1;
	/**
	 * Number of show callbacks that must arrive before the list is built or refreshed. It also
	 * sizes mAdapters, one cached grid adapter per type page index.
	 */
	private static final int REQUEST_TOTAL = 5;
	private PullToRefreshListView mPullToRefresh_lv;
	/**
	 * Page number sent with the hot activity request; it stays 1 here, with PAGE_SIZE items per
	 * page.
	 */
	private int mPageSize = 1;
	private NewMainTabAdapter mAdapter;
	/**
	 * Rows of the home list in display order, filled in place; setAdapter builds mAdapter from
	 * this list.
	 */
	private List<DisplayItem> mItems = new ArrayList<DisplayItem>();

	/**
	 * Index of the request now in flight, from 0 for the banner to 4; notifyDataSetChanged
	 * advances it.
	 */
	private int mCurrentRequest = 0;
	private float mBannerImgHeight = 0;

	private MainTabPresenter mTabFragmentPresenter;
	/**
	 * 回收类型的分页数
	 */
	private int pageCount;
	/**
	 * 每屏幕显示的个数
	 */
	private int pageSize = 8;
	/**
	 * 分页点击下一页监听
	 */
	public TypesPageChangeListener changeListener = new TypesPageChangeListener();
	/**
	 * Set by pull to refresh; while true, the banner and type callbacks first drop the rows and
	 * types kept from earlier loads.
	 */
	private boolean isRefreshing = false;
	/**
	 * gridViewAdpater的适配器数组
	 */
	private RecycleTypeGridAdapter[] mAdapters = new RecycleTypeGridAdapter[REQUEST_TOTAL];
	/**
	 * recycleType的集合
	 */
	private List<RecycleTypeBean> mTypes = new ArrayList<RecycleTypeBean>();

	private Handler mHandler = new MainTabHandler(this);
	private RecycleTypeBean mRecycleTypeBean;

	/**
	 * Handles REFRESH_UI by calling setAdapter on the fragment it was made with; getActivity here
	 * returns that fragment, its WeakActivityHandler type parameter.
	 */
	private static class MainTabHandler extends WeakActivityHandler<NewMainTabFragment> {

		public MainTabHandler(NewMainTabFragment fragment) {
			super(fragment);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_UI:
				getActivity().setAdapter();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_new_main_tab;
	}

	/**
	 * The title bar starts hidden and transparent; setAlpha shows it and tints it as the list
	 * scrolls.
	 */
	@Override
	protected void initView(View view) {
		super.initView(view);
		initTitleView(view, "92回收");
		mHeadViewRoot.setVisibility(View.GONE);
		mRightBtn_ll.setVisibility(View.VISIBLE);
		mHeadContent_rl.setBackgroundColor(Color.TRANSPARENT);
		mRightBtn_iv.setImageDrawable(getResources().getDrawable(R.drawable.sy_icon_scan));
		mLeftComeBack_iv.setVisibility(View.GONE);
		mHeadBottomLine_ll.setVisibility(View.GONE);
		mPullToRefresh_lv = (PullToRefreshListView) findView(R.id.pull_to_refresh_lv);
	}

	@Override
	protected void setListener() {
		super.setListener();
		mRightBtn_ll.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		mTabFragmentPresenter = new MainTabPresenterImpl(mContext, this);
		// The view is made again when the tab is shown again: its new list loads all rows afresh.
		mItems.clear();
		mTypes.clear();
		mCurrentRequest = 0;
		mAdapter = null;
		loadData(mCurrentRequest);
	}

	/**
	 * 展现顶部的标题，会透明变色
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		View v = view.getChildAt(0);
		// With no child laid out there is no row height to measure, so nothing changes.
		if (v == null) {
			return;
		}

		// The fade is computed while item 1 is the first visible row; once it has scrolled away the
		// title shows fully.
		if (firstVisibleItem == 1) {
			mHeadContent_rl.setVisibility(View.VISIBLE);
			// How far the top row has scrolled above the list top, in pixels. Example: a row
			// height of 300 and a top of -150 give 150/300 = 0.5, so alpha 127.
			int listTop = -v.getTop();
			mBannerImgHeight = v.getHeight();
			if (listTop <= 0) {
				setAlpha(0);
			} else if ((listTop > 0) && (listTop <= mBannerImgHeight)) {
				float precent = (float) listTop / mBannerImgHeight;
				float alpha = precent * 255;
				setAlpha((int) alpha);
				LogUtil.log(TAG, "------->" + "alpha=" + alpha + "\n");
			} else {
				setAlpha(255);
			}
			LogUtil.log(TAG, "------->" + "top=" + listTop + ";mBannerImgHeight=" + mBannerImgHeight);
		} else if (firstVisibleItem > 1) {
			setAlpha(255);
		}
	}

	/**
	 * Applies one alpha to both the green bar background and the white title text, so they fade in
	 * together; 0 leaves them invisible and 255 shows them fully.
	 */
	private void setAlpha(int alpha) {
		mHeadViewRoot.setVisibility(View.VISIBLE);
		mHeadContent_rl.setBackgroundColor(Color.argb(alpha, 110, 217, 108));
		mMiddleTitle_tv.setTextColor(Color.argb(alpha, 255, 255, 255));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_right_ll:
			// Scanning needs a logged-in user.
			if (isLogin(this)) {
				initPermission();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Used both for the camera permission request and as the request code when starting the
	 * scanner.
	 */
	private static final int REQUEST_CODE_PERMISSION = 21;

	private void initPermission() {
		int hasCameraPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

		// Any value other than PERMISSION_GRANTED means the camera has not been granted yet.
		if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
			// Asks for the camera only; this branch does not open the scanner.
			ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.CAMERA },
					REQUEST_CODE_PERMISSION);
		} else {
			startActivityForResult(new Intent(getActivity(), CaptureActivity.class).putExtra("info_flage", "main"),
					REQUEST_CODE_PERMISSION);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// The pull indicator is closed at once; the load below runs on without it.
		refreshView.onRefreshComplete();
		isRefreshing = true;
		// Restarts the request chain at the banner; its rows go into a new adapter.
		mCurrentRequest = 0;
		mAdapter = null;
		// Only this first banner request is marked as a refresh, which also resets the presenter
		// in loadData; the later requests are chained from notifyDataSetChanged without the flag.
		loadData(mCurrentRequest, true);
		LogUtil.log(TAG, "--------->" + "onPullDownToRefresh=" + isRefreshing);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Pulling up loads nothing more; it only closes the indicator.
		refreshView.onRefreshComplete();
	}

	private void loadData(int which) {
		loadData(which, false);
	}

	/**
	 * Maps a request index to one presenter call, each sent with the current token and location as
	 * strings. Indexes 0 to 4 run in order: banner, recycle types, hot activities, activity
	 * information, peripheral services. Indexes above 5 do nothing.
	 */
	private void loadData(int which, boolean isRefreshInit) {
		String tokenId = UserInfoBean.getInstance().getTokenId();
		String lng = String.valueOf(LocationHelper.getInstance().getLongitude());
		String lat = String.valueOf(LocationHelper.getInstance().getLatitude());
		if (isRefreshInit) {
			mTabFragmentPresenter.reset();
		}
		switch (which) {
		case 0:
			mTabFragmentPresenter.loadBanner(isRefreshInit, "", "top", "", "", tokenId, lng, lat);
			break;
		case 1:
			mTabFragmentPresenter.loadRecycleTypes(isRefreshInit, tokenId, lng, lat);
			break;
		case 2:
			mTabFragmentPresenter.loadHotActivities(isRefreshInit, "0", "0", String.valueOf(mPageSize),
					String.valueOf(PAGE_SIZE), tokenId, lng, lat);
			break;
		case 3:
			mTabFragmentPresenter.loadActivityInformation(isRefreshInit, "", "center", "", "", tokenId, lng, lat);
			break;
		case 4:
			mTabFragmentPresenter.loadPeripheralServices(isRefreshInit, lng, lat, "", "6", tokenId);
			break;
		case 5:
			mTabFragmentPresenter.loadExpensivePrice(isRefreshInit, String.valueOf(mExpensiveType), tokenId);
			break;
		default:
			break;
		}
	}

	@Override
	public void showBanner(List<BannerBean> banners) {
		// A refresh drops all earlier rows here, since the banner is the first section of each
		// chain.
		if (isRefreshing) {
			mItems.clear();
		}
		// An empty banner list adds no row but still advances the chain.
		if (banners.size() > 0) {
			MainBanners mainBanners = new MainBanners(banners);
			mItems.add(mainBanners);
		}

		notifyDataSetChanged();
	}

	@Override
	public void showActivityInformation(List<BannerBean> informMentBeans) {
		if (informMentBeans.size() > 0) {
			MainInformation mainInformation = new MainInformation(informMentBeans);
			mItems.add(mainInformation);
		}

		notifyDataSetChanged();
	}

	@Override
	public void showRecycleType(List<RecycleTypeBean> recycleTypes) {
		if (isRefreshing) {
			// Types are cleared separately because mTypes feeds the grid adapters, not mItems.
			mTypes.clear();
		}

		if (recycleTypes.size() > 0) {
			mTypes.addAll(recycleTypes);
			MainRecycleTypes mainRecycleTypes = new MainRecycleTypes(generateRecycleView());
			mItems.add(mainRecycleTypes);
		}

		notifyDataSetChanged();
	}

	private List<GridView> generateRecycleView() {
		List<GridView> gridViewLists = new ArrayList<GridView>();
		// One grid page per pageSize types, rounded up: 17 types give ceil(17/8.0) = 3 pages, 8
		// give 1, and none give 0.
		pageCount = (int) Math.ceil(mTypes.size() * 1.0 / pageSize);
		for (int k = 0; k < pageCount; k++) {
			// Each page gets a fresh GridView, but its adapter is reused across loads from
			// mAdapters by page index.
			GridView mGridView = (GridView) mInflate.inflate(R.layout.activity_item_recycle_type_gridview, null);
			/*
			 * 每个页面是一个gridview，gridview之间的左右滑动加载，只进行一次adapter的加载
			 */
			if (mAdapters[k] == null) {
				mAdapters[k] = new RecycleTypeGridAdapter(mContext, mTypes, k, pageSize);
				LogUtil.log(TAG, "initAdapter()");
			} else {
				// 通知gridVIEW刷新数据
				mAdapters[k].notifyDataSetChanged();
				LogUtil.log(TAG, "notifyDataSetChanged()");
			}
			mGridView.setAdapter(mAdapters[k]);
			// The page index doubles as the view id.
			mGridView.setId(k);
			// Every page shares the full types list; onItemClick adds the page offset to the
			// tapped position.
			setItemClickListener(mTypes, mGridView);
			gridViewLists.add(mGridView);

		}
		return gridViewLists;
	}

	private void setItemClickListener(final List<RecycleTypeBean> types, GridView mGridView) {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {

				// Hands the position within the tapped page to onItemClick, which turns it into an
				// index into the full list.
				NewMainTabFragment.this.onItemClick(types, arg2);
				MobclickAgent.onEvent(getContext(), "main_shortcut_into", types.get(arg2).getName());
				LogUtil.log(TAG, "----------->" + "onItemClick()=" + types.get(arg2).getName());
			}
		});
		LogUtil.log(TAG, "----------->" + "generateRecycleView()");
	}

	private void onItemClick(List<RecycleTypeBean> types, int position) {
		// Converts the in-page position into a full-list index using the pager's current page:
		// tapping cell 3 on the second page (index 1) gives 3 + 1*8 = 11.
		position = position + changeListener.getSelectedItem() * pageSize;
		String type = types.get(position).getType();
		if (isLogin(this)) {
			// The type string must parse as an integer, or Integer.valueOf throws. Type 1 books a
			// pickup for the chosen type, type 2 opens the url from its JSON paramObj, and any
			// other type does nothing.
			switch (Integer.valueOf(type)) {
			case 1:
				mRecycleTypeBean = types.get(position);
				// While BaseActivity.hasOrder is set, a dialog about the existing order is shown
				// instead of a new booking.
				if (!BaseActivity.hasOrder) {
					RecoverNewYYActivity.start(mContext, "", mRecycleTypeBean);
				} else {
					showMessageAboutOrder();
				}
				break;
			case 2:
				ParamObj obj = JsonUtil.fromJson(types.get(position).getParamObj(), ParamObj.class);
				String url = obj.getUrl();
				// The clothes order form url opens the native clothes screen, under the same
				// existing-order check; any other url opens in a web page.
				if (url.contains("mobile/v2/newOrder/clothesOrderForm")) {
					if (!BaseActivity.hasOrder) {
						ClothesRecycleActivity.start(mContext);
					} else {
						showMessageAboutOrder();
					}
				} else {
					BaseWebActivity.start(mContext, url);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void showExpensivePrice(List<ExpensivePriceBean> expensives) {
		if (expensives.size() > 0) {
			MainExpensiveRecycle mainExpensive = new MainExpensiveRecycle(expensives);
			mItems.add(mainExpensive);
		}
		notifyDataSetChanged();
	}

	@Override
	public void showHotActivity(List<HotActivityBean> hotActivitys) {
		if (hotActivitys.size() > 0) {
			// A crumb row heads the section; tapping this hot activity crumb opens the activity
			// list.
			mItems.add(new RecycleCrumb(NewMainTabAdapter.HOT_ACTIVITY_TIP));
			MainHotActivities mainHotActivities = new MainHotActivities(hotActivitys);
			mItems.add(mainHotActivities);
		}
		notifyDataSetChanged();
	}

	@Override
	public void showPeripheralService(List<PeripheralServiceBean> bean) {
		if (bean.size() > 0) {
			mItems.add(new RecycleCrumb(NewMainTabAdapter.PERIPHERAL_SERVICE_TIP));
			Iterator<PeripheralServiceBean> iterator = bean.iterator();
			// Only the first returned service becomes a row.
			if (iterator.hasNext()) {
				mItems.add(new MainPeripheralServices(iterator.next()));
			}
		}
		notifyDataSetChanged();
	}

	private void setAdapter() {
		// Scroll, click and refresh listeners are attached only after the first full load, so pull
		// to refresh is unavailable until then. The adapter reads the rows of mItems when it is
		// made, so a load that rebuilds them clears mAdapter first; its type pager starts again at
		// the first page.
		if (mAdapter == null) {
			changeListener = new TypesPageChangeListener();
			mAdapter = new NewMainTabAdapter(mItems, mContext, this);
			mPullToRefresh_lv.setAdapter(mAdapter);
			mPullToRefresh_lv.setOnScrollListener(this);
			mPullToRefresh_lv.setOnItemClickListener(onItemClickListener);
			mPullToRefresh_lv.setOnRefreshListener(this);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 一个请求完成后加载下一个，全部完成后刷新列表
	 */
	private void notifyDataSetChanged() {
		// Counts the callback that just finished. After the fifth callback (index 4) the count
		// reaches REQUEST_TOTAL, so the list is built instead of another request being sent.
		mCurrentRequest++;
		if (mCurrentRequest >= REQUEST_TOTAL) {
			// Goes through the handler, so setAdapter runs from a posted message rather than
			// inside the presenter callback.
			mHandler.sendEmptyMessage(REFRESH_UI);
		} else {
			loadData(mCurrentRequest);
		}
	}

	private void showMessageAboutOrder() {
		String data = getResources().getString(R.string.info_message_show_str);
		Intent intent = new Intent(getActivity(), DialogActivity.class);
		// Passes the fixed marker "hasOrder" as the content and the resource string as the title.
		intent.putExtra("msg_content", "hasOrder");
		intent.putExtra("msg_title", data);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			// The row id, not the position, indexes mItems, so the adapter's ids must match
			// indexes in mItems for this lookup to hit the tapped row.
			DisplayItem item = mItems.get((int) l);
			if (item instanceof RecycleCrumb) {
				int showType = ((RecycleCrumb) item).getShowType();
				// Only the hot activity crumb reacts; a tap on the peripheral service crumb does
				// nothing.
				switch (showType) {
				case NewMainTabAdapter.HOT_ACTIVITY_TIP:
					ActivityListActivity.start(mContext);
					break;
				default:
					break;
				}
			} else if (item instanceof MainPeripheralServices) {
				PeripheralServiceBean peripheralServiceBean = ((MainPeripheralServices) item).getBean();
				String activityUrl = peripheralServiceBean.getUrl();
				String activityTitle = peripheralServiceBean.getTitle();
				String shardIconUrl = peripheralServiceBean.getImgPath();
				// Logs the service title as an analytics event, then opens its url in a web page
				// with that title and its image path.
				MobclickAgent.onEvent(mContext, "main_peripheral_service", activityTitle);
				BaseWebActivity.start(mContext, activityUrl, activityTitle, shardIconUrl);
			}
		}
	};

}
