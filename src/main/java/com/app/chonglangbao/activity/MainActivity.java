/*
 * Drives the app's home screen with a sliding side menu, switching between three states: no card
 * known, a box connected, or only a previously seen card. Connectivity and box broadcasts feed
 * updateUi, which posts a state code to mUiHandler. The matching display method builds the shared
 * card view and calls updateWifiInfo, which fetches card usage, updates the traffic dial and
 * raises low-traffic dialogs. While the screen is resumed and a box is connected, mUpdateHandler,
 * getBoxInfo and updateWifiInfo form a repeating poll that onPause cancels. Login state is
 * re-checked through UserManager.autoLogin at start and on each connectivity change, and the
 * side-menu header is refreshed by updateUser.
 */
package com.app.chonglangbao.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.chonglangbao.BackgroundService;
import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.HttpRequestManager;
import com.app.chonglangbao.MyPushIntentService;
import com.app.chonglangbao.R;
import com.app.chonglangbao.UserManager;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.model.User;
import com.app.chonglangbao.ui.CircleProgressView;
import com.app.chonglangbao.ui.HeaderPanel;
import com.app.chonglangbao.ui.MyCustomDialog;
import com.app.chonglangbao.ui.MyCustomDialog.OnCustomDialogListener;
import com.app.chonglangbao.ui.TitleAndValueView;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.app.chonglangbao.utils.StringUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.stat.StatService;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity implements SlidingMenu.CanvasTransformer, SlidingMenu.OnClosedListener {

	/**
	 * Set to "WX" only when onCreate receives that login type; because it is static, an earlier
	 * value survives a later launch that carries another type.
	 */
	public static String loginType;
	/**
	 * Last ICCID that was bound successfully; static, so it lasts across activity instances in the
	 * same process and starts empty.
	 */
	private static String oldICCID = "";
	/**
	 * When true, updateUser downloads the avatar; it turns false only after a download completes,
	 * so at most one download result is cached per onCreate.
	 */
	public static boolean isUpdate = true;
	/**
	 * Lets the no-traffic dialog show once; the exit confirmation sets it back to true.
	 */
	public static boolean isNoticeHaveNoTraffic = true;
	public static int REQUEST_LOGIN = 1;
	public static int REQUEST_LOGOUT = 2;

	/**
	 * Handles the box-change broadcast by refreshing the screen state, then, if a box is
	 * connected, binding its ICCID on the server.
	 */
	private BroadcastReceiver mNetWorkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateUi();
			CLBManager clb = CLBManager.instance(context);

			if (clb.isConnectBox()) {
				final String iccid = clb.getCurrentDeviceId();

				// Both branches bind when no ICCID has been bound yet or when the device differs
				// from the last bound one. oldICCID changes only on success, so a failed bind is
				// retried on the next broadcast.
				if (!oldICCID.equals("")) {
					if (!iccid.equals(oldICCID)) {
						CLBManager.bindIccid(MainActivity.this, clb.getCurrentDeviceId(), null, new JsonCallBack() {

							@Override
							public void onJSONResponse(boolean isComplete, JSONObject json, Throwable error) {
								if (isComplete) {
									AppUtil.showTst(MainActivity.this, "记录添加成功!");
									oldICCID = iccid;
								}
							}
						});
					}
				} else {
					CLBManager.bindIccid(MainActivity.this, clb.getCurrentDeviceId(), null, new JsonCallBack() {

						@Override
						public void onJSONResponse(boolean isComplete, JSONObject json, Throwable error) {
							if (isComplete) {
								AppUtil.showTst(MainActivity.this, "记录添加成功!");
								oldICCID = iccid;
							}
						}
					});
				}
			}

		}
	};
	/**
	 * A push message only refreshes card usage; it does not change the connected or not-connected
	 * state.
	 */
	private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateWifiInfo();
		}
	};
	View mConnectedView;
	View mNoConnectedView;

	private NetworkInfo netInfo;
	private ConnectivityManager mConnectivityManager;
	CircleProgressView mTrafficView;

	private HeaderPanel mHeaderPanel;
	PtrFrameLayout ptrFrame;
	ImageView userHeader;
	TextView nickName;
	/**
	 * Baseline byte count and the time it was taken, used by updateSpeedAndSignal to derive speed;
	 * zero means no baseline yet.
	 */
	long lastTraffic = 0;
	long lastTime = 0;
	/**
	 * Icons for the speed row; one index from 0 to 2 is picked at random on each speed update.
	 */
	int[] drawableRes = {R.mipmap.ic_upload, R.mipmap.ic_download, R.mipmap.ic_action};
	private DisplayImageOptions options;
	private String ssid;
	private TextView order;
	private TextView point;

	/**
	 * Set in onPause and cleared in onResume; updateWifiInfo checks it before scheduling the next
	 * poll.
	 */
	private boolean isPaused;
	/**
	 * Poll tick: it does work only while a box is connected. Otherwise the message is dropped and
	 * the loop ends until onResume or a refresh starts it again.
	 */
	Handler mUpdateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (CLBManager.instance(MainActivity.this).isConnectBox()) {
				getBoxInfo();
			}
		}
	};

	/**
	 * Switches the visible card view on the main thread, so updateUi can be called from receivers
	 * and network callbacks.
	 */
	Handler mUiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes: 0 shows the not-connected view, 1 the live box view, 2 the last-known-card
			// view.
			switch (msg.what) {
			case 0:
				displayNotConnectedUi();
				break;
			case 1:
				displayConnectedUi();
				break;
			case 2:
				displayConnectedPreferUi();
			default:
				break;
			}
		}
	};

	/**
	 * Any exception here, such as a missing header panel, is swallowed, and the header buttons are
	 * then left without click handlers.
	 */
	void initHeaderPanel() {
		try {

			mHeaderPanel = (HeaderPanel) findViewById(R.id.headerPanel);
			if (null != mHeaderPanel.getLeftView()) {
				mHeaderPanel.getLeftView().setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						getSlidingMenu().toggle();
					}
				});
			}

			if (null != mHeaderPanel.getRightView()) {
				mHeaderPanel.getRightView().setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// The right header button triggers the same path as a pull gesture, so it
						// runs onRefreshBegin below.
						ptrFrame.autoRefresh();
					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Unregisters the three receivers that onCreate registered. All three must stay paired with
	 * their registrations, or unregisterReceiver throws.
	 */
	@Override
	public void onDestroy() {
		// Asks the system to kill the background processes of the app's own package after the
		// receivers are released.
		unregisterReceiver(mNetWorkReceiver);
		unregisterReceiver(mPushReceiver);
		unregisterReceiver(myNetReceiver);
		((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses("com.app.chonglangbao");
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPush();
		// The update check runs unless the launching intent explicitly passes notifyUpdate as
		// false.
		if (getIntent().getBooleanExtra("notifyUpdate", true)) {
			UmengUpdateAgent.update(this);
		}
		try {
			if ("WX".equals(getIntent().getStringExtra("loginType"))) {
				loginType = "WX";
			}
		} catch (Exception e) {
			loginType = null;
		}

		//Traffic notice
		if(getTrafficNotice().equals("-1")){
			// getTrafficNotice returns "-1" only when no threshold was ever saved, so the default
			// of 50, with a zero time, is written once on first launch.
			CLBManager.saveNotice(this,"50",0L);
		}

		isUpdate = true;

		// Connectivity changes re-run auto login in myNetReceiver. This broadcast is sticky, so
		// registering usually delivers the current state right away.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(myNetReceiver, mFilter);

		// getSlideMenu assigns nickName and userHeader. It must run before beforeUpdateUser,
		// because updateUser writes to those views.
		setBehindContentView(getSlideMenu());
		setContentView(R.layout.activity_main);

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setFadeEnabled(false);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setBehindCanvasTransformer(this);
		sm.setOnClosedListener(this);
		// The box-change and push receivers are registered before the first UI pass, so a change
		// that arrives during setup still triggers a refresh.
		registerReceiver(mNetWorkReceiver, new IntentFilter("CLBBOX_CONNECTED_CHANGE"));
		registerReceiver(mPushReceiver, new IntentFilter("ACT_PUSH_MESSAGE_FROM_UMENG"));
		// Built before beforeUpdateUser because updateUser passes these options to every avatar
		// load; the placeholder face image covers loading, failure and empty URIs.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.mipmap.ic_face)
				.showImageForEmptyUri(R.mipmap.ic_face).showImageForEmptyUri(R.mipmap.ic_face)
				.showImageOnLoading(R.mipmap.ic_face).bitmapConfig(Bitmap.Config.ARGB_8888).build();
		initHeaderPanel();

		// ptrFrame must be set before any path reaches updateWifiInfo, which always calls
		// refreshComplete on it.
		ptrFrame = (PtrFrameLayout) findViewById(R.id.store_house_ptr_frame);
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return true;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Drops any pending poll tick first, so a manual refresh does not run alongside a
				// scheduled one. updateUi then restarts the cycle through the display methods.
				mUpdateHandler.removeCallbacksAndMessages(null);
				MainActivity.this.updateUi();
			}
		});

		// Order matters: the screen state and card checks come first, then the user header and
		// auto login, then the bottom link listeners.
		beforeUpdateUi();
		beforeUpdateUser();

		initListener();

		Properties prop = new Properties();
		User user = UserManager.getUserManager(this).getUser();

		// A null user throws inside the try and is swallowed, so the login statistics event is
		// simply skipped.
		try {
			if (String.valueOf(user.id) != null) {
				prop.setProperty("id", String.valueOf(user.id));
				// CustomEvent
				StatService.trackCustomKVEvent(this, "login", prop);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the stored user at once, then re-logs in. Success refreshes the header; failure forces
	 * a trip to the login screen and closes this activity.
	 */
	private void beforeUpdateUser() {
		updateUser();
		UserManager.getUserManager(this).autoLogin(this, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				updateUser();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				MyCustomDialog dialog = new MyCustomDialog(MainActivity.this, "登录失效", "当前登录失败，请重新登录",
						new OnCustomDialogListener() {

							@Override
							public void back(boolean flag, String str) {
								startActivity(new Intent().setClass(MainActivity.this, MainLoginActivity.class));
								finish();
							}
						});
				dialog.show();
			}
		});
	}

	/**
	 * 获取流量提醒设置的流量阈值
	 * @return
     */
	public String getTrafficNotice(){

		// Returns "-1" when the key was never written, which onCreate uses to detect first launch.
		SharedPreferences noticePreferences=getSharedPreferences("traffic_notice",Context.MODE_PRIVATE);
		String threshold_value=noticePreferences.getString("traffic_notice","-1");

		return threshold_value;
	}

	/**
	 * Both bottom links share one listener; gotoWebView dispatches on the view id.
	 */
	private void initListener() {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoWebView(v);
			}
		};

		findViewById(R.id.tv_market).setOnClickListener(listener);
		findViewById(R.id.tv_point).setOnClickListener(listener);
	}

	/**
	 * Enables push delivery and routes incoming messages to MyPushIntentService.
	 */
	private void initPush() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
	}

	@Override
	public void transformCanvas(Canvas canvas, float percentOpen) {
	}

	@Override
	public void onClosed() {
		transformCanvas(null, 0);
	}

	/**
	 * Reads ssid once per onCreate; later calls to updateUi reuse this value, so a card seen after
	 * start is not picked up without recreating the activity.
	 */
	void beforeUpdateUi() {
		CLBManager.instance(this);
		ssid = CLBManager.getSSID(this);
		final UserManager userManager = UserManager.getUserManager(this);
		// A first-time user gets the welcome dialog, and the special-card check is deferred until
		// it is dismissed, so the two dialogs never overlap.
		if (null != userManager.getUser() && userManager.getUser().is_new) {
			MyCustomDialog dialog = new MyCustomDialog(this, true, "新户优惠", "恭喜您,首次登陆获赠100积分",
					 new OnCustomDialogListener() {

						@Override
						public void back(boolean flag, String str) {
							userManager.getUser().is_new = false;
							if (CLBManager.instance(MainActivity.this).isConnectBox()) {
								checkSpecialCard(CLBManager.instance(MainActivity.this).getCurrentDeviceId());
							} else if (ssid != null && !ssid.equals("")) {
								checkSpecialCard(ssid);
							}
						}
					});
			dialog.setButtonText("我知道了", "");
			dialog.setTextColorFromLocation(10, 15, Color.RED);
			dialog.show();

		} else if (CLBManager.instance(this).isConnectBox() || (null != ssid && !ssid.equals(""))) {
			// With no box, the saved SSID is handed to CLBManager as the ICCID before the
			// special-card check.
			if (!CLBManager.instance(this).isConnectBox()) {
				CLBManager.instance(this).setICCID(ssid);
			}
			// Uses CLBManager.getSSID here even when a box is connected, unlike the new-user path,
			// which prefers the current device id.
			checkSpecialCard(CLBManager.getSSID(this));
		}
		updateUi();
	}

	/**
	 * Chooses the state from two inputs. Example: no box and an empty ssid gives 0; a connected
	 * box gives 1 whatever ssid holds; no box and ssid "X" gives 2.
	 */
	void updateUi() {
		if (!CLBManager.instance(this).isConnectBox() && (ssid == null || ssid.equals(""))) {
			mUiHandler.sendEmptyMessage(0);
		} else if (CLBManager.instance(this).isConnectBox()) {
			mUiHandler.sendEmptyMessage(1);
		} else {
			mUiHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * The stub can be inflated only once; afterwards findViewById no longer finds it, so the
	 * inflated view is kept and reused.
	 */
	void displayNotConnectedUi() {
		if (mConnectedView != null) {
			mConnectedView.setVisibility(View.GONE);
		}
		if (null == mNoConnectedView) {
			mNoConnectedView = ((ViewStub) findViewById(R.id.view_not_connected)).inflate();

			mNoConnectedView.findViewById(R.id.btn_manual_query).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(MainActivity.this, ManualAddCardActivity.class);
					intent.putExtra(ManualAddCardActivity.EXT_MODE, ManualAddCardActivity.Manual);
					startActivity(intent);
				}
			});
		}
		mNoConnectedView.setVisibility(View.VISIBLE);
	}

	/**
	 * mConnectedView is shared with displayConnectedPreferUi, and click listeners are attached
	 * only by whichever method inflates it first.
	 */
	void displayConnectedUi() {
		if (mNoConnectedView != null) {
			mNoConnectedView.setVisibility(View.GONE);
		}
		if (null == mConnectedView) {
			mConnectedView = ((ViewStub) findViewById(R.id.view_connected)).inflate();
			mTrafficView = (CircleProgressView) mConnectedView.findViewById(R.id.view_flow_used);
			mConnectedView.findViewById(R.id.btn_selected).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (TextUtils.isEmpty(CLBManager.instance(MainActivity.this).getCurrentDeviceId())) {
						AppUtil.showTst(MainActivity.this, "未取到卡ID");
					} else {
						Intent intent = new Intent(MainActivity.this, ManualAddCardActivity.class);
						intent.putExtra(ManualAddCardActivity.EXT_MODE, ManualAddCardActivity.Manual);
						startActivity(intent);
					}
				}
			});

			mConnectedView.findViewById(R.id.btn_recharge).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (TextUtils.isEmpty(CLBManager.instance(MainActivity.this).getCurrentDeviceId())) {
						AppUtil.showTst(MainActivity.this, "未取到卡ID");
					} else {
						startActivity(AppUtil.getRechargeIntent(MainActivity.this));
					}
				}
			});

			mConnectedView.findViewById(R.id.view_flow_used).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					startActivity(new Intent(MainActivity.this, FlowDetailActivity.class));
				}
			});

			mConnectedView.findViewById(R.id.info_parent).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					startActivity(new Intent(MainActivity.this, BoxSettingActivity.class));
				}
			});
		}

		// Shows the SSID the phone is joined to, as the system reports it.
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if (null != info) {
			TextView txtWifiName = (TextView) mConnectedView.findViewById(R.id.txt_wifi_name);
			txtWifiName.setText("已连接 " + info.getSSID());
		}

		mConnectedView.setVisibility(View.VISIBLE);

		// Undoes the last-card layout that displayConnectedPreferUi may have applied to the same
		// view.
		if (mConnectedView.findViewById(R.id.info_parent).getVisibility() == View.INVISIBLE) {
			mConnectedView.findViewById(R.id.info_parent).setVisibility(View.VISIBLE);
			mConnectedView.findViewById(R.id.tv_lastInfo).setVisibility(View.INVISIBLE);

		}
		// Starts a usage fetch, which also keeps the poll loop going while a box is connected.
		updateWifiInfo();
	}
	/**
	 * Shows the last known card while no box is connected.
	 */
	private void displayConnectedPreferUi(){
		if (mNoConnectedView != null) {
			mNoConnectedView.setVisibility(View.GONE);
		}
		// If this method inflates the view first, the card-id checks in these listeners use
		// CLBManager.getSSID, and info_parent gets no listener.
		if (null == mConnectedView) {
			mConnectedView = ((ViewStub) findViewById(R.id.view_connected)).inflate();
			mTrafficView = (CircleProgressView) mConnectedView.findViewById(R.id.view_flow_used);
			mConnectedView.findViewById(R.id.info_parent).setVisibility(View.INVISIBLE);
			mConnectedView.findViewById(R.id.tv_lastInfo).setVisibility(View.VISIBLE);
			mConnectedView.findViewById(R.id.btn_recharge).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (TextUtils.isEmpty(CLBManager.getSSID(MainActivity.this))) {
						AppUtil.showTst(MainActivity.this, "未取到卡ID");
					} else {
						startActivity(AppUtil.getRechargeIntent(MainActivity.this));
					}
				}
			});

			mConnectedView.findViewById(R.id.btn_selected).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (TextUtils.isEmpty(CLBManager.getSSID(MainActivity.this))) {
						AppUtil.showTst(MainActivity.this, "未取到卡ID");
					} else {
						Intent intent = new Intent(MainActivity.this, ManualAddCardActivity.class);
						intent.putExtra(ManualAddCardActivity.EXT_MODE, ManualAddCardActivity.Manual);
						startActivity(intent);
					}
				}
			});

			mConnectedView.findViewById(R.id.view_flow_used).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					startActivity(new Intent(MainActivity.this, FlowDetailActivity.class));
				}
			});
		}

		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if (null != info) {
			TextView txtWifiName = (TextView) mConnectedView.findViewById(R.id.txt_wifi_name);
			txtWifiName.setText("未连接");
		}

		mConnectedView.setVisibility(View.VISIBLE);

		// Hides the live box details but keeps their layout space, so displayConnectedUi can
		// restore them by switching visibility back.
		if (mConnectedView.findViewById(R.id.info_parent).getVisibility() == View.VISIBLE) {
			mConnectedView.findViewById(R.id.info_parent).setVisibility(View.INVISIBLE);
		}


		//Last connected device info
		TextView tx = (TextView)mConnectedView.findViewById(R.id.tv_lastInfo);
		tx.setVisibility(View.VISIBLE);
		// Appends the saved SSID to the label text, showing which card the usage figures belong
		// to.
		tx.setText(this.getString(R.string.last_connect_device_info) + CLBManager.getSSID(MainActivity.this));

		updateWifiInfo();

	}
	/**
	 * Asks the server whether this card qualifies for an offer. Only a complete response with
	 * special set to true shows the dialog, and confirming opens recharge for this same iccid.
	 */
	void checkSpecialCard(final String iccid) {
		CLBManager.checkIsSpecialCard(this, iccid, new JsonCallBack() {

			@Override
			public void onJSONResponse(boolean isComplete, JSONObject json, Throwable error) {
				if (isComplete) {
					if (json.optBoolean("special", false)) {

						MyCustomDialog dialog = new MyCustomDialog(MainActivity.this, "超值优惠", MainActivity.this
								.getResources().getString(R.string.new_action), new OnCustomDialogListener() {

									@Override
									public void back(boolean flag, String str) {
										if (flag) {
											startActivity(AppUtil.getRechargeIntent(MainActivity.this, iccid));
										}
									}
								});
						dialog.setButtonText("立即充值", "稍后再说");
						dialog.setTextContext(MainActivity.this.getResources().getString(R.string.new_action));
						dialog.setTextColorFromLocation(5, 12, Color.RED);
						dialog.setContextGravity(Gravity.LEFT);
						dialog.setTextContentSize(16);
						dialog.show();
					}
				}
			}
		});
	}

	/**
	 * Runs only after the connected view exists. It reads the box counters through CLBManager,
	 * then updates speed, signal and device count.
	 */
	void updateSpeedAndSignal() {
		if (mConnectedView != null) {
			long traffic = (long) (CLBManager.instance(this).getUploadFlow() + CLBManager.instance(this).getDownloadFlow());
			Log.i("ninedau", "traffic = " + traffic);
			// Speed is shown only when a baseline exists and the total has grown. Example: 500,000
			// more bytes over 2,000 ms gives 500,000 × 1000 / 2000 = 250,000 per second.
			if (lastTraffic > 0 && traffic > lastTraffic) {
				((TitleAndValueView) mConnectedView.findViewById(R.id.txt_speed)).setValue(StringUtil
						.trafficEndPrefix((traffic - lastTraffic) * 1000 / (System.currentTimeMillis() - lastTime))
						+ "/S");
				((TitleAndValueView) mConnectedView.findViewById(R.id.txt_speed))
				.setValueDrawable(drawableRes[new Random().nextInt(3)]);
			}
			// The baseline moves only when the total grows by more than 1000. Smaller gains build
			// up against the old time, so the speed is averaged over the longer span.
			if (traffic - lastTraffic > 1000) {
				lastTime = System.currentTimeMillis();
				lastTraffic = traffic;
			}
			CLBManager.instance(this)
			.getSignalIntensity((TitleAndValueView) mConnectedView.findViewById(R.id.txt_signal_intensity));
			((TitleAndValueView) mConnectedView.findViewById(R.id.txt_device_num))
			.setValue(CLBManager.instance(this).getConnectedDeviceNum());
		}
	}

	/**
	 * Called from both display methods, the poll and the push receiver; ptrFrame must already be
	 * set.
	 */
	void updateWifiInfo() {

		// With no current device id, no request is made and nothing is rescheduled, so the poll
		// loop stops here.
		if (TextUtils.isEmpty(CLBManager.instance(this).getCurrentDeviceId())) {
			ptrFrame.refreshComplete();
			return;
		}

		if (CLBManager.instance(this).isConnectBox()) {
			updateSpeedAndSignal();
		}

		HttpClientUtil client = HttpClientUtil.getInstance(this);
		HashMap<String, Object> map = new HashMap<>();

		map.put("iccid", CLBManager.instance(this).getCurrentDeviceId());

		client.post(HttpRequestManager.getWCURL("/v1/cards/used"), map, new JsonCallBack() {

			@Override
			public void onJSONResponse(boolean isComplete, JSONObject json, Throwable errMsg) {
				if (isComplete) {
					try {
						// Missing fields give NaN from optDouble. Example: total 1000 and used 250
						// leave 750, and the dial is set to 0.75 of MAX_PROGRESS. A total of zero
						// or less leaves the dial unchanged.
						double total_flux = json.optDouble("total_flux");
						double left_traffic = total_flux - json.optDouble("used_flux");

						if (total_flux > 0) {
							mTrafficView.setProgress((float) (left_traffic / total_flux * mTrafficView.MAX_PROGRESS));

						}
						CLBManager.instance(MainActivity.this).setLeftTraffic((long) left_traffic);

						// The value and its unit suffix come back as two parts. The suffix, the
						// last resutls[1].length() characters, is drawn at 40% size.
						String[] resutls = StringUtil.trafficWithEndPrefix((long) left_traffic);
						TextView _textview = (TextView) findViewById(R.id.txt_traffic);



						SpannableStringBuilder spannableBuilder =
								new SpannableStringBuilder(resutls[0] + resutls[1]);

						spannableBuilder.setSpan(new RelativeSizeSpan(0.4f), spannableBuilder.length() -
								resutls[1].length(),
								spannableBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						_textview.setText(spannableBuilder);

						//Monitor card traffic
						String threshold_value = CLBManager.getNoticeTraffic(MainActivity.this);

						// A threshold of "0" turns the check off. Otherwise the threshold is
						// compared with the remaining flux divided by 1,000,000. Example:
						// threshold 50 and 30,000,000 left gives 50 > 30, so a notice is due.
						if(!threshold_value.equals("0")) {
							double threshold_traffic = Double.valueOf(threshold_value);
							if (threshold_traffic > left_traffic / (1000 * 1000)) {
								long lastTime = CLBManager.getNoticeTrafficTime(MainActivity.this);

								// The low-traffic dialog repeats at most once every 10 minutes
								// (600,000 ms). The time is saved before the dialog is shown, so
								// polls that run meanwhile skip it.
								if (new Date().getTime() - lastTime > 1000 * 60 * 10) {
									MyCustomDialog dialog = new MyCustomDialog(MainActivity.this, "提示","您当前卡流量剩余" + StringUtil
											.trafficEndPrefix((long) left_traffic) + "，请及时充值...",
											new OnCustomDialogListener() {
										@Override
										public void back(boolean flag, String str) {
											if (flag) {
												startActivity(AppUtil.getRechargeIntent(MainActivity.this));
											}
										}
									});
									CLBManager.saveNoticeTime(MainActivity.this, new Date().getTime());
									dialog.setButtonText("立即充值", "稍后再说");
									dialog.show();
								}
							}
						}

					// The no-traffic dialog is separate from the threshold dialog and is gated
					// only by the static flag, which is cleared just before showing.
					if (left_traffic <= 0 && isNoticeHaveNoTraffic){
							MyCustomDialog dialog = new MyCustomDialog(MainActivity.this, "提示",
									MainActivity.this.getResources().getString(R.string
											.no_traffic),
									new OnCustomDialogListener() {

										@Override
										public void back(boolean flag, String str) {
											if (flag) {
												Intent wifiSettingsIntent = new Intent(android
														.provider.Settings.ACTION_WIFI_SETTINGS);
												MainActivity.this.startActivity(wifiSettingsIntent);
											}
										}
									});
							dialog.setButtonText("去设置", "稍后再说");
							dialog.setTextColorFromLocation(11, 14, Color.RED);
							dialog.setContextGravity(Gravity.LEFT);
							dialog.setTextContentSize(16);
							isNoticeHaveNoTraffic = false;
							dialog.show();
						}


					} catch (Exception e) {
						e.printStackTrace();
					}
					// Each response schedules the next poll unless the screen is paused: 5 s after
					// success, 10 s after failure. mUpdateHandler runs getBoxInfo only while a box
					// is connected, and getBoxInfo calls back into this method, which keeps the
					// loop going.
					if (!isPaused)
						mUpdateHandler.sendMessageDelayed(Message.obtain(), 5000L);
					ptrFrame.refreshComplete();
				} else {
					ptrFrame.refreshComplete();
					if (!isPaused)
						mUpdateHandler.sendMessageDelayed(Message.obtain(), 10000L);
				}
			}
		});

	}

	/**
	 * Inflates the side menu and stores the header views that updateUser fills in. Both the
	 * nickname row and the menu buttons start other screens.
	 */
	View getSlideMenu() {
		View menu = View.inflate(this, R.layout.ly_main_menu, null);
		userHeader = (ImageView) menu.findViewById(R.id.img_thumb);
		nickName = (TextView) menu.findViewById(R.id.txt_nickname);
		order = (TextView) menu.findViewById(R.id.tv_order);
		point = (TextView) menu.findViewById(R.id.tv_integral);
		// The points entry records a click event and shows a notice dialog; it does not open a
		// screen.
		point.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Properties prop = new Properties();
				prop.setProperty("name", "jifen_exchange");
				StatService.trackCustomKVEvent(MainActivity.this, "button_click", prop);
				MyCustomDialog dialog = new MyCustomDialog(MainActivity.this, true, "提示","积分模块，攻城狮玩命开发中...", new OnCustomDialogListener() {
					@Override
					public void back(boolean flag, String str) {

					}
				});
				dialog.setButtonText("我知道了", "");
				dialog.show();
			}



		});

		order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, OrderActivity.class));
			}
		});

		((View) nickName.getParent()).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!UserManager.getUserManager(view.getContext()).isLogin()) {
					startActivityForResult(new Intent(view.getContext(), UserInfoEditActivity.class), REQUEST_LOGIN);
				} else {
					startActivityForResult(new Intent(view.getContext(), UserInfoEditActivity.class), REQUEST_LOGIN);
				}
			}
		});
		
		// One listener serves all five menu buttons and dispatches on the view id; ids without a
		// match do nothing.
		OnClickListener menuClick = new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (view.getId() == R.id.btn_trafficcard_manager) {
					startActivity(new Intent(MainActivity.this, TrafficCardManagerActivity.class));
				} else if (view.getId() == R.id.btn_menu_setting) {
					// Wi-Fi settings are only reachable while the box is connected
					if (CLBManager.instance(view.getContext()).isConnectBox()) {
						if (!CLBManager.instance(view.getContext()).isConnectBox()) {
							AppUtil.showTst(view.getContext(), "已断开连接");
						} else {
							startActivity(new Intent(MainActivity.this, WifiPwdSettingActivity.class));
						}
					}else {
						AppUtil.showTst(view.getContext(), "请确认连接路由器");
					}

				} else if (view.getId() == R.id.btn_menu_about) {
					startActivity(new Intent(MainActivity.this, AboutActivity.class));
				} else if (view.getId() == R.id.btn_menu_service) {
					startActivity(new Intent(MainActivity.this, CustomerServiceActivity.class));
				}else if(view.getId() == R.id.btn_menu_remind){
					startActivity(new Intent(MainActivity.this, TrafficNoticeActivity.class));
				}
			}

		};

		menu.findViewById(R.id.btn_menu_about).setOnClickListener(menuClick);
		menu.findViewById(R.id.btn_menu_service).setOnClickListener(menuClick);
		menu.findViewById(R.id.btn_menu_setting).setOnClickListener(menuClick);
		menu.findViewById(R.id.btn_trafficcard_manager).setOnClickListener(menuClick);
		menu.findViewById(R.id.btn_menu_remind).setOnClickListener(menuClick);


		return menu;
	}

	/**
	 * Only RESULT_OK from the user-info screen refreshes the header; cancelled results leave it as
	 * it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && (requestCode == REQUEST_LOGIN || requestCode == REQUEST_LOGOUT)) {
			updateUser();
		}
	}

	/**
	 * The logged-in branch shows name and mobile, or a placeholder when the mobile is empty, and
	 * saves the display name so the logged-out branch can show it later.
	 */
	void updateUser() {
		if (UserManager.getUserManager(this).isLogin()) {
			String moblie = UserManager.getUserManager(MainActivity.this).getUser().mobile;
			if(TextUtils.isEmpty(moblie)){
				moblie = "未设置";			}
			nickName.setText(UserManager.getUserManager(MainActivity.this).getUser().getDisplayName() + "\n" +moblie);
			SharedPreferences sp = AppUtil.getPreferences(MainActivity.this);
			sp.edit().putString("nickname", UserManager.getUserManager(MainActivity.this).getUser().getDisplayName())
			.commit();

			// The avatar is fetched only while isUpdate is true. Its onLoadingComplete writes the
			// image to external storage for the logged-out branch and then clears the flag.
			if (isUpdate) {
				ImageLoader.getInstance().displayImage(UserManager.getUserManager(this).getUser().avatar, userHeader,
						options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						// Cache the avatar so it can be shown while logged out
						FileOutputStream fos;
						// Any old file is deleted first, then the bitmap is written as JPEG at
						// quality 90. Write errors are only printed, and isUpdate is still
						// cleared.
						File path = Environment.getExternalStorageDirectory();
						File avatarFile = new File(path, "user_avatar.jpg");
						if (avatarFile.exists()) {
							avatarFile.delete();
						}
						try {
							fos = new FileOutputStream(avatarFile);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
							fos.flush();
							fos.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						isUpdate = false;
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

				});
			}

		} else {

			// Logged out: shows the saved nickname plus the stored account, or a fallback text,
			// and loads the avatar from the cached file through a file URI.
			nickName.setText(AppUtil.getPreferences(MainActivity.this).getString("nickname", "") + "\n"
					+ AppUtil.getPreferences(MainActivity.this).getString("acc", "未登录"));

			File path = Environment.getExternalStorageDirectory();
			File avatarFile = new File(path, "user_avatar.jpg");
			String imagePath = avatarFile.getPath();
			String imageUrl = ImageDownloader.Scheme.FILE.wrap(imagePath);
			ImageLoader.getInstance().displayImage(imageUrl, userHeader, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
		
	}

	/**
	 * On each connectivity change with a usable network, the same auto login as beforeUpdateUser
	 * runs again, with the same forced-login dialog on failure.
	 */
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 获得网络连接服务
				mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// 获取当前的网络连接信息
				netInfo = mConnectivityManager.getActiveNetworkInfo();
				// With no active or usable network, nothing happens, so login is not re-checked
				// while offline.
				if (netInfo != null && netInfo.isAvailable()) {
					String name = netInfo.getTypeName();
					if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					} else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
					} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					}

					UserManager.getUserManager(MainActivity.this).autoLogin(MainActivity.this, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] body) {
							updateUser();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
							MyCustomDialog dialog = new MyCustomDialog(MainActivity.this, "登录失效", "当前登录失败，请重新登录",
									new OnCustomDialogListener() {

								@Override
								public void back(boolean flag, String str) {
									startActivity(new Intent().setClass(MainActivity.this, MainLoginActivity.class));
									finish();
								}
							});
							dialog.show();
						}
					});
				}
			}
		}
	};

	/**
	 * Stops the background service while this screen is visible. It sends one immediate tick only
	 * when a box is connected, which restarts the poll loop cancelled in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		stopService(new Intent(this, BackgroundService.class));
		if (CLBManager.instance(this).isConnectBox()) {
			mUpdateHandler.sendMessage(Message.obtain());
		}
	}

	/**
	 * Removes every pending tick, and isPaused stops in-flight responses from scheduling new ones.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		mUpdateHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Starts the background service before the default back handling closes the screen.
	 */
	@Override
	public void onBackPressed() {
		startService(new Intent(this, BackgroundService.class));
		super.onBackPressed();
	}

	/**
	 * Waits one second after the user leaves, then starts the background service only if AppUtil
	 * reports the app went to the home screen.
	 */
	@Override
	protected void onUserLeaveHint() {

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (AppUtil.isBackToHome(MainActivity.this)) {
					startService(new Intent(MainActivity.this, BackgroundService.class));
				}
			}
		}, 1000);

		super.onUserLeaveHint();
	}

	/**
	 * The market link records a click event and opens a fixed web address in a browser; the points
	 * link shows a notice dialog.
	 */
	public void gotoWebView(final View v) {
		switch (v.getId()) {
		case R.id.tv_market:
			Properties prop = new Properties();
			prop.setProperty("name", "market");
			StatService.trackCustomKVEvent(MainActivity.this, "button_click", prop);
			Uri uri = Uri.parse("http://www.market.example");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case R.id.tv_point:
			MyCustomDialog dialog = new MyCustomDialog(this, true, "提示","积分模块，攻城狮玩命开发中...", new OnCustomDialogListener() {
				@Override
				public void back(boolean flag, String str) {

				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads box info off the main thread, then updates usage on the main thread, only if the box
	 * is still connected. Otherwise the loop ends, because nothing reschedules the tick.
	 */
	void getBoxInfo() {

		AsyncTask<Integer, String, String> task = new AsyncTask<Integer, String, String>() {

			@Override
			protected String doInBackground(Integer... params) {
				CLBManager.instance(MainActivity.this).getBoxInfo();
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (CLBManager.instance(MainActivity.this).isConnectBox()) {
					updateWifiInfo();
				}
			}
		};
		task.execute(1);
	}

	public void gotoOther(View v) {
		startActivity(new Intent(v.getContext(), TrafficCardManagerActivity.class));
	}


	private static boolean isExit = false;

	/**
	 * The back key is fully handled here by the two-press exit, and the system handling is not
	 * called for it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			retValue = false;
			exit();
		} else {
			retValue = super.onKeyDown(keyCode, event); // 让系统处理这个键
		}
		return retValue;
	}

	/**
	 * The first press arms isExit and shows a hint, and mHandler disarms it after 2000 ms. A
	 * second press within that window asks for confirmation, and confirming resets the no-traffic
	 * flag and finishes.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			AppUtil.showTst(getApplicationContext(), "再按一次退出程序");

			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			MyCustomDialog dialog = new MyCustomDialog(MainActivity.this, "提示", "您确定要退出程序吗？", new OnCustomDialogListener() {

				@Override
				public void back(boolean suc, String name) {
					if (suc) {
						isNoticeHaveNoTraffic = true;
						finish();
					}
				}
			});
			dialog.show();
		}
	}

	/**
	 * Its only job is to clear isExit when the delayed message from exit arrives.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
}
