/*
 * Declares the contract for a pager page indicator that listens to page changes and binds to a
 * ViewPager, optionally at an initial page.
 */
package com.syvizo.clean.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged();

	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);
}
