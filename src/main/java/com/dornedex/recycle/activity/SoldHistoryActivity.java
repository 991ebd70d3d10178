/*
 * Paged list of the user's sell orders with pull-to-refresh in both directions and per-row actions
 * for confirming receipt, starting an appraisal and cancelling. onCreate reads tokenId and loginId
 * from the saved login JSON, then loadSoldList fetches page 1, which replaces sells and rebuilds
 * the adapter; later pages are appended. Row taps and actions open the detail, appraise or cancel
 * screens for a result, each carrying the row "index". onActivityResult routes on the request code
 * and edits that Sell's state and appraise state in the shared sells list in place, then notifies
 * the adapter. Each result that marks an order state "4" with appraise state "2" also raises the
 * success counter in UserInfoBean by one.
 */
package com.dornedex.recycle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.adapter.NothingListViewAdapter;
import com.dornedex.recycle.adapter.SellAdapter;
import com.lorlebex.recovery.api.GetOrderAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.HttpResponsePagingHandler;
import com.lorlebex.recovery.api.SoldHositoryAPI;
import com.dornedex.recycle.bean.Sell;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.LocationHelper;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.widget.pulltofresh.PullToRefreshBase;
import com.widget.pulltofresh.PullToRefreshSwipeListView;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卖交易历史
 */
public class SoldHistoryActivity extends BaseActivity {

    /**
     * Shared by the adapter and every result handler; it is null until the first page loads, which
     * is why the handlers check it before indexing.
     */
    private List<Sell> sells = null;
    private String tokenId = null;
    private String loginId = null;
    /**
     * Next page to request: pull-down resets it to 1 and pull-up increments it before loading.
     */
    private int pageIndex = 1;
    private SellAdapter adapter = null;
    /**
     * Request codes are 3 for appraise, 5 for detail and the literal 101 for cancel.
     */
    private static int REQUEST_APPRAISE = 3;//鉴定回调标识
    private PullToRefreshSwipeListView listView;
    private static int REQUEST_DETAIL = 5;//详情回调标识

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routing is by request code only, and each handler does nothing when data is null.
        if (requestCode != 0) {
            if (requestCode == REQUEST_APPRAISE) {
                handleAppraiseResult(data);//处理鉴定返回的数据
            } else if (requestCode == REQUEST_DETAIL) {
                handleDetailResult(data);
            } else if (requestCode == 101) { // 取消订单回调
                handleCancelResult(data);
                onOrderStateChanged();
            }
        }
    }

    /**
     * 处理取消订单
     */
    private void handleCancelResult(Intent data) {
        // Marks the cancelled row as state "6" and then calls setupAdapter, which builds a new
        // SellAdapter over the same list and attaches the listeners again; index falls back to 0
        // if the extra is missing.
        if (data != null && sells != null && adapter != null) {
            final int index = data.getIntExtra("index", 0);
            sells.get(index).setState("6");
            listView.getRefreshableView().clearChoices();
            adapter.notifyDataSetChanged();
            listView.getRefreshableView().clearChoices();
            listView.refreshDrawableState();
            setupAdapter();
        }
    }

    /**
     * 处理跳转到详情后的返回结果
     */
    private void handleDetailResult(Intent data) {
        // The detail screen returns "confirm" as the new order state: "6" closes the row, "3"
        // passes appraiseState on to applyResult, and any other value changes nothing.
        if (data != null && sells != null) {
            int index = data.getIntExtra("index", 0);
            String state = data.getStringExtra("confirm");
            String appraiseState = data.getStringExtra("appraiseState");
            if ("6".equals(state)) {
                markClosed(index);
            } else if ("3".equals(state)) {
                applyResult(index, appraiseState);
            }
        }
    }

    /**
     * 处理弹框返回后的状态
     */
    private void applyResult(int index, String appraiseState) {
        // Example: with successOrderNum "4" and appraiseState "2", the counter becomes "5" and the
        // row becomes state "4", appraise "2"; any other appraiseState only sets the row back to
        // state "3". Integer.valueOf throws NumberFormatException if the stored count is not
        // numeric.
        if ("2".equals(appraiseState)) {//已处理
            //1：设置状态为完成
            //2：计数器加1
            int i = Integer.valueOf(UserInfoBean.getInstance().getSuccessOrderNum()) + 1;
            UserInfoBean.getInstance().setSuccessOrderNum(i + "");
            sells.get(index).setState("4");
            sells.get(index).setAppraiseState("2");
        } else {//未处理
            sells.get(index).setState("3");
        }
        adapter.notifyDataSetChanged();
    }

    private void markClosed(int index) {
        sells.get(index).setState("6");
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs when the appraise screen returns data and completes the row the same way as
     * applyResult's "2" branch: the success count goes up by one and the row becomes state "4",
     * appraise "2".
     */
    private void handleAppraiseResult(Intent data) {
        if (data != null && sells != null && adapter != null) {
            final int index = data.getIntExtra("index", 0);
            int i = Integer.valueOf(UserInfoBean.getInstance().getSuccessOrderNum()) + 1;
            UserInfoBean.getInstance().setSuccessOrderNum(i + "");
            sells.get(index).setState("4");
            sells.get(index).setAppraiseState("2");
            adapter.notifyDataSetChanged();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sold_his_main);
        initViews();
        loadData();
        setupBackButton();
    }

    private void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * loadLoginJson must run first so the fields passed to loadSoldList hold the saved
     * credentials; with no saved login they stay null.
     */
    private void loadData() {
        loadLoginJson();
        loadSoldList(tokenId, loginId, pageIndex);
    }

    private void initViews() {
        initTitleBar(getWindow().getDecorView(), R.string.sold_his_title, this);
        listView = (PullToRefreshSwipeListView) findViewById(R.id.sold_his_c_title_list_pull_to_refresh_listview);
    }

    /**
     * Creates the adapter over the current sells list, sizing its swipe area from the list view's
     * right view width, then binds item clicks and row actions again. It runs after each page-1
     * load and after a cancel.
     */
    private void setupAdapter() {
        adapter = new SellAdapter(sells, this, listView.getRefreshableView().getRightViewWidth());

        setupListView(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                Intent intent = new Intent(SoldHistoryActivity.this, SellDetailActivity.class);
                // Item positions are offset by one from sells, so position 1 maps to index 0; that
                // index goes to the detail screen and comes back in its result.
                intent.putExtra("detail", (Serializable) sells.get(position - 1));
                intent.putExtra("flag", "0");
                intent.putExtra("orderId", sells.get(position - 1).getId());
                intent.putExtra("index", position - 1);
                startActivityForResult(intent, REQUEST_DETAIL);
            }
        });
        setupItemActions();
    }

    private void setupItemActions() {
        // Unlike the item click, these row callbacks index sells with the position exactly as
        // given.
        adapter.setOnConfirmListener(new SellAdapter.OnConfirmListener() {
            @Override
            public void onConfirm(View view, int position) {
                confirmReceipt(position);
            }
        });
        /* 鉴定 */
        adapter.setOnAppraiseListener(new SellAdapter.OnAppraiseListener() {
            @Override
            public void onAppraise(View view, int position) {
                startAppraise(position);
            }
        });
        adapter.setOnCancelListener(new SellAdapter.OnCancelListener() {
            @Override
            public void onCancel(View view, int position) {
                Intent intent = new Intent(SoldHistoryActivity.this, OrderCancerDialogActivity.class);
                //记录order订单
                Sell sell = sells.get(position);
                intent.putExtra("sell_cancer", sell);
                intent.putExtra("index", position);
                intent.putExtra("orderId", sell.getId());
                startActivityForResult(intent, 101);
            }
        });
    }

    /**
     * 确认收货
     */
    private void confirmReceipt(final int position) {
        // Sends the order id with the current latitude and longitude as strings; on success the
        // row moves to state "3" with appraise state "1", the value startAppraise needs to open
        // the appraise screen.
        final Sell s = sells.get(position);
        String tokenId = UserInfoBean.getInstance().getTokenId();
        String lat = String.valueOf(LocationHelper.getInstance().getLatitude());
        String lng = String.valueOf(LocationHelper.getInstance().getLongitude());

        GetOrderAPI.sureHaveOrder(tokenId, s.getId(), lat, lng, new HttpResponseHandler(this) {
            @Override
            public void doSuccess(boolean success, String msg) {
                ToastUtil.show(SoldHistoryActivity.this, msg);
                if (success) {
                    sells.get(position).setState("3");
                    sells.get(position).setAppraiseState("1");
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 进入鉴定界面
     */
    private void startAppraise(int position) {
        Sell sell = sells.get(position);
        String state = sell.getState();
        String appraiseState = sell.getAppraiseState();
        // Only appraise state "1" opens the appraise screen and "2" shows the already-appraised
        // message; any other value does nothing, and a null appraise state throws here.
        if (appraiseState.equals("1")) {
            Intent intent = new Intent(SoldHistoryActivity.this, AppraiseActivity.class);
            intent.putExtra("adjust", sell);
            intent.putExtra("index", position);
            startActivityForResult(intent, REQUEST_APPRAISE);
        } else if (appraiseState.equals("2")) {
            //鉴定已进行不能修改
            ToastUtil.show(SoldHistoryActivity.this, R.string.ready_adjust_name);
        }
    }

    private void setupListView(final BaseAdapter adapter) {
        listView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        //Set a listener to be invoked when the list should be refreshed.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // The request is asynchronous, so the notify and onRefreshComplete below run at
                // once rather than after the page arrives; the page-1 callback then builds a fresh
                // adapter.
                pageIndex = 1;
                loadSoldList(tokenId, loginId, pageIndex);
                if (adapter != null && listView != null) {
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                pageIndex++;
                loadSoldList(tokenId, loginId, pageIndex);
            }
        });
    }

    private void loadSoldList(String tokenId, String loginId, final int page) {
        SoldHositoryAPI.getSoldHository(tokenId, loginId, page, new HttpResponsePagingHandler(this) {
            @Override
            public void doSuccess(boolean success, boolean isLastPage, String msg) {
                if (success) {
                    // Page 1 replaces sells and builds a new adapter. When the page is empty the
                    // list is switched to the NothingListViewAdapter placeholder, while the
                    // adapter field still refers to the empty SellAdapter.
                    if (page == 1) {
                        sells = JsonUtil.jsonArray2List(msg, Sell.class);
                        setupAdapter();
                        if (sells.size() == 0) {
                            //暂无卖交易记录
                            NothingListViewAdapter emptyAdapter = new NothingListViewAdapter(SoldHistoryActivity.this);
                            setupListView(emptyAdapter);
                        }

                    } else {
                        List<Sell> sellsTem = JsonUtil.jsonArray2List(msg, Sell.class);
                        // Later pages are appended to sells in place; an empty page adds nothing,
                        // and the refresh indicator is stopped either way.
                        if (sellsTem.size() > 0) {
                            addSells(sellsTem);
                        }
                        if (adapter != null && listView != null) {
                            adapter.notifyDataSetChanged();
                        }
                        listView.onRefreshComplete();
                    }
                } else {
                    // On failure the refresh indicator is stopped only once an adapter exists,
                    // that is after a successful first page.
                    if (adapter != null && listView != null) {
                        listView.onRefreshComplete();
                    }
                }
            }
        });
    }

    private void addSells(List<Sell> sellsTem) {
        for (Sell sell : sellsTem) {
            sells.add(sell);
        }
    }

    /**
     * Reads the "tokenId" and "id" fields; getString throws JSONException when a field is absent,
     * so a missing "id" leaves only tokenId set.
     */
    private void parseLoginJson(String loginJson) throws JSONException {
        JSONObject json = new JSONObject(loginJson);
        this.tokenId = json.getString("tokenId");
        this.loginId = json.getString("id");
    }

    protected void loadLoginJson() {
        // "not" is the default returned for an absent preference; parse errors are printed and
        // leave tokenId and loginId unset.
        String loginJson = PrefsUtil.getString("loginJson", "not");
        if (!loginJson.equals("not")) {
            try {
                parseLoginJson(loginJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

}
