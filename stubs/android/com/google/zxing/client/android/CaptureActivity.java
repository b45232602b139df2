// Stand-in for the barcode scanner's CaptureActivity (a camera: plain). The field stands for what
// the camera would read; on confirm it returns RESULT_OK with the intent that opens recharge for
// that ICCID.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.chonglangbao.utils.AppUtil;

public class CaptureActivity extends Activity {
    private EditText mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mCode = new EditText(this);
        mCode.setHint("条形码");
        layout.addView(mCode);
        Button ok = new Button(this);
        ok.setText("确认");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = mCode.getText().toString().trim();
                if (!TextUtils.isEmpty(code)) {
                    setResult(RESULT_OK, AppUtil.getRechargeIntent(CaptureActivity.this, code));
                    finish();
                }
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }
}
