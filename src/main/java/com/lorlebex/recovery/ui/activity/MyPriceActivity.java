/*
 * Lists the user's price entries in a pull-to-refresh list that loads one page at a time, tracked
 * by pageNo. onCreate first reads the token and user id, then binds the list view, then requests
 * page 1. This order matters because the request needs the ids and the adapter needs the view.
 * getMypriceValues replaces priceList and builds the adapter again, and shows a placeholder when
 * the list is empty. Pull-up requests the next page through getMyPricePageValueFromHttp, which
 * adds to priceList. Pull-down goes back to page 1.
 */
package com.lorlebex.recovery.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.adapter.MyPriceListAdapter;
import com.lorlebex.recovery.adapter.NothingListViewAdapter;
import com.lorlebex.recovery.api.HttpResponsePagingHandler;
import com.lorlebex.recovery.api.MyPriceAPI;
import com.lorlebex.recovery.bean.MyPrice;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.PrefsUtil;
import com.widget.pulltofresh.PullToRefreshBase;
import com.widget.pulltofresh.PullToRefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPriceActivity extends BaseActivity {

	private PullToRefreshListView listView;
	private MyPriceListAdapter adpater;

	/**
	 * Both come from UserInfoBean, and only when a stored login JSON exists and parses. Otherwise
	 * they stay null.
	 */
	private String tokenId = null;
	private String userId = null;
	private int pageNo = 1;
	private List<MyPrice> priceList=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_price_main);
		initTitleView(getWindow().getDecorView(), R.string.my_price_title, this);
		bactMainTv.setText(R.string.main_a_str);
		getLoginAllValue();
		initView();
		getMypriceValues();
	}

	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.my_price_center_list_pull_to_refresh_listview);
		finishMySelf();
	}

	private void finishMySelf() {
		backll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	private void getMypriceValues() {
		MyPriceAPI.getMyPrice(tokenId, userId, pageNo + "",
				new HttpResponsePagingHandler(this, false) {

					@Override
					public void doSuccess(boolean isSuccess,
							boolean isHasNextPage, String o) {

						if (isSuccess) {
							priceList = JsonUtil.jsonArray2List(o,
									MyPrice.class);
							// The list adapter is built even for an empty result and then replaced
							// by the placeholder. So adpater is non-null after any successful
							// first load.
							setListViewAdapter();
							if(priceList.size()==0){
								NothingListViewAdapter noAdapter=new NothingListViewAdapter(MyPriceActivity.this);
								pullToFresh(noAdapter);
							}
							mProgressBar.setVisibility(View.GONE);
						} else {
							mProgressBar.setVisibility(View.GONE);
						}
					}
				});

	}

	private void setListViewAdapter() {
		adpater = new MyPriceListAdapter(priceList, this);
		pullToFresh(adpater);

	}

	/**
	 * The parameter is final because the refresh listener captures it. Each call registers a new
	 * listener tied to the adapter passed in.
	 */
	private void pullToFresh(final BaseAdapter adpater) {
		listView.setAdapter(adpater);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
				mProgressBar.setVisibility(View.VISIBLE);
				// Reloading page 1 replaces priceList rather than adding to it.
				pageNo = 1;
				getMypriceValues();
				adpater.notifyDataSetChanged();
				listView.onRefreshComplete();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase refreshView) {
				mProgressBar.setVisibility(View.VISIBLE);
				pageNo = pageNo + 1;
				// The page number is raised before the request and lowered again when the request
				// fails.
				getMyPricePageValueFromHttp(tokenId, userId, pageNo + "");
				adpater.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
		});

	}

	private void getMyPricePageValueFromHttp(String tokenId, String userId,
			String pageNo) {
		// pageNo is already a String here, so adding "" leaves it as it is.
		MyPriceAPI.getMyPrice(tokenId, userId, pageNo + "",
				new HttpResponsePagingHandler(this, false) {

					@Override
					public void doSuccess(boolean isSuccess,
							boolean isHasNextPage, String o) {
						if (isSuccess) {
							List<MyPrice> mlist = JsonUtil.jsonArray2List(o,
									MyPrice.class);
							if (mlist.size()>0) {
								addToOld(mlist);
							}
							mProgressBar.setVisibility(View.GONE);
							adpater.notifyDataSetChanged();
							listView.onRefreshComplete();
						} else {
							// Example: a failed request for page 3 sets pageNo back to 2, so the
							// next pull-up asks for page 3 again.
							MyPriceActivity.this.pageNo = Integer.parseInt(pageNo) - 1;
							mProgressBar.setVisibility(View.GONE);
						}

					}
				});

	}

	/**
	 * Adds the entries in order. priceList must already be set by a successful first load.
	 */
	private void addToOld(List<MyPrice> mlist) {
		for (MyPrice e : mlist) {
			priceList.add(e);
		}

	}

	protected void getLoginAllValue() {
		String json = PrefsUtil.getString("loginJson",
				"not");
		// "not" is the default that marks no stored login.
		if (!json.equals("not")) {
			try {
				getAllValue(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void getAllValue(String json) throws JSONException {
		// parsed only to reject a malformed stored login string
		new JSONObject(json);
		this.tokenId = UserInfoBean.getInstance().getTokenId();
		this.userId = UserInfoBean.getInstance().getUserId();
	}

}
