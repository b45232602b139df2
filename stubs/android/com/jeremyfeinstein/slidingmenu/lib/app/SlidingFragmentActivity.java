// Stand-in for the SlidingMenu library's activity: the content sits under a SlidingMenu that holds
// the view given to setBehindContentView.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Extends Activity; the library's class extends FragmentActivity.
 */
public class SlidingFragmentActivity extends Activity {
    private View mBehind;
    private SlidingMenu mSlidingMenu;

    public void setBehindContentView(View view) {
        mBehind = view;
    }

    @Override
    public void setContentView(int layoutResID) {
        mSlidingMenu = new SlidingMenu(this, getLayoutInflater().inflate(layoutResID, null), mBehind);
        super.setContentView(mSlidingMenu);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }
}
