/*
 * Callback that FileUtils.delete calls once per path with that path's result.
 */
package com.syvizo.clean.common;

public interface IFileDeleteListener {
	/** 每个文件删除后调用 */
	void onFileDelete(String path, boolean deleted);
}
