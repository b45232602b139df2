/*
 * Shows total, used and remaining flux for the current card. The figures come from
 * CLBManager.bindCard's reply for getCurrentDeviceId, with each value formatted by
 * StringUtil.trafficEndPrefix.
 */
package com.app.chonglangbao.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.StringUtil;

import org.json.JSONObject;

/**
 * 当前卡的流量详情
 */
public class FlowDetailActivity extends HeaderPanelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_flow_detail);
        CLBManager clb = CLBManager.instance(this);
        clb.bindCard(this, clb.getCurrentDeviceId(), new JsonCallBack() {
            @Override
            public void onJSONResponse(boolean isSuccess, JSONObject json, Throwable error) {
                if (!isSuccess) {
                    AppUtil.showTst(FlowDetailActivity.this, "获取流量信息失败");
                    return;
                }
                // optLong yields 0 for missing fields. With total 5,000 and used 1,200, the
                // remaining line shows the formatted 3,800.
                long total = json.optLong("total_flux");
                long used = json.optLong("used_flux");
                ((TextView) findViewById(R.id.txt_total)).setText("总流量：" + StringUtil.trafficEndPrefix(total));
                ((TextView) findViewById(R.id.txt_used)).setText("已用流量：" + StringUtil.trafficEndPrefix(used));
                ((TextView) findViewById(R.id.txt_left)).setText("剩余流量：" + StringUtil.trafficEndPrefix(total - used));
            }
        });
    }
}
