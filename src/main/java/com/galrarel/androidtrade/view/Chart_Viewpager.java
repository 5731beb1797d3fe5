/*
 * ViewPager whose finger swiping can be switched off: while noScroll is set, both touch hooks
 * return false, so drags neither page nor scroll, yet setCurrentItem still changes pages from
 * code.
 */
package com.galrarel.androidtrade.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class Chart_Viewpager extends ViewPager {

    private boolean noScroll = false;

    public Chart_Viewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Returning false lets child views keep the gesture instead of the pager taking it over.
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Returning false reports the event as unhandled, so the pager never starts a drag.
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);

    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

/*
禁止Viewpager滑动的思路： 1）重写viewpager，设置标记，判断是否允许滑动；
                         2）然后重写onInterceptTouchEvent和onTouchEvent方法，提前终止触屏处理。
 */


    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }
}
