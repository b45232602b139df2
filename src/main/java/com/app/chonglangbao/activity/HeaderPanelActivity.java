/*
 * Base for screens with a title bar. Whenever a layout is set, the bar's left view is wired to
 * back navigation and its right view to clickHeaderPanelRight, which subclasses override to save
 * or submit. It also builds a blocking loading dialog that subclasses show around network calls.
 */
package com.app.chonglangbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.chonglangbao.R;
import com.app.chonglangbao.ui.HeaderPanel;

/**
 * 带标题栏的界面：左边返回，右边调用 clickHeaderPanelRight()
 */
public class HeaderPanelActivity extends Activity {

    protected HeaderPanel mHeaderPanel;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after every setContentView, so subclasses get a wired mHeaderPanel as soon as their
        // layout is set, for example before calling mHeaderPanel.setTitle.
        initHeaderPanel();
    }

    /** HeaderPanel 生成右边的按钮时也会调用，此时布局可能还在加载 */
    public void initHeaderPanel() {
        // Layouts without R.id.headerPanel leave mHeaderPanel null, and nothing is wired.
        mHeaderPanel = (HeaderPanel) findViewById(R.id.headerPanel);
        if (mHeaderPanel == null) {
            return;
        }
        // Either side of the bar may lack a view; only the views present get listeners.
        if (mHeaderPanel.getLeftView() != null) {
            mHeaderPanel.getLeftView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        if (mHeaderPanel.getRightView() != null) {
            mHeaderPanel.getRightView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHeaderPanelRight();
                }
            });
        }
    }

    /**
     * Does nothing by default, so a right button on a screen that doesn't override this has no
     * effect.
     */
    protected void clickHeaderPanelRight() {
    }

    /**
     * The dialog has a white row with a spinner and a text. A null message shows "加载中...". It
     * can't be cancelled, so the caller must dismiss it in every callback path.
     */
    public Dialog createLoadingDialog(String message) {
        Dialog dialog = new Dialog(this, R.style.dialog);
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(0xFFFFFFFF);
        layout.addView(new ProgressBar(this));
        TextView text = new TextView(this);
        text.setText(message == null ? "加载中..." : message);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        return dialog;
    }
}
