/*
 * Draws a single ring on a white background: a 270-degree arc of radius 80 centred at (160, 100),
 * filled with a two-color sweep gradient and hollowed out by a white inner circle. SampleView sets
 * up the gradient paint once and redraws the arc on each onDraw.
 */
package com.lorrato.guide.module.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.View;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(new SampleView(this));
    }

    @SuppressLint("DrawAllocation")
    private static class SampleView extends View {
        private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Matrix mMatrix = new Matrix();
        private float mRotate;
        private Shader mShader;
        public SampleView(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
            float x = 160;
            float y = 100;

            // The sweep gradient circles the same centre used by onDraw; with null positions the
            // two colors are spread evenly around the full circle.
            mShader = new SweepGradient(x, y, new int[] { 0xff1fb774, 0xff639dee }, null);
            mPaint.setShader(mShader);
            mPaint.setStyle(Paint.Style.FILL);
            PathEffect effect = new DashPathEffect(new float[]{2, 3, 2, 3}, 1);
            mPaint.setPathEffect(effect);
            mPaint.setStrokeWidth(40);
        }


        /**
         * Angles are in degrees, clockwise from the positive x axis because screen y grows
         * downward. The path joins the centre to the start and end points and adds the arc, so the
         * clip is a pie wedge. The filled circle is drawn only inside that wedge, and the white
         * circle of radius r - 15 then leaves a ring 15 pixels thick. The clip stays on the canvas
         * after return.
         */
        public void getArc(Canvas canvas, float o_x, float o_y, float r, float startangel, float endangel, Paint paint) {
            //参数分别为圆所在外切矩形的坐上角及右下角坐标
            RectF rect = new RectF(o_x - r, o_y - r, o_x + r, o_y + r);
            Path path = new Path();
            //将当前点（0，0）移至圆中心
            path.moveTo(o_x, o_y);
            path.lineTo((float) (o_x + r * Math.cos(startangel * Math.PI / 180)), (float) (o_y + r * Math.sin(startangel * Math.PI / 180)));
            path.lineTo((float) (o_x + r * Math.cos(endangel * Math.PI / 180)), (float) (o_y + r * Math.sin(endangel * Math.PI / 180)));

            //在path上添加弧，起始角度为startangel，扫过角度为endangel-startangel
            path.addArc(rect, startangel, endangel - startangel);
            canvas.clipPath(path);
            canvas.drawCircle(o_x, o_y, r, paint);
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(0xffffffff);
            PathEffect effect = new DashPathEffect(new float[]{2, 3, 2, 3}, 1);
            p.setPathEffect(effect);

            canvas.drawCircle(o_x, o_y, r - 15, p);
        }


        @Override protected void onDraw(Canvas canvas) {
            Paint paint = mPaint;
            float x = 160;
            float y = 100;
            canvas.drawColor(Color.WHITE);
            // Rotating the shader 270 degrees about the centre moves the gradient's starting seam
            // from the right side to the top.
            mMatrix.setRotate(270, x, y);
            mShader.setLocalMatrix(mMatrix);

            if (mRotate >= 360) {
                mRotate = 0;
            }
            // Requests another frame on every draw, so onDraw runs continuously.
            invalidate();
            // 135 to 405 sweeps 270 degrees. It starts lower-left, passes over the top and ends
            // lower-right at 45 degrees, leaving a 90-degree gap at the bottom.
            getArc(canvas, x, y, 80, 135, 405, paint);
        }
    }
}
