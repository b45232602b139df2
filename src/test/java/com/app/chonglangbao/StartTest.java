/*
 * Robolectric tests of where the splash screen leads: to login without a stored token, to the main
 * screen with one, and to the main screen after an offline dialog is confirmed. Each waits 1.1 s
 * of main-looper time for the splash to move on.
 */
package com.app.chonglangbao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.app.chonglangbao.activity.MainActivity;
import com.app.chonglangbao.activity.MainLoginActivity;
import com.app.chonglangbao.activity.SplashActivity;
import com.app.chonglangbao.utils.AppUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensLoginWithoutTokenAndMainWithOne() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // idleFor runs every main-looper task due within 1100 ms, so a splash delay no longer than
        // that has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(MainLoginActivity.class.getName(), nextActivity(splash).getComponent().getClassName());

        // commit writes before returning, so the next splash reads the token.
        AppUtil.getPreferences(app).edit().putString("token", "t").commit();
        splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(MainActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
    }

    @Test
    public void splashOfflineShowsDialogThenMain() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Both Wi-Fi and mobile are marked disconnected, so the splash finds no network and shows
        // its dialog.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
    }
}
