/*
 * One settings row built in code, left to right: a title from the layout attributes, a value text,
 * a 40dp icon and a 16dp arrow. Callers set the value, show or hide the arrow, and load the icon
 * from a drawable or from a URI through the app-wide ImageLoader.
 */
package com.app.chonglangbao.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.chonglangbao.R;
import com.app.chonglangbao.utils.LayoutUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 一行：标题、数值、图标、箭头
 */
public class RlViewItem extends LinearLayout {
    private TextView mValueView;
    private ImageView mIconView;
    private ImageView mArrowView;

    public RlViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = LayoutUtil.dip2px(context, 12);
        setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        // Reuses TitleAndValueView's styleable, so index 0 is the same title attribute for both
        // views. A missing attribute gives a null title.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleAndValueView);
        title.setText(a.getString(0));
        a.recycle();
        // Zero width with weight 1 makes the title take the free space and pushes the value, icon
        // and arrow to the right edge.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mValueView = new TextView(context);
        addView(mValueView);
        mIconView = new ImageView(context);
        int size = LayoutUtil.dip2px(context, 40);
        addView(mIconView, new LayoutParams(size, size));
        mArrowView = new ImageView(context);
        mArrowView.setImageResource(R.mipmap.ic_arraw);
        addView(mArrowView, new LayoutParams(LayoutUtil.dip2px(context, 16), LayoutUtil.dip2px(context, 16)));
    }

    public void setTextValue(String value) {
        mValueView.setText(value);
    }

    public void setArrowVisit(boolean visit) {
        // GONE rather than INVISIBLE, so a hidden arrow frees its space.
        mArrowView.setVisibility(visit ? VISIBLE : GONE);
    }

    public ImageView getIconView() {
        return mIconView;
    }

    public void setPicDrawable(Drawable drawable) {
        mIconView.setImageDrawable(drawable);
    }

    /**
     * Depends on ClbApplication having initialised ImageLoader. The image loads into mIconView
     * asynchronously.
     */
    public void setPicUrl(Uri uri) {
        ImageLoader.getInstance().displayImage(uri.toString(), mIconView);
    }
}
