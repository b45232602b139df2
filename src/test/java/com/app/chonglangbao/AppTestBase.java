/*
 * Base for the Robolectric tests. Before each test it clears the app's static fields, as a new
 * process would. It then builds a ClbServer with port 0 and the JSON data file and publishes its
 * base address in the clb.server system property. After each test it stops the server and any
 * BoxStandIn. The helpers drive the app's own managers and pump the main looper until background
 * threads have posted their results. Other helpers read the text shown by views or pop the next
 * started activity.
 */
package com.app.chonglangbao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.chonglangbao.activity.GetSmsCodeActivity;
import com.app.chonglangbao.activity.MainActivity;
import com.app.chonglangbao.ui.HeaderPanel;
import com.app.chonglangbao.utils.HttpClientUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import stub.BoxStandIn;
import stub.ClbServer;

/** Starts the server replacement for each test and resets the app's process-wide state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * ICCID that the BoxStandIn reports and that tests save as the last card.
     */
    protected static final String BOX_ICCID = "8986011500000000001";
    protected ClbServer server;
    protected BoxStandIn box;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // The reset runs first, so state left by an earlier test in the same JVM cannot leak in.
        restartProcess();
        app = RuntimeEnvironment.getApplication();
        server = new ClbServer(0, new File("stubs/server-data.json"));
        System.setProperty("clb.server", server.getBase());
    }

    /** Forgets what the app holds in memory, as a new process would; saved preferences stay. */
    protected static void restartProcess() throws Exception {
        // Each row holds a class, a static field name and the value a fresh process would hold.
        // The fields are set reflectively with setAccessible, and a renamed field makes
        // getDeclaredField throw NoSuchFieldException.
        for (Object[] field : new Object[][]{{CLBManager.class, "self", null}, {UserManager.class, "self", null},
                {HttpClientUtil.class, "self", null}, {HttpClientUtil.class, "token", null},
                {MainActivity.class, "loginType", null}, {MainActivity.class, "oldICCID", ""},
                {MainActivity.class, "isNoticeHaveNoTraffic", true}, {MainActivity.class, "isExit", false},
                {GetSmsCodeActivity.class, "isRegister", false}}) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, field[2]);
        }
    }

    @After
    public void stopServer() {
        server.stop();
        if (box != null) {
            box.close();
        }
    }

    /** Runs the main looper until the condition holds (the app's HTTP and UDP work runs on threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is twenty seconds of wall-clock time. The assert fails the test on the first
        // poll after the deadline that still finds the condition false.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs the callbacks that worker threads posted to the main thread, so
            // the condition sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives the app's threads time to make progress between polls.
            Thread.sleep(20);
        }
    }

    protected static void waitForToast(String text) throws Exception {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** Puts the phone on the box's Wi-Fi: the DHCP gateway is this machine. */
    protected void joinWifi(String boxIccid) throws Exception {
        if (boxIccid != null) {
            // A BoxStandIn is started only for a non-null ICCID. With null, the phone joins the
            // Wi-Fi with no box answering.
            box = new BoxStandIn(boxIccid, "MIP903-WIFI", "12345678");
        }
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the address in little-endian byte order, so 0x0100007f reads as
        // 127.0.0.1.
        dhcp.gateway = 0x0100007f;
        WifiManager wifi = app.getSystemService(WifiManager.class);
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("MIP903-WIFI");
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        CLBManager.instance(app);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Registers and logs in a user through the app's own UserManager. */
    protected void registerAndLogin(String mobile, String password) throws Exception {
        UserManager manager = UserManager.getUserManager(app);
        final boolean[] done = new boolean[1];
        // Verification must succeed before registering, because the SMS code passed to
        // registerUser is read back from the server with smsCode.
        manager.getVerification(mobile, true, app, (ok, json, e) -> done[0] = ok);
        waitFor(() -> done[0]);
        // The same flag is reused, so it is cleared before the second request.
        done[0] = false;
        manager.registerUser(mobile, server.smsCode(mobile), password, app, (ok, json, e) -> done[0] = ok);
        waitFor(() -> done[0]);
        // newLogin is given no callback here, so isLogin turning true is what marks the login as
        // done.
        manager.newLogin(app, mobile, password, null);
        waitFor(manager::isLogin);
    }

    /** Posts through the app's HttpClientUtil and waits for the answer. */
    protected org.json.JSONObject post(String path, HashMap<String, Object> params) throws Exception {
        final org.json.JSONObject[] answer = new org.json.JSONObject[1];
        // Uses the app's own client and URL builder, so the request goes out as the app would send
        // it. answer is set only by the callback, so a null JSON reply makes waitFor time out.
        HttpClientUtil.getInstance(app).post(HttpRequestManager.getWCURL(path), params, (ok, json, e) -> answer[0] = json);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** All the texts a view shows, joined. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Walks depth-first, putting a view's own text before its children's and a newline after
        // each. This is why expected strings end in \n and why a label and its value read as
        // "label\nvalue".
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    protected static void clickRight(Activity activity) {
        ((HeaderPanel) activity.findViewById(R.id.headerPanel)).getRightView().performClick();
    }

    protected static Intent nextActivity(Activity activity) {
        // Robolectric removes the intent it returns, so each call gives the next started activity,
        // or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
