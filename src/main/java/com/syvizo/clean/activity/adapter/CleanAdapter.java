/*
 * Shows image thumbnails in a grid and tracks which ones the user has ticked. Selection lives in
 * mChecked, a boolean array parallel to list that is sized once from list.size() in the
 * constructor and indexed by row position. The counting and path queries walk that array up to
 * totalCount. Each row's checkbox carries its position in its tag, so the shared checkClick can
 * flip the matching flag and tell the ICheckedListener whether every item is now ticked. As the
 * list's scroll listener, the adapter also stops loading thumbnails while the list scrolls and
 * rebinds the rows once it stops.
 */
package com.syvizo.clean.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvizo.clean.Appifo;
import com.syvizo.clean.common.ICheckedListener;
import com.syvizo.clean.common.ImageLoad;
import com.syvizo.clean.common.PixValue;
import com.syvizo.clean.common.VLog;
import com.syvizo.clean.common.utils.AnimUtils;
import com.syvizo.clean.db.ImgBean;
import com.rey.material.widget.CheckBox;
import com.xc.pic.international.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 清理界面 listview adpter
 * 
 */
public class CleanAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	final List<ImgBean> list;
	private final LayoutInflater inflater;
	final Context ctx;
	final int imageViewMaxWidth;
	final int imageViewMaxHeight;
	private boolean shouldLoadImages = true;
	final ICheckedListener checkedListener;
	private boolean[] mChecked;
	private AnimUtils mAnimUtils;
	int totalCount = 0;

	private static class ViewHolder {
		public ImageView imageViewThumb;
		public CheckBox imageViewCheck;
	}

	public CleanAdapter(final Context act, final List<ImgBean> list,
			final boolean initSelectAll, ICheckedListener checkListener) {
		this.ctx = act;
		this.list = list;
		this.checkedListener = checkListener;
		mAnimUtils = new AnimUtils(act, R.anim.scale_center_big);
		inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Cells are square and three to a row after a 24dp margin: if the screen is 1080 px wide
		// and the margin converts to 72 px, each side is (1080 - 72) / 3 = 336 px.
		imageViewMaxWidth = (Appifo.getWidth() - PixValue.dip
				.valueOf(24.0F)) / 3;

		imageViewMaxHeight = imageViewMaxWidth;

		totalCount = list.size();
		mChecked = new boolean[totalCount];
		for (int i = 0; i < totalCount; i++) {
			mChecked[i] = false;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 只有停止滑动时才去加载图片
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			VLog.d("onScrollStateChanged SCROLL_STATE_IDLE");
			shouldLoadImages = true;
			// Rebinding the visible rows lets getView load the thumbnails it skipped during the
			// scroll.
			notifyDataSetChanged();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			shouldLoadImages = false;
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public ArrayList<String> getSelectedFilePaths() {
		ArrayList<String> photos = new ArrayList<String>();
		for (int i = 0; i < totalCount; i++) {
			if (mChecked[i]) {
				photos.add(list.get(i).getImagePath());
			}
		}
		return photos;
	}

	public void selectedAllItems(IItemAllSelectListener allListener) {
		// Works as a toggle: if any item is unticked, all become ticked, and only when every item
		// is ticked are all cleared. With 5 items and 3 ticked, the result is all ticked and
		// onAllSelected is called. An empty list counts as fully ticked (0 == 0) and reports
		// onAllUnSelected.
		if (getSelectedItemsCount() != totalCount) {
			for (int i = 0; i < totalCount; i++) {
				mChecked[i] = true;
			}
			allListener.onAllSelected();
		} else {
			for (int i = 0; i < totalCount; i++) {
				mChecked[i] = false;
			}
			allListener.onAllUnSelected();
		}
		notifyDataSetChanged();
	}

	public void onDestroy() {
		// Must be the last call: with mChecked null, any later method that reads it while
		// totalCount is above zero throws NullPointerException.
		list.clear();
		mChecked = null;
	}

	public boolean hasSelectedItems() {
		for (int i = 0; i < totalCount; i++) {
			if (mChecked[i]) {
				return true;
			}
		}
		return false;
	}

	public int getSelectedItemsCount() {
		int count = 0;
		for (int i = 0; i < totalCount; i++) {
			if (mChecked[i]) {
				count++;
			}
		}
		return count;
	}

	// 获取当前已选大小
	public int getSelectedItemsSize() {
		int size = 0;
		for (int i = 0; i < totalCount; i++) {
			if (mChecked[i]) {
				ImgBean mImgBean = list.get(i);
				size += mImgBean.getSize();
			}
		}
		return size;
	}

	/**
	 * Flips the flag at position and the checkbox of the given row, whose tag must be the
	 * ViewHolder set in getView. Positions at or past getCount() are ignored, the listener is not
	 * told, and the result is false in every case.
	 */
	public boolean toggleTick(View view, final int position) {
		if (getCount() > position) {
			if (mChecked[position]) {
				mChecked[position] = false;
				ViewHolder vh = (ViewHolder) view.getTag();
				vh.imageViewCheck.setChecked(false);
			} else {
				mChecked[position] = true;
				ViewHolder vh = (ViewHolder) view.getTag();
				vh.imageViewCheck.setChecked(true);
			}
		}
		return false;
	}

	public void resetTick(boolean b) {
		// Only the flags change; the caller must call notifyDataSetChanged for the checkboxes to
		// follow.
		for (int j = 0; j < totalCount; j++) {
			mChecked[j] = b;
		}
	}

	/**
	 * Ticks exactly the items whose image path equals one of the strings in data and clears the
	 * rest.
	 */
	public synchronized void resetTick(List<String> data) {
		for (int j = 0; j < totalCount; j++) {
			mChecked[j] = false;
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).equals(list.get(j).getImagePath())) {
					mChecked[j] = true;
					break;
				}
			}
		}
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(final int position) {
		return list.get(position);
	}

	public long getItemId(final int position) {
		return position;
	}

	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.abs_grid_item, null);
			ViewHolder vh = new ViewHolder();
			vh.imageViewThumb = (ImageView) convertView
					.findViewById(R.id.photo);
			vh.imageViewThumb.setMaxHeight(imageViewMaxHeight);
			vh.imageViewThumb.setMaxWidth(imageViewMaxWidth);
			vh.imageViewCheck = (CheckBox) convertView
					.findViewById(R.id.photo_check_btn);
			convertView.setTag(vh);
			mAnimUtils.startAnimation(convertView, position);
		}
		ViewHolder vh = (ViewHolder) convertView.getTag();
		ImgBean mImgBean = list.get(position);
		vh.imageViewCheck.setVisibility(View.VISIBLE);
		// The position in the tag is how checkClick finds which flag to flip.
		vh.imageViewCheck.setTag(position);
		if (mChecked[position]) {
			vh.imageViewCheck.setChecked(true);
		} else {
			vh.imageViewCheck.setChecked(false);
		}

		vh.imageViewCheck.setOnClickListener(checkClick);
		// A recycled row keeps its previous bitmap; the placeholder is set only on a row that has
		// none yet.
		if (vh.imageViewThumb.getDrawable() == null) {
			vh.imageViewThumb.setImageResource(R.drawable.black_img2);
		}
		// While scrolling, loading is skipped and the row keeps what it already shows until the
		// idle rebind.
		if (shouldLoadImages) {
			ImageLoad.loadImgForList(ctx, mImgBean.getImagePath(),
					vh.imageViewThumb, R.drawable.black_img2);
		}
		return convertView;
	}

	private View.OnClickListener checkClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int pos = (Integer) v.getTag();
			if (mChecked[pos]) {
				mChecked[pos] = false;
				if (v instanceof CheckBox) {
					((CheckBox) v).setChecked(false);
				}
			} else {
				mChecked[pos] = true;
				if (v instanceof CheckBox) {
					((CheckBox) v).setChecked(true);
				}
			}
			// Passes true only when every item is ticked after this click.
			checkedListener.onToggleTick(getSelectedItemsCount() == totalCount);
		}
	};
	
}
