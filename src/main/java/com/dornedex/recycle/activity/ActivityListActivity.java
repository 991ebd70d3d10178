/*
 * Lists activities in a pull-to-refresh list. A refresh asks the server for page 1 with status "0"
 * and, once it answers, chains pages with status "1". Pulling up fetches the next status "1" page,
 * and the shared pageNo field both numbers those requests and tells handleResponse which stage a
 * reply belongs to. Replies are appended to the activities list that MHotActAdapter displays, with
 * a spacer row before each later non-empty page, and tapping a row opens its URL in
 * BaseWebActivity. Every request sends the current location and the user's token.
 */
package com.dornedex.recycle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorlebex.recovery.R;
import com.dornedex.recycle.newmain.MHotActAdapter;
import com.lorlebex.recovery.adapter.NothingListViewAdapter;
import com.lorlebex.recovery.api.HttpResponsePagingHandler;
import com.dornedex.recycle.bean.HotActivityBean;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.LocationHelper;
import com.dornedex.recycle.util.WeakActivityHandler;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.widget.pulltofresh.PullToRefreshBase;
import com.widget.pulltofresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表
 */
public class ActivityListActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView titleView;
	private LinearLayout backLayout;
	private PullToRefreshListView listView;
	private MHotActAdapter adapter = null;
	private List<HotActivityBean> activities = new ArrayList<HotActivityBean>();
	/**
	 * The next status "1" page to request. It is 1 while the status "0" reply is pending and is
	 * incremented as soon as a status "1" request goes out.
	 */
	private int pageNo = 1;
	private ActivityHandler handler = new ActivityHandler(this);
	
	public static void start(Context context){
		Intent intent = new Intent(context, ActivityListActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_come_back_ll:
			finish();
			break;
		}
	}
	
	private void initViews() {
		titleView = (TextView)findViewById(R.id.head_title_tv);
		backLayout = (LinearLayout) findViewById(R.id.head_come_back_ll);
		listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview_map_two);
		titleView.setText(getResources().getString(R.string.user_info_tilte_activity_list));
	}
	
	private void initData() {
		refreshList();
	}
	
	private void refreshList(){
		pageNo = 1;
		// Fresh load with an empty type, status "0" and page 1; loading is true here and false
		// when paging.
		loadActivities("", "0", 1, true);
	}
	
	private void loadNextPage(){
		// The post-increment sends the current number and then advances the field. For example,
		// after a refresh this requests page 1 and leaves pageNo at 2, so the reply is handled as
		// a later page.
		loadActivities("", "1", pageNo++, false);
	}
	
	/**
	 * The pageNo parameter shadows the field, so the number sent never changes the field.
	 */
	private void loadActivities(String type, String status, int pageNo, boolean loading){
		RequestParams params = new RequestParams();
		String latitude = String.valueOf(LocationHelper.getInstance().getLatitude());
		String longitude = String.valueOf(LocationHelper.getInstance().getLongitude());
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("type", type);
		params.put("status", status);
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", "10");
		String tokenId = UserInfoBean.getInstance().getTokenId();
		params.put("token_id", tokenId);
		postRequest(params, "/mobile/v2/activity/activityList", new HttpResponsePagingHandler(this, loading) {
			@Override
			public void doSuccess(boolean success, boolean hasNext, String response) {
				if(success){
					handleResponse(response);
				}
			}
		});
	} 
	
	private void handleResponse(String response){
		if(!TextUtils.isEmpty(response)){
			List<HotActivityBean> hActivityBeanList = JsonUtil.jsonArray2List(response, HotActivityBean.class);
			// An EmptyAdapter is shown only when both the current list and the response are empty,
			// and not before the status "1" page has been asked for.
			if(activities.size() != 0 || hActivityBeanList.size() != 0){
				// Example trace: the status "0" reply arrives with pageNo 1 and replaces the list.
				// The chained status "1" page 1 reply then arrives with pageNo 2 and is appended
				// after a spacer bean whose layoutId is 1.
				if (pageNo > 1 && hActivityBeanList.size() > 0) {
					// 插入一条layoutId为1的空数据
					HotActivityBean spaceNews = new HotActivityBean();
					spaceNews.setLayoutId(1);
					activities.add(spaceNews);
					showActivities(hActivityBeanList);
				}
				// The status "0" result replaces the whole list, is shown at once and immediately
				// chains the first status "1" page.
				if (pageNo == 1) {
					activities.clear();
					showActivities(hActivityBeanList);
					loadNextPage();
				}
			}else if (pageNo == 1) {
				loadNextPage();
			}else{
				// Clearing the field makes the next non-empty reply build a fresh MHotActAdapter
				// instead of notifying one that is no longer attached.
				adapter = null;
			    setupAdapter(new NothingListViewAdapter(getBaseContext()));
			}
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Row positions run one ahead of the activities indices here, so position 1 reads the
			// first activity.
			String url = activities.get(position-1).getUrl();
			String title = activities.get(position -1).getTitle();
			Intent activityIntent = null;
			if (activityIntent == null) {
				activityIntent = new Intent(getBaseContext(), BaseWebActivity.class);
			}
			// Only a non-null URL opens BaseWebActivity, and the title is passed along with it.
			if (url != null) {
				BaseWebActivity.start(ActivityListActivity.this, url, title);
			}
		}
	};
	
	private void showActivities(List<HotActivityBean> result) {
		activities.addAll(result);
		if (adapter == null) {
			adapter = new MHotActAdapter(this, activities);
			setupAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Used for both the real adapter and the empty-list adapter. Each call re-registers the item
	 * and refresh listeners and enables pulling from both ends.
	 */
	private void setupAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);		
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The refresh indicator is dismissed right away, before the new request is sent,
				// rather than when its reply arrives.
				listView.onRefreshComplete();		
				refreshList();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				listView.onRefreshComplete();
				loadNextPage();
			}
		});
	}
	
	private void bindClickListeners() {
		backLayout.setOnClickListener(this);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_more);
		// Location tracking starts before initData so that it is already running when the first
		// request reads coordinates from LocationHelper.
		LocationHelper.getInstance().start(this, this);
		initViews();
		initData();
		bindClickListeners();
	}
	
	private static class ActivityHandler extends WeakActivityHandler<ActivityListActivity> {
		public ActivityHandler(ActivityListActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 16:
				// Message 16 carries a List of HotActivityBean in obj, which is appended the same
				// way as a server reply, through showActivities.
				getActivity().showActivities((List<HotActivityBean>) msg.obj);
				break;
			default:
				break;
			}
		}
	}
}
