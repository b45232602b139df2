/*
 * Holds the app's single login state (the current User, the Session and a login flag) and wraps
 * the account-related server calls. Phone, third-party and token logins all post through the
 * shared HttpClientUtil instance. On success, Gson parses the reply's "user" and "session"
 * objects, the session id is saved in preferences under "token", and the same id is set on the
 * client so later requests carry it. autoLogin(Context, handler) tries the stored account and
 * password first and falls back to the stored token. logout clears the in-memory user, the flag,
 * the persisted cookies and the stored keys. The remaining methods are one-shot posts whose
 * replies go straight to the caller's JsonCallBack.
 */
package com.app.chonglangbao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.model.Session;
import com.app.chonglangbao.model.User;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
    private User user;
    /**
     * Starts false and is set by every login callback: true on success, false on failure. logout
     * and setIsLogin also change it, so isLogin() reports false until a login reply arrives.
     */
    private Boolean isLogin = false;
    private Session session;
    /**
     * Set only by getUserManager. The token autoLogin and logout read it, so they use whichever
     * Context was passed to getUserManager most recently.
     */
    Context context;

    public User getUser() {
        return user;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Single shared instance, created lazily by getUserManager.
     */
    private static UserManager self;

    /**
     * Creates the instance on first use under the class lock and replaces its context on every
     * call. Later token logins and logout therefore use the latest caller's Context.
     */
    public static UserManager getUserManager(Context c) {
        synchronized (UserManager.class) {
            if (self == null) {
                self = new UserManager();
            }
            self.context = c;
        }
        return self;
    }

    /** 检测本地是否存储了帐号和密码 ,如果有，则帮用户自动登录 **/
    public void autoLogin(Context c, AsyncHttpResponseHandler handler) {

        SharedPreferences sp = AppUtil.getPreferences(c);
        // The stored account and password take priority. The token is tried only when either of
        // them is empty. When all three are empty, neither branch runs and the handler is never
        // called.
        String uname = sp.getString("acc", "");
        String pwd = sp.getString("pwd", "");
        String token = sp.getString("token", "");
        if (!TextUtils.isEmpty(uname) && !TextUtils.isEmpty(pwd)) {
            newLogin(c, uname, pwd, handler);
        } else if (!TextUtils.isEmpty(token)) {
            autoLogin(token, new JsonCallBack() {

                @Override
                public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable e) {
                    // The /v1/users/show reply is read only for "user", so session keeps its
                    // earlier value while the flag follows isSuccess.
                    isLogin = isSuccess;
                    if (isSuccess) {
                        JSONObject userJson = response.optJSONObject("user");
                        if (userJson != null) {
                            user = new Gson().fromJson(userJson.toString(), User.class);
                        }
                        // The handler receives the whole reply as bytes with status 0 on success,
                        // and the server "message" with status 1 on failure, the same shape
                        // newLogin uses.
                        handler.onSuccess(0, null, response.toString().getBytes());
                    } else {
                        handler.onFailure(1, null, response.optString("message").getBytes(), e);
                    }
                }
            });
        }
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setSession(Session mSession) {
        this.session = mSession;
    }

    public boolean isLogin() {
        return this.isLogin;
    }

    /**
     * 备份用户信息到本地 持久化：只存帐号，不存密码明文，自动登录用保存的 token
     */
    public static void backUp(Context c, String nickName, String pwd) {
        SharedPreferences sp = AppUtil.getPreferences(c);
        // commit() writes synchronously, so the account is stored before this method returns.
        sp.edit().putString("acc", nickName).commit();

    }

    /**
     * 更新session id 备份到本地
     */
    public static void backupToken(Context c, String session_id) {
        SharedPreferences sp = AppUtil.getPreferences(c);
        // This token is what the second branch of autoLogin(Context, handler) reads back.
        sp.edit().putString("token", session_id).commit();
    }

    /**
     * 更新用户资料
     */
    public void updateUserInfo(Context c, HashMap allMap, final JsonCallBack callBack) {
        HttpClientUtil client = HttpClientUtil.getInstance(c);
        client.post(HttpRequestManager.getWCURL("/v1/users/update"), allMap, callBack);
    }

    public void modifyUserPsw(Context c, HashMap allMap, final JsonCallBack callBack) {
        HttpClientUtil client = HttpClientUtil.getInstance(c);
        client.post(HttpRequestManager.getWCURL("/v1/users/password/update"), allMap, callBack);
    }

    /**
     * 使用手机号登陆
     */
    public void newLogin(final Context c, final String nickName, final String pwd,
            final AsyncHttpResponseHandler handler) {
        // Delegates with isnew false, so a plain phone login never marks the user as new.
        this.newLogin(c, false, nickName, pwd, handler);
    }

    /**
     * 使用手机号登陆
     * 
     * @param isnew
     *            写入 user.is_new
     */

    public void newLogin(final Context c, final boolean isnew, final String nickName, final String pwd,
            final AsyncHttpResponseHandler handler) {
        final HttpClientUtil client = HttpClientUtil.getInstance(c);
        final HashMap<String, Object> map = new HashMap<String, Object>();
        // The nickName argument is sent as the mobile number.
        map.put("mobile", nickName);
        map.put("password", pwd);
        client.post(HttpRequestManager.getWCURL("/v1/users/login"), map, new JsonCallBack() {

            @Override
            public void onJSONResponse(boolean isSuuess, JSONObject response, Throwable e) {
                if (isSuuess) {
                    // Runs before the user object is checked, so the account is stored after any
                    // successful reply.
                    UserManager.backUp(c, nickName, pwd);
                    JSONObject userJson = response.optJSONObject("user");
                    JSONObject sessionJson = response.optJSONObject("session");
                    if (userJson != null) {
                        user = new Gson().fromJson(userJson.toString(), User.class);
                        // Here is_new comes from the caller. The third-party path reads it from
                        // the reply instead.
                        user.is_new = isnew;
                        session = new Gson().fromJson(sessionJson.toString(), Session.class);
                        // The session id is persisted for token auto-login and also set on the
                        // shared client, so later posts carry it.
                        backupToken(c, session.session_id);
                        client.setToken(session.session_id);
                    }
                    // The flag is set even when the reply has no "user" object, in which case user
                    // and session keep their earlier values.
                    isLogin = true;
                    if (handler != null) {
                        handler.onSuccess(0, null, response.toString().getBytes());
                    }
                } else {
                    isLogin = false;
                    if (handler != null) {
                        // If the failure reply has no "message", req stays empty and the handler
                        // receives zero bytes.
                        String req = "";
                        try {
                            req = response.getString("message");
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                        handler.onFailure(1, null, req.getBytes(), e);

                    }
                }
            }
        });
    }

    /**
     * 第三方登陆
     */
    public void getDSFInfo(final Context context, final String WBUid, final String code,
            final AsyncHttpResponseHandler handler) {
        final HttpClientUtil client = HttpClientUtil.getInstance(context);
        final HashMap<String, Object> map = new HashMap<String, Object>();
        String Url = "";
        // A null WBUid selects WeChat, and only the code is posted. Otherwise it is a Weibo login:
        // code is sent as access_token together with the uid.
        if (WBUid == null) {/* 微信登陆 */
            map.put("code", code);
            Url = HttpRequestManager.getWCURL("/v1/users/weixin/callback");
        } else {

            map.put("access_token", code);
            map.put("uid", WBUid);
            Url = HttpRequestManager.getWCURL("/v1/users/weibo/callback");
        }

        client.post(Url, map, new JsonCallBack() {

            @Override
            public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable throwable) {
                if (isSuccess) {
                    JSONObject userJson = response.optJSONObject("user");
                    JSONObject sessionJson = response.optJSONObject("session");
                    if (userJson != null) {
                        user = new Gson().fromJson(userJson.toString(), User.class);
                        session = new Gson().fromJson(sessionJson.toString(), Session.class);
                        client.setToken(session.session_id);
                        backupToken(context, session.session_id);
                        // is_new is read from the reply's top-level field and defaults to false
                        // when that field is absent.
                        user.is_new = response.optBoolean("is_new", false);
                    }
                    isLogin = true;
                    if (handler != null) {
                        handler.onSuccess(0, null, response.toString().getBytes());
                    }
                } else {
                    isLogin = false;
                    if (handler != null) {
                        // Failures always report the same fixed text rather than the server's
                        // message.
                        handler.onFailure(1, null, "登陆失败".getBytes(), throwable);
                    }
                }
            }
        });

    }

    /**
     * 使用token登录
     */
    public void autoLogin(String session, JsonCallBack callback) {
        HttpClientUtil client = HttpClientUtil.getInstance(context);
        // The token is set on the shared client before an empty body is posted, so the request
        // identifies the user by that token alone.
        client.setToken(session);
        HashMap<String, Object> map = new HashMap<String, Object>();
        String Url = HttpRequestManager.getWCURL("/v1/users/show");
        client.post(Url, map, callback);
    }

    public void getVerification(String mobile, boolean isRegister, Context context, JsonCallBack callBack) {
        HttpClientUtil client = HttpClientUtil.getInstance(context);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", mobile);
        // type tells the server which flow the code is for: "register" when isRegister is true,
        // "forget_password" otherwise.
        if (isRegister) {
            map.put("type", "register");
        } else {
            map.put("type", "forget_password");
        }
        client.post(HttpRequestManager.getWCURL("/v1/messages/send"), map, callBack);
    }

    /**
     * 校验验证码
     */
    public void checkVerification(String mobile, String code, Context conetext, JsonCallBack callBack) {
        HttpClientUtil client = HttpClientUtil.getInstance(conetext);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", mobile);
        map.put("code", code);
        client.post(HttpRequestManager.getWCURL("/v1/messages/validate"), map, callBack);
    }

    /**
     * 注册新用户
     */
    public void registerUser(String mobile, String code, String psw, Context context, JsonCallBack callBack) {
        HttpClientUtil client = HttpClientUtil.getInstance(context);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", mobile);
        map.put("code", code);
        map.put("password", psw);
        client.post(HttpRequestManager.getWCURL("/v1/users/register"), map, callBack);
    }

    public void resetPsw(String mobile, String code, String psw, Context context, JsonCallBack callBack) {
        HttpClientUtil client = HttpClientUtil.getInstance(context);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("code", code);
        map.put("mobile", mobile);
        map.put("new_password", psw);
        client.post(HttpRequestManager.getWCURL("/v1/users/password/reset"), map, callBack);
    }

    /** 上传头像 **/
    public void uploadUserPortrait(File imageFile, Context context, JsonCallBack callBack) {
        HttpClientUtil client = HttpClientUtil.getInstance(context);
        // Sends the image as the multipart field "file". The reply is passed to callBack without
        // being read here.
        client.postFile(HttpRequestManager.getWCURL("/v1/upload/image"), "file", imageFile, context, callBack);

    }

    public void cancelRequest(Context context, boolean mayInterruptIfRunning) {
        HttpClientUtil instance = HttpClientUtil.getInstance(context);
        // Cancels the underlying async client's requests tied to this context.
        // mayInterruptIfRunning also stops requests that are already running.
        instance.getClient().cancelRequests(context, mayInterruptIfRunning);

    }

    /**
     * 更新用户资料
     */
    public void refreshUserInfo(String nickName, String gender, String description, String avatr, String birthday,
            Context context, JsonCallBack callBack) {
        // Posts to the same endpoint as updateUserInfo, but builds the body from five fixed
        // fields. Null arguments go into the map as they are.
        HttpClientUtil client = HttpClientUtil.getInstance(context);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("nickname", nickName);
        map.put("description", description);
        map.put("avatar", avatr);
        map.put("birthday", birthday);
        map.put("gender", gender);
        client.post(HttpRequestManager.getWCURL("/v1/users/update"), map, callBack);

    }

    public void logout() {
        isLogin = false;
        user = null;
        // Clears persisted cookies and removes the stored account, password and token, so neither
        // autoLogin branch runs after logout.
        PersistentCookieStore localCookieStore = new PersistentCookieStore(context);
        localCookieStore.clear();
        AppUtil.getPreferences(context).edit().remove("acc").remove("pwd").remove("token").commit();
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;

    }
}
