/*
 * Turns every push message into an ACT_PUSH_MESSAGE_FROM_UMENG broadcast and ignores the message's
 * content. Receivers registered for that action decide what to refresh.
 */
package com.app.chonglangbao;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UmengBaseIntentService;

/**
 * 收到推送后通知首页刷新流量
 */
public class MyPushIntentService extends UmengBaseIntentService {
    public static final String ACT_PUSH_MESSAGE_FROM_UMENG = "ACT_PUSH_MESSAGE_FROM_UMENG";

    @Override
    protected void onMessage(Context context, Intent intent) {
        context.sendBroadcast(new Intent(ACT_PUSH_MESSAGE_FROM_UMENG));
    }
}
