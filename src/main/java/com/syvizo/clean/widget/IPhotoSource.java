package com.syvizo.clean.widget;

import android.view.View;

/**
 * 张片拖动功能的主动方
 */
public interface IPhotoSource
{
	/**
	 * 
	 * 移动结束回调
	 * @param dragView 
	 * @param success 
	 */
	public void onMoveCompleted(View dragView, boolean success);
}
