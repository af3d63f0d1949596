/*
 * Lists groups of similar photos in a grid with group headers, lets the user select photos and
 * deletes the selection after a confirmation dialog. SimilarAdapter holds the data and the
 * selection; selection changes arrive through onToggleTick and the select-all callbacks and are
 * shown by setBottomNums as a count and total size. Deletion runs through TblImg.deleteToBak,
 * which reports to deleteHandler: message 0 shows a loading view and message 1 carries the result,
 * after which the grid is reloaded through cleanEnd. Tapping a photo opens PhotoGalleryActivity
 * with the current selection, and the selection it returns replaces the adapter's ticks in
 * onActivityResult.
 */
package com.syvizo.clean.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvizo.clean.CleanApplication;
import com.syvizo.clean.activity.adapter.IItemAllSelectListener;
import com.syvizo.clean.activity.adapter.SimilarAdapter;
import com.syvizo.clean.common.CleanUtils;
import com.syvizo.clean.common.ICheckedListener;
import com.syvizo.clean.common.TD;
import com.syvizo.clean.common.VLUmeng;
import com.syvizo.clean.common.VLog;
import com.syvizo.clean.common.bean.DelResultBean;
import com.syvizo.clean.common.utils.ListUtils;
import com.syvizo.clean.db.SimilarBean;
import com.syvizo.clean.db.TblImg;
import com.syvizo.clean.view.MaterialDialog;
import com.syvizo.clean.view.MaterialDialogBuild;
import com.syvizo.clean.widget.LoadingUI;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.xc.pic.international.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimilarActivity extends DeleteActivity implements ICheckedListener, AdapterView.OnItemClickListener {

    private SimilarAdapter mAdapter;
    private ImageView selectbtn;
    private StickyGridHeadersGridView mGridView;
    View mEmptyPhotoView;
    private View actionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_similar);
        initView();

        final RelativeLayout ryTip = (RelativeLayout) findViewById(R.id.ry_tip);
        ImageView ivX = (ImageView) findViewById(R.id.iv_x);
        ivX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ryTip.setVisibility(View.GONE);
            }
        });
    }

    private void initView() {
        actionView = findViewById(R.id.delete_btn);

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed("相似照片");
            }
        });
        selectbtn = ((ImageView) findViewById(R.id.selectBtn));
        // mDeleteString and mDeleteNumsView are assigned here, before the first setBottomNums call
        // below reads them.
        mDeleteString = getResources().getString(R.string.delete_btn_num);
        mDeleteNumsView = (TextView) findViewById(R.id.deletenums);
        mEmptyPhotoView = findViewById(R.id.emptyPhotos);
        mGridView = (StickyGridHeadersGridView) findViewById(R.id.gv_photos);
        // setChoiceMode on AbsListView only exists from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mGridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Group headers scroll with their photos instead of staying pinned at the top.
        mGridView.setAreHeadersSticky(false);
        selectbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TD.onEvent(context, "相似照片", "点击全选");
                // The adapter reports whether everything is now selected or nothing is, and the
                // button's image follows; the bottom count is refreshed after.
                allSelection();
                if (mAdapter != null) {
                    setBottomNums(mAdapter.getSelectedItemsCount(), mAdapter.getSelectedItemsSize());
                }
            }
        });
        mAdapter = new SimilarAdapter(SimilarActivity.this, this);
        // Shows the counts for the adapter's starting selection before the grid is attached.
        setBottomNums(mAdapter.getSelectedItemsCount(), mAdapter.getSelectedItemsSize());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        // With an empty adapter the grid, select button and delete button are hidden and the empty
        // view is shown.
        changeDataView(mAdapter.getCount() > 0 ? true : false);
        setSelectBtnStyle(false);
        findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TD.onEvent(context, "相似照片", "点击删除");
                // A tap with nothing selected does nothing; no dialog is shown.
                if (mAdapter == null || mAdapter.getSelectedItemsCount() <= 0) {
                    return;
                }
                MaterialDialogBuild dialogBuild = new MaterialDialogBuild();
                dialogBuild.setTitle(getString(R.string.delete_is));
                dialogBuild.setCancelAble(false);
                dialogBuild.setMsg(getString(R.string.delete_confirm_text)).setLeftBtn(getString(R.string.cancel), new MaterialDialog.OnMaterialDialogClickListener() {
                    @Override
                    public void click(MaterialDialog dialog, String additional) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        TD.onEvent(context, "相似照片", "取消删除");
                    }
                });
                dialogBuild.setRightBtn(getString(R.string.delete), new MaterialDialog.OnMaterialDialogClickListener() {
                    @Override
                    public void click(MaterialDialog dialog, String additional) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        if (mAdapter != null) {
                            List<String> list = mAdapter.getSelectedFilePaths();
                            Map<String, String> attr = new HashMap<String, String>();
                            attr.put("处理方式", "删除相似照片");
                            VLUmeng.onActionEvent(SimilarActivity.this, "clean_photo", attr, list.size());

                            // Deletion is refused with a toast when CleanApplication reports the
                            // storage as not mounted.
                            if (!CleanApplication.getInstance().isMount()) {
                                Toast.makeText(context, R.string.tip_not_delet_state, Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Deletion reports progress through deleteHandler rather than
                            // returning a result here.
                            TblImg.deleteToBak(list, deleteHandler);
                            TD.onEvent(context, "相似照片", "删除成功");
                        }

                    }
                });
                dialogBuild.build().show(getSupportFragmentManager(), null);
            }
        });
    }

    final Handler deleteHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 0 marks the start of deletion, message 1 its end with a DelResultBean
            // holding the deleted count and size.
            if (msg.what == 0) {
                LoadingUI.show(context, getString(R.string.tip_deleteing), null);
            } else if (msg.what == 1) {
                LoadingUI.close();
                DelResultBean dr = (DelResultBean) msg.obj;
                Toast.makeText(context, getString(R.string.notify_after_delete, dr.totalCount, dr.getSize()), Toast.LENGTH_SHORT).show();
                // After onDestroy the grid is gone and there is nothing to reload.
                if (dr.totalCount > 0 && mGridView != null) {
                    cleanEnd();
                }
            }
        }

    };

    @Override
    void setSelectBtnStyle(boolean isAllSelectedState) {
        // Swaps the select-all button between its selected and unselected images.
        selectbtn.setBackgroundResource(isAllSelectedState ? R.drawable.allselected_siml_selector : R.drawable.allselect_siml_selector);
    }

    private void reloadData() {
        // The adapter reloads its groups and returns the new item count, which decides between
        // grid and empty view.
        int num = mAdapter.reloadData();
        setBottomNums(mAdapter.getSelectedItemsCount(), mAdapter.getSelectedItemsSize());
        changeDataView(num > 0 ? true : false);
        mAdapter.notifyDataSetChanged();
    }

    private void allSelection() {
        if (mAdapter != null) {
            mAdapter.selectedAllItems(new IItemAllSelectListener() {
                @Override
                public void onAllUnSelected() {
                    setSelectBtnStyle(false);
                }

                @Override
                public void onAllSelected() {
                    setSelectBtnStyle(true);
                }
            });
        }
    }

    private void changeDataView(boolean hasData) {
        if (hasData) {
            mGridView.setVisibility(View.VISIBLE);
            selectbtn.setVisibility(View.VISIBLE);
            mEmptyPhotoView.setVisibility(View.GONE);
            actionView.setVisibility(View.VISIBLE);
        } else {
            mGridView.setVisibility(View.GONE);
            selectbtn.setVisibility(View.GONE);
            mEmptyPhotoView.setVisibility(View.VISIBLE);
            actionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBottomNums(int num, int size) {
        // A zero count or zero size shows only the count; otherwise the size is appended, e.g.
        // three photos of size 2048 give the formatted count, a slash, then CleanUtils.size(2048).
        if (num == 0 || size == 0) {
            mDeleteNumsView.setText(String.format(mDeleteString, num));
        } else {
            mDeleteNumsView.setText(String.format(mDeleteString, num) + "/" + CleanUtils.size(size));
        }
    }

    protected void onDestroy() {
        // Nulling the grid first is what the handler checks, so a delete finishing after
        // destruction does not reload.
        mGridView = null;
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void cleanEnd() {
        reloadData();
    }

    @Override
    public void onToggleTick(boolean isAllSelected) {
        // Any tick change, whether or not it completes a full selection, refreshes the bottom
        // count and size.
        setBottomNums(mAdapter.getSelectedItemsCount(), mAdapter.getSelectedItemsSize());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TD.onEvent(context, "相似照片", "查看照片大图");
        try {
            VLog.d("相似照片中查看预览图,position:" + position);
            // Only a SimilarBean at that position opens the gallery; an exception from the lookup
            // or cast is printed and the tap ignored.
            SimilarBean curPhoto = (SimilarBean) mAdapter.getItem(position);
            if (curPhoto != null) {
                Intent intent = new Intent(SimilarActivity.this, PhotoGalleryActivity.class);
                // Type 9 makes the gallery load its list through
                // ClassifyDetailActivity.getImgListByType, with class id 0 since none is passed,
                // and PHOTO_INDEX is the grid position.
                intent.putExtra(PhotoGalleryActivity.PHOTO_DTYPE, 9);
                intent.putExtra(PhotoGalleryActivity.PHOTO_INDEX, position);
                intent.putExtra(PhotoGalleryActivity.PHOTO_SELED, ListUtils.toString(mAdapter.getSelectedFilePaths()));
                // PhotoGalleryActivity.RESULT_CODE doubles as the request code; onActivityResult
                // matches on it.
                startActivityForResult(intent, PhotoGalleryActivity.RESULT_CODE);
                overridePendingTransition(R.anim.activity_expand, R.anim.activity_expand);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and the presence of data are checked; the gallery puts data only
        // through its close button and back press.
        if (requestCode == PhotoGalleryActivity.RESULT_CODE && data != null) {
            if (mAdapter != null) {
                // The gallery's returned selection replaces the adapter's ticks, then the counts
                // and grid are refreshed.
                mAdapter.resetTick(ListUtils.toList(data.getStringExtra(PhotoGalleryActivity.PHOTO_SELED)));
                setBottomNums(mAdapter.getSelectedItemsCount(), mAdapter.getSelectedItemsSize());
                mAdapter.notifyDataSetChanged();
            } else {
                VLog.e("mPhotoAdapter is null");
            }
        }
    }

}
