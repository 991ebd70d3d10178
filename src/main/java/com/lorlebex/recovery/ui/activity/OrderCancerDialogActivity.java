/*
 * Dialog-styled screen that cancels an order after the user picks a reason. Reasons arrive as JSON
 * from UserInfoBean.getCancelList and become one RadioButton each in the RadioGroup: its id comes
 * from the entry id, its tag from the value and its text from the label. Check changes pass
 * through the OnRadioButtonChangeListerner into map. On confirm, getcatStr reads the chosen
 * reason, and if one exists, cancerOrder is sent along with the typed explanation. On success the
 * activity returns result code 101 with the index it received. Cancel simply finishes.
 */
package com.lorlebex.recovery.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.lorlebex.recovery.bean.Sell;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderCancerDialogActivity extends BaseActivity implements View.OnClickListener{
    private TextView cancerTv,sureTv;
    RadioGroup mRadioGroup;
    /**
     * Pixel height given to each reason button, read from a dimension resource.
     */
    private int sizeCategory;
    private String jsonStr;
    private EditText contextET;
    Sell info;
    private String orderId;
    /**
     * Read from the intent with a default of 0 and handed back unchanged in the result.
     */
    private int index;
    
    private List<OrderCancerBean> orderCancerBeanList=null;
    private OnRadioButtonChangeListerner mOnRadioButtonChangeListerner;
    Map<Integer,String> map=new HashMap<Integer, String>();
	/**
	 * Reason value sent with the cancel request. It stays empty until getcatStr finds a choice.
	 */
	private String cancelReason="";
	/**
	 * Internal callback that passes on a button's id, trimmed tag value and checked state.
	 */
	private interface OnRadioButtonChangeListerner {
		public void checkBoxChange(int id,String label,boolean check);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.cancer_order_dialog_main);
    	sizeCategory = getResources().getDimensionPixelSize(
    			R.dimen.login_btn_margin_left_right);
    	Intent intent=getIntent();
    	info = (Sell) intent.getSerializableExtra("sell_cancer");
    	this.index=getIntent().getIntExtra("index",0);
    	this.orderId=intent.getStringExtra("orderId");
    	initView();
    }
    private void initView() {
    	mRadioGroup=(RadioGroup) findViewById(R.id.radioGroup_lift_lj_order);
    	contextET=(EditText) findViewById(R.id.cancer_ed_id);
    	cancerTv=(TextView) findViewById(R.id.shangban_cancer_tv_order_not);
    	sureTv=(TextView) findViewById(R.id.shangban_sure_tv_order_not);
    	cancerTv.setOnClickListener(this);
    	sureTv.setOnClickListener(this);
    	
    	jsonStr=UserInfoBean.getInstance().getCancelList();
    	orderCancerBeanList=JsonUtil.jsonArray2List(jsonStr, OrderCancerBean.class);
		produceChecked();
	}
    private void produceChecked(){
		getResources().getDimensionPixelSize(R.dimen.shadow_up);
		// Every button shares one params object: content width, sizeCategory height, weight 1, a
		// 20 px top margin and centered.
		LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				sizeCategory);
		relativeLayoutParams.weight = 1;
		relativeLayoutParams.setMargins(0, 20, 0,0);
		relativeLayoutParams.gravity=android.view.Gravity.CENTER_HORIZONTAL;

        // A null list creates no buttons. map then stays empty, and confirm always shows the
        // reason toast.
        if(orderCancerBeanList!=null){
        	for(int i=0;i<orderCancerBeanList.size();i++){
        		OrderCancerBean ob=orderCancerBeanList.get(i);
        		RadioButton mRadioButton = new RadioButton(this);
        		// Each id must parse as an int, or Integer.parseInt throws NumberFormatException.
        		mRadioButton.setId(Integer.parseInt(ob.getId()));
        		// The tag holds the value that is sent as cancelReason. The label is only
        		// displayed.
        		mRadioButton.setTag(ob.getValue());
        		mRadioButton.setText(ob.getLabel());
        		mRadioButton.setTextColor(Color.parseColor("#7e7e7e"));
        		mRadioButton.setLayoutParams(relativeLayoutParams);
        		mRadioButton.setButtonDrawable(R.drawable.checkbox_selector);
        		mRadioButton.setCompoundDrawablePadding(0);
        		mRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
        			@Override
        			public void onCheckedChanged(CompoundButton buttonView,
        					boolean isChecked) {
        				// The listener is set in findCancerChecked only after this loop has run,
        				// so a missing listener is skipped rather than called.
        				if(mOnRadioButtonChangeListerner != null){
        					mOnRadioButtonChangeListerner.checkBoxChange(buttonView.getId(),buttonView.getTag().toString().trim(),isChecked);  
        				}
        			}
        		});
        		mRadioGroup.addView(mRadioButton);
        	}
        	
        }
        findCancerChecked();
    	
    }
    private void findCancerChecked() {
    	setmOnRadioButtonChangeListerner(new OnRadioButtonChangeListerner(){
			@Override
			public void checkBoxChange(int id, String label, boolean check) {
				if (check) {
					// Key 100 is the only key used. It holds the value of the last button reported
					// checked, and only the uncheck of that button removes it.
					map.put(100, label+"");
					Log.e("kecai", label+""+"---选中了都---"+id);

				}else{
					if (label.equals(map.get(100))) {
						map.remove(100);
					}				
				}
				// This loop only logs the current map entries.
				Iterator<Map.Entry<Integer, String>> iter = map.entrySet().iterator();  
				while (iter.hasNext()) {  
				    Map.Entry entry = (Map.Entry) iter.next();  
				    Object key = entry.getKey();  
				    Object val = entry.getValue();
				    Log.e("kecai", "key= "+String.valueOf(key)+" and value= "+ (String) val);
				}
		}});
		
	}
    private boolean getcatStr() {
		String text=map.get(100);
    	// TextUtils.isEmpty is true for null, so with no reason chosen a toast is shown and false
    	// is returned.
    	if(!TextUtils.isEmpty(text))
		{
			cancelReason=map.get(100);
			return true;
		}
		else
		{
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG,R.string.cancer_reason_str_citys);
			return false;
		}
		
		
	}
	public OnRadioButtonChangeListerner getmOnRadioButtonChangeListerner() {
		return mOnRadioButtonChangeListerner;
	}
	public void setmOnRadioButtonChangeListerner(
			OnRadioButtonChangeListerner mOnRadioButtonChangeListerner) {
		this.mOnRadioButtonChangeListerner = mOnRadioButtonChangeListerner;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.shangban_cancer_tv_order_not:
            finish();
			break;
		case R.id.shangban_sure_tv_order_not:
			saveCarcerText();
			break;
		}
		
	}
	private void saveCarcerText() {
        // The explanation may be empty; only a selected reason is required.
        String cancelExplain=contextET.getText().toString();
        	
			if(getcatStr()){
				CancerOrderAPI.cancerOrder(UserInfoBean.getInstance()
						.getTokenId(), orderId, cancelReason, cancelExplain, new HttpResponseHandler(this) {
					
					@Override
					public void doSuccess(boolean isSuccess, String o) {
						if(isSuccess){
							Intent mIntent=new Intent();
							mIntent.putExtra("index", index);
							// Returns 101 and the index received at start. On failure the screen
							// stays open.
							setResult(101, mIntent);
							finish();
						}
						
					}
				});
			}
			
		
		
	}
	
	
	
}
