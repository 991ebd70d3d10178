/*
 * Shows a pull-to-refresh list of orders near the device's location and lets the user grab,
 * ignore, re-grab or phone about an order. The "flag" argument picks one of two modes. The mode
 * decides which server fetch checkFlag runs and which broadcast action the fragment listens for.
 * Location readings from the LocationClient held by the application object trigger the first page
 * load, and reload again once the device moves beyond a stored distance. Pull gestures and
 * incoming broadcasts reload from the last reference coordinates. orderList is the one list shared
 * by the adapter, the paging handlers, the button actions and the detail result, and changes to it
 * are followed by notifyDataSetChanged.
 */
package com.lorlebex.recovery.ui.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.RecoveryApplication;
import com.lorlebex.recovery.adapter.NothingListViewAdapter;
import com.lorlebex.recovery.adapter.RecoverOrderListAdapter;
import com.lorlebex.recovery.api.ChangeBanSateAPI;
import com.lorlebex.recovery.api.GetOrderAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.HttpResponsePagingHandler;
import com.lorlebex.recovery.api.UpdateAddressAPI;
import com.lorlebex.recovery.bean.OrderBean;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.activity.OrderDetailActivity;
import com.lorlebex.recovery.ui.common.BaseFragment;
import com.dornedex.recycle.util.JsonUtil;
import android.util.Log;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.util.PhoneUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.lorlebex.recovery.view.ShangBanDialog;
import com.widget.pulltofresh.PullToRefreshBase;
import com.widget.pulltofresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 预约订单 处理
 */
public class RecoverOrderFragment extends BaseFragment {
	/**
	 * Mode values; they equal the "100" and "101" strings that orderBroadcastReceiver compares
	 * against the "orderfind" extra.
	 */
	public static int FLAG_YY_ORDER =100;//预约订单和速送订单
	public static int FLAG_YQ_ORDER =101;//邀抢订单	
	
	RecoveryApplication recoverAppLication=RecoveryApplication.getInstance();
	/**
	 * Only written to a log line; it is not sent with any request.
	 */
	private String orderType="1";
	/**
	 * Search radius, passed as a string to both order fetches.
	 */
	private String radius="3";
	private ArrayList<OrderBean> entys=new ArrayList<OrderBean>();
	/**
	 * Mode read from the "flag" argument; it selects the fetch and the receiver, and is passed to
	 * the list adapter and the detail screen.
	 */
	private int currentType;
	private RecoverOrderListAdapter listAdapter;
	private PullToRefreshListView pullListView;
	/**
	 * Backing list for listAdapter. A page-1 response replaces it and later pages append to it, so
	 * it stays null until the first successful response.
	 */
	private List<OrderBean> orderList=null; 
	/**
	 * 1-based page requested next. Pull-down and a large move reset it to 1, and pull-up
	 * increments it.
	 */
	private int pageNo=1;
	/**
	 * Reference position, taken from the first reading and after each large move. Pull refreshes,
	 * broadcasts and grabbing an order all use it.
	 */
	private double lat=0;
	private double lng=0;
	/**
	 * Request code for the detail screen, matched in onActivityResult.
	 */
	private int result=1;
	/**
	 * Latest raw reading, compared against lat/lng to measure movement.
	 */
	private static double latsec=0;
	private static double lngsec=0;
	private static final double EARTH_RADIUS = 6378137;;
	/**
	 * Movement threshold in meters, read as a string from preferences (default "2000") and parsed
	 * on every reading.
	 */
	private String updateDistance;
	/**
	 * True until a reading has been used as the reference; the listener sets it back to true after
	 * a large move.
	 */
	private boolean flage=true;
	private static boolean isDownReflash=false;//默认上拉
	private LocationClient mLocClient;
	private BDLocationListener locationListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A missing "flag" falls back to FLAG_YY_ORDER.
		currentType =getArguments().getInt("flag", FLAG_YY_ORDER);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_pull_listview, container, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		//1.1定位 定位会根据当前行驶的位置改变定位是当前位的位置
		updateDistance=PrefsUtil.getString("updatedistance", "2000");

		// Registers the location listener, and the first reading then performs the initial page
		// load, so nothing is fetched here directly.
		getAddress();//执行定位
		//2.初始化控件
		initView(view);
		//3.从广播里面取出值 广播分别进入邀抢速送
		if(currentType==FLAG_YY_ORDER){
			//1.1 注册精英订单广播
			getOrderReceiver();
		}else if(currentType==FLAG_YQ_ORDER){
			//1.2 注册邀请抢单广播
			getZQOrderReceiver();
		}
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * 获取定位
	 * @Title: getAddress 
	 * @return void 
	 */
	private void getAddress(){
		// Both init calls run before getmLocClient. If the client is still null, no listener is
		// registered and no orders load from location.
		recoverAppLication.initLocation();
		recoverAppLication.initMapLocClient();
		if(recoverAppLication.getmLocClient()!=null){
			mLocClient=recoverAppLication.getmLocClient();
			// The listener is kept in a field so onDestroyView can unregister exactly this
			// instance.
			mLocClient.registerLocationListener(locationListener=
				new BDLocationListener() {
				
				@Override
				public void onReceiveLocation(BDLocation location) {
					latsec=location.getLatitude();
					lngsec=location.getLongitude();
					Log.e("kecai",latsec+"--位置--"+lngsec);
					// First reading, or the first one after a large move: load at this position,
					// then make it the reference.
					if(flage){
						flage=false;//第一次进来
						checkFlag(String.valueOf(latsec),String.valueOf(lngsec));
						lat=location.getLatitude();
						lng=location.getLongitude();
					}else{
						double distance=DistanceOfTwoPoints(lat, lng,latsec,lngsec);
						// Reload only once the device is farther than the threshold from the
						// reference. Example: with the default 2000, a move of 0.01 degrees of
						// latitude (about 1113 m) is ignored, while 0.02 degrees (about 2226 m)
						// resets to page 1 and reloads. A non-integer preference makes parseInt
						// throw here.
						if(distance>Integer.parseInt(updateDistance)){
							//1.2超过设定距离就更新数据
							flage=true;
							pageNo=1;
							checkFlag(String.valueOf(latsec),String.valueOf(lngsec));
							lat=latsec;
							lng=lngsec;
						}else{
							flage=false;
						}
					}
				}
			});
		}
	}
	/**
	 * 计算两点的间距(米)
	 * 
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return
	 */
	public static double DistanceOfTwoPoints(double lat1, double lng1,double lat2, double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// Haversine formula: a and b are the latitude and longitude differences in radians, and s
		// is the central angle.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)+ Math.cos(radLat1) * Math.cos(radLat2)* Math.pow(Math.sin(b / 2), 2)));
		// Example: (0,0) to (1,0) gives a central angle of about 0.0174533 rad, which times
		// 6378137 is about 111319.49 m.
		s = s * EARTH_RADIUS;
		// Rounds to four decimal places; dividing by 10000.0 keeps the result a double.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// mLocClient stays null if getAddress found no client, so there is nothing to unregister.
		if(mLocClient!=null){
			mLocClient.unRegisterLocationListener(locationListener);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver done in onViewCreated for the chosen mode.
		getActivity().unregisterReceiver(orderBroadcastReceiver);
	}

	/**
	 * 提交车主上传的地图坐标
	 * @Title: checkFlag 
	 * @Description:判断需要取得哪个订单  
	 * @return void 
	 */
	private void checkFlag(String latitude,String longitude){
		// Only one fetch runs, chosen by currentType. Both use pageNo as it stands, so callers set
		// it first.
		if(currentType==FLAG_YY_ORDER){
			//1.1 获取未处理的预约单 以及速送单
			getYYandSSOrder(latitude,longitude);
		}else if(currentType==FLAG_YQ_ORDER){
			//3.1获取已经处理的邀抢订单
			getYQOrder(latitude,longitude);
		}
		//2.更新车主的坐标
		if(checkLatAndLng(latitude, longitude)){
			// The upload happens only when neither string contains an "E".
			updateAddress(latitude,longitude);
		}
		
	}
	
	/**
	 * 检测经度维度是否有误
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	private boolean checkLatAndLng(String latitude, String longitude) {
		boolean flag=true;
		String marker="E";
		// Any "E" in either string rejects the pair. Double.toString switches to E notation for
		// magnitudes below 0.001 or from 10^7. So a latitude of 0.0005 arrives as "5.0E-4" and is
		// rejected, while 0.0 gives "0.0" and passes.
		int latPos=latitude.indexOf(marker);
		int lngPos=longitude.indexOf(marker);
		if (latPos>=0 || lngPos>=0) {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 更新当前坐标地址
	 * @Title: updateAddress 
	 * @param latitudes
	 * @param longitudes    
	 * @return void 
	 */
	private void updateAddress(String latitudes, String longitudes) {
		// doSuccess does nothing with the result.
		UpdateAddressAPI.updateAddress(UserInfoBean.getInstance().getUserId(), latitudes, longitudes, "", new HttpResponseHandler(getActivity(),false) {
			
			@Override
			public void doSuccess(boolean isSuccess, String json) {
			}
		});
	}
	/**
	 * 获取邀请抢订单
	 * @Title: getYQOrder 
	 * @param latitude
	 * @param longitude    
	 * @return void 
	 */
	private void getYQOrder(String latitude, String longitude) {
		// Longitude is passed before latitude, the same order GetOrder uses below.
		GetOrderAPI.getAreadyOrder(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), longitude, latitude, radius,pageNo+"", new HttpResponsePagingHandler(getActivity(),false) {
			
			@Override
			public void doSuccess(boolean isSuccess,boolean hasMore, String json) {
				if(isSuccess){
					// Page 1 replaces orderList and builds a new adapter. An empty result swaps in
					// NothingListViewAdapter and clears the item click listener, so tapping the
					// placeholder does nothing.
					if(pageNo==1){
						orderList = JsonUtil.jsonArray2List(json, OrderBean.class);
						if(orderList.size()>0){
							setData();
						}else{
							NothingListViewAdapter adapter=new NothingListViewAdapter(getActivity());
							pullToFresh(adapter);
							pullListView.setOnItemClickListener(null);
						}
					}else{
						Log.i("kecai", "--进来了---");
						// Later pages are appended to the list handed to the adapter in setData,
						// so notifying is enough and no new adapter is made.
						List<OrderBean> orderListSecond = JsonUtil.jsonArray2List(json, OrderBean.class);
						Log.i("kecai", "--进来了2---");
						addToOld(orderListSecond);
						if (listAdapter != null&&pullListView!=null) {
							listAdapter.notifyDataSetChanged();
						}
						pullListView.onRefreshComplete();
					}
				}else{
					// On failure the list is left unchanged and only the refresh indicator is
					// closed.
					if (listAdapter != null&&pullListView!=null) {
						listAdapter.notifyDataSetChanged();
					}
					pullListView.onRefreshComplete();
				}
			}
		});
	}
	/**
	 * 发送状态广播
	 * @Title: setMysendBroadcast 
	 * @param flag    
	 * @return void 
	 */
	private void setMysendBroadcast(String flag){
		// Sends the action held in myNotificationMessage with the given "btn" value, the same
		// shape changeSateValues builds inline.
		Intent intent=new Intent(myNotificationMessage);
		intent.putExtra("btn", flag);
		getActivity().sendBroadcast(intent);
	}
	
	/**
	 * 获取未处理的预约或者速送订单
	 * @Title: getYYandSSOrder
	 * @return void 
	 */
	private void getYYandSSOrder(String latitude,String longitude) {
		// Same page handling as getYQOrder, but through GetOrderAPI.GetOrder.
		GetOrderAPI.GetOrder(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), longitude, latitude,radius,pageNo+"", new HttpResponsePagingHandler(getActivity(),false) {
			
			@Override
			public void doSuccess(boolean isSuccess,boolean hasMore, String json) {
				Log.i("kecai", UserInfoBean.getInstance().getUserId()+"--未抢----"+hasMore+"--orderType-"+orderType+"---"+json);
				if(isSuccess){
					if(pageNo==1){
						orderList = JsonUtil.jsonArray2List(json, OrderBean.class);
						if(orderList.size()>0){
							setData();
						}else{
							NothingListViewAdapter adapter=new NothingListViewAdapter(getActivity());
							pullToFresh(adapter);
							pullListView.setOnItemClickListener(null);
						}
					}else{
						List<OrderBean> orderListSecond = JsonUtil.jsonArray2List(json, OrderBean.class);
						addToOld(orderListSecond);
						if (listAdapter != null&&pullListView!=null) {
							listAdapter.notifyDataSetChanged();
						}
						pullListView.onRefreshComplete();
					}
				}else{
					if (listAdapter != null&&pullListView!=null) {
						listAdapter.notifyDataSetChanged();
					}
					pullListView.onRefreshComplete();
				}
			}
		});
	}
	
	/**
	 * 订单追加在原先的订单集合后面
	 * @Title: addToOld 
	 * @param orderListSecond    
	 * @return void 
	 */
	private void addToOld(List<OrderBean> orderListSecond) {
		// Appends in server order; nothing removes duplicates if a page is fetched twice.
		for(OrderBean bean: orderListSecond){
			orderList.add(bean);
		}
	}
	

	/**
	 * 装配listView适配器
	 * @Title: setData
	 * @return void
	 */
	private void setData() {
		// A new adapter is built on every non-empty page-1 load, so setOnclick runs again below to
		// attach button callbacks to it.
		listAdapter = new RecoverOrderListAdapter(orderList,getActivity().getApplicationContext(),currentType);
		pullToFresh(listAdapter);
		
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// List positions are offset by one from orderList indexes: row position 1 is
				// orderList index 0. The row is marked read before the detail opens.
				orderList.get(position-1).setIsRead("2");//是订单状态是已读状态
				listAdapter.notifyDataSetChanged();
				pullListView.onRefreshComplete();
				
				// The detail gets the bean, its index and the mode. onActivityResult later removes
				// an order by the "index" extra of the result.
				Intent intent=new Intent(getActivity(),OrderDetailActivity.class);
				intent.putExtra("detail", (Serializable) orderList.get(position-1));
				intent.putExtra("index", position-1);
				intent.putExtra("type", currentType);
				
				intent.putExtra("orderId", orderList.get(position-1).getId());
				startActivityForResult(intent, result);
			}
		});
		
		setOnclick();
	}
	
	/**
	 * 设置上下拉刷新效果
	 * @Title: pullToFresh 
	 * @param adapter
	 * @return void 
	 */
	private void pullToFresh(final BaseAdapter adapter) {
		// Called for both real and placeholder adapters, so pulling works even when the list is
		// empty.
		pullListView.setAdapter(adapter);
		//设置上拉状态
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down restarts from page 1 at the reference position, and page-1 responses
				// replace the list.
				isDownReflash=true;
				pageNo=1;
				checkFlag(String.valueOf(lat),String.valueOf(lng));
				if(listAdapter!=null){
					listAdapter.notifyDataSetChanged();
				}
				// The indicator is closed right away; the fetch response closes it again when it
				// arrives.
				pullListView.onRefreshComplete();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Asks for the next page from the same reference position; a later pull-down
				// resets pageNo.
				pageNo++;
				checkFlag(String.valueOf(lat),String.valueOf(lng));
				pullListView.onRefreshComplete();
			}
		});
	}


	/**
	 * 处理按钮事件
	 *@Title: setOnclick  
	 *@Description: 处理按钮事件
	 *@return void 
	 */
	private void setOnclick() {
		listAdapter.setOnClickImageView(new RecoverOrderListAdapter.OnClickImageView() {
			//1.取消订单
			//2.打电话
			//3.确定抢单
			//4.再次抢单
			
			@Override
			public void onClick(View v, int position) {
				// Every button first passes checkBtnState, so an off-duty user gets the dialog
				// instead of the action.
				switch (v.getId()) {
				case R.id.order_sure_btn://2点击确定抢单
					//判断抢单取消和接单按钮效果显示
					if(checkBtnState()){
						makeSureGetOrderBtn(position);
					}
					break;
				case R.id.order_phone_btn://邀抢订单打电话
					if(checkBtnState()){
						callOrderPerson(position);
					}
					break;
				case R.id.order_no_ok://邀抢订单取消
					if(checkBtnState()){
						cancerOrderBtn(position);
					}
					break;
				case R.id.order_get_order_btn://重新抢单
					if(checkBtnState()){
						getOrder(position);
					}
					break;
				default:
					break;
				}
			}
		});

	}
	
	/**
	 * 检测状态 "1":自由接单状态
	 * @Title: checkBtnState 
	 * @return boolean 
	 */
	private boolean checkBtnState(){
		boolean flag=false;
		// A missing preference counts as off duty ("2").
		String btnState=PrefsUtil.getString("re_state","2");
		// Off duty: shows the dialog and returns false. The tapped action does not run after
		// switching on duty, so the user must tap again.
		if(btnState.equals("2")){//2休班状态
				//状态协议
				ShangBanDialog dialog=new ShangBanDialog(getActivity());
				dialog.myDialogShow();
				dialog.setOnChangeButtonText(new ShangBanDialog.OnChangeButtonText() {
					
					@Override
					public void onChangeBtn(Dialog mDialog) {
						changeSateValues(mDialog);
				}
			});
		}else if(btnState.equals("1")){//1上班状态
			flag=true;
		}else{
			// Any other stored value blocks the action without a dialog.
			flag=false;
		}
		return flag;
	}
	
	
	/**
	 * 是车主改变状态
	 * @Title: changeSateValues 
	 * @return void 
	 */
	private void changeSateValues(final Dialog dialog){
		// Asks the server to set state "1"; only on success is the local state changed.
		ChangeBanSateAPI.changeBanSate(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), "1", new HttpResponseHandler(getActivity()) {
			
			@Override
			public void doSuccess(boolean isSuccess, String json) {
				if(isSuccess){
					if(dialog!=null){
						UserInfoBean.getInstance().setState("1");
						// Writing "1" to re_state is what makes checkBtnState pass on the next
						// tap.
						PrefsUtil.putString("re_state", UserInfoBean.getInstance().getState());
						//链接成功
						dialog.dismiss();
						//改变状态值
						Intent intent=new Intent(myNotificationMessage);
						// Tells receivers of myNotificationMessage that the state is now "1".
						intent.putExtra("btn", "1");
						getActivity().sendBroadcast(intent);
					}
				}
			}
		});
	}
	

	/**  
	 * 取消订单处理  
	 * @Title: cancerOrderBtn 
	 * @param posion
	 * @return void 
	 */
	private void cancerOrderBtn(final int posion) {
		// posion is the index captured when the button was tapped. The order at that index is
		// removed once the server confirms.
		final OrderBean order = orderList.get(posion);
		String orderId = orderList.get(posion).getId();
		GetOrderAPI.ignoreOrder(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), orderId, new HttpResponseHandler(getActivity()) {
			
			@Override
			public void doSuccess(boolean isSuccess, String json) {
				if (isSuccess) {
					ToastUtil.getInstance(getActivity()).showToast(Toast.LENGTH_LONG,R.string.order_ignore_success);
					// Removal uses the bean captured before the request, not posion, so rows that
					// shifted while waiting do not remove the wrong order.
					orderList.remove(order);
					listAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.getInstance(getActivity()).showToast(Toast.LENGTH_LONG,R.string.order_ignore_not_success);
				}
			}
		});

	}
	/**
	 * 执行抢单任务 
	 * @param posion
	 * @return void
	 */
	private void makeSureGetOrderBtn(final int posion) {
		final OrderBean order=orderList.get(posion);
		String orderId=orderList.get(posion).getId();
		// state is read only for logging; the request sends the order id and the reference
		// position.
		String state=orderList.get(posion).getState();
		Log.e("shangmain", "---状态---"+state);
		//自由抢单
		GetOrderAPI.sureHaveOrder(UserInfoBean.getInstance().getTokenId(), orderId,String.valueOf(lat),String.valueOf(lng), new HttpResponseHandler(getActivity()) {
			
			@Override
			public void doSuccess(boolean isSuccess, String json) {
				if(isSuccess){
					ToastUtil.getInstance(getActivity()).showToast(Toast.LENGTH_LONG, R.string.aready_get_order_success);
					orderList.remove(order);
					listAdapter.notifyDataSetChanged();
				}else{
					ToastUtil.getInstance(getActivity()).showToast(Toast.LENGTH_LONG, R.string.aready_get_order_success_not);
				}
			}
		});
		
	}

	/**
	 * 邀抢订单拨号
	 * @Title: callOrderPerson 
	 * @param positon
	 * @return void 
	 */
	private void callOrderPerson(int positon) {
		String tel=orderList.get(positon).getPhone();
		Log.e("kecai","--电话---"+tel);
		// tel is passed as stored on the bean.
		PhoneUtil.call(getActivity(), tel);
	}
	
	/**
	 * 再次抢单处理 
	 * @Title: getOrder
	 * @return void 
	 */
	private void getOrder(final int posion) {
		final OrderBean order=orderList.get(posion);
		String orderId=orderList.get(posion).getId();
		Log.e("kecai", "--抢单---"+orderId);
		GetOrderAPI.GetOrderAgain(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), orderId, new HttpResponseHandler(getActivity()) {
			
			@Override
			public void doSuccess(boolean isSuccess, String json) {
				// Only success is handled: on failure there is no message and the order stays in
				// the list.
				if(isSuccess){
					ToastUtil.getInstance(getActivity()).showToast(Toast.LENGTH_LONG, R.string.aready_get_order_again_success);
					orderList.remove(order);
					listAdapter.notifyDataSetChanged();
				}
			}
		});
		
	}
	/**
	 * 初始化控件 
	 *@Title: initView  
	 *@Description: 初始化控件
	 *@param views
	 *@return void 
	 */
	private void initView(View views) {
		// Must run before any fetch response, because the handlers and pullToFresh use
		// pullListView directly.
		pullListView=(PullToRefreshListView) views.findViewById(R.id.pull_to_refresh_listview_qy_order);
	}
	
	
	/**
	 *  取得邀请抢订单
	 *@Title: getZQOrderReceiver  
	 *@return void 
	 */
	private void getZQOrderReceiver() {
		IntentFilter filter = new IntentFilter();
		// Registered only in FLAG_YQ_ORDER mode.
		filter.addAction(yqOrderAction);
		getActivity().registerReceiver(orderBroadcastReceiver, filter);
	}
	
	/**
	 *  精英订单广播
	 *@Title: getOrderReceiver  
	 *@return void 
	 */
	private void getOrderReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(nqOrderAction);
		getActivity().registerReceiver(orderBroadcastReceiver, filter);
	}
	
	/**
	 * 接收订单广播 根据传来的数值来判断是哪个订单
	 */
	private BroadcastReceiver orderBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context mContext, Intent arg1) {
			String btn=arg1.getStringExtra("orderfind");
			// The extra decides which fetch runs, independent of currentType. It reuses the
			// current pageNo, so page 1 rebuilds the list while a later page appends. A broadcast
			// without "orderfind" gives null here, and equals then throws.
			if(btn.equals("100")){//接收到预约和速送的广播
				getYYandSSOrder(String.valueOf(lat),String.valueOf(lng));
			}else if(btn.equals("101")){//接到邀抢
				getYQOrder(String.valueOf(lat),String.valueOf(lng));
			}
			// The address upload runs for any value, without the "E" check used in checkFlag.
			updateAddress(String.valueOf(lat),String.valueOf(lng));
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("lorlebex", "-这项-aaa"+requestCode);
		// requestCode 0 is accepted but does nothing.
		if(requestCode==0){//返回
			
		}else if(requestCode==result){//从详情返回后删除对应订单
			if(data!=null){
				// Removes by the returned "index", defaulting to 0 when absent. The item click put
				// position-1 under the same key when starting the detail.
				int index=data.getIntExtra("index", 0);
				if(orderList!=null){
					orderList.remove(index);
					if(listAdapter!=null){
						listAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
}
