/*
 * Entry screen for a signed-out user, with three buttons handled in one onClick. Login opens
 * LoginActivity, register opens GetSmsCodeActivity in registration mode, and the third button
 * passes WeChatSignIn.authorize() to UserManager.getDSFInfo before opening MainActivity. Back can
 * end the whole app when the "needExitProcess" extra asks for it.
 */
package com.app.chonglangbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.chonglangbao.R;
import com.app.chonglangbao.UserManager;
import com.app.chonglangbao.utils.AppUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.signin.WeChatSignIn;

import org.apache.http.Header;

/**
 * 未登录时的入口：登录、注册、微信登录
 */
public class MainLoginActivity extends HeaderPanelActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_main_login);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_wx_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (v.getId() == R.id.btn_register) {
            // Sets the static flag GetSmsCodeActivity reads; true selects registration, the
            // opposite of LoginActivity's forgot-password path.
            GetSmsCodeActivity.isRegister = true;
            startActivity(new Intent(this, GetSmsCodeActivity.class));
        } else if (v.getId() == R.id.btn_wx_login) {
            // The second argument is null, and authorize()'s result is handed to the server call.
            UserManager.getUserManager(this).getDSFInfo(this, null, WeChatSignIn.authorize(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    // Unlike password login, this keeps the task and marks the login type with the
                    // "loginType" extra "WX".
                    startActivity(new Intent(MainLoginActivity.this, MainActivity.class).putExtra("loginType", "WX"));
                    finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                    AppUtil.showTst(MainLoginActivity.this, new String(body));
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes every activity in this task, not only this one.
        if (getIntent().getBooleanExtra("needExitProcess", false)) {
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }
}
