/*
 * Callbacks for when a select-all toggle ticks or clears every item.
 */
package com.syvizo.clean.activity.adapter;

/**
 * 全选/全不选
 */
public interface IItemAllSelectListener {
	void onAllSelected();
	void onAllUnSelected();
}
