/*
 * Static helpers that the screens share. They cover the app's one private preferences file and
 * long or short toasts. They also make a loading dialog that is already showing when returned, and
 * hand dp-to-pixel conversion to LayoutUtil. One helper checks whether the app's process has left
 * the foreground, and two build intents that open RechargeActivity for a single card. The recharge
 * overload with no ICCID asks CLBManager for the current device id and passes it to the one-card
 * overload.
 */
package com.app.chonglangbao.utils;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.activity.RechargeActivity;

import java.util.ArrayList;
import java.util.List;

public class AppUtil {

    /** 保存帐号、密码、token、昵称 */
    public static SharedPreferences getPreferences(Context context) {
        // Every caller opens the same named file, so keys such as token, acc and pwd written
        // anywhere in the app are read back here.
        return context.getSharedPreferences("chonglangbao", Context.MODE_PRIVATE);
    }

    public static void showTst(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showTstShortTime(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        // The dialog is shown before it is returned, so the caller only has to dismiss it.
        dialog.show();
        return dialog;
    }

    public static int dip2px(Context context, float dpValue) {
        return LayoutUtil.dip2px(context, dpValue);
    }

    /** 本应用是否已不在前台 */
    public static boolean isBackToHome(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName.equals(context.getPackageName())) {
                    // Only the process whose name equals the package is checked, and any
                    // importance other than foreground counts as gone home.
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // A null process list, or a list with no matching process, is also treated as not in the
        // foreground.
        return true;
    }

    /** 为当前盒子的卡充值 */
    public static Intent getRechargeIntent(Context context) {
        return getRechargeIntent(context, CLBManager.instance(context).getCurrentDeviceId());
    }

    public static Intent getRechargeIntent(Context context, String iccid) {
        ArrayList<String> list = new ArrayList<String>();
        // RechargeActivity reads a list under card_list, so the single ICCID is wrapped in a
        // one-element list.
        list.add(iccid);
        return new Intent(context, RechargeActivity.class).putStringArrayListExtra("card_list", list);
    }
}
