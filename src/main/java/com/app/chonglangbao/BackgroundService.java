/*
 * Polls the current card's usage once a minute while the service runs and posts a recharge
 * reminder when the remaining amount drops below the user's threshold. A Runnable posted to a
 * Handler calls checkTraffic and then schedules itself again, so one chain of checks runs until
 * onDestroy removes it. Each check posts the card's iccid to /v1/cards/used and compares total
 * minus used against CLBManager's stored threshold. A timestamp saved through CLBManager allows at
 * most one notification per ten minutes.
 */
package com.app.chonglangbao;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.app.chonglangbao.utils.StringUtil;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 应用在后台时，当前卡流量低于提醒值则发通知（与首页相同的阈值和10分钟间隔）
 */
public class BackgroundService extends Service {
    /**
     * Delay between checks: 60 * 1000 ms, one minute.
     */
    private static final long CHECK_INTERVAL = 60 * 1000;
    private final Handler mHandler = new Handler();
    /**
     * Reposts itself after each check, so the polling continues only as long as this callback
     * stays queued.
     */
    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            checkTraffic();
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removes any pending check before posting a new one, so repeated start commands never run
        // two polling chains side by side.
        mHandler.removeCallbacks(mCheck);
        mHandler.post(mCheck);
        // START_STICKY asks the system to recreate the service after it kills it, which restarts
        // the polling.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mCheck);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void checkTraffic() {
        String iccid = CLBManager.instance(this).getCurrentDeviceId();
        // With no current card there is nothing to query, and this round is skipped; the next
        // round still runs.
        if (TextUtils.isEmpty(iccid)) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("iccid", iccid);
        HttpClientUtil.getInstance(this).post(HttpRequestManager.getWCURL("/v1/cards/used"), map, new JsonCallBack() {
            @Override
            public void onJSONResponse(boolean isSuccess, JSONObject json, Throwable error) {
                if (!isSuccess) {
                    return;
                }
                // optDouble gives NaN for a missing key, so a reply without both fields gives a
                // NaN remainder.
                double left_traffic = json.optDouble("total_flux") - json.optDouble("used_flux");
                String threshold_value = CLBManager.getNoticeTraffic(BackgroundService.this);
                // The remainder is divided by 1000 * 1000 before the comparison: threshold "50"
                // with 40,000,000 left compares 50 <= 40, so it goes on to notify. Threshold "0"
                // turns reminders off.
                if (threshold_value.equals("0") || Double.valueOf(threshold_value) <= left_traffic / (1000 * 1000)) {
                    return;
                }
                // Ten-minute throttle: the time is saved before notifying, so later checks inside
                // that window stay silent even while usage is still low.
                if (new Date().getTime() - CLBManager.getNoticeTrafficTime(BackgroundService.this) > 1000 * 60 * 10) {
                    CLBManager.saveNoticeTime(BackgroundService.this, new Date().getTime());
                    notifyLowTraffic((long) left_traffic);
                }
            }
        });
    }

    private void notifyLowTraffic(long left_traffic) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every call; creating a channel that already exists does not
        // replace it.
        manager.createNotificationChannel(new NotificationChannel("traffic", "流量提醒", NotificationManager.IMPORTANCE_DEFAULT));
        // NEW_TASK is needed because a Service, not an Activity, starts the recharge screen.
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                AppUtil.getRechargeIntent(this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(this, "traffic")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("提示")
                .setContentText("您当前卡流量剩余" + StringUtil.trafficEndPrefix(left_traffic) + "，请及时充值...")
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build();
        // The fixed id 1 replaces any earlier reminder instead of stacking them.
        manager.notify(1, notification);
    }
}
