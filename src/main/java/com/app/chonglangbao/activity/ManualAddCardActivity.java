/*
 * Binds a card to the logged-in user, either by typed card number or through the barcode scanner.
 * Mode comes from the "mode" intent extra and defaults to Scan. switchMode sets the button label,
 * the title and the input's visibility. In Manual mode, addCard validates the number, binds it
 * through CLBManager and opens RechargeActivity with it as the single entry of "card_list". A
 * scanner result is handled in onActivityResult: the returned intent is started as-is and this
 * screen finishes.
 */
package com.app.chonglangbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.UserManager;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.utils.AppUtil;
import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualAddCardActivity extends HeaderPanelActivity {

	public static final String EXT_MODE = "mode";
	public static final int Scan = 1, Manual = 2;
	/**
	 * switchAdd moves this from Scan to Manual; nothing here sets it back to Scan.
	 */
	private int mode = Scan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mode = getIntent().getIntExtra(EXT_MODE, Scan);

		setContentView(R.layout.ly_mamual_addcard);
		switchMode();
	}

	private void switchMode() {
		Button btn = (Button) findViewById(R.id.btn_add);
		if (mode == Scan) {
			btn.setText("扫一扫");
			mHeaderPanel.setTitle("扫描添加");
			findViewById(R.id.edit_cardNum).setVisibility(View.GONE);
			setupSwitchBtnText("没有条形码? ", "手动输入");

		} else {
			btn.setText("确认");
			findViewById(R.id.edit_cardNum).setVisibility(View.VISIBLE);
			mHeaderPanel.setTitle("手动添加");
			setupSwitchBtnText("太麻烦了? ", "试试扫一扫");
		}

	}

	protected void setupSwitchBtnText(String string1, String string2) {
		Button btn = (Button) findViewById(R.id.btn_gotoScan);
		btn.setText(string2);

	}

	public void addCard(View v) {
		if (mode == Manual) {
			final EditText input = (EditText) findViewById(R.id.edit_cardNum);
			// Login is checked only after the field is known to be non-empty, so an empty field
			// shows its own message first.
			if (TextUtils.isEmpty(input.getText())) {
				Toast.makeText(this, "卡号不能为空", Toast.LENGTH_SHORT).show();
			} else if (UserManager.getUserManager(this).isLogin()) {
				String result = input.getText().toString();
				// A 20-character input is cut to its first 19 characters, so 20 digits become 19.
				// Any other length is passed on unchanged.
				if (result.length() == 20)
					result = result.substring(0, 19);
				final Dialog dialog = createLoadingDialog(null);
				dialog.show();
				// Copied into a final variable so the callback can read the possibly shortened
				// number.
				final String finalResult = result;
				CLBManager.instance(this).bindIccid(this, result, null,
						new JsonCallBack() {
							@Override
							public void onJSONResponse(boolean isSuccess,
									JSONObject response, Throwable error) {
								dialog.dismiss();
								if (isSuccess) {
									Intent i = new Intent(
											ManualAddCardActivity.this,
											RechargeActivity.class);
									Bundle bundle = new Bundle();
									ArrayList<String> list = new ArrayList<String>();
									list.add(finalResult);
									bundle.putStringArrayList(
											"card_list", list);
									i.putExtras(bundle);
									startActivity(i);
									finish();
								} else {
									try {
										String result = response
												.getString("code");
										// Code "21304" gets its own message and returns early. Any
										// other code, or a response without "code", falls through
										// to the generic failure message.
										if (result.equals("21304")) {
											AppUtil.showTst(
													ManualAddCardActivity.this,
													"无效的ICCID.请核实...");
											return;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									AppUtil.showTst(ManualAddCardActivity.this,
											"抱歉查询信息失败!");
								}
							}
						});
			} else {
				AppUtil.showTst(this, "请确保已完成登录！");
			}
		} else {
			// In Scan mode the button opens the scanner with request 1, as switchAdd does in
			// Manual mode.
			startActivityForResult(new Intent(this, CaptureActivity.class),1);
		}

	}

	public void switchAdd(View view) {
		// In Scan mode the button reads "手动输入" and switches to manual entry.
		if (mode == Scan) {
			mode = Manual;
			switchMode();
			return;
		}
		startActivityForResult(new Intent(this, CaptureActivity.class),1);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The scanner's result intent is launched directly, so its target activity is decided
            // by the scanner's result, not here.
            startActivity(data);
            finish();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the screen. Every other key returns false without reaching the superclass
        // handler.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return false;
    }
}
