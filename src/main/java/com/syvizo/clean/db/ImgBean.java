/*
 * Image record built on BucketBean. It holds the media id, path, type, time, hash, size,
 * dimensions and category, plus a pending KEEP, DELETE or CLASSIFY operation. Public fields carry
 * the bitmap cache and selection state. The four-argument constructor types the path as screenshot
 * or photo through getImageType, parses dateAdded with DateUtils.LONG_DATE_FORMAT into imageTime,
 * and keeps the first ten characters of dateAdded as imageDate.
 */
package com.syvizo.clean.db;

import android.graphics.Bitmap;

import com.syvizo.clean.common.bean.ClassifyBean;
import com.syvizo.clean.common.utils.DateUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 图片
 */
public final class ImgBean extends BucketBean{
	private int id;
	private int imageId;
	private String imagePath;
	/**
	 * Defaults to "photo", but the four-argument constructor overwrites it, possibly with null.
	 */
	private String imageType = "photo";
	private long imageTime;
	private String imageDate;

	private String phash = null;

	private int imgClazz = 0;

	private int size;

	private int width;

	private int height;

	private int classifyId;

	private ClassifyBean classifyBean;

	private String oldPath;

	/**
	 * Stays null until setOperate is called; there is no default action.
	 */
	private PhotoOperate operate;

	public enum PhotoOperate {
		KEEP, DELETE, CLASSIFY
	}

	public ImgBean(int photoId) {
		this.imageId = photoId;
	}

	public ImgBean(int photoId, String path, String dateAdded,
			String bucketDisplayName) {
		// Both branches assign the same fields in the same way, so the result does not depend on
		// this test.
		if (getImageType(path, bucketDisplayName) != null) {
			this.imageId = photoId;
			this.imagePath = path;
			this.imageType = getImageType(path, bucketDisplayName);
			this.imageTime = DateUtils.convertString2Date(dateAdded,
					DateUtils.LONG_DATE_FORMAT).getTime();
			// imageDate is set only for a positive time and a non-blank dateAdded of at least ten
			// characters, in which case it takes the first 10 characters (a 19-character value
			// keeps its first 10). Otherwise imageDate stays null.
			if (imageTime > 0
					&& StringUtils.isNotBlank(dateAdded)
					&& dateAdded
							.length() >= 10) {
				imageDate = dateAdded.substring(0, 10);

			}
		} else {
			this.imageId = photoId;
			this.imagePath = path;
			this.imageType = getImageType(path, bucketDisplayName);
			this.imageTime = DateUtils.convertString2Date(dateAdded,
					DateUtils.LONG_DATE_FORMAT).getTime();
			if (imageTime > 0
					&& StringUtils.isNotBlank(dateAdded)
					&& dateAdded
							.length() >= 10) {
				imageDate = dateAdded.substring(0, 10);
			}
		}
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public ClassifyBean getClassifyBean() {
		return classifyBean;
	}

	public void setClassifyBean(ClassifyBean classifyBean) {
		this.classifyBean = classifyBean;
	}

	public PhotoOperate getOperate() {
		return operate;
	}

	public void setOperate(PhotoOperate operate) {
		this.operate = operate;
	}

	public static final String getImageType(String photoPath, String bucketName) {

		// The screenshot checks come first, so a path containing both "screenshot" and "dcim" is
		// typed screenshot. The path is lowercased before matching, and a null path throws, while
		// a null bucketName is allowed.
		if ("screenshots".equalsIgnoreCase(bucketName)
				|| StringUtils.indexOfAny(photoPath.toLowerCase(), new String[]
				{ "screenshots", "screenshot" }) > -1) {
			return "screenshot";
		} else if ("dcim".equalsIgnoreCase(bucketName)
				|| StringUtils.indexOfAny(photoPath.toLowerCase(), new String[]
				{ "dcim", "camera", "/photo", "100andro" }) > -1) {
			return "photo";
		} else {
			// null means neither pattern matched, and the constructor then stores a null
			// imageType.
			return null;
		}
	}

	public int getId() {
		return id;
	}

	/**
	 * Only code in com.syvizo.clean.db can set the row id.
	 */
	void setId(int id) {
		this.id = id;
	}

	public int getImageId() {
		return imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public long getImageTime() {
		return imageTime;
	}

	public void setImageTime(long imageTime) {
		this.imageTime = imageTime;
	}

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public String getImageDate() {
		return imageDate;
	}

	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}

	public String getPhash() {
		return phash;
	}

	public void setPhash(String phash) {
		this.phash = phash;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getImgClazz() {
		return imgClazz;
	}

	public void setImgClazz(int imgClazz) {
		this.imgClazz = imgClazz;
	}

	public String getOldPath() {
		return oldPath;
	}

	public void setOldPath(String oldPath) {
		this.oldPath = oldPath;
	}

	private long finishDate;
	public long getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(long finishDate) {
		this.finishDate = finishDate;
	}

	public String cacheKey;

	public Bitmap bitmap;

	public boolean isSelected;

	public String originalPath;

	public boolean updatePid = false;

	public int oldPid = 0;

	@Override
	public String toString() {
		// Tab-separated dump over two lines, with the second line starting at phash. It includes
		// the inherited BucketBean fields but leaves out width, height, classifyId and operate.
		return id + "\t\t" + imageId + "\t\t" + imagePath + "\t\t" + imageTime
				+ "\t\t" + imageType + "\t\t" + imageDate + "\t\t\n" + phash
				+ "\t\t" + imgClazz + "\t\t" + bucketId + "\t\t" + bucketName
				+ "\t\t" + bucketPath + "\t\t" + oldPath + "\t\t" + size
				+ "\t\t" + originalPath + "\t\t" + updatePid + "\t\t" + oldPid
				+ "\t\t\n";
	}

	

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(int classifyId) {
		this.classifyId = classifyId;
	}

}
