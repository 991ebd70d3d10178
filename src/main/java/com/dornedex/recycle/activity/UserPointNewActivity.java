/*
 * Lets the user pick how many units of each waste type to hand in, shows the running point total
 * and submits the picks as an order. onCreate reads three intent extras and starts two requests:
 * one fills the info text, the other loads the waste types. setupList keeps the types whose daily
 * time window holds the current time in selectedTypes and binds them to the list. The adapter's
 * plus and minus callbacks change an item's count (getHight) and post message 1, so MessageHandler
 * recomputes the total. The submit button sends "id:count" pairs for every nonzero count.
 */
package com.dornedex.recycle.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.adapter.RefuseTypeAdapter;
import com.dornedex.recycle.net.RecycleScanApi;
import com.dornedex.recycle.api.RecycleOrderApi;
import com.dornedex.recycle.api.RefuseTypeApi;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.bean.RefuseTypeBean;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.LogUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.util.WeakActivityHandler;
import com.widget.pulltofresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPointNewActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView refuseListView;
    private TextView headerTextView, totalPointsText, pointInfoText;
    private Button submitButton;
    private RefuseTypeAdapter adapter;
    private List<RefuseTypeBean> refuseTypes;
    /**
     * Backing list of the adapter and the single source for the totals and the submit payload;
     * each bean carries its own count via getHight/setHight. It starts empty and is filled only by
     * filterTimeSlots.
     */
    private List<RefuseTypeBean> selectedTypes = new ArrayList<RefuseTypeBean>();
    /**
     * The three strings below are set from the intent extras "result", "integralCard" and "value"
     * in onCreate and are passed on to the requests unchanged; a missing extra leaves null.
     */
    private String resultText;
    private String integralCardNo;
    private String valueText;
    /**
     * Message 1 is the only message handled; it refreshes the point total and the submit button.
     */
    private Handler messageHandler = new MessageHandler(this);

    /**
     * Turns every space into a line break for Html.fromHtml, e.g. "a b c" becomes "a<br>b<br>c"
     * and shows as three lines; null or empty input is returned as is.
     */
    private String toHtmlLineBreaks(String source) {
        if (!TextUtils.isEmpty(source)) {
            source = source.replace(" ", "<br>");
        }
        return source;
    }

    // Whether the current time lies between the item's begin and end time (HH:mm:ss)
    private boolean isInTimeSlot(int position) {
        // The check compares (hour, minute, second) in order and includes both ends, within one
        // day, so begin must not be later than end for any time to match.
        Calendar calendar = Calendar.getInstance();
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int curMinute = calendar.get(Calendar.MINUTE);
        int curSecond = calendar.get(Calendar.SECOND);
        String beginTimeStr = refuseTypes.get(position).getBeginTime();
        String[] beginArray = beginTimeStr.split(":");
        int beginTimeHour = Integer.parseInt(beginArray[0]);
        int beginTimeMinute = Integer.parseInt(beginArray[1]);
        int beginTimeSecond = Integer.parseInt(beginArray[2]);

        String endTimeStr = refuseTypes.get(position).getEndTime();
        String[] endArray = endTimeStr.split(":");
        int endTimeHour = Integer.parseInt(endArray[0]);
        int endTimeMinute = Integer.parseInt(endArray[1]);
        int endTimeSecond = Integer.parseInt(endArray[2]);

        // E.g. begin 08:00:00 and end 18:30:00: now 18:30:00 passes, but 18:30:45 fails the end
        // test since hour and minute equal the end and 45 > 0.
        if (curHour >= beginTimeHour && (curHour != beginTimeHour || curMinute >= beginTimeMinute)
                && (curHour != beginTimeHour || curMinute != beginTimeMinute || curSecond >= beginTimeSecond)) {
            if (curHour <= endTimeHour && (curHour != endTimeHour || curMinute <= endTimeMinute)
                    && (curHour != endTimeHour || curMinute != endTimeMinute || curSecond <= endTimeSecond)) {
                {
                    return true;
                }
            }

        }
        return false;
    }

    private void loadUserInfo() {
        // Fetches the point info text with the extras and the user's token; only a successful
        // reply changes the view, and a reply that is not JSON is only printed.
        RecycleScanApi.getPointInfo(resultText, UserInfoBean.getInstance().getTokenId(), valueText,
                integralCardNo, new HttpResponseHandler(this, false) {

                    @Override
                    public void doSuccess(boolean res, String value) {
                        LogUtil.debug("kecai", "=========获取信息==============" + value);

                        if (res) {
                            try {
                                JSONObject json1 = new JSONObject(value);
                                // A reply without "infoMsg" gives "" from optString, so the text
                                // is cleared, not left unchanged.
                                pointInfoText.setText(Html.fromHtml(toHtmlLineBreaks(json1.optString("infoMsg"))));
                            } catch (JSONException e) {
                                e.printStackTrace();


                            }
                        }

                    }
                });
    }

    private void initBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Total number of units picked across all shown items; used only to decide whether to enable
     * submit.
     */
    private int getTotalCount() {
        int cout = 0;
        for (int i = 0; i < selectedTypes.size(); i++) {
            cout += selectedTypes.get(i).getHight();
        }
        return cout;
    }

    /**
     * Points for the current picks: each item's integral times its count, summed, e.g. integral
     * "5" with count 3 plus "2" with count 1 gives 17.
     */
    private int getTotalIntegral() {
        int cout = 0;
        for (int i = 0; i < selectedTypes.size(); i++) {
            int mHight = selectedTypes.get(i).getHight();
            // getIntegral must hold a plain integer string, otherwise parseInt throws
            // NumberFormatException.
            cout += Integer.parseInt(selectedTypes.get(i).getIntegral()) * mHight;

        }
        return cout;

    }

    /**
     * Loads every waste type for the user and, on success, hands the list to setupList.
     */
    private void loadRefuseTypes() {
        RefuseTypeApi.getRefuseTypes(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(),
                new HttpResponseHandler(this, true) {

                    @Override
                    public void doSuccess(boolean res, String value) {
                        LogUtil.debug("kecai",
                                "-0-0-0-0-0-0-0-0-0-0-----" + value);

                        if (res) {
                            // refuseTypes must be set before setupList, because filterTimeSlots
                            // reads it by index.
                            refuseTypes =
                                    JsonUtil.jsonArray2List(value,
                                            RefuseTypeBean.class);

                            setupList();
                        }
                    }
                });

    }

    /**
     * Appends the in-window types in server order; it does not clear selectedTypes first.
     */
    private void filterTimeSlots() {
        for (int i = 0; i < refuseTypes.size(); i++) {
            if (isInTimeSlot(i)) {
                selectedTypes.add(refuseTypes.get(i));
            }
        }
    }

    /**
     * Filters before building the adapter, so the list shows only in-window types, then posts
     * message 1 so the total reflects the counts the beans already carry.
     */
    private void setupList() {
        filterTimeSlots();
        adapter = new RefuseTypeAdapter(selectedTypes, this);
        refuseListView.setAdapter(adapter);
        messageHandler.sendEmptyMessage(1);
        adapter.setOnCountChangeListener(new RefuseTypeAdapter.OnCountChangeListener() {

            @Override
            public void onIncrease(int position) {

                int num = selectedTypes.get(position).getHight();
                // maxNum arrives as a string and must parse as an integer; the count is never
                // raised past it.
                int maxNum = Integer.parseInt(selectedTypes.get(position).getMaxNum());
                if (num < maxNum) {
                    int curNum = selectedTypes.get(position).getHight();
                    selectedTypes.get(position).setHight(curNum + 1);
                }
                // The toast shows both when a step reaches the maximum and when the count is
                // already there, e.g. maxNum "3": 2 to 3 shows it, and pressing again keeps 3 and
                // shows it again.
                if (selectedTypes.get(position).getHight() == maxNum) {
                    ToastUtil.getInstance(UserPointNewActivity.this).showToast(Toast.LENGTH_SHORT,
                            R.string.aready_is_max_value);
                }
                adapter.notifyDataSetChanged();
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onDecrease(int position) {

                int num = selectedTypes.get(position).getHight();
                // Counts never go below zero; a press at 0 still refreshes the total.
                if (num > 0) {
                    int curNum = selectedTypes.get(position).getHight();
                    selectedTypes.get(position).setHight(curNum - 1);

                }
                messageHandler.sendEmptyMessage(1);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * True once any item has a count above zero; a null or empty list gives false.
     */
    private boolean hasSelection() {
        boolean has = false;
        if (selectedTypes != null) {
            for (int i = 0; i < selectedTypes.size(); i++) {
                if (selectedTypes.get(i).getHight() > 0) {
                    has = true;
                    break;
                } else {
                    has = false;
                    continue;

                }

            }
        }
        return has;
    }


    /**
     * Sends the picks along with the user id, token, origin and the two intent values. The
     * activity closes only when the server reports success.
     */
    private void submitSelection() {
        String param = buildSelectionParam();
        RecycleOrderApi.submit(UserInfoBean.getInstance().getUserId(),
                UserInfoBean.getInstance().getTokenId(),
                UserInfoBean.getInstance().getOrigin(),
                param, resultText,
                integralCardNo, new HttpResponseHandler(this, true) {

                    @Override
                    public void doSuccess(boolean res, String value) {
                        LogUtil.debug("kecai", "===最后选中=========" + value);
                        // A success reply is shown raw as the toast text; a failure reply is
                        // parsed as JSON and only its "common_return" field is shown.
                        if (res) {
                            ToastUtil.getInstance(UserPointNewActivity.this).showToast(Toast.LENGTH_LONG,
                                    value);
                            finish();
                        } else {
                            try {
                                JSONObject json = new JSONObject(value);
                                ToastUtil.getInstance(UserPointNewActivity.this).showToast(Toast.LENGTH_LONG,
                                        json.optString("common_return"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    /**
     * Builds the order payload from nonzero counts, e.g. id 7 with 2, id 9 with 0 and id 12 with 1
     * give "7:2,12:1".
     */
    private String buildSelectionParam() {
        StringBuffer sb = new StringBuffer();
        if (selectedTypes != null) {
            for (int i = 0; i < selectedTypes.size(); i++) {
                int hight = selectedTypes.get(i).getHight();
                if (hight > 0) {
                    sb.append(selectedTypes.get(i).getId() + ":" + hight + ",");
                }
            }
        }
        // Cutting at the last comma needs at least one appended pair; onClick only reaches here
        // after hasSelection found a count above zero.
        return sb.toString().substring(0, sb.lastIndexOf(","));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.sure_re_bt:

                // Submits only with at least one unit picked; otherwise a toast asks for a pick
                // and no request is made.
                if (hasSelection()) {
                    submitSelection();
                } else {
                    ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG,
                            "没有选择回收垃圾");
                }
                break;



            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_abound);
        initTitleBar(getWindow().getDecorView(), R.string.choice_now_info_message, this);
        initBackButton();
        refuseListView =
                (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview_point_ab);
        totalPointsText = (TextView) findViewById(R.id.sum_tv_point);
        pointInfoText = (TextView) findViewById(R.id.point_info_text);
        submitButton = (Button) findViewById(R.id.sure_re_bt);
        submitButton.setOnClickListener(this);
        if (headerTextView != null) {
            headerTextView.setVisibility(View.INVISIBLE);
        }

        resultText = getIntent().getStringExtra("result");
        integralCardNo = getIntent().getStringExtra("integralCard");
        valueText = getIntent().getStringExtra("value");

        // Both requests start here; the info text does not depend on the list, so neither waits
        // for the other.
        loadRefuseTypes();
        loadUserInfo();
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity. The activity is
     * reached only through getActivity().
     */
    private static class MessageHandler extends WeakActivityHandler<UserPointNewActivity> {

        public MessageHandler(UserPointNewActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every access goes through getActivity(); message 1 rewrites the total text and makes
            // submit clickable once any unit is picked, and nothing here makes it unclickable
            // again.
            switch (msg.what) {
                case 1:
                    getActivity().totalPointsText.setText("合计:"
                            + getActivity().getTotalIntegral() + "积分");
                    if (getActivity().getTotalCount() > 0) {
                        getActivity().submitButton.setClickable(true);
                    }

                    break;

                default:
                    break;
            }
        }
    }
}
