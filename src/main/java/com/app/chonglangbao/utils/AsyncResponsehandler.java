/*
 * Turns raw HTTP replies into JSONObject results for a JsonCallBack, RC4-decrypting the body with
 * a fixed key unless the handler was built with needDecode false. onSuccess parses the body and
 * reports success; if parsing fails it hands over to onFailure, so an unparsable reply still
 * reaches the caller as a failure. onFailure treats timeouts and empty bodies as network errors
 * with a toast. Otherwise it parses the error body and, on code 31101, resets the stored token,
 * the UserManager login state, the session and the persistent cookies before passing the JSON on.
 * The lifecycle overrides only log.
 */
package com.app.chonglangbao.utils;

import android.content.Context;
import android.util.Log;

import com.app.chonglangbao.UserManager;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.model.Session;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.util.concurrent.TimeoutException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * HttpClientUtil creates one handler per request, so the callback and decode flag belong to that
 * single call.
 */
public class AsyncResponsehandler extends AsyncHttpResponseHandler {

    private JsonCallBack callback;
    private Context context;
    /** 是否需要解密 */
    private boolean needDecode;

    /**
     * Defaults to decrypting, matching the RC4-encrypted body that HttpClientUtil.post sends.
     */
    public AsyncResponsehandler(JsonCallBack asyncCallBack, Context context) {
        this.callback = asyncCallBack;
        this.context = context;
        needDecode = true;
    }

    /**
     * Pass false for plain UTF-8 replies, as postContent and postFile do.
     */
    public AsyncResponsehandler(JsonCallBack asyncCallBack, boolean needDecode, Context context) {
        this.callback = asyncCallBack;
        this.context = context;
        this.needDecode = needDecode;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        Log.i("ninedau", "onSuccess");
        JSONObject jsonObject = null;
        try {
            if (this.needDecode) {
                // The key must match the one HttpClientUtil.post encrypts with; the decrypted
                // bytes are read with the platform default charset, unlike the explicit UTF-8
                // branch.
                RC4 rc4 = new RC4("RC4_KEY_PLACEHOLDER".getBytes("UTF-8"));
                String code1 = new String(rc4.decrypt(responseBody));
                jsonObject = new JSONObject(code1);
            } else {
                String responseStr = new String(responseBody,"UTF-8");
                jsonObject = new JSONObject(responseStr);
            }
            if (jsonObject != null) {
                callback.onJSONResponse(true,jsonObject,null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 无法解析的应答按失败处理，调用方不会一直等待
            if (jsonObject == null) {
                // The null body sends this into onFailure's timeout branch, so the user sees the
                // timeout toast and the callback gets the parse exception as its error; the null
                // check stops an exception thrown by the callback itself from causing a second,
                // failing callback.
                onFailure(statusCode, headers, null, e);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.i("ninedau", "onFailure");
        try {
            // A missing body is handled like a timeout because there is nothing to parse, and the
            // callback receives null JSON.
            if (error instanceof TimeoutException || error instanceof ConnectTimeoutException || responseBody == null) {
                AppUtil.showTstShortTime(context, "网络连接超时，请确认网络后重试...");
                callback.onJSONResponse(false,null,error);
            } else {
                RC4 rc4 = new RC4("RC4_KEY_PLACEHOLDER".getBytes("UTF-8"));
                String code1 = this.needDecode ? new String(rc4.decrypt(responseBody)) : new String(responseBody, "UTF-8");
                JSONObject jsonObject = new JSONObject(code1);
                // Code 31101 means the login expired: the preferences token, UserManager state,
                // session id and cookie store are all reset before the caller sees the reply.
                if (jsonObject.getInt("code") == 31101) {
                    //设置不显示登录
                    AppUtil.getPreferences(context).edit().remove("token").commit();
                    AppUtil.showTstShortTime(context,"登录已过期，请重新登录");
                    UserManager userManager = UserManager.getUserManager(context);
                    userManager.setIsLogin(false);
                    userManager.setUser(null);
                    Session session = new Session();
                    session.session_id = "";
                    userManager.setSession(session);
                    PersistentCookieStore cookieStore = new PersistentCookieStore(context);
                    cookieStore.clear();
                }
                if (jsonObject != null) {
                    callback.onJSONResponse(false,jsonObject,error);
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a non-JSON error body or one lacking a code field, is only
            // logged and the callback is not called.
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        Log.i("ninedau", "onFinish");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("ninedau", "onStart");
    }

    @Override
    public void onUserException(Throwable error) {
        super.onUserException(error);
        Log.i("ninedau", "onUserException");
    }
}
