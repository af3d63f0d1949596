/*
 * Drives WaveView's waveShiftRatio from 0 to 1 every 1.5 seconds at constant speed, repeating
 * until cancel is called.
 */
package com.syvizo.clean.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * 让 WaveView 的波浪循环移动
 */
public class WaveHelper {
	private final ObjectAnimator shiftAnimator;

	public WaveHelper(WaveView waveView) {
		// ObjectAnimator finds the setter by this property name, so renaming setWaveShiftRatio
		// would stop the animation without any compile error.
		shiftAnimator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
		shiftAnimator.setRepeatCount(ValueAnimator.INFINITE);
		shiftAnimator.setDuration(1500);
		shiftAnimator.setInterpolator(new LinearInterpolator());
	}

	public void start() {
		shiftAnimator.start();
	}

	public void cancel() {
		shiftAnimator.cancel();
	}
}
