/*
 * Tests of the box and traffic screens. MainActivity reads a box over Wi-Fi or falls back to the
 * last saved card, and polling must stop while the screen is paused. The tests also cover the
 * low-traffic and no-traffic reminders, the threshold screen, box settings with a Wi-Fi change,
 * refresh from push and from the background service, and the side menu with the double-back exit.
 * joinWifi provides a box through BoxStandIn for BOX_ICCID; otherwise a saved ICCID picks that
 * card's ClbServer data. As the assertions show, the cards ending in 2, 3 and 4 give 30.00M left,
 * the no-traffic dialog and the special-offer dialog.
 */
package com.app.chonglangbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.chonglangbao.activity.AboutActivity;
import com.app.chonglangbao.activity.BoxSettingActivity;
import com.app.chonglangbao.activity.CustomerServiceActivity;
import com.app.chonglangbao.activity.FlowDetailActivity;
import com.app.chonglangbao.activity.MainActivity;
import com.app.chonglangbao.activity.OrderActivity;
import com.app.chonglangbao.activity.TrafficCardManagerActivity;
import com.app.chonglangbao.activity.TrafficNoticeActivity;
import com.app.chonglangbao.activity.WifiPwdSettingActivity;
import com.app.chonglangbao.activity.ManualAddCardActivity;
import com.app.chonglangbao.activity.RechargeActivity;
import com.app.chonglangbao.ui.CircleProgressView;
import com.app.chonglangbao.ui.HeaderPanel;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BoxTest extends AppTestBase {

    /**
     * Returns an empty string when no dialog is showing, so contains checks stay false instead of
     * reading a dismissed dialog's text.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void boxDetectedShowsConnectedScreenAndBindsCard() throws Exception {
        registerAndLogin("13900000001", "secret1");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> main.findViewById(R.id.btn_manual_query) != null);
        // Before any box is reached, the manual query button opens ManualAddCardActivity.
        main.findViewById(R.id.btn_manual_query).performClick();
        assertEquals(ManualAddCardActivity.class.getName(), nextActivity(main).getComponent().getClassName());

        joinWifi(BOX_ICCID);
        // StringUtil writes a byte count as 1.50G after three divisions by 1000, for example
        // 1500000000 → 1.50 with G.
        waitFor(() -> texts(main.findViewById(R.id.txt_traffic)).contains("1.50G"));
        // Once the box has been read, the saved SSID key holds the box's ICCID.
        assertEquals(BOX_ICCID, CLBManager.getSSID(app));
        String screen = texts(main.findViewById(R.id.view_flow_used).getRootView());
        assertTrue(screen, screen.contains("已连接 \"MIP903-WIFI\""));
        assertTrue(screen, screen.contains("强"));
        assertTrue(screen, screen.contains("2"));
        // The same card shows 2.00G total in FlowDetailActivity, and 1.50G left out of 2.00G gives
        // the 75 the circle shows.
        assertEquals(75f, ((CircleProgressView) main.findViewById(R.id.view_flow_used)).getProgress(), 0.01);
        HashMap<String, Object> page = new HashMap<>();
        page.put("offset", 0);
        // Binding finishes on the server in the background, so the user's card list is polled
        // until the box ICCID appears in it.
        waitFor(() -> post("/v1/cards/users", page).toString().contains(BOX_ICCID));
    }

    @Test
    public void noPollingWhilePaused() throws Exception {
        registerAndLogin("13900000009", "secret9");
        joinWifi(BOX_ICCID);
        waitFor(() -> CLBManager.instance(app).isConnectBox());
        // The box is connected before MainActivity starts, so the first reading can arrive
        // straight away.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView traffic = controller.get().findViewById(R.id.txt_traffic);
        waitFor(() -> texts(traffic).contains("1.50G"));
        // Lets replies still in flight land before the text is cleared, so the later checks see
        // only new readings.
        idleFor(1000);
        traffic.setText("");
        // The push broadcast is sent and idled while MainActivity is still resumed, and the reply
        // it triggers must still fill the text after pause.
        app.sendBroadcast(new Intent("ACT_PUSH_MESSAGE_FROM_UMENG"));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        waitFor(() -> texts(traffic).contains("1.50G"));
        traffic.setText("");
        // Eleven seconds of main-looper time, plus a second for threads, must pass with the text
        // still empty, so no poll may run while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        idleFor(1000);
        assertEquals("", traffic.getText().toString());
    }

    /** Runs the main looper for a while, as the app's threads answer. */
    private static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void savedCardShowsLastCardScreen() throws Exception {
        registerAndLogin("13900000002", "secret2");
        // With a saved card and no Wi-Fi, MainActivity shows the last-card line and keeps the box
        // info row invisible.
        CLBManager.saveSSID(app, BOX_ICCID);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> texts(main.findViewById(R.id.txt_traffic)).contains("1.50G"));
        // The trailing \n comes from texts, which adds one after each TextView.
        assertEquals(app.getString(R.string.last_connect_device_info) + BOX_ICCID + "\n",
                texts(main.findViewById(R.id.tv_lastInfo)));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.info_parent).getVisibility());

        main.findViewById(R.id.view_flow_used).performClick();
        FlowDetailActivity detail = Robolectric.buildActivity(FlowDetailActivity.class, nextActivity(main)).setup().get();
        // Tapping the circle opens FlowDetailActivity, which shows left and total traffic for the
        // same card. The latest dialog must not still be showing.
        waitFor(() -> texts(detail.findViewById(R.id.txt_left)).contains("剩余流量：1.50G"));
        assertTrue(texts(detail.findViewById(R.id.txt_total)).contains("总流量：2.00G"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lowTrafficRemindsOnceInTenMinutesAndRecharges() throws Exception {
        registerAndLogin("13900000003", "secret3");
        CLBManager.saveSSID(app, "8986011500000000002");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Card ending 2 has 30.00M left, which brings up the recharge reminder. Its OK opens
        // RechargeActivity with that card as the only entry in card_list.
        waitFor(() -> dialogText().contains("请及时充值"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Intent recharge = nextActivity(main);
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals("8986011500000000002", recharge.getStringArrayListExtra("card_list").get(0));
        // A second MainActivity opened right away shows the traffic but adds no dialog, so the
        // count of shown dialogs stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> texts(again.findViewById(R.id.txt_traffic)).contains("30.00M"));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noTrafficAndSpecialCardDialogs() throws Exception {
        registerAndLogin("13900000004", "secret4");
        CLBManager.saveNotice(app, "0", 0L);
        CLBManager.saveSSID(app, "8986011500000000003");
        Robolectric.setupActivity(MainActivity.class);
        // The card ending 3 must bring up the no-traffic dialog.
        waitFor(() -> dialogText().contains("无流量"));

        CLBManager.saveSSID(app, "8986011500000000004");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The special-offer card's dialog text must be aligned left and centred vertically, and
        // its OK must open recharge for that card.
        waitFor(() -> dialogText().contains("超值优惠"));
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content);
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, content.getGravity());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals("8986011500000000004", nextActivity(main).getStringArrayListExtra("card_list").get(0));
    }

    @Test
    public void thresholdScreenChangesTheReminder() throws Exception {
        registerAndLogin("13900000005", "secret5");
        TrafficNoticeActivity notice = Robolectric.setupActivity(TrafficNoticeActivity.class);
        // Empty input only toasts and leaves the screen open. Entering 0 is accepted and finishes
        // the screen; after that, 30.00M left brings no reminder, and reopening the screen shows
        // the no-reminder text.
        clickRight(notice);
        assertTrue(ShadowToast.showedToast("请输入提醒流量值"));
        ((EditText) notice.findViewById(R.id.edit_notice)).setText("0");
        clickRight(notice);
        assertTrue(notice.isFinishing());
        CLBManager.saveSSID(app, "8986011500000000002");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> texts(main.findViewById(R.id.txt_traffic)).contains("30.00M"));
        assertFalse(dialogText().contains("请及时充值"));

        notice = Robolectric.setupActivity(TrafficNoticeActivity.class);
        assertTrue(texts(notice.findViewById(R.id.tv_notice)).contains("不提醒"));
        ((EditText) notice.findViewById(R.id.edit_notice)).setText("20");
        // 20 is below the 30.00M left, so there is still no reminder. The sleep and the wait on
        // getLeftTraffic make sure the reading has arrived before dialogs are checked.
        clickRight(notice);
        Robolectric.setupActivity(MainActivity.class);
        Thread.sleep(300);
        waitFor(() -> CLBManager.instance(app).getLeftTraffic() == 30000000L);
        assertFalse(dialogText().contains("请及时充值"));
        // saveNotice sets 40 directly, which is above the 30.00M left, so the next MainActivity
        // must remind.
        CLBManager.saveNotice(app, "40", 0L);
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> dialogText().contains("请及时充值"));
    }

    @Test
    public void boxSettingsShowInfoAndChangeWifi() throws Exception {
        registerAndLogin("13900000006", "secret6");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        joinWifi(BOX_ICCID);
        // Waits for both the info row and the box connection before tapping through to
        // BoxSettingActivity.
        waitFor(() -> main.findViewById(R.id.info_parent) != null && CLBManager.instance(app).isConnectBox());
        main.findViewById(R.id.info_parent).performClick();
        BoxSettingActivity settings = Robolectric.buildActivity(BoxSettingActivity.class, nextActivity(main)).setup().get();
        // The settings screen must show the box's software and hardware versions, a device count
        // of 2 and the download traffic.
        waitFor(() -> texts(settings.findViewById(R.id.txt_software_version)).contains("SW2.3.1"));
        String screen = texts(settings.findViewById(R.id.txt_devices).getRootView());
        assertTrue(screen, screen.contains("当前连接的设备数\n2") && screen.contains("HW1.0") && screen.contains("当前下载流量"));

        settings.findViewById(R.id.btn_goToresetWifi).performClick();
        WifiPwdSettingActivity wifi = Robolectric.buildActivity(WifiPwdSettingActivity.class, nextActivity(settings)).setup().get();
        assertEquals("MIP903-WIFI", ((EditText) wifi.findViewById(R.id.edit_wifi_name)).getText().toString());
        ((EditText) wifi.findViewById(R.id.edit_wifi_pwd)).setText("");
        // An empty password is refused with a toast before anything is sent.
        clickRight(wifi);
        assertTrue(ShadowToast.showedToast("WIFI名称和密码不能为空"));
        ((EditText) wifi.findViewById(R.id.edit_wifi_name)).setText("MyBox");
        ((EditText) wifi.findViewById(R.id.edit_wifi_pwd)).setText("87654321");
        clickRight(wifi);
        waitFor(wifi::isFinishing);
        // The values are asserted right after getBoxInfo returns, so that call must reread the box
        // synchronously, and the box must now report the new name and password.
        CLBManager.instance(app).getBoxInfo();
        assertEquals("MyBox", CLBManager.instance(app).getWifiName());
        assertEquals("87654321", CLBManager.instance(app).getWifiPwd());

        box.close();
        // Cleared so that stopServer does not close the box a second time.
        box = null;
        // The connectivity broadcast must make the manager notice the box is gone, after which the
        // settings button only toasts.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !CLBManager.instance(app).isConnectBox());
        settings.findViewById(R.id.btn_goToresetWifi).performClick();
        assertTrue(ShadowToast.showedToast("已断开连接"));
    }

    @Test
    public void pushRefreshesTrafficAndBackgroundServiceReminds() throws Exception {
        registerAndLogin("13900000007", "secret7");
        CLBManager.saveSSID(app, BOX_ICCID);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> texts(main.findViewById(R.id.txt_traffic)).contains("1.50G"));
        ((TextView) main.findViewById(R.id.txt_traffic)).setText("");
        // onStartCommand of the push service is called directly with an empty intent, and the
        // cleared traffic text must be filled again.
        Robolectric.buildIntentService(MyPushIntentService.class, new Intent()).create().get().onStartCommand(new Intent(), 0, 1);
        waitFor(() -> texts(main.findViewById(R.id.txt_traffic)).contains("1.50G"));

        // The manager is switched to the 30.00M card before back, and back starts
        // BackgroundService. That service must post one notification showing 30.00M that opens
        // RechargeActivity.
        CLBManager.instance(app).setICCID("8986011500000000002");
        main.onBackPressed();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records the started service, so the service is built and started here
        // by hand.
        Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(shadowOf(notification).getContentText().toString().contains("30.00M"));
        assertEquals(RechargeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void sideMenuEntriesAndBackTwice() throws Exception {
        registerAndLogin("13900000008", "secret8");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The about entry is found through the root view, and its visibility shows whether the
        // menu is open. The left header button toggles the menu open and shut.
        View menu = main.findViewById(R.id.tv_order).getRootView().findViewById(R.id.btn_menu_about);
        ((HeaderPanel) main.findViewById(R.id.headerPanel)).getLeftView().performClick();
        assertTrue(menu.isShown());
        ((HeaderPanel) main.findViewById(R.id.headerPanel)).getLeftView().performClick();
        assertFalse(menu.isShown());
        // Parallel arrays: each menu entry must start the screen at the same index.
        int[] entries = {R.id.tv_order, R.id.btn_trafficcard_manager, R.id.btn_menu_remind, R.id.btn_menu_service, R.id.btn_menu_about};
        Class<?>[] screens = {OrderActivity.class, TrafficCardManagerActivity.class, TrafficNoticeActivity.class,
                CustomerServiceActivity.class, AboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), nextActivity(main).getComponent().getClassName());
        }
        // Box settings need a connected box. Without one there is only a toast; with one the
        // button opens WifiPwdSettingActivity.
        main.findViewById(R.id.btn_menu_setting).performClick();
        assertTrue(ShadowToast.showedToast("请确认连接路由器"));
        joinWifi(BOX_ICCID);
        waitFor(() -> CLBManager.instance(app).isConnectBox());
        main.findViewById(R.id.btn_menu_setting).performClick();
        assertEquals(WifiPwdSettingActivity.class.getName(), nextActivity(main).getComponent().getClassName());

        // The first back only toasts. The second back, pressed at once, opens the exit
        // confirmation, and its OK finishes MainActivity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowToast.showedToast("再按一次退出程序"));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialogText().contains("您确定要退出程序吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(main.isFinishing());
    }
}
