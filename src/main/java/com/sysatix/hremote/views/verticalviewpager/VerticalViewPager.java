package com.sysatix.hremote.views.verticalviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The support ViewPager turned vertical: the pager still scrolls its pages along a horizontal
 * strip, but every page is moved (by translation) to the matching place in a vertical stack, and
 * touch events reach the pager with X and Y swapped, so an up or down swipe turns the pages.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // the edge glow would be drawn on the left and right sides
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Puts each page at the pager's left edge and shifts it down by its distance, in pages, from
     * the current scroll position.
     */
    private void stackPages() {
        // The distance one page step scrolls: content width plus margin, e.g. width 1080, no
        // padding, margin 0 gives 1080.
        int pageWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight() + this.getPageMargin();
        // Zero before the first layout; returning here avoids dividing by it below.
        if (pageWidth <= 0) {
            return;
        }

        for (int i = 0; i < this.getChildCount(); i++) {
            View page = this.getChildAt(i);
            // dx is the page's offset from the visible slot: 0 for the current page, one pageWidth
            // for the next.
            int dx = page.getLeft() - this.getPaddingLeft() - this.getScrollX();
            page.setTranslationX(-dx);
            // One page step becomes one pager height: dx 540 of 1080 on a 1920-high pager moves
            // the page down 960.
            page.setTranslationY(dx / (float) pageWidth * this.getHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        this.stackPages();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        this.stackPages();
    }

    /** Maps the event's Y onto the pager's X and back, scaled to the other side's length. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = this.getWidth();
        float height = this.getHeight();
        // The scaling keeps proportions: a touch at half the height becomes a touch at half the
        // width.
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(this.swapXY(ev));
        // Swapping twice gives back the original point, so the caller gets the event unchanged.
        this.swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(this.swapXY(ev));
    }
}
