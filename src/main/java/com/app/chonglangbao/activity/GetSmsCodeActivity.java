/*
 * Requests an SMS verification code for a phone number, then checks the code and either registers
 * a new account or resets the password, depending on the static isRegister flag. getSmsCode and
 * doNext take a View, the usual signature for click handlers. doNext chains two requests:
 * checkVerification first, then registerUser or resetPsw through one shared callback. One loading
 * dialog spans the whole chain. On success it backs up the credentials, opens LoginActivity with
 * phone and password extras, and finishes this screen.
 */
package com.app.chonglangbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.chonglangbao.R;
import com.app.chonglangbao.UserManager;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.ui.EditDelText;
import com.app.chonglangbao.ui.HeaderPanel;
import com.app.chonglangbao.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSmsCodeActivity extends HeaderPanelActivity {

	/**
	 * Static, so one value is shared by every instance and must be set before this activity is
	 * created. It is read again at each use in initViews, getSmsCode and doNext, so changing it
	 * mid-flow changes the later branches.
	 */
	static boolean isRegister = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ly_get_authcode);
		initViews();
	}

	private void initViews() {
		HeaderPanel tvHeaderPanel = (HeaderPanel) this
				.findViewById(R.id.headerPanel);

		
		Button btFindPSW = (Button) this.findViewById(R.id.btn_next);
		TextView tvNewPSW = (TextView) this.findViewById(R.id.tv_new_psd);
		// Only the password-reset case replaces the texts; when isRegister is true, the layout's
		// own texts stay.
		if (!isRegister) {
			tvNewPSW.setText(this.getString(R.string.tv_new_psw));
			tvHeaderPanel.setTitle(this.getString(R.string.tv_find_psw));
			btFindPSW.setText(this.getString(R.string.bt_find_psw));
		}
	}

	public void getSmsCode(View v) {
		EditDelText phone = (EditDelText) findViewById(R.id.edit_phone);

		// Only emptiness is checked here; the number's format is left to the server.
		if (TextUtils.isEmpty(phone.getText())) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else {
			final Dialog progressDialog = createLoadingDialog(null);
			progressDialog.show();
			UserManager.getUserManager(this).getVerification(
					phone.getText().toString(), isRegister, this,
					new JsonCallBack() {

						@Override
						public void onJSONResponse(boolean isSuccess,
								JSONObject response, Throwable error) {
							// Dismissed first, so the dialog closes on success and on failure
							// alike.
							progressDialog.dismiss();
							if (isSuccess) {
								AppUtil.showTst(GetSmsCodeActivity.this,
										"短信验证码已经发送，请注意查收");
							} else {
								try {
									// If the response has no "message" field, the JSONException is
									// only printed and the user sees no message.
									String msg = response.getString("message");
									AppUtil.showTst(GetSmsCodeActivity.this,
											msg);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}

	}

	public void doNext(View v) {
		final EditDelText code = (EditDelText) findViewById(R.id.edit_authcode);
		final EditDelText psw = (EditDelText) findViewById(R.id.edit_psd);

		// Checks run in order: code present, then password length from 6 to 16 inclusive. For
		// example, 0 characters shows the enter-password prompt, 5 shows the length error, and 16
		// is accepted.
		if (TextUtils.isEmpty(code.getText())) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else {
			final String pswValue = psw.getText().toString();
			int length = pswValue.length();
			if (length >= 6 && length <= 16) {
				EditDelText phone = (EditDelText) findViewById(R.id.edit_phone);
				final String mobile = phone.getText().toString();
				final String validate = code.getText().toString();
				// This dialog stays open across both requests; it is dismissed either on
				// verification failure or in the second callback.
				final Dialog progress = createLoadingDialog(null);
				progress.show();
				UserManager.getUserManager(this).checkVerification(mobile,
						validate, this, new JsonCallBack() {

							@Override
							public void onJSONResponse(boolean isSuccess,
									JSONObject response, Throwable error) {
								if (isSuccess) {

									// Handles the second step for both registration and reset;
									// only the success toast and the "is_new" extra differ.
									JsonCallBack callBack = new JsonCallBack() {

										@Override
										public void onJSONResponse(
												boolean isSuccess,
												JSONObject response,
												Throwable error) {
											progress.dismiss();
											if (isSuccess) {
												if (isRegister) {
													AppUtil.showTst(
															GetSmsCodeActivity.this,
															"恭喜，注册成功");
												} else {
													AppUtil.showTst(
															GetSmsCodeActivity.this,
															"恭喜，密码变更成功");
												}
												// The mobile is stored here; mobile and password
												// are passed to LoginActivity. "is_new" is set
												// only after a registration.
												UserManager.backUp(
														GetSmsCodeActivity.this,
														mobile, pswValue);
												Intent i = new Intent(
														GetSmsCodeActivity.this,
														LoginActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("phone",
														mobile);
												bundle.putString("password",
														pswValue);
												if (isRegister) {
													bundle.putBoolean("is_new",
															true);
												}
												i.putExtras(bundle);
												startActivity(i);
												// Finishing here removes this screen from the back
												// stack once LoginActivity is shown.
												finish();
											} else {
												try {
													String result = response
															.getString("message");
													AppUtil.showTst(
															GetSmsCodeActivity.this,
															result);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
									};
									if (isRegister) {
										UserManager.getUserManager(
												GetSmsCodeActivity.this)
												.registerUser(mobile, validate,
														pswValue,
														GetSmsCodeActivity.this,
														callBack);
									} else {
										UserManager.getUserManager(
												GetSmsCodeActivity.this)
												.resetPsw(mobile, validate,
														pswValue,
														GetSmsCodeActivity.this,
														callBack);
									}
								} else {
									// The text is fixed; any server message in the response is not
									// shown.
									progress.dismiss();
									AppUtil.showTst(GetSmsCodeActivity.this,
											"亲，验证码错误");
								}
							}
						});
			} else if (length == 0) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "亲，您的密码长度不符合要求",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any RESULT_OK returned to this screen closes it.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
