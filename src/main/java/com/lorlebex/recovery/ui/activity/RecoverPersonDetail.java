/*
 * Shows one recycler's details, passed in as the "info" extra, and a paged pull-to-refresh list
 * fetched from GetAdjustMentPageaAPI for that recycler's id. The first page is requested as soon
 * as the extra is applied. Its reply builds a new PersonDetailListAdapter, or an empty-state
 * adapter when no rows come back. Pulling down reloads page 1 through the same path, while pulling
 * up increments the shared page counter and appends the next page's rows to personlist. The action
 * button either opens TestRecoverSSActivity for this recycler or, when no user id is stored,
 * offers a login dialog.
 */
package com.lorlebex.recovery.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.adapter.NothingListViewAdapter;
import com.lorlebex.recovery.adapter.PersonDetailListAdapter;
import com.lorlebex.recovery.api.GetAdjustMentPageaAPI;
import com.lorlebex.recovery.api.GetLocalImageApi;
import com.lorlebex.recovery.api.HttpResponsePagingHandler;
import com.dornedex.recycle.bean.PersonDetailBean;
import com.lorlebex.recovery.bean.RecoverManBean;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.util.JsonUtil;
import com.lorlebex.recovery.view.BigRatBarView;
import com.lorlebex.recovery.view.CircleImageView;
import com.lorlebex.recovery.view.DefaultAddressDialog;
import com.lorlebex.recovery.view.MyImageButtton;
import com.widget.pulltofresh.PullToRefreshBase;
import com.widget.pulltofresh.PullToRefreshListView;

import java.util.List;

public class RecoverPersonDetail extends BaseActivity {
	private LinearLayout backLL;
	private CircleImageView dHeadView;
	private PullToRefreshListView listView;
	private PersonDetailListAdapter adapter;
	/**
	 * Each first-page response replaces this screen's list, and each later page appends to it.
	 */
	private List<PersonDetailBean> personlist;
	private MyImageButtton btn;
	TextView nameTV,phoneTV,distanceTV;
	BigRatBarView ratView;
	/**
	 * The recycler's id from the extra; it stays null when the extra is absent, and both the list
	 * requests and the button's intent use it.
	 */
	private String id=null;
	private String tokenId=null;
	/**
	 * Next page to request: it starts at 1, is reset to 1 on pull-down and is incremented on
	 * pull-up.
	 */
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recover_person);
		// tokenId must be set before initView, because initView calls setValues, which sends the
		// first page request with it.
		tokenId=UserInfoBean.getInstance().getTokenId();	
		initView();
	}
	
	/*
	 * 初始化UI组建，并设置相应的事件
	 */
	private void initView() {
		dHeadView=(CircleImageView) findViewById(R.id.person_de_head_image);
		nameTV=(TextView) findViewById(R.id.rec_person_detail_name_tv);
		phoneTV=(TextView) findViewById(R.id.person_de_phone);
		distanceTV=(TextView) findViewById(R.id.person_detai_distance);
		ratView=(BigRatBarView) findViewById(R.id.person_detail_mans_room_ratingbar);
		btn=(MyImageButtton) findViewById(R.id.reco_person_ss_btn_detail);
		backLL=(LinearLayout) findViewById(R.id.rec_person_ll01);
		listView=(PullToRefreshListView) findViewById(R.id.person_list_pull_to_refresh_listview);
		setValues();
		backLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecoverPersonDetail.this.finish();
			}
		});
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens when isLogin is false; the login dialog below is only shown when
				// isLogin passes but the stored user id is empty.
				if (isLogin(RecoverPersonDetail.this)) {
					if(!TextUtils.isEmpty(UserInfoBean.getInstance().getUserId())){
					Intent intent = new Intent(RecoverPersonDetail.this,TestRecoverSSActivity.class);
					// The target screen gets this recycler's id under "userId", not the logged-in
					// user's id.
					intent.putExtra("flage", "1");
					intent.putExtra("userId", id);
					startActivity(intent);
				}else{
					final DefaultAddressDialog dialog;
					String str=getResources().getString(R.string.not_login_str);
					dialog = new DefaultAddressDialog(RecoverPersonDetail.this,str);
					dialog.myDialogShow();
					dialog.setDialogCallback(new DefaultAddressDialog.Dialogcallback() {
						
						@Override
						public void dialogdo(String value) {
							Intent intent = new Intent(RecoverPersonDetail.this,LoginActivity.class);
							intent.putExtra("login_detail", "detail");
							RecoverPersonDetail.this.startActivity(intent);
							dialog.myDismiss();
						}
					});
			}
					
				}

			}
		});
		ratView.setIsClick(false);
	}
	

	/*
	 * 设置服务中选择回收端对象的具体信息的数值
	 */
	private void setValues() {
		// When the extra is missing, no fields are filled and no list request is made.
		RecoverManBean manBean=(RecoverManBean) getIntent().getSerializableExtra("info");
		if (manBean!=null) {
		nameTV.setText(manBean.getNickName());
		phoneTV.setText(manBean.getPhone());
		distanceTV.setText(manBean.getDistance());
		setHeadView(manBean);
		// getEvaluate must hold a plain integer string, e.g. "4" selects index 4; anything else
		// makes Integer.parseInt throw NumberFormatException.
		ratView.setSelectIndex(Integer.parseInt(manBean.getEvaluate()));
		id=manBean.getId();
		//回收端调整页面的数值获取
		getAdjustMentPageValueFromHttp(tokenId, id, page+"", false);
		}

	}
	
	/*
	 * 给服务中选择回收端对象的头像图片设置相应的图片
	 */
	private void setHeadView(RecoverManBean manBean) {
		GetLocalImageApi.getHeadImageView(dHeadView, manBean.getImgPath());
	}
	
	
	/**
	 * 回收页面数据请求
	 * 
	 * @param pageNo
	 *            第几页
	 * @param showHead
	 *            是否显示加载头
	 */
	private void getAdjustMentPageValueFromHttp(
			String tokenId, String id,String pageNo,boolean showHead) {

		GetAdjustMentPageaAPI.GetAdjustMentPage(tokenId, id,pageNo,new HttpResponsePagingHandler(
				RecoverPersonDetail.this,showHead) {

			@Override
			public void doSuccess(boolean isSuccess, boolean hasMore,
					String json) {
				if (isSuccess) {
				// personlist is replaced on every first-page reply and handed to a new adapter, so
				// later pull-up appends land in the list that adapter was built from.
				personlist =  JsonUtil.jsonArray2List(json, PersonDetailBean.class);
				setAdapterValues(personlist);
				// For an empty result, the empty-state adapter replaces the one just set, and
				// pullToFresh rebinds the refresh listener to it.
				if (personlist.size()<=0) {
					NothingListViewAdapter adapter = new NothingListViewAdapter(
							RecoverPersonDetail.this);
					listView.setAdapter(adapter);
					pullToFresh(adapter);
				}
				}
			}

		});
	}
	
	
	/**
	 * 加载数据到adapter
	 * 
	 * @param personlist
	 */
	private void setAdapterValues(List<PersonDetailBean> personlist) {
		adapter = new PersonDetailListAdapter(this, personlist);
		listView.setAdapter(adapter);
		pullToFresh(adapter);
	}

	
	/**
	 * 加载完成刷新
	 * 
	 * @param adapter
	 */
	private void pullToFresh(final BaseAdapter adapter) {
		// Mode BOTH enables both pull-down and pull-up; each call replaces the listener, so the
		// listener captures the adapter passed in last.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// 下拉重新获取第一页
				page = 1;
				getAdjustMentPageValueFromHttp(tokenId, id, page+"", false);
				// Unlike pull-up, the refresh indicator is closed right after the request is
				// issued rather than in the reply handler; the reply itself installs a fresh
				// adapter.
				if (adapter != null && listView != null) {
					
					adapter.notifyDataSetChanged();
				}
				listView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 上拉加载下一页
				page++;
				// page was incremented before this request and is set back if the request fails,
				// so the next pull-up asks for the same page again.
				getMoreAdjustMentPageValueFromHttp(tokenId, id, page+"", false);
			}

		});
	}
	
	/**
	 * 获取更多数据
	 * 
	 * @param tokenId
	 *            序列号
	 * @param id
	 *            回收端Id
	 * @param pageNo
	 *            第几页
	 */
	private void getMoreAdjustMentPageValueFromHttp(String tokenId, String id,
			String pageNo,boolean showHead) {
		GetAdjustMentPageaAPI.GetAdjustMentPage(tokenId, id,pageNo,new HttpResponsePagingHandler(
				RecoverPersonDetail.this,showHead) {

			@Override
			public void doSuccess(boolean isSuccess, boolean hasMore,
					String json) {
				if (isSuccess) {
				List<PersonDetailBean> personlists =  JsonUtil.jsonArray2List(json, PersonDetailBean.class);
				// An empty page adds nothing but still counts as success, so page is not
				// decremented; e.g. at page 3 with no rows, the next pull-up asks for page 4.
				if (personlists.size() > 0) {
					addToOld(personlists);
				}
				// Notifies the adapter field, which was built on personlist, so the appended rows
				// are redrawn.
				adapter.notifyDataSetChanged();
			} else if (page > 1) {
				// The counter never drops below 1, so a failed first page leaves page at 1.
				page--;
			}
			// Closes the pull-up indicator whether the request succeeded or failed.
			listView.onRefreshComplete();
			}
		});
	}
	
	
	/**
	 * 返回值加到之前的列表中
	 * 
	 * @param personlists
	 */
	private void addToOld(List<PersonDetailBean> personlists) {
		for (PersonDetailBean p : personlists) {
			// Appends to personlist, the list the current list adapter was built from.
			personlist.add(p);
		}
	}
	
}
