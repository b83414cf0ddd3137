/*
 * Sets pixel gaps around RecyclerView items. Every item gets right and bottom space, while top and
 * left space go only to certain adapter positions chosen by rowNumber.
 */
package com.lorrato.guide.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int verticalSpace;
    private int horizontalSpace;
    private int rowNumber;

    public SpacesItemDecoration(int vertical) {
        this(vertical, 0, 0);
    }
    public SpacesItemDecoration(int vertical, int horizontal) {
        this(vertical, horizontal, 0);
    }

    public SpacesItemDecoration(int vertical, int horizontal, int rows) {
        this.verticalSpace = vertical;
        this.horizontalSpace = horizontal;
        this.rowNumber = rows;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With rowNumber 3, positions 0, 1 and 2 get top space. With rowNumber 0, only position 0
        // does.
        if ((rowNumber == 0 && parent.getChildAdapterPosition(view) == 0) || parent.getChildAdapterPosition(view) < rowNumber) {
            outRect.top = verticalSpace;
        }

        // With rowNumber 3, positions 0, 3 and 6 get left space. The rowNumber check skips the
        // modulo when it would divide by zero.
        if (rowNumber != 0 && parent.getChildAdapterPosition(view) % rowNumber == 0) {
            outRect.left = horizontalSpace;
        }

        outRect.right = horizontalSpace;
        outRect.bottom = verticalSpace;
    }
}
