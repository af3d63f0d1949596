/*
 * Callback pair for a photo view removed toward one position or added at another.
 */
package com.syvizo.clean.widget;

import android.view.View;

/**
 * 添加移除 照片的监听
 */
public interface IPhotoChangeListener {
    public void onPhotoRemoved(View target, int toWhere);
    public void onPhotoAdded(View target, int where);
}
