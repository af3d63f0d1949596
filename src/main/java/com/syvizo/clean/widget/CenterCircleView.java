/*
 * Draws a ring of radial tick marks that fill with the accent color as progress animates. Each
 * onDraw places line_count ticks between start_angle and end_angle. It paints those up to progess
 * with fillArcPaint and the rest with grayPaint, and while isStarted it calls progress() and
 * invalidates to draw the next frame.
 */
package com.syvizo.clean.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.syvizo.clean.common.PixValue;

/**
 * 主页中心的加载动画
 */

public class CenterCircleView extends View
{
	/**
	 * 默认动画色
	 */
	private int color = Color.parseColor("#6468b8");
	/**
	 * 默认背景色
	 */
	private int color_b = Color.parseColor("#eeffffff");

	/**
	 * 默认边框宽度 dip
	 */
	private int line_w = 15;
	/**
	 * 动画起始角度
	 */
	private double start_angle = 100;
	/**
	 * 动画结束角度
	 */
	private double end_angle = 80;
	/**
	 * 执行动画
	 */
	private boolean isStarted = true;
	/**
	 * 线的数量
	 */
	private int line_count = 75;
	/**
	 * 线的粗细
	 */
	private int stroke_w = 1;
	/**
	 * 当前线显示的进度 ，0-1的值
	 */
	private float currProgess = 1;
	
	/**
	 * 当前线的进度 ，总数
	 */
	private int progess = 100;

	private final Paint fillArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint grayPaint;
	private boolean changeAngle;
	private float text_w;

	/**
	 * init must run only once because it converts the dip sizes in place; all three constructors
	 * call it after building the same two stroke paints.
	 */
	public CenterCircleView(Context context)
	{
		super(context);
		fillArcPaint.setAntiAlias(true);
		fillArcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		fillArcPaint.setStyle(Style.STROKE);
		fillArcPaint.setDither(true);
		fillArcPaint.setStrokeJoin(Join.BEVEL);
		fillArcPaint.setColor(color);
		grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		grayPaint.setAntiAlias(true);
		grayPaint.setStrokeWidth(1);
		grayPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		grayPaint.setStyle(Style.STROKE);
		grayPaint.setDither(true);
		grayPaint.setStrokeJoin(Join.BEVEL);
		grayPaint.setColor(color_b);
		changeAngle = false;
		text_w = 0;
		init();
	}

	public CenterCircleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		fillArcPaint.setAntiAlias(true);
		fillArcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		fillArcPaint.setStyle(Style.STROKE);
		fillArcPaint.setDither(true);
		fillArcPaint.setStrokeJoin(Join.BEVEL);
		fillArcPaint.setColor(color);
		grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		grayPaint.setAntiAlias(true);
		grayPaint.setStrokeWidth(1);
		grayPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		grayPaint.setStyle(Style.STROKE);
		grayPaint.setDither(true);
		grayPaint.setStrokeJoin(Join.BEVEL);
		grayPaint.setColor(color_b);
		changeAngle = false;
		text_w = 0;
		init();
	}

	public CenterCircleView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		fillArcPaint.setAntiAlias(true);
		fillArcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		fillArcPaint.setStyle(Style.STROKE);
		fillArcPaint.setDither(true);
		fillArcPaint.setStrokeJoin(Join.BEVEL);
		fillArcPaint.setColor(color);
		grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		grayPaint.setAntiAlias(true);
		grayPaint.setStrokeWidth(1);
		grayPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		grayPaint.setStyle(Style.STROKE);
		grayPaint.setDither(true);
		grayPaint.setStrokeJoin(Join.BEVEL);
		grayPaint.setColor(color_b);
		changeAngle = false;
		text_w = 0;
		init();
	}

	private void init()
	{
		stroke_w = PixValue.dip.valueOf(stroke_w);
		line_w = PixValue.dip.valueOf(line_w);
		grayPaint.setStrokeWidth(stroke_w);
		fillArcPaint.setStrokeWidth(stroke_w);
	}

	@Override
	protected void onDraw(Canvas c)
	{
		super.onDraw(c);
		int width = this.getMeasuredWidth();
		int height = this.getMeasuredHeight();
		int r = width / 2;
		// Each tick runs from the outer radius r, half the measured width, inward to r2, which is
		// line_w pixels shorter.
		int r2 = r - line_w;
		
		if(changeAngle){
			// Opens a gap centered on 90 degrees, straight down on the canvas, whose chord at r2
			// equals text_w. For example, text_w 100 and r2 200 give asin(0.25), about 14.5
			// degrees, so the ticks run from 104.5 to 75.5. It waits for onDraw because r2 depends
			// on the measured width.
			float a = (float) Math.toDegrees(Math.asin(text_w/2/r2));
			start_angle = (90f+a);
			end_angle = (90f-a);
			changeAngle = false;
		}
		int center_x = width / 2;
		int center_y = height / 2;
		for (int i = 1; i <= line_count; i++)
		{
			double angle = getAngle(i);
			float sin = (float) Math.sin(Math.toRadians(angle));
			float cos = (float) Math.cos(Math.toRadians(angle));
			float c_x = center_x + r * cos;
			float c2_x = center_x + r2 * cos;
			float c_y = center_y + r * sin;
			float c2_y = center_y + r2 * sin;
			c.drawLine(c_x, c_y, c2_x, c2_y, paint(i));
		}
		if (isStarted)
		{
			progress();
			invalidate();
		}
	}

	private void progress()
	{
		// With a target of exactly 1, any progess other than line_count snaps to full and stops,
		// which also turns the initial 100 into 75. Otherwise progess rises by 1 per frame, plus
		// line_count/3 (25) or line_count/20 (3) while still below the target. Toward 0.5 (37.5
		// ticks) from 0, the frames give 26, 30, 34, 35, 36, 37, 38.
		if (progess == line_count || currProgess != 1){
    		if (progess < line_count * currProgess)
    		{
    			progess++;
    			if(progess+line_count/3<line_count * currProgess){
    				progess+=line_count/3;
    			}else if(progess+line_count/20<line_count * currProgess){
    				progess+=line_count/20;
    			}
    			isStarted = true;
    		}
    		if (progess == line_count)
    		{
    			isStarted = false;
    		}
		}else{
			isStarted = false;
			progess = line_count;
		}
	}

	private Paint paint(int index)
	{
		// Ticks are numbered from 1, so progess is the count of filled ticks.
		return index > progess ? grayPaint : fillArcPaint;
	}

	private double getAngle(int index)
	{
		// Spreads the ticks over the clockwise span with line_count+1 steps, so no tick lands on
		// either end. The defaults 100 and 80 give a 340-degree span and a 4.47-degree step: tick
		// 1 sits at 104.5 and tick 75 at 75.5 after the modulo.
		return ((end_angle - start_angle + 360) / (line_count + 1) * index + start_angle) % 360;
	}
	
	public void setProgress(float progress){
		this.currProgess = progress;
		// A progress of 0 empties the ring and turns the frame loop back on.
		if(0f==progress){
			progess = 0;
			isStarted = true;
		}
		progress();
		invalidate();
	}
	
	public void setAngle(float w){
		this.text_w = w;
		changeAngle = true;
	}
}
