/*
 * Shows the user's avatar, display name, mobile number and a password row, and lets the user edit
 * them or log out. Avatar changes run as a chain: the pick result goes to beginCrop and then
 * handleCrop. A successful crop goes to UploadUserPortrait, which shows a loading dialog and posts
 * the file Uri to mHandler. The handler uploads the file, and a returned url is posted back as a
 * second message that calls refreshUserInfo to store it on the profile. The name and password rows
 * open EditActivity for a result.
 */
package com.app.chonglangbao.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.app.chonglangbao.R;
import com.app.chonglangbao.UserManager;
import com.app.chonglangbao.eventbus.Subscribe;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.model.User;
import com.app.chonglangbao.model.UserInfoUpdateEvent;
import com.app.chonglangbao.ui.MyCustomDialog;
import com.app.chonglangbao.ui.RlViewItem;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.soundcloud.android.crop.Crop;
import com.tencent.stat.StatService;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoEditActivity extends HeaderPanelActivity {

	private RlViewItem icon;
	private RlViewItem name;
	private RlViewItem id;
	private RlViewItem psw;
	/**
	 * These values are sent to EditActivity as the "type" extra to choose which field it edits.
	 */
	public static final int MODIFY_NAME = 1;
	public static final int MODIFY_PSW = 2;
	private static final String TAG = "TAG";
	/**
	 * These are mHandler message codes. Code 1 carries the cropped image Uri to upload, and code 2
	 * carries the uploaded image URL to save on the profile.
	 */
	private static final int MSG_UPDATE_USER_PORTRAIT = 1;
	private static final int MSG_REFRESH_USER_INFO = 2;
	/**
	 * Created on the first upload and reused afterwards. The upload and refresh callbacks dismiss
	 * it when they finish or fail.
	 */
	private Dialog mLoadingDialog = null;
	private UserManager manager;
	private DisplayImageOptions options;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH_USER_INFO) {
				String avatr = (String) msg.obj;
				refreshUserInfo(avatr);
			} else if (msg.what == MSG_UPDATE_USER_PORTRAIT) {
				Uri uri = (Uri) msg.obj;
				handleUploadUserPortrait(uri);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_edit);
		
		initView();
		// Every loading state falls back to the default face icon. initData must run after this
		// line because it passes options to displayImage.
		options = new DisplayImageOptions.Builder()
        	.showImageOnFail(R.mipmap.ic_face)
        	.showImageForEmptyUri(R.mipmap.ic_face)
        	.showImageForEmptyUri(R.mipmap.ic_face)
        	.showImageOnLoading(R.mipmap.ic_face)
        	.bitmapConfig(Bitmap.Config.ARGB_8888)
        	.build();
		initData();
	}

	@Subscribe
	public void onEvent(UserInfoUpdateEvent event) {
	}

	private void initView() {
		icon = (RlViewItem) findViewById(R.id.rl_icon);
		name = (RlViewItem) findViewById(R.id.rl_name);
		id = (RlViewItem) findViewById(R.id.rl_id);
		// The id row shows the mobile number as read-only, so its arrow is hidden.
		id.setArrowVisit(false);
		psw = (RlViewItem) findViewById(R.id.rl_psw);
		
		findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyCustomDialog dialog = new MyCustomDialog(UserInfoEditActivity.this, "提示",
						"您确认要退出登录吗？", new MyCustomDialog.OnCustomDialogListener() {
							@Override
							public void back(boolean ok, String ss) {
								if(ok) onLogout();
							}
						});
				dialog.show();
			}
		});

	}

	private void initData() {
		manager = UserManager.getUserManager(this);
		User user = manager.getUser();
		if (user != null) {
			// The avatar is loaded only when a URL is present; otherwise the icon keeps whatever
			// the layout set.
			if(null!=user.small_avatar &&!user.small_avatar.equals(""))
			{
				ImageLoader.getInstance().displayImage(user.small_avatar,
						icon.getIconView(), this.options);
			}
			name.setTextValue(user.getDisplayName());
			if(null!=user.mobile &&!user.mobile.equals(""))
			{
				id.setTextValue(user.mobile);
			}
			// A WX login gets a fixed label instead of the mask, and itemClick refuses the
			// password row for the same login type.
			if (MainActivity.loginType != null && MainActivity.loginType.equals("WX")) {
				psw.setTextValue("不可修改");
			} else
				psw.setTextValue("******");
		} else {
			// With no cached user, the avatar comes from a fixed file on external storage, wrapped
			// as a file URI for ImageLoader. The name and account come from preferences.
			File path = Environment.getExternalStorageDirectory();
			File f = new File(path, "tecroll_avatar.jpg");
			String imagePath = f.getPath();
		    
		    User user2 = new User();
		    String imageUrl = ImageDownloader.Scheme.FILE.wrap(imagePath); 
		    user2.small_avatar = imageUrl; 
		    
			name.setTextValue(AppUtil.getPreferences(this).getString("nickname", ""));
			id.setTextValue(AppUtil.getPreferences(this).getString("acc", "未登录"));
			psw.setTextValue("******");
			ImageLoader.getInstance().displayImage(user2.small_avatar,
					icon.getIconView(), this.options);
		}

	}
	
	public void onLogout() {
		// The stored session and the HTTP client token are cleared before leaving. The static
		// MainActivity.isUpdate and loginType flags are reset too.
		UserManager.getUserManager(UserInfoEditActivity.this).logout();
		setResult(RESULT_OK);
		HttpClientUtil.getInstance(UserInfoEditActivity.this).setToken(null);
		MainActivity.isUpdate = true;
		MainActivity.loginType = null;
		startActivity(new Intent(UserInfoEditActivity.this, MainLoginActivity.class).setFlags(
			Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("needExitProcess", true));
		finish();
	}
	
	public void itemClick(View v){
		Intent intent = new Intent(UserInfoEditActivity.this, EditActivity.class);
		String actionName = null;
		switch (v.getId()) {
		// The avatar row returns early, without the analytics event. Its result comes back through
		// onActivityResult as Crop.REQUEST_PICK.
		case R.id.rl_icon:
			// 1. Pick an image from storage
			Crop.pickImage(UserInfoEditActivity.this);
			return;
		case R.id.rl_name:
			actionName = "modify_nickname";
			intent.putExtra("type", MODIFY_NAME);
			break;
		case R.id.rl_psw:
			actionName = "modify_password";
			if (MainActivity.loginType != null && MainActivity.loginType.equals("WX")) {
				AppUtil.showTst(UserInfoEditActivity.this, "抱歉,微信登录无法修改密码...");
				return;
			}
			intent.putExtra("type", MODIFY_PSW);
			break;
		// Any other view reaches the tracking call with a null action name and an intent that has
		// no type extra.
		default:
			break;
		}
		Properties prop = new Properties();
		prop.setProperty("name", actionName);
		StatService.trackCustomKVEvent(this, "button_click", prop);
		// Request code 0 is used. A result code of 1 from EditActivity refreshes the name row.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (resultCode == 1) {
			manager = UserManager.getUserManager(this);
			name.setTextValue(manager.getUser().getDisplayName());

		}

		// A pick counts only on RESULT_OK, but a crop result is handled for every code, including
		// cancel, so that handleCrop can restore the avatar.
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			icon.setPicDrawable(null);
			beginCrop(result.getData());
		} else if (requestCode == Crop.REQUEST_CROP) {
			icon.setPicDrawable(null);
			handleCrop(resultCode, result);
		}
	}

	private void beginCrop(Uri source) {
		// Every crop writes to the same cache file, so each new crop replaces the previous one.
		Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
		Crop crop = Crop.of(source, destination).asSquare();
		crop.withMaxSize(getResources().getInteger(R.integer.max_crop_width),
				getResources().getInteger(R.integer.max_crop_height));
		crop.start(this);
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			// The icon shows the local cropped image at once, before the upload completes.
			Uri cropImageUri = Crop.getOutput(result);
			icon.setPicUrl(cropImageUri);
			UploadUserPortrait(cropImageUri);
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
		// A cancelled or failed crop shows the current avatar again.
		if (resultCode != RESULT_OK) {
			initData();
		}
	}

	private void handleUploadUserPortrait(Uri cropImageUri) {
		try {
			// File(URI) needs a file: URI, which matches the Uri.fromFile destination set in
			// beginCrop.
			File imageFile = new File(new URI(cropImageUri.toString()));
			UserManager userManager = UserManager.getUserManager(this);
			userManager.uploadUserPortrait(imageFile, this, new JsonCallBack() {
				@Override
				public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable ThError) {
					boolean result = false;
					// Both getString calls must succeed. A missing key throws JSONException, which
					// leaves result false and leads to the failure toast.
					if (isSuccess && response != null) {
						try {
							String url = response.getString("url");
							String s_url = response.getString("s_url");
							// Posting to mHandler runs the profile refresh on the main looper,
							// whatever thread this callback runs on.
							Message msg = Message.obtain(mHandler, MSG_REFRESH_USER_INFO, url);
							msg.sendToTarget();
							result = true;
						} catch (JSONException e) {
						}
					}

					// The dialog is dismissed here only on failure. On success it stays up until
					// the callback in refreshUserInfo.
					if (!result) {
						if (mLoadingDialog != null) {
							mLoadingDialog.dismiss();
						}
						Toast.makeText(UserInfoEditActivity.this, R.string.user_portrait_uploadi_failure,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (URISyntaxException e) {
			Toast.makeText(this, R.string.invald_image, Toast.LENGTH_SHORT).show();
		}
	}

	private void UploadUserPortrait(Uri cropImageUri) {
		if (mLoadingDialog == null) {
			mLoadingDialog = createLoadingDialog(getResources().getString(R.string.user_portrait_uploading));
			mLoadingDialog.setCancelable(true);
			// Cancelling the dialog asks UserManager to cancel the pending request for this
			// activity.
			mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					UserManager userManager = UserManager.getUserManager(UserInfoEditActivity.this);
					userManager.cancelRequest(UserInfoEditActivity.this, true);

					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
					}
				}
			});
		}
		mLoadingDialog.show();

		// The upload starts from a queued handler message after the dialog is shown.
		Message msg = Message.obtain(mHandler, MSG_UPDATE_USER_PORTRAIT, cropImageUri);
		msg.sendToTarget();
	}

	private void refreshUserInfo(String avatar) {
		UserManager userManager = UserManager.getUserManager(this);
		User user = userManager.getUser();
		// Nickname, gender, description and birthday are resent from the cached user; only the
		// avatar argument comes from the upload.
		userManager.refreshUserInfo(user.nickname, user.gender, user.description, avatar, user.birthday, UserInfoEditActivity.this, new JsonCallBack() {
			@Override
			public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable ThError) {
				// The dialog closes first, for success and for failure alike.
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				String small_avatar = null;
				String userAvatar = null;
				if (isSuccess) {
					try {
						// small_avatar is read first, so if it is missing both values stay null.
						// If avatar is missing, userAvatar stays null. Either case ends in the
						// failure toast.
						small_avatar = response.getString("small_avatar");
						userAvatar = response.getString("avatar");
					} catch (Exception e) {
					}
				}

				if (userAvatar == null) {
					Toast.makeText(UserInfoEditActivity.this, R.string.user_portrait_uploadi_failure, Toast.LENGTH_SHORT)
							.show();
				} else {
					// The cached User is updated in place rather than reloaded, and
					// MainActivity.isUpdate is set.
					UserManager.getUserManager(UserInfoEditActivity.this).getUser().avatar = userAvatar;
					UserManager.getUserManager(UserInfoEditActivity.this).getUser().small_avatar = small_avatar;
					Toast.makeText(UserInfoEditActivity.this, R.string.user_portrait_uploadi_success, Toast.LENGTH_SHORT)
							.show();
					MainActivity.isUpdate = true;
				}
			}
		});
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text. The name is the nickname, then IMG_ and the local date
		// and time to the second, then .jpg.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return UserManager.getUserManager(this).getUser().nickname + dateFormat.format(date) + ".jpg";
	}

	@Override
	public void finish() {
		// The caller always receives RESULT_OK, whichever path closes this screen.
		setResult(RESULT_OK);
		super.finish();
	}
}
