/*
 * An UploadUtils subclass whose lifecycle hooks and uploadFile have empty bodies, so building one
 * only stores the context and handler in the base class.
 */
package com.syvizo.clean.common.utils.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class GoogleDriveUtils extends UploadUtils{
	private final int RESOLVE_CONNECTION_REQUEST_CODE = 1;
	
	public GoogleDriveUtils(Context context, Handler handler) {
		super(context, handler);
	}
	
	@Override
	public void onCreate(){
	}
	
	@Override
	public void onStart(){
	}
	
	@Override
	public void uploadFile(String path){
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch has only a default branch, so every request code,
		// RESOLVE_CONNECTION_REQUEST_CODE included, returns at once.
		switch (requestCode) {
		default:
			return;
		}
	}
}
