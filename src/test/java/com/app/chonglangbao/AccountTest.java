/*
 * End-to-end account tests that click through the app's screens against ClbServer. They cover
 * phone login with wrong and right passwords, an unreadable or stopped server, and WeChat login.
 * They also cover SMS registration, password reset, refused auto-login, expired tokens, and
 * profile edits that end in logout. Each test starts from the cleared state that AppTestBase sets
 * up, so every test registers its own phone number. Later steps in a method depend on earlier
 * ones; for example, the SMS code is read from the server only after it was requested.
 */
package com.app.chonglangbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.app.chonglangbao.activity.EditActivity;
import com.app.chonglangbao.activity.GetSmsCodeActivity;
import com.app.chonglangbao.activity.LoginActivity;
import com.app.chonglangbao.activity.MainActivity;
import com.app.chonglangbao.activity.MainLoginActivity;
import com.app.chonglangbao.activity.UserInfoEditActivity;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    /**
     * Sets text straight on the view found by id; a view that is not an EditText fails with
     * ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void loginOpensMainWithUserInMenu() throws Exception {
        // Registering and then logging out leaves an account on the server, while the login screen
        // starts with no user in memory.
        registerAndLogin("13800000001", "secret1");
        UserManager.getUserManager(app).logout();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The toast is asserted without waiting, so the empty-mobile check must run synchronously
        // inside the click.
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(ShadowToast.showedToast("请输入手机号码"));
        type(login, R.id.edit_mobile, "13800000001");
        type(login, R.id.edit_password, "wrong1");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password is rejected by the server, so this toast arrives only after a round
        // trip and has to be waited for.
        waitForToast("手机号或密码错误");
        type(login, R.id.edit_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        // A successful login finishes the login screen and starts MainActivity.
        waitFor(login::isFinishing);
        Intent next = nextActivity(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking keeps only NEW_TASK and CLEAR_TASK, so both must be set, and any other flags on
        // the intent do not affect the check.
        assertEquals(newTask, next.getFlags() & newTask);
        // MainActivity is started with the very intent login produced, and its side menu must come
        // to show the phone number as nickname.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> texts(main.findViewById(R.id.txt_nickname)).contains("13800000001"));
    }

    @Test
    public void loginTellsOfAServerThatCannotBeRead() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.edit_mobile, "13800000001");
        type(login, R.id.edit_password, "secret1");
        // The base now ends in an image path and a question mark, so the reply cannot be read as
        // an API answer. The app must show the same network toast that it shows when the server is
        // down.
        System.setProperty("clb.server", server.getBase() + "/images/default.png?");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("网络连接超时，请确认网络后重试...");

        // Reset so the second wait cannot pass on the toast left from the first attempt.
        ShadowToast.reset();
        // With the server stopped, the connection itself fails, and the same toast is still
        // expected.
        server.stop();
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("网络连接超时，请确认网络后重试...");
    }

    @Test
    public void weChatLoginOpensMainAndLocksPassword() throws Exception {
        MainLoginActivity entry = Robolectric.setupActivity(MainLoginActivity.class);
        // The WeChat button finishes the entry screen and passes loginType WX on to MainActivity.
        entry.findViewById(R.id.btn_wx_login).performClick();
        waitFor(entry::isFinishing);
        Intent next = nextActivity(entry);
        assertEquals("WX", next.getStringExtra("loginType"));
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // Waits until MainActivity has shown a dialog. The profile screen must then mark the
        // password row as not changeable for a WeChat user.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        UserInfoEditActivity profile = Robolectric.setupActivity(UserInfoEditActivity.class);
        assertTrue(texts(profile.findViewById(R.id.rl_psw)).contains("不可修改"));

        // After the simulated restart only preferences remain, so MainActivity must log in again
        // from the saved token. The nickname then shows the unset text, the client's token equals
        // the saved one, and a card list request returns code 0.
        restartProcess();
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> texts(again.findViewById(R.id.txt_nickname)).contains("未设置"));
        assertEquals(AppUtil.getPreferences(app).getString("token", ""), HttpClientUtil.getToken());
        assertEquals(0, post("/v1/cards/users", new HashMap<>()).optInt("code"));
    }

    @Test
    public void registerWithSmsCodeThenLoginShowsNewUserDialog() throws Exception {
        MainLoginActivity entry = Robolectric.setupActivity(MainLoginActivity.class);
        entry.findViewById(R.id.btn_register).performClick();
        // GetSmsCodeActivity is built from the intent that the register button started.
        GetSmsCodeActivity sms = Robolectric.buildActivity(GetSmsCodeActivity.class, nextActivity(entry)).setup().get();
        type(sms, R.id.edit_phone, "13800000002");
        sms.getSmsCode(null);
        waitForToast("短信验证码已经发送，请注意查收");
        // Chooses a code that surely differs from the one sent: 111111 if the server sent 000000,
        // and 000000 otherwise.
        type(sms, R.id.edit_authcode, "000000".equals(server.smsCode("13800000002")) ? "111111" : "000000");
        type(sms, R.id.edit_psd, "secret2");
        sms.doNext(null);
        waitForToast("亲，验证码错误");
        // The real code from the server completes registration, which opens LoginActivity with the
        // mobile already filled in.
        type(sms, R.id.edit_authcode, server.smsCode("13800000002"));
        sms.doNext(null);
        waitFor(sms::isFinishing);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextActivity(sms)).setup().get();
        assertEquals("13800000002", ((EditText) login.findViewById(R.id.edit_mobile)).getText().toString());
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        Robolectric.buildActivity(MainActivity.class, nextActivity(login)).setup();
        // The first login of a new account must show the new-user offer dialog in MainActivity.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("新户优惠"));
    }

    @Test
    public void resetPasswordWithSmsCode() throws Exception {
        registerAndLogin("13800000003", "secret3");
        // Opened directly rather than from the register button, the same SMS screen must change
        // the password of an existing account.
        GetSmsCodeActivity sms = Robolectric.setupActivity(GetSmsCodeActivity.class);
        type(sms, R.id.edit_phone, "13800000003");
        sms.getSmsCode(null);
        waitForToast("短信验证码已经发送，请注意查收");
        type(sms, R.id.edit_authcode, server.smsCode("13800000003"));
        type(sms, R.id.edit_psd, "newsecret3");
        sms.doNext(null);
        waitForToast("恭喜，密码变更成功");
        // Logging in with the new password proves that the change reached the server.
        UserManager.getUserManager(app).newLogin(app, "13800000003", "newsecret3", null);
        waitFor(UserManager.getUserManager(app)::isLogin);
    }

    @Test
    public void refusedAutoLoginLeadsToLoginEntry() throws Exception {
        // Only a token is saved, with no user in memory. MainActivity's attempt with that token
        // must end in the login-expired dialog, and the dialog's OK must lead to
        // MainLoginActivity.
        UserManager.backupToken(app, "expired");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("登录失效"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(MainLoginActivity.class.getName(), nextActivity(main).getComponent().getClassName());
    }

    @Test
    public void expiredTokenClearsLogin() throws Exception {
        registerAndLogin("13800000004", "secret4");
        // The client's token is replaced after a real login, so the next request goes out with a
        // token the server rejects.
        HttpClientUtil.getInstance(app).setToken("expired");
        JSONObject answer = post("/v1/users/show", new HashMap<>());
        // The reply must carry 31101, and receiving it must clear the user in memory and empty the
        // saved token.
        assertEquals(31101, answer.getInt("code"));
        assertFalse(UserManager.getUserManager(app).isLogin());
        assertNull(UserManager.getUserManager(app).getUser());
        assertEquals("", AppUtil.getPreferences(app).getString("token", ""));

        // An empty file is enough, because only the reply matters: the portrait upload must also
        // come back with 31101.
        File picture = new File(app.getCacheDir(), "upload.jpg");
        new FileOutputStream(picture).close();
        final JSONObject[] upload = new JSONObject[1];
        // The JSON goes into a one-element array because a lambda can only capture effectively
        // final locals.
        UserManager.getUserManager(app).uploadUserPortrait(picture, app, (ok, json, e) -> upload[0] = json);
        waitFor(() -> upload[0] != null);
        assertEquals(31101, upload[0].getInt("code"));
    }

    @Test
    public void profileNicknamePasswordAvatarAndLogout() throws Exception {
        registerAndLogin("13800000005", "secret5");
        UserInfoEditActivity profile = Robolectric.setupActivity(UserInfoEditActivity.class);
        // Tapping the name row opens EditActivity, whose save finishes with result code 1.
        // Robolectric does not pass results between separately built activities, so the result is
        // handed back with receiveResult.
        profile.itemClick(profile.findViewById(R.id.rl_name));
        Intent edit = nextActivity(profile);
        EditActivity nick = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        type(nick, R.id.edit_value, "小明");
        clickRight(nick);
        waitFor(nick::isFinishing);
        assertEquals(1, shadowOf(nick).getResultCode());
        shadowOf(profile).receiveResult(edit, 1, null);
        assertTrue(texts(profile.findViewById(R.id.rl_name)).contains("小明"));

        profile.itemClick(profile.findViewById(R.id.rl_psw));
        EditActivity psw = Robolectric.buildActivity(EditActivity.class, nextActivity(profile)).setup().get();
        type(psw, R.id.edit_value, "secret5");
        type(psw, R.id.edit_new, "secret55");
        clickRight(psw);
        waitFor(psw::isFinishing);
        // After the password change, no pwd key may remain in preferences.
        assertFalse(AppUtil.getPreferences(app).contains("pwd"));

        // In the avatar flow, the pick intent gets back a real 300×300 JPEG. The profile then
        // starts CropImageActivity, and the crop result is handed back so the profile uploads it.
        profile.itemClick(profile.findViewById(R.id.rl_icon));
        Intent pick = nextActivity(profile);
        File picked = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = nextActivity(profile);
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // Done is clicked again on every poll until the cropper is finishing, so the test does not
        // depend on when the cropper becomes ready.
        waitFor(() -> cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick() && cropper.isFinishing());
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitForToast(app.getString(R.string.user_portrait_uploadi_success));
        // The new avatar must be a URL under the server's images path.
        assertTrue(UserManager.getUserManager(app).getUser().avatar.startsWith(server.getBase() + "/images/"));

        profile.findViewById(R.id.btn_logout).performClick();
        // Confirming logout must open MainLoginActivity and clear acc and token. Pressing back on
        // that entry screen then finishes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Intent entry = nextActivity(profile);
        assertEquals(MainLoginActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("", AppUtil.getPreferences(app).getString("acc", ""));
        assertEquals("", AppUtil.getPreferences(app).getString("token", ""));
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class, entry).setup().get();
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
