/*
 * Plain holder for one similarity match: a source image's id and path, a similar image's id and
 * path, a date string and a size, with a public isBest flag that starts false. It has no logic
 * beyond its getters and setters.
 */
package com.syvizo.clean.db;

/**
 * 相似图片
 */
public final class SimilarBean{

	private  int size;
	private int srcImgId;
	private String srcImgPath;
	private String imageDate;
	private int similarImgId;
	private String similarImgPath;
	
	/**
	 * Public and mutable, so callers set it directly rather than through a setter.
	 */
	public boolean isBest = false;

	
	
	
	public  int getSize() {
		return size;
	}
	public  void setSize(int size) {
		this.size = size;
	}
	
	public int getSrcImgId() {
		return srcImgId;
	}
	public void setSrcImgId(int srcImgId) {
		this.srcImgId = srcImgId;
	}
	public String getSrcImgPath() {
		return srcImgPath;
	}
	public void setSrcImgPath(String srcImgPath) {
		this.srcImgPath = srcImgPath;
	}
	public String getImageDate() {
		return imageDate;
	}
	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}
	
	
	public int getSimilarImgId() {
		return similarImgId;
	}
	public void setSimilarImgId(int similarImgId) {
		this.similarImgId = similarImgId;
	}
	public String getSimilarImgPath() {
		return similarImgPath;
	}
	public void setSimilarImgPath(String similarImgPath) {
		this.similarImgPath = similarImgPath;
	}

}
