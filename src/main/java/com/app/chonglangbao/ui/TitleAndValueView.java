/*
 * A vertical, centred pair: a title read from the layout's TitleAndValueView attributes over a
 * value set at runtime. The value can carry an icon to its left.
 */
package com.app.chonglangbao.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.chonglangbao.R;

/**
 * 上面标题、下面数值（可带图标）
 */
public class TitleAndValueView extends LinearLayout {
    private TextView mTitleView;
    private TextView mValueView;

    public TitleAndValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mTitleView = new TextView(context);
        mValueView = new TextView(context);
        // Index 0 of the styleable is the title. Recycling right after the read returns the
        // TypedArray for reuse.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleAndValueView);
        mTitleView.setText(a.getString(0));
        a.recycle();
        addView(mTitleView);
        addView(mValueView);
    }

    public void setValue(String value) {
        mValueView.setText(value);
    }

    public void setValueDrawable(int res) {
        // The resource goes in the left slot. Zeros leave top, right and bottom empty, and passing
        // 0 for res clears the icon.
        mValueView.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
    }
}
