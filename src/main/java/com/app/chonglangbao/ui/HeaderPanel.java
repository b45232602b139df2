/*
 * Builds a title bar on a RelativeLayout whose children are created lazily: each setter makes its
 * view on first use and attaches it with fixed layout rules and padding, and later calls only
 * update the content. XML attributes are applied once during construction through init, which
 * calls the same setters, so a panel inflated with attributes ends up with the same views as one
 * configured in code. The right side can hold an icon, a text view or both. Creating either one
 * for the first time tells a hosting HeaderPanelActivity to run initHeaderPanel.
 */
package com.app.chonglangbao.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.chonglangbao.R;
import com.app.chonglangbao.activity.HeaderPanelActivity;
import com.app.chonglangbao.utils.LayoutUtil;

public class HeaderPanel extends RelativeLayout {

    protected TextView mTitleView;
    protected ImageView mLeftView;
    protected ImageView mRightView;
    protected TextView mRightTextView;


    public HeaderPanel(Context context) {
        super(context);
        init(null, 0);
    }

    public HeaderPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public HeaderPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Reads the title from index 0 of the TitleAndValueView styleable, then reads the HeaderPanel
     * styleable: index 0 is the left icon, index 1 the right icon and index 2 the right text. The
     * text is read only when no right icon is given, so an icon wins if both are set. With null
     * attrs, as from the one-argument constructor, nothing is applied.
     */
    protected void init(AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.TitleAndValueView, defStyle, 0);
            String str = a.getString(0);
            if (!TextUtils.isEmpty(str)) {
                setTitle(str);
            }
            // Recycled before a is reassigned, because the first TypedArray could not be returned
            // afterwards.
            a.recycle();

            a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.HeaderPanel, defStyle, 0);
            Drawable drawable = a.getDrawable(0);
            if (drawable != null) {
                setLeftIcon(drawable);
            }
            drawable = a.getDrawable(1);
            if (drawable != null) {
                setRightIcon(drawable);
            } else {
                str = a.getString(2);
                if (!TextUtils.isEmpty(str)) {
                    setRightText(str);
                }
            }
            a.recycle();
        }
    }
    /**
     * Does nothing until setRightText has created the text view. GONE also frees the view's space
     * in the layout.
     */
    public void setRightTextViewVisitable(boolean visitable){
        if (mRightTextView!=null){
            if (visitable){
                mRightTextView.setVisibility(VISIBLE);
            }else{
                mRightTextView.setVisibility(GONE);

            }
        }
    }

    public void setLeftIcon(Drawable drawable) {
        if (mLeftView == null) {
            mLeftView = new ImageView(getContext());
            RelativeLayout.LayoutParams ly = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            ly.addRule(CENTER_VERTICAL);
            // Left 15, right 10, top and bottom 5, each passed through LayoutUtil.dip2px. Because
            // this is padding rather than margin, the padded area belongs to the view and also
            // takes touches.
            mLeftView.setPadding(LayoutUtil.dip2px(getContext(),15),LayoutUtil.dip2px(getContext(),5),
                    LayoutUtil.dip2px(getContext(),10),LayoutUtil.dip2px(getContext(),5));
            mLeftView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ly.addRule(ALIGN_PARENT_LEFT);
            addView(mLeftView, ly);
        }
        mLeftView.setImageDrawable(drawable);
    }

    public void setRightText(String text) {
        if (mRightTextView == null) {
            mRightTextView = new TextView(getContext());
            RelativeLayout.LayoutParams ly = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mRightTextView.setGravity(Gravity.CENTER);
            mRightTextView.setTextColor(Color.WHITE);
            mRightTextView.setClickable(true);
            mRightTextView.setPadding(LayoutUtil.dip2px(getContext(),5),LayoutUtil.dip2px(getContext(),5),
                    LayoutUtil.dip2px(getContext(),15),LayoutUtil.dip2px(getContext(),5));
            ly.addRule(ALIGN_PARENT_RIGHT);
            ly.addRule(CENTER_VERTICAL);
            // Runs only when the text view is first created, and before the view is attached.
            // setRightIcon makes the same call after attaching its view.
            if(getContext() instanceof HeaderPanelActivity) {
                ((HeaderPanelActivity)getContext()).initHeaderPanel();
            }
            addView(mRightTextView, ly);
        }
        mRightTextView.setText(text);
    }

    public void setRightIcon(Drawable drawable) {
        if (mRightView == null) {
            mRightView = new ImageView(getContext());
            mRightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams ly = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mRightView.setPadding(LayoutUtil.dip2px(getContext(), 5), LayoutUtil.dip2px(getContext(), 5),
                    LayoutUtil.dip2px(getContext(),15),LayoutUtil.dip2px(getContext(),5));
            ly.addRule(ALIGN_PARENT_RIGHT);
            ly.addRule(CENTER_VERTICAL);
            addView(mRightView, ly);
            if(getContext() instanceof HeaderPanelActivity) {
                ((HeaderPanelActivity)getContext()).initHeaderPanel();
            }
        }
        mRightView.setImageDrawable(drawable);
    }

    public void setTitle(CharSequence charSequence) {
        if (mTitleView == null) {
            mTitleView = new TextView(getContext());
            RelativeLayout.LayoutParams ly = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            ly.addRule(CENTER_IN_PARENT);
            ly.setMargins(LayoutUtil.dip2px(getContext(), 10), 0, LayoutUtil.dip2px(getContext(), 10), 0);
            mTitleView.setTextColor(Color.WHITE);
            mTitleView.setMaxWidth(getResources().getDimensionPixelOffset(R.dimen.title_max_width));
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            mTitleView.setGravity(Gravity.CENTER);
            // Inserted at child index 0, so it is drawn first and sits under the side views. The
            // max width from R.dimen.title_max_width limits how far a long centred title spreads
            // toward them.
            addView(mTitleView, 0, ly);
        }
        mTitleView.setText(charSequence);
    }

    public View getLeftView() {
        return mLeftView;
    }

    /**
     * Returns the icon when one exists, otherwise the text view, or null if neither setter has
     * run. If both are created in code, both sit at the right edge and only the icon is returned.
     */
    public View getRightView() {
        return mRightView == null ? mRightTextView : mRightView;
    }
}
