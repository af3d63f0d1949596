/*
 * Abstract base for screens that delete or restore photos. Subclasses assign the two count labels,
 * the select-all checkbox and the format strings. They then call setBottomNums to refresh the
 * counts and notifyBroadcast to send ACTION_MEDIA_MOUNTED for the external storage root, and each
 * implements cleanEnd.
 */
package com.syvizo.clean.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.syvizo.clean.common.CleanUtils;
import com.rey.material.widget.CheckBox;

abstract class DeleteActivity extends BaseActivity {
	TextView mDeleteNumsView;
	TextView mRestoreNumsView;
	CheckBox selectBtn;
	View toMainBtn;
	String mRestoreString;
	String mDeleteString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	void setSelectBtnStyle(boolean isAllSelectedState) {
		selectBtn.setCheckedImmediately(isAllSelectedState);
	}

	/**
	 * Both strings must hold one integer format spec. The delete label gets "/" plus
	 * CleanUtils.size(size) only when num is nonzero, so zero shows the bare formatted count.
	 */
	public void setBottomNums(int num, int size) {
		if (num == 0) {
			mDeleteNumsView.setText(String.format(mDeleteString, num));
			mRestoreNumsView.setText(String.format(mRestoreString, num));
		} else {
			mDeleteNumsView.setText(String.format(mDeleteString, num) + "/" + CleanUtils.size(size));
			mRestoreNumsView.setText(String.format(mRestoreString, num));
		}
	}

	void notifyBroadcast() {
		try {
			// Any exception from sending is caught and ignored.
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		} catch (Exception e) {
		}
	}

	public abstract void cleanEnd();

}
