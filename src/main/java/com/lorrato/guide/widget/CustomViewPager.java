/*
 * A ViewPager whose height follows the page it is showing. Pages are registered by position
 * through setObjectForPosition. onMeasure measures the current item's registered page at unlimited
 * height and fixes the pager to that height. An unregistered current item falls back to normal
 * ViewPager measuring.
 */
package com.lorrato.guide.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager as high as the page it shows, for pages registered with setObjectForPosition.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Registering a position again replaces its view.
     */
    private final Map<Integer, View> mObjs = new HashMap<>();

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectForPosition(View view, int position) {
        mObjs.put(position, view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View page = mObjs.get(getCurrentItem());
        if (page != null) {
            // UNSPECIFIED height lets the page report its natural height, which then becomes an
            // EXACTLY spec for the pager.
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(page.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
