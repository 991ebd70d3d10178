/*
 * Loads the first page of the user's sell orders into a swipe list, reusing the sold-history
 * layout. onCreate reads tokenId and loginId from the saved login JSON before the request, because
 * loadSoldList is passed those fields. Only a successful page 1 builds the adapter, and pull
 * gestures in either direction only write a log line, so no further pages are fetched.
 */
package com.dornedex.recycle.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.adapter.SellAdapter;
import com.lorlebex.recovery.api.HttpResponsePagingHandler;
import com.lorlebex.recovery.api.SoldHositoryAPI;
import com.dornedex.recycle.bean.Sell;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.widget.pulltofresh.PullToRefreshBase;
import com.widget.pulltofresh.PullToRefreshSwipeListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卖交易历史
 */
public class SoldHositoryTwoActivity extends BaseActivity {

    private PullToRefreshSwipeListView listView;
    private List<Sell> sells = null;
    private SellAdapter adapter ;
    private String tokenId = null;
    private String loginId = null;
    /**
     * Stays 1, since nothing in this class changes it.
     */
    private int pageIndex = 1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sold_his_main);
        initTitleBar(getWindow().getDecorView(), R.string.sold_his_title, this);
        loadLoginJson();
        // headSaveView and backButton come from initTitleBar, so it must run before this line and
        // before initViews use them.
        headSaveView.setText(R.string.main_a_str);
        initViews();
        loadSoldList(tokenId, loginId, pageIndex);

    }

    private void initViews() {
        listView = (PullToRefreshSwipeListView) findViewById(R.id.sold_his_c_title_list_pull_to_refresh_listview);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * SellAdapter sizes its swipe area from the list view's right view width; no item or
     * row-action listeners are attached here.
     */
    private void setupList() {
        adapter = new SellAdapter(sells, this, listView.getRefreshableView().getRightViewWidth());
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Set a listener to be invoked when the list should be refreshed.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                Log.e("alex","------不错呢。你好你好----1111------");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                Log.e("alex","------不错呢。----22222------");
            }
        });
    }

    private void loadSoldList(String tokenId, String loginId, final int page) {
        // Failures and pages other than 1 are ignored, so the list stays empty if the first
        // request fails.
        SoldHositoryAPI.getSoldHository(tokenId, loginId, page, new HttpResponsePagingHandler(this,false) {
            @Override
            public void doSuccess(boolean success, boolean isLastPage, String msg) {
                if (success) {
                    if(page == 1){
                        sells = JsonUtil.jsonArray2List(msg, Sell.class);
                        setupList();
                    }
                }
            }
        });
    }

    /**
     * A missing preference returns the "not" default and the fields stay null; malformed JSON is
     * printed and ignored in the same way.
     */
    protected void loadLoginJson() {
        String loginJson = PrefsUtil.getString("loginJson", "not");
        if (!loginJson.equals("not")) {
            try {
                parseLoginJson(loginJson);
            } catch (JSONException e1) {

                e1.printStackTrace();
            }
        }
    }

    private void parseLoginJson(String loginJson) throws JSONException {
        JSONObject json = new JSONObject(loginJson);
        this.tokenId = json.getString("tokenId");
        this.loginId = json.getString("id");
    }

}
