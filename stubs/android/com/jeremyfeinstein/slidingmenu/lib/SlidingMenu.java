// Stand-in for the SlidingMenu library (not served by any registry): a plain side menu that
// toggle() shows over the content and hides again. Only the members the app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_FULLSCREEN = 1;

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private View mBehind;
    private int mBehindOffset;
    private CanvasTransformer mTransformer;
    private OnClosedListener mClosedListener;

    public SlidingMenu(Context context, View content, View behind) {
        super(context);
        mBehind = behind;
        addView(content);
        if (behind != null) {
            addView(behind);
            behind.setVisibility(GONE);
        }
    }

    public void toggle() {
        if (mBehind == null) {
            return;
        }
        if (mBehind.getVisibility() == VISIBLE) {
            mBehind.setVisibility(GONE);
            if (mClosedListener != null) {
                mClosedListener.onClosed();
            }
        } else {
            ((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
            mBehind.setVisibility(VISIBLE);
            if (mTransformer != null) {
                // Called once, with a null canvas; the SlidingMenu library passes its drawing
                // canvas instead.
                mTransformer.transformCanvas(null, 1);
            }
        }
    }

    public void setBehindOffsetRes(int res) {
        mBehindOffset = getResources().getDimensionPixelSize(res);
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        mTransformer = transformer;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    /**
     * These setters are empty here; in the SlidingMenu library they set the shadow, the fade and
     * which touches open the menu.
     */
    public void setShadowWidthRes(int res) {
    }

    public void setShadowDrawable(int res) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setFadeEnabled(boolean enabled) {
    }

    public void setTouchModeAbove(int mode) {
    }
}
