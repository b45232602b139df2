/*
 * Shows the connected box's status and links to the Wi-Fi settings screen. onCreate fills the
 * Wi-Fi button from CLBManager. updateBoxInfo then fetches box info on a background thread, and
 * updateUi posts the results to the UI thread to fill six labels. Every label goes through
 * setTextViewTilteAndValue, which shows the value on a second line, smaller and light grey.
 */
package com.app.chonglangbao.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.StringUtil;

public class BoxSettingActivity extends HeaderPanelActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_boxsetting);
        Button wifi= (Button)findViewById(R.id.btn_goToresetWifi);
        // The Wi-Fi name is read before updateBoxInfo runs, so it shows whatever CLBManager
        // already holds.
        setTextViewTilteAndValue(wifi, "修改WIFI名称和密码", CLBManager.instance(this).getWifiName());
        wifi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The connection is checked at click time, so the settings screen opens only while
                // the box is connected.
                if(!CLBManager.instance(v.getContext()).isConnectBox()){
                    AppUtil.showTst(v.getContext(), "已断开连接");
                }else{
                    startActivity(new Intent(BoxSettingActivity.this,WifiPwdSettingActivity.class));
                }
            }
        });
        updateBoxInfo();
    }

    void updateBoxInfo(){
        final ProgressDialog progressDialog =  AppUtil.getProgressDialog(this);
        // getBoxInfo runs on a worker thread. The dialog is dismissed from that thread after it
        // returns, and only then does updateUi queue the label refresh.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CLBManager.instance(BoxSettingActivity.this).getBoxInfo();
                progressDialog.dismiss();
                updateUi();
            }
        }).start();
    }
    void setTextViewTilteAndValue(TextView textView,String title,String vallue){
        SpannableString spannableString = new SpannableString(title+"\n"+vallue);
        // Both spans run from the end of the title to the end of the text, covering the newline
        // and the value. For example, title "硬件版本" (4 chars) plus value "1.0" makes an 8-char
        // string, and the spans cover positions 4 to 8.
        spannableString.setSpan(new RelativeSizeSpan(0.8f),title.length(),spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.LTGRAY),title.length(),spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }
    void updateUi() {
        // updateUi is called from the worker thread, and the view lookups and setText calls must
        // run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTextViewTilteAndValue((TextView)findViewById(R.id.txt_devices),"当前连接的设备数",CLBManager.instance(BoxSettingActivity.this).getConnectedDeviceNum());
                setTextViewTilteAndValue((TextView)findViewById(R.id.txt_hardware_version),"硬件版本",CLBManager.instance(BoxSettingActivity.this).getHardwareVersion());
                setTextViewTilteAndValue((TextView)findViewById(R.id.txt_software_version),"软件版本",CLBManager.instance(BoxSettingActivity.this).getSoftwareVersion());
                setTextViewTilteAndValue((TextView)findViewById(R.id.txt_running_time),"已运行",CLBManager.instance(BoxSettingActivity.this).getRunningTime());
                // Flow values are cast to long and formatted by StringUtil.trafficEndPrefix before
                // display.
                setTextViewTilteAndValue((TextView) findViewById(R.id.txt_upload_flow),"当前上传流量", StringUtil.trafficEndPrefix((long) CLBManager.instance(BoxSettingActivity.this).getUploadFlow()));
                setTextViewTilteAndValue((TextView) findViewById(R.id.txt_download_flow),"当前下载流量", StringUtil.trafficEndPrefix((long) CLBManager.instance(BoxSettingActivity.this).getDownloadFlow()));
            }
        });
    }
}
