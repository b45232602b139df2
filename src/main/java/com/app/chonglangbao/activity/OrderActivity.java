/*
 * Shows the user's orders in a pull-to-refresh list that loads more pages, fetched by POST in
 * pages of 10 set by offset. addData parses each page with Gson and inserts a TypeDate header
 * entry wherever the month prefix of created_at changes. It then creates or extends OrdersAdapter.
 * The month of the last header is kept in data across pages, so a page that continues the same
 * month adds no new header. Refresh and load-more animations are stopped through handler messages.
 * Tapping an open order launches RechargeActivity for its card. When that returns RESULT_OK, the
 * list reloads from offset 0.
 */
package com.app.chonglangbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.chonglangbao.HttpRequestManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.model.OrderInfo;
import com.app.chonglangbao.model.Orders;
import com.app.chonglangbao.ui.WaterDropListView;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.app.chonglangbao.utils.LayoutUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OrderActivity extends HeaderPanelActivity implements
        WaterDropListView.IWaterDropListViewListener {

    private OrdersAdapter adapter;
    private Dialog dialog;
    private WaterDropListView lv;


    /**
     * Message codes for handler: this one stops the load-more footer, and REFLUSE_FINISH stops the
     * pull-to-refresh header.
     */
    public static final int LOAD_MORE_FINISH = 0;
    public static final int REFLUSE_FINISH = 1;

    public static final String ORDER_CREATE = "created";
    public static final String ORDER_PAID = "paid";
    public static final String ORDER_CANCLED = "canceled";
    public static final String ORDER_CLOSED = "closed";
    /**
     * Start index of the next page requested. onLoadMore adds 10, onRefresh resets it to 0, and a
     * failed request steps it back by 10.
     */
    int offset = 0;
    private ArrayList<String> list = new ArrayList<String>();
    /**
     * Month label of the most recent header inserted. onRefresh sets it back to null, so the next
     * first page starts with a fresh header.
     */
    String data = null;


    /**
     * Created with the default constructor while the activity is constructed on the main thread,
     * so the stop calls run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_MORE_FINISH://加载数据完成
                    lv.stopLoadMore();
                    break;
                case REFLUSE_FINISH://刷新数据完成
                    lv.stopRefresh();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        lv = (WaterDropListView) findViewById(R.id.lv_order);

        lv.setPullLoadEnable(true);
        lv.setWaterDropListViewListener(this);
        // Created and shown once. Every initPaidData callback dismisses it, including on later
        // refreshes when it is no longer showing.
        dialog = createLoadingDialog(null);
        dialog.show();
        initPaidData();
        initListener();
    }

    /**
     * 监听器
     */
    private void initListener() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Orders.OrdersEntity info = (Orders.OrdersEntity) lv.getAdapter().getItem(position);
                // TypeDate headers extend OrdersEntity, so the cast holds for them.
                // Short-circuiting skips getStatus for headers, whose status is never set. Headers
                // and closed orders ignore taps.
                if (info instanceof TypeDate || info.getStatus().equals(ORDER_CLOSED)) {
                    return;
                }
                ArrayList<String> list = new ArrayList<String>();
                // Builds the card label as the ICCID, followed by the alias in parentheses when
                // one is set.
                StringBuffer prams = new StringBuffer();
                String ICCId = info.getIccid();
                String alias = info.getAlias().getAlias();
                prams.append(ICCId);
                if (!TextUtils.isEmpty(alias)) {
                    prams.append("(" + alias + ")");
                }
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("card_list", list);
                if (prams != null) {
                    list.add(prams + "");
                    // Request code 1; a RESULT_OK reply triggers onRefresh in onActivityResult.
                    startActivityForResult(
                            new Intent(OrderActivity.this,
                                    RechargeActivity.class).putExtras(bundle), 1);
                }
            }
        });
    }

    private void initPaidData() {
        HttpClientUtil client = HttpClientUtil.getInstance(this);
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The server receives only the page offset; the page size of 10 is assumed by onLoadMore
        // and by the under-10 check in addData.
        map.put("offset", offset);
        client.post(HttpRequestManager.getWCURL("/v1/fluxes/orders/users"), map, new JsonCallBack() {
            @Override
            public void onJSONResponse(boolean isSuccess, JSONObject response,
                                       Throwable arg2) {
                if (isSuccess) {
                    addData(response);
                } else {
                    AppUtil.showTst(OrderActivity.this, "抱歉，无法获取数据");
                    // The page did not load: the next load-more asks for it again, and the
                    // refresh or load-more animation stops.
                    if (offset > 0)
                        offset = offset - 10;
                    handler.sendEmptyMessage(REFLUSE_FINISH);
                    handler.sendEmptyMessage(LOAD_MORE_FINISH);
                }
                // Runs after both branches, so the dialog closes whether the page loaded or not.
                dialog.dismiss();
            }
        });
    }


    private void addData(JSONObject response) {
        Gson gson = new Gson();
        // The response is parsed straight into Orders, whose getOrders list is then edited in
        // place.
        Orders orders = gson.fromJson(response.toString(), Orders.class);
        // An empty page stops refresh and load-more and disables pull-up, so no further pages are
        // requested. Only an empty first page means the user has no orders.
        if (orders.getOrders().size() == 0) {
            if (offset == 0)
                AppUtil.showTst(OrderActivity.this, "您暂无订单，请移步充值界面充值");
            handler.sendEmptyMessage(REFLUSE_FINISH);
            handler.sendEmptyMessage(LOAD_MORE_FINISH);
            //forbid auto getData()
            lv.setPullLoadEnable(false);
        } else {
            //不足10条时上拉也不能加载
            if (orders.getOrders().size() < 10)
                lv.setPullLoadEnable(false);
            // The same list object is edited. The loop re-reads its size each pass, so inserted
            // headers extend the bound. After an insert, i++ skips the order that moved up one
            // slot. For example, months [3月, 3月, 4月] with data null become [H3月, o1, o2, H4月, o3],
            // each order visited once.
            ArrayList<Orders.OrdersEntity> ordersEntityList = (ArrayList<Orders.OrdersEntity>) orders.getOrders();
            for (int i = 0; i < orders.getOrders().size(); i++) {
                Orders.OrdersEntity info = ordersEntityList.get(i);
                String dataNew = info.getCreated_at();
                // Keeps the text up to and including the first "月". If it is absent, indexOf gives
                // -1, end + 1 is 0, and the label becomes an empty string.
                int end = dataNew.indexOf("月");
                dataNew = dataNew.substring(0, end + 1);
                if (data == null) {
                    data = dataNew;
                    TypeDate date = new TypeDate(data);
                    ordersEntityList.add(i, date);
                    i++;
                } else if (!data.equals(dataNew)) {
                    data = dataNew;
                    TypeDate date = new TypeDate(data);
                    ordersEntityList.add(i, date);
                    i++;
                }
            }
            // An adapter that is missing or emptied by onRefresh is rebuilt on this list, and the
            // refresh animation stops. Otherwise addAll appends to the adapter's backing list,
            // which getCount reads through its own reference.
            if (adapter == null || adapter.isEmpty()) {
                adapter = new OrdersAdapter(this, orders.getOrders());
                lv.setAdapter(adapter);
                handler.sendEmptyMessage(REFLUSE_FINISH);
            } else {
                adapter.addAll(orders.getOrders());
            }
            handler.sendEmptyMessage(LOAD_MORE_FINISH);
        }
    }

    @Override
    public void onRefresh() {
        // Resets paging and the header month and re-enables pull-up. Clearing the adapter makes
        // isEmpty true, so the next addData builds a fresh adapter.
        offset = 0;
        data = null;
        lv.setPullLoadEnable(true);
        if (adapter != null)
            adapter.clear();
        initPaidData();
    }

    @Override
    public void onLoadMore() {
        // Steps of 10 match the under-10 check in addData that ends paging.
        offset = offset + 10;
        initPaidData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    class OrdersAdapter extends ArrayAdapter<Orders.OrdersEntity> {

        /**
         * The same list object passed to super, so ArrayAdapter's add, addAll and clear change
         * what getCount reports.
         */
        private ArrayList<Orders.OrdersEntity> list ;
        private LayoutInflater inflater;
        /**
         * Caches one header TextView per month label, so each label reuses its view instead of
         * creating a new one on every scroll.
         */
        private HashMap<String, TextView> map = new HashMap<String, TextView>();
        static final int TYPE_DATA = 0;
        static final int TYPE_ITEM = 1;

        public OrdersAdapter(Context context, List<Orders.OrdersEntity> list) {
            super(context, 0, list);
            this.list = (ArrayList<Orders.OrdersEntity>) list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Orders.OrdersEntity info = this.getItem(position);
            // Headers are plain disabled TextViews. Because of that, any TextView convertView is
            // treated as unusable for an order row, and a new row is inflated.
            if (info instanceof TypeDate) {
                TextView date = map.get(((TypeDate) info).data);
                if (date == null) {
                    date = new TextView(getContext());
                    date.setBackgroundColor(Color.TRANSPARENT);
                    date.setPadding(LayoutUtil.dip2px(getContext(), 10), LayoutUtil.dip2px(getContext(), 5), 0, LayoutUtil.dip2px(getContext(), 5));
                    map.put(((TypeDate) info).data, date);
                }
                date.setText(((TypeDate) info).data);
                date.setEnabled(false);
                convertView = date;
            } else {
                OrderViewHolder holder;
                if (convertView != null && !(convertView instanceof TextView)) {
                    holder = (OrderViewHolder) convertView.getTag();
                } else {
                    holder = new OrderViewHolder();
                    convertView = inflater.inflate(R.layout.view_order_item, null);
                    holder.card = (TextView) convertView.findViewById(R.id.tv_order_card);
                    holder.date = (TextView) convertView
                            .findViewById(R.id.tv_order_date);
                    holder.detail = (TextView) convertView
                            .findViewById(R.id.tv_order_detail);
                    holder.status = (TextView) convertView
                            .findViewById(R.id.tv_order_status);
                    convertView.setTag(holder);
                }
                if (info.getIccid() == null)
                    Log.i("ninedau", "null");
                holder.card.setText("卡号" + info.getIccid());
                String alias = info.getAlias().getAlias();
                if (!TextUtils.isEmpty(alias)) {
                    holder.card.setText(alias + "(卡号" + info.getIccid() + ")");
                    holder.card.setSelected(true);
                } else {
                    holder.card.setText(info.getIccid());
                }
                holder.date.setText(info.getCreated_at());
                double num = info.getItem().getFlux();
                int money = info.getItem().getPrice();
                // Flux below 1 is scaled by 1000 and shown in Mb; the rest is shown in G. Both are
                // truncated to int, so 0.5 shows as 500Mb and 1.5 as 1G.
                if (num < 1) {
                    num = num * 1000;
                    holder.detail.setText((int) num + "Mb/¥" + money);
                } else {
                    holder.detail.setText((int) num + "G/¥" + money);
                }
                String status = info.getStatus();
                // Only closed and created have a status text, and only closed rows are disabled.
                // Both are set for every status, since the view may be recycled.
                convertView.setEnabled(true);
                if (status.equals(ORDER_CLOSED)) {
                    holder.status.setText("已完成");
                    convertView.setEnabled(false);
                } else if (status.equals(ORDER_CREATE)) {
                    holder.status.setText("未支付");
                } else {
                    holder.status.setText("");
                }
                convertView.setTag(holder);
            }
            return convertView;
        }


    }

    /**
     * Holds the row views for MyAdapter; OrdersAdapter uses OrderViewHolder.
     */
    class ViewHolder {
        TextView card;
        TextView date;
        TextView detail;
        TextView status;
    }

    class OrderViewHolder {
        TextView card;
        TextView date;
        TextView detail;
        TextView status;
    }


    /**
     * Renders OrderInfo.Orders rows with the same layout and status rules as OrdersAdapter, but
     * without month headers. It reuses any non-null convertView.
     */
    class MyAdapter extends ArrayAdapter<OrderInfo.Orders> {

        private ArrayList<OrderInfo.Orders> list ;
        private LayoutInflater inflater;
        static final int TYPE_DATA = 0;
        static final int TYPE_ITEM = 1;

        public MyAdapter(Context context, List<OrderInfo.Orders> list) {
            super(context, 0, list);
            this.list = (ArrayList<OrderInfo.Orders>) list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.view_order_item, null);
                holder.card = (TextView) convertView.findViewById(R.id.tv_order_card);
                holder.date = (TextView) convertView
                        .findViewById(R.id.tv_order_date);
                holder.detail = (TextView) convertView
                        .findViewById(R.id.tv_order_detail);
                holder.status = (TextView) convertView
                        .findViewById(R.id.tv_order_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            OrderInfo.Orders info = this.getItem(position);
            holder.card.setText("卡号" + info.getIccid());
            holder.date.setText(info.getCreated_at());
            double num = info.getItem().getFlux();
            int money = info.getItem().getPrice();
            if (num < 1) {
                num = num * 1000;
                holder.detail.setText((int) num + "Mb/¥" + money);
            } else {
                holder.detail.setText((int) num + "G/¥" + money);
            }
            String status = info.getStatus();
            convertView.setEnabled(true);
            if (status.equals(ORDER_CLOSED)) {
                holder.status.setText("已完成");
                convertView.setEnabled(false);
            } else if (status.equals(ORDER_CREATE)) {
                holder.status.setText("未支付");
            } else {
                holder.status.setText("");
            }
            convertView.setTag(holder);
            return convertView;
        }


    }

    /**
     * A pseudo-order carrying only a month label, inserted into the order list as a section
     * header. Its other fields stay unset, so code reading order fields checks instanceof first,
     * as onItemClick and getView do.
     */
    class TypeDate extends Orders.OrdersEntity {
        String data;

        public TypeDate(String data) {
            this.data = data;
        }
    }

}
