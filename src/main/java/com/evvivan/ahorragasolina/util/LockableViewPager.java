/*
 * Blocks horizontal swiping of a ViewPager while the swipe lock is on or the current page is index
 * 2. In those cases all three overrides return false, so touches are neither intercepted nor
 * consumed and the pager reports it cannot scroll. Otherwise each one defers to ViewPager.
 */
package com.evvivan.ahorragasolina.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {
    private boolean swipeLocked;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getSwipeLocked() {
        return swipeLocked;
    }

    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked = swipeLocked;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return !swipeLocked && getCurrentItem() != 2 && super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !swipeLocked && getCurrentItem() != 2 && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !swipeLocked && getCurrentItem() != 2 && super.onTouchEvent(ev);
    }
}
