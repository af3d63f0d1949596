/*
 * Bucket record that adds a photo count and a cover URL. Its copy constructor copies the four
 * inherited fields it names plus both of its own fields into a new instance.
 */
package com.syvizo.clean.db;

/**
 * 文件夹及其照片数, img_url 为封面
 */
public class BucketNumBean extends BucketBean {
	private int count;
	private String img_url;

	public BucketNumBean() {
	}

	public BucketNumBean(BucketNumBean bean) {
		bucketPath = bean.bucketPath;
		bucketName = bean.bucketName;
		bucketId = bean.bucketId;
		is_show = bean.is_show;
		count = bean.count;
		img_url = bean.img_url;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
}
