package com.lorrato.guide.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list inside a scrolling page (charter day options, ride contacts): as high as all its rows
 * (FixedListView).
 */
public class MyListView extends FixedListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
