package com.syvizo.clean.widget;

/**
 * Supplies one icon per page. index should lie between 0 and getCount() - 1.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    int getCount();
}
