/*
 * Shows the logged-in user's sold items as a paged pull-to-refresh list. onCreate reads the token
 * and user id from the stored login JSON, then getSoldValues fetches page 1. Its callback builds
 * the adapter for page 1 and appends later pages to the shared sellList. Row taps and row buttons
 * open the detail, adjustment or cancel screens with request codes. onActivityResult then changes
 * the matching Sell in place and redraws. The pageNo field is shared by the pull listeners and the
 * callback, which steps it back when a later page fails.
 */
package com.lorlebex.recovery.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.adapter.NothingListViewAdapter;
import com.lorlebex.recovery.adapter.SellListAdapter;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.HttpResponsePagingHandler;
import com.lorlebex.recovery.api.SellDetaiAPI;
import com.lorlebex.recovery.api.SoldHositoryAPI;
import com.lorlebex.recovery.bean.Sell;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.util.JsonUtil;
import android.util.Log;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.widget.pulltofresh.PullToRefreshBase;
import com.widget.pulltofresh.PullToRefreshSwipeListView;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：已回收手机列表界面
 */
public class SoldHositoryActivity extends BaseActivity {
	
	/**
	 * Message code that makes mHandler redraw the list.
	 */
	private static final int fresh = 1;
	private PullToRefreshSwipeListView listView;
	private List<Sell> sellList = null;
	private String tokenId = null;
	private String userId = null;
	/**
	 * Current page, starting at 1: pull-down resets it to 1, pull-up adds one, and a failed later
	 * page takes it back.
	 */
	private int pageNo = 1;
	private SellListAdapter adapter = null;
	/**
	 * Request codes for the adjustment and detail screens, matched in onActivityResult; the cancel
	 * dialog uses the literal 101.
	 */
	private static int result=3;
	private static int resultElse=5;

	// 收到刷新消息时通知列表更新
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case fresh:
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sold_his_main);
		initTitleView(getWindow().getDecorView(), R.string.sold_his_title, this);
		bactMainTv.setText(R.string.main_a_str);
		// Must run before getSoldValues so tokenId and userId are filled; with no stored login
		// they stay null and are passed as null.
		getLoginAllValue();
		initView();
		
		finishMySelf();
		getSoldValues(tokenId, userId, pageNo);
	}
	
	/**
	 * 功能描述：返回自己
	 */
	private void finishMySelf() {
		backll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoldHositoryActivity.this.finish();
			}
		});
	}
	
	private void initView() {
		listView = (PullToRefreshSwipeListView) findViewById(R.id.sold_his_c_title_list_pull_to_refresh_listview);
	}
	
	/**
	 * 功能描述：获取已回收列表
	 * 参数 @param tokenId
	 * 参数 @param userId
	 * 参数 @param pageNo
	 */
	private void getSoldValues(String tokenId,String userId,int pageNo) {
		SoldHositoryAPI.getSoldHository(tokenId, userId, pageNo, new HttpResponsePagingHandler(this, false) {
			
			@Override
			public void doSuccess(boolean isSuccess,boolean hasMore, String json) {
				if(isSuccess) {
					Log.e("lorlebex", "---soldHos---"+json);
					// This is the pageNo captured as a parameter when the request was made, not
					// the field, so a page-1 response always replaces the whole list.
					if (pageNo==1) {
						sellList = JsonUtil.jsonArray2List(json, Sell.class);
						setListViewAdapter();
						// 无结果处理
						if (sellList.size()==0) {
							NothingListViewAdapter noAdapter=new NothingListViewAdapter(SoldHositoryActivity.this);
							pullToFresh(noAdapter);
							listView.setOnItemClickListener(null);
						}
					}else {
						List<Sell> oneSellList = JsonUtil.jsonArray2List(json, Sell.class);
						if (oneSellList.size()>0) {
							// Later pages go into the same list object the adapter holds, so
							// notifyDataSetChanged is enough to show them.
							addToOld(oneSellList);
						}
						if (adapter!=null&&listView!=null) {
							adapter.notifyDataSetChanged();
						}
						listView.onRefreshComplete();
					}
					mProgressBar.setVisibility(View.GONE);
				}else {
					if (adapter!=null&&listView!=null) {
						listView.onRefreshComplete();
					}
					// On failure the field is stepped back so the next pull-up asks for the same
					// page again; for example, pull-up from page 2 sets the field to 3, and a
					// failure restores 2.
					if (pageNo>1) {
						SoldHositoryActivity.this.pageNo=pageNo-1;
					}
					mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * 功能描述：添加到原有的集合中
	 */
	private void addToOld(List<Sell> oneSellList) {
		for(Sell s : oneSellList) {
			sellList.add(s);
		}
	}
	
	private void setListViewAdapter() {
		// Rebuilding the adapter also re-registers the row click, pull and button listeners, which
		// onActivityResult relies on after a cancel.
		adapter = new SellListAdapter(sellList, this,listView.getRefreshableView().getRightViewWidth());
		pullToFresh(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SoldHositoryActivity.this,SellDetaiActivity.class);
				// The code treats item-click positions as one past the sellList index; the
				// adapter's button callbacks below pass the index directly.
				intent.putExtra("detail", (Serializable) sellList.get(position-1));
				intent.putExtra("flag", "0");
				intent.putExtra("orderId", sellList.get(position-1).getId());
				// The index is sent out and read back in onActivityResult to find which Sell to
				// update.
				intent.putExtra("index", position-1);
				startActivityForResult(intent, resultElse);
			}
		});
		
		setMyOnclickBtn();
	}
	
	/**
	 * 功能描述：下拉刷新上拉加载更多
	 * 参数 @param adapter
	 */
	private void pullToFresh(BaseAdapter adapter) {
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
				mProgressBar.setVisibility(View.VISIBLE);
				// Resetting to page 1 makes the callback rebuild the list and adapter; the refresh
				// indicator is closed at once here rather than when the response arrives.
				pageNo=1;
				getSoldValues(tokenId, userId, pageNo);
				
				if (adapter!=null&&listView!=null) {
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase refreshView) {
				mProgressBar.setVisibility(View.VISIBLE);
				// The page is advanced before the fetch; the callback closes the refresh indicator
				// or steps the page back.
				pageNo=pageNo+1;
				getSoldValues(tokenId, userId, pageNo);
			}
		});
	}
	
	/**
	 * 功能描述：包装的按钮操作
	 */
	private void setMyOnclickBtn() {
		//调价按钮点击
		adapter.setOnClickImageView(new SellListAdapter.OnClickImageView() {
			
			@Override
			public void onClick(View v, int position) {
				switch (v.getId()) {
					case R.id.sold_ajustment:
						toAjustMentActivity(position);
						break;
					default:
						break;
				}
			}
		});
		//取消订单点击
		adapter.setOnClickTextView(new SellListAdapter.OnClickTextView() {
			
			@Override
			public void onClick(View v, int position) {
				// Opens the cancel dialog with request code 101, and the returned index marks that
				// Sell as state "6".
				Intent intent = new Intent(SoldHositoryActivity.this, OrderCancerDialogActivity.class);
				Sell sell = sellList.get(position);
				intent.putExtra("sell_cancer", sell);
				intent.putExtra("index", position);
				intent.putExtra("orderId", sell.getId());
				Log.e("kecai", "---第几项-----" + position);
				startActivityForResult(intent, 101);
			}
		});
	}
	
	
	/**
	 * 功能描述：确认操作
	 * 参数 @param position
	 */
	private void sureBtnDeal(int position) {
		sureBtnPostHttp(position);
	}
	
	/**
	 * 功能描述：确认的网络操作
	 * 参数 @param position
	 */
	private void sureBtnPostHttp(int position) {
		// Confirms the order for the Sell at this index, using the token from the UserInfoBean
		// singleton rather than the tokenId field; only a success shows a toast.
		Sell sell = sellList.get(position);
		SellDetaiAPI.getMakeSure(UserInfoBean.getInstance().getTokenId(), sell.getId(), 
				new HttpResponseHandler(this) {
			
			@Override
			public void doSuccess(boolean isSuccess, String json) {
				if (isSuccess) {
					ToastUtil.getInstance(SoldHositoryActivity.this).showToast(Toast.LENGTH_LONG, R.string.adjust_make_sure);
				}
			}
		});
	}
	
	/**
	 * 功能描述：未调价时跳转到调价页面，已调价时提示
	 */
	private void toAjustMentActivity(int position) {
		Sell sell = sellList.get(position);
		sell.getState();
		String appraiseState=sell.getAppraiseState();
		// An appraiseState of "1" opens the adjustment screen, "2" only shows a toast, and any
		// other value does nothing.
		if (appraiseState.equals("1")) {
			Intent intent=new Intent(this, AdjustMentActivity.class);
			intent.putExtra("adjust", sell);
			intent.putExtra("index", position);
			startActivityForResult(intent, result);
		} else if(appraiseState.equals("2")){
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, R.string.ready_adjust_name);
		}
	}
	
	/**
	 * 功能描述：获取登陆所有值
	 */
	protected void getLoginAllValue() {
		// "not" is the default that marks a missing login JSON; a parse error is printed and
		// leaves the fields as they were.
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
		// getString throws if a key is missing, so tokenId can be set while userId stays null.
		tokenId = obj.getString("tokenId");
		userId = obj.getString("id");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != RESULT_CANCELED) {
			Log.e("kecai", requestCode+"---回来的-222--");
			// After an adjustment the Sell gets state "4" and appraiseState "2", so a second tap
			// on adjust shows the toast instead; the index defaults to 0 when the extra is absent.
			if (requestCode == result) {
				if (data != null) {
					int index = data.getIntExtra("index", 0);
					if (sellList != null) {
						sellList.get(index).setState("4");
						//2 已调价
						sellList.get(index).setAppraiseState("2");
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if (requestCode == resultElse) {
				if (data != null) {
					int index = data.getIntExtra("index", 0);
					// From the detail screen, "flagesure" of "1" marks the Sell as adjusted, and
					// "flage" of "1" sets state "6". Both can apply, and the later "6" wins for
					// state.
					String flage = data.getStringExtra("flage");
					String flageSure = data.getStringExtra("flagesure");
					Log.e("kecai", flageSure+"---回来的-111--"+index+"===="+flage);
					if (sellList != null) {
						//1 同意
						if ("1".equals(flageSure)) {
							sellList.get(index).setState("4");
							//2 已调价
							sellList.get(index).setAppraiseState("2");
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						if ("1".equals(flage)) {
							sellList.get(index).setState("6");
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			} else if (requestCode == 101) {
				if (data != null) {
					int index = data.getIntExtra("index", 0);
					Log.e("kecai", "---第几项-----" + index);
					if (sellList != null) {
						// The cancelled Sell keeps its row with state "6", and the adapter is
						// rebuilt over the same list.
						sellList.get(index).setState("6");
						if (adapter != null) {
							listView.getRefreshableView().clearChoices();
							adapter.notifyDataSetChanged();
							listView.getRefreshableView().clearChoices();
							listView.refreshDrawableState();
							setListViewAdapter();
						}
					}
				}
			}
		}
	}
}
