/*
 * Rejects a click that comes within interval milliseconds of the last accepted click.
 */
package com.syvizo.clean.common;

import android.os.SystemClock;

/**
 * 过滤间隔太短的连续点击
 */
public class ClickValider {
	private final long interval;
	private long lastClick;

	public ClickValider(long interval) {
		this.interval = interval;
	}

	/** 距上次有效点击不足 interval 毫秒时返回 true */
	public boolean isNotValid() {
		long now = SystemClock.uptimeMillis();
		// Zero means no click was accepted yet, so the first call passes. With interval 500,
		// clicks at 1000 and 1300 give false, then true.
		if (lastClick != 0 && now - lastClick < interval) {
			return true;
		}
		lastClick = now;
		return false;
	}
}
