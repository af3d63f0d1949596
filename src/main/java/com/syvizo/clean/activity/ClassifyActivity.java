/*
 * Lists photo categories in a RecyclerView whose rows can be dragged through an ItemTouchHelper,
 * and reloads the adapter's data on every resume. When started with ACTION_MOVE_TO and a list of
 * image ids, it enters move mode: it shows up to four thumbnails and a count, and tells the
 * adapter the mode. In move mode updateMoveClassify stores the chosen category for every selected
 * id, returns RESULT_OK and closes, while the back key returns RESULT_CANCELED. onNewIntent reruns
 * the same intent handling.
 */
package com.syvizo.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvizo.clean.activity.adapter.ClassifyListAdapter;
import com.syvizo.clean.activity.adapter.OnStartDragListener;
import com.syvizo.clean.activity.adapter.SimpleItemTouchHelperCallback;
import com.syvizo.clean.common.ImageLoad;
import com.syvizo.clean.common.XLog;
import com.syvizo.clean.common.bean.ClassifyBean;
import com.syvizo.clean.common.utils.PX;
import com.syvizo.clean.db.TblImg;
import com.syvizo.clean.view.CActionBar;
import com.xc.pic.international.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示类别之间的切换
 */
public class ClassifyActivity extends FragmentActivity implements OnStartDragListener, View.OnClickListener {
    /**
     * Action that turns on move mode; EXT_SELECTED_PHOTOS must then carry an Integer ArrayList of
     * image ids.
     */
    public static final String ACTION_MOVE_TO = "action_move_to";
    public static final String EXT_SELECTED_PHOTOS = "ext_selected_photos";

    private Context context;
    private CActionBar cActionBar;
    private ClassifyListAdapter adapter;
    private RecyclerView recyclerView;
    private ItemTouchHelper mItemTouchHelper;
    private List<ClassifyBean> classifyBeanList = new ArrayList<ClassifyBean>();

    private LinearLayout llMovePhotos;
    private boolean isMoveMode = false;
    /**
     * Filled from the move intent and handed unchanged to TblImg.updatePhotoClassify; it stays
     * empty outside move mode.
     */
    List<Integer> selectedImgIds = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify);
        context = this;

        cActionBar = (CActionBar) findViewById(R.id.actionbar);
        // The action bar's back icon calls finish without setResult, unlike the back key in move
        // mode; an activity with no result set reports RESULT_CANCELED.
        cActionBar.initActionBar(R.drawable.back, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getString(R.string.album_category), 0, null, null);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);

        adapter = new ClassifyListAdapter(this);
        // The adapter calls back into onStartDrag, which hands the row to mItemTouchHelper to
        // start the drag.
        adapter.setmDragStartListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The callback wraps the adapter, and attaching the helper to the list enables whichever
        // gestures the callback defines.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change closes the adapter's popup, so it does not stay over a
                // row that has moved.
                adapter.dismissPopupWindow();
            }
        });

        llMovePhotos = (LinearLayout) findViewById(R.id.ll_move_photos);
        dealWithIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dealWithIntent(intent);
    }

    private ImageView addMoveImgView() {
        // Each thumbnail is 62dp square with 4dp padding and is appended after the earlier ones in
        // the strip.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PX.dp2px(62, context), PX.dp2px(62, context));
        int pad = PX.dp2px(4, context);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(params);
        imageView.setPadding(pad, pad, pad, pad);
        llMovePhotos.addView(imageView);
        return imageView;
    }

    private void dealWithIntent(Intent intent) {
        selectedImgIds.clear();
        llMovePhotos.removeAllViews();
        // Called again from onNewIntent; the selected ids and their thumbnails are cleared first,
        // so each intent replaces the selection.
        if (ACTION_MOVE_TO.equals(intent.getAction())){
            isMoveMode = true;
            ((View) llMovePhotos.getParent()).setVisibility(View.VISIBLE);
            selectedImgIds.addAll(intent.getIntegerArrayListExtra(EXT_SELECTED_PHOTOS));
            String path ;
            // At most four thumbnails are shown, for the first four selected ids still live.
            if (selectedImgIds.size() > 0 && TblImg.getImgBean(selectedImgIds.get(0)) != null){
                path = "file://" + TblImg.getImgBean(selectedImgIds.get(0)).getImagePath();
                XLog.i("===path===" + path);
                ImageLoad.loadImg(context, path, ImageView.ScaleType.CENTER_CROP, addMoveImgView());
            }
            if (selectedImgIds.size() > 1 && TblImg.getImgBean(selectedImgIds.get(1)) != null){
                path = "file://" + TblImg.getImgBean(selectedImgIds.get(1)).getImagePath();
                XLog.i("===path===" + path);
                ImageLoad.loadImg(context, path, ImageView.ScaleType.CENTER_CROP, addMoveImgView());
            }
            if (selectedImgIds.size() > 2 && TblImg.getImgBean(selectedImgIds.get(2)) != null){
                path = "file://" + TblImg.getImgBean(selectedImgIds.get(2)).getImagePath();
                XLog.i("===path===" + path);
                ImageLoad.loadImg(context, path, ImageView.ScaleType.CENTER_CROP, addMoveImgView());
            }
            if (selectedImgIds.size() > 3 && TblImg.getImgBean(selectedImgIds.get(3)) != null){
                path = "file://" + TblImg.getImgBean(selectedImgIds.get(3)).getImagePath();
                XLog.i("===path===" + path);
                ImageLoad.loadImg(context, path, ImageView.ScaleType.CENTER_CROP, addMoveImgView());
            }
            TextView textView = new TextView(context);
            // The count is of ids, not of thumbnails shown: 6 ids give "...6 " plus the photos
            // string, while 3 give "3 " plus it.
            if (selectedImgIds.size() > 4){
                textView.setText("..."+selectedImgIds.size() + " " + getString(R.string.photos));
            }else {
                textView.setText(selectedImgIds.size() + " " + getString(R.string.photos));
            }

            textView.setTextColor(getResources().getColor(R.color.white_text));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            llMovePhotos.addView(textView);
        }else {
            isMoveMode = false;
            ((View)llMovePhotos.getParent()).setVisibility(View.GONE);
        }
        // Copied after every intent so the adapter always sees the current mode.
        adapter.isMoveMode = this.isMoveMode;
    }

    /**
     * Updates all selected ids in one call, then returns RESULT_OK to the caller and closes.
     */
    public void updateMoveClassify(int selectedClassify){
        TblImg.updatePhotoClassify(selectedImgIds, selectedClassify);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the list is always
        // rebuilt from current data.
        adapter.reLoadData();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        // Only move mode sets a result explicitly before the default back handling finishes the
        // activity.
        if (isMoveMode){
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }
}
