/*
 * Shows the about screen with the app's version name.
 */
package com.app.chonglangbao.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;

public class AboutActivity extends HeaderPanelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_about);
        PackageInfo info = CLBManager.getPackageInfo(this);
        ((TextView) findViewById(R.id.txt_version)).setText("版本：" + (info == null ? "" : info.versionName));
    }
}
