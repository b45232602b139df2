// Stand-in for the barcode scanner's CaptureActivity (a camera: plain). The field stands for what
// the camera would read; on confirm it binds that ICCID through the app's CLBManager.bindIccid, as
// manual adding does, and returns RESULT_OK with the intent that opens recharge for it only when
// the server accepted it; on a refusal it shows the server's message and stays.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.utils.AppUtil;

import org.json.JSONObject;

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
                final String code = mCode.getText().toString().trim();
                if (!TextUtils.isEmpty(code)) {
                    CLBManager.bindIccid(CaptureActivity.this, code, null, new JsonCallBack() {
                        @Override
                        public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable error) {
                            if (isSuccess) {
                                setResult(RESULT_OK, AppUtil.getRechargeIntent(CaptureActivity.this, code));
                                finish();
                            } else {
                                AppUtil.showTst(CaptureActivity.this, response.optString("message"));
                            }
                        }
                    });
                }
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }
}
