/*
 * Vertical LinearLayout that throws away and rebuilds its child rows on every change. It shows
 * rows centred on currentItem, fills the rows past either end with invisible placeholders, and
 * fades every row except the current one. setCurrentItem clamps the index, tells the listeners
 * only when the index changed, and then rebuilds. The adapter's data observer also rebuilds. Touch
 * handling turns drag distance into whole-row steps, and a tap into a row offset from the centre;
 * both paths go through setCurrentItem.
 */
package com.lorrato.guide.widget.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrato.guide.widget.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: shows the current item in the middle with its neighbours above and below.
 * Dragging up or down moves the current item one row per item height; a tap on a row selects it.
 */
public class WheelView extends LinearLayout {
    /**
     * rebuild shows 2*(VISIBLE_ITEMS/2)+1 rows, which equals this value only while it is odd. With
     * 5 there are two rows above the current one and two below.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    /**
     * The Y position the drag is measured from. It moves only by whole rows, so movement under one
     * row carries over into the next MOVE event.
     */
    private float lastTouchY;
    /**
     * Set once a drag has moved at least one row, so the UP that ends the drag is not taken as a
     * tap.
     */
    private boolean moved;

    /**
     * Registered on the adapter by setViewAdapter. Both events only redraw the rows, pulling
     * currentItem back if the list shrank, and neither tells the listeners.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setClickable(true);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer rebuild this
        // wheel.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // currentItem is kept across adapters; rebuild only lowers it when the new list is
        // shorter.
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        // With no items the index is left as it is and no rebuild happens.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // Clamps into range: with 5 items, 7 becomes 4 and -3 becomes 0.
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Iterates over a copy, so a listener may add or remove listeners during the callback.
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
        }
        // Rebuilds even when the index did not change.
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    private void rebuild() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // Pulls currentItem back inside a shrunken list without notifying listeners. With zero
        // items it is left unchanged and every row becomes a placeholder.
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        }
        int half = VISIBLE_ITEMS / 2;
        // With currentItem 0, i runs from -2 to 2. Rows -2 and -1 become placeholders, so the
        // first item still sits in the middle.
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View view = null;
            if (i >= 0 && i < count) {
                // convertView is null, so the adapter builds a fresh view for each row; the old
                // children were removed above.
                view = viewAdapter.getItem(i, null, this);
            }
            if (view == null) {
                // The placeholder uses the same 18sp text and 12px vertical padding as the
                // adapter's default rows, so the middle row stays centred. INVISIBLE keeps the
                // space the placeholder takes up.
                TextView empty = new TextView(getContext());
                empty.setPadding(0, 12, 0, 12);
                empty.setTextSize(18);
                empty.setVisibility(View.INVISIBLE);
                view = empty;
            }
            view.setAlpha(i == currentItem ? 1f : 0.4f);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Returns the height of the first row once it is laid out. Before layout it falls back to an
     * equal share of the wheel's height. It never returns less than 1, which keeps the row
     * arithmetic in onTouchEvent finite.
     */
    private int itemHeight() {
        int h = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
        if (h <= 0) {
            h = getHeight() / VISIBLE_ITEMS;
        }
        return Math.max(h, 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled or without an adapter, the default View touch handling applies.
        if (!isEnabled() || viewAdapter == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                moved = false;
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastTouchY;
                int h = itemHeight();
                // Casting truncates toward zero: with 40px rows, a dy of 95 gives 2 steps and a dy
                // of -30 gives none.
                int steps = (int) (dy / h);
                if (steps != 0) {
                    moved = true;
                    // Only the whole rows are consumed: of the 95px, 80px are used and 15px count
                    // toward the next step.
                    lastTouchY += steps * h;
                    // Dragging down (positive dy) moves to earlier items, so the rows follow the
                    // finger.
                    setCurrentItem(currentItem - steps);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // Finds the row under the finger, counting from 0 at the top. With 40px rows,
                    // y 130 is row 3, one below the middle row 2, so the index moves by +1.
                    int row = (int) (event.getY() / itemHeight());
                    setCurrentItem(currentItem - VISIBLE_ITEMS / 2 + row);
                    performClick();
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so the whole gesture from DOWN to UP is delivered to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
