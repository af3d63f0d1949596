/*
 * Holds the images of one class, read from TblImg by loadData, for a horizontal list, and shows
 * them last-added first. Position 0 maps to the last element of pics, both in getView and in
 * getReverseItem. addData and removeData change pics in place, match images by getImageId, and
 * return the new size. Neither of them calls notifyDataSetChanged.
 */
package com.syvizo.clean.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvizo.clean.common.ImageLoad;
import com.syvizo.clean.common.VLog;
import com.syvizo.clean.db.ImgBean;
import com.syvizo.clean.db.TblImg;
import com.syvizo.clean.widget.HorizontalListView;
import com.xc.pic.international.R;

import java.util.ArrayList;
import java.util.List;

/**
 * H水平listview Adapter
 * 
 * 
 */
public class HListViewAdapter extends BaseAdapter {

	List<ImgBean> pics = null;
	LayoutInflater inflater = null;

	private Context ctx;
	private int clazz;
	private final HorizontalListView listView;

	public HListViewAdapter(Context act, int clazz, HorizontalListView hlistView) {
		this.ctx = act;
		inflater = LayoutInflater.from(act);
		this.clazz = clazz;
		this.listView = hlistView;
		loadData();
	}

	public int getClazz() {
		return clazz;
	}

	/**
	 * Replaces pics with a fresh query and returns how many images the class has.
	 */
	public int loadData() {
		pics = TblImg.getImgs4Clazz(clazz);
		return pics.size();
	}

	public synchronized int addData(ImgBean bean) {
		if (pics == null) {
			pics = new ArrayList<ImgBean>();
		}
		// The bean is stamped with this adapter's class before the duplicate check, so even a
		// rejected duplicate is changed.
		bean.setImgClazz(clazz);
		// An image whose id is already present is skipped; the size is returned either way.
		if (!isExisteData(bean)) {
			pics.add(bean);
		} else {
			VLog.w("!!isExisteData!!!!!!!!!!!!!!!!!!!!!!");
		}
		return pics.size();
	}

	private boolean isExisteData(ImgBean bean) {
		if (pics != null && pics.size() != 0) {
			for (ImgBean b : pics) {
				if (b.getImageId() == bean.getImageId()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the new size after removing the first image with the same id, or -1 when bean is
	 * null or no id matches.
	 */
	public synchronized int removeData(ImgBean bean) {
		if (bean != null) {

			int idx = -1;
			int k = 0;
			for (ImgBean b : pics) {
				if (b.getImageId() == bean.getImageId()) {
					idx = k;
					break;
				}
				k++;
			}
			if (idx >= 0) {
				ImgBean b = pics.remove(idx);
				if (b != null) {
					return pics.size();
				}
			}
			return -1;
		}
		return -1;
	}

	@Override
	public Object getItem(int position) {
		return pics == null ? null : pics.get(position);
	}

	public ImgBean getReverseItem(int pos) {
		ImgBean bean = null;
		try{
			// With 4 images, pos 0 gives index 3 and pos 3 gives index 0. An index outside the
			// list falls back to the first image, and an empty list gives null.
			bean = pics == null ? null : pics.get(getCount() - pos -1);
		}catch(IndexOutOfBoundsException e){
			if(pics.size()>0){
				bean = pics.get(0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return bean;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return pics != null ? pics.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HPriewViewHold viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.abs_filter_item, null,
					false);
			viewHolder = new HPriewViewHold();
			viewHolder.prewview = (ImageView) convertView
					.findViewById(R.id.preview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HPriewViewHold) convertView.getTag();
		}

		// Reversed order: with 3 images, position 0 shows pics.get(2).
		viewHolder.imgBean = pics.get(getCount() - position - 1);
		ImageLoad.loadImgForList(ctx, viewHolder.imgBean.getImagePath(),
				viewHolder.prewview, R.drawable.black_img);
		return convertView;
	}

	static class HPriewViewHold {
		private ImgBean imgBean;
		private ImageView prewview;
	}

	public void onDestory() {
		if (pics != null) {
			pics.clear();
		}
	}

	public void recycleBitmap() {
	}
}
