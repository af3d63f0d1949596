/*
 * Lists photo folders, each with a thumbnail, name, count and a checkbox bound to the folder's
 * is_show flag, on rows with alternating background colors. Clicking a checkbox writes is_show
 * back to the BucketNumBean and reports the change to analytics, but refuses to clear the last
 * folder still shown. moveUp and moveDown slide a row by whole row heights toward the edge of the
 * checked block. When the animation ends, they move the bean to index getCheckedCount() in mList
 * and refresh the list. The ismove flag blocks checkbox clicks for that time.
 */
package com.syvizo.clean.activity.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvizo.clean.common.ImageLoad;
import com.syvizo.clean.common.Sharedp;
import com.syvizo.clean.common.VLUmeng;
import com.syvizo.clean.common.VLog;
import com.syvizo.clean.db.BucketNumBean;
import com.rey.material.widget.CheckBox;
import com.xc.pic.international.R;

import java.util.List;

public class SelectFolderAdapter extends BaseAdapter {

	private List<BucketNumBean> mList;
	private Context mContext;
	private ListView mListView;
	private SharedPreferences sp = null;
	/**
	 * Row backgrounds, picked by position % 2: even rows are white, odd rows use the window text
	 * background.
	 */
	private final int[] color;
	/** true 不可以选择 */
	private boolean ismove = false;

	public SelectFolderAdapter(Context mContext, List<BucketNumBean> files,
			ListView listView) {
		this.mList = files;
		this.mContext = mContext;
		this.mListView = listView;
		this.sp = Sharedp.getDefault(mContext);
		this.color = new int[] { mContext.getResources().getColor(R.color.white),
				mContext.getResources().getColor(R.color.window_text_bg) };
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public BucketNumBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Holder of the row bound most recently; all getView calls share it.
	 */
	private Views itemViews = null;
	// 这里用于存放Item的高度
	private int itemHeight = -1;
	private int top_margin = 150;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_select_folder, null);
			itemViews = new Views();
			itemViews.parent = convertView.findViewById(R.id.item_parent);
			itemViews.img = (ImageView) convertView.findViewById(R.id.item_img);
			itemViews.imgbg = convertView.findViewById(R.id.item_imgbg);
			itemViews.name = (TextView) convertView.findViewById(R.id.item_name);
			itemViews.num = (TextView) convertView.findViewById(R.id.item_num);
			itemViews.check = (CheckBox) convertView
					.findViewById(R.id.selectBtn);
			convertView.setTag(itemViews);
		} else {
			itemViews = (Views) convertView.getTag();
		}
		itemViews.parent.setBackgroundColor(color[position % 2]);
		BucketNumBean item = getItem(position);
		ImageLoad.loadImgForList(mContext, item.getImg_url(), itemViews.img);
		if(item.isNewBucket()){
			itemViews.imgbg.setVisibility(View.VISIBLE);
		}else{
			itemViews.imgbg.setVisibility(View.GONE);
		}
		if(item.isDefalutShowFold()){
			itemViews.check.setCheckedImmediately(true);
		}else{
			itemViews.check.setCheckedImmediately(false);

		}
		itemViews.name.setText(item.getBucketName());
		itemViews.num.setText(mContext.getString(R.string.number_unit,
				item.getCount()));
		itemViews.index = position;
		// is_show decides the state shown, because this call comes after the isDefalutShowFold one
		// above.
		itemViews.check.setCheckedImmediately(item.is_show());
		// The position in the default tag tells clickListener which bean to update; the row view
		// is stored under a second tag key.
		itemViews.check.setTag(position);
		itemViews.check.setOnClickListener(clickListener);
		itemViews.check.setTag(R.id.about_version, convertView);
		return convertView;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(final View v) {
			CheckBox checkBox = (CheckBox) v;
			if (!ismove) {// 执行动画的时候禁止触发CheckBox
				// The checkbox has already toggled when onClick runs, so an unchecked box here
				// means the user just cleared it. If it was the only folder shown, the tick is
				// restored with a toast and is_show is left as it was.
				if (!checkBox.isChecked() && checkList()) {
					Toast.makeText(
							mContext,
							mContext.getString(R.string.notify_default_bucket),
							Toast.LENGTH_SHORT).show();
					checkBox.setChecked(true);
				} else {
					if (checkBox.isChecked()) {
						getItem((Integer) v.getTag()).setIs_show(1);
						// Reports the folder name and its count, joined by two tab characters.
						VLUmeng.reportSelectFolders(mContext, getItem((Integer) v.getTag()).getBucketName()+"\t\t"+getItem((Integer) v.getTag()).getCount());
					} else {
						getItem((Integer) v.getTag()).setIs_show(0);
						VLUmeng.reportNoSelectFolders(mContext, getItem((Integer) v.getTag()).getBucketName()+"\t\t"+getItem((Integer) v.getTag()).getCount());
					}

				}
			}

		}

	};

	/**
	 * 视图
	 */
	private class Views {
		private CheckBox check;
		private TextView name;
		private TextView num;
		private ImageView img;
		private View imgbg;
		private View parent;
		private int index;

	}

	/** 检查文件夹 */
	private boolean checkList() {
		// True only when exactly one folder is shown: flags [shown, hidden, hidden] give k = 1.
		int k = 0;
		for (int j = 0; j < mList.size(); j++) {
			if (mList.get(j).is_show()) {
				k++;
			}
		}
		return k == 1;
	}

	public void destory() {
		mList.clear();
	}

	private int getCheckedCount() {
		int count = 0;
		for (BucketNumBean bean : mList) {
			if (bean.is_show()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Slides the row up to just below the checked block, then moves it there in the list.
	 * itemHeight starts at -1, so the row's measured height is read on the first move and kept.
	 */
	public void moveUp(final View itemView, final int selectIndex) {
		if (itemHeight == -1) {
			itemHeight = itemView.getMeasuredHeight();
		}
		// Counts rows from the end of the checked block to this row: with rows 100 px high,
		// selectIndex 5 and 3 checked, the row moves 100 * (5 - 3 + 1) = 300 px up over 3 * 200 =
		// 600 ms.
		int moveHeight = itemHeight * (selectIndex - getCheckedCount() + 1);
		VLog.e("移动的高度 = " + moveHeight);
		final int end_animation_y = -moveHeight;
		Animation upAnimation = new TranslateAnimation(0f, 0f, 0f, end_animation_y);
		if (moveHeight > 0) {
			upAnimation.setDuration((selectIndex - getCheckedCount() + 1) * 200);
		} else {
			// A row already inside the checked block gets a 0 ms animation, so the reorder in
			// onAnimationEnd still runs at once.
			upAnimation.setDuration(0);
		}
		upAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The target index is read again here, after the animation, from the current
				// is_show flags.
				BucketNumBean bean = mList.get(selectIndex);
				mList.remove(bean);
				mList.add(getCheckedCount(), bean);
				mListView.clearAnimation();
				notifyDataSetChanged();
				ismove = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// Set before the animation starts so clickListener ignores checkbox clicks until
		// onAnimationEnd clears it.
		ismove = true;
		itemView.startAnimation(upAnimation);
	}


	public void moveDown(final View itemView, final int selectIndex) {
		if (itemHeight == -1) {
			itemHeight = itemView.getMeasuredHeight();
		}
		// With rows 100 px high, selectIndex 1 and 4 checked, the row moves 100 * (4 - 1) = 300 px
		// down over 600 ms; at or below the block the duration is 0.
		int moveHeight = itemHeight * (getCheckedCount() - selectIndex);
		VLog.e("移动的高度 = " + moveHeight);
		final int end_animation_y = moveHeight;
		Animation downAnimation = new TranslateAnimation(0f, 0f, 0f, end_animation_y);
		if (end_animation_y > 0) {
			downAnimation.setDuration((getCheckedCount() - selectIndex) * 200);
		} else {
			downAnimation.setDuration(0);
		}
		downAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removing the bean first shifts the later rows up by one before it is inserted at
				// getCheckedCount().
				BucketNumBean bean = mList.get(selectIndex);
				mList.remove(bean);
				mList.add(getCheckedCount(), bean);
				mListView.clearAnimation();
				notifyDataSetChanged();
				ismove = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// Same click lock as in moveUp.
		ismove = true;
		itemView.startAnimation(downAnimation);
	}
}
