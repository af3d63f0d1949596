/*
 * Serializable holder of a folder's full path, name, id and show flag, and the base class of
 * ImgBean. Both flag setters turn null into 2. setDefaultIs_show then forces the flag to 1
 * whenever isDefalutShowFold is true, and in this class that method always returns true.
 */
package com.syvizo.clean.db;

import java.io.Serializable;

public class BucketBean implements Serializable {
	/**
	 * 文件夹路径+名称,完整路径
	 */
	protected String bucketPath;
	/**
	 * 文件夹名称
	 */
	protected String bucketName;
	/**
	 * 文件夹ID
	 */
	protected int bucketId;
	/**
	 * 该文件夹是否显示
	 * 1显示,2表示新建文件夹
	 */
	protected int is_show;
	
	public int getIs_show() {
		return is_show;
	}
	/**
	 * Null becomes 2, which isNewBucket reads as a new folder; any other value is stored as given.
	 */
	public void setIs_show(Integer is_show) {
		if(is_show == null){
			this.is_show = 2;
		}else{
			this.is_show = is_show;
		}
	}
	
	public void setDefaultIs_show(Integer is_show) {
		if(is_show == null){
			this.is_show = 2;
		}else{
			this.is_show = is_show;
		}
		// Unless a subclass overrides isDefalutShowFold, the flag always ends as 1 here. For
		// example, passing null first stores 2 and then 1.
		if(isDefalutShowFold()){
			this.is_show = 1;
		}
	}
	
	/**
	 * 文件夹是否显示
	 */
	public boolean is_show() {
		// Only the value 1 counts as shown; 0, 2 or any other value returns false.
		return is_show == 1;
	}
	
	public String getBucketPath() {
		return this.bucketPath;
	}

	public void setBucketPath(String bucketPath) {
		this.bucketPath = bucketPath;
	}
	
	public String getBucketName() {
		return this.bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}
	
	public int getBucketId() {
		return this.bucketId;
	}

	public void setBucketId(int bucketId) {
		this.bucketId = bucketId;
	}
	
	/**
	 * 默认显示该文件夹
	 */
	public boolean isDefalutShowFold(){
		return true;
	}
	
	/**
	 * 该文件夹是否是新建的文件夹
	 */
	public boolean isNewBucket() {
		return 2==is_show;
	}
}
