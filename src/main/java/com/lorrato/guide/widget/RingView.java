/*
 * Draws an animated progress ring: a gray full circle, a gradient arc whose sweep grows with the
 * animation, and the matching percentage with a label in the middle. setDegree supplies the target
 * fraction, where 1 means full. An 800 ms animator, started 700 ms after init, drives animValue
 * from 0 to 100 and redraws on each step. onMeasure derives the radius and the end gap from the
 * width and stroke. The view is rotated so arcs begin at the top, and the text is drawn on a
 * canvas rotated back.
 */
package com.lorrato.guide.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.lorrato.guide.R;
import com.lorrato.guide.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RingView extends View {

    private Paint paint;
    private float textSize;
    private int suggestW = 200;
    private int suggestH = 200;
    public ArrayList<Integer> datas = new ArrayList<>();
    public ArrayList<Integer> colors = new ArrayList<>();
    /**
     * Bound to the thread that builds the view, so the delayed animator start runs there.
     */
    public Handler handler = new Handler();
    public ObjectAnimator animator;
    public int animValue = 0;
    public int screenW = 0;
    public int screenH = 0;
    private int lineWidth = 5;
    private int rrr = 0;
    private int ignoreDegree = 0;
    private int fullDegree = 360;
    /**
     * Target fraction of the ring from setDegree; exactly 1 selects the full-circle branch in
     * onDraw.
     */
    private float nowDegree = 0;

    int dip1;

    Context context;

    public RingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public RingView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    @SuppressLint("NewApi")
    public void init() {
        // A -90 degree view rotation moves canvas angle 0 from the right side to the top, so arcs
        // start at twelve o'clock.
        setRotation(-90);
        lineWidth = Utils.convertDIP2PX(context, 6);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(5);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size38);
        dip1 = context.getResources().getDimensionPixelSize(R.dimen.dip1);
        datas.add(50);
        datas.add(80);
        datas.add(20);
        datas.add(30);
        datas.add(90);

        ObjectAnimator animator1 = new ObjectAnimator();

        // Animates a dummy property from 0 to 100 to drive the fill progress
        animator = ObjectAnimator.ofInt(new Object(), "bbb", 0, 100);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                animValue = (Integer) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        animator.setDuration(800);


        // Values set through setDegree before this fires are picked up by the animation frames.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        }, 700);


    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        screenW = getMeasuredWidth();
        screenH = getMeasuredHeight();
        // The radius depends on width only: half the width minus half the stroke and 2 px, which
        // keeps the stroke inside the view. Example: width 200 and stroke 18 give 100 - 9 - 2 =
        // 89.
        rrr = (int) ((int) (screenW / 2f) - (lineWidth * 0.5) - 2);
        // Arcsine of a quarter stroke over the radius, converted to whole degrees. With stroke 18
        // and radius 89, asin(4.5/89) is about 0.0506 rad, or about 2.9 degrees, truncated to 2.
        ignoreDegree = (int) (Math.asin((float) lineWidth / 4 / rrr) * (360 / 2 / Math.PI));
        // With ignoreDegree 2 this gives 360 - 8 - 4 = 348, so a near-full arc still leaves a 12
        // degree gap between its round caps.
        fullDegree = 360 - ignoreDegree * 4 - 4;
    }

    private int measureWidth(int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Without an exact size, the view asks for 200 px plus padding, capped by the parent's
            // limit under AT_MOST; measureHeight applies the same rule.
            result = suggestW + getPaddingLeft()
                    + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            result = suggestH + getPaddingTop()
                    + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerx = screenW / 2;
        int centery = screenH / 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(context.getResources().getColor(R.color.background_color_gray));
        RectF oval = new RectF(centerx - rrr + 1, centery - rrr + 1, rrr + centerx - 1, rrr + centery - 1);

        canvas.drawArc(oval, 0, 360, false, paint);

        SweepGradient mSweepGradient = new SweepGradient(centerx, centery, new int[]{0xFF1FB774, 0xFF639DEE}, new float[]{0, 1});
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(lineWidth);
        // Round caps only for a partial ring; at exactly 1 the paint keeps its default cap.
        if (nowDegree != 1) {
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        paint.setShader(mSweepGradient);

        if (nowDegree != 1) {
            // Starts 2*ignoreDegree+2 degrees before the top and sweeps negatively. Example:
            // fullDegree 348, nowDegree 0.5 and animValue 100 give start -6 and sweep -174.
            canvas.drawArc(oval, -(ignoreDegree * 2 + 2), -fullDegree * nowDegree * animValue / 100, false, paint);
        } else {
            // Exactly 1 draws a whole circle that grows to -360 as animValue reaches 100.
            canvas.drawArc(oval, 0, animValue * -360 / 100f, false, paint);
        }

        // A new Paint each frame drops the shader, cap and stroke set above, so the next frame
        // starts from defaults with anti-aliasing.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setTextSize(textSize);
        paint.setStrokeWidth(1);
        paint.setColor(context.getResources().getColor(R.color.main_color_green));
        // Turns the canvas back 90 degrees so the text is upright despite the view rotation.
        canvas.rotate(90, centerx, centery);
        // The *100 and /100 cancel, leaving nowDegree times animValue: 0.956 at full animation
        // gives 95.6, shown as 95.60.
        float percent = (nowDegree * 100 * animValue) / 100;
        DecimalFormat fnum = new DecimalFormat("##0.00");
        String Spercent = fnum.format(percent);
        if (Spercent.equals("100.00")) {
            Spercent = "100";
        }
        int length = Spercent.length();
        // Moves left a quarter text size per character plus 8dp; five characters give 1.25 text
        // sizes plus 8dp.
        canvas.drawText("" + Spercent, centerx - (textSize / 2 * length / 2) - dip1 * 8, centery + dip1 * 12, paint);

        paint.setTextSize(dip1 * 18);
        canvas.drawText("%", centerx + (textSize / 2 * length / 2) - dip1 * 6, centery + dip1 * 12, paint);

        // Centers the label by assuming three characters of 14dp each, so it starts 21dp left of
        // center, 30dp below it.
        canvas.drawText("好评率", centerx - (dip1 * 14 * 3) / 2, centery + dip1 * 30, paint);


        canvas.rotate(-90, centerx, centery);
        paint.setShader(null);
    }

    /**
     * Only stores the fraction and does not invalidate; it shows on the next redraw, such as an
     * animation frame.
     */
    public void setDegree(float ft) {
        nowDegree = ft;

    }
}
