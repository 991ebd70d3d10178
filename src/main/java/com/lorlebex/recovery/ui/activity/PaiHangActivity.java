/*
 * Shows a ranking list, requested once on creation and again on each pull-down. The first
 * successful response builds the list and adapter and registers the refresh listener, so
 * pull-to-refresh callbacks exist only after that. Later responses refill the same list in place.
 */
package com.lorlebex.recovery.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.adapter.RankListAdapter;
import com.lorlebex.recovery.api.HttpResponsePagingHandler;
import com.lorlebex.recovery.api.PaiHangAPI;
import com.lorlebex.recovery.bean.Rank;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.util.JsonUtil;
import android.util.Log;
import com.widget.pulltofresh.PullToRefreshBase;
import com.widget.pulltofresh.PullToRefreshListView;

import java.util.List;

public class PaiHangActivity extends BaseActivity
{
	private PullToRefreshListView listView;
	private RankListAdapter adapter;
	/**
	 * Stays null until the first successful response; a failed first request leaves no adapter.
	 */
	private List<Rank> rankList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paihang_main);
		initView();
		initTitleView(getWindow().getDecorView(), R.string.rank_title, this);
		bactMainTv.setText(R.string.main_a_str);
		getPaiHangMessages();
		// Back only finishes; no result is returned.
		finishMySelf();
	}

	private void initView()
	{
		listView = (PullToRefreshListView) findViewById(R.id.paihang_main_list_pull_to_refresh_listview);

	}

	private void finishMySelf()
	{
		backll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * 获取排行信息
	 */
	private void getPaiHangMessages()
	{
		PaiHangAPI.getRankMessage(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(),
				new HttpResponsePagingHandler(this, false)
				{
					public void doSuccess(boolean isSuccess, boolean hasMore, String json)
					{
						if (isSuccess)
						{
							Log.e("recovery", json);
							// The list is parsed and the adapter created only on the first
							// successful response. Later pull-down refreshes replace the
							// contents of rankList and notify the adapter. Every response ends the
							// refresh indicator.
							if (rankList == null)
							{
								rankList = JsonUtil.jsonArray2List(json, Rank.class);
								setAdapter();
							}
							else
							{
								rankList.clear();
								rankList.addAll(JsonUtil.jsonArray2List(json, Rank.class));
							}
							adapter.notifyDataSetChanged();
						}
						// Runs on failure too, so the refresh indicator and progress bar never
						// stay visible.
						listView.onRefreshComplete();
						mProgressBar.setVisibility(View.GONE);
					}
				});
	}

	private void setAdapter()
	{
		adapter = new RankListAdapter(rankList, this);
		listView.setAdapter(adapter);
		// Pull-up does nothing, so only the list the first response returns is shown.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView)
			{
				getPaiHangMessages();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView)
			{

			}
		});
	}
}
