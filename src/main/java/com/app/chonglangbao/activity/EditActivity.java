/*
 * One screen edits either the nickname or the password, chosen by the "type" extra. The title
 * bar's right button triggers the save. The password path sends the old and new password through
 * UserManager.modifyUserPsw and backs up the new credentials on success. The nickname path sends
 * the value through updateUserInfo, patches the cached User in place and returns result 1 to the
 * caller.
 */
package com.app.chonglangbao.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.app.chonglangbao.R;
import com.app.chonglangbao.UserManager;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.utils.AppUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改昵称或密码
 */
public class EditActivity extends HeaderPanelActivity {
    /**
     * Either UserInfoEditActivity.MODIFY_PSW or MODIFY_NAME. Any value other than MODIFY_PSW is
     * treated as a nickname edit.
     */
    private int type;
    private EditText mValue;
    /**
     * Filled in only for a password edit; the nickname layout keeps it hidden.
     */
    private EditText mNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_edit);
        // With no extra, the screen falls back to nickname editing.
        type = getIntent().getIntExtra("type", UserInfoEditActivity.MODIFY_NAME);
        mValue = (EditText) findViewById(R.id.edit_value);
        mNew = (EditText) findViewById(R.id.edit_new);
        if (type == UserInfoEditActivity.MODIFY_PSW) {
            mHeaderPanel.setTitle("修改密码");
            mValue.setHint("原密码");
            mNew.setVisibility(View.VISIBLE);
        } else {
            mHeaderPanel.setTitle("修改昵称");
            mValue.setHint("昵称");
            // Prefills the current nickname only when a user is cached, so the field is empty for
            // a signed-out state.
            if (UserManager.getUserManager(this).getUser() != null) {
                mValue.setText(UserManager.getUserManager(this).getUser().nickname);
            }
        }
    }

    @Override
    protected void clickHeaderPanelRight() {
        final String value = mValue.getText().toString().trim();
        final String newPsw = mNew.getText().toString().trim();
        // The new password is required only in password mode, for example an old password with a
        // blank new one is rejected here.
        if (TextUtils.isEmpty(value) || (type == UserInfoEditActivity.MODIFY_PSW && TextUtils.isEmpty(newPsw))) {
            AppUtil.showTst(this, "内容不能为空");
            return;
        }
        final UserManager manager = UserManager.getUserManager(this);
        HashMap<String, Object> map = new HashMap<>();
        if (type == UserInfoEditActivity.MODIFY_PSW) {
            map.put("password", value);
            map.put("new_password", newPsw);
            manager.modifyUserPsw(this, map, new JsonCallBack() {
                @Override
                public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable error) {
                    if (isSuccess) {
                        // Stores the mobile with the new password so saved credentials stay in
                        // step with the server. The code assumes getUser() is non-null here.
                        UserManager.backUp(EditActivity.this, manager.getUser().mobile, newPsw);
                        AppUtil.showTst(EditActivity.this, "密码修改成功");
                        finish();
                    } else {
                        // Shows the server's "message" when the reply has a body, and a generic
                        // failure text otherwise.
                        AppUtil.showTst(EditActivity.this, response == null ? "密码修改失败" : response.optString("message"));
                    }
                }
            });
        } else {
            map.put("nickname", value);
            manager.updateUserInfo(this, map, new JsonCallBack() {
                @Override
                public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable error) {
                    if (isSuccess) {
                        // Updates the cached User directly, so screens reading getUser() see the
                        // new nickname without a reload.
                        manager.getUser().nickname = value;
                        // Result code 1 tells the opening screen the nickname changed.
                        setResult(1);
                        finish();
                    } else {
                        AppUtil.showTst(EditActivity.this, "昵称修改失败");
                    }
                }
            });
        }
    }
}
