/*
 * Lists the user's past orders page by page in a pull-to-refresh list, and opens a detail screen
 * for a tapped row. The pageNo field holds the page number: pulling down resets it to 1, pulling
 * up advances it, and a failed request rolls it back. A page-1 reply replaces recoverHisotoryList,
 * and a later page is appended to it.
 */
package com.lorlebex.recovery.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.adapter.NothingListViewAdapter;
import com.lorlebex.recovery.adapter.RecoverHisotryListAdapter;
import com.lorlebex.recovery.api.HttpResponsePagingHandler;
import com.lorlebex.recovery.api.RecovHisotoryAPI;
import com.lorlebex.recovery.bean.RecoverHisotory;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.util.JsonUtil;
import android.util.Log;
import com.dornedex.recycle.util.ToastUtil;
import com.widget.pulltofresh.PullToRefreshBase;
import com.widget.pulltofresh.PullToRefreshListView;

import java.util.List;

public class RecovHisotoryActivity extends BaseActivity
{
	private PullToRefreshListView listView;
	/**
	 * Filled from a page-1 reply and extended by later pages; tap handling indexes into it, so it
	 * must match the rows the adapter shows.
	 */
	private List<RecoverHisotory> recoverHisotoryList=null;
	private String tokenId=null;
	private String userId=null;
	private int pageNo=1;
	/**
	 * Assigned only when the first page has records; showing the placeholder adapter does not set
	 * it.
	 */
	private RecoverHisotryListAdapter adapter=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recov_his_main);
		initTitleView(getWindow().getDecorView(),R.string.recov_his_title,this);
		bactMainTv.setText(R.string.main_a_str);
		initView();
		getRecovHisotory(tokenId, userId, pageNo);
		finishMySelf();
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

	private void initView()
	{
		listView=(PullToRefreshListView)findViewById(R.id.recov_his_c_title_list_pull_to_refresh_listview);
	}
	
	/**
	 * pageNo is final and captured by the callback, so the reply is judged by the page it asked
	 * for even if the field has moved on. The tokenId and userId arguments are not used; the call
	 * reads both from UserInfoBean.
	 */
	private void getRecovHisotory(String tokenId, String userId,final int pageNo)
	{
		RecovHisotoryAPI.getRecovHisotory(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), pageNo, new HttpResponsePagingHandler(this,true)
		{
			
			@Override
			public void doSuccess(boolean isSuccess, boolean hasMore, String json)
			{
				if(isSuccess)
				{
					Log.e("lorlebex","---recoHiso---"+json);
					if(pageNo==1)
					{
						recoverHisotoryList=JsonUtil.jsonArray2List(json,RecoverHisotory.class); 
						if(recoverHisotoryList.size()>0)
						{
							setListViewAdapter();
						}
						else
						{
							// An empty first page shows a placeholder adapter instead; pullToFresh
							// still attaches the pull listeners.
							NothingListViewAdapter noAdapter=new NothingListViewAdapter(RecovHisotoryActivity.this);
							pullToFresh(noAdapter);
						}
					}
					else
					{
						List<RecoverHisotory> oneRecoverHisotoryList=JsonUtil.jsonArray2List(json,RecoverHisotory.class);
						if(oneRecoverHisotoryList.size() > 0)
						{
							addToOld(oneRecoverHisotoryList);
						}
						// Guarded because adapter stays null when the first page was empty.
						if(adapter != null && listView !=null)
						{
							adapter.notifyDataSetChanged();
						}
						listView.onRefreshComplete();
						
					}
					mProgressBar.setVisibility(View.GONE);
				}
				else
				{
					ToastUtil.getInstance(RecovHisotoryActivity.this).showToast(Toast.LENGTH_LONG,R.string.sell_detail_is_no_data);
					// Rollback uses the page this request asked for: a failed pull-up from page 2
					// to 3 sets pageNo back to 2, so the next pull-up asks for page 3 again. A
					// failed page 1 leaves it at 1.
					if(pageNo>1)
					{
						RecovHisotoryActivity.this.pageNo=pageNo-1;
					}
					listView.onRefreshComplete();
					mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	
	private void addToOld(List<RecoverHisotory> oneRecoverHisotoryList)
	{
		for(RecoverHisotory e:oneRecoverHisotoryList)
		{
			recoverHisotoryList.add(e);
		}
	}

	private void setListViewAdapter()
	{
	    adapter=new RecoverHisotryListAdapter(recoverHisotoryList,RecovHisotoryActivity.this);
		pullToFresh(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				 // Row positions run one ahead of list indices, so position 1 is the first record;
				 // the index passed on is the position minus one.
				 RecoverHisotory bean=recoverHisotoryList.get(position-1);
				 Intent intent=new Intent(RecovHisotoryActivity.this,RecovHistoryDetailActivity.class);
				 intent.putExtra("detail", bean);
				 intent.putExtra("index", position-1);
				 startActivity(intent);
			}
		});
	}
	

	/**
	 * 加载更多监听
	 */
	private void pullToFresh(final BaseAdapter adapter)
	{
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			
			@SuppressWarnings("unchecked")
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				 mProgressBar.setVisibility(View.VISIBLE);
				 // Resetting to 1 makes the reply replace the list rather than append to it.
				 pageNo=1;
				 getRecovHisotory(tokenId, userId,pageNo);
				 // The refresh indicator is closed right after the request is sent; the progress
				 // bar shows until the reply hides it.
				 if(adapter != null && listView !=null)
					{
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			    mProgressBar.setVisibility(View.VISIBLE);
				// The page is advanced before the request, and set back if it fails. Its reply is
				// appended because its page number is no longer 1.
				pageNo++;
				getRecovHisotory(tokenId, userId,pageNo);
				 
			}
		});
	}

	
}
