/*
 * Booking screen for a pickup: the user ticks one or more categories, picks a day and a time slot,
 * and confirms an address, then the order is posted through RecoverYYAPI. onCreate loads saved
 * login values from preferences, binds views and listeners, and builds category checkboxes from
 * the local database or, when that is empty, from the server. It then starts location updates.
 * Checkbox changes flow through one listener field into map, and the date and slot buttons write
 * dateChoice and timeChoice. Location fixes and the saved-address toggle write addr, latitude and
 * longitude, and sendOrder reads all these shared fields, refuses any empty one and closes the
 * screen on success.
 */
package com.lorlebex.recovery.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.RecoveryApplication;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.RecoverSSAPI;
import com.lorlebex.recovery.api.RecoverYYAPI;
import com.lorlebex.recovery.bean.Category;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.util.DateUtils;
import com.dornedex.recycle.util.JsonUtil;
import android.util.Log;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.util.PhoneUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.lorlebex.recovery.utils.db.DBServer;
import com.lorlebex.recovery.view.DefaultAddressDialog;
import com.lorlebex.recovery.view.MyImageButtton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明 预约回收界面
 */
public class RecoverYYActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * What value of the message that tells mHandler to copy addr into the address field.
     */
    private static final int GETADDR = 0;
    private MyImageButtton sureOrderBtn; //确定订单
    private MyImageButtton callBtn;//呼叫电话

    private LinearLayout checkLL; //分类选择

    private RadioGroup dateRadioGroup; //时间日期选择
    private RadioButton todayRadioButton;  //今天
    private RadioButton tomorrowRadioButton;  //明天
    private RadioButton tdRadioButton;  //下一天
    private RadioButton nineRadioButton;//08点
    private RadioButton tRadioButton;//12点
    private RadioButton sixaRadioButton;//18点
    private RadioGroup timeRadioGroup; //时间选择

    /**
     * Application singleton that owns the location client used by getAddress.
     */
    RecoveryApplication recoverAppLication = RecoveryApplication.getInstance();

    /**
     * Categories shown as checkboxes, filled from DBServer or, when its table is empty, from the
     * server response.
     */
    private List<Category> listCatetory = null;
    /**
     * Height in pixels of each category checkbox, read in onCreate before any box is built.
     */
    private int sizeCategory;
    private String time = "";

    /**
     * True while the chosen day is today; starts true.
     */
    private boolean todayChoice = true;
    /**
     * Day string from DateUtils for the selected date button; stays empty until a day is picked,
     * and sendOrder refuses the order while it is empty.
     */
    private String dateChoice = "";
    /**
     * Slot hour as a two-digit string, 08, 12 or 18; cleared when today is picked, so a slot that
     * may now be hidden cannot be sent.
     */
    private String timeChoice = "";

    private String catStr = "";


    private TextView defaultAddrTV; //默认地址
    private EditText addrEt; //显示地址

    private TextView categoryTV;

    private String addr = "";
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:ss");

    /**
     * Selected categories: the key is the checkbox id and the value is the same id as text.
     * getcatStr joins the values for the request.
     */
    Map<Integer, String> map = new HashMap<Integer, String>(); //记录是否选中


    /**
     * Single receiver for every category checkbox; each box checks it for null, so changes made
     * before findCatChecked installs it are not recorded.
     */
    OnCheckBoxChangeListerner onCheckBoxChangeListerner; //多选

    private boolean hasTime = true;

    //关于登记信息,存在手机中的 属性
    protected String latitude = null;
    /**
     * Set first from the login JSON in preferences, then replaced by location fixes or by the
     * saved profile coordinates, depending on isFlage.
     */
    protected String longitude = null;
    /**
     * Sent with the order; set only from the stored login JSON.
     */
    protected String tokenId = null;
    /**
     * Read from the login JSON but not sent with the order.
     */
    protected String userType = null;

    /**
     * True when the next location fix should overwrite the address field; cleared after that fix
     * or when the saved address is chosen.
     */
    private boolean isFirst = true;


    /**
     * Handles GETADDR by clearing the address field and refilling it with the latest located
     * address.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETADDR:
                    addrEt.setText("");
                    addrEt.setText(addr);
                    break;
            }
        }
    };


    /**
     * True while the saved profile address is in use; location fixes then leave latitude and
     * longitude alone, and the next click on the address button switches back.
     */
    private boolean isFlage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yy_recovery);
        initTitleView(this.getWindow().getDecorView(), R.string.yy_rec, this);
        bactMainTv.setText(R.string.main_a_str);
        sizeCategory = getResources().getDimensionPixelSize(R.dimen.head_re_height);
        // Stored login values load first, so a later location fix can replace the stored
        // coordinates.
        getYYAllValue();
        // Views must be bound here, before getAddress, because the location callback writes to
        // defaultAddrTV and the handler writes to addrEt.
        initValue();
        getAddress();
        finishMySelf();
    }

    //返回按钮关闭当前界面
    private void finishMySelf() {
        backll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecoverYYActivity.this.finish();
            }
        });
    }

    /**
     * The database is tried first, and only an empty table triggers the network request. Its
     * result is cached with insertCategory so later visits read locally. If the request fails or
     * returns empty JSON, produceChecked is not called and the progress bar is not hidden.
     */
    private void getCategoryType() {
        final DBServer db = new DBServer(this);
        listCatetory = db.findAll();
        if (listCatetory.size() > 0) {
            produceChecked(listCatetory);
        } else {
            RecoverSSAPI.getCategoryTyle(new HttpResponseHandler(this) {
                @Override
                public void doSuccess(boolean isSuccess, String json) {
                    if (isSuccess && !TextUtils.isEmpty(json)) {
                        listCatetory = JsonUtil.jsonArray2List(json, Category.class);
                        db.insertCategory(listCatetory);
                        produceChecked(listCatetory);
                    }
                }
            });
        }
    }

    /**
     * 名称：动态生成checkBox
     */
    private void produceChecked(final List<Category> listCatetory) {
        // Full rows hold three boxes with weight 1 each against a weight sum of 3, and the
        // remainder goes in one extra row. For 7 categories rownum is 2 (indexes 0 to 2 and 3 to
        // 5) and left is 1 (index 6).
        int top = getResources().getDimensionPixelSize(R.dimen.shadow_up);
        if (listCatetory != null) {
            int size = listCatetory.size();
            int rownum = size / 3;
            int i;
            for (i = 0; i < rownum; i++) {

                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setWeightSum(3);
                for (int j = 0; j < 3; j++) {
                    CheckBox checkBox = new CheckBox(this);
                    // The checkbox id is the category id parsed as an int, so category ids must be
                    // numeric strings. This id becomes the map key and the value sent with the
                    // order.
                    checkBox.setId(Integer.parseInt(listCatetory.get(i * 3 + j).getId()));

                    LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sizeCategory);
                    relativeLayoutParams.weight = 1;
                    relativeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    // The top margin is half the shadow dimension, which spaces the full rows
                    // apart.
                    relativeLayoutParams.setMargins(0, top / 2, 0, 0);
                    checkBox.setText(listCatetory.get(i * 3 + j).getTypeName());
                    checkBox.setSingleLine(true);
                    checkBox.setLayoutParams(relativeLayoutParams);
                    checkBox.setButtonDrawable(R.drawable.checkbox_selector);
                    checkBox.setCompoundDrawablePadding(0);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (onCheckBoxChangeListerner != null) {
                                onCheckBoxChangeListerner.checkBoxChange(buttonView.getId(), isChecked);
                            }
                        }
                    });
                    ll.addView(checkBox);
                }
                checkLL.addView(ll);
            }
            // Remainder boxes start at index (size / 3) * 3, the first index after the last full
            // row.
            int left = size % 3;

            if (left > 0) {
                // The loop body runs once and builds the single remainder row.
                for (i = 0; i < 1; i++) {
                    LinearLayout ll = new LinearLayout(this);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    for (int j = 0; j < left; j++) {
                        CheckBox checkBox = new CheckBox(this);
                        checkBox.setId(Integer.parseInt(listCatetory.get((size / 3) * 3 + j).getId()));
                        LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sizeCategory);
                        checkBox.setText(listCatetory.get((size / 3) * 3 + j).getTypeName());
                        relativeLayoutParams.weight = 1;
                        relativeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        checkBox.setButtonDrawable(R.drawable.checkbox_selector);
                        checkBox.setCompoundDrawablePadding(0);
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (onCheckBoxChangeListerner != null) {
                                    onCheckBoxChangeListerner.checkBoxChange(buttonView.getId(), isChecked);
                                }
                            }
                        });
                        ll.addView(checkBox);
                    }
                    checkLL.addView(ll);
                }
            }

        }
        // Reached on both the database path and the network path, so the spinner hides once the
        // boxes exist.
        mProgressBar.setVisibility(View.GONE);
        // The selection listener is installed only now, after the boxes exist.
        findCatChecked();
    }


    /*
    * 名称：寻找哪个分类被选中了
    * */
    private void findCatChecked() {
        setOnCheckBoxChangeListerner(new OnCheckBoxChangeListerner() {
            @Override
            public void checkBoxChange(int id, boolean check) {
                // Checking adds the id and unchecking removes it if present, so the map mirrors
                // the boxes that are currently ticked.
                if (check) {
                    map.put(id, id + "");
                } else {
                    if (map.containsKey(id)) {
                        map.remove(id);
                    }
                }
                // Logs every entry after each change; the map is not altered.
                Iterator<Map.Entry<Integer, String>> iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Integer, String> entry = iter.next();
                    Log.e("kecai", "key= " + entry.getKey() + " and value= " + entry.getValue());
                }
            }
        });
    }


    /**
     * Joins the map values with commas and drops the trailing comma: ids 3 and 7 give "3,7", and
     * an empty map gives "". The order follows HashMap iteration, not the order in which the boxes
     * were ticked.
     */
    private String getcatStr() { //返回选中的catStr
        Iterator<Map.Entry<Integer, String>> iter = map.entrySet().iterator();
        StringBuffer sb = new StringBuffer();
        String str = "";
        while (iter.hasNext()) {
            Map.Entry<Integer, String> entry = iter.next();
            sb.append(entry.getValue() + ",");

        }
        if(!TextUtils.isEmpty(sb.toString())){
            str = sb.toString().substring(0, (sb.toString().length() - 1));
        }
        return str;

    }

    /*
    * 名称: 用于关闭键盘
    * */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch the views do not consume hides the soft keyboard of the address field;
        // returning true consumes the event.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addrEt.getWindowToken(), 0);
        return true;
    }

    private void initValue() {
        checkLL = (LinearLayout) findViewById(R.id.check_box_ll_yy);


        defaultAddrTV = (TextView) findViewById(R.id.yy_addr_right_bg); //默认地址
        addrEt = (EditText) findViewById(R.id.yy_addr_editText);

        sureOrderBtn = (MyImageButtton) findViewById(R.id.yy_recovery_sure);
        callBtn = (MyImageButtton) findViewById(R.id.yy_recovery_recodes);

        dateRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_yy_recover_date);

        timeRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_yy_recover_time);
        todayRadioButton = (RadioButton) findViewById(R.id.radioGroupButton_yy_today);
        tomorrowRadioButton = (RadioButton) findViewById(R.id.radioGroupButton_yy_tomorrow);
        tdRadioButton = (RadioButton) findViewById(R.id.radioGroupButton_yy_next_tomorrow);


        nineRadioButton = (RadioButton) findViewById(R.id.radioGroupButton_yy_nine_time);
        tRadioButton = (RadioButton) findViewById(R.id.radioGroupButton_yy_tomorrow_t_time);
        sixaRadioButton = (RadioButton) findViewById(R.id.radioGroupButton_yy_next_tomorrow_six_time);

        callBtn.setOnClickListener(this);
        sureOrderBtn.setOnClickListener(this);
        defaultAddrTV.setOnClickListener(this);

        dateRadioGroup.setOnClickListener(this);
        timeRadioGroup.setOnClickListener(this);

        setCheckTimeAndDate();

        // May wait on a network round trip, so the boxes can appear after onCreate has returned.
        getCategoryType();

        setMyOnCheckedChangeListener();


    }

    /*
    * 名称：超过18点隐藏今天选项
    * */
    private void setCheckTimeAndDate() {

        Date date = new Date();
        // getHours gives the local hour from 0 to 23, so today is hidden from 19:00 on.
        if (date.getHours() > 18) {
            todayRadioButton.setClickable(false);
            todayRadioButton.setVisibility(View.INVISIBLE);
        }
    }


    private void setMyOnCheckedChangeListener() { //直接进行单选 组选

        todayRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    todayChoice = true;
                    dateChoice = DateUtils.getToday();
                    // Unchecking the slots fires their listeners, but those act only when
                    // isChecked is true, so timeChoice must be reset explicitly below.
                    nineRadioButton.setChecked(false);
                    tRadioButton.setChecked(false);
                    sixaRadioButton.setChecked(false);
                    // checkAll first restores every slot, then checkTime hides the slots already
                    // past for today. In the other order the restore would undo the hiding.
                    checkAll();
                    timeChoice = "";
                    checkTime();
                }
            }
        });

        tomorrowRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Later days restore all slots but keep any timeChoice chosen before.
                    todayChoice = false;
                    dateChoice = DateUtils.getTomorrow();
                    checkAll();
                }
            }
        });

        tdRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    todayChoice = false;
                    dateChoice = DateUtils.getDayAfterTomorrow();
                    checkAll();
                }
            }
        });


        nineRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    timeChoice = "08";
                }

            }
        });

        tRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    timeChoice = "12";
                }

            }
        });

        sixaRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    timeChoice = "18";
                }

            }
        });
    }


    /**
     * Undoes checkTime by making every slot visible and clickable again. Each date handler calls
     * it before today's past slots are hidden again.
     */
    private void checkAll() {
        sixaRadioButton.setClickable(true);
        nineRadioButton.setClickable(true);
        tRadioButton.setClickable(true);
        sixaRadioButton.setVisibility(View.VISIBLE);
        nineRadioButton.setVisibility(View.VISIBLE);
        tRadioButton.setVisibility(View.VISIBLE);
    }


    private void checkTime() {
        Date date = new Date();
        int hours = date.getHours();
        Log.e("kecai", "-----现在几点---" + hours);
        // Hours 9 to 12 hide the 08 slot, hours 13 to 18 hide 08 and 12, and from 19 on today is
        // not clickable. Hours 0 to 8 fall to the last branch, which leaves every slot
        // clickable. This method only changes clickability in the last two branches; visibility is
        // restored by checkAll.
        if (hours > 8 && hours <= 12 && todayChoice) {
            nineRadioButton.setClickable(false);
            nineRadioButton.setVisibility(View.INVISIBLE);
            tRadioButton.setClickable(true);
            sixaRadioButton.setClickable(true);
        } else if (hours > 12 && hours <= 18 && todayChoice) {
            Log.e("kecai", "-----现在几点--进来-" + hours);
            nineRadioButton.setClickable(false);
            tRadioButton.setClickable(false);
            nineRadioButton.setVisibility(View.INVISIBLE);
            tRadioButton.setVisibility(View.INVISIBLE);
            sixaRadioButton.setClickable(true);
        } else if (hours > 18) {
            nineRadioButton.setClickable(true);
            tRadioButton.setClickable(true);
            sixaRadioButton.setClickable(true);
            todayRadioButton.setClickable(false);
        } else {
            nineRadioButton.setClickable(true);
            tRadioButton.setClickable(true);
            sixaRadioButton.setClickable(true);
            todayRadioButton.setClickable(true);
        }

    }


    /**
     * The preferences default "not" marks a missing login JSON, and the token and coordinates then
     * stay null. A JSON that lacks a key throws at that getString, so that field and every one
     * read after it stay unset.
     */
    protected void getYYAllValue() {
        String json = PrefsUtil.getString("loginJson", "not");
        if (!json.equals("not")) {
            try {
                getAllValue(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /*
    * 名称：获取所有值
    * 内容：并不是所有值
    * */
    private void getAllValue(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        tokenId = obj.getString("tokenId");
        latitude = obj.getString("lat");
        longitude = obj.getString("lng");
        userType = obj.getString("userType");
    }

    private void getAllValues() {
        // The field text wins over the located address: whatever the user typed or the toggle
        // filled in, trimmed, is what sendOrder checks and sends.
        addr = addrEt.getText().toString().trim(); //addr
    }

    private void getAddress() {
        // The location client is set up in the application before a listener is added. With a null
        // client no address is filled in unless the user types one or picks the saved address.
        recoverAppLication.initLocation();
        recoverAppLication.initMapLocClient();
        if (recoverAppLication.getmLocClient() != null) {
            recoverAppLication.getmLocClient().registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Coordinates follow the fix only while the saved address is not in use.
                    if (!isFlage) {
                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());
                    }
                    // addr is refreshed on every fix, so switching back from the saved address
                    // shows the latest one.
                    addr = location.getAddrStr();
                    // Only the first fix after start, or after switching back from the saved
                    // address, fills the field. Later fixes update addr, and the coordinates
                    // while the saved address is not shown, without touching the field.
                    if (isFirst) {
                        mHandler.sendEmptyMessage(GETADDR);
                        defaultAddrTV.setText(R.string.addr_mo_ren);
                        isFirst = false;
                    }
                }
            });
        }
    }

    /*
    * 名称：OnClick
    * */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Toggles between the saved profile address and the located one. The first click shows
            // the profile address and coordinates and sets isFlage. The second click puts the last
            // located addr back and sets isFirst so the next fix refills the field, and that fix
            // also restores the coordinates.
            case R.id.yy_addr_right_bg:
                if (!isFlage) {
                    addrEt.setText(UserInfoBean.getInstance().getAddress());
                    defaultAddrTV.setText(R.string.get_now_addr_str);
                    latitude = UserInfoBean.getInstance().getLat();
                    longitude = UserInfoBean.getInstance().getLng();
                    // Stops a pending first fix from overwriting the profile address just shown.
                    isFirst = false;
                    isFlage = true;
                } else {
                    isFirst = true;
                    addrEt.setText("");
                    // Coordinates still hold the profile values until the next fix arrives.
                    addrEt.setText(addr);
                    defaultAddrTV.setText(R.string.addr_mo_ren);
                    isFlage = false;
                }
                break;
            case R.id.yy_recovery_recodes: //拨打客服电话
                PhoneUtil.call(RecoverYYActivity.this, "4000-000-000");
                break;
            case R.id.yy_recovery_sure:
                // Any exception while checking or building the request is logged, and the screen
                // stays open.
                try {
                    sendOrder();
                } catch (Exception e) {
                    Log.i("kecai", e.getMessage());
                }
                break;


        }

    }

    private void showDefaultAddress() {
        // Shows the saved address in a dialog. On confirm, the returned text fills the field and
        // the profile coordinates replace the located ones, as with the toggle in onClick.
        final DefaultAddressDialog dailog = new DefaultAddressDialog(RecoverYYActivity.this, UserInfoBean.getInstance().getAddress());
        dailog.myDialogShow();
        dailog.setDialogCallback(new DefaultAddressDialog.Dialogcallback() {
            @Override
            public void dialogdo(String value) {
                addrEt.setText(value);
                defaultAddrTV.setText(R.string.get_now_addr_str);
                latitude = UserInfoBean.getInstance().getLat();
                longitude = UserInfoBean.getInstance().getLng();
                isFlage = true;
                dailog.myDismiss();
            }
        });
    }


    /*
    * 名称：发送请求把所有点击的地址
    * 内容：先获取所有的值
    * */
    private void sendOrder() {
        // Reads the field into addr first, so the check and the request use the text on screen.
        getAllValues();
        final String category = getcatStr();
        // && stops at the first empty value, so only one message appears, checked in the order
        // time, day, category, address.
        if (checkNotNull(timeChoice, R.string.time_yy_not_null) && checkNotNull(dateChoice, R.string.date_yy_not_null) && checkNotNull(category, R.string.cat_ss_not_null)
                && checkNotNull(addr, R.string.ss_addr_get_ing)) {
            // The booked time is sent as the day string, a space and the slot hour, for example
            // the date for tomorrow followed by " 12".
            RecoverYYAPI.sendYYRecoveryInfo("", "2", tokenId, latitude, longitude, addr,
                    category, (dateChoice + " " + timeChoice), "", new HttpResponseHandler(this) {
                        @Override
                        public void doSuccess(boolean isSuccess, String json) {
                            // Only a successful response shows the confirmation and closes the
                            // screen; a failed request leaves every choice in place for another
                            // try.
                            if (isSuccess) {
                                ToastUtil.getInstance(RecoverYYActivity.this).showToast(Toast.LENGTH_LONG, R.string.YY_or_s);
                                RecoverYYActivity.this.finish();
                            }
                        }
                    });
        }
    }

    /*
    * 名称：只要不为空,就返回true
    * */
    private boolean checkNotNull(String value, int id) {
        boolean isNotNull = true;
        // Null and empty both count as missing under TextUtils.isEmpty; the message with the given
        // resource id is shown.
        if (TextUtils.isEmpty(value)) {
            ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, id);
            isNotNull = false;
        }
        return isNotNull;
    }

    /**
     * Required by the implemented interface. Selection is handled by the per-button listeners, and
     * the activity is not registered with either group as a check listener.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }


    /**
     * Callback from a category checkbox to the selection map, carrying the box id and its new
     * state.
     */
    private interface OnCheckBoxChangeListerner {
        void checkBoxChange(int id, boolean check);
    }

    /**
     * Replaces any earlier listener. Every box reads the field when it changes, so a new listener
     * also applies to boxes that already exist.
     */
    public void setOnCheckBoxChangeListerner(OnCheckBoxChangeListerner onCheckBoxChangeListerner) {
        this.onCheckBoxChangeListerner = onCheckBoxChangeListerner;
    }
}
