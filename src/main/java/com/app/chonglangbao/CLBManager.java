/*
 * Tracks whether the phone's current Wi-Fi leads to a box device and holds the details the box
 * reports; it also wraps the app's HTTP calls about traffic cards. instance() registers a
 * connectivity receiver. Each time Wi-Fi comes up, a thread sends a probe datagram to the Wi-Fi
 * gateway on UDP port 2223. If a reply field holds the expected token, it asks for the box
 * details, fills the volatile fields, stores the ICCID in preferences and Realm, and broadcasts
 * CLBBOX_CONNECTED_CHANGE. Requests are framed by packageData(int,int,byte[]), and parseData
 * splits replies into length-prefixed strings.
 */
package com.app.chonglangbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.app.chonglangbao.activity.HeaderPanelActivity;
import com.app.chonglangbao.activity.WifiPwdSettingActivity;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.model.TrafficCard;
import com.app.chonglangbao.ui.TitleAndValueView;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;

import io.realm.Realm;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class CLBManager {
	/**
	 * Sent after every probe and on every loss of Wi-Fi; it carries no extras, so receivers
	 * re-read the getters.
	 */
	public static final String CLBBOX_CONNECTED_CHANGE = "CLBBOX_CONNECTED_CHANGE";
	private Context context;
	// written by the detection thread, read on the UI thread
	private volatile String iccid,macAdaress,wifiName,wifiPwd;
	private volatile boolean isConnected;
	private volatile String netType;
	private volatile String deviceSeq;
	private volatile String connectedDeviceNum;
	private volatile String runningTime;
	/**
	 * Parsed from reply fields 13 and 14; text that does not parse as a double leaves 0.
	 */
	private volatile double uploadFlow,downloadFlow;
	private volatile String hardwareVersion;
	private volatile String softwareVersion;
	/**
	 * Raw value from reply field 8; reset() and parse failures leave 3, which getSignalIntensity
	 * shows as the strongest level because its absolute value is below 68.
	 */
	private volatile int signalIntensity;
	private volatile boolean isValidCard;
	
	public static final String CLBBOX_RC4_KEY = "RC4_KEY_PLACEHOLDER";
	/**
	 * Created by instance(); _handle reads self.context, so no datagram can be sent before
	 * instance() has run once.
	 */
	private static CLBManager self;
	private String alias = null;
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Runs for every connectivity change. Only an active, connected Wi-Fi network starts a probe.
	 * Anything else, including no network at all, clears isConnected at once and leaves the other
	 * fields as they were.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager conman = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conman.getActiveNetworkInfo();
			if(networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
				checkBoxWifi();
			}else{
				isConnected = false;
				context.sendBroadcast(new Intent(CLBBOX_CONNECTED_CHANGE));
			}
		}
	};

	/**
	 * The probe runs on its own thread because handle() blocks for up to three one-second receive
	 * timeouts.
	 */
	private void checkBoxWifi() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// Action 1 carries the probe text as one length-prefixed string. If all three
					// tries time out, handle returns null, parseData throws on it, and the catch
					// leads to reset().
					byte[] ret = handle(0, 1, packageData("Whoareyou?"));
					ArrayList<String> retList = parseData(ret);
					for(String value:retList){
						// Any field equal to the token, ignoring case, counts as the box;
						// getBoxInfo runs before the broadcast so listeners find the fields
						// filled.
						if("IamMIP903".equalsIgnoreCase(value)){
							isConnected = true;
							getBoxInfo();
							context.sendBroadcast(new Intent(CLBBOX_CONNECTED_CHANGE));
							return;
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on no reply, no matching field or any exception.
				reset();
				context.sendBroadcast(new Intent(CLBBOX_CONNECTED_CHANGE));
			}
		}).start();
	}

	/**
	 * Restores the disconnected defaults; signal 3 and device count "0" match the fallbacks used
	 * by the parsers and getters.
	 */
	private void reset() {
		macAdaress = null;
		deviceSeq = null;
		wifiName = null;
		iccid = null;
		wifiPwd = null;
		netType = null;
		isValidCard = false;
		isConnected = false;
		signalIntensity = 3;
		connectedDeviceNum = "0";
		hardwareVersion = null;
		softwareVersion = null;
		runningTime = null;
		uploadFlow = 0;
		downloadFlow = 0;
		
	}

	@Override
	public String toString() {
		return "CLBManager{" +
				"context=" + context +
				", iccid='" + iccid + '\'' +
				", macAdaress='" + macAdaress + '\'' +
				", wifiName='" + wifiName + '\'' +
				", wifiPwd='" + wifiPwd + '\'' +
				", isConnected=" + isConnected +
				", netType='" + netType + '\'' +
				", deviceSeq='" + deviceSeq + '\'' +
				", connectedDeviceNum='" + connectedDeviceNum + '\'' +
				", runningTime='" + runningTime + '\'' +
				", uploadFlow=" + uploadFlow +
				", downloadFlow=" + downloadFlow +
				", hardwareVersion='" + hardwareVersion + '\'' +
				", softwareVersion='" + softwareVersion + '\'' +
				", signalIntensity=" + signalIntensity +
				", isValidCard=" + isValidCard +
				", networkReceiver=" + networkReceiver +
				'}';
	}

	/**
	 * Action 2 with no payload returns positional fields: 0 MAC, 1 serial, 2 Wi-Fi name, 3 ICCID,
	 * 4 password, 5 network type, 7 card validity, 8 signal, 9 device count, 10 and 11 versions,
	 * 12 running time, 13 and 14 upload and download; field 6 is not read. A reply with fewer than
	 * 15 fields throws at the first missing index, which leaves earlier fields set and skips the
	 * Realm write.
	 */
	public void getBoxInfo(){
		try {
			Log.i("ninedau","=====getBoxInfo======");
			byte[] ret = handle(0, 2, null);
			ArrayList<String> retList = parseData(ret);
			macAdaress = retList.get(0);
			deviceSeq = retList.get(1);
			wifiName = retList.get(2);
			iccid = retList.get(3);
			// A 20-character ICCID keeps its first 19 characters; any other length is kept whole.
			if(iccid.length() == 20){
				iccid = iccid.substring(0,19);
			}
			// Stores the ICCID under the key lastssid; getSSID reads it back.
			saveSSID(context,iccid);
			wifiPwd = retList.get(4);
			netType = retList.get(5);
			// Only the exact upper-case text YES marks the card valid.
			isValidCard = "YES".equals(retList.get(7));
			setSignalIntensity(retList.get(8));
			setConnectedDeviceNum(retList.get(9));
			setHardwareVersion(retList.get(10));
			setSoftwareVersion(retList.get(11));
			setRunningTime(retList.get(12));
			setUploadFlow(retList.get(13));
			setDownloadFlow(retList.get(14));
			// Realm instances belong to the thread that opens them, so this one is opened, written
			// and closed on the detection thread.
			Realm realm = Realm.getInstance(context);
			realm.beginTransaction();
			TrafficCard card = new TrafficCard();
			card.setIccid(iccid);
			realm.copyToRealmOrUpdate(card);
			realm.commitTransaction();
			realm.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * commit() writes synchronously and returns only after the change is saved.
	 */
	public static void saveSSID(Context context,String ssid){
		SharedPreferences sharedPreferences =
				context.
						getSharedPreferences("lastssid", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("lastssid",ssid).commit();
	}

	/**
	 * Returns null until saveSSID has stored a value.
	 */
	public static String getSSID(Context context){
		SharedPreferences sharedPreferences =context.
				getSharedPreferences("lastssid", Context.MODE_PRIVATE);
		String ssid = sharedPreferences.getString("lastssid",null);
		return ssid;
	}

	/**
	 * Null or non-numeric text falls back to 3, the same value reset() uses.
	 */
	private void setSignalIntensity(String string) {
		Log.i("ninedau","SignalIntensity 111= " + string);
		try{
			signalIntensity = Integer.parseInt(string);
		}catch (Exception e) {
			signalIntensity = 3;
		}
		Log.i("ninedau","SignalIntensity222 = " + string);
	}
	
	public void setICCID(String iccid) {
		this.iccid = iccid;
	} 

	private void setSoftwareVersion(String string) {
		this.softwareVersion = string;
	}

	private void setHardwareVersion(String string) {
		this.hardwareVersion = string;
	}

	/**
	 * Null or unparsable text gives 0, because the parse exception is caught.
	 */
	private void setDownloadFlow(String string) {
		Log.i("ninedau","downloadFlowdownloadFlow = " + string);
		try{
			this.downloadFlow = Double.parseDouble(string);
			Log.i("ninedau","downloadFlow = " + this.downloadFlow);
		}catch (Exception e) {
			this.downloadFlow = 0;
		}
	}

	private void setUploadFlow(String string) {
		Log.i("ninedau","uploadFlowuploadFlow = " + string);
		try{
			this.uploadFlow = Double.parseDouble(string);
			Log.i("ninedau","uploadFlow = " + this.uploadFlow);
		}catch (Exception e) {
			this.uploadFlow = 0;
		}
	}

	private void setRunningTime(String string) {
		this.runningTime = string;
	}

	private void setConnectedDeviceNum(String string) {
		this.connectedDeviceNum = string;
	}

	/**
	 * Keeps the application context, so the singleton never holds an activity. The receiver is
	 * registered only on first creation. CONNECTIVITY_ACTION is a sticky broadcast, so registering
	 * delivers the current state and starts the first probe.
	 */
	public static CLBManager instance(Context context){
		synchronized (CLBManager.class) {
			if(self == null){
				self = new CLBManager();
				self.context = context.getApplicationContext();
				self.context.registerReceiver(self.networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
		}
		return self;
	}
	
	@SuppressWarnings("deprecation")
	static String getWIFIHostIp(Context context){
		WifiManager wifi_Service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		  DhcpInfo dhcpInfo = wifi_Service.getDhcpInfo();
		  int serverAdress = dhcpInfo.gateway;  
		  String address = (serverAdress & 0xFF)+ "." + ((serverAdress >> 8 ) & 0xFF)+ "." + ((serverAdress >> 16 ) & 0xFF)+ "." + ((serverAdress >> 24 ) & 0xFF ) ;  
		  Log.i("ninedau", "hostIp = " + address);
		  return address;
	}

	/**
	 * Builds one length-prefixed string: a length byte, then the text bytes in the platform
	 * charset. Null or empty text gives the single byte 0. For example, "abc" becomes
	 * {3,'a','b','c'}. A length above 255 keeps only its low byte.
	 */
	static byte[] packageData(String contents){
		byte[] bytes = null;
		if(!TextUtils.isEmpty(contents)){
			bytes = contents.getBytes();
		}
		byte[] retData = new byte[bytes == null ? 1 : bytes.length + 1];
		int length = bytes == null ? 0 :bytes.length;
		retData[0] = (byte)(length & 0xff);
		if(length > 0)
		System.arraycopy(bytes, 0, retData, 1, length);
		return retData;
	}
	
	/**
	 * Lays out a 32-byte header before the payload. The first digit of type goes at offset 0 and
	 * the first digit of action at 8. The fixed bytes 0x38 and 0x1f go at 16 and 17, and the total
	 * length, as decimal text, starts at 24. For example, type 0 and action 2 with no payload give
	 * '0', '2' and "32". The buffer is turned into a String here and back into bytes in _handle,
	 * both times with the default charset.
	 */
	static String packageData(int iType, int iAction, byte[] contents) {
		if (contents == null) {
			contents = new byte[0];
		}
		byte[] buf = new byte[32 + contents.length];
		buf[0] = ("" + iType).getBytes()[0];
		buf[8] = ("" + iAction).getBytes()[0];
		buf[16] = (byte) 0x38;
		buf[17] = 0x1f;
		byte[] l = ("" + (32 + contents.length)).getBytes();
		System.arraycopy(l, 0, buf, 24, l.length);
		System.arraycopy(contents, 0, buf, 32, contents.length);
		String strRet = new String(buf);
		return strRet;
	}

	/**
	 * Skips the 32-byte header and reads each field as a length byte followed by that many bytes.
	 * A zero length byte adds an empty field and moves one byte on, which keeps the positions
	 * getBoxInfo relies on. The receive buffer is a zero-filled 1024-byte array, so trailing zeros
	 * only add blanks until the list holds 20 entries. Parsing stops at a field that is blank
	 * after trimming, or at a read past the end, and returns what it has gathered.
	 */
	static ArrayList<String> parseData(byte[] recv){
		ArrayList<String> ret = new ArrayList<>();
		int max_len = 20;
		Log.i("ninedau", "recv = " + Arrays.toString(recv));
		for(int index = 32;index < recv.length;){
			if(recv[index] == 0){
				if(ret.size() < max_len)
					ret.add("");
				index += 1;
				continue;
			}
			try{
				String value = new String(recv, index + 1, recv[index]);
				if(value.trim().length() == 0){
					return ret;
				}
				ret.add(value);
			}catch (Exception e) {
				e.printStackTrace();
				return ret;
			}
			index += recv[index] + 1;
		}
		return ret;
	}
	
	
	/**
	 * Makes one send-and-receive exchange with the gateway, waiting at most one second. Any
	 * failure, timeouts included, closes the socket and returns null. On success, the result is
	 * the whole 1024-byte buffer, not trimmed to the datagram's length.
	 */
	private static byte[] _handle(int type,int action,byte[] data)  {
		DatagramSocket socket = null;
		byte[] ret = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(1000);
			String strData = packageData(type, action, data);
			byte[] send = strData.getBytes();
			InetAddress add = InetAddress.getByName(getWIFIHostIp(self.context));
			DatagramPacket packet = new DatagramPacket(send, send.length, add, 2223);
			socket.send(packet);
			byte[] recv = new byte[1024];
			DatagramPacket recvPacket = new DatagramPacket(recv, recv.length);
			socket.receive(recvPacket);
			socket.close();
			ret = recvPacket.getData();
		} catch (Exception e) {
			e.printStackTrace();
			if (socket != null) {
				socket.close();
			}
		}
		return ret;
	}
	
	/**
	 * Makes up to three attempts and stops at the first non-null reply, so an absent box costs
	 * about three seconds before null comes back.
	 */
	private static byte[] handle(int type,int action,byte[] data){
		byte[] ret = null;
		int tryNum = 3;
		for(int i = 0;i < tryNum;i++){
			ret = _handle(type, action, data);
			if(ret != null){
				break;
			}
		}
		return ret;
	}

	public String getCurrentDeviceId() {
		String retString = "";
		try{
			retString = iccid.trim();
		}catch (Exception e) {
			// no ICCID known yet, keep the empty id
		}
		return retString;
	}

	/**
	 * Changed only through setLeftTraffic; no code in this class fills it from the box or the
	 * server.
	 */
	private long leftTraffic;
	public long getLeftTraffic() {
		return leftTraffic;
	}

	public void setLeftTraffic(long leftTraffic) {
		this.leftTraffic = leftTraffic;
	}

	public boolean isConnectBox() {
		return isConnected;
	}

	/**
	 * On a worker thread, packs the name and password as length-prefixed strings and sends them
	 * with action 3. Toasts run on the activity's UI thread, and the callback fires only when the
	 * first reply field is YES. With a null activity the request is still sent, but nothing is
	 * reported.
	 */
	public void setBoxNameAndPwd(final Activity activity,final String nameStr,final String pwdStr,final WifiPwdSettingActivity.OnPswSetBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] name = packageData(nameStr);
				byte[] pwd = packageData(pwdStr);
				byte[] content = new byte[ name.length + 2 + pwd.length];
				System.arraycopy(name, 0, content, 0, name.length);
				System.arraycopy(pwd, 0, content, name.length , pwd.length);
				byte[] ret = handle(0, 3, content);
				if(activity != null){
					if(ret == null){
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AppUtil.showTst(activity, "请检查是否连接到盒子");
							}
						});
					}else{
						final ArrayList<String> retList = parseData(ret);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if("YES".equals(retList.get(0))){
									AppUtil.showTst(activity, "修改盒子信息成功");
									callback.onResult("ok");
								}else{
									AppUtil.showTst(activity, "修改盒子信息失败");
								}
							}
						});
					}
				}
			}
		}).start();
	}
	
	public String getMacAdaress() {
		return macAdaress;
	}

	public String getWifiName() {
		return wifiName;
	}

	public String getWifiPwd() {
		return wifiPwd;
	}

	public String getNetType() {
		return netType;
	}

	public String getDeviceSeq() {
		return deviceSeq;
	}
	
	public boolean isValidCard(){
		return isValidCard;
	}
	
	/**
	 * A null or empty count is shown as "1".
	 */
	public String getConnectedDeviceNum() {
		return TextUtils.isEmpty(connectedDeviceNum) ? "1" : connectedDeviceNum;
	}

	public String getRunningTime() {
		return runningTime == null ? "" : runningTime;
	}

	public double getUploadFlow() {
		return uploadFlow;
	}

	public double getDownloadFlow() {
		return downloadFlow;
	}
	
	public String getHardwareVersion() {
		return hardwareVersion == null ? "" : hardwareVersion;
	}
	
	public String getSoftwareVersion() {
		return softwareVersion == null ? "" : softwareVersion;
	}

	/**
	 * Picks the icon and label from the absolute signal value: below 68 is strong, below 90 is
	 * good, and anything else is weak. For example, -75 gives 75, the middle label and
	 * ic_sign_better.
	 */
	public void getSignalIntensity(TitleAndValueView mTitleAndValueView) {
		int sigal = Math.abs(signalIntensity);
		Log.i("ninedau","sigal = " + sigal);
		int res = -1;
		String value = "";
		if(sigal < 68){
			res = R.mipmap.ic_sign_perfect;
			value = "强";
		}else if(sigal < 90){
			res = R.mipmap.ic_sign_better;
			value = "良";
		}else{
			res = R.mipmap.ic_sign_soso;
			value = "弱";
		}
		mTitleAndValueView.setValue(value);
		mTitleAndValueView.setValueDrawable(res);
	}
	
	/**
	 * The loading dialog is dismissed as soon as the response callback runs, whatever isSuccess
	 * is; the result then goes to the caller unchanged.
	 */
	public void bindCard(final HeaderPanelActivity activity,final String iccid,final JsonCallBack callback) {
		HttpClientUtil instance = HttpClientUtil.getInstance(activity);
		HashMap<String, Object> params = new HashMap<>();
		params.put("iccid", iccid);
		final Dialog loading = activity.createLoadingDialog(null);
		loading.show();
		instance.post(HttpRequestManager.getWCURL("/v1/cards/used"), params, new JsonCallBack() {
			@Override
			public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable error) {
				loading.dismiss();
				callback.onJSONResponse(isSuccess, response, error);
			}
		});
	}
	
	/**
	 * Returns null when the app's own package lookup fails.
	 */
	public static PackageInfo getPackageInfo(Context context){
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pkgInfo;
	}
	
	/**
	 * The alias parameter is added only when it is non-null.
	 */
	public static void bindIccid(Context context,String iccid,String alias,JsonCallBack callBack){
		HttpClientUtil client = HttpClientUtil.getInstance(context);
		HashMap<String, Object> params = new HashMap<>();
		params.put("iccid", iccid);
		if(alias != null)
			params.put("alias", alias);
		client.post(HttpRequestManager.getWCURL("/v1/cards/bind"),params,callBack);
	}
	
	/**
	 * Joins the ICCIDs into one comma-separated parameter; for example, [a,b,c] becomes "a,b,c".
	 * The last element is appended after the loop, so there is no trailing comma. The list must
	 * not be empty, because get(size() - 1) is always read.
	 */
	public static void unBindIccid(Context context,ArrayList<String> iccids,final JsonCallBack callBack){
		HttpClientUtil client = HttpClientUtil.getInstance(context);
		HashMap<String, Object> params = new HashMap<>();
		String iccid = "";
		for(int i = 0;i< iccids.size() - 1;i++){
			iccid += iccids.get(i) + ",";
		}
		iccid += iccids.get(iccids.size() - 1);
		params.put("iccid", iccid);
		client.post(HttpRequestManager.getWCURL("/v1/cards/unbind"), params, callBack);
	}
	
	/**
	 * Saves the traffic text and its time together in the traffic_notice file; saveNoticeTime
	 * changes only the time.
	 */
	public static void saveNotice(Context context,String traffic,long time){
		SharedPreferences preferences = context.getSharedPreferences("traffic_notice", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("traffic_notice", traffic);
		edit.putLong("traffic_time", time);
		edit.commit();
	}
	
	public static void saveNoticeTime(Context context,long time){
		SharedPreferences preferences = context.getSharedPreferences("traffic_notice", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putLong("traffic_time", time);
		edit.commit();
	}
	
	/**
	 * Returns "-1" when no traffic text has been saved; getNoticeTrafficTime returns 0 in the same
	 * case.
	 */
	public static String getNoticeTraffic(Context context){
		SharedPreferences preferences = context.getSharedPreferences("traffic_notice", Context.MODE_PRIVATE);
		return preferences.getString("traffic_notice", "-1");
	}
	
	public static long getNoticeTrafficTime(Context context){
		SharedPreferences preferences = context.getSharedPreferences("traffic_notice", Context.MODE_PRIVATE);
		return preferences.getLong("traffic_time", 0L);
	}
	
	/**
	 * With a null ICCID it returns without a request, so callBack is never called.
	 */
	public static void getLeftTrafficCard(Context context,String iccid,JsonCallBack callBack){
		if(iccid == null){
			return;
		}
		HttpClientUtil client = HttpClientUtil.getInstance(context);
		HashMap<String, Object> params = new HashMap<>();
		params.put("iccid", iccid);
		String urlString = HttpRequestManager.getWCURL("/v1/cards/used/lookup");
		client.post(urlString, params, callBack);
	}
	
	/**
	 * As interface fields, Type_Bind and Type_Check are implicitly static and final.
	 */
	public interface OnCheckOrBindCardCallBack{
		public int Type_Check = 2;
		public int Type_Bind = 1;
		public void callBack(final String iccid,boolean isBind,int type);
	}
	
	public static void checkIsSpecialCard(Context context,String iccid,JsonCallBack callBack){
		HttpClientUtil client = HttpClientUtil.getInstance(context);
		HashMap<String, Object> params = new HashMap<>();
		params.put("iccid", iccid);
		client.post(HttpRequestManager.getWCURL("/v1/fluxes/special/card"), params, callBack);
	}
}
