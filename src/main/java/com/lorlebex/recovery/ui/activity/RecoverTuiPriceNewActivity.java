/*
 * Shows a three-page pager of QR codes and a download page, kept in step with a three-button radio
 * tab bar. onCreate sets up the title bar. initView then finds the pager and the tab group, and
 * setZxingImg builds the three pages, encodes two registration URLs carrying the current user id
 * as QR bitmaps, and installs the adapter and both listeners. Tab child i and page i match by
 * index. Tapping a tab moves the pager, swiping the pager checks the tab, and either path restyles
 * the tab group's background and text colours.
 */
package com.lorlebex.recovery.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.BaseAPI;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.lorlebex.recovery.utils.ZXingUtil;

import java.util.ArrayList;
import java.util.List;

public class RecoverTuiPriceNewActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	private ViewPager pager;
	private RadioGroup tabRdg;
	private List<View> viewList;
	/**
	 * Path appended to BaseAPI.BASE_URL for both QR codes; only the userType query value differs
	 * between them.
	 */
	private static String url = "/mobile/toWebRegister";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tui_price_recvoer_new);
		// Kept ahead of the lines below that use bactMainTv, backll and mProgressBar.
		initTitleView(this.getWindow().getDecorView(), R.string.jiangping, this);
		bactMainTv.setText(R.string.main_a_str);
		initView();
		finishMySelf();
		mProgressBar.setVisibility(View.GONE);
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.content_pager_tui);
		tabRdg = (RadioGroup) findViewById(R.id.tab_rdg_tui_price);
		((RadioButton) tabRdg.getChildAt(0)).setChecked(true);
		// Relies on pager and tabRdg being found above, because it ends by wiring both of them.
		setZxingImg();
	}
	
	private void finishMySelf() {
		// The back area simply closes this screen.
		backll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void setZxingImg() {
		View citizenView = getLayoutInflater().inflate(R.layout.zxing_view_new, null);
		ImageView img = (ImageView) citizenView
				.findViewById(R.id.my_zxing_img_rec_new);
		
		// For a user id of 42 this gives BASE_URL + "/mobile/toWebRegister?tUserId=42&userType=2";
		// the id is read once here, so the code does not change while the activity lives.
		String zxingStr = BaseAPI.BASE_URL
				+ url 
				+ "?tUserId=" + UserInfoBean.getInstance().getUserId()
				+ "&userType=" + "2";
		Bitmap b = ZXingUtil.createQRImage(zxingStr, "/sdCard/imageload");
		img.setImageBitmap(b);
		
		// 回收
		View recoverView = getLayoutInflater().inflate(R.layout.zxing_view_new, null);
		ImageView reImg = (ImageView) recoverView
				.findViewById(R.id.my_zxing_img_rec_new);
		TextView tv = (TextView) recoverView.findViewById(R.id.tv_new_zixnt_three);
		tv.setText(R.string.zxing_my_name_str_rec);
		String zxingStrrec = BaseAPI.BASE_URL
				+ url 
				+ "?tUserId=" + UserInfoBean.getInstance().getUserId()
				+ "&userType="+ "1";

		Bitmap brec = ZXingUtil.createQRImage(zxingStrrec, "/sdCard/imageload");
		reImg.setImageBitmap(brec);
		
		View downloadView = getLayoutInflater().inflate(R.layout.zxing_view_new_down, null);
		TextView tv_three = (TextView) downloadView.findViewById(R.id.tv_new_zixnt_three);
		tv_three.setText(R.string.zxing_my_name_str_rec_down_o);
		TextView tv_four = (TextView) downloadView.findViewById(R.id.tv_new_zixnt_four);
		// INVISIBLE rather than GONE keeps the hidden text's space in the download page layout.
		tv_four.setVisibility(View.INVISIBLE);
		TextView tv_two = (TextView) downloadView.findViewById(R.id.tv_new_zixnt_two);
		tv_two.setText(R.string.zxing_my_name_str_rec_down_finish);
		TextView tv_five=(TextView) downloadView.findViewById(R.id.tv_new_zixnt_five);
		tv_five.setText(R.string.zxing_my_name_str_two_new_five_down);
		
		// List order fixes page indices: 0 is recoverView (userType 1), 1 is citizenView (userType
		// 2), 2 is downloadView, matching radio children 0, 1 and 2.
		viewList = new ArrayList<View>();
		viewList.add(recoverView);
		viewList.add(citizenView);
		viewList.add(downloadView);
		pager.setAdapter(new MyPagerAdapter(viewList));
		tabRdg.setOnCheckedChangeListener(this);
		pager.setOnPageChangeListener(this);
	}
	
	/**
	 * Serves the three prebuilt views; nothing is created per position, so pages keep their state
	 * when the pager drops and re-adds them.
	 */
	class MyPagerAdapter extends PagerAdapter {

		private List<View> viewList;

		public MyPagerAdapter(List<View> viewList) {
			this.viewList = viewList;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key.
			return view == object;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Compares checkedId with each child's id, so the layout's tab order must match viewList
		// order; a check on any other child changes nothing.
		if (group.getChildAt(0).getId() == checkedId) {
			group.setBackgroundResource(R.drawable.rec_choice_bg_img);
			((RadioButton) group.getChildAt(0)).setTextColor(Color.WHITE);
			((RadioButton) group.getChildAt(1)).setTextColor(Color.GRAY);
			((RadioButton) group.getChildAt(2)).setTextColor(Color.GRAY);
			pager.setCurrentItem(0);
		} else if (group.getChildAt(1).getId() == checkedId) {
			group.setBackgroundResource(R.drawable.user_zxing_bg);
			((RadioButton) group.getChildAt(1)).setTextColor(Color.WHITE);
			((RadioButton) group.getChildAt(0)).setTextColor(Color.GRAY);
			((RadioButton) group.getChildAt(2)).setTextColor(Color.GRAY);
			pager.setCurrentItem(1);
		} else if (group.getChildAt(2).getId() == checkedId) {
			group.setBackgroundResource(R.drawable.down_bg);
			((RadioButton) group.getChildAt(2)).setTextColor(Color.WHITE);
			((RadioButton) group.getChildAt(0)).setTextColor(Color.GRAY);
			((RadioButton) group.getChildAt(1)).setTextColor(Color.GRAY);
			pager.setCurrentItem(2);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		((RadioButton) tabRdg.getChildAt(arg0)).setChecked(true);
		if (arg0 == 0) {
			tabRdg.setBackgroundResource(R.drawable.rec_choice_bg_img);
			((RadioButton) tabRdg.getChildAt(0)).setTextColor(Color.WHITE);
			((RadioButton) tabRdg.getChildAt(1)).setTextColor(Color.GRAY);
			((RadioButton) tabRdg.getChildAt(2)).setTextColor(Color.GRAY);
		} else if (arg0 == 1) {
			tabRdg.setBackgroundResource(R.drawable.user_zxing_bg);
			((RadioButton) tabRdg.getChildAt(1)).setTextColor(Color.WHITE);
			((RadioButton) tabRdg.getChildAt(0)).setTextColor(Color.GRAY);
			((RadioButton) tabRdg.getChildAt(2)).setTextColor(Color.GRAY);
		} else if (arg0 == 2) {
			tabRdg.setBackgroundResource(R.drawable.down_bg);
			((RadioButton) tabRdg.getChildAt(2)).setTextColor(Color.WHITE);
			((RadioButton) tabRdg.getChildAt(1)).setTextColor(Color.GRAY);
			((RadioButton) tabRdg.getChildAt(0)).setTextColor(Color.GRAY);
		}
	}

}
