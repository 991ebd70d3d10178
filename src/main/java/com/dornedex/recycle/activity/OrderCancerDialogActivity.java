/*
 * Shows a cancel-order dialog whose reasons come from the cancel-list JSON stored in UserInfoBean,
 * with one radio button per reason. Each check change goes through checkListener to a
 * ReasonListener, which keeps the chosen reason value under key 100 of selectedReasons. Confirm
 * requires that value to be present, then sends the token, order id, reason and free-text remark
 * through CancerOrderAPI. On success it finishes with result code 101 and echoes back the caller's
 * index. The cancel button just closes the dialog.
 */
package com.dornedex.recycle.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.CancerOrderAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.bean.OrderCancerBean;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderCancerDialogActivity extends BaseActivity implements View.OnClickListener{

	private EditText remarkInput;
	private RadioGroup reasonGroup;
	private TextView cancelButton, confirmButton;
	private String cancelListJson,selectedReason = "",orderId;
	private List<OrderCancerBean> reasons = null;
	/**
	 * Only key 100 is ever used, so the map holds at most one reason value.
	 */
	private Map<Integer,String> selectedReasons = new HashMap<Integer,String>();
	/**
	 * Stays null until listenSelection runs after the buttons are built. Until then checkListener
	 * ignores check events.
	 */
	private ReasonListener reasonListener;
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
            if(reasonListener != null){
                int viewID = compoundButton.getId();
                // The tag is the reason value set in buildReasonButtons, and it is what gets
                // submitted.
                String key = compoundButton.getTag().toString().trim();
                reasonListener.onReasonChecked(viewID,key, selected);
            }
        }
    };
	/**
	 * Position supplied by the caller (0 if absent) and returned unchanged in the result so the
	 * caller can find the order.
	 */
	private int index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancer_order_dialog_main);
		initViews();
		initData();
		bindListeners();
	}
	private void bindListeners() {
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}
    @SuppressWarnings("unchecked")
    private void initData() {
        Intent intent = getIntent();
        index = getIntent().getIntExtra("index",0);
        orderId = intent.getStringExtra("orderId");
        cancelListJson = UserInfoBean.getInstance().getCancelList();
        reasons = JsonUtil.jsonArray2List(cancelListJson,OrderCancerBean.class);
        // If parsing yields null, no buttons are created. Nothing can then be stored, so confirm
        // always shows the missing-reason toast.
        if(reasons!=null){
            buildReasonButtons();
        }
    }

    /**
	 * 初始化view
	 */
	private void initViews() {
		reasonGroup = (RadioGroup) findViewById(R.id.radioGroup_lift_lj_order);
		remarkInput = (EditText) findViewById(R.id.cancer_ed_id);
		cancelButton = (TextView) findViewById(R.id.shangban_cancer_tv_order_not);
		confirmButton = (TextView) findViewById(R.id.shangban_sure_tv_order_not);
	}

    private void buildReasonButtons(){
        // Every button shares this single params object. The height comes from a dimension
        // resource, and the margins below are raw pixels.
        int dimension = getResources().getDimensionPixelSize(R.dimen.login_btn_margin_left_right);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, dimension);
        params.weight = 1;
        params.setMargins(0, 20, 0, 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        for(int i = 0; i < reasons.size(); i++){
            OrderCancerBean bean = reasons.get(i);
            RadioButton radioButton =  new RadioButton(this);
            // Each bean id must be a numeric string, because the RadioGroup tracks its checked
            // button by view id.
            radioButton.setId(Integer.parseInt(bean.getId()));
            radioButton.setTag(bean.getValue());
            radioButton.setText(bean.getLabel());
            radioButton.setTextColor(Color.parseColor("#7e7e7e"));
            radioButton.setLayoutParams(params);
            radioButton.setButtonDrawable(R.drawable.checkbox_selector);
            radioButton.setCompoundDrawablePadding(0);
            radioButton.setSingleLine();
            radioButton.setOnCheckedChangeListener(checkListener);
            reasonGroup.addView(radioButton);
        }
        listenSelection();
    }
    private void listenSelection() {
        setReasonListener(new ReasonListener() {
            @Override
            public void onReasonChecked(int viewID,String key, boolean selected) {
                if (selected) {
                    // Put overwrites any earlier choice, keeping a single selected reason.
                    selectedReasons.put(100,""+key);
                    Log.e("OrderCancerDialogActivi",key+"---选中了都---"+viewID);
                } else {
                    // the previous button is unchecked after the new one was stored, so only drop our own value
                    if(key.equals(selectedReasons.get(100))){
                        selectedReasons.remove(100);
                    }
                }
                // This loop only logs the current map contents.
                Iterator<Map.Entry<Integer, String>> iterator = selectedReasons.entrySet().iterator();  
                while(iterator.hasNext()){
                    Map.Entry<Integer, String> entry = iterator.next();
                    int entryKey = entry.getKey();
                    String entryValue = entry.getValue();
                    Log.e("OrderCancerDialogActivi","key= " + entryKey + " and value= " + entryValue);
                }
            }
        });
    }

	private interface ReasonListener{
	    void onReasonChecked(int viewID,String key,boolean selected);
	}
	
	public void setReasonListener(ReasonListener reasonListener) {
	    this.reasonListener = reasonListener;
	}
	/**
	 * Copies the stored reason into selectedReason, which submitCancel sends to the server.
	 */
	private boolean checkReason(){
	    boolean passed = false;
	    if(!TextUtils.isEmpty(selectedReasons.get(100))){
	        selectedReason=selectedReasons.get(100);
	        passed = true;
	    }else{
	        ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, R.string.cancer_reason_str_citys);
	    }
	    return passed;
	}
	
	private void submitCancel(){
		// The remark is optional and is sent even when empty.
		String leaveMsg=remarkInput.getText().toString();
		if(checkReason()){
			CancerOrderAPI.cancerOrder(UserInfoBean.getInstance().getTokenId(), orderId, selectedReason, leaveMsg, new HttpResponseHandler(this) {
                @Override
                public void doSuccess(boolean isSuccess, String data) {
                    if(isSuccess){
                        Intent intent = new Intent();
                        intent.putExtra("index",OrderCancerDialogActivity.this.index);
                        // Code 101 plus the index lets the caller update the matching order. If
                        // the request fails, the dialog stays open.
                        setResult(101,intent);
                        finish();
                    }
                }
            });
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shangban_cancer_tv_order_not:
			finish();
			break;
		case R.id.shangban_sure_tv_order_not:
			submitCancel();
			break;
		}
	}
}
