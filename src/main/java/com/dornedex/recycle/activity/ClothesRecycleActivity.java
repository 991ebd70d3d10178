/*
 * Collects a booking for collection of old clothes and submits it. Weight, date and district come
 * from pop-up pickers, and the first location fix with an address fills the district view.
 * Checkboxes keep typesMap in step with the chosen categories. On commit, a chain of checks reads
 * each input, shows a toast for the first one that is missing or invalid, and copies the accepted
 * values into fields. Those fields are posted to the order endpoint. The reply is parsed for a
 * message and an optional page to open, and the activity finishes whatever the reply.
 */
package com.dornedex.recycle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.loopj.android.http.RequestParams;
import com.lorlebex.recovery.R;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.util.AreaData;
import com.dornedex.recycle.util.LocationHelper;
import com.dornedex.recycle.util.LogUtil;
import com.dornedex.recycle.util.PhoneValidator;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.view.AddressPicker;
import com.dornedex.recycle.view.WheelPicker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 旧衣预约回收界面
 */
public class ClothesRecycleActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText addressEdit;
	private EditText messageEdit;

	private TextView weightView;
	private TextView timeView;
	private TextView districtView;

	private CheckBox shirtCheck;
	private CheckBox bagCheck;
	private CheckBox shoesCheck;
	private CheckBox hatsCheck;

	private Button commitButton;
	private WheelPicker weightPicker;
	private WheelPicker timePicker;
	private AddressPicker districtPicker;

	private String content;
	// 旧衣服标识
	private String oldClothesFlag = "1";
	// 回收类型
	private String reType = "2";
	private String userName;
	private String zoneName;
	private String weight;
	private String phone;
	private String matType;
	private String doorNumber;
	private String serverTime;

	/**
	 * Becomes true after the first location with a non-empty address fills the district view, so
	 * later fixes do not overwrite it.
	 */
	private boolean addressFilled;
	// 选择的衣物类型
	private Map<Integer, Integer> typesMap = new HashMap<Integer, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clothes_recycle);
		LocationHelper.getInstance().start(this, this);
		initViews();
		initTypes();
		bindListeners();
	}

	private void initTypes() {
		// 默认选中衣服
		typesMap.put(1, 21);
	}

	private CheckBox.OnCheckedChangeListener checkedListener = new CheckBox.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
				case R.id.clothes_recycle_shirt_cb:
					// 衣服id 21
					if (isChecked) {
						typesMap.put(1, 21);
					} else {
						typesMap.remove(1);
					}
					break;
				case R.id.clothes_recycle_shoes_cb:
					// 鞋子id:22
					if (isChecked) {
						typesMap.put(2, 22);
					} else {
						typesMap.remove(2);
					}
					break;
				case R.id.clothes_recycle_bag_cb:
					// 包 id:23
					if (isChecked) {
						typesMap.put(3, 23);
					} else {
						typesMap.remove(3);
					}
					break;
				case R.id.clothes_recycle_hats_cb:
					// 帽子 id:24
					if (isChecked) {
						typesMap.put(4, 24);
					} else {
						typesMap.remove(4);
					}
					break;
			}
			// After the switch the map holds one entry per checked box. For example, clothes and
			// bag give two entries.
			LogUtil.debug("ClothesRecycleActivity","--------->mTypesMap.length="+typesMap.keySet().size());
		}
	};

	private void bindListeners() {
		backButton.setOnClickListener(this);
		weightView.setOnClickListener(this);
		timeView.setOnClickListener(this);
		districtView.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		shirtCheck.setOnCheckedChangeListener(checkedListener);
		shoesCheck.setOnCheckedChangeListener(checkedListener);
		hatsCheck.setOnCheckedChangeListener(checkedListener);
		bagCheck.setOnCheckedChangeListener(checkedListener);
	}

	private void initViews() {
		initTitleBar(getWindow().getDecorView(), "活动主页");
		shirtCheck = (CheckBox) findViewById(R.id.clothes_recycle_shirt_cb);
		bagCheck = (CheckBox) findViewById(R.id.clothes_recycle_bag_cb);
		shoesCheck = (CheckBox) findViewById(R.id.clothes_recycle_shoes_cb);
		hatsCheck = (CheckBox) findViewById(R.id.clothes_recycle_hats_cb);
		weightView = (TextView) findViewById(R.id.clothes_recycle_weight_et);
		nameEdit = (EditText) findViewById(R.id.clothes_recycle_name_et);
		phoneEdit = (EditText) findViewById(R.id.clothes_recycle_phone_et);
		timeView = (TextView) findViewById(R.id.clothes_recycle_time_et);
		districtView = (TextView) findViewById(R.id.clothes_recycle_district_et);
		addressEdit = (EditText) findViewById(R.id.clothes_recycle_address_et);
		commitButton = (Button) findViewById(R.id.clothes_recycle_commit_btn);
		messageEdit = (EditText) findViewById(R.id.clothes_recycle_message_et);

		weightPicker = new WheelPicker(this, R.array.clothes_recycle_weight);
		timePicker = new WheelPicker(this, AreaData.getDateOptions());
		districtPicker = new AddressPicker(this);
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, ClothesRecycleActivity.class);
		context.startActivity(intent);
	}

	private void submitOrder() {
		if (!validateInputs()) {
			return;
		}
		// The message field is optional and is sent as-is, even when empty.
		content = messageEdit.getText().toString();
		RequestParams params = new RequestParams();
		params.put("token_id", UserInfoBean.getInstance().getTokenId());
		params.put("userName", userName);
		params.put("phone", phone);
		params.put("weight", weight);
		params.put("content", content);
		params.put("mat_type", matType);
		params.put("re_type", reType);
		params.put("oldClothes", oldClothesFlag);
		params.put("serverTime", serverTime);
		// District and door number are joined with no separator, so "X" and "5" become "X5".
		params.put("address", zoneName + doorNumber);
		postRequest(params, "/mobile/orderForm/submit", new HttpResponseHandler(this, true) {
			@Override
			public void doSuccess(boolean success, String result) {
				if (success) {
					// Only a successful reply marks an order as placed.
					hasOrder = true;
				}
				handleSubmitResult(success, result);
				// The loading indicator is dismissed after the reply has been handled.
				ClothesRecycleActivity.this.dismissLoading();
			}
		});
	}

	/**
	 * Expects a JSON array whose first object has "msg" and "url". The url is opened only when
	 * success is true. A non-array, an empty array or a missing key ends in the catch, which shows
	 * the raw response. The activity finishes in every case.
	 */
	private void handleSubmitResult(boolean success, String result) {
		try {
			JSONArray jsonArray = new JSONArray(result);
			if (jsonArray != null) {
				JSONObject object = jsonArray.getJSONObject(0);
				String msg = object.getString("msg");
				String url = object.getString("url");
				ToastUtil.show(this, msg);
				if (success) {
					openWebPage(url);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.show(this, result);
		}
		finish();
	}

	private void openWebPage(String url) {
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(this, BaseWebActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	private boolean validateInputs() {
		// Checks return true on failure. Because || stops at the first true, only one toast
		// appears, in this order: weight, name, phone, types, time, district, address.
		boolean isIllegal = checkWeight() || checkName() || checkPhone()
				|| checkTypes() || checkTime() || checkDistrict() || checkAddress();
		return !isIllegal;
	}

	private boolean checkName() {
		String name = nameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.show(this, "请输入姓名/企业");
			return true;
		}
		userName = name;
		return false;
	}

	private boolean checkAddress() {
		String address = addressEdit.getText().toString().trim();
		if (TextUtils.isEmpty(address)) {
			ToastUtil.show(this, "请填写详尽门牌号");
			return true;
		}
		doorNumber = address;
		return false;
	}

	private boolean checkDistrict() {
		String district = districtView.getText().toString().trim();
		if (TextUtils.isEmpty(district)) {
			ToastUtil.show(this, "请选择地区");
			return true;
		}
		zoneName = district;
		return false;
	}

	// 服务日期
	private boolean checkTime() {
		String time = timeView.getText().toString().trim();
		if (TextUtils.isEmpty(time)) {
			ToastUtil.show(this, "请选择预约日期");
			return true;
		}
		serverTime = time;
		return false;
	}

	private boolean checkTypes() {
		// Joins the ids in the map's iteration order with commas between them, for example
		// "21,23". The index equals the key count only on the last key, so no trailing comma is
		// added. An empty map gives "", which fails the check.
		StringBuilder builder = new StringBuilder();
		int index = 1;
		for (Iterator<Integer> iter = typesMap.keySet().iterator(); iter.hasNext();) {
			Integer key = iter.next();
			if(index != typesMap.keySet().size()){
				builder.append(typesMap.get(key) + ",");
			}else{
				builder.append(typesMap.get(key));
			}
			index++;
		}
		String types = builder.toString();
		if (TextUtils.isEmpty(types)) {
			ToastUtil.show(this, "请选择回收品类");
			return true;
		}
		matType = types;
		return false;
	}

	/**
	 * Each check, like this one, stores the trimmed view text in its field on success. A value set
	 * earlier by a picker is therefore replaced by what the view shows at submit time.
	 */
	private boolean checkWeight() {
		String weightStr = weightView.getText().toString().trim();
		if (TextUtils.isEmpty(weightStr)) {
			ToastUtil.show(this, "请选择回收重量");
			return true;
		}
		weight = weightStr;
		return false;
	}

	private boolean checkPhone() {
		String tel = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			ToastUtil.show(this, "手机号不能为空");
			return true;
		}
		// A number that is present but rejected by PhoneValidator gets its own message, separate
		// from the empty case.
		if (!PhoneValidator.isValid(tel)) {
			ToastUtil.show(this, "请输入正确的手机号");
			return true;
		}
		phone = tel;
		return false;
	}

	private void showDistrictPicker() {
		districtPicker.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// The pick listener is set again each time the picker opens. It updates both the field and
		// the visible text.
		districtPicker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
			@Override
			public void onAddressPick(String address) {
				zoneName = address;
				districtView.setText(address);
			}
		});
	}

	private void showWeightPicker() {
		weightPicker.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		weightPicker.setOnPickListener(new WheelPicker.OnPickListener() {
			@Override
			public void onPick(String result) {
				weight = result;
				weightView.setText(result);
			}
		});
	}

	private void showTimePicker() {
		timePicker.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		timePicker.setOnPickListener(new WheelPicker.OnPickListener() {
			@Override
			public void onPick(String result) {
				serverTime = result;
				timeView.setText(result);
			}
		});
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		super.onReceiveLocation(bdLocation);
		// The first fix with a non-empty address replaces whatever the district view holds. Later
		// fixes are only logged.
		String name = bdLocation.getAddrStr();
		if (!TextUtils.isEmpty(name) && !addressFilled) {
			districtView.setText(stripCountryPrefix(name));
			addressFilled = true;
		}
		LogUtil.debug("ClothesRecycleActivity", "------------->" + name);
	}

	private String stripCountryPrefix(String addr) {
		if (TextUtils.isEmpty(addr)) {
			return addr;
		}
		// Removes only a leading "中国", so "中国浙江省" becomes "浙江省". Addresses that do not start with
		// it are returned unchanged.
		if (addr.startsWith("中国")) {
			return addr.replaceFirst("中国", "");
		}
		return addr;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 is handled. It carries a zone name chosen on another screen.
		switch (requestCode) {
			case 1:
				// 地区选择
				onZoneResult(resultCode, data);
				break;
		}
	}

	private void onZoneResult(int resultCode, Intent data) {
		switch (resultCode) {
			// Any result other than RESULT_OK leaves the district as it was.
			case RESULT_OK:
				zoneName = data.getStringExtra("zoneName");
				districtView.setText(zoneName);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.clothes_recycle_weight_et:
				showWeightPicker();
				break;
			case R.id.clothes_recycle_time_et:
				showTimePicker();
				break;
			case R.id.clothes_recycle_district_et:
				showDistrictPicker();
				break;
			case R.id.clothes_recycle_commit_btn:
				submitOrder();
				break;
			// The title bar's back control shares this handler and simply closes the form.
			case R.id.head_come_back_ll:
				finish();
				break;
		}
	}
}
