/*
 * Stand-in for the SwipeLayout library (com.zerobranch.layout), which no served registry has.
 * Only what the app calls: a layout whose top (last) child the user drags sideways to open it,
 * reporting opens and closes to a SwipeActionsListener. A drag past two thirds of the width is a
 * continuous (full) swipe. Once it drags, its parents don't take the drag.
 */
package com.zerobranch.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    public interface SwipeActionsListener {
        void onOpen(int direction, boolean isContinuous);

        void onClose();
    }

    private SwipeActionsListener listener;
    private final int touchSlop;
    private float downX;
    private boolean dragging;
    private boolean open;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Set as a row is bound: the row bound anew starts closed. */
    public void setOnActionsListener(SwipeActionsListener listener) {
        this.listener = listener;
        open = false;
        surface().setTranslationX(0f);
    }

    private View surface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = surface();
        if (surface == null) return false;
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // once it drags, the drag is this layout's: no parent (a pager, a list) takes it over
                if (Math.abs(dx) > touchSlop) getParent().requestDisallowInterceptTouchEvent(true);
                surface.setTranslationX(dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int width = Math.max(getWidth(), 1);
                int direction = dx < 0 ? LEFT : RIGHT;
                if (Math.abs(dx) > width / 3f) {
                    boolean continuous = Math.abs(dx) > width * 2f / 3f;
                    surface.setTranslationX(continuous ? Math.signum(dx) * width : Math.signum(dx) * width / 3f);
                    open = true;
                    if (listener != null) listener.onOpen(direction, continuous);
                } else {
                    surface.setTranslationX(0f);
                    if (open && listener != null) listener.onClose();
                    open = false;
                }
                dragging = false;
                return true;
            default:
                return false;
        }
    }
}
