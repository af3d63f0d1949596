/*
 * Shows a full-screen popup that lists image buckets from TblImg so the user can choose which are
 * shown, and saves that choice when it closes. The list is loaded and ordered once on
 * construction, re-sorted and snapshotted on each show, and drawn by SelectFolderAdapter. Closing
 * is staged: dismiss first requires at least one shown bucket, then plays the shrink animation
 * with a progress view. After 200 ms it saves through close, then a handler fades the root for 100
 * ms before dismissSuper really closes the window. The dismissing flag keeps a second dismiss from
 * restarting this sequence.
 */
package com.syvizo.clean.widget.popupwindow;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.syvizo.clean.activity.adapter.SelectFolderAdapter;
import com.syvizo.clean.common.Sharedp;
import com.syvizo.clean.common.VLUmeng;
import com.syvizo.clean.db.BucketNumBean;
import com.syvizo.clean.db.TblImg;
import com.rey.material.widget.ProgressView;
import com.xc.pic.international.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectFolderWindow extends PopupWindow {

    private Context mContext;
    private View mRootView = null;
    private ListView mListView;
    private View mLayout = null;
    private SelectFolderAdapter mAdapter;
    private List<BucketNumBean> mList;
    /**
     * Copies of the list entries, rebuilt each time the window is shown; checkData compares
     * against them.
     */
    private List<BucketNumBean> mListAtOpen = new ArrayList<BucketNumBean>();


    private View mSelect;
    private View mLine;
    private View mProLayout;
    private ProgressView mProgress;

    private Animation anim_in;
    private Animation anim_out;
    private Animation anim_out2;
    /**
     * Set when the closing sequence starts and cleared only in dismissSuper, so dismiss calls made
     * during the animation are ignored.
     */
    private boolean dismissing = false;


    public SelectFolderWindow(Context context) {
        super(context);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        this.mContext = context;
        this.mRootView = LayoutInflater.from(mContext).inflate(R.layout.window_select_folder, null);
        this.setContentView(this.mRootView);
        init();

        //默认文件夹尚未确认时上报文件夹数据
        if (!Sharedp.getDefault(mContext).getBoolean("default_show", false)) {
            // Each bucket adds its name, a label from is_show (1 is labelled 默认, any other value
            // 普通) and its count, ending in a semicolon. E.g. a bucket Camera with is_show 1 and
            // count 12 adds Camera\t默认\t12; to the string.
            String str = "";
            for (BucketNumBean bean : mList) {
                str += bean.getBucketName() + "\t" + (bean.getIs_show() == 1 ? "默认" : "普通") + "\t" + bean.getCount()
                        + ";";
            }
            VLUmeng.reportDefaultFolders(mContext, str);
            VLUmeng.onEventBucketDetail(mContext, mList);
        }
    }

    private void init() {
        // Clipping is off so the full-screen window is not limited to the screen bounds, and
        // focusable so the popup receives key input such as back.
        setClippingEnabled(false);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        mProgress = (ProgressView) mRootView.findViewById(R.id.item_progress);
        mProLayout = mRootView.findViewById(R.id.item_progresslayout);
        mSelect = mRootView.findViewById(R.id.select_folder);
        mLine = mRootView.findViewById(R.id.item_line);

        mListView = (ListView) mRootView.findViewById(R.id.photos);
        mListView.setDivider(mContext.getResources().getDrawable(R.drawable.transparent));

        mList = TblImg.getBucketList();
        // Orders shown buckets first, then new buckets, then the rest. Equal pairs return 0, and
        // the sort is stable, so ties keep their loaded order. E.g. t1 new and not shown, t2
        // neither: t2 is not shown, t1 is not shown and is new, and t2 is not new, so the result
        // is -1 and t1 goes first.
        Collections.sort(mList, new Comparator<BucketNumBean>() {
            @Override
            public int compare(BucketNumBean t1, BucketNumBean t2) {
                int result = 0;
                if (t2.is_show()) {
                    result = t1.is_show() ? 0 : 1;
                } else {
                    if (!t1.is_show()) {
                        if (!t1.isNewBucket()) {
                            if (t2.isNewBucket()) {
                                result = 1;
                            }
                        } else {
                            result = t2.isNewBucket() ? 0 : -1;
                        }
                    } else {
                        result = -1;
                    }
                }
                return result;
            }
        });
        mAdapter = new SelectFolderAdapter(mContext, mList, mListView);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mRootView.findViewById(R.id.window_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mLayout = mRootView.findViewById(R.id.item_layout);
        // anim_in and anim_out scale the panel in and out; anim_out2 is the 100 ms fade applied to
        // the whole root at the end of closing.
        anim_in = AnimationUtils.loadAnimation(mContext, R.anim.scale_righttop_big);
        anim_out = AnimationUtils.loadAnimation(mContext, R.anim.scale_righttop_small);
        anim_out2 = new AlphaAnimation(1, 0);
        anim_out2.setDuration(100);
    }

    public void close() {
        // Marks the first save as done, so later constructions no longer report folder data.
        if (!Sharedp.getDefault(mContext).getBoolean("default_show", false)) {
            SharedPreferences.Editor edit = Sharedp.getDefault(mContext).edit();
            edit.putBoolean("default_show", true);
            edit.commit();
        }

        //首先清库
        TblImg.changeBucketStatus();
        // Entries with is_show 2 are written back as 0; all other values are saved as they are.
        for (BucketNumBean bean : mList) {
            if (2 == bean.getIs_show()) {
                bean.setIs_show(0);
            }
        }
        TblImg.changeBucketShow(mList);
        //恢复成统计后的数据
        TblImg.resetBucketStatus();
    }

    public boolean checkData() {
        if (mListAtOpen.size() != mList.size()) {
            return false;
        }
        for (BucketNumBean bean : mList) {
            for (int i = 0; i < mListAtOpen.size(); i++) {
                BucketNumBean bean2 = mListAtOpen.get(i);
                if (bean2.equals(bean)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same ordering as the comparator in init, written another way: shown buckets first, then new
     * ones, then the rest. Traced for t1 shown and t2 not: result starts at -1 and the
     * t1-not-shown branch is skipped, so t1 comes first.
     */
    private void sort() {
        Collections.sort(mList, new Comparator<BucketNumBean>() {
            @Override
            public int compare(BucketNumBean t1, BucketNumBean t2) {
                int result = t2.is_show() == true ? 0 : -1;
                if (t1.is_show() == false) {
                    if (t2.is_show() == true) {
                        result = 1;
                    } else if (t1.isNewBucket() == false) {
                        result = t2.isNewBucket() == true ? 1 : 0;
                    } else if (t2.isNewBucket() == true) {
                        result = 0;
                    }
                }
                return result;
            }
        });
        // Refreshes the list view after the in-place sort.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * true swaps the list panel for the spinning progress view while closing; false restores the
     * panel and hides the progress. The spinner itself is stopped only in dismissSuper.
     */
    private void viewGone(boolean gone) {
        if (gone) {
            mLine.setVisibility(View.GONE);
            mSelect.setVisibility(View.GONE);
            mProgress.start();
            mProLayout.setVisibility(View.VISIBLE);
            mLayout.setVisibility(View.INVISIBLE);
        } else {
            mLine.setVisibility(View.VISIBLE);
            mSelect.setVisibility(View.VISIBLE);
            mProLayout.setVisibility(View.GONE);
            mLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {

        sort();
        // The snapshot is rebuilt after sorting, so it holds the entries in the order the user
        // sees on opening.
        mListAtOpen.clear();
        for (int i = 0; i < mList.size(); i++) {
            mListAtOpen.add(new BucketNumBean(mList.get(i)));
        }

        super.showAtLocation(parent, gravity, x, y);
        viewGone(false);

        mLayout.startAnimation(anim_in);
    }


    /**
     * Same setup as showAtLocation but without the entry animation, and then a dismiss is
     * requested after 1000 ms. If no bucket is shown by then, that dismiss only shows the toast,
     * and the window stays open.
     */
    public void showAtLocationDismiss(final View parent, int gravity, int x, int y) {

        sort();
        mListAtOpen.clear();
        for (int i = 0; i < mList.size(); i++) {
            mListAtOpen.add(new BucketNumBean(mList.get(i)));
        }

        super.showAtLocation(parent, gravity, x, y);
        viewGone(false);

        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);
    }


    @Override
    public void dismiss() {

        // With a non-empty list, at least one bucket must be shown before closing; otherwise a
        // toast is shown and the window stays open. An empty list skips this check and closes.
        if (mList.size() != 0) {
            boolean showdefault = false;
            for (BucketNumBean bean : mList) {
                if (bean.is_show()) {
                    showdefault = true;
                    break;
                }
            }
            if (!showdefault) {
                Toast.makeText(mContext, mContext.getString(R.string.notify_default_bucket), Toast.LENGTH_LONG).show();
                return;
            }
        }

        if (!dismissing) {
            dismissing = true;
            mLayout.setVisibility(View.INVISIBLE);
            mLayout.startAnimation(anim_out);
            viewGone(true);
            // The 200 ms delay leaves time for anim_out and the progress view before close saves
            // the choice; the handler then starts the final fade.
            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    close();
                    handler.sendEmptyMessage(0);
                }
            }, 200);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the window, and the fade and final dismiss run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mRootView.startAnimation(anim_out2);
            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissSuper();
                }
            }, 100);
        }
    };

    /**
     * Closes the popup directly, bypassing the check and animation in dismiss, then clears the
     * dismissing flag so a later show can close again, and stops the spinner.
     */
    public void dismissSuper() {
        super.dismiss();
        dismissing = false;
        mProgress.stop();
    }
}
