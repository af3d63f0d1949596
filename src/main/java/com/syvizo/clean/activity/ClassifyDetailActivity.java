/*
 * Shows a three-column grid of images for one list, picked by the EXT_TYPE extra, and lets the
 * user select images and act on them. onCreate loads the list through getImgListByType and sets
 * the title, action icons and bottom button per type in dealWithIntent. It then attaches
 * MyAdapter, which shares photoList and keeps the selection in each ImgBean's isSelected flag plus
 * a running selectedCount. Actions run either on SingleExecutor and report back through myHandler,
 * or pass restoreHandler or deleteHandler to TblImg, which posts start, progress and finish codes;
 * most paths end in reloadData. Activities started from here (the gallery, the move target, and
 * this same activity opened with type -1) return through onActivityResult, which reapplies the
 * selection or reloads.
 */
package com.syvizo.clean.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvizo.clean.CleanApplication;
import com.syvizo.clean.common.Constants;
import com.syvizo.clean.common.ImageLoad;
import com.syvizo.clean.common.SingleExecutor;
import com.syvizo.clean.common.TD;
import com.syvizo.clean.common.VLog;
import com.syvizo.clean.common.XLog;
import com.syvizo.clean.common.bean.ClassifyBean;
import com.syvizo.clean.common.utils.ListUtils;
import com.syvizo.clean.db.ClassifyManager;
import com.syvizo.clean.db.ImgBean;
import com.syvizo.clean.db.SimilarBean;
import com.syvizo.clean.db.TblImg;
import com.syvizo.clean.view.MaterialDialog;
import com.syvizo.clean.view.MaterialDialogBuild;
import com.syvizo.clean.widget.LoadingUI;
import com.rey.material.widget.CheckBox;
import com.xc.pic.international.R;

import java.util.ArrayList;
import java.util.List;

public class ClassifyDetailActivity extends FragmentActivity {
    /**
     * Int extra that picks the list and the actions. dealWithIntent handles -1, 1, 2, 3, -100 and
     * 5; any other value gets no title change and no action icons. getImgListByType also handles 9
     * and returns an empty list for unknown values.
     */
    public static final String EXT_TYPE = "ext_type";
    /**
     * Defaults to 0 when absent. updateImgList reads it to look up classifyBean and, for type 5,
     * the images; the gallery launch also forwards it as "photo_class".
     */
    public static final String EXT_CLASSIFY_ID = "ext_classify_id";

    /**
     * Copied from EXT_TYPE once in onCreate, before updateImgList and dealWithIntent read it.
     */
    int type;
    /**
     * REQUEST_CODE_PRI marks this activity reopened with type -1 from the private-album bottom
     * button; REQUEST_CODE_MOVE marks the ClassifyActivity move screen. Both lead to a reload in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_PRI = 100;
    private static final int REQUEST_CODE_MOVE = 101;
    /**
     * The same instance is handed to MyAdapter, and updateImgList clears and refills it in place
     * rather than reassigning it, so the adapter, the select-all loop and updateEmptyState all see
     * the same beans after a reload.
     */
    private List<ImgBean> photoList = new ArrayList<>();
    private Context context;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private ImageView ivSelect;
    private TextView tvTitle;
    private ImageView ivBack;
    private ImageView ivRight2;
    private ImageView ivRight1;
    private ImageView ivRight3;
    /**
     * Lets switchToInit and switchToSelect show or hide all three action icons in one loop.
     */
    private List<ImageView> rightIconsList = new ArrayList<>();
    private TextView tvLeftAll;
    private TextView tvLeftCount;
    private RelativeLayout btnBottom;
    private TextView tvBottom;
    private RelativeLayout ryTip;
    /**
     * Created at the end of onCreate; shown only around SingleExecutor work and dismissed by
     * myHandler or onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Set when restoreHandler receives code 0; codes 2 and 1 then change its message.
     */
    private LoadingUI mRestoreDialog = null;
    private View emptyView;
    private TextView tvTip;
    private ImageView ivX;
    /**
     * Filled by updateImgList; dealWithIntent reads its name for type 5, so updateImgList has to
     * run first.
     */
    private ClassifyBean classifyBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_classify_detail);
        emptyView = findViewById(R.id.emptyView);
        tvLeftAll = (TextView) findViewById(R.id.tv_left_all);
        tvLeftCount = (TextView) findViewById(R.id.tv_left_count);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBack = (ImageView) findViewById(R.id.iv_left);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivSelect = (ImageView) findViewById(R.id.iv_select);
        ivRight1 = (ImageView) findViewById(R.id.iv_right1);
        ivRight2 = (ImageView) findViewById(R.id.iv_right2);
        ivRight3 = (ImageView) findViewById(R.id.iv_right3);
        rightIconsList.add(ivRight1);
        rightIconsList.add(ivRight2);
        rightIconsList.add(ivRight3);

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        type = getIntent().getIntExtra(EXT_TYPE, 0);
        btnBottom = (RelativeLayout) findViewById(R.id.btn_bottom);
        tvBottom = (TextView) findViewById(R.id.tv_bottom);
        ryTip = (RelativeLayout) findViewById(R.id.ry_tip);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        ivX = (ImageView) findViewById(R.id.iv_x);
        // Must run before dealWithIntent, because the type 5 case there reads classifyBean, which
        // this call assigns.
        updateImgList();
        dealWithIntent();
        // Built after photoList is filled; switchToInit below calls into the adapter, so it must
        // exist by then.
        adapter = new MyAdapter(photoList, this);
        recyclerView.setAdapter(adapter);
        // Set before any item can be tapped: toggleTick calls this listener without a null check.
        // It keeps the count label and the action icons in step with each single tap.
        adapter.setListener(new OnSelectedCountChangeListener() {
            @Override
            public void onChange(int count) {
                tvLeftCount.setText(String.valueOf(count));
                updateRightBtnsState(count);
            }
        });
        ivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToSelect();

            }
        });
        tvLeftAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether the tap selects or clears everything is decided by the label currently
                // shown, so the labels set below and in switchToSelect must stay in step.
                if (tvLeftAll.getText().equals(getString(R.string.tv_all))) {
                    onEvent("点击全选");
                    for (ImgBean bean : photoList) {
                        bean.isSelected = true;
                    }
                    // The count is set directly instead of through toggleTick, so the listener
                    // does not fire; the count label and icons are therefore updated by hand here
                    // and after the branch.
                    adapter.selectedCount = photoList.size();
                    tvLeftAll.setText(R.string.tv_deselect);
                    tvLeftCount.setText(String.valueOf(adapter.selectedCount));

                } else {
                    onEvent("点击取消全选");
                    for (ImgBean bean : photoList) {
                        bean.isSelected = false;
                    }
                    adapter.selectedCount = 0;
                    tvLeftCount.setText(String.valueOf(adapter.selectedCount));
                    tvLeftAll.setText(R.string.tv_all);

                }
                updateRightBtnsState(adapter.selectedCount);
                adapter.notifyDataSetChanged();
            }
        });
        // Start outside select mode; switchToInit shows the select icon only when the list has
        // items.
        switchToInit();
        updateEmptyState();
        // Themed dialog; showProgressDialog falls back to a plain ProgressDialog only if this is
        // null.
        progressDialog = new ProgressDialog(this,  com.rey.material.R.style.Base_V11_Theme_AppCompat_Light_Dialog);
    }

    /**
     * Shows the grid when photoList has items and the empty view otherwise. It runs at start-up
     * and after every reloadData, because deletes and restores can empty the list.
     */
    private void updateEmptyState() {
        if(photoList.size() == 0){
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

    }

    /**
     * Picks an event category from type and passes the label to TD.onEvent. Types 5, 9 and unknown
     * values record nothing.
     */
    private void onEvent(String label){
        switch (type){
            case -1:
                TD.onEvent(context,"所有照片",label);
                break;
            case -100:
                TD.onEvent(context,"私密相册",label);
                break;
            case 1:
                TD.onEvent(context,"截图详情",label);
                break;
            case 2:
                TD.onEvent(context,"已保留详情",label);
                break;
            case 3:
                TD.onEvent(context,"回收站详情",label);
                break;
        }
    }

    /**
     * Configures the screen per type. Everything optional starts hidden and each case turns on
     * what applies. The listeners are bound to icons here, while their visibility is left to
     * updateRightBtnsState and the select-mode switches.
     */
    private void dealWithIntent() {
        tvBottom.setVisibility(View.GONE);
        ryTip.setVisibility(View.GONE);
        // The tip banner is shown only for types 1 and 3; its close icon just hides it.
        findViewById(R.id.iv_x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ryTip.setVisibility(View.GONE);
            }
        });
        switch (type) {
            case -1:
                tvTitle.setText(R.string.title_all_photo);
                tvBottom.setText(R.string.ok);
                tvBottom.setVisibility(View.VISIBLE);
                tvBottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For type -1 the bottom button confirms: the selected beans are added to
                        // the private album on SingleExecutor, then message -2 closes this screen
                        // with RESULT_OK.
                        showProgressDialog(getString(R.string.dialog_encrypting));
                        TD.onEvent(context,"私密相册-新增照片");
                        SingleExecutor.submit(new Runnable() {
                            @Override
                            public void run() {
                                // The selected list is built on the worker thread from the
                                // isSelected flags at the time it runs.
                                for (ImgBean imgBean : adapter.getSelectedImgBeanList()) {
                                    TblImg.addToPrivate(imgBean);
                                }
                                myHandler.sendEmptyMessage(-2);
                            }
                        });

                    }
                });
                break;
            case 1:
                tvTitle.setText(R.string.m_screenshot);
                ivRight1.setImageResource(R.drawable.ic_recycle_bin);
                ivRight1.setOnClickListener(deleteListener);
                ryTip.setVisibility(View.VISIBLE);
                tvTip.setText(R.string.guide_screen);
                break;
            case 2:
                ivRight1.setImageResource(R.drawable.ic_ab_move_to);
                ivRight2.setImageResource(R.drawable.ic_ab_recycle_bin);
                ivRight1.setOnClickListener(moveToListener);
                ivRight2.setOnClickListener(deleteListener);
                tvTitle.setText(R.string.title_keep);
                break;
            case 3:
                tvTitle.setText(R.string.m_recently_deleted);
                ivRight1.setImageResource(R.drawable.ic_ab_restore);
                ivRight2.setImageResource(R.drawable.ic_ab_recycle_bin);
                ivRight1.setOnClickListener(restoreListener);
                ivRight2.setOnClickListener(deleteListener);
                ryTip.setVisibility(View.VISIBLE);
                tvTip.setText(R.string.tip_guide_delete);
                break;
            case -100:
                tvTitle.setText(R.string.title_private_album);
                tvBottom.setText(R.string.add_photo);
                tvBottom.setVisibility(View.VISIBLE);
                ivRight1.setImageResource(R.drawable.ic_ab_recycle_bin);
                ivRight2.setImageResource(R.drawable.ic_ab_unlock);
                ivRight1.setOnClickListener(deleteListener);
                ivRight2.setOnClickListener(restoreListener);
                tvBottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reopens this activity with type -1 to pick photos; on return,
                        // REQUEST_CODE_PRI triggers reloadData whatever the result.
                        Intent i = new Intent(ClassifyDetailActivity.this, ClassifyDetailActivity.class);
                        i.putExtra(ClassifyDetailActivity.EXT_TYPE, -1);
                        startActivityForResult(i, REQUEST_CODE_PRI);
                    }
                });

                break;
            case 5:
                ivRight1.setImageResource(R.drawable.ic_ab_move_to);
                ivRight2.setImageResource(R.drawable.ic_ab_recycle_bin);
                ivRight1.setOnClickListener(moveToListener);
                ivRight2.setOnClickListener(deleteListener);
                tvTitle.setText(classifyBean.name);
                break;
            default:
                break;
        }
        // Nothing is selected yet, so the icons and the type -1 confirm button start hidden.
        updateRightBtnsState(0);
    }

    /**
     * A count of 0 hides all three icons and, for type -1, the bottom button; any other count
     * shows the icons the type uses. Example: type 3 with 2 selected shows icon 1 (restore) and
     * icon 2 (recycle bin) and hides icon 3. A type not listed keeps whatever visibility it had.
     */
    private void updateRightBtnsState(int count) {
        if (count == 0) {
            // The bottom button is touched only for type -1, so for type -100 it stays visible
            // whatever the count.
            if (type == -1) {
                tvBottom.setVisibility(View.GONE);
            }
            ivRight1.setVisibility(View.GONE);
            ivRight2.setVisibility(View.GONE);
            ivRight3.setVisibility(View.GONE);
        } else {
            if (type == -1) {
                tvBottom.setVisibility(View.VISIBLE);
            }
            switch (type) {
                case -1:
                    ivRight1.setVisibility(View.GONE);
                    ivRight2.setVisibility(View.GONE);
                    ivRight3.setVisibility(View.GONE);
                    break;
                case 1:
                    ivRight1.setVisibility(View.VISIBLE);
                    ivRight2.setVisibility(View.GONE);
                    ivRight3.setVisibility(View.GONE);
                    break;
                case 2:
                case 3:
                case -100:
                case 5:
                    ivRight1.setVisibility(View.VISIBLE);
                    ivRight2.setVisibility(View.VISIBLE);
                    ivRight3.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog still showing when the activity goes away, for instance if a
        // worker has not reported back yet.
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Not cancelable, so it stays up until myHandler dismisses it after the worker posts its
     * result.
     */
    private void showProgressDialog(String title) {
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(title);
        progressDialog.show();
    }

    /**
     * Re-reads the class id from the intent on every call, re-queries classifyBean and refills
     * photoList in place.
     */
    private void updateImgList() {
        photoList.clear();
        int id = getIntent().getIntExtra(EXT_CLASSIFY_ID, 0);
        classifyBean = ClassifyManager.getInstance(this).query(id);
        photoList.addAll(getImgListByType(type, id));
    }

    /**
     * Static and uses no activity state; the SQL-like filters are passed as-is to TblImg.getAll.
     * Types -1 and 2 share the base filter, and 2 adds classify_id = 0 and photoclazz = 1.
     */
    public static List<ImgBean> getImgListByType(int type, int classId) {
        List<ImgBean> list;
        switch (type) {
            case -1:
                list = TblImg.getAll("is_delete = 0 and is_show = 1");
                break;
            case 1:
                list = TblImg.getImgs4Type("screenshot");
                break;
            case 2:
                list = TblImg.getAll("is_delete = 0 and is_show = 1 and classify_id = 0 and photoclazz =1");
                break;
            case -100:
                list = TblImg.getAllPrivate();
                break;
            case 3:
                list = TblImg.getDeleteAll();
                break;
            case 5:
                list = TblImg.getClassifyImgList(classId);
                break;
            case 9:
                List<SimilarBean> slist = TblImg.getAllSimilar();
                list = new ArrayList<>();
                for (SimilarBean b: slist) {
                    // Only the id and image path are set on these beans, taken from each similar
                    // entry.
                    ImgBean bean = new ImgBean(b.getSimilarImgId());
                    bean.setImagePath(b.getSimilarImgPath());
                    list.add(bean);
                }
                break;
            default:
                // Unknown types get an empty list, so callers can iterate it and add to it without
                // a null check.
                list = new ArrayList<>();
                break;
        }
        return list;

    }

    /**
     * 更新data
     */
    private void reloadData() {
        // Reloads, then clears the count and mode. isSelectMode is set to false directly, so the
        // setIsSelectMode call inside switchToInit sees no change and does not walk the new beans.
        updateImgList();
        adapter.selectedCount = 0;
        adapter.isSelectMode = false;
        adapter.notifyDataSetChanged();
        switchToInit();
        updateEmptyState();
    }

    /**
     * Leaves select mode: count 0, flags cleared if the mode was on, title shown, select icon only
     * for a non-empty list, all action icons hidden.
     */
    private void switchToInit() {
        adapter.selectedCount = 0;
        tvLeftCount.setText(String.valueOf(adapter.selectedCount));
        adapter.setIsSelectMode(false);
        adapter.notifyDataSetChanged();
        tvLeftAll.setVisibility(View.GONE);
        tvLeftCount.setVisibility(View.GONE);
        tvTitle.setVisibility(View.VISIBLE);
        if(photoList.size()>0){
            ivSelect.setVisibility(View.VISIBLE);
        }else{
            ivSelect.setVisibility(View.GONE);
        }
        for (View view : rightIconsList) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Enters select mode. The label is reset to tv_all so the first tap on it selects everything.
     * The icons are made visible, then updateRightBtnsState(0) hides them again until something is
     * selected.
     */
    private void switchToSelect() {
        adapter.setIsSelectMode(true);
        adapter.notifyDataSetChanged();
        tvLeftAll.setText(R.string.tv_all);
        tvLeftAll.setVisibility(View.VISIBLE);
        tvLeftCount.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.GONE);
        ivSelect.setVisibility(View.GONE);
        for (View view : rightIconsList) {
            view.setVisibility(View.VISIBLE);
        }
        updateRightBtnsState(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CODE is the request code of the gallery opened from onBindViewHolder;
        // "photo_selected" carries the selected paths serialized by ListUtils.
        if (requestCode == PhotoGalleryActivity.RESULT_CODE && data != null) {
            if (adapter != null) {
                // Enters select mode before the returned paths are applied; resetTick then clears
                // every flag and re-marks only the beans whose paths came back.
                switchToSelect();
                // Example: beans with paths a, b, c and returned paths [c, x] leave only c
                // selected and selectedCount at 1.
                adapter.resetTick(ListUtils.toList(data.getStringExtra("photo_selected")));
                tvLeftCount.setText(String.valueOf(adapter.selectedCount));
                if (adapter.selectedCount > 0) {
                    adapter.isSelectMode = true;
                    // The second switchToSelect resets the header and hides the icons;
                    // updateRightBtnsState then shows them for the real count.
                    switchToSelect();
                    updateRightBtnsState(adapter.selectedCount);
                } else {
                    // The gallery returned no selection, so the screen goes back to normal mode.
                    adapter.isSelectMode = false;
                    switchToInit();
                }
                adapter.notifyDataSetChanged();
            } else {
                VLog.e("mPhotoAdapter is null");
            }
        } else if (requestCode == REQUEST_CODE_MOVE) {
            // Canceled: nothing moved, so only leave select mode; any other code reloads the list.
            if(resultCode == RESULT_CANCELED){
                switchToInit();
            }else{
                reloadData();
            }
        } else if (requestCode == REQUEST_CODE_PRI) {
            // The type -1 child sends RESULT_OK after adding to the private album, but any result
            // code reloads here.
            reloadData();
        }
    }

    @Override
    public void onBackPressed() {
        // In select mode Back only leaves select mode; the activity finishes only on a second
        // Back.
        if (adapter.isSelectMode) {
            switchToInit();
            adapter.isSelectMode = false;
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Takes a snapshot of paths made when the confirm button was pressed. TblImg.deleteAndFile
     * runs on SingleExecutor, then message -1 dismisses the dialog and reloads.
     */
    private void deletePhotoDataFile(final List<String> list) {
        showProgressDialog(getString(R.string.dialog_delete));
        SingleExecutor.submit(new Runnable() {
            @Override
            public void run() {
                TblImg.deleteAndFile(list);
                myHandler.sendEmptyMessage(-1);
            }
        });
    }

    /**
     * -1 means a worker finished deleting or restoring, so the list is reloaded. -2 means the type
     * -1 add finished, so the screen returns RESULT_OK to its caller and closes.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    dismissProgressDialog();
                    reloadData();
                    break;
                case -2:
                    dismissProgressDialog();
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * Created as a field initializer on the thread that builds the activity. The no-argument
     * Handler binds to that thread's Looper, so handleMessage runs there even when SingleExecutor
     * sends the message.
     */
    MyHandler myHandler = new MyHandler();

    /**
     * Passes the selected image ids, not paths, to ClassifyActivity with action_move_to; the
     * result comes back under REQUEST_CODE_MOVE.
     */
    private View.OnClickListener moveToListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onEvent("点击移动到");
            Intent i = new Intent(context, ClassifyActivity.class);
            i.setAction("action_move_to");
            i.putIntegerArrayListExtra("ext_selected_photos", adapter.getSelectedImgIds());
            startActivityForResult(i, REQUEST_CODE_MOVE);
        }
    };

    /**
     * Bound as icon 1 for type 3 and icon 2 for type -100. It returns early when nothing is
     * selected, otherwise asks for confirmation; the restore path then depends on type.
     */
    View.OnClickListener restoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onEvent("私密相册-恢复照片");
            if (adapter == null || adapter.selectedCount <= 0) {
                return;
            }
            MaterialDialogBuild builder = new MaterialDialogBuild();
            builder.setTitle(getString(R.string.title_restoration));
            builder.setCancelAble(false);
            builder.setMsg(getLeftFunMessageText())
                    .setLeftBtn(getString(R.string.cancel), new MaterialDialog.OnMaterialDialogClickListener() {
                        @Override
                        public void click(MaterialDialog dialog, String inputTest) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            onEvent("取消还原");
                        }
                    });
            builder.setRightBtn(getString(R.string.restore), new MaterialDialog.OnMaterialDialogClickListener() {
                @Override
                public void click(MaterialDialog dialog, String inputTest) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (adapter != null) {
                        // Paths are read when the restore button is pressed, and an empty list
                        // stops here.
                        List<String> list = adapter.getSelectedFilePaths();//文件恢复逻辑
                        if (list.size() == 0) {
                            return;
                        }
                        // Type 3 hands the paths to TblImg.recovery, which reports through
                        // restoreHandler with codes 0, 2 and 1.
                        if (type == 3) {
                            CleanApplication.getInstance().setPaused(true);
                            TblImg.recovery(list, restoreHandler);

                        } else if (type == -100) {
                            // Type -100 restores each selected bean on SingleExecutor, then
                            // message -1 dismisses the dialog and reloads.
                            showProgressDialog(getString(R.string.dialog_restoring));
                            SingleExecutor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    for (ImgBean imgBean : adapter.getSelectedImgBeanList()
                                            ) {
                                        TblImg.restorePrivate(imgBean);
                                    }
                                    myHandler.sendEmptyMessage(-1);
                                }
                            });

                        } else {
                            TblImg.resetClazz(list);
                            Constants.isChangeData = true;
                            reloadData();
                        }
                        onEvent("还原成功");
                    }
                }
            });
            builder.build().show(getSupportFragmentManager(), null);
        }
    };

    /**
     * Code 0 opens the loading tip and keeps it in mRestoreDialog. Code 2 appends msg.obj's text
     * to the progress message. Code 1 carries the list of restored paths, and a null list only
     * closes the tip.
     */
    Handler restoreHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mRestoreDialog = LoadingUI.show(context,
                        getString(R.string.tip_recovery_ing), null);
                mRestoreDialog.setMessage(getString(R.string.tip_recovery_ing));

            } else if (msg.what == 2) {
                mRestoreDialog.setMessage(getString(R.string.tip_recovery_ing)
                        + (msg.obj != null ? msg.obj
                        .toString() : ""));
            } else if (msg.what == 1) {
                if (msg.obj == null) {
                    LoadingUI.dissmissTip();
                    return;
                }
                @SuppressWarnings("unchecked")
                final List<String> rlist = (List<String>) msg.obj; // 恢复成功的列表
                // An empty list shows the failure text; a non-empty one shows the success text
                // with its size. For example, 3 restored paths format tip_recovery_success with 3,
                // then TblImg.recoveryData runs and the list reloads.
                if (rlist.size() == 0) {
                    mRestoreDialog
                            .setMessage(getString(R.string.tip_recovery_fail));
                    LoadingUI.dissmissTip();
                } else if (rlist.size() > 0) {
                    mRestoreDialog
                            .setMessage(getString(R.string.tip_recovery_success,
                                    rlist.size()));

                    TblImg.recoveryData(rlist);
                    LoadingUI.dissmissTip();
                    reloadData();
                }
            }
        }

    };

    /**
     * Bound on every type that sets icons: 1, 2, 3, -100 and 5. Types 3 and -100 remove entries
     * through deletePhotoDataFile; the others go through TblImg.deleteToBak, which reports to
     * deleteHandler.
     */
    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onEvent("私密相册-删除照片");
            if (adapter == null || adapter.selectedCount <= 0) {
                return;
            }
            MaterialDialogBuild builder = new MaterialDialogBuild();
            builder.setTitle(getString(R.string.title_delete));
            builder.setCancelAble(false);
            builder.setMsg(getRightFunMessageText())
                    .setLeftBtn(getString(R.string.cancel), new MaterialDialog.OnMaterialDialogClickListener() {
                        @Override
                        public void click(MaterialDialog dialog, String inputTest) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            onEvent("取消删除");
                        }
                    });
            builder.setRightBtn(getRightFunOKBtnText(), new MaterialDialog.OnMaterialDialogClickListener() {
                @Override
                public void click(MaterialDialog dialog, String inputTest) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // No empty check is needed here: onClick already returned when selectedCount
                    // was 0 or less.
                    List<String> list = adapter.getSelectedFilePaths();//文件删除逻辑
                    if (type == 3 || type == -100) {
                        deletePhotoDataFile(list);
                    } else {
                        TblImg.deleteToBak(list, deleteHandler);
                    }
                    onEvent("删除成功");
                }
            });
            builder.build().show(getSupportFragmentManager(), null);
        }
    };

    /**
     * Type 3 gets msg_restoration; every other type gets restore_confirm_text.
     */
    private String getLeftFunMessageText() {
        if (type == 2) {
            return getString(R.string.restore_confirm_text);
        } else if (type == 3) {
            return getString(R.string.msg_restoration);
        }
        return getString(R.string.restore_confirm_text);
    }

    private String getLeftFunOKBtnText() {
        return type
                == 2 ? getString(
                R.string.sure_text)
                : (type
                == 3 ? getString(
                R.string.sure_text) : getString(
                R.string.sure_text));
    }

    /**
     * Type 3 gets msg_real_delete; every other type, type 2 included, gets delete_confirm_text.
     */
    private String getRightFunMessageText() {
        if (type == 2) {
            return getString(R.string.delete_confirm_text);
        } else if (type == 3) {
            return getString(R.string.msg_real_delete);
        }
        return getString(R.string.delete_confirm_text);
    }

    /**
     * Every branch returns the delete string.
     */
    private String getRightFunOKBtnText() {
        return type
                == 2 ? getString(
                R.string.delete)
                : (type
                == 3 ? getString(
                R.string.delete) : getString(
                R.string.delete));
    }

    /**
     * Code 0 shows the deleting tip. Code 1 closes it, shows the moved-to-bin toast and reloads
     * the list.
     */
    final Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                LoadingUI.show(context, getString(R.string.tip_deleteing), null);
            } else if (msg.what == 1) {
                LoadingUI.close();
                Toast.makeText(context, R.string.tip_delete_to_bin,
                        Toast.LENGTH_SHORT).show();
                reloadData();
            }
        }

    };

    /**
     * Inner, non-static class, so it can call the activity's onEvent, getIntent and
     * startActivityForResult and read type. Selection lives in each bean's isSelected flag.
     * toggleTick and resetTick keep selectedCount in step, and the activity also sets it directly.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private OnSelectedCountChangeListener listener;
        private boolean isSelectMode = false;
        /**
         * Number of beans with isSelected set; the activity also writes it when selecting all,
         * clearing and reloading.
         */
        private int selectedCount = 0;
        private List<ImgBean> imgBeanList;
        private Context context;

        public OnSelectedCountChangeListener getListener() {
            return listener;
        }

        public void setListener(OnSelectedCountChangeListener listener) {
            this.listener = listener;
        }

        public MyAdapter(List<ImgBean> imgBeanList, Context context) {
            this.imgBeanList = imgBeanList;
            this.context = context;
        }

        public List<ImgBean> getImgBeanList() {
            return imgBeanList;
        }

        public void setImgBeanList(List<ImgBean> imgBeanList) {
            this.imgBeanList = imgBeanList;
        }

        public boolean isSelectMode() {
            return isSelectMode;
        }

        /**
         * Clears every flag only when the mode actually changes; calling it with the current mode
         * leaves the selection alone.
         */
        public void setIsSelectMode(boolean isSelectMode) {
            if (this.isSelectMode != isSelectMode) {
                for (ImgBean imgBean : imgBeanList) {
                    imgBean.isSelected = false;
                }
                this.isSelectMode = isSelectMode;
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getApplicationContext()).inflate(R.layout.abs_classify_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // position is captured at bind time and used by both click handlers to find the bean.
            final ImgBean bean = imgBeanList.get(position);
            ImageLoad.loadImg(context, "file://" + bean.getImagePath(), holder.ivPhoto);
            XLog.i("load:" + bean.getImagePath());
            holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In select mode a tap on the photo toggles it like the checkbox; otherwise it
                    // opens the gallery at this index.
                    if (isSelectMode) {
                        toggleTick(holder, position);
                    } else {
                        onEvent("查看照片详情");
                        Intent intent = new Intent(MyAdapter.this.context, PhotoGalleryActivity
                                .class);
                        int cid = getIntent().getIntExtra(EXT_CLASSIFY_ID, 0);
                        intent.putExtra("photo_dtype", type);
                        intent.putExtra("photo_class", cid);
                        intent.putExtra("photo_index", position);
                        // The current selection goes to the gallery as a ListUtils string under
                        // "photo_selected"; onActivityResult reads the same key back.
                        intent.putExtra("photo_selected", ListUtils.toString(getSelectedFilePaths()));
                        startActivityForResult(intent, PhotoGalleryActivity.RESULT_CODE);
                        overridePendingTransition(R.anim.activity_expand, R.anim.activity_expand);
                    }
                }
            });
            // Visibility and checked state are set on every bind because holders are recycled
            // between beans.
            if (isSelectMode) {
                holder.cb.setVisibility(View.VISIBLE);
            } else {
                holder.cb.setVisibility(View.GONE);
            }
            holder.cb.setChecked(bean.isSelected);
            holder.cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleTick(holder, position);
                }
            });
        }

        /**
         * Clears each bean's flag, then sets it if its path equals any entry in list, counting the
         * matches. It compares every bean against every entry and does not call the listener.
         */
        public synchronized void resetTick(List<String> list) {
            selectedCount = 0;
            for (int j = 0; j < imgBeanList.size(); j++) {
                imgBeanList.get(j).isSelected = false;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).equals(imgBeanList.get(j).getImagePath())) {
                        imgBeanList.get(j).isSelected = true;
                        selectedCount++;
                        break;
                    }
                }
            }
        }

        /**
         * Returns a new list in adapter order on each call; the delete and restore confirm buttons
         * use it.
         */
        public ArrayList<String> getSelectedFilePaths() {
            ArrayList<String> photos = new ArrayList<>();
            for (ImgBean imgBean : imgBeanList) {
                if (imgBean.isSelected) {
                    photos.add(imgBean.getImagePath());
                    XLog.i("selected path:" + imgBean.getImagePath());
                }
            }
            return photos;
        }

        /**
         * Ids in adapter order, sent to the move screen.
         */
        public ArrayList<Integer> getSelectedImgIds() {
            ArrayList<Integer> photos = new ArrayList<>();
            for (ImgBean imgBean : imgBeanList) {
                if (imgBean.isSelected) {
                    photos.add(imgBean.getId());
                }
            }
            return photos;
        }

        public ArrayList<ImgBean> getSelectedImgBeanList() {
            ArrayList<ImgBean> photos = new ArrayList<>();
            for (ImgBean imgBean : imgBeanList) {
                if (imgBean.isSelected) {
                    photos.add(imgBean);
                    XLog.i("selected:" + imgBean.getImagePath());
                }
            }
            return photos;
        }


        /**
         * Flips the bean and its checkbox, moves selectedCount by one and reports the new count to
         * the listener, which updates the label and icons. It returns false in every case.
         */
        public boolean toggleTick(MyViewHolder holder, int position) {
            if (imgBeanList.get(position).isSelected) {
                selectedCount--;
                imgBeanList.get(position).isSelected = false;
                holder.cb.setChecked(false);
            } else {
                selectedCount++;
                imgBeanList.get(position).isSelected = true;
                holder.cb.setChecked(true);
            }
            listener.onChange(selectedCount);
            return false;
        }

        @Override
        public int getItemCount() {
            return imgBeanList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView ivPhoto;
            CheckBox cb;

            public MyViewHolder(View itemView) {
                super(itemView);
                ivPhoto = (ImageView) itemView.findViewById(R.id.photo);
                // The checkbox id comes from the material widget library's resources, not the
                // app's own R.
                cb = (CheckBox) itemView.findViewById(com.rey.material.R.id.checkbox);
            }
        }
    }

    /**
     * Called from toggleTick with the count after each single-item change.
     */
    public interface OnSelectedCountChangeListener {
        void onChange(int count);
    }
}
