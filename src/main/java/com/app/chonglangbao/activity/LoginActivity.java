/*
 * Signs in with a mobile number and password, which can be prefilled from the "phone" and
 * "password" extras. The "is_new" extra is passed through to UserManager.newLogin. On success the
 * task is cleared and MainActivity becomes the new root.
 */
package com.app.chonglangbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.app.chonglangbao.R;
import com.app.chonglangbao.UserManager;
import com.app.chonglangbao.utils.AppUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 手机号密码登录
 */
public class LoginActivity extends HeaderPanelActivity {
    private EditText mMobile;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_login);
        mMobile = (EditText) findViewById(R.id.edit_mobile);
        mPassword = (EditText) findViewById(R.id.edit_password);
        // Extras may be absent; setText(null) just leaves the field empty.
        mMobile.setText(getIntent().getStringExtra("phone"));
        mPassword.setText(getIntent().getStringExtra("password"));
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.btn_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GetSmsCodeActivity reads this static flag instead of an extra, so it must be set
                // before every start: false here means password recovery.
                GetSmsCodeActivity.isRegister = false;
                startActivity(new Intent(LoginActivity.this, GetSmsCodeActivity.class));
            }
        });
    }

    private void login() {
        String mobile = mMobile.getText().toString().trim();
        // The password is not trimmed, unlike the mobile, so spaces around it are kept.
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            AppUtil.showTst(this, "请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            AppUtil.showTst(this, "请输入密码");
            return;
        }
        // Defaults to false when the opener didn't mark the account as new.
        boolean isNew = getIntent().getBooleanExtra("is_new", false);
        UserManager.getUserManager(this).newLogin(this, isNew, mobile, password, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // NEW_TASK with CLEAR_TASK removes every earlier screen, so back from MainActivity
                // won't return to the login screens.
                startActivity(new Intent(LoginActivity.this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // Shows the raw response body as the error text.
                AppUtil.showTst(LoginActivity.this, new String(body));
            }
        });
    }
}
