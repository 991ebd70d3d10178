/*
 * Shows the signed-in user's recovery history as a paged pull-to-refresh list. onCreate requests
 * page 1, and the response decides which adapter to use: a non-empty result builds a
 * RecoverHisotryListAdapter over histories, and an empty one installs a NothingListViewAdapter
 * placeholder. Either way setupListRefresh wires the list so that pulling down reloads page 1 and
 * pulling up asks for the next page. Later pages are appended to the same histories list the
 * adapter holds. A failed later page rolls pageNo back, and tapping a row opens
 * RecoverHistoryDetailActivity with that record.
 */
package com.dornedex.recycle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.adapter.NothingListViewAdapter;
import com.lorlebex.recovery.adapter.RecoverHisotryListAdapter;
import com.lorlebex.recovery.api.RecovHisotoryAPI;
import com.lorlebex.recovery.api.HttpResponsePagingHandler;
import com.lorlebex.recovery.bean.RecoverHisotory;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.LogUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.widget.pulltofresh.PullToRefreshBase;
import com.widget.pulltofresh.PullToRefreshListView;

import java.util.List;

public class RecoverHistoryActivity extends BaseActivity {

	private PullToRefreshListView listView;
	private RecoverHisotryListAdapter adapter;
	private List<RecoverHisotory> histories = null;
	private String startTime = null;
	private String endTime = null;
	/**
	 * Page number of the most recent request; the refresh listeners move it forward or reset it,
	 * and the response handler moves it back when a later page fails.
	 */
	private int pageNo = 1;

	/**
	 * 列表刷新相关
	 */
	private void setupListRefresh(final BaseAdapter adapter) {
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				//下拉刷新
				pageNo = 1;
				loadHistory(startTime, endTime, pageNo);
				if (adapter != null && listView != null) {
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 加载更多
				pageNo++;
				loadHistory(startTime, endTime, pageNo);
			}
		});
	}


	/**
	 * 获取返回数据
	 */
	private void loadHistory(String startTime, String endTime, final int pageNo) {
		// The handler reads its own final pageNo copy rather than the field, so it acts on the
		// page that was actually requested even if the field has changed since; page 1 replaces
		// the whole list and the adapter, while later pages append.
		RecovHisotoryAPI.getRecovHisotory(UserInfoBean.getInstance().getTokenId(),
				UserInfoBean.getInstance().getUserId(),pageNo, new HttpResponsePagingHandler(this, true){
					@Override
					public void doSuccess(boolean ok, boolean success, String data) {
						if (ok) {
								LogUtil.debug("AppLog", "---recoHiso---"+data);
								if (pageNo == 1){
									// A new list object means the old adapter no longer sees the
									// data, so setupListAdapter builds a fresh adapter around it.
									histories = JsonUtil.jsonArray2List(data, RecoverHisotory.class);
									if (histories.size() > 0){
										setupListAdapter();
									}else{
										NothingListViewAdapter emAdapter = new NothingListViewAdapter(RecoverHistoryActivity.this);
										setupListRefresh(emAdapter);
									}
								}else{
									List<RecoverHisotory> lists = JsonUtil.jsonArray2List(data, RecoverHisotory.class);
									if (lists.size() > 0){
										// Appending into the existing histories list keeps the
										// current adapter valid, so notifyDataSetChanged is enough
										// to show the new rows.
										appendHistories(lists);
									}
									if (adapter != null && listView != null) {
										adapter.notifyDataSetChanged();
									}
									listView.onRefreshComplete();
								}
						} else {
							if (pageNo > 1) {
								// Example: a pull-up from page 2 sets the field to 3; if page 3
								// fails, the field goes back to 2, so the next pull-up requests 3
								// again. A failed page 1 leaves the field unchanged.
								RecoverHistoryActivity.this.pageNo = pageNo - 1;
								listView.onRefreshComplete();
							}
							ToastUtil.getInstance(RecoverHistoryActivity.this).showToast(
									Toast.LENGTH_LONG, R.string.sell_detail_is_no_data);
						}
					}
		});
	}

	/**
	 * 将新加载的数据添加进集合
	 */
	private void appendHistories(List<RecoverHisotory> lists) {
		for (RecoverHisotory history : lists) {
			histories.add(history);
		}
	}

	/**
	 * 返回上一页面
	 */
	private void setupBackButton() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void findViews() {
		listView = (PullToRefreshListView) this.findViewById(R.id.recov_his_c_title_list_pull_to_refresh_listview);
	}

	/**
	 * 加载出数据以后  设置适配器
	 */
	private void setupListAdapter() {
		adapter = new RecoverHisotryListAdapter(histories,RecoverHistoryActivity.this);
		setupListRefresh(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Row positions are offset by one from histories indexes, so the row at position 1
				// maps to histories.get(0); the same shifted index is passed on as "index".
				RecoverHisotory detail = histories.get(position - 1);
				Intent intent = new Intent(RecoverHistoryActivity.this, RecoverHistoryDetailActivity.class);
				// RecoverHistoryDetailActivity.readIntent reads the "detail" extra back as a
				// Serializable and takes the order id from it.
				intent.putExtra("detail", detail);
				intent.putExtra("index", position - 1);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recov_his_main);
		initTitleBar(getWindow().getDecorView(), R.string.recov_his_title, RecoverHistoryActivity.this);
		headSaveView.setText(R.string.main_a_str);
		findViews(); // 初始化
		loadHistory(startTime, endTime, pageNo);
		setupBackButton();
	}

}
