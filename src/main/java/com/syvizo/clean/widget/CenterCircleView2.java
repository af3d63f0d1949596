/*
 * Draws a loading ring: a white arc, a green arc growing over it as progess rises by speed per
 * frame up to currProgess, a glow bitmap at the green tip, and short-lived particles that grow
 * from the tip toward points scattered around it. All of it is driven from onDraw, which
 * invalidates every frame while isStarted is true. Nothing shown clears isStarted, so redrawing
 * and particle spawning go on after the arc stops growing.
 */
package com.syvizo.clean.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syvizo.clean.common.PixValue;
import com.xc.pic.international.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页中心的加载动画
 * <br/>
 */

public class CenterCircleView2 extends View{
    /**
     * 默认边框宽度 dip
     */
    private int DIP1 = 1;
    /**
     * Converted to pixels in init; onDraw uses it both as a pixel offset and as a degree offset
     * for particles.
     */
    private int DIP_w = 5;
    /**
     * 动画起始角度
     */
    private float startAngle = 25;
    /**
     * 动画结束角度
     */
    private float endAngle = 270;
    /**
     * 当前动画进度
     */
    private float progess = 0;
    /**
     * 当前线显示的进度 ，0-1的值
     */
    private float currProgess = 1;
    /**
     * 动画速度
     */
    private float speed = 0.05f;
    /**
     * 点的数量
     */
    private int dot_count = 4;
    /**
     * 执行动画
     */
    private boolean isStarted = true;
    private final Paint fillArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint greenPaint;
    private Bitmap mLighter;

    /**
     * Live particles, each removed once its progress passes 1.
     */
    private List<Angle> list = new ArrayList<CenterCircleView2.Angle>();
    private int particleCountdown = 5;
    private int radius = 70;
    private int top = 0;
    private int left;
    private RectF frame = null;
    private Matrix mMatrix = new Matrix();
    private int width;
    private int height;

    /**
     * The three constructors are identical: each builds two stroke paints colored from resources,
     * then init converts sizes and decodes the glow bitmap once.
     */
    public CenterCircleView2(Context context) {
        super(context);
        fillArcPaint.setAntiAlias(true);
        fillArcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillArcPaint.setStyle(Style.STROKE);
        fillArcPaint.setDither(true);
        fillArcPaint.setStrokeJoin(Join.BEVEL);
        fillArcPaint.setColor(this.getResources().getColor(R.color.white));
        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setAntiAlias(true);
        greenPaint.setStrokeWidth(1);
        greenPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setStyle(Style.STROKE);
        greenPaint.setDither(true);
        greenPaint.setStrokeJoin(Join.BEVEL);
        greenPaint.setColor(this.getResources().getColor(R.color.green));
        init();
    }

    public CenterCircleView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillArcPaint.setAntiAlias(true);
        fillArcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillArcPaint.setStyle(Style.STROKE);
        fillArcPaint.setDither(true);
        fillArcPaint.setStrokeJoin(Join.BEVEL);
        fillArcPaint.setColor(this.getResources().getColor(R.color.white));
        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setAntiAlias(true);
        greenPaint.setStrokeWidth(1);
        greenPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setStyle(Style.STROKE);
        greenPaint.setDither(true);
        greenPaint.setStrokeJoin(Join.BEVEL);
        greenPaint.setColor(this.getResources().getColor(R.color.green));
        init();
    }

    public CenterCircleView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fillArcPaint.setAntiAlias(true);
        fillArcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillArcPaint.setStyle(Style.STROKE);
        fillArcPaint.setDither(true);
        fillArcPaint.setStrokeJoin(Join.BEVEL);
        fillArcPaint.setColor(this.getResources().getColor(R.color.white));
        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setAntiAlias(true);
        greenPaint.setStrokeWidth(1);
        greenPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setStyle(Style.STROKE);
        greenPaint.setDither(true);
        greenPaint.setStrokeJoin(Join.BEVEL);
        greenPaint.setColor(this.getResources().getColor(R.color.green));
        init();
    }

    private void init() {
        DIP1 = PixValue.dip.valueOf(DIP1);
        DIP_w = PixValue.dip.valueOf(DIP_w);
        mLighter = BitmapFactory.decodeResource(this.getResources(), R.drawable.s);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = this.getMeasuredWidth();
        height = getMeasuredHeight();
        // Radius stays 15dp inside half the width: a 600px view at density 2 gives 300 - 30 = 270,
        // and left 30.
        radius = this.getMeasuredWidth() / 2 - PixValue.dip.valueOf(15);
        // left, top and frame are set on the first draw and then reused, while radius is
        // recomputed each frame.
        if (left == 0) {
            left = getWidth() / 2 - radius;
        }
        if (top == 0) {
            top = getHeight() / 2 - radius;
        }
        if (null == frame) {
            frame = new RectF(left, top, left + 2 * radius, top + 2 * radius);
        }
        // drawArc takes a sweep, so the white arc starts at 25 degrees and sweeps 270, ending at
        // 295.
        canvas.drawArc(frame, startAngle, endAngle, false, fillArcPaint);
        // The green sweep is progess times 115 (360 - 270 + 25), so at progess 1 it ends at 140
        // degrees.
        float currAngle = progess * (360 - endAngle + startAngle);
        canvas.drawArc(frame, startAngle, currAngle, false, greenPaint);
        float cx = width / 2f;
        float cy = height / 2f;
        // Point on the circle at the green tip; the translate puts the glow bitmap's top-left
        // corner there.
        float x = (float) (Math.cos(Math.toRadians(startAngle + currAngle)) * radius + cx);
        float y = (float) (Math.sin(Math.toRadians(startAngle + currAngle)) * radius + cy);
        canvas.save();
        canvas.translate(x, y);
        canvas.drawBitmap(mLighter, mMatrix, null);
        canvas.restore();
        // particleCountdown counts frames down to the next particle. Starting at 5, the first one
        // spawns on the sixth frame. After that, it is reset to a random 1..4, so a particle spawns
        // every 1 to 4 frames.
        if (particleCountdown == 0) {
            particleCountdown = (int) (Math.random() * 4) + 1;
            Angle a = new Angle();

            // The spawn radius varies by [-DIP_w, 2*DIP_w) around radius, at an angle DIP_w*2
            // degrees behind the tip.
            float r = (float) (Math.random() * DIP_w * 3) - DIP_w;
            a.x = (float) (Math.cos(Math.toRadians(startAngle + currAngle - DIP_w * 2)) * (radius + r) + cx);
            a.y = (float) (Math.sin(Math.toRadians(startAngle + currAngle - DIP_w * 2)) * (radius + r) + cy);
            list.add(a);
        }
        particleCountdown--;
        // Walking backward lets finished particles be removed without skipping the next one.
        for (int i = list.size() - 1; i >= 0; i--) {
            Angle a = list.get(i);
            canvas.save();
            // A particle moves from the current tip at progress 0 to its spawn point at progress
            // 1, shifted by DIP_w on both axes, while its bitmap scales up from nothing to full
            // size. At 0.1 per frame it lives about ten frames.
            canvas.translate((x - (x - a.x) * a.progress) + DIP_w, (y - (y - a.y) * a.progress) + DIP_w);
            Matrix m = new Matrix();
            m.setScale(a.progress, a.progress);
            canvas.drawBitmap(mLighter, m, null);
            canvas.restore();
            a.progress += a.speed;
            if (a.progress > 1) {
                list.remove(a);
            }
        }
        if (isStarted) {
            progess += speed;
            // Clamped at currProgess; at 0.05 per frame, reaching 1 takes 20 frames.
            progess = progess > currProgess ? currProgess : progess;
            invalidate();
        }
    }

    /**
     * One particle: its growth progress from 0 to 1, its spawn point and its growth per frame.
     */
    private class Angle {
        private float progress = 0;
        private float x;
        private float y;
        private float speed = 0.1f;
    }
}
