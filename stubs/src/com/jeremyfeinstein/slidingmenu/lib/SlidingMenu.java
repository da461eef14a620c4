package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for the SlidingMenu library (no registry serves it): a plain view holding an "above"
 * content view and a "behind" menu view. Showing the menu moves the content to the right, so the
 * menu shows beside the strip of content that the behind offset leaves. A horizontal swipe opens
 * the menu as the touch mode allows; a swipe back or a tap on that strip closes it. Only the
 * members the app calls.
 */
public class SlidingMenu extends ViewGroup {

    /** A swipe from the left margin opens the menu; in the other modes (the app's 2: none) no swipe does. */
    public static final int TOUCHMODE_MARGIN = 0;

    private View mContent;
    private View mMenu;
    private int mBehindOffset;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private boolean mMenuShowing;
    private final int mTouchSlop;
    private final int mMarginWidth;
    private float mDownX, mDownY;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(content);
    }

    public void setMenu(View menu) {
        mMenu = menu;
        // the menu lies under the content
        addView(menu, 0);
        menu.setVisibility(INVISIBLE);
    }

    /** Width in pixels of the content strip that stays visible while the menu is shown. */
    public void setBehindOffset(int pixels) {
        mBehindOffset = pixels;
        requestLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    private void showMenu() {
        mMenuShowing = true;
        mMenu.setVisibility(VISIBLE);
        requestLayout();
    }

    public void showContent() {
        mMenuShowing = false;
        mMenu.setVisibility(INVISIBLE);
        requestLayout();
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int getMenuWidth(int width) {
        return Math.max(0, width - mBehindOffset);
    }

    private boolean mayOpenFrom(float x) {
        return mTouchModeAbove == TOUCHMODE_MARGIN && x <= mMarginWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
        if (mMenu != null) {
            mMenu.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(width), MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int menuWidth = getMenuWidth(width);
        if (mMenu != null) {
            mMenu.layout(0, 0, menuWidth, height);
        }
        if (mContent != null) {
            int left = mMenuShowing ? menuWidth : 0;
            mContent.layout(left, 0, left + width, height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // while the menu shows, touches on the content strip belong to the menu
                return mMenuShowing && mDownX >= getMenuWidth(getWidth());
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    return mMenuShowing ? dx < 0 : (dx > 0 && mayOpenFrom(mDownX));
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return mMenuShowing || mayOpenFrom(mDownX);
            case MotionEvent.ACTION_UP:
                if (mMenuShowing) {
                    showContent();
                } else if (ev.getX() - mDownX > mTouchSlop && mayOpenFrom(mDownX)) {
                    showMenu();
                }
                return true;
            default:
                return true;
        }
    }
}
