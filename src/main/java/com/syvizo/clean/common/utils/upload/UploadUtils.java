/*
 * Abstract base for upload helpers. The constructor stores a Context and a Handler that subclasses
 * share. Subclasses supply onCreate, onStart, activity-result handling and uploadFile, and getName
 * pulls the file name out of a path.
 */
package com.syvizo.clean.common.utils.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * 上传工具类
 */
public abstract class UploadUtils {
	protected final String BUKET_NAME  = "/apps/轻图/";
	/**
	 * START through ERROR are the consecutive status codes 0 to 3 that subclasses can use.
	 */
	protected final int START = 0;
	protected final int GOING = 1;
	protected final int FINISH = 2;
	protected final int ERROR = 3;
	protected Context context;
	protected Handler handler;

	protected abstract void onActivityResult(int requestCode, int resultCode,
			Intent data);

	public abstract void uploadFile(String path);

	public abstract void onStart();

	public abstract void onCreate();
	
	public UploadUtils(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
		
	}
	
	/**
	 * 获取图片路径中图片的名称
	 */
	protected String getName(String path) {
		// Keeps the text after the last slash, so "/a/b.jpg" gives "b.jpg". A path with no slash
		// comes back whole, a trailing slash gives an empty string, and a null path throws.
		return (-1 != path.lastIndexOf("/")) ? path.substring(path
				.lastIndexOf("/") + 1) : path;
	}
}
