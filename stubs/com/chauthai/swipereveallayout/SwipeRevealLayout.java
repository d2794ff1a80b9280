/*
 * Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout, served by no registry here):
 * the first child lies under the second; open() slides the second aside to reveal the first,
 * close() covers it again.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    private SwipeListener swipeListener;
    private boolean opened;
    /** Told of every change, when a ViewBinderHelper has bound this layout. */
    ViewBinderHelper binder;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public void open(boolean animation) {
        move(true);
    }

    public void close(boolean animation) {
        move(false);
    }

    boolean isOpened() {
        return opened;
    }

    private void move(boolean open) {
        if (opened == open) {
            return;
        }
        opened = open;
        getChildAt(1).setTranslationX(open ? -getChildAt(0).getWidth() : 0);
        if (swipeListener != null) {
            swipeListener.onSlide(this, open ? 1 : 0);
            if (open) {
                swipeListener.onOpened(this);
            } else {
                swipeListener.onClosed(this);
            }
        }
        if (binder != null) {
            binder.changed(this);
        }
    }
}
