/*
 * Settings screen in which every clickable row goes through one onClick. The two update rows call
 * the Umeng update agent directly. The other rows build an Intent that is started once at the end.
 * The feedback row opens only when isLogin returns true. The two text rows open the same activity,
 * with service_flage set to "1" or "2". The current version name from DeviceInfo is shown on
 * screen, and the back control closes the activity.
 */
package com.lorlebex.recovery.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.service.DeviceInfo;
import com.umeng.update.UmengUpdateAgent;

public class MoreSetActivity extends BaseActivity implements View.OnClickListener {
	private TextView serviceTV,falvTv;
	private TextView update,about,advice,visionTv;
	private RelativeLayout rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_set);
		initTitleView(getWindow().getDecorView(), R.string.more_set_name, this);
		bactMainTv.setText(R.string.main_a_str);
		initView();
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
	private void initView() {
		update=(TextView) findViewById(R.id.update);
		visionTv=(TextView) findViewById(R.id.update_version_tv);
		about=(TextView) findViewById(R.id.about);
		advice=(TextView) findViewById(R.id.feadback);
		serviceTV = (TextView) findViewById(R.id.service_tv_in_more_set);
		falvTv = (TextView) findViewById(R.id.falv_tv_in_more_set);
		rl=(RelativeLayout) findViewById(R.id.more_set_rr);
		
		update.setOnClickListener(this);
		about.setOnClickListener(this);
		advice.setOnClickListener(this);
		rl.setOnClickListener(this);
		visionTv.setText(DeviceInfo.getVersionName(this));
		serviceTV.setOnClickListener(this);
		falvTv.setOnClickListener(this);
		// Setup sends no request, so the progress indicator is hidden at once.
		mProgressBar.setVisibility(View.GONE);
		
	}
	@Override
	public void onClick(View v) {
		// The intent stays null for both update rows, and for feedback when the user is not logged
		// in, so nothing is started in those cases.
		Intent intent=null;
		switch (v.getId()) {
		case R.id.more_set_rr:
			// Turns off the Wi-Fi-only limit and then asks the agent to check for an update.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);
			break;
		case R.id.update:
			// The update row calls forceUpdate rather than update.
			UmengUpdateAgent.forceUpdate(this);
			break;
		case R.id.feadback:
			if(isLogin(this)){
				intent=new Intent(this,AdviceActivity.class);
			}
		
			break;
		case R.id.about:
			intent=new Intent(this,AboutActivity.class);
			break;
		case R.id.service_tv_in_more_set:
			intent=new Intent(this,AdviceForYouActivity.class);
			intent.putExtra("service_flage", "1");
			break;
		case R.id.falv_tv_in_more_set:
			intent=new Intent(this,AdviceForYouActivity.class);
			intent.putExtra("service_flage", "2");
			break;
		default:
			break;
		}
		
		if(null!=intent){
			startActivity(intent);
		}
	}

}
