/*
 * Orders a flux package for one or more cards. The cards come from the "card_list" extra, and
 * their ICCIDs are pulled out by dropping any "(alias)" suffix. loadPackages fills a single-choice
 * list from /v1/fluxes/items. The pay button sends all ICCIDs and the chosen item's id to
 * /v1/fluxes/orders/create, then passes the returned order ids to PayStandIn.pay. The screen
 * finishes after any order reply that succeeded, paid or not.
 */
package com.app.chonglangbao.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.chonglangbao.HttpRequestManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.model.Orders;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.google.gson.Gson;
import com.pay.standin.PayStandIn;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值：为 card_list 中的卡（"ICCID" 或 "ICCID(别名)"）选择套餐并下单
 */
public class RechargeActivity extends HeaderPanelActivity {
    /**
     * The ICCIDs sent with an order, in the order of card_list.
     */
    private final ArrayList<String> iccids = new ArrayList<>();
    /**
     * Kept in step with adapter: entry i here is the package shown in row i, so a checked list
     * position indexes straight into this list.
     */
    private final ArrayList<Orders.OrdersEntity.ItemEntity> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_recharge);
        ArrayList<String> cards = getIntent().getStringArrayListExtra("card_list");
        if (cards != null) {
            for (String card : cards) {
                // Keeps the text before the first '(': "123(Home)" gives "123", and a card with no
                // alias stays unchanged.
                iccids.add(card.split("[(]")[0]);
            }
            ((TextView) findViewById(R.id.txt_cards)).setText("充值卡号：\n" + TextUtils.join("\n", cards));
        }
        lv = (ListView) findViewById(R.id.lv_packages);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        lv.setAdapter(adapter);
        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });
        loadPackages();
    }

    private void loadPackages() {
        final Dialog dialog = createLoadingDialog(null);
        dialog.show();
        // The package list takes no parameters, so an empty map is posted.
        HttpClientUtil.getInstance(this).post(HttpRequestManager.getWCURL("/v1/fluxes/items"), new HashMap<String, Object>(), new JsonCallBack() {
            @Override
            public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable error) {
                dialog.dismiss();
                if (!isSuccess) {
                    AppUtil.showTst(RechargeActivity.this, "抱歉，无法获取套餐");
                    return;
                }
                // The loop assumes a successful reply always holds an "items" array.
                JSONArray arr = response.optJSONArray("items");
                for (int i = 0; i < arr.length(); i++) {
                    Orders.OrdersEntity.ItemEntity item = new Gson().fromJson(arr.optJSONObject(i).toString(), Orders.OrdersEntity.ItemEntity.class);
                    items.add(item);
                    // Values below 1 are shown in Mb after multiplying by 1000, values from 1 up
                    // in G: 0.5 shows "500Mb", 3 shows "3G".
                    String flux = item.getFlux() < 1 ? (int) (item.getFlux() * 1000) + "Mb" : (int) item.getFlux() + "G";
                    adapter.add(item.getPackage_name() + "  " + flux + "/¥" + item.getPrice());
                }
            }
        });
    }

    private void createOrder() {
        int position = lv.getCheckedItemPosition();
        if (position == ListView.INVALID_POSITION) {
            AppUtil.showTst(this, "请选择充值套餐");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        // All cards go into one request as a comma-joined string, for example "A,B" for two cards.
        map.put("iccid", TextUtils.join(",", iccids));
        // The checked row's position picks the matching item, relying on items and adapter staying
        // aligned.
        map.put("item_id", items.get(position).getId());
        final Dialog dialog = createLoadingDialog(null);
        dialog.show();
        HttpClientUtil.getInstance(this).post(HttpRequestManager.getWCURL("/v1/fluxes/orders/create"), map, new JsonCallBack() {
            @Override
            public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable error) {
                dialog.dismiss();
                if (!isSuccess) {
                    AppUtil.showTst(RechargeActivity.this, "下单失败");
                    return;
                }
                // RESULT_OK is set as soon as the order exists, so the caller refreshes even if
                // payment fails.
                setResult(RESULT_OK);
                JSONArray orders = response.optJSONArray("orders");
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < orders.length(); i++) {
                    // Joins the order ids with commas and no leading separator: ids 7 and 9 give
                    // "7,9".
                    ids.append(i == 0 ? "" : ",").append(orders.optJSONObject(i).optLong("id"));
                }
                // The toast only reports the outcome. The screen closes either way, and unpaid
                // orders are left for the orders screen.
                if (PayStandIn.pay(ids.toString())) {
                    AppUtil.showTst(RechargeActivity.this, "支付成功");
                } else {
                    AppUtil.showTst(RechargeActivity.this, "订单未支付，可在我的订单中继续支付");
                }
                finish();
            }
        });
    }
}
