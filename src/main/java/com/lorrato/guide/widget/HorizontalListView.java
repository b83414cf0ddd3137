/*
 * Lays out adapter items side by side in one row and slides them horizontally under the finger.
 * Every touch is taken from the children and fed to one GestureDetector. Drags change a scroll
 * offset that onLayout subtracts from each child's left edge. A tap finds the child under the
 * point, reports it as selected and clicked, then rebinds the rows so the adapter can draw the
 * chosen state. Children are created in reset when the adapter is set or its data changes, and
 * reused in rebind.
 */
package com.lorrato.guide.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向滑动的列表: 各项从左到右排开, 可左右拖动; 点一项即选中它(onItemSelected), 然后各项按适配器重新绘制
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * 向左滑过的距离, 在 0 和 (内容宽度 - 可见宽度) 之间
     */
    private int mScrollX;
    /**
     * Sum of the children's measured widths, set by each onLayout; scrollByX uses it to bound
     * mScrollX.
     */
    private int mContentWidth;
    private final GestureDetector mGesture;

    /**
     * Any change or invalidation of the adapter's data discards every child and builds them anew.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the detector receiving the rest of the gesture, so
                // scroll and tap callbacks can fire.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging the finger left
                // gives a positive value, raises the offset and moves the items left.
                scrollByX((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return tapAt((int) e.getX(), (int) e.getY());
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter stops its data changes from rebuilding this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // A new adapter starts from the left end.
        mScrollX = 0;
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * 按适配器重新生成全部子项
     */
    private void reset() {
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // No view is offered for reuse, so the adapter must make every item view afresh.
                View child = mAdapter.getView(i, null, this);
                addChild(child);
            }
        }
        requestLayout();
        invalidate();
    }

    /**
     * 子项保持不变, 只让适配器按当前状态(如选中项)重新绑定
     */
    private void rebind() {
        if (mAdapter == null) {
            return;
        }
        // Only positions that have both a child and an adapter item are rebound; a change in count
        // reaches reset through the data observer instead.
        int count = Math.min(getChildCount(), mAdapter.getCount());
        for (int i = 0; i < count; i++) {
            View old = getChildAt(i);
            // The current child is passed as the view to reuse; if the adapter returns a different
            // view, that view takes the old one's place at the same index.
            View child = mAdapter.getView(i, old, this);
            if (child != old) {
                removeViewInLayout(old);
                addChild(child, i);
            }
        }
        requestLayout();
        invalidate();
    }

    private void addChild(View child) {
        addChild(child, -1);
    }

    private void addChild(View child, int index) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Views without layout params get their natural width and the full row height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Children are offered the full height: exactly when this view's height is fixed,
        // otherwise as an upper bound.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified width lets each child take its natural width, since the row may be
            // wider than the view.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // Unless the height is fixed, it shrinks to the tallest child; the width stays as
        // super.onMeasure set it.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), maxChildHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int x = 0;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            // Each child starts where the previous one ended, moved left by the scroll offset.
            // Example: widths 120 and 80 with mScrollX 50 give left edges of -50 and 70.
            child.layout(x - mScrollX, 0, x - mScrollX + w, height);
            x += w;
        }
        mContentWidth = x;
    }

    private void scrollByX(int dx) {
        // The offset is clamped to 0..(content width - view width), or to 0 when the content fits.
        // Example: content 1000 and width 400 give max 600, so at 550 a drag of 100 stops at 600.
        int max = Math.max(0, mContentWidth - getWidth());
        int next = Math.max(0, Math.min(max, mScrollX + dx));
        if (next != mScrollX) {
            mScrollX = next;
            // Positions are applied only in onLayout, so a new layout pass is needed for the move
            // to show.
            requestLayout();
        }
    }

    /**
     * 找出点中的子项: 通知选中和点击, 再按选中状态重绘
     */
    private boolean tapAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Hit rects are in this view's coordinates and already include the scroll offset, so
            // they match the tap point.
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                long id = mAdapter.getItemId(i);
                OnItemSelectedListener selectedListener = getOnItemSelectedListener();
                if (selectedListener != null) {
                    selectedListener.onItemSelected(this, child, i, id);
                }
                performItemClick(child, i, id);
                // Rebinding after the listeners run lets the adapter draw whatever selection they
                // recorded.
                rebind();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is taken from the children, so they never receive touches and every tap goes
        // through tapAt.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }
}
