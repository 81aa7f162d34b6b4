/*
 * A ViewPager whose swipe paging can be switched off at run time by one flag that gates all touch
 * handling.
 */
package com.cyrofen.cams.extended;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭左右滑动的 ViewPager
 */
public class CustomViewPager extends ViewPager {
    /**
     * Starts true, so the pager swipes normally until setScanScroll(false) is called.
     */
    private boolean mIsCanScroll = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean isCanScroll) {
        mIsCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the flag is false this returns false without asking the superclass, so the pager
        // never intercepts child touches or starts a drag.
        return mIsCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mIsCanScroll && super.onTouchEvent(ev);
    }
}
