/*
 * Converts dp to pixels with the system display metrics, rounded to the nearest pixel; dip is the
 * shared instance.
 */
package com.syvizo.clean.common;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * 尺寸换算: PixValue.dip.valueOf(10) 为 10dp 的像素值
 */
public class PixValue {
	public static final PixValue dip = new PixValue();

	public int valueOf(float value) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				Resources.getSystem().getDisplayMetrics()));
	}
}
