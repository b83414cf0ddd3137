/*
 * Draws a vertical strip of labels, one per equal-height row, and maps the finger's y position to
 * a row index. setData fills the labels, and onDraw spreads them over the view's height.
 * dispatchTouchEvent reports each new row the finger enters and highlights it until the finger
 * lifts.
 */
package com.lorrato.guide.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorrato.guide.model.LetterList;

import java.util.ArrayList;
import java.util.List;

/**
 * The index bar at the side of a letter-grouped list: draws one letter a row and tells the
 * listener the row index that the finger touches.
 */
public class MyLetterListView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(int position);
    }

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private final List<String> letters = new ArrayList<>();
    /**
     * Index of the highlighted row, or -1 while nothing is touched.
     */
    private int choose = -1;
    private final Paint paint = new Paint();

    public MyLetterListView(Context context) {
        super(context);
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The rows: letter groups (their key) or the letters themselves. */
    public void setData(List<?> data) {
        letters.clear();
        if (data != null) {
            for (Object item : data) {
                // A LetterList contributes its key; any other item contributes its String.valueOf
                // text.
                letters.add(item instanceof LetterList ? ((LetterList) item).key : String.valueOf(item));
            }
        }
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        int height = getHeight();
        int width = getWidth();
        float singleHeight = (float) height / letters.size();
        paint.setAntiAlias(true);
        // Text fills 80% of a row, capped at 36 px. Example: height 520 with 26 rows gives 20 px
        // rows and 16 px text.
        paint.setTextSize(Math.min(singleHeight * 0.8f, 36f));
        for (int i = 0; i < letters.size(); i++) {
            String letter = letters.get(i) == null ? "" : letters.get(i);
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            // Centred horizontally; the baseline sits at the bottom of row i, at singleHeight * (i
            // + 1).
            float x = width / 2f - paint.measureText(letter) / 2f;
            float y = singleHeight * i + singleHeight;
            canvas.drawText(letter, x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return true;
        }
        // Maps y to a row with the same equal split as onDraw. Example: y 105 on a 520 px view
        // with 26 rows gives 5.25, truncated to row 5.
        int index = (int) (event.getY() / getHeight() * letters.size());
        switch (event.getAction()) {
            // Lifting or cancelling clears the highlight without notifying the listener.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                break;
            default:
                // The listener is told only when the finger enters a different row that exists,
                // not on every move within one row.
                if (index != choose && index >= 0 && index < letters.size()) {
                    choose = index;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(index);
                    }
                    invalidate();
                }
                break;
        }
        // Handling touches here without calling super keeps every event of the gesture for this
        // view and bypasses onTouchEvent and any touch listener.
        return true;
    }
}
