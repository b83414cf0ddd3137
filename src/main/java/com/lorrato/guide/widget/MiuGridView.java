package com.lorrato.guide.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The city grids in the list headers of the city and airport pickers: a grid as high as all its
 * rows (FixedGridView).
 */
public class MiuGridView extends FixedGridView {

    public MiuGridView(Context context) {
        super(context);
    }

    public MiuGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiuGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
