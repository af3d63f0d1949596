/*
 * Feeds a sticky-header photo grid with the similar images returned by TblImg.getAllSimilar, with
 * one header per group of photos that share an image date and a source image id. loadData builds
 * photoList, the group map and two boolean arrays indexed by list position: mChecked holds the
 * current selection and mTick holds the default selection, which is every photo except the best
 * one in its group. getView binds each check box to mChecked through one shared click listener
 * that reports to the ICheckedListener. The selection queries (paths, count, summed size) read
 * that same array. No method may be called after onDestroy, because it drops both arrays.
 */
package com.syvizo.clean.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvizo.clean.Appifo;
import com.syvizo.clean.common.ICheckedListener;
import com.syvizo.clean.common.ImageLoad;
import com.syvizo.clean.common.PixValue;
import com.syvizo.clean.common.utils.AnimUtils;
import com.syvizo.clean.db.SimilarBean;
import com.syvizo.clean.db.TblImg;
import com.rey.material.widget.CheckBox;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.xc.pic.international.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;

public class SimilarAdapter extends BaseAdapter implements
        StickyGridHeadersBaseAdapter {
    /**
     * Group key is the image date, then "$", then the source image id. LinkedHashMap keeps groups
     * in the order their first member appears in photoList.
     */
    private LinkedHashMap<String, List<SimilarBean>> photosDateHashmap = new LinkedHashMap<String, List<SimilarBean>>();
    private List<SimilarBean> photoList;
    private List<String> keys;

    private final Context ctx;
    /**
     * The user's current selection, one flag per photoList index; it is rebuilt as all false on
     * every load.
     */
    private boolean[] mChecked;
    /**
     * The default selection that select-all applies: true for every photo that is not its group's
     * best.
     */
    private boolean[] mTick;
    /**
     * Equals photoList.size() as of the last load, and bounds every loop over the two arrays.
     */
    private int tickCount = 0;

    private AnimUtils mAnimUtils;
    final ICheckedListener checkedListener;
    /* 缩略图尺寸 */
    final int imageViewMaxWidth;
    final int imageViewMaxHeight;

    public class ViewHolder {
        public CheckBox checkableImageView;
        public ImageView imgPhoto;
        public View best;
    }

    protected class HeaderViewHolder {
        TextView tvName;
    }

    public SimilarAdapter(Context context,
            ICheckedListener checkedListener) {
        this.ctx = context;
        this.checkedListener = checkedListener;
        mAnimUtils = new AnimUtils(context, R.anim.scale_center_big);
        // The grid has three square columns: the screen width, less the 24-dip value, split three
        // ways. For example, 1080 less 72 gives 336 per cell.
        int width = (Appifo.getWidth() - PixValue.dip.valueOf(24.0F)) / 3;
        imageViewMaxWidth = width;
        imageViewMaxHeight = width;
        loadData();
    }

    /**
     * Returns the number of groups, which is the header count, so a caller can tell when nothing
     * is left.
     */
    public int reloadData() {
        loadData();
        return photosDateHashmap.size();
    }

    /**
     * Replaces all data and resets every selection, so the grid must be refreshed after calling
     * it.
     */
    public void loadData() {
        photoList = TblImg.getAllSimilar();
        photosDateHashmap.clear();
        tickCount = photoList.size();
        mChecked = new boolean[tickCount];
        mTick = new boolean[tickCount];
        for (int i = 0; i < tickCount; i++) {
            mChecked[i] = false;
            // 按日期和源图分组，组内文件最大的标记为最佳
            SimilarBean bean = photoList.get(i);
            // A group is built only at its first member; later members find their key already
            // present and are skipped.
            if(!photosDateHashmap.containsKey(bean.getImageDate()+"$"+bean.getSrcImgId())){
                List<SimilarBean> temp = new ArrayList<SimilarBean>();
                SimilarBean best = null;
                // Rescans the whole list for members of this group, so building every group costs
                // time quadratic in the list length.
                for(SimilarBean b : photoList){
                    if(b.getImageDate().equals(bean.getImageDate()) && b.getSrcImgId() == bean.getSrcImgId()){
                        temp.add(b);
                        if(best == null){
                            best = b;
                        }else{
                            File bestFile = new File(best.getSimilarImgPath());
                            File cur = new File(b.getSimilarImgPath());
                            // The best photo is the largest file on disk; because the test is
                            // strict, a tie keeps the earlier one. For sizes 2, 5 and 3 MB, the 5
                            // MB file is best.
                            if(cur.length()>bestFile.length()){
                                best = b;
                            }
                        }
                    }
                }
                if(best!=null){
                    best.isBest = true;
                }
                photosDateHashmap.put(bean.getImageDate()+"$"+bean.getSrcImgId(),temp);
            }
        }

        // In the 2, 5 and 3 MB example, the 2 MB and 3 MB photos are ticked by default and the 5
        // MB photo is left unticked.
        for (int i = 0; i < tickCount; i++) {
            if(photoList.get(i).isBest){
                mTick[i] = false;
            }else{
                mTick[i] = true;
            }
        }

        // Sections follow the order in which photoList first lists each group (keys in insertion
        // order), so headers match cells while each group is contiguous in photoList.
        keys = new ArrayList<String>(photosDateHashmap.keySet());
    }

    @Override
    public View getHeaderView(int section, View convertView, ViewGroup parent) {
        HeaderViewHolder holder ;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            convertView = inflater.inflate(R.layout.abs_similar_header, parent, false);
            holder = new HeaderViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        String key = keys.get(section);
        // Shows the first ten characters of the key, which come from the image date, so the "$"
        // and source id part is not displayed.
        holder.tvName.setText(key.substring(0,10));
        return convertView;

    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public Object getItem(int position) {
        return photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.abs_grid_item, null);
            viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.photo);

            viewHolder.checkableImageView = (CheckBox) convertView.findViewById(R.id.photo_check_btn);
            viewHolder.imgPhoto.setMaxHeight(imageViewMaxHeight);
            viewHolder.imgPhoto.setMaxWidth(imageViewMaxWidth);
            viewHolder.best = convertView.findViewById(R.id.photobest);
            convertView.setTag(viewHolder);
            // The entry animation runs only when a cell is first inflated, not when a recycled
            // view is rebound.
            mAnimUtils.startAnimation(convertView, position, this);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SimilarBean curPhoto = photoList.get(position);
        //设置BEST可见
        viewHolder.best.setVisibility(curPhoto.isBest?View.VISIBLE:View.GONE);
        // 显示勾选框并设置当前勾选状态
        viewHolder.checkableImageView.setVisibility(View.VISIBLE);
        // The position stored in the tag is how the shared checkClick listener finds which
        // mChecked entry to flip.
        viewHolder.checkableImageView.setTag(position);
        if (mChecked[position])
            viewHolder.checkableImageView.setChecked(true);
        else
            viewHolder.checkableImageView.setChecked(false);
        viewHolder.checkableImageView.setOnClickListener(checkClick);

        // A recycled view keeps its old image until the loader replaces it, so the placeholder is
        // set only when the view has no image at all.
        if (viewHolder.imgPhoto.getDrawable() == null) {
            viewHolder.imgPhoto.setImageResource(R.drawable.black_img2);
        }
        ImageLoad.loadImgForList(ctx, curPhoto.getSimilarImgPath(), viewHolder.imgPhoto, R.drawable.black_img2);


        return convertView;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh visible check boxes.
     */
    public void resetTick(boolean isTrue) {
        for (int j = 0; j < tickCount; j++) {
            mChecked[j] = isTrue;
        }
    }

    /**
     * Checks exactly the photos whose similar-image path appears in fullNames and unchecks the
     * rest. Each photo is compared against the list in turn, so the cost is photos times names.
     */
    public synchronized void resetTick(List<String> fullNames) {
        for (int j = 0; j < tickCount; j++) {
            mChecked[j] = false;
            for (int i = 0; i < fullNames.size(); i++) {
                if (fullNames.get(i).equals(photoList.get(j).getSimilarImgPath())) {
                    mChecked[j] = true;
                    break;
                }
            }
        }
    }

    @Override
    public int getCountForHeader(int section) {
        // Relies on keys having the same order as the map, so section n's count matches header n.
        return photosDateHashmap.get(keys.get(section)).size();
    }

    @Override
    public int getNumHeaders() {
        return photosDateHashmap.size();
    }

    /**
     * 得到选中的item文件路径
     */
    public ArrayList<String> getSelectedFilePaths() {
        ArrayList<String> photos = new ArrayList<String>();
        for (int i = 0; i < tickCount; i++) {
            if (mChecked[i]) {
                photos.add(photoList.get(i).getSimilarImgPath());
            }
        }
        return photos;
    }

    public void clearItems() {
        for (int j = 0; j < tickCount; j++) {
            mChecked[j] = false;
        }
    }

    public boolean hasSelectedItems() {
        for (int i = 0; i < tickCount; i++) {
            if (mChecked[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * 得到选中的item数量
     */
    public int getSelectedItemsCount() {
        int count = 0;
        for (int i = 0; i < tickCount; i++) {
            if (mChecked[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Adds the getSize() value of each checked photo into an int.
     */
    public int getSelectedItemsSize() {
        int size = 0;
        for (int i = 0; i < tickCount; i++) {
            if (mChecked[i]) {
                size += photoList.get(i).getSize();
            }
        }
        return size;
    }

    /**
     * 点击item勾选或取消勾选
     */
    private View.OnClickListener checkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            toggleTick(v, position);
            // The listener is told about the toggle after mChecked and the check box have both
            // changed.
            checkedListener.onToggleTick(false);
        }
    };

    /**
     * Keeps the array and the visible check box in step without rebinding the whole grid.
     */
    public void toggleTick(View v, int position) {
        if (mChecked[position]) {
            mChecked[position] = false;
            ((CheckBox) v).setChecked(false);
        } else {
            mChecked[position] = true;
            ((CheckBox) v).setChecked(true);
        }
    }

    /**
     * Acts as a toggle. If the selection already equals the default, it clears everything;
     * otherwise it applies the default. Either way the listener learns which branch ran.
     */
    public void selectedAllItems(IItemAllSelectListener listener) {
        if (!isCapacityed()) {
            for (int i = 0; i < tickCount; i++) {
                mChecked[i] = mTick[i];
            }
            listener.onAllSelected();
        } else {
            for (int i = 0; i < tickCount; i++) {
                mChecked[i] = false;
            }
            listener.onAllUnSelected();
        }
        notifyDataSetChanged();
    }

    /**
     * True only when every mChecked flag equals its mTick flag. With no photos it is true, so
     * select-all takes the unselect branch.
     */
    private boolean isCapacityed() {

        for (int i = 0; i < tickCount; i++) {
            if (mChecked[i] != mTick[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 销毁adapter
     */
    public void onDestroy() {
        mChecked = null;
        mTick = null;
    }
}
