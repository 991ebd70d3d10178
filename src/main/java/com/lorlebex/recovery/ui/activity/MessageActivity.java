/*
 * Shows the signed-in user's messages in a pull-to-refresh swipe list and lets the user delete
 * them. onCreate sets up the title bar, and then initView reads the token from the stored login
 * JSON, requests page 1 and wires the back control. Pull-down sets pageNo back to 1 and reloads
 * the list. Pull-up raises pageNo and adds the returned page through addToOld. The shared
 * messageList is handed to the adapter, and both appends and deletions change it before the
 * adapter is notified. A row button calls onItemButtomClick, because this activity is registered
 * as the adapter's listener.
 */
package com.lorlebex.recovery.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.adapter.MessageListAdapter;
import com.lorlebex.recovery.adapter.NothingListViewAdapter;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.HttpResponsePagingHandler;
import com.lorlebex.recovery.api.MessageAPI;
import com.lorlebex.recovery.bean.Message;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.PrefsUtil;
import com.widget.pulltofresh.PullToRefreshBase;
import com.widget.pulltofresh.PullToRefreshSwipeListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements
		MessageListAdapter.OnItemButtonClickListener {
	private PullToRefreshSwipeListView listViewSwipeListView;
	private MessageListAdapter adapter;
	/**
	 * Filled by getAllValue from the stored login JSON. It stays null when no login is stored or
	 * the JSON cannot be parsed.
	 */
	private String tokenId = null;
	private List<Message> messageList = null;
	/**
	 * Page number of the last request, counted from 1. Pull-down sets it to 1 and pull-up adds 1.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center);
		initTitleView(getWindow().getDecorView(), R.string.message_title, this);

		bactMainTv.setText(R.string.main_a_str);
		initView();
	}

	private void initView() {
		listViewSwipeListView = (PullToRefreshSwipeListView) findViewById(R.id.message_center_list_pull_to_refresh_listview);
		// The token has to be read before getMessageValues runs, because the first request sends
		// it.
		getLoginAllValue();
		getMessageValues();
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

	private void setListViewAdapter() {
		// Each call builds a new adapter over the current messageList. It passes the right-view
		// width taken from the list's refreshable view.
		adapter = new MessageListAdapter(messageList, this,listViewSwipeListView.getRefreshableView().getRightViewWidth());
		pullToFresh(adapter);
		adapter.setmListener(this);
	}

	private void pullToFresh(BaseAdapter adpater) {
		listViewSwipeListView.setAdapter(adpater);
		// BOTH turns on pull-down and pull-up, and both handlers below use them.
		listViewSwipeListView.setMode(PullToRefreshBase.Mode.BOTH);
		listViewSwipeListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						mProgressBar.setVisibility(View.VISIBLE);
						pageNo = 1;
						getMessageValues();
						if (null != adapter) {
							// New data is applied later in the handler's doSuccess. This call only
							// redraws from the messageList already held.
							adapter.notifyDataSetChanged();
						}

						listViewSwipeListView.onRefreshComplete();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {
						mProgressBar.setVisibility(View.VISIBLE);
						pageNo = pageNo + 1;
						getMessagesPageValueFromHttp(tokenId, UserInfoBean
								.getInstance().getUserId(), pageNo + "");
						if (null != adapter) {
							adapter.notifyDataSetChanged();
						}
						listViewSwipeListView.onRefreshComplete();
					}
				});

	}

	protected void getMessagesPageValueFromHttp(String tokenId,
			String userId, String pageNo) {
		// Sends the field pageNo, not the pageNo argument. From onPullUpToRefresh both hold the
		// same value.
		MessageAPI.getMessage(tokenId, userId, MessageActivity.this.pageNo + "", new HttpResponsePagingHandler(this,false) {
			
			@Override
			public void doSuccess(boolean isSuccess, boolean hasMore, String o) {
				if(isSuccess){
				    List<Message> messagess=JsonUtil.jsonArray2List(o, Message.class);
				    // An empty page leaves the list as it was.
				    if(messagess.size()>0){
				    	addToOld(messagess);
				    	
				    	
				    }
				  mProgressBar.setVisibility(View.GONE);
				}else{
					mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	private void addToOld(List<Message> messagess) {
		
		// The adapter is still null when the first load returned nothing or failed. In that case
		// the page becomes messageList and a real adapter is built for it.
		if(null!=adapter){
			for(Message e:messagess){
				messageList.add(e);
			}
			adapter.notifyDataSetChanged();
			listViewSwipeListView.onRefreshComplete();

		}else{
			messageList=messagess;
			setListViewAdapter();
			
		}
		
	}

	private void getMessageValues() {
		MessageAPI.getMessage(tokenId, UserInfoBean.getInstance().getUserId(),
				pageNo + "", new HttpResponsePagingHandler(this,false) {

					@Override
					public void doSuccess(boolean isSuccess,
							boolean isHasNextPage, String o) {
						if(isSuccess){
							// Replaces the whole list with page 1, so pages added by earlier
							// pull-ups are dropped.
							messageList=JsonUtil.jsonArray2List(o, Message.class);
							if(messageList.size()>0){
								setListViewAdapter();
								
							}else{
								// An empty result attaches a placeholder adapter. The adapter
								// field keeps whatever value it held before.
								NothingListViewAdapter noAdapter=new NothingListViewAdapter(MessageActivity.this);
								Log.e("kecai", "000000gagjajgmeu有");
								pullToFresh(noAdapter);
							}
							
							mProgressBar.setVisibility(View.GONE);
						}else{
							mProgressBar.setVisibility(View.GONE);
						}
					}
				});

	}

	protected void getLoginAllValue() {
		String json = PrefsUtil.getString("loginJson",
				"not");
		// "not" is the default that marks no stored login, and then tokenId stays null.
		if (!json.equals("not")) {
			try {
				getAllValue(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void getAllValue(String json) throws JSONException {
		JSONObject allobject = new JSONObject(json);
		this.tokenId = allobject.getString("tokenId");

	}

	@Override
	public void onItemButtomClick(View v, final int position) {
		mProgressBar.setVisibility(View.VISIBLE);
		// Sends the delete only when position indexes a row of a non-null messageList.
		if((null!=messageList)&&(position>=0)&&(position<messageList.size())){
			// Uses the token from UserInfoBean, not the tokenId field read at start.
			MessageAPI.deleteMessage(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), messageList.get(position).getId(), new HttpResponseHandler(this,false) {
				
				@Override
				public void doSuccess(boolean isSuccess, String o) {
					if(isSuccess){
						messageList.remove(messageList.get(position));
						listViewSwipeListView.getRefreshableView().clearChoices();
						adapter.notifyDataSetChanged();
						mProgressBar.setVisibility(View.GONE);
						// Building the adapter again also registers the refresh listener and the
						// item-button listener again.
						setListViewAdapter();
					}else{
						mProgressBar.setVisibility(View.GONE);
					}
					
				}
			});
			
			
			
		}

	}

}
