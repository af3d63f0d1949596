/*
 * Backs a grid of image thumbnails where each item can be checked, keeping the check state in a
 * boolean array that runs parallel to the list, one slot per position. The constructor sizes that
 * array and totalCount from the list once, so every selection query, toggle and reset works by
 * index against that snapshot. getView binds each row's thumbnail and checkbox. The scroll
 * callbacks turn thumbnail loading off while the grid moves and rebind all rows when it stops.
 * onDestroy empties the list and drops the array, so it must be the last call made on the adapter.
 */
package com.syvizo.clean.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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

public class ClassifyDetailAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    final Context ctx;
    final List<ImgBean> list;
    final ICheckedListener checkedListener;
    final int imageViewMaxWidth;
    final int imageViewMaxHeight;
    private final LayoutInflater inflater;
    /**
     * Read by getView: while false, rows keep their placeholder or old thumbnail and no load is
     * started.
     */
    private boolean shouldLoadImages = true;
    private boolean[] mChecked; // checked data goes here
    private AnimUtils mAnimUtils;


    public ClassifyDetailAdapter(Context context, List<ImgBean> dataList, boolean initSelectAll, ICheckedListener checkedListener) {
        super();

        ctx = context;
        list = dataList;
        this.checkedListener = checkedListener;

        mAnimUtils = new AnimUtils(context, R.anim.scale_center_big);
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One third of the screen width after subtracting the 24.0 dip value; for example, a width
        // of 1080 with a dip value of 72 gives (1080 - 72) / 3 = 336 for both the maximum width
        // and the maximum height.
        int width = (Appifo.getWidth() - PixValue.dip.valueOf(24.0F)) / 3;
        imageViewMaxWidth = width;
        imageViewMaxHeight = imageViewMaxWidth;

        // Snapshots the list size; every loop over mChecked stops here, so the array stays valid
        // only while the list keeps this length.
        totalCount = dataList.size();
        mChecked = new boolean[totalCount];
        for (int i = 0; i < totalCount; i++) mChecked[i] = initSelectAll;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Rebinding every visible row on idle lets rows bound during the scroll start the
            // thumbnail loads they skipped.
            case OnScrollListener.SCROLL_STATE_IDLE:
                VLog.d("onScrollStateChanged SCROLL_STATE_IDLE");
                // Indicate that scrolling has ended and that it is then ok to load the images.
                shouldLoadImages = true;
                notifyDataSetChanged();
                break;

            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case OnScrollListener.SCROLL_STATE_FLING:
                shouldLoadImages = false; // Indicate that scrolling is active: no image loading!
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public ArrayList<String> getSelectedFilePaths() {
        ArrayList<String> paths = new ArrayList<>();
        // Paths come back in list order, one for each checked slot.
        for (int i = 0; i < totalCount; i++) {
            if (mChecked[i]) {
                paths.add(list.get(i).getImagePath());
            }
        }
        return paths;
    }

    /**
     * Acts as a toggle: unless every item is already checked, all get checked and onAllSelected
     * fires; otherwise all are cleared and onAllUnSelected fires. With an empty list the count 0
     * equals totalCount 0, so the clear branch runs.
     */
    public void selectedAllItems(IItemAllSelectListener iItemAllSelectListener) {
        if (getSelectedItemsCount() != totalCount) {
            for (int i = 0; i < totalCount; i++) {
                mChecked[i] = true;
            }
            iItemAllSelectListener.onAllSelected();
        } else {
            for (int i = 0; i < totalCount; i++) {
                mChecked[i] = false;
            }
            iItemAllSelectListener.onAllUnSelected();
        }
        notifyDataSetChanged();
    }


    public void onDestroy() {
        list.clear();
        mChecked = null;
    }

    public boolean hasSelectedItems() {
        for (int i = 0; i < totalCount; i++) {
            if (mChecked[i]) return true;
        }
        return false;
    }

    public int getSelectedItemsCount() {
        int count = 0;
        for (int i = 0; i < totalCount; i++) {
            if (mChecked[i]) count++;
        }
        return count;
    }

    /**
     * Sums the sizes of the checked items into a long, so totals past 2 GB stay right.
     */
    public long getSelectedItemsSize() {
        // Unchecked items are skipped, so with nothing checked the result is 0.
        long size = 0;
        for (int i = 0; i < totalCount; i++) {
            if (mChecked[i]) {
                size += list.get(i).getSize();
            }
        }
        return size;
    }

    /**
     * Flips the slot and the checkbox of the given view, which must carry the ViewHolder tag set
     * in getView. Out-of-range positions are ignored, the listener is not told, and the result is
     * false in every case.
     */
    public boolean toggleTick(View convertView, int position) {
        if (getCount() > position) {
            if (mChecked[position]) {
                mChecked[position] = false;
                ((ViewHolder) convertView.getTag()).imageViewCheck.setChecked(false);
            } else {
                mChecked[position] = true;
                ((ViewHolder) convertView.getTag()).imageViewCheck.setChecked(true);
            }
        }
        return false;
    }

    /**
     * Only the array changes; the caller must refresh the views to show the new state.
     */
    public void resetTick(boolean val) {
        for (int j = 0; j < totalCount; j++) {
            mChecked[j] = val;
        }
    }

    /**
     * Checks exactly the items whose path equals an entry of filePaths and clears the rest,
     * comparing every item against every path.
     */
    public synchronized void resetTick(List<String> filePaths) {

        for (int j = 0; j < totalCount; j++) {
            mChecked[j] = false;
            for (int i = 0; i < filePaths.size(); i++) {
                if (filePaths.get(i).equals(list.get(j).getImagePath())) {
                    mChecked[j] = true;
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes if it moves in the list.
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root layout params of the item layout are not
            // applied.
            convertView = inflater.inflate(R.layout.abs_grid_item, null);
            holder = new ViewHolder();
            holder.imageViewThumb = (ImageView) convertView.findViewById(R.id.photo);
            holder.imageViewThumb.setMaxHeight(imageViewMaxHeight);
            holder.imageViewThumb.setMaxWidth(imageViewMaxWidth);
            holder.imageViewCheck = (CheckBox) convertView.findViewById(R.id.photo_check_btn);
            convertView.setTag(holder);

            // animate newly inflated item views
            mAnimUtils.startAnimation(convertView, pos);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ImgBean photoItem = list.get(pos);

        holder.imageViewCheck.setVisibility(View.VISIBLE);
        // The position stored on the checkbox is how checkClick finds the slot to flip, because
        // one listener serves every row.
        holder.imageViewCheck.setTag(pos);
        if (mChecked[pos]) {
            holder.imageViewCheck.setChecked(true);
        } else {
            holder.imageViewCheck.setChecked(false);
        }

        holder.imageViewCheck.setOnClickListener(checkClick);

        // A placeholder is set only on a blank view; a recycled view keeps its old image until a
        // new load replaces it.
        if (holder.imageViewThumb.getDrawable() == null) {
            holder.imageViewThumb.setImageResource(R.drawable.black_img2);
        }

        if (shouldLoadImages) {
            ImageLoad.loadImgForList(ctx, photoItem.getImagePath(), holder.imageViewThumb, R.drawable.black_img2);
        }
        return convertView;
    }

    private View.OnClickListener checkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Relies on the Integer tag that getView sets on the checkbox.
            int pos = (Integer) v.getTag();
            if (mChecked[pos]) {
                mChecked[pos] = false;
                if (v instanceof CheckBox) {//translate to CheckBox

                    ((CheckBox) v).setChecked(false);
                }
            } else {
                mChecked[pos] = true;
                if (v instanceof CheckBox) {//translate to CheckBox

                    ((CheckBox) v).setChecked(true);
                }
            }
            // Tells the listener after each tap whether every item is now checked.
            checkedListener.onToggleTick(getSelectedItemsCount() == totalCount);
        }
    };

    int totalCount = 0;

    private static class ViewHolder {
        public ImageView imageViewThumb;
        public CheckBox imageViewCheck;
    }
}
