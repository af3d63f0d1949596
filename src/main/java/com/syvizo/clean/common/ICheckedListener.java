package com.syvizo.clean.common;

public interface ICheckedListener {
	/** 勾选变化后调用, isAllSelected 表示是否已全选 */
	void onToggleTick(boolean isAllSelected);
}
