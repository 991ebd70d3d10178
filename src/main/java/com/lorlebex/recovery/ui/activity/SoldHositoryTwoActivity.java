/*
 * Shows the first page of the user's sold items, read with the token and user id from the stored
 * login JSON. It has none of the row clicks, paging or result handling of the fuller list screen.
 * Both pull directions only write a log line.
 */
package com.lorlebex.recovery.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.adapter.SellListAdapter;
import com.lorlebex.recovery.api.HttpResponsePagingHandler;
import com.lorlebex.recovery.api.SoldHositoryAPI;
import com.lorlebex.recovery.bean.Sell;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.PrefsUtil;
import com.widget.pulltofresh.PullToRefreshBase;
import com.widget.pulltofresh.PullToRefreshSwipeListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：已回收手机列表界面
 */
public class SoldHositoryTwoActivity extends BaseActivity {
	
	private PullToRefreshSwipeListView listView;
	private List<Sell> sellList = null;
	private String tokenId = null;
	private String userId = null;
	private int pageNo = 1;
	private SellListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sold_his_main);
		initTitleView(getWindow().getDecorView(), R.string.sold_his_title, this);
		// Fills tokenId and userId before the fetch; if no login JSON is stored, both stay null.
		getLoginAllValue();
		bactMainTv.setText(R.string.main_a_str);
		initView();
		getSoldValues(tokenId, userId, pageNo);
	}
	
	/**
	 * 功能描述：获取登陆所有值
	 */
	protected void getLoginAllValue() {
		String json = PrefsUtil.getString("loginJson", "not");
		if (!json.equals("not")) {
			try {
				getAllValue(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 功能描述：初始化所有值
	 * 参数 @param json
	 * 参数 @throws JSONException
	 */
	private void getAllValue(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		tokenId = obj.getString("tokenId");
		userId = obj.getString("id");
	}
	
	
	private void initView() {
		listView = (PullToRefreshSwipeListView) findViewById(R.id.sold_his_c_title_list_pull_to_refresh_listview);
		// The back area closes this screen.
		backll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoldHositoryTwoActivity.this.finish();
			}
		});
	}
	
	
	/**
	 * 功能描述：获取已回收列表
	 * 参数 @param tokenId
	 * 参数 @param userId
	 * 参数 @param pageNo
	 */
	private void getSoldValues(String tokenId,String userId,int pageNo) {
		SoldHositoryAPI.getSoldHository(tokenId, userId, pageNo, 
				new HttpResponsePagingHandler(this, false) {
			
			@Override
			public void doSuccess(boolean isSuccess,boolean hasMore, String json) {
				if(isSuccess) {
					// Only successful page-1 responses are used; failures and later pages are
					// ignored, and an empty result simply shows an empty list.
					if (pageNo==1) {
						sellList = JsonUtil.jsonArray2List(json, Sell.class);
						setListViewAdapter();
					}
				}
			}
		});
	}
	
	private void setListViewAdapter() {
		adapter = new SellListAdapter(sellList, this, listView.getRefreshableView().getRightViewWidth());
		listView.setAdapter(adapter);
		// Both pull directions are enabled, but the listeners only log and never change pageNo or
		// fetch again.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
				
				Log.e("kecai", "------不错呢。你好你好----1111------");
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase refreshView) {
				Log.e("kecai", "------不错呢。----22222------");
			}
		});
	}
}
