/*
 * Shows a splash layout, configures analytics reporting, and one second after each resume sends
 * the user to the next screen. onResume schedules the network check and onPause cancels it. If
 * Wi-Fi or mobile data is up, the user goes to MainActivity when a saved token exists and to
 * MainLoginActivity otherwise. When offline, a notice is shown instead, and its callback opens
 * MainActivity.
 */
package com.app.chonglangbao.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.app.chonglangbao.R;
import com.app.chonglangbao.ui.MyCustomDialog;
import com.app.chonglangbao.utils.AppUtil;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;

public class SplashActivity extends HeaderPanelActivity {
	private final static String TAG = "SplashActivity";
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Debug logging is switched on before the mode is known, and initMTAConfig then sets it
		// according to the build flag.
		StatConfig.setDebugEnable(true);
		// A debuggable build takes the debug branch of initMTAConfig: reports go out instantly and
		// are stored under the "test" preferences name. A release build takes the other branch.
		initMTAConfig((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ly_splash);
	}
	
	// 初始化mta配置
	private void initMTAConfig(boolean isDebugMode) {
		Log.d(TAG, "isDebugMode:" + isDebugMode);
		if (isDebugMode) {
			StatConfig.setDebugEnable(true);
			// 信息敏感的类容可用setMTAPreferencesFileName来代替默认文件名MTA_PREFERENCE进行存储
			StatConfig.setMTAPreferencesFileName("test");
			// 调试时，使用实时发送
			StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);
		} else {
			StatConfig.setDebugEnable(false);
			// 根据情况，决定是否开启MTA对app未捕获异常的捕获
			StatConfig.setAutoExceptionCaught(true);
			// 根据情况，选择发送策略
			StatConfig.setStatSendStrategy(StatReportStrategy.PERIOD);
			// 每隔1分钟发送一次
			StatConfig.setSendPeriodMinutes(1);
		}
	}
	
	private void goto_chonglangbao()
	{
		ConnectivityManager con = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// 设备可能没有对应的网络类型（如无SIM卡的平板），此时返回null
		NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
		boolean internet = mobileInfo != null && mobileInfo.isConnectedOrConnecting();

		// Both flags are already computed, so the plain | only combines them. A connection that is
		// still being set up counts as online.
		if (wifi | internet) {
			gotoMainLogin();
		} else {
			MyCustomDialog dialog = new MyCustomDialog(SplashActivity.this, true,"提示",
					"亲，网络连接了么？", new MyCustomDialog.OnCustomDialogListener() {
						@Override
						public void back(boolean ok, String ss) {
							// The callback ignores ok, so any answer opens MainActivity and closes
							// the splash without the token check that gotoMainLogin does.
							startActivity(new Intent(SplashActivity.this, MainActivity.class).setFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP));;
							SplashActivity.this.finish();
						}
					});
			dialog.show();
		}
	}
	
	public void gotoMainLogin()
	{
		String token = AppUtil.getPreferences(SplashActivity.this).getString("token", "");
		// A missing token falls back to the empty default and routes to MainLoginActivity. Any
		// non-empty stored token is taken as logged in without further checks.
		if (!token.equals("") && !TextUtils.isEmpty(token)) {
			// CLEAR_TOP removes activities above an existing MainActivity instance in the task, if
			// there is one.
			startActivity(new Intent(this, MainActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}
		else{
			startActivity(new Intent().setClass(SplashActivity.this,MainLoginActivity.class));
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This runs on every resume, so coming back to the splash waits another 1000 ms and checks
		// the network again. onPause drops a wait that has not run yet.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
                goto_chonglangbao();
			}
		}, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A null token removes every runnable and message posted to this handler, not just a
		// single one.
		handler.removeCallbacksAndMessages(null);
	}

}
