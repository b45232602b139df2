// Stand-in for WeChat sign-in (a sign-in service: plain). It stands for the user's consent in
// WeChat and hands back a fresh authorisation code for the WeChat account named by the setting
// "wechat.account"; the server replacement turns that code into the account's user.
package com.tencent.mm.signin;

import java.util.UUID;

public class WeChatSignIn {
    public static String authorize() {
        return System.getProperty("wechat.account", "wx_user") + "." + UUID.randomUUID();
    }
}
