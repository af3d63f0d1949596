/*
 * Converts dp to whole pixels with the context's density, rounding half up: 10dp at density 1.5
 * gives 15.
 */
package com.syvizo.clean.common.utils;

import android.content.Context;

public class PX {

	public static int dp2px(float dp, Context context) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
