package com.syvizo.clean.activity.adapter;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvizo.clean.activity.ClassifyActivity;
import com.syvizo.clean.activity.ClassifyDetailActivity;
import com.syvizo.clean.common.ImageLoad;
import com.syvizo.clean.common.TD;
import com.syvizo.clean.common.bean.ClassifyBean;
import com.syvizo.clean.db.ClassifyManager;
import com.syvizo.clean.db.TblImg;
import com.syvizo.clean.view.MaterialDialog;
import com.syvizo.clean.view.MaterialDialogBuild;
import com.xc.pic.international.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassifyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read at click time, so changing it takes effect on the next tap without a rebind.
     */
    public boolean isMoveMode = false;
    private List<ClassifyBean> classifyBeans = new ArrayList<>();
    private ClassifyManager manager;
    private FragmentActivity curActivity;
    private OnStartDragListener mDragStartListener;
    /**
     * A single popup serves every row; its rename and delete listeners are reattached each time a
     * row shows it, so they act on the last row that opened it.
     */
    private PopupWindow popupWindow;

    public ClassifyListAdapter(FragmentActivity activity) {
        manager = ClassifyManager.getInstance(activity);
        // Each queried category is then filled with its images, so the counts and covers shown in
        // rows reflect the image table at load time.
        classifyBeans.addAll(manager.query());
        for (ClassifyBean classifyBean : classifyBeans) {
            classifyBean.imgBeanList.addAll(TblImg.getClassifyImgList(classifyBean.id));
        }
        curActivity = activity;

        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_classify, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    /**
     * Does not notify the RecyclerView; the caller must call notifyDataSetChanged afterwards.
     */
    public void reLoadData() {
        classifyBeans.clear();
        classifyBeans.addAll(manager.query());
        for (ClassifyBean classifyBean : classifyBeans) {
            classifyBean.imgBeanList.addAll(TblImg.getClassifyImgList(classifyBean.id));
        }
    }

    /**
     * Must be set before a user touches a drag handle, because the touch listener calls it without
     * a null check.
     */
    public void setmDragStartListener(OnStartDragListener mDragStartListener) {
        this.mDragStartListener = mDragStartListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the add tile; every other type gets a category row.
        return viewType == 0 ? new AddClassViewHolder(LayoutInflater.from(curActivity).inflate(R.layout.item_add_classify, parent, false)) : new ClassifyViewHolder(LayoutInflater.from(curActivity).inflate(R.layout.item_classify_layout, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 9 categories there are 10 items and position 0 is type 0; with 10
        // categories every position is type 1.
        return classifyBeans.size() < 10 && position == 0 ? 0 : 1;
    }

    public void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ClassifyViewHolder) {

            // The shift undoes the add tile: with 4 categories, position 3 reads index 2.
            final ClassifyBean bean = classifyBeans.get(classifyBeans.size() < 10 ? position - 1 : position);
            ((ClassifyViewHolder) holder).tvTitle.setText(bean.name);
            ((ClassifyViewHolder) holder).tvCount.setText(String.valueOf(bean.imgBeanList.size()));
            //只有鼠标点击手柄的时候才能拖动
            ((ClassifyViewHolder) holder).ivHandler.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A drag starts on the handle's first touch-down; returning false leaves the
                    // rest of the touch events to other handlers.
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });

            ((ClassifyViewHolder) holder).ivMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the menu icon while the popup is open only closes it.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        popupWindow.showAsDropDown(((ClassifyViewHolder) holder).ivMenu);
                        popupWindow.getContentView().findViewById(R.id.tv_rename).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                                new MaterialDialogBuild().setType(MaterialDialog.TYPE_EDIT).setEtValue(bean.name).setLeftBtn(curActivity.getString(R.string.cancel), new MaterialDialog.OnMaterialDialogClickListener() {
                                    @Override
                                    public void click(MaterialDialog dialog, String val) {
                                        dialog.dismiss();
                                    }
                                }).setRightBtn(curActivity.getString(R.string.ok), new MaterialDialog.OnMaterialDialogClickListener() {
                                    @Override
                                    public void click(MaterialDialog dialog, String val) {
                                        dialog.dismiss();
                                        // An empty name is ignored; otherwise the new name is set
                                        // on the bean, saved through the manager and shown after
                                        // the refresh.
                                        if (!val.isEmpty()) {
                                            bean.name = val;
                                            manager.updateName(bean);
                                            notifyDataSetChanged();
                                            TD.onEvent(curActivity, "相册分类-修改相册名字");
                                        }
                                    }
                                }).setTitle(curActivity.getString(R.string.modify_album_name)).build().show(curActivity.getSupportFragmentManager(), null);
                            }
                        });
                        popupWindow.getContentView().findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                                MaterialDialogBuild builder = new MaterialDialogBuild();
                                builder.setType(MaterialDialog.TYPE_NORMAL).setMsg(curActivity.getString(R.string.delete_classify_message, bean.name)).setLeftBtn(curActivity.getString(R.string.cancel), new MaterialDialog.OnMaterialDialogClickListener() {
                                    @Override
                                    public void click(MaterialDialog dialog, String val) {
                                        dialog.dismiss();
                                    }
                                }).setRightBtn(curActivity.getString(R.string.ok), new MaterialDialog.OnMaterialDialogClickListener() {
                                    @Override
                                    public void click(MaterialDialog dialog, String val) {
                                        dialog.dismiss();
                                        // Deleting from the store and from the list before the
                                        // refresh keeps the two in step; if the count falls below
                                        // 10, the add tile comes back at position 0.
                                        manager.delete(bean);
                                        classifyBeans.remove(bean);
                                        notifyDataSetChanged();
                                        TD.onEvent(curActivity, "相册分类-删除相册");
                                    }
                                }).setTitle(curActivity.getString(R.string.delete_classify_title, bean.name)).build().show(curActivity.getSupportFragmentManager(), null);
                            }
                        });
                    }

                }
            });
            // Loads at most three covers, from the first three images, after clearing what a
            // recycled row showed before. ivCover4 is never loaded here.
            Glide.clear(((ClassifyViewHolder) holder).ivCover1);
            Glide.clear(((ClassifyViewHolder) holder).ivCover2);
            Glide.clear(((ClassifyViewHolder) holder).ivCover3);
            // Each cover beyond the first is guarded by the list size, so a category with one
            // image fills only ivCover1 and leaves the others cleared.
            if (bean.imgBeanList.size() > 0) {
                ImageLoad.loadImg(curActivity, "file://" + bean.imgBeanList.get(0).getImagePath(), ImageView.ScaleType.CENTER_CROP, ((ClassifyViewHolder) holder).ivCover1);
                if (bean.imgBeanList.size() > 1) {
                    ImageLoad.loadImg(curActivity, "file://" + bean.imgBeanList.get(1).getImagePath(), ImageView.ScaleType.CENTER_CROP, ((ClassifyViewHolder) holder).ivCover2);
                }
                if (bean.imgBeanList.size() > 2) {
                    ImageLoad.loadImg(curActivity, "file://" + bean.imgBeanList.get(2).getImagePath(), ImageView.ScaleType.CENTER_CROP, ((ClassifyViewHolder) holder).ivCover3);
                }

            }

            ((ClassifyViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In move mode a tap picks this category as the target instead of opening it.
                    if (isMoveMode) {
                        ((ClassifyActivity) curActivity).updateMoveClassify(bean.id);
                    } else {
                        // The detail screen receives the category id and the type value 5 as
                        // extras.
                        Intent intent = new Intent(curActivity, ClassifyDetailActivity.class);
                        intent.putExtra("ext_classify_id", bean.id);
                        intent.putExtra("ext_type", 5);
                        curActivity.startActivity(intent);
                    }
                }
            });

        } else if (holder instanceof AddClassViewHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialogBuild().setType(MaterialDialog.TYPE_CREATE).setEtValue(curActivity.getString(R.string.new_category_name)).setLeftBtn(curActivity.getString(R.string.cancel), new MaterialDialog.OnMaterialDialogClickListener() {
                        @Override
                        public void click(MaterialDialog dialog, String val) {
                            dialog.dismiss();
                        }
                    }).setRightBtn(curActivity.getString(R.string.ok), new MaterialDialog.OnMaterialDialogClickListener() {
                        @Override
                        public void click(MaterialDialog dialog, String val) {
                            dialog.dismiss();
                            ClassifyBean bean = new ClassifyBean();
                            bean.name = val;
                            // The id returned by the manager is narrowed to int before it is
                            // handed on in move mode.
                            int newId = (int) manager.add(bean);
                            // The requeried categories, with their image lists, replace the list.
                            reLoadData();
                            notifyDataSetChanged();
                            // In move mode the newly created category becomes the target right
                            // away.
                            if (isMoveMode) {
                                ((ClassifyActivity) curActivity).updateMoveClassify(newId);
                            }
                            TD.onEvent(curActivity, "相册分类-新增相册");
                        }
                    }).setTitle(curActivity.getString(R.string.new_category)).build().show(curActivity.getSupportFragmentManager(), null);
                }
            });
        }
    }

    /**
     * Converts adapter positions to list indices, taking one off each while the add tile is
     * present, then swaps the beans. It also swaps their stored position values so the saved order
     * matches the list. For example, A (position 7) at index 0 and B (position 8) at index 1
     * become [B, A], with B taking 7 and A taking 8; both are saved. The result is true in every
     * case.
     */
    public boolean onItemMove(int fromPosition, int toPosition) {
        int fromIndex = fromPosition;
        int toIndex = toPosition;
        if (classifyBeans.size() < 10) {
            toIndex = toPosition - 1;
            fromIndex = fromPosition - 1;
        }
        Collections.swap(classifyBeans, fromIndex, toIndex);
        ClassifyBean fromB = classifyBeans.get(fromIndex);
        ClassifyBean toB = classifyBeans.get(toIndex);
        int temp = toB.position;
        toB.position = fromB.position;
        fromB.position = temp;
        manager.updatePosition(fromB);
        manager.updatePosition(toB);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        // Counts one extra item for the add tile below 10 categories: 9 categories give 10 items,
        // while 10 give 10.
        return classifyBeans.size() >= 10 ? classifyBeans.size() : classifyBeans.size() + 1;
    }

    public class ClassifyViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivCover1;
        public ImageView ivCover2;
        public ImageView ivCover3;
        public ImageView ivCover4;
        public TextView tvTitle;
        public TextView tvCount;
        public ImageView ivMenu;
        public ImageView ivHandler;

        public ClassifyViewHolder(View itemView) {
            super(itemView);
            ivHandler = (ImageView) itemView.findViewById(R.id.iv_handler);
            ivMenu = (ImageView) itemView.findViewById(R.id.iv_menu);
            ivCover1 = (ImageView) itemView.findViewById(R.id.iv_cover1);
            ivCover2 = (ImageView) itemView.findViewById(R.id.iv_cover2);
            ivCover3 = (ImageView) itemView.findViewById(R.id.iv_cover3);
            // ivCover4 is looked up here, but no image is loaded into it or cleared from it in
            // this adapter.
            ivCover4 = (ImageView) itemView.findViewById(R.id.iv_cover4);

            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }

        /**
         * Marks the row view as selected; onItemClear removes that mark.
         */
        public void onItemSelected() {
            itemView.setSelected(true);
        }

        public void onItemClear() {
            itemView.setSelected(false);
        }
    }

    /**
     * Holds no views of its own; its click action is attached in onBindViewHolder.
     */
    public class AddClassViewHolder extends RecyclerView.ViewHolder {
        public AddClassViewHolder(View itemView) {
            super(itemView);
        }
    }


}
