/*
 * Shows the signed-in user's messages in a pull-to-refresh swipe list, fetches them one page at a
 * time, and lets each row's button delete its message on the server. onCreate wires the views and
 * requests page 1. Each pull resets or advances pageIndex and requests again. Every successful
 * page goes through handleMessageResult, which merges it into the shared messages list and picks
 * which adapter the list shows. A deleted item leaves the local list only after the server reports
 * success, and then the adapter is rebuilt.
 */
package com.dornedex.recycle.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.adapter.NothingListViewAdapter;
import com.lorlebex.recovery.adapter.MessageListAdapter;
import com.lorlebex.recovery.api.MessageAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.HttpResponsePagingHandler;
import com.lorlebex.recovery.bean.Message;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.widget.pulltofresh.PullToRefreshBase;
import com.widget.pulltofresh.PullToRefreshSwipeListView;
import com.widget.pulltofresh.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener, MessageListAdapter.OnItemButtonClickListener, PullToRefreshBase.OnRefreshListener2<SwipeListView> {
	/**
	 * Backing list passed by reference to MessageListAdapter, so changes here appear after
	 * notifyDataSetChanged or an adapter rebuild.
	 */
	private List<Message> messages = new ArrayList<Message>();
	private MessageListAdapter adapter;
	private PullToRefreshSwipeListView listView;
	/**
	 * Page number sent with each request: pull-down sets it back to 1, pull-up adds 1.
	 */
	private int pageIndex = 1;

	/**
	 * Each bind also sets both pull directions and this listener again, so swapping between the
	 * empty-state adapter and the message adapter keeps refreshing working.
	 */
	private void bindAdapter(BaseAdapter listAdapter) {
		listView.setAdapter(listAdapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
	}

	private void handleMessageResult(String json) {
		List<Message> list = JsonUtil.jsonArray2List(json, Message.class);

		// Shows the empty state only when nothing was ever loaded. The adapter field stays null
		// here, so a later non-empty page goes through setupAdapter and replaces it.
		if (list.size() == 0 && messages.size() == 0) {
			bindAdapter(new NothingListViewAdapter(this));
		}

		// Example: 5 messages are shown and a pull-down fetches 3 on page 1, so the 5 are cleared
		// and the list ends with the 3. An empty page 1 keeps the old rows.
		if (messages.size() > 0 && pageIndex == 1 && list.size() > 0) {
			messages.clear();
			ToastUtil.show(getApplicationContext(), "刷新完成");
		}
		// Example: page 3 comes back empty, so the list is unchanged and only this toast appears.
		if (list.size() == 0 && pageIndex > 1) {
			ToastUtil.show(getApplicationContext(), "没有更多的内容");
		}
		if (list.size() > 0) {
			messages.addAll(list);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				setupAdapter();
			}
		}
	}

	private void loadInitialData() {
		requestMessages();
	}

	private void initViews() {
		initTitleBar(getWindow().getDecorView(), R.string.message_title, this);
		listView = (PullToRefreshSwipeListView) findViewById(R.id.message_center_pull_to_refresh_lv);
		backButton.setOnClickListener(this);
	}

	private void setupAdapter() {
		// The list view's right swipe width is read again and handed to each newly created
		// adapter.
		int rightWidth = listView.getRefreshableView().getRightViewWidth();
		adapter = new MessageListAdapter(messages, MessageActivity.this, rightWidth);
		bindAdapter(adapter);
		adapter.setmListener(this);
	}

	private void requestMessages() {
		String tokenId = UserInfoBean.getInstance().getTokenId();
		String userId = UserInfoBean.getInstance().getUserId();
		HttpResponsePagingHandler callback = new HttpResponsePagingHandler(this, true) {
			@Override
			public void doSuccess(boolean success, boolean hasNext, String json) {
				if (success) {
					handleMessageResult(json);
				}
			}
		};
		// pageIndex is read when the request is built, so the page number is fixed for that call.
		MessageAPI.getMessage(tokenId, userId, pageIndex + "", callback);
	}

	@Override
	public void onItemButtomClick(View view, final int position) {
		if (messages != null && position >= 0 && position < messages.size()) {
			String tokenId = UserInfoBean.getInstance().getTokenId();
			String userId = UserInfoBean.getInstance().getUserId();
			HttpResponseHandler callback = new HttpResponseHandler(this, false) {
				@Override
				public void doSuccess(boolean success, String json) {
					if (success) {
						// Removal happens only in the success callback.
						messages.remove(messages.get(position));
						listView.getRefreshableView().clearChoices();
						// Builds a new adapter over the shortened list instead of notifying the
						// old one.
						setupAdapter();
					}
				}
			};
			MessageAPI.deleteMessage(tokenId, userId, messages.get(position).getId(), callback);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_come_back_ll:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center);

		initViews();
		loadInitialData();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
		pageIndex = 1;
		requestMessages();
		listView.onRefreshComplete();
	}

	/**
	 * 上拉刷新
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
		pageIndex++;
		requestMessages();
		listView.onRefreshComplete();
	}
}
