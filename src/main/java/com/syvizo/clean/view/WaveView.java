/*
 * Custom view that draws two translucent sine waves of one hue, a quarter period apart, each
 * filled down to the bottom edge. The shift ratio set by the animator moves both waves, and every
 * change requests a redraw.
 */
package com.syvizo.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波纹: 两层正弦波填满下半部分, waveShiftRatio (0~1) 使其水平移动
 */
public class WaveView extends View {
	/** 只有方形: 波浪填满整个视图 */
	public enum ShapeType {
		SQUARE
	}

	private float waveShiftRatio;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShapeType(ShapeType shapeType) {
		invalidate();
	}

	/** WaveHelper 的动画调用 */
	public void setWaveShiftRatio(float waveShiftRatio) {
		this.waveShiftRatio = waveShiftRatio;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		drawWave(canvas, w, h, 0f, 0x5528A8E0);
		drawWave(canvas, w, h, 0.25f, 0x8828A8E0);
	}

	private void drawWave(Canvas canvas, int w, int h, float offset, int color) {
		path.reset();
		path.moveTo(0, h);
		for (int x = 0; x <= w; x += 4) {
			// One period spans the full width, so a shift of 1 moves the wave one whole width; for
			// x = w/2 with shift 0 and offset 0, the angle is π.
			double angle = 2 * Math.PI * ((float) x / w + waveShiftRatio + offset);
			// The midline sits at half height and the amplitude is 5% of the height, so for h =
			// 200, y ranges from 90 to 110.
			path.lineTo(x, h * 0.5f + h * 0.05f * (float) Math.sin(angle));
		}
		path.lineTo(w, h);
		path.close();
		paint.setColor(color);
		canvas.drawPath(path, paint);
	}
}
