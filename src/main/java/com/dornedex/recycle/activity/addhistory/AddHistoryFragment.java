/*
 * Shows the signed-in user's orders as a two-line list and opens the detail screen for a tapped
 * order. onCreateView builds the ListView in code, wires the click handler and calls loadOrders.
 * The network callback then replaces the orders field and sets a SimpleAdapter built from it. The
 * click handler reads that same field, so a row's position is also its index in orders.
 */
package com.dornedex.recycle.activity.addhistory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dornedex.recycle.activity.SellDetailActivity;
import com.dornedex.recycle.bean.AddHistoryBean;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.HttpResponsePagingHandler;
import com.lorlebex.recovery.api.SoldHositoryAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的订单，由AddHistoryActivity承载：列出自己的订单，点一单看详情
 */
public class AddHistoryFragment extends Fragment {
    private ListView listView;
    /**
     * Starts empty and is replaced, never appended to, by each successful load; the click handler
     * indexes into it by row position.
     */
    private List<AddHistoryBean> orders = new ArrayList<AddHistoryBean>();

    public static AddHistoryFragment newInstance() {
        return new AddHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SellDetailActivity.class);
                // The order id is sent as a string under "orderId" and the row position under
                // "index"; both come from the list that fed the adapter.
                intent.putExtra("orderId", String.valueOf(orders.get(position).getOrderId()));
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });
        loadOrders();
        return listView;
    }

    /** 取第一页订单，显示品类、状态、上门时间和回收员 */
    private void loadOrders() {
        UserInfoBean user = UserInfoBean.getInstance();
        // Only page 1 is requested and hasNext is never read, so just the first page of orders is
        // ever shown.
        SoldHositoryAPI.getSoldHository(user.getTokenId(), user.getUserId(), 1, new HttpResponsePagingHandler(getActivity()) {
            @Override
            public void doSuccess(boolean success, boolean hasNext, String data) {
                // The reply can arrive after the fragment has left its activity; getActivity is
                // then null and the toast, getString and the adapter would have no context.
                if (getActivity() == null) {
                    return;
                }
                if (!success) {
                    ToastUtil.show(getActivity(), R.string.sell_detail_is_no_data);
                    return;
                }
                // Reassigning before the rows are built keeps each row position and the clicked
                // order pointing at the same list.
                orders = JsonUtil.jsonArray2List(data, AddHistoryBean.class);
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (AddHistoryBean order : orders) {
                    Map<String, String> row = new HashMap<String, String>();
                    // A type name followed by two spaces and the state text; for state "2" that is
                    // the in-progress string.
                    row.put("title", order.getMatTypeName() + "  " + stateText(order.getState()));
                    row.put("detail", order.getBusinessTime()
                            + (TextUtils.isEmpty(order.getServerName()) ? "" : "  回收员：" + order.getServerName()));
                    rows.add(row);
                }
                listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                        new String[] {"title", "detail"}, new int[] {android.R.id.text1, android.R.id.text2}));
            }
        });
    }

    /** 1:待接单 2:进行中 3:已收货 4:完成 6:已取消 */
    private String stateText(String state) {
        if ("1".equals(state)) {
            return getString(R.string.soldhository_wei);
        } else if ("2".equals(state)) {
            return getString(R.string.soldhository_ing);
        } else if ("3".equals(state)) {
            return "已收货";
        } else if ("4".equals(state)) {
            return getString(R.string.sold_really_finish);
        } else if ("6".equals(state)) {
            return getString(R.string.sold_really_cancer_str);
        }
        // Any state outside the listed codes, including null, gives an empty string, so the title
        // ends with the two separating spaces.
        return "";
    }
}
