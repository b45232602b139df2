/*
 * Sends the app's HTTP requests: each call builds a fresh AsyncHttpClient carrying the app,
 * version and token headers plus a persistent cookie store, and hands the reply to an
 * AsyncResponsehandler. The instance is a lazily created singleton, but the Context and token are
 * static and shared, so getInstance must be called with a context before any request. setToken
 * must run before the requests that need the token. post sends a map as RC4-encrypted JSON and
 * expects an encrypted reply; postContent and postFile send raw bytes or a multipart file and
 * expect plain UTF-8 JSON.
 */
package com.app.chonglangbao.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.inter.JsonCallBack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 网络请求客户端
 */
public class HttpClientUtil {
    private static HttpClientUtil self;
    private static Context context;
    private static String token;

    /**
     * Each call replaces the shared context, so the latest caller's context is used by all later
     * requests.
     */
    public static HttpClientUtil getInstance(Context context) {
        HttpClientUtil.context = context;
        if (self == null) {
            self = new HttpClientUtil();
        }
        return self;
    }


    /**
     * Only clients created after this call see the new value, since getClient reads the token when
     * building headers.
     */
    public void setToken(String httpToken) {
        token = httpToken;
    }

    public static String getToken() {
        return token;
    }

    /**
     * post请求二进制内容
     */
    public void postContent(String url,byte[] requestContent,JsonCallBack asyncCallBack) {
        try {
            AsyncHttpClient client = getClient();
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(requestContent);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
            client.setCookieStore(myCookieStore);
            // No content type is passed, and the handler is built with needDecode false, so the
            // reply is parsed as plain UTF-8.
            client.post(context, url, byteArrayEntity, null, new AsyncResponsehandler(asyncCallBack, false, context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传文件
     */
    public void postFile(String url,String fileKey,File upLoadFile,Context context,JsonCallBack asyncCallBack) {
        // The context argument is used for cookies and the request, while the version header from
        // getClient still comes from the shared context.
        try {
            AsyncHttpClient client = getClient();
            RequestParams requestParams = new RequestParams();
            // The part is always labelled image/jpeg whatever the file holds.
            requestParams.put(fileKey, upLoadFile, "image/jpeg");

            PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
            client.setCookieStore(myCookieStore);
            client.post(context, url, requestParams, new AsyncResponsehandler(asyncCallBack, false, context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * post请求json数据（RC4加密）
     */
    public void post(String url,HashMap<String,Object> param,JsonCallBack asyncCallBack) {
        try {
            final AsyncHttpClient client = getClient();
            ByteArrayEntity byteArrayEntity = null;
            // Only this method sets 8 second timeouts; the other methods keep the client defaults.
            client.setTimeout(8000);
            client.setConnectTimeout(8000);
            // With a null map the entity stays null, so the request goes out with no body.
            if (param != null) {
                JSONObject json = new JSONObject();
                // Example: a map holding uid 5 becomes the JSON object {"uid":5} before
                // encryption.
                for (String str : param.keySet()) {
                    json.put(str, param.get(str));
                }
                RC4 rc = new RC4("RC4_KEY_PLACEHOLDER".getBytes("UTF-8"));
                byte[] content = rc.encrypt(json);
                byteArrayEntity = new ByteArrayEntity(content);
            }
            PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
            client.setCookieStore(myCookieStore);
            // The two-argument handler decrypts the reply with the same RC4 key.
            client.post(context, url, byteArrayEntity, null, new AsyncResponsehandler(asyncCallBack,context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new client per call means headers never carry over between requests; a null token still
     * sends the token header, with an empty value.
     */
    public AsyncHttpClient getClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("X-Tecroll-App", "chonglangbao/android");
        client.setUserAgent("async, android, chonglangbao");
        //设置版本号
        PackageInfo packageInfo = CLBManager.getPackageInfo(context);
        // If the package info can't be read, the version header is left out.
        if (packageInfo != null) {
            client.addHeader("X-Tecroll-Version", packageInfo.versionName);
        }

        if (token == null)
            client.addHeader("X-Tecroll-Token", "");
        else {
            client.addHeader("X-Tecroll-Token", token);
            Log.i("ninedau","token header set");
        }
        return client;
    }
}
