/*
 * Shows one recycler's profile, taken from the "info" intent extra, above a paged pull-to-refresh
 * list of that recycler's PersonDetailBean records. onCreate runs readIntent to get the token,
 * then findViews, whose call to loadInfoFromIntent fills the header, sets userId and requests page
 * 1. Each page-1 success replaces personDetails and its adapter, or installs a placeholder when
 * the list is empty, and sets up pull-down reload and pull-up paging. loadMoreDetail appends later
 * pages to the same list. The reserve button leads to a booking screen or to a dialog, depending
 * on hasOrder.
 */
package com.dornedex.recycle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.view.BigRatBarView;
import com.lorlebex.recovery.view.CircleImageView;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.adapter.NothingListViewAdapter;
import com.lorlebex.recovery.adapter.PersonDetailListAdapter;
import com.dornedex.recycle.image.ImageLoaderUtil;
import com.lorlebex.recovery.api.GetAdjustMentPageaAPI;
import com.lorlebex.recovery.api.HttpResponsePagingHandler;
import com.dornedex.recycle.bean.PersonDetailBean;
import com.lorlebex.recovery.bean.RecoverManBean;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.widget.pulltofresh.PullToRefreshBase;
import com.widget.pulltofresh.PullToRefreshListView;

import java.util.List;

public class RecoverPersonDetail extends BaseActivity {

	private CircleImageView headImage;
	TextView nameText;
	TextView serviceAreaText;
	TextView distanceText;
	TextView distanceNewText;
	BigRatBarView ratingBar;
	private MyImageButtton reserveButton;
	private LinearLayout infoLayout;
	/**
	 * The details this screen shows.
	 */
	private List<PersonDetailBean> personDetails;
	private PullToRefreshListView listView;
	/**
	 * The recycler's id from the "info" extra; if that extra is missing it stays null and no list
	 * request is made.
	 */
	private String userId = null;
	private String tokenId = null;
	/**
	 * Page most recently requested; pull-down resets it to 1, pull-up moves it forward, and a
	 * failed later page moves it back.
	 */
	private int pageNo = 1;
	private boolean isOpen = true;
	private String notOpenInfo = "";
	private PersonDetailListAdapter adapter;

	/**
	 * 列表刷新相关
	 */
	private void setupListRefresh(final BaseAdapter adapters) {
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// 下拉刷新
				pageNo = 1;
				loadPersonDetail(tokenId, userId, pageNo + "", false);
				if (adapters != null && listView != null) {
					adapters.notifyDataSetChanged();
				}
				listView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 加载更多
				pageNo = pageNo + 1;
				loadMoreDetail(tokenId, userId, pageNo + "", false);
			}
		});
	}

	private void loadHeadImage(RecoverManBean manBeans) {
		if (!TextUtils.isEmpty(manBeans.getImgPath())) {
			ImageLoaderUtil.display(headImage,
					manBeans.getImgPath());
		} else {
			headImage.setImageResource(R.drawable.menicon);
		}
	}

	/**
	 * 获取个人回收人员详情
	 */
	private void loadPersonDetail(String tokenId, String userId,
			final String pageNo, boolean withLoadingDialog) {
		// Used for the first load and for every pull-down refresh; on success it rebuilds the
		// adapter around a fresh list, and on failure it leaves the list and pageNo unchanged.
		GetAdjustMentPageaAPI.GetAdjustMentPage(tokenId, userId, pageNo,
				new HttpResponsePagingHandler(RecoverPersonDetail.this,
						withLoadingDialog) {
					@Override
					public void doSuccess(boolean ok, boolean success, String data) {
						if (ok) {
							personDetails = JsonUtil.jsonArray2List(data,PersonDetailBean.class);
							setupAdapter(personDetails);
							// setupAdapter has already run at this point; for an empty result the
							// placeholder takes its place on the list view, while the adapter
							// field still refers to the list adapter.
							if (personDetails.size() <= 0) {
								NothingListViewAdapter emAdapter = new NothingListViewAdapter(RecoverPersonDetail.this);
								listView.setAdapter(emAdapter);
								setupListRefresh(emAdapter);
							}
						}
					}
				});
	}

	/**
	 * 加载更多个人回收人员详情
	 */
	private void loadMoreDetail(String tokenId, String userId,
			final String pageNo, boolean withLoadingDialog) {
		GetAdjustMentPageaAPI.GetAdjustMentPage(tokenId, userId, pageNo,
				new HttpResponsePagingHandler(RecoverPersonDetail.this,
						withLoadingDialog) {
					@Override
					public void doSuccess(boolean ok, boolean success, String data) {
						if (ok) {
							// Later pages are appended to personDetails.
							List<PersonDetailBean> lists = JsonUtil.jsonArray2List(data,PersonDetailBean.class);
							if (lists.size() > 0) {
								appendDetails(lists);
							}
							// This is the adapter setupAdapter built around personDetails, so the
							// appended rows show without building a new adapter.
							adapter.notifyDataSetChanged();
							listView.onRefreshComplete();
						} else {
							// Example: a pull-up from page 2 requests page 3; if it fails, pageNo
							// goes back to 2, so the next pull-up asks for page 3 again.
							RecoverPersonDetail.this.pageNo--;
							listView.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * 设置订单列表适配器
	 */

	private void setupAdapter(List<PersonDetailBean> data) {
		// The adapter is given the personDetails list object itself, so appendDetails changes what
		// it shows.
		this.adapter = new PersonDetailListAdapter(RecoverPersonDetail.this, data);
		listView.setAdapter(adapter);
		setupListRefresh(adapter);
	}

	private void readIntent() {
		tokenId = UserInfoBean.getInstance().getTokenId();
		isOpen = this.getIntent().getBooleanExtra("isNotOpen", true);
		notOpenInfo = this.getIntent().getStringExtra("isNotOpenInfo");
	}

	/**
	 * 将请求到的数据加入集合
	 */
	private void appendDetails(List<PersonDetailBean> lists) {
		for (PersonDetailBean detail : lists) {
			personDetails.add(detail);
		}
	}

	private void findViews() {
		headImage = (CircleImageView) findViewById(R.id.person_de_head_image);
		nameText = (TextView) findViewById(R.id.rec_person_detail_name_tv); // 姓名
		serviceAreaText = (TextView) findViewById(R.id.person_de_phone); // 服务区域
		distanceText = (TextView) findViewById(R.id.person_detai_distance); // 距离
		distanceNewText = (TextView) findViewById(R.id.person_detai_distance_new); // 距离
		ratingBar = (BigRatBarView) findViewById(R.id.person_detail_mans_room_ratingbar);// 评分
		reserveButton = (MyImageButtton) findViewById(R.id.reco_person_ss_btn_detail); // 预约按钮
		infoLayout = (LinearLayout) findViewById(R.id.rec_person_ll01);
		listView = (PullToRefreshListView) findViewById(R.id.person_list_pull_to_refresh_listview);

		loadInfoFromIntent();

		infoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		reserveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-in user with no existing order opens RecoverNewYYActivity with this
				// recycler's userId; when hasOrder is true, a notice dialog is shown instead.
				if (isLoggedIn(RecoverPersonDetail.this)) {
					if (!hasOrder) {
						Intent intent = new Intent(RecoverPersonDetail.this, RecoverNewYYActivity.class);
						intent.putExtra("userId", userId);
						startActivity(intent);
					} else {
						showOrderDialog();
					}
				}
			}
		});
		ratingBar.setIsClick(false);
	}

	/**
	 * 已有订单时的提示对话框
	 */
	private void showOrderDialog() {
		String message = this.getResources().getString(R.string.info_message_show_str);
		Intent intent = new Intent(this, DialogActivity.class);
		// DialogActivity receives the "hasOrder" marker as its content and the resource message as
		// its title; FLAG_ACTIVITY_NEW_TASK is added to the intent.
		intent.putExtra("msg_content", "hasOrder");
		intent.putExtra("msg_title", message);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}

	private void loadInfoFromIntent() {
		RecoverManBean mans = (RecoverManBean) getIntent().getSerializableExtra("info");
		if (mans != null) {
			// trim() needs a non-null nickname in the extra.
			nameText.setText(mans.getNickName().trim());
			serviceAreaText.setText(mans.getServiceArea());
			distanceText.setText(mans.getDistance());
			// The second distance view shows the same distance with the "from here" resource text
			// placed in front of it.
			distanceNewText.setText(this.getResources().getString(R.string.from_here_to_re_str)+mans.getDistance());
			loadHeadImage(mans);
			String starLevel = mans.getEvaluate();
			// A rating, when present, must be an integer string.
			if (starLevel != null) {
				// A null evaluation leaves the rating bar at its default; a value of "3" selects
				// index 3.
				ratingBar.setSelectIndex(Integer.parseInt(starLevel));
			}
			userId = mans.getId(); // 获取用户的id
			// Starts the page-1 request as soon as the header is filled, so tokenId has to be set
			// by this point.
			loadPersonDetail(tokenId, userId, pageNo + "", false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recover_person);
		// tokenId must be read before findViews() starts the first request
		readIntent();
		findViews();
	}
}
