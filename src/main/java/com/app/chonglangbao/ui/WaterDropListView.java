/*
 * A ListView with a text header for pull-to-refresh and a text footer for loading more. A downward
 * drag longer than twice the header's height, ending while the list's first row is showing, calls
 * onRefresh. Reaching the last row when scrolling stops, or tapping the footer, calls onLoadMore
 * once loading is enabled. The flags mRefreshing and mLoading block repeat calls until the owner
 * calls stopRefresh or stopLoadMore.
 */
package com.app.chonglangbao.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.chonglangbao.utils.LayoutUtil;

/**
 * 列表：顶部下拉刷新，滑到底部（或点底部）加载更多
 */
public class WaterDropListView extends ListView implements AbsListView.OnScrollListener {

    public interface IWaterDropListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IWaterDropListViewListener mListener;
    private final TextView mHeaderView;
    private final TextView mFooterView;
    /**
     * Off until setPullLoadEnable(true). While off, the footer is hidden and loadMore does
     * nothing.
     */
    private boolean mPullLoadEnable;
    /**
     * Set when onRefresh fires and cleared only by stopRefresh. Load-more is refused while it is
     * true.
     */
    private boolean mRefreshing;
    /**
     * Set when onLoadMore fires and cleared only by stopLoadMore, so one load runs at a time.
     */
    private boolean mLoading;
    /**
     * -1 means no touch-down has been recorded, so an ACTION_UP without a matching ACTION_DOWN
     * never counts as a pull.
     */
    private float mLastY = -1;

    public WaterDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = LayoutUtil.dip2px(context, 10);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setPadding(0, padding, 0, padding);
        mHeaderView.setText("下拉刷新");
        // Not selectable, so taps on the header do nothing.
        addHeaderView(mHeaderView, null, false);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0, padding, 0, padding);
        mFooterView.setText("加载更多");
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // Added as a non-selectable footer; its own click listener still handles taps.
        addFooterView(mFooterView, null, false);
        // Hidden until setPullLoadEnable turns it on.
        mFooterView.setVisibility(GONE);
        setOnScrollListener(this);
    }

    public void setWaterDropListViewListener(IWaterDropListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeaderView.setText("下拉刷新");
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterView.setText("加载更多");
    }

    private void loadMore() {
        // Every condition must hold: loading enabled, no load or refresh already running, and a
        // listener set.
        if (mPullLoadEnable && !mLoading && !mRefreshing && mListener != null) {
            mLoading = true;
            mFooterView.setText("正在加载...");
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, so the pull distance is not affected by the list's own
                // scrolling.
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // A pull counts only if the finger moved down by more than twice the header's
                // height. With a 40 px header, a drag of more than 80 px qualifies.
                boolean pulled = mLastY >= 0 && ev.getRawY() - mLastY > mHeaderView.getHeight() * 2;
                mLastY = -1;
                if (pulled && getFirstVisiblePosition() == 0 && !mRefreshing && mListener != null) {
                    mRefreshing = true;
                    mHeaderView.setText("正在刷新...");
                    mListener.onRefresh();
                }
                break;
        }
        // Every event still reaches ListView, so normal scrolling and taps keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount() includes the header and footer, so this fires when the last visible row is
        // the footer or the final row.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
