/*
 * Shows nearby recovery people as photo markers on a map, or in a pull-to-refresh list, plus
 * markers for each map category the server lists. Location fixes drive it: the first fix centres
 * the map at zoom 16 and requests the nearby list, and later fixes request it again only after
 * moving beyond the stored update distance. Network callbacks store results in entys, then short
 * threads post message 100 (redraw markers) or 101 (rebuild the list adapter) to the handler.
 * Marker taps read the Bundle key "flage" to choose between a category info window and the person
 * detail screen. The map and location client live on the application instance and are shared
 * through it.
 */
package com.lorlebex.recovery.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.RecoveryApplication;
import com.lorlebex.recovery.adapter.NothingListViewAdapter;
import com.lorlebex.recovery.adapter.RecoverManMainListAdapter;
import com.lorlebex.recovery.api.ContentMainGetRecListApi;
import com.lorlebex.recovery.api.DownLoadImagePAI;
import com.lorlebex.recovery.api.GetMapInfoAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.MapTypeAPI;
import com.lorlebex.recovery.bean.BadInfoBean;
import com.lorlebex.recovery.bean.MapType;
import com.lorlebex.recovery.bean.RecoverManBean;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.activity.RecoverPersonDetail;
import com.lorlebex.recovery.ui.activity.RecoverYYActivity;
import com.lorlebex.recovery.ui.activity.TestRecoverSSActivity;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.lorlebex.recovery.ui.common.BaseFragment;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.PrefsUtil;
import com.lorlebex.recovery.utils.record.FileHelper;
import com.lorlebex.recovery.view.CircleImageView;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.view.SmallRatBarView;
import com.umeng.message.PushAgent;
import com.widget.pulltofresh.PullToRefreshBase;
import com.widget.pulltofresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Container that is swapped with the pull list when the view mode changes; mMapView is the map
	 * widget inside it.
	 */
	private View mapView;
	private MapView mMapView;
	/**
	 * Position of the fix that last triggered a fetch; later fixes measure their distance from it.
	 * Static, so it is shared by every instance of this fragment.
	 */
	private static double lat = 0;
	private static double lng = 0;
	private LatLng ll;
	private Thread mMarkerTT;
	protected static final String TAG = "lorlebex";
	/**
	 * Latest nearby list from the server, read by both the marker drawing and the list adapter;
	 * entysList is the list the adapter and item clicks index into.
	 */
	private List<RecoverManBean> entys = new ArrayList<RecoverManBean>();
	private List<RecoverManBean> entysList = new ArrayList<RecoverManBean>();
	List<RecoverManBean> entysNew;
	RecoveryApplication recoverAppLication = RecoveryApplication
			.getInstance();
	private ImageView imgView;
	private PullToRefreshListView pullListView;
	private RecoverManMainListAdapter adapter;
	private MyImageButtton ssRecoBtn;
	private MyImageButtton yyRecoBtn;
	List<Marker> mMarkerList = new ArrayList<Marker>();
	LayoutInflater inflaterDialog;
	LocationClient mLocClient;
	private TextView recoverTv;
	private TextView middleTV;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * True until a fix has centred the map; set back to true after a long move so the next fix
	 * centres and fetches again.
	 */
	private boolean isFirstLoc = true;
	/**
	 * Sent as the search radius with every nearby-list request.
	 */
	private String radius = "3";
	/**
	 * Map status built from the first fix; stays null until then, and the locate button does
	 * nothing while it is null.
	 */
	private MapStatus myMapStatus=null;
	List<CircleImageView> mCircleImageViews = new ArrayList<CircleImageView>();
	Bitmap mapImg;
	private View mapCopy;
	private final int autoInt = 1;
	protected PushAgent mPushAgent;
	private LinearLayout maptitleLL;
	TextView tv;
	Drawable drawable;
	private ProgressBar mProgressBar;
	private List<MapType> mapTypes;
	private List<BadInfoBean> badInfos;
	ImageView img;
	private int screenWidth;
	private int screenHeight;
	private InfoWindow mInfoWindow;
	BitmapDescriptor badBd = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_marka);
	/**
	 * isFresh is set by a pull refresh, isShow is true while the list is showing, and isShowMans
	 * is true while person markers are the active layer; picking a category clears it.
	 */
	private boolean isFresh=false;
	private boolean isShow = false;
	private boolean isShowMans=true;
	private boolean isShowBads=false;
	private boolean isShowRec=false;
	private TextView badTv;
	private TextView recTv;
	Map<Integer,CircleImageView> map = new HashMap<Integer,CircleImageView>();
	private CircleImageView getByIndex(int index) {
		return map.get(index);
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.inflaterDialog = inflater;
		return inflater.inflate(R.layout.main_baidumap, container, false);
	}


	/**
	 * Screen width decides text size and tab margins: a width of exactly 480 gets 13sp text and
	 * 5px margins, any other gets 20px margins.
	 */
	private void initHeadView(View view)
	{
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		Log.e("kecai", screenHeight + "-----分辨率----" + screenWidth);
		file=FileHelper.createSDDir("juyouim");
		ImageView imgLeft = (ImageView) view.findViewById(R.id.imgbtn_ren);
		middleTV = (TextView) view.findViewById(R.id.head_view_title);
		ImageView rightImgView = (ImageView) view.findViewById(R.id.imgbtn_san);
		maptitleLL=(LinearLayout) view.findViewById(R.id.map_title_ll_two);
		mProgressBar=(ProgressBar) view.findViewById(R.id.loading_process_dialog_progressBar_map);
		rightImgView.setBackgroundResource(R.drawable.head_list);
		// changeShowModel reads this tag to know which mode it is switching from.
		rightImgView.setTag("Map");
		middleTV.setText(R.string.my_app_name);
		imgLeft.setOnClickListener(this);
		rightImgView.setOnClickListener(this);
		recoverTv = (TextView) view.findViewById(R.id.recover_tv_choice_add);
		sheTextViewOnClick(recoverTv);
		// Runs after maptitleLL is found, because produceMapTypes adds the category tabs to it
		// when the response arrives.
		getMapTypes();
	}
	/**
	 * Tab handler for the person layer: every tab in maptitleLL turns black and clickable, the
	 * markers are redrawn, and the tapped tab turns green and unclickable so it cannot fire again.
	 * Each child of maptitleLL is cast to TextView, so the row must hold only TextViews.
	 */
	private void sheTextViewOnClick(TextView tv)
	{
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView finalV=(TextView) v;
				for(int j=0;j<maptitleLL.getChildCount();j++){
					TextView tt=(TextView) maptitleLL.getChildAt(j);
					tt.setTextColor(Color.BLACK);
					tt.setClickable(true);
				}
				initOverlayListTwo();
				finalV.setTextColor(Color.GREEN);
				finalV.setClickable(false);
				
			}
		});
	}
	/**
	 * Clears all overlays, category markers included, then redraws person markers from entys
	 * through message 100.
	 */
	private void initOverlayListTwo() {
		mProgressBar.setVisibility(View.VISIBLE);
		recoverAppLication.getmBaiduMap().clear();
		startMyOldThread();
	}
	/**
	 * The thread only posts message 100, so the marker work runs in handleMessage rather than on
	 * this thread.
	 */
	private void startMyOldThread() {
		mMarkerTT=new Thread(){
			 @Override
					public void run() {
							Message message = new Message();
							message.what = 100;
							handler.sendMessage(message);
						}
			};
		if(mMarkerTT!=null){
			mMarkerTT.start();
		}
	}
	/**
	 * A failed request or a null parse result adds no category tabs.
	 */
	private void getMapTypes() {
		MapTypeAPI.getMapTypeValues(new HttpResponseHandler(getActivity()) {
			@Override
			public void doSuccess(boolean isSuccess, String json) {
				if(isSuccess){
					mapTypes = JsonUtil.jsonArray2List(json, MapType.class);
					if(mapTypes!=null){
						produceMapTypes();
					}
				}
			}
		});
	}
	/**
	 * One tab per category: its id is its list index and its tag is the category value. Value "2"
	 * gets the harmful_re icon; "1" and any other value get harmful_bad.
	 */
	private void produceMapTypes() {
		for(int i=0;i<mapTypes.size();i++){
			tv=new TextView(getActivity());
			tv.setId(i);
			tv.setText(mapTypes.get(i).getLabel());
			tv.setGravity(Gravity.CENTER_VERTICAL);
			if(screenWidth==480){
				tv.setTextSize(13);
			}
			if(mapTypes.get(i).getValue().equals("1")){
				drawable = getResources().getDrawable(R.drawable.harmful_bad);
			}else if(mapTypes.get(i).getValue().equals("2")){
				drawable = getResources().getDrawable(R.drawable.harmful_re);
			}
			else{
				drawable = getResources().getDrawable(R.drawable.harmful_bad);
			}
			tv.setTag(mapTypes.get(i).getValue());
			LayoutParams relativeLayoutParams = new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			relativeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			if(screenWidth==480){
				relativeLayoutParams.setMargins(5, 0, 0, 0);
			}else{
				relativeLayoutParams.setMargins(20, 0, 0, 0);
			}
			tv.setLayoutParams(relativeLayoutParams);
			// setCompoundDrawables draws using the drawable's bounds, so they are set to its
			// intrinsic size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv.setCompoundDrawables(drawable, null, null, null);
			final int typeIndex=i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView finalV=(TextView) v;
					for(int j=0;j<maptitleLL.getChildCount();j++){
						TextView tt=(TextView) maptitleLL.getChildAt(j);
						tt.setTextColor(Color.BLACK);
						tt.setClickable(true);
					}
					// typeIndex is captured per iteration so each tab requests its own category.
					findMapInfos(mapTypes.get(typeIndex).getValue());
					finalV.setTextColor(Color.GREEN);
					finalV.setClickable(false);
				}
			});
			maptitleLL.addView(tv);
		}
	}
	/**
	 * Clearing the map and setting isShowMans false hides person markers, including any still
	 * being built. Before the first fix updateLat and updateLng are 0.0, so the request carries
	 * "0.0" for both.
	 */
	private void findMapInfos(final String type){
		mProgressBar.setVisibility(View.VISIBLE);
		isShowMans=false;
		recoverAppLication.getmBaiduMap().clear();
		GetMapInfoAPI.getMapInfo(updateLat + "", updateLng + "", type,
				new HttpResponseHandler(getActivity(),false) {
					@Override
					public void doSuccess(boolean isSuccess, String json) {
						if (isSuccess) {
							getMapBadInfos(json,type);
						}
					}
				});
	}
	/**
	 * Every item becomes a marker; an empty list draws nothing and only hides the progress bar.
	 */
	private void getMapBadInfos(String json, String type) {
		badInfos=JsonUtil.jsonArray2List(json, BadInfoBean.class);
		for(int i=0;i<badInfos.size();i++){
			addAllBadInfos(badInfos.get(i),type,i);
		}
		mProgressBar.setVisibility(View.GONE);
	}
	
	/**
	 * The marker icon is a snapshot of an inflated view: category "1" uses the bad icon, any other
	 * category the re icon. Coordinates are parsed with Double.parseDouble, so a non-numeric
	 * latitude or longitude throws NumberFormatException.
	 */
	private void addAllBadInfos(BadInfoBean bean, String type,int index) {
		View markView = LayoutInflater.from(getActivity()).inflate(R.layout.bad_things_bg, null);
	    img = (ImageView) markView.findViewById(R.id.marker_view_bg);
	    if(type.equals("1")){
	    	Bitmap bitmap=BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.icon_marka_bad);
	    	img.setImageBitmap(bitmap);
	    }else{
	    	Bitmap bitmap=BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.icon_marka_re);
	    	img.setBackgroundResource(R.drawable.icon_marka_re);
	    	img.setImageBitmap(bitmap);
	    }
	    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(markView);
		OverlayOptions ooA = new MarkerOptions().position(dealLatLng(Double.parseDouble(bean.getLatitude()),Double.parseDouble(bean.getLongitude() ))).icon(bitmapDescriptor);
		Marker mMarker = (Marker) (recoverAppLication.getmBaiduMap().addOverlay(ooA));
		Bundle bundle = new Bundle();
		bundle.putSerializable("bad_info", bean);
		// flage "1" routes taps on this marker to showBadInfoThing in MyshowInfoWindows.
		bundle.putString("flage", "1");
		mMarker.setExtraInfo(bundle);
		// Only the first item opens its info window when the category is loaded.
		if(index==0){
			showBadInfoThing(bean);
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// initView runs before the superclass hook, so the views and map are ready by the time it
		// runs.
		this.initView(view);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * initHeadView goes first because the handlers set up later use maptitleLL, middleTV and the
	 * progress bar. The map is handed to the application before initMap, and myListener is
	 * registered before initMapLocClient is called.
	 */
	private void initView(View view)
	{
		initHeadView(view);
		mapView = view.findViewById(R.id.view_map_two);
		pullListView = (PullToRefreshListView) view.findViewById(R.id.mans_pull_to_refresh_listview);
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		imgView = (ImageView) view.findViewById(R.id.toMy_img_btn);
		mapCopy = view.findViewById(R.id.copy_view);
		ssRecoBtn = (MyImageButtton) view
				.findViewById(R.id.ss_recovery_main_btn);
		yyRecoBtn = (MyImageButtton) view.findViewById(R.id.yy_recovery_main);
		pullListView.setVisibility(View.INVISIBLE);
		mapView.setVisibility(View.VISIBLE);
		// Parsed later with Integer.parseInt, so the stored value must be a whole-number string;
		// "2000" is used when none is stored.
		updateDistance = PrefsUtil.getString("updatedistance", "2000");
		recoverAppLication.setmBaiduMap(mMapView.getMap());
		recoverAppLication.initMap();
		recoverAppLication.getmLocClient().registerLocationListener(myListener);
		recoverAppLication.initMapLocClient();
		ssRecoBtn.setOnClickListener(this);
		yyRecoBtn.setOnClickListener(this);
		imgView.setOnClickListener(this);
		MyshowInfoWindows();
		// The map's zoom controls are found by scanning its direct children and are hidden.
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++)
		{
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls)
			{
				child.setVisibility(View.INVISIBLE);
			}
		}
	}
	@SuppressLint("NewApi")
	private void showMapCopy(boolean istrue) {
		if(istrue){
			mMapView.onPause();
			maptitleLL.setVisibility(View.GONE);
			mMapView.setDrawingCacheEnabled(true);
		}else{
			mMapView.onResume();
			maptitleLL.setVisibility(View.VISIBLE);
			mapCopy.setVisibility(View.GONE);
		}
	}
	@Override
	public void onDrag(int direction) {
		super.onDrag(direction);
	}
	/**
	 * recoverTv is made unclickable during the request. The API takes longitude before latitude. A
	 * non-empty result triggers both a marker redraw (100) and a list rebuild (101); an empty one
	 * installs the empty adapter.
	 */
	private void getRecoverListNearBy(double latitude, double longitude) {
		recoverTv.setClickable(false);
		ContentMainGetRecListApi.getRecoverListNearBy(UserInfoBean.getInstance().getTokenId(), longitude, latitude, radius, 																		new HttpResponseHandler(getActivity(),false) {
							@Override
							public void doSuccess(boolean isSuccess,String json) {
								if(isSuccess){
									entys = JsonUtil.jsonArray2List(json, RecoverManBean.class);
									Log.e("kecai", "--请求数据回来-----" + json);
									if (entys.size() > 0) {
										startMyOldThread();
										new Thread()
								         {
											@Override
											public void run()
											{
												Message message = new Message();
												message.what = 101;
												handler.sendMessage(message);
											}
								         }.start();
									} else {
										NothingListViewAdapter noAdapter = new NothingListViewAdapter(getActivity());
										FreshMansListView(noAdapter);
									}
							}
							}
						});
	}
	/**
	 * Created during field setup on the fragment's thread, so the background threads' messages are
	 * handled there: 100 redraws markers from entys, 101 rebuilds the list adapter.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 100:
				initOverlayList();
				break;
			case 101:
				setManAdatpers();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Walks entys from the end to the start and skips entries with an empty latitude or longitude.
	 * The progress bar is hidden 2000 ms later, whether or not image downloads have finished.
	 */
	private void initOverlayList() {
		recoverAppLication.getmBaiduMap().clear();
		isShowMans=true;
		for (int i=entys.size()-1;i>=0;i--)
		{
			RecoverManBean recoverManBean = entys.get(i);
			String lat = recoverManBean.getLatitude();
			String longi = recoverManBean.getLongitude();
			if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(longi)){}
			else
			{
				showOverlayListTwo(recoverManBean,i);
			}
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mProgressBar.setVisibility(View.GONE);
			}
		}, 2000);
	}
	File file;
	DownLoadImagePAI api;
	/**
	 * Looks for a cached photo in the juyouim folder named after the last path segment. Example:
	 * imgPath ".../a/b.jpg" gives "/b.jpg", so the file is the folder path plus "/b.jpg". A cached
	 * file is decoded and its marker added at once; otherwise DownLoadImagePAI gets the view,
	 * bean, index and the current isShowMans value. A path with no "/" makes substring(-1) throw.
	 */
	private void showOverlayListTwo(final RecoverManBean manBean,final int index) {
		final View infoView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_layout, null);
		final CircleImageView headImg=(CircleImageView) infoView.findViewById(R.id.map_baidu_qp_head_image);
		handler.post(new Runnable() {
			@Override
			public void run() {
				String path=manBean.getImgPath();
				File fileDown=FileHelper.createSDDir("juyouim");
				if(fileDown.exists()){
					 path = path.substring(path.lastIndexOf("/"), path.length());
					 File files=new File(fileDown.getPath() + path);
					 if(files.exists()){
						Bitmap bm = BitmapFactory.decodeFile(files.getPath());
						headImg.setImageBitmap(bm);
						addToOverLay(infoView,manBean,index);
					 }else{
						 DownLoadImagePAI api = new DownLoadImagePAI(getActivity(), headImg, infoView, manBean, index,isShowMans);
						 api.downloadImage(manBean.getImgPath());	
					 }
				}
				else{
					 DownLoadImagePAI api = new DownLoadImagePAI(getActivity(), headImg, infoView, manBean, index,isShowMans);
					 api.downloadImage(manBean.getImgPath());	
				} 
			}
		});	
	}
	/**
	 * The bubble's texts and rating are filled before BitmapDescriptorFactory.fromView takes the
	 * snapshot, since later changes would not reach the icon. The evaluate field is parsed with
	 * Integer.parseInt, so it must be a whole number.
	 */
	private void addToOverLay(View infoView,final RecoverManBean manBean,int index) {
		TextView headTV = (TextView) infoView.findViewById(R.id.pop_baidu_name_tv);
		TextView distanceTv=(TextView) infoView.findViewById(R.id.pop_baidu_distance_tv);
		SmallRatBarView ratBarView=(SmallRatBarView) infoView.findViewById(R.id.pop_map_room_ratingbar);
		headTV.setText(manBean.getNickName());
		distanceTv.setText(manBean.getDistance());
		ratBarView.setSelectIndex(Integer.parseInt(manBean.getEvaluate()));	
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(infoView);
		OverlayOptions ooA = new MarkerOptions().position(dealLatLng(Double.parseDouble(manBean.getLatitude()),Double.parseDouble(manBean.getLongitude() ))).icon(bitmapDescriptor);
		final Marker mMarker = (Marker) (RecoveryApplication.getInstance().getmBaiduMap().addOverlay(ooA));
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", manBean);
		// flage "2", or anything other than "1", routes taps to the person detail screen.
		bundle.putString("flage", "2");
		mMarker.setExtraInfo(bundle);
		// If a category was picked in the meantime, isShowMans is false one second later and this
		// marker is hidden.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isShowMans){
				}else{
					mMarker.setVisible(false);
				}
			}
		}, 1000);
	}
	private LatLng dealLatLng(double lat, double lng)
	{
		return new LatLng(lat, lng);

	}
	/**
	 * Each marker added by this class carries an extra Bundle, which the tap handler reads.
	 * Returning true marks the tap as handled.
	 */
	private void MyshowInfoWindows()
	{
		recoverAppLication.getmBaiduMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
		{
			@Override
			public boolean onMarkerClick(final Marker marker)
			{
				String flage=marker.getExtraInfo().getString("flage");
				if("1".equals(flage)){
					showBadInfoThing((BadInfoBean)marker.getExtraInfo().getSerializable("bad_info"));
				}else{
					setDetaiInfo((RecoverManBean)marker.getExtraInfo().getSerializable("info"));
				}
				return true;
			}
		});
	}
	private void showBadInfoThing(BadInfoBean bean) {
		View infoView = LayoutInflater.from(getActivity()).inflate(R.layout.bad_info_windows, null);
		TextView addtv = (TextView) infoView.findViewById(R.id.bad_tv_info_address);
		TextView nametv = (TextView) infoView.findViewById(R.id.bad_tv_info_content);
		TextView distancetv = (TextView) infoView.findViewById(R.id.bad_tv_info_distance);
		addtv.setText(bean.getAddress());
		nametv.setText(bean.getName());
		distancetv.setText(bean.getDistance());
		mInfoWindow = new InfoWindow(infoView, dealLatLng(Double.parseDouble(bean.getLatitude()),Double.parseDouble(bean.getLongitude() )), -47);
		recoverAppLication.getmBaiduMap().showInfoWindow(mInfoWindow);
	}
	/**
	 * Passes the whole bean to the detail screen under the key "info".
	 */
	private void setDetaiInfo(RecoverManBean recoverManBean)
	{
		Intent intent = new Intent(getActivity(),RecoverPersonDetail.class);
		intent.putExtra("info", recoverManBean);
		startActivity(intent);
	}
	/**
	 * mMapView is set to null so the location listener's null check ignores fixes that arrive
	 * after the view is destroyed.
	 */
	@Override
	public void onDestroyView()
	{
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroyView();
	}
	@Override
	public void onPause()
	{
		// The map view is paused and resumed with the fragment, as the map library requires.
		mMapView.onPause();
		super.onPause();
	}
	@Override
	public void onResume()
	{
		mMapView.onResume();
		super.onResume();
	}
	private double updateLat;
	private double updateLng;
	private String updateDistance;
	/**
	 * The two recovery buttons build an intent only when isLogin returns true; the single
	 * startActivity at the end launches whichever intent was built.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.imgbtn_ren:
			((BaseActivity) getActivity()).openMenu();
			break;
		case R.id.imgbtn_san:
			changeShowModel(v);
			break;
		case R.id.ss_recovery_main_btn:
			if(isLogin(ContentFragment.this)){
				intent = new Intent(getActivity(), TestRecoverSSActivity.class);
				intent.putExtra("flage", "0");
			}
			break;
		case R.id.yy_recovery_main:
			if(isLogin(ContentFragment.this)){
				intent = new Intent(getActivity(), RecoverYYActivity.class);
			}
			break;
		case R.id.toMy_img_btn:
			toMyPostion();
			break;
		case R.id.recover_tv_choice_add:
			recoverTv.setTextColor(Color.BLUE);
			recoverTv.setClickable(false);
			break;
		}
		if (intent != null) {
			((BaseActivity) (getActivity())).startActivity(intent);
			}
	}
	/**
	 * Animates back to the first fix's position at zoom 16, not to the latest fix.
	 */
	private void toMyPostion() {
		if(myMapStatus==null){
		}else{
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(myMapStatus);
			recoverAppLication.getmBaiduMap().animateMapStatus(mMapStatusUpdate);
		}
	}

	/**
	 * Map to list pauses the map and builds the adapter only the first time, through message 101.
	 * List to map resumes the map and clears isShow.
	 */
	private void changeShowModel(View v) {
		if ("Map".equals(v.getTag())) {
			v.setTag("List");
			v.setBackgroundResource(R.drawable.head_map);
			mMapView.onPause();
			mapView.setVisibility(View.GONE);
			pullListView.setVisibility(View.VISIBLE);
			middleTV.setText(R.string.rec_list_mans);
			isShow=true;
			if(adapter == null){
				new Thread()
		         {
				    @Override
				    public void run()
				     {
				    	  Message message = new Message();
				          message.what = 101;
				          handler.sendMessage(message);
				      }
		         }.start();
			}
		} else {
			v.setTag("Map");
			v.setBackgroundResource(R.drawable.head_list);
			mMapView.onResume();
			pullListView.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
			middleTV.setText(R.string.my_app_name);
			// Markers are redrawn from entys on return to the map once a pull refresh has happened.
			if(isShow&&isFresh){
				startMyOldThread();
			}
			isShow=false;
		}
	}

	/**
	 * 设置适配器
	 */
	private void setManAdatpers() {
		if (adapter != null) {
			entysList = entys;
			adapter = new RecoverManMainListAdapter(entysList, getActivity());
			FreshMansListView(adapter);
			Log.e("kecai", "----我擦我擦擦-");
		} else {
			entysList = entys;
			adapter = new RecoverManMainListAdapter(entysList, getActivity());
			FreshMansListView(adapter);
			pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rows are shifted by one, so position 1 maps to entysList index 0.
					setDetaiInfo(entysList.get(position-1));
					
				}
			});
		}
	}

	/**
	 * Only pull-down refreshes: it shows the progress bar, ends the pull animation at once, and
	 * fetches around the latest fix. Pull-up only ends the animation.
	 */
	private void FreshMansListView(BaseAdapter adapter) {
		 pullListView.setAdapter(adapter);
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mProgressBar.setVisibility(View.VISIBLE);
						pullListView.onRefreshComplete();
						getRecoverListNearByTwo(updateLat,updateLng);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pullListView.onRefreshComplete();
					}

				});
	}
	/**
	 * Replaces entys with the new result even when it is empty. Only the list is rebuilt here; the
	 * markers keep the old data until the map is shown again.
	 */
	private void getRecoverListNearByTwo(double latitude, double longitude) {
		isFresh = true;
		ContentMainGetRecListApi.getRecoverListNearBy(UserInfoBean.getInstance().getTokenId(), longitude, latitude, radius, 																		new HttpResponseHandler(getActivity(),false) {
							@Override
							public void doSuccess(boolean isSuccess,String json) {
								if(isSuccess){
									List<RecoverManBean> entysNews = JsonUtil.jsonArray2List(json, RecoverManBean.class);
									// An empty refresh swaps in the empty adapter. This path
									// refreshes only the list, and isFresh lets changeShowModel
									// redraw the markers later.
									entys = entysNews;
									if (entysNews.size() > 0) {
										new Thread()
										{
											@Override
											public void run()
											{
												Message message = new Message();
												message.what = 101;
												handler.sendMessage(message);
											}
										}.start();
								} else {
									NothingListViewAdapter noAdapter = new NothingListViewAdapter(getActivity());
									FreshMansListView(noAdapter);
								}
								// Runs on the success path whether the result is empty or not.
								mProgressBar.setVisibility(View.GONE);
							}
							}
						});
	}
	/**
	 * Each fix moves the my-location dot, with the direction fixed at 100, and stores its position
	 * in updateLat and updateLng for later requests.
	 */
	public class MyLocationListenner implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			if (location != null && mMapView != null)
			{
			
				final MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(100)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				recoverAppLication.getmBaiduMap().setMyLocationData(locData);
				double latsec = location.getLatitude();
				double lngsec = location.getLongitude();
				updateLat=latsec;
				updateLng=lngsec;
				// First fix: stores it as the fetch origin, saves the zoom-16 status for the
				// locate button, animates the map there, and fetches the nearby list.
				if (isFirstLoc)
				{
					Log.e("kecai",updateLat+"---444-到这里了----"+updateLng);
					isFirstLoc = false;
					lat = latsec;
					lng = lngsec;
					ll = new LatLng(location.getLatitude(),
							location.getLongitude());
					MapStatus mMapStatus = new MapStatus.Builder().target(ll)
							.zoom(16f).build();
				    myMapStatus = mMapStatus;
					MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
					recoverAppLication.getmBaiduMap().animateMapStatus(u);
					getRecoverListNearBy(latsec,lngsec);
				} else
				{
					// Later fixes compare their distance from the last fetch origin with
					// updateDistance. Example: with "2000", a distance of 2500 fetches the list
					// and resets isFirstLoc, so the next fix also recentres the map and fetches
					// again.
					double distance = RecoverOrderFragment
							.DistanceOfTwoPoints(lat, lng, latsec, lngsec);
					if (distance > Integer.parseInt(updateDistance))
					{
						isFirstLoc = true;
						getRecoverListNearBy(latsec,lngsec);
						lat = latsec;
						lng = lngsec;
					}
				}
			}
		}

		/**
		 * Not used by this screen; left empty.
		 */
		public void onReceivePoi(BDLocation poiLocation)
		{
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	};
}
