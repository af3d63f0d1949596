/*
 * Callback told when a RecyclerView row should begin dragging.
 */
package com.syvizo.clean.activity.adapter;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
	
	/**
	 * 拖动事件触发开始
	 */
	public void onStartDrag(RecyclerView.ViewHolder holder);
}
