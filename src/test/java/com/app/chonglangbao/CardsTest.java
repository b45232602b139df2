/*
 * Robolectric tests that work the card manager, the add-card screen with its scanner, and the
 * recharge and order screens against the test server, checking both what the lists show and what
 * the server's /v1 endpoints then hold. Each test logs in its own mobile number, seeds the server
 * directly with post, then drives the screens by clicks, dialogs and toasts. List rows exist only
 * after a layout pass, so list checks go through waitForLaidOut or layout before row, clickRow or
 * getChildAt runs.
 */
package com.app.chonglangbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.app.chonglangbao.activity.MainActivity;
import com.app.chonglangbao.activity.ManualAddCardActivity;
import com.app.chonglangbao.activity.OrderActivity;
import com.app.chonglangbao.activity.RechargeActivity;
import com.app.chonglangbao.activity.TrafficCardManagerActivity;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A very tall screen, matched by the 400 by 4000 measure in layout, so a whole page of rows fits
 * and child indexes start at the list's first item.
 */
@Config(qualifiers = "w400dp-h4000dp")
public class CardsTest extends AppTestBase {

    /**
     * Gives twenty digits for n up to 99, so card(5) ends in 05; because all have equal length, no
     * ICCID contains another, which row relies on.
     */
    private static String card(int n) {
        return String.format("89860115000000000%02d", n);
    }

    private JSONObject bind(String iccid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("iccid", iccid);
        return post("/v1/cards/bind", params);
    }

    /** On the box's Wi-Fi (card 1), with cards 1 to n bound to a new account. */
    private TrafficCardManagerActivity openCardManager(String mobile, int cards) throws Exception {
        registerAndLogin(mobile, "secret");
        joinWifi(card(1));
        // Waits until CLBManager reports the box before binding or opening the screen, so the
        // manager starts with the box already known.
        waitFor(() -> CLBManager.instance(app).isConnectBox());
        // Binds card(1) to card(cards) inclusive; card(1) is also the joined Wi-Fi and is listed
        // as the card in use.
        for (int n = 1; n <= cards; n++) {
            bind(card(n));
        }
        return Robolectric.setupActivity(TrafficCardManagerActivity.class);
    }

    /** The row of the list whose texts hold the given text. */
    private static int row(ListView list, String text) {
        // Searches only children that exist, which are the rows laid out so far; the first match
        // wins, and the result is a child index.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    private static void clickRow(ListView list, String text) {
        int i = row(list, text);
        // Passes the child index as the position, which equals the adapter position only while the
        // first item is at the top, as the tall screen keeps it.
        list.performItemClick(list.getChildAt(i), i, 0);
    }

    private static void layout(Activity activity) throws Exception {
        waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the full 400 by 4000 whatever the content asks, so on the layout
        // call the list creates a child for every item that fits.
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 4000);
    }

    /** Lays the screen out until the condition holds: a list makes its rows only on layout. */
    private static void waitForLaidOut(Activity activity, Callable<Boolean> condition) throws Exception {
        // Lays out on every poll, because data arriving later changes the adapter without creating
        // rows until the next layout.
        waitFor(() -> {
            layout(activity);
            return condition.call();
        });
    }

    private static void pullDown(ListView list) {
        // Down at y 10, move to 300 at 100 ms, up at 600 at 200 ms: a 590 pixel downward drag from
        // the top of the list.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void cardListPagesRefreshesAndRecharges() throws Exception {
        TrafficCardManagerActivity manager = openCardManager("13700000001", 12);
        ListView list = manager.findViewById(R.id.listView);
        // Twelve cards are bound, but the first page stops at card 10; card 11 comes only with the
        // next page.
        waitForLaidOut(manager, () -> texts(list).contains(card(10)) && texts(list).contains("900.00M"));
        String shown = texts(list);
        // Card 1, the card in use, sits between the 正在使用 (in use) and 历史记录 (history) headers and
        // appears only once, not again among the others.
        assertTrue(shown, shown.indexOf("正在使用") < shown.indexOf(card(1)) && shown.indexOf(card(1)) < shown.indexOf("历史记录"));
        assertFalse(shown.contains(card(11)));
        assertEquals(shown.indexOf(card(1)), shown.lastIndexOf(card(1)));

        // The last child is the footer; clicking it loads cards 11 and 12.
        list.getChildAt(list.getChildCount() - 1).performClick();
        waitForLaidOut(manager, () -> texts(list).contains(card(12)) && texts(list).contains("880.00M"));

        waitFor(() -> texts(list).contains("加载更多"));
        HashMap<String, Object> params = new HashMap<>();
        params.put("iccid", card(2));
        // Unbinds card 2 on the server only, so the list can learn of it only through a refresh.
        post("/v1/cards/unbind", params);
        pullDown(list);
        // The refresh reloads the first page alone: card 2 is gone, and card 12, from the second
        // page, is dropped.
        waitForLaidOut(manager, () -> !texts(list).contains(card(2)) && !texts(list).contains(card(12)));

        clickRow(list, card(3));
        Intent recharge = nextActivity(manager);
        assertEquals(Arrays.asList(card(3)), recharge.getStringArrayListExtra("card_list"));
    }

    @Test
    public void editModeDeletesRenamesAndRecharges() throws Exception {
        TrafficCardManagerActivity manager = openCardManager("13700000002", 4);
        ListView list = manager.findViewById(R.id.listView);
        waitForLaidOut(manager, () -> texts(list).contains(card(4)));
        // From here a row tap selects the row rather than opening recharge, as the card_list
        // checks below show.
        clickRight(manager);
        layout(manager);
        manager.findViewById(R.id.btn_delete).performClick();
        assertTrue(ShadowToast.showedToast("请选中要删除的记录"));
        clickRow(list, card(1));
        manager.findViewById(R.id.btn_reset_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_et)).setText("盒子");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        waitForToast("添加成功");
        // Clears recorded toasts so the showedToast below sees only the delete's toast.
        ShadowToast.reset();
        manager.findViewById(R.id.btn_delete).performClick();
        assertTrue(ShadowToast.showedToast("不能删除正在使用的设备"));
        layout(manager);
        // A second tap deselects a row; without it, card 1 would be in the card_list checked
        // below.
        clickRow(list, card(1));

        View box = list.getChildAt(row(list, card(2))).findViewById(R.id.checkbox);
        box.performClick();
        assertTrue(box.isSelected());
        clickRow(list, card(3));
        manager.findViewById(R.id.btn_reset_name).performClick();
        assertTrue(ShadowToast.showedToast("请选中一张流量卡进行重命名..."));
        manager.findViewById(R.id.btn_recharge).performClick();
        // Recharge gets every selected card in list order: 2 and 3, not the deselected card 1.
        assertEquals(Arrays.asList(card(2), card(3)), nextActivity(manager).getStringArrayListExtra("card_list"));
        // Deselecting card 3 leaves only card 2 selected, so the rename goes to card 2.
        clickRow(list, card(3));

        manager.findViewById(R.id.btn_reset_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_et)).setText("家里");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        waitForToast("添加成功");
        layout(manager);
        assertTrue(texts(list.getChildAt(row(list, card(2)))).contains("家里"));
        HashMap<String, Object> page = new HashMap<>();
        page.put("offset", 0);
        assertTrue(post("/v1/cards/users", page).toString().contains("家里"));

        manager.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        waitForToast("恭喜,删除成功");
        layout(manager);
        assertFalse(texts(list).contains(card(2)));
        assertFalse(post("/v1/cards/users", page).toString().contains(card(2)));
    }

    @Test
    public void addCardByHandAndByScan() throws Exception {
        Intent manual = new Intent(app, ManualAddCardActivity.class).putExtra(ManualAddCardActivity.EXT_MODE, ManualAddCardActivity.Manual);
        ManualAddCardActivity add = Robolectric.buildActivity(ManualAddCardActivity.class, manual).setup().get();
        // addCard refuses an empty number before it checks the login.
        add.addCard(null);
        assertTrue(ShadowToast.showedToast("卡号不能为空"));
        ((EditText) add.findViewById(R.id.edit_cardNum)).setText(card(5));
        add.addCard(null);
        assertTrue(ShadowToast.showedToast("请确保已完成登录！"));

        registerAndLogin("13700000003", "secret3");
        ((EditText) add.findViewById(R.id.edit_cardNum)).setText("89860115999999999999");
        add.addCard(null);
        waitForToast("无效的ICCID.请核实...");
        ((EditText) add.findViewById(R.id.edit_cardNum)).setText(card(5) + "7");
        // A 21-digit entry, card(5) plus 7, is accepted, and card_list holds the 20-digit card(5),
        // so the extra digit is dropped.
        add.addCard(null);
        waitFor(add::isFinishing);
        assertEquals(Arrays.asList(card(5)), nextActivity(add).getStringArrayListExtra("card_list"));

        ManualAddCardActivity scan = Robolectric.setupActivity(ManualAddCardActivity.class);
        scan.addCard(null);
        Intent capture = nextActivity(scan);
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
        // firstEdit and clickButton find the field and the confirm button by their place in
        // CaptureActivity's layout.
        firstEdit(camera).setText("89860115999999999999");
        clickButton(camera);
        waitForToast("无效的ICCID");
        assertFalse(camera.isFinishing());
        firstEdit(camera).setText(card(6));
        clickButton(camera);
        waitFor(camera::isFinishing);
        HashMap<String, Object> page = new HashMap<>();
        page.put("offset", 0);
        assertTrue(post("/v1/cards/users", page).toString().contains(card(6)));
        // Robolectric does not hand results between activities built this way, so the capture
        // result is given to scan by hand.
        shadowOf(scan).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        Intent recharge = nextActivity(scan);
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(Arrays.asList(card(6)), recharge.getStringArrayListExtra("card_list"));

        scan.findViewById(R.id.btn_gotoScan).performClick();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.edit_cardNum).getVisibility());
    }

    @Test
    public void lastCardWithoutBoxIsListed() throws Exception {
        // No Wi-Fi is joined; card 1 is only bound and saved as the SSID, yet it must still be
        // listed.
        registerAndLogin("13700000005", "secret5");
        bind(card(1));
        CLBManager.saveSSID(app, card(1));
        Robolectric.setupActivity(MainActivity.class);
        TrafficCardManagerActivity manager = Robolectric.setupActivity(TrafficCardManagerActivity.class);
        ListView list = manager.findViewById(R.id.listView);
        waitForLaidOut(manager, () -> texts(list).contains(card(1)));
    }

    /**
     * Child 0 of the first view in the content frame; any other layout there makes the cast fail.
     */
    private static EditText firstEdit(Activity activity) {
        return (EditText) ((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private static void clickButton(Activity activity) {
        ((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
    }

    @Test
    public void rechargeTwoCardsThenOrdersByMonthAndPages() throws Exception {
        registerAndLogin("13700000004", "secret4");
        OrderActivity empty = Robolectric.setupActivity(OrderActivity.class);
        waitForToast("您暂无订单，请移步充值界面充值");
        pullDown(empty.findViewById(R.id.lv_order));

        Intent intent = new Intent(app, RechargeActivity.class)
                .putStringArrayListExtra("card_list", new ArrayList<>(Arrays.asList(card(7) + "(公司)", card(8))));
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        ListView packages = recharge.findViewById(R.id.lv_packages);
        waitFor(() -> packages.getAdapter().getCount() == 3);
        recharge.findViewById(R.id.btn_pay).performClick();
        assertTrue(ShadowToast.showedToast("请选择充值套餐"));
        packages.setItemChecked(1, true);
        recharge.findViewById(R.id.btn_pay).performClick();
        waitFor(recharge::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recharge).getResultCode());

        OrderActivity orders = Robolectric.setupActivity(OrderActivity.class);
        ListView list = orders.findViewById(R.id.lv_order);
        waitForLaidOut(orders, () -> texts(list).contains(card(7)) && texts(list).contains(card(8)));
        String shown = texts(list);
        String month = new java.text.SimpleDateFormat("yyyy年MM月").format(new java.util.Date());
        // The current month's header, built with the same pattern, precedes card 8's row; the
        // orders show 未支付 (unpaid) and the 3G/¥30 package.
        assertTrue(shown, shown.indexOf(month) < shown.indexOf(card(8)) && shown.contains("未支付") && shown.contains("3G/¥30"));
        clickRow(list, card(7));
        Intent again = nextActivity(orders);
        // The order's card comes back as the bare ICCID, without the (公司) name it was recharged
        // with.
        assertEquals(Arrays.asList(card(7)), again.getStringArrayListExtra("card_list"));
        RechargeActivity second = Robolectric.buildActivity(RechargeActivity.class, again).setup().get();
        waitFor(() -> ((ListView) second.findViewById(R.id.lv_packages)).getAdapter().getCount() == 3);
        ((ListView) second.findViewById(R.id.lv_packages)).setItemChecked(0, true);
        second.findViewById(R.id.btn_pay).performClick();
        waitFor(second::isFinishing);
        shadowOf(orders).receiveResult(again, shadowOf(second).getResultCode(), null);
        // The adapter holds three rows besides the orders (2 + 1); three orders so far, two from
        // the first recharge and one for card 7, give 6.
        waitFor(() -> list.getAdapter().getCount() == 2 + 1 + 3);

        HashMap<String, Object> params = new HashMap<>();
        // Eight orders in one request, bringing the account to 11.
        params.put("iccid", card(9) + "," + card(10) + "," + card(11) + "," + card(12) + "," + card(13) + "," + card(14) + "," + card(5) + "," + card(6));
        params.put("item_id", 1);
        post("/v1/fluxes/orders/create", params);
        OrderActivity paged = Robolectric.setupActivity(OrderActivity.class);
        ListView pagedList = paged.findViewById(R.id.lv_order);
        // The first page shows 10 of the 11 orders: 3 + 10.
        waitFor(() -> pagedList.getAdapter() != null && pagedList.getAdapter().getCount() == 2 + 1 + 10);
        layout(paged);
        String token = HttpClientUtil.getToken();
        // With a bad token, the load-more request fails with the toast below; the saved token is
        // then put back, and the same click loads the eleventh order, 3 + 11.
        HttpClientUtil.getInstance(app).setToken("expired");
        pagedList.getChildAt(pagedList.getChildCount() - 1).performClick();
        waitForToast("抱歉，无法获取数据");
        HttpClientUtil.getInstance(app).setToken(token);
        pagedList.getChildAt(pagedList.getChildCount() - 1).performClick();
        waitFor(() -> pagedList.getAdapter().getCount() == 2 + 1 + 11);
    }
}
