/*
 * Robolectric tests of three screens: the feedback form, which posts the ticked items and text to
 * the test server, the about screen's name and version, and the main screen's market link and
 * points notice. Feedback is first sent to a failing address, then to the server.
 */
package com.app.chonglangbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.app.chonglangbao.activity.AboutActivity;
import com.app.chonglangbao.activity.CustomerServiceActivity;
import com.app.chonglangbao.activity.CustomerSuggestDetailActivity;
import com.app.chonglangbao.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServiceTest extends AppTestBase {

    @Test
    public void feedbackSendsTickedItemsAndText() throws Exception {
        CustomerServiceActivity service = Robolectric.setupActivity(CustomerServiceActivity.class);
        service.findViewById(R.id.btn_suggest).performClick();
        CustomerSuggestDetailActivity form = Robolectric.buildActivity(CustomerSuggestDetailActivity.class,
                nextActivity(service)).setup().get();
        ListView list = form.findViewById(R.id.lv);
        // The form shows four items once loaded; submitting with none ticked and no text only
        // gives a toast.
        waitFor(() -> list.getAdapter().getCount() == 4);
        form.findViewById(R.id.btn_select).performClick();
        assertTrue(ShadowToast.showedToast("亲,您还未给予任何建议哟..."));
        // Ticks the first and third items, positions 0 and 2, which reach the server as ids 1 and
        // 3.
        for (int position : new int[]{0, 2}) {
            list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        }
        ((EditText) form.findViewById(R.id.et)).setText("晚上网速慢");
        // Points clb.server at a static image with a trailing ?, so whatever path the app appends
        // becomes a query and no valid reply comes back; the form shows the failure toast, closes
        // its dialog and stays open.
        System.setProperty("clb.server", server.getBase() + "/images/default.png?");
        form.findViewById(R.id.btn_select).performClick();
        waitForToast("提交失败，感谢您的支持...");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Restoring the address lets the same submission succeed and close the form.
        System.setProperty("clb.server", server.getBase());
        form.findViewById(R.id.btn_select).performClick();
        waitFor(form::isFinishing);
        assertTrue(ShadowToast.showedToast("恭喜提交成功，感谢您的支持..."));
        assertEquals("1,3", server.lastFeedback().getString("id"));
        assertEquals("晚上网速慢", server.lastFeedback().getString("content"));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        String shown = texts(about.findViewById(R.id.txt_version).getRootView());
        assertTrue(shown, shown.contains(app.getString(R.string.app_name)) && shown.contains("版本：1.0"));
    }

    @Test
    public void marketLinkAndPointsNotice() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tv_market).performClick();
        Intent market = nextActivity(main);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        main.findViewById(R.id.tv_point).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("积分模块"));
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.tv_integral).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("积分模块"));
    }
}
