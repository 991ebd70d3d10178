/*
 * Shows a full-width dialog-style screen with no title bar, whose text and confirm action depend
 * on intent extras. When "msg_content" is exactly "no", only the alternate title is shown and
 * confirm opens LoginActivity. Otherwise the content text is shown and confirm starts the activity
 * class named by "to_activity", passing "orderId" along when it is non-empty. Cancel and both
 * confirm paths finish this screen.
 */
package com.lorlebex.recovery.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.ui.common.BaseActivity;

public class DialogActivity extends BaseActivity{
	private TextView titleTv,contentTv,sureTv,cancerTv;
	private TextView loginTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the window rejects
		// the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shangban_dialog_main);
		initView();
		// Runs after the content is set, so the window spans the full width and is only as tall as
		// the layout needs.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	private void initView() {
		titleTv=(TextView) findViewById(R.id.shangban_tv_title);
		loginTv=(TextView) findViewById(R.id.shangban_tv_title_new);
		contentTv=(TextView) findViewById(R.id.shangban_tv_nimei);
		sureTv=(TextView) findViewById(R.id.shangban_sure_tv);
		cancerTv=(TextView) findViewById(R.id.shangban_cancer_tv);
		// The same "msg_content" extra is both the mode flag and, outside the "no" case, the text
		// that is displayed.
		final String flage=getIntent().getStringExtra("msg_content");
		final String toActivity=getIntent().getStringExtra("to_activity");
		final String orderId=getIntent().getStringExtra("orderId");
		
		if ("no".equals(flage)) {
			contentTv.setVisibility(View.GONE);
			sureTv.setText(getResources().getString(R.string.yy_sure_choice));
			loginTv.setText(getIntent().getStringExtra("msg_title"));
			loginTv.setVisibility(View.VISIBLE);
			titleTv.setVisibility(View.GONE);
		}else {
			contentTv.setText(getIntent().getStringExtra("msg_content"));
			sureTv.setText(getResources().getString(R.string.find_message_str));
			loginTv.setVisibility(View.GONE);
		}
		// Runs in both branches, so titleTv also gets its text in the "no" case, where it is
		// hidden.
		titleTv.setText(getIntent().getStringExtra("msg_title"));
		sureTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("no".equals(flage)) {
					Intent intent=new Intent(DialogActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				}else {
					Intent intent=new Intent();
					intent.setClassName(DialogActivity.this, toActivity);
					if (!TextUtils.isEmpty(orderId)) {
						intent.putExtra("orderId", orderId);
					}
					startActivity(intent);
					finish();			
				}
			}
		});
		
		cancerTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	} 
}
