/*
 * Adds a horizontal slide to list rows whose view is a group of two or more children.
 * onInterceptTouchEvent records the down point and the row's front view, and takes over the
 * gesture once it turns clearly horizontal. onTouchEvent then moves the front view between 0 and
 * minus the action view's width and, on release, snaps it open or shut. mOpenedFront remembers the
 * one open row. That row closes when another row is touched, when its view is recycled, or when
 * the adapter's data changes.
 */
package com.lorrato.guide.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows slide sideways: a left swipe on a row moves its front view (the row's
 * last child) aside and shows the action view behind it (the row's first child, e.g. a delete
 * button at the right). A right swipe, or a touch on another row, closes it again.
 */
public class SideslipListView extends ListView {

    /**
     * Pixels a finger must move before the move can count as a slide.
     */
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private View mTouchedFront;
    /**
     * The front view left open, or null; at most one is held.
     */
    private View mOpenedFront;
    /**
     * True once this gesture has become a horizontal slide; until then touches go to ListView's
     * own handling.
     */
    private boolean mSliding;

    public SideslipListView(Context context) {
        this(context, null);
    }

    public SideslipListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SideslipListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // a row that scrolls away is reused for another row: it must not stay slid open
        setRecyclerListener(new RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View row) {
                // Only the open front view inside the recycled row is reset, at once and with its
                // animation cancelled, so the reused row shows closed.
                if (mOpenedFront != null && mOpenedFront.getParent() == row) {
                    mOpenedFront.animate().cancel();
                    mOpenedFront.setTranslationX(0);
                    mOpenedFront = null;
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            // rows are rebound on a change: none of them may stay slid open
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    closeAll();
                }

                @Override
                public void onInvalidated() {
                    closeAll();
                }
            });
        }
    }

    private void closeAll() {
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
                ViewGroup group = (ViewGroup) row;
                // Reset without animation, as the rows are about to be rebound.
                group.getChildAt(group.getChildCount() - 1).setTranslationX(0);
            }
        }
        mOpenedFront = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSliding = false;
                mTouchedFront = frontViewAt((int) ev.getX(), (int) ev.getY());
                // Touching a different row, or a spot with no front view, closes the open one;
                // touching the open row keeps it for further sliding.
                if (mOpenedFront != null && mOpenedFront != mTouchedFront) {
                    close(mOpenedFront);
                    mOpenedFront = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Only a move that is mainly horizontal and past the slop starts a slide; vertical
                // moves stay with the list's scrolling.
                if (mTouchedFront != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mSliding = true;
                    // Intercepting sends the rest of the gesture to onTouchEvent and cancels it
                    // for the row's children.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSliding || mTouchedFront == null) {
            return super.onTouchEvent(ev);
        }
        int max = actionWidth(mTouchedFront);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // An open row starts from -max, so the drag is measured from where it rests.
                // Example: max 200, an open row and a finger 50 px to the right give -150.
                float start = mTouchedFront == mOpenedFront ? -max : 0;
                // Clamped so the front view never moves right of its place or further left than
                // the action view's width.
                float x = Math.max(-max, Math.min(0, start + ev.getX() - mDownX));
                mTouchedFront.setTranslationX(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the action width the row opens fully; otherwise it closes. Example:
                // with max 200, a release at -120 opens and one at -80 closes.
                if (-mTouchedFront.getTranslationX() > max / 2f) {
                    mTouchedFront.animate().translationX(-max).setDuration(150).start();
                    mOpenedFront = mTouchedFront;
                } else {
                    close(mTouchedFront);
                    if (mOpenedFront == mTouchedFront) {
                        mOpenedFront = null;
                    }
                }
                mSliding = false;
                return true;
            default:
                return true;
        }
    }

    /** The sliding view of the row under the point, or null when the row has no action view. */
    private View frontViewAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition gives an adapter position; subtracting the first visible position turns
        // it into a child index.
        View row = getChildAt(position - getFirstVisiblePosition());
        if (!(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() < 2) {
            return null;
        }
        ViewGroup group = (ViewGroup) row;
        return group.getChildAt(group.getChildCount() - 1);
    }

    private static int actionWidth(View front) {
        // The first child's width is how far the front view can slide, because that is the view it
        // uncovers.
        return ((ViewGroup) front.getParent()).getChildAt(0).getWidth();
    }

    private static void close(View front) {
        front.animate().translationX(0).setDuration(150).start();
    }
}
