/*
 * Edits the box's Wi-Fi name and password, prefilled from CLBManager. Both fields must be
 * non-empty before setBoxNameAndPwd is called, and the screen closes only when its callback
 * reports "ok".
 */
package com.app.chonglangbao.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.utils.AppUtil;

/**
 * 修改盒子的WIFI名称和密码
 */
public class WifiPwdSettingActivity extends HeaderPanelActivity {

    /**
     * Receives setBoxNameAndPwd's result string; "ok" is the only value treated as success here.
     */
    public interface OnPswSetBack {
        void onResult(String result);
    }

    private EditText mName;
    private EditText mPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_wifi_pwd_setting);
        mName = (EditText) findViewById(R.id.edit_wifi_name);
        mPwd = (EditText) findViewById(R.id.edit_wifi_pwd);
        mName.setText(CLBManager.instance(this).getWifiName());
        mPwd.setText(CLBManager.instance(this).getWifiPwd());
    }

    @Override
    protected void clickHeaderPanelRight() {
        String name = mName.getText().toString().trim();
        String pwd = mPwd.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            AppUtil.showTst(this, "WIFI名称和密码不能为空");
            return;
        }
        CLBManager.instance(this).setBoxNameAndPwd(this, name, pwd, new OnPswSetBack() {
            @Override
            public void onResult(String result) {
                // Any other result keeps the screen open with the entered values, so the user can
                // retry.
                if ("ok".equals(result)) {
                    finish();
                }
            }
        });
    }
}
