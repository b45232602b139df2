/*
 * Shows the customer service screen, whose suggestion button opens CustomerSuggestDetailActivity.
 * HeaderPanelActivity's setContentView wires up back navigation.
 */
package com.app.chonglangbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.chonglangbao.R;

public class CustomerServiceActivity extends HeaderPanelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_customer_service);
        findViewById(R.id.btn_suggest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CustomerServiceActivity.this, CustomerSuggestDetailActivity.class));
            }
        });
    }
}
