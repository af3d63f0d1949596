/*
 * Reads the orientation from the system resources, not from any activity's configuration.
 */
package com.syvizo.clean.common;

import android.content.res.Resources;

public class Config {

	/** 当前屏幕方向, Configuration.ORIENTATION_* */
	public static int getOrientation() {
		return Resources.getSystem().getConfiguration().orientation;
	}
}
