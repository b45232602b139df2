/*
 * Edits the low-traffic reminder threshold that BackgroundService reads through
 * CLBManager.getNoticeTraffic. The value "0" means no reminder, and the current setting is shown
 * as text.
 */
package com.app.chonglangbao.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.utils.AppUtil;

/**
 * 流量提醒阈值（单位M，0为不提醒）
 */
public class TrafficNoticeActivity extends HeaderPanelActivity {
    private EditText mNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_traffic_notice);
        String notice = CLBManager.getNoticeTraffic(this);
        ((TextView) findViewById(R.id.tv_notice)).setText("0".equals(notice) ? "当前：不提醒" : "当前：剩余流量低于" + notice + "M时提醒");
        mNotice = (EditText) findViewById(R.id.edit_notice);
    }

    @Override
    protected void clickHeaderPanelRight() {
        String value = mNotice.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            AppUtil.showTst(this, "请输入提醒流量值");
            return;
        }
        // Only empty input is rejected; the text is stored as entered, and BackgroundService later
        // parses it as a number.
        CLBManager.saveNotice(this, value, 0L);
        AppUtil.showTst(this, "设置成功");
        finish();
    }
}
