/*
 * A pager ViewGroup that lays each child one full width to the right of the previous one and shows
 * one by scrolling horizontally. onInterceptTouchEvent claims a gesture once it moves past the
 * touch slop. onTouchEvent then drags the scroll and, on release, picks the target screen.
 * scrollToScreen and computeScroll animate there through the Scroller. current holds the shown
 * index, and setCurrent notifies the listener when it changes.
 */
package com.mx.garralia.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Screens side by side, one shown at a time; a horizontal swipe moves to the next or previous one.
 */
public class SlidableScreen extends ViewGroup {
    private final Scroller scroller;
    private final int touchSlop;
    private OnPositionChangedListener listener;
    private int current = 0;
    private float lastX;
    private float downX;
    private boolean dragging;

    public SlidableScreen(Context context) {
        super(context);
        scroller = new Scroller(context);
        // The slop is how far a finger may drift before a touch counts as a drag, scaled for
        // density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addScreen(View screen) {
        addView(screen);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    /** Back to the first screen at once. */
    public void reset() {
        // Stopping the animation first keeps computeScroll from moving the view away from 0 again.
        scroller.forceFinished(true);
        setCurrent(0);
        scrollTo(0, 0);
    }

    /**
     * Slides to screen index (kept within the screens), taking durationPerPixel ms per pixel.
     */
    public void scrollToScreen(int index, double durationPerPixel) {
        // With 3 screens, index 5 becomes 2 and -1 becomes 0.
        index = Math.max(0, Math.min(index, getChildCount() - 1));
        setCurrent(index);
        // Duration scales with distance: 200 px at 0.5 ms per pixel takes 100 ms.
        int dx = index * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, (int) (Math.abs(dx) * durationPerPixel));
        // The redraw calls computeScroll, which runs the animation.
        invalidate();
    }

    private void setCurrent(int index) {
        int old = current;
        current = index;
        if (old != index && listener != null) {
            listener.onPositionChanged(old, index);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Each step posts another redraw until the Scroller reports it is done.
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is forced to the group's full width; the group takes the tallest child's
            // height within the given spec.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Reapplying the scroll keeps the current screen in view when the width changes, such as
        // on rotation.
        scrollTo(current * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = lastX = event.getX();
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
        }
        // Returning true takes the rest of the gesture away from the child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = event.getX();
            // Returning true keeps the following move and up events coming to this view.
            return true;
        case MotionEvent.ACTION_MOVE:
            // max is the scroll of the last screen; 3 screens of 480 px give 960, and the drag is
            // held between 0 and max.
            int max = Math.max(0, (getChildCount() - 1) * getWidth());
            // The scroll moves opposite to the finger: a finger moving 10 px left scrolls 10 px
            // right.
            scrollTo((int) Math.max(0, Math.min(max, getScrollX() + lastX - event.getX())), 0);
            lastX = event.getX();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A swipe of a third of the width turns the page; less slides back.
            float moved = downX - event.getX();
            int target = current;
            // At width 480, a swipe of more than 160 px leftward goes to the next screen;
            // scrollToScreen clamps a target past either end.
            if (moved > getWidth() / 3f) {
                target++;
            } else if (-moved > getWidth() / 3f) {
                target--;
            }
            dragging = false;
            scrollToScreen(target, 0.5);
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }
}
