/*
 * Keeps at most one progress dialog in a static field. show closes any current dialog before
 * opening a new one, close dismisses it at once, and dissmissTip detaches it at once but dismisses
 * it one second later on the main thread.
 */
package com.syvizo.clean.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * 删除/还原时的进度框, 同时只有一个
 */
public class LoadingUI {
	private static LoadingUI current;
	private final ProgressDialog dialog;

	private LoadingUI(Context context, String message, DialogInterface.OnCancelListener cancelListener) {
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelListener != null);
		dialog.setOnCancelListener(cancelListener);
	}

	/** cancelListener 为 null 时不可取消 */
	public static LoadingUI show(Context context, String message, DialogInterface.OnCancelListener cancelListener) {
		close();
		current = new LoadingUI(context, message, cancelListener);
		current.dialog.show();
		return current;
	}

	public void setMessage(String message) {
		dialog.setMessage(message);
	}

	private void dismiss() {
		// The guard skips dismissing a dialog that is no longer showing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static void close() {
		if (current != null) {
			current.dismiss();
			current = null;
		}
	}

	/** 让最后的提示停留一秒再关闭 */
	public static void dissmissTip() {
		final LoadingUI ui = current;
		// current is cleared before the delay, so a show within that second opens a new dialog
		// that this pending dismiss does not touch.
		current = null;
		if (ui != null) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					ui.dismiss();
				}
			}, 1000);
		}
	}
}
