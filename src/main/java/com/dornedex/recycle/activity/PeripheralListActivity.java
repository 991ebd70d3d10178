/*
 * Shows a pull-to-refresh list of nearby services loaded in pages through the presenter, using the
 * last known location. The presenter's callback appends each page to the shared services list and
 * posts message 272 to show the list or 273 to show an empty-list adapter. The refresh listener is
 * attached in setupListView, so pulling works once the first adapter has been set. Pulling down
 * clears the list and starts again from the first page; pulling up asks for the next page number.
 * Tapping an item opens its URL in BaseWebActivity.
 */
package com.dornedex.recycle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.adapter.NothingListViewAdapter;
import com.dornedex.recycle.adapter.PeripheralServiceAdapter;
import com.dornedex.recycle.bean.PeripheralServiceBean;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.ui.presenter.MainTabPresenter;
import com.dornedex.recycle.ui.presenter.MainTabPresenterImpl;
import com.dornedex.recycle.ui.view.PeripheralServiceCallback;
import com.dornedex.recycle.util.LocationHelper;
import com.dornedex.recycle.util.StatUtil;
import com.dornedex.recycle.util.WeakActivityHandler;
import com.widget.pulltofresh.PullToRefreshBase;
import com.widget.pulltofresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class PeripheralListActivity extends BaseActivity implements View.OnClickListener {
    private PeripheralServiceAdapter adapter = null;
    private MainTabPresenter serviceLoader;
    private List<PeripheralServiceBean> services = new ArrayList<>();
    private PullToRefreshListView listView;
    /**
     * True for the first load and pull-down, false for pull-up; the callback uses it to choose
     * between showing an empty view and appending.
     */
    private boolean refreshing = true;
    /**
     * Starts at 1 and is raised before each pull-up request, so the first pull-up asks for page
     * "2".
     */
    private int page = 1;
    private int pageSize = 10;
    private LinearLayout backLayout;
    private TextView titleTextView;
    private double latitude = 0;
    private double longitude = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_more);
        findViews();
        loadInitialData();
        bindListeners();
    }

    private PeripheralServiceCallback serviceCallback = new PeripheralServiceCallback(){

        @Override
        public void showPeripheralService(List<PeripheralServiceBean> services) {
            super.showPeripheralService(services);

            if(services==null &&refreshing){
                handler.sendEmptyMessage(273);
            }else if (services!=null&&!refreshing) {
                PeripheralListActivity.this.services.addAll(services);
                handler.sendEmptyMessage(272);
            }else if(refreshing==true){
                PeripheralListActivity.this.services.addAll(services);
                handler.sendEmptyMessage(272);
            }
        }

    };

    private void findViews() {
        backLayout = (LinearLayout)findViewById(R.id.head_come_back_ll);
        titleTextView = (TextView)findViewById(R.id.head_title_tv);
        listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview_map_two);

    }

    private void loadInitialData(){
        titleTextView.setText(getResources().getString(R.string.peripheral_service));
        // The location is read once here, and both pull directions reuse these values.
        latitude = LocationHelper.getInstance().getLatitude();
        longitude = LocationHelper.getInstance().getLongitude();
        serviceLoader = new MainTabPresenterImpl(this,serviceCallback);
        // The first request sends an empty page number, the same as a pull-down.
        serviceLoader.loadPeripheralServices(false,longitude+"",latitude+"","",pageSize+"",UserInfoBean.getInstance().getTokenId());

    }
    private void setupListView(BaseAdapter adapter) {
        listView.setAdapter(adapter);
        // BOTH enables pulling down to reload and pulling up for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // The spinner is closed at once; the new data arrives later through
                // serviceCallback.
                listView.onRefreshComplete();
                refreshing = true;
                services.clear();
                if (PeripheralListActivity.this.adapter != null) {
                    PeripheralListActivity.this.adapter.notifyDataSetChanged();
                }
                // Dropping the adapter makes the next 272 message build a new one and call
                // setupListView again.
                PeripheralListActivity.this.adapter=null;
                page = 1;
                StatUtil.recordPage("/mobile/v2/homeInfo/peripheralList");
                serviceLoader.loadPeripheralServices(false,longitude+"",latitude+"","",pageSize+"",UserInfoBean.getInstance().getTokenId());
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                listView.onRefreshComplete();
                refreshing = false;
                page++;
                StatUtil.recordPage("/mobile/v2/homeInfo/peripheralList");
                serviceLoader.loadPeripheralServices(false,longitude+"",latitude+"",page+"",pageSize+"",UserInfoBean.getInstance().getTokenId());
            }
        });

    }

    private void bindListeners(){
        backLayout.setOnClickListener(this);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
             // The clicked position is reduced by one before indexing services, so position 1 maps
             // to the first service.
             String mUrl = services.get(i-1).getUrl();
             String mTitle = services.get(i-1).getTitle();
            Intent intent = null;
            if(intent==null){
                intent = new Intent(getBaseContext(), BaseWebActivity.class);
            }
            // Items without a URL do nothing when tapped.
            if(mUrl!=null){
                intent.putExtra("url", mUrl);
                intent.putExtra("title",mTitle);
                startActivity(intent);
            }
        }

    };

    private Handler handler = new PeripheralListHandler(this);

    private static class PeripheralListHandler extends WeakActivityHandler<PeripheralListActivity> {

        public PeripheralListHandler(PeripheralListActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 272:
                    getActivity().refreshAdapter();
                    break;

                case 273:
                    NothingListViewAdapter emptyAdapter = new NothingListViewAdapter(getActivity());
                    getActivity().setupListView(emptyAdapter);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The first page creates the adapter and wires the list view; later pages only notify the
     * existing adapter of the appended items.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new PeripheralServiceAdapter(this,services);
            setupListView(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_come_back_ll:
                finish();
                break;
        }
    }
}
