/*
 * Runs a photo-sorting screen where a photo card is dragged left to delete, right to keep or up
 * onto a category tile, or sent by the keep, delete and undo buttons. When a card source calls
 * startMove, the card is detached and placed in a floating WrapperView at the same spot on screen.
 * From then on onInterceptTouchEvent claims the gesture, and onTouchEvent moves, rotates and
 * scales that wrapper, choosing a MoveState from how far it has travelled. On release afterHandUp
 * starts a fling, classify or spring-back animation, whose end callback records the decision,
 * reports through IPhotoSource.onMoveCompleted and then calls resetAfterMoving, in that order.
 * Decisions stay in memory as an undo stack until saveOperateData writes them through TblImg.
 */
package com.syvizo.clean.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvizo.clean.activity.ClassifyDetailActivity;
import com.syvizo.clean.common.TD;
import com.syvizo.clean.common.VLog;
import com.syvizo.clean.common.XLog;
import com.syvizo.clean.common.bean.ClassifyBean;
import com.syvizo.clean.db.ClassifyManager;
import com.syvizo.clean.db.ImgBean;
import com.syvizo.clean.db.ImgBean.PhotoOperate;
import com.syvizo.clean.db.TblImg;
import com.syvizo.clean.view.CActionBar;
import com.syvizo.clean.view.MaterialDialog;
import com.syvizo.clean.view.MaterialDialogBuild;
import com.syvizo.clean.widget.popupwindow.SelectFolderWindow;
import com.xc.pic.international.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoRootView extends FrameLayout implements IPhotoController {
    /**
     * Fraction of the view height that a vertical drag needs for full effect: handleMove divides
     * mPecY by it, so on a 2000-pixel-tall view a 200-pixel drag gives a ratio of 1. That ratio
     * fully shrinks the card and, when the drag is upward, allows the CLASSIFY state.
     */
    public static final float  MAX_Y_PERCENT                  = 0.1f;
    /**
     * Horizontal counterpart: a drag of 20% of the width (216 pixels on a 1080-pixel view) gives
     * xp of 1, enough for KEEP_DELETE; the overlay alpha follows xp until it meets the 0.8 cap.
     */
    private static final float MAX_X_PERCENT                  = 0.2f;
    /**
     * Overlap score a category tile must reach for a release to file the card there.
     * calculateMaxOverlap also divides by it to fade in the overlay, so a score of 0.25 gives half
     * of the maximum alpha.
     */
    private static final float STANDARD_OVERLAP_PERCENT       = 0.5f;
    /**
     * Card scale at full upward drag: handleMove's 1 - 0.7 * min(1, yp) bottoms out at this 0.3,
     * and calculateMaxOverlap tests overlap on a rectangle shrunk by the same factor so the hit
     * test matches what is drawn.
     */
    private static final float MIN_PHOTO_SCALE                = 0.3f;
    /**
     * Ceiling for the keep, delete or category overlay alpha during a drag, and the value the
     * fling animation fades the overlay to.
     */
    private static final float MAX_STATE_LAYOUT_ALPHA         = 0.8f;
    /**
     * Scale and rotation of the floating card for the current gesture; initTouchData puts them
     * back to 1 and 0.
     */
    private float              mScale                         = 1.0f;
    private float              mRotate                        = 0.0f;
    /**
     * Taken from the wrapper's margins at the first ACTION_DOWN only; -1 means not yet captured,
     * so later downs leave the values unchanged.
     */
    private int                mTopMarginAtDownAction         = -1;
    private int                mLeftMarginAtDownAction        = -1;

    /**
     * Rotation in degrees reached when the drag covers the full view width, and the final tilt of
     * a card flung off screen; a 270-pixel drag on a 1080-pixel view tilts it 7.5 degrees.
     */
    private final int          ROTATE_COMPLETE                = 30;

    /**
     * Obtained lazily on the first touch event, fed every event and recycled on release or cancel.
     */
    private VelocityTracker    mVelocityTracker;
    //每次检测差量，
    private int                mLastX, mLastY;
    /**
     * Pointer position of the event being handled; handleMove takes its step delta as mCurr minus
     * mLast and then copies mCurr into mLast.
     */
    private int                mCurrX, mCurrY;
    //总差量
    private int                mDeltaX, mDeltaY;
    /**
     * Absolute drag distance as a fraction of this view's width and height; 300 of 1000 pixels
     * gives 0.3 whichever way the card went.
     */
    private float              mPecX, mPecY;
    /**
     * True from startMove's ACTION_DOWN until release or until an animation starts. While it is
     * false and mMoving is true, onTouchEvent ignores events so a running animation is not
     * disturbed.
     */
    private boolean            mTouching;
    /**
     * True while a card is lifted or animating. onInterceptTouchEvent returns it to take the
     * gesture from the children, and the buttons ignore clicks while it is set; only
     * resetAfterMoving clears it.
     */
    private boolean            mMoving;
    /**
     * Supplier of the lifted card, set by startMove and told the outcome through onMoveCompleted.
     * resetAfterMoving nulls it, so every callback must report before resetting.
     */
    private IPhotoSource       mSource;
    /**
     * The lifted card; updateImageAfterMoved records its ImgBean, and the classify animation
     * captures that ImgBean before the gesture state is cleared.
     */
    private CPhotoLayout       mCPhotoLayout;
    /**
     * Category tile with the highest overlap score from the latest calculateMaxOverlap, or null
     * once initTouchData has run.
     */
    private ClassifyBean       maxClassifyBean = null;
    /**
     * Floating container appended as the last child of this view, so the card it holds draws above
     * the other children.
     */
    private WrapperView        mWrapperView;
    /**
     * Drag classification: INIT while under both thresholds, KEEP_DELETE after a sideways pass of
     * MAX_X_PERCENT, CLASSIFY after an upward pass of MAX_Y_PERCENT. afterHandUp acts on the value
     * held at release.
     */
    public static enum MoveState {
        INIT, CLASSIFY, KEEP_DELETE;
    }

    private MoveState             curMoveState         = MoveState.INIT;
    private ProgressDialog        progressDialog;
    private SelectFolderWindow    window;
    private CActionBar            cActionBar;

    /**
     * Photos already marked deleted in the table; they are added to this session's DELETE
     * decisions to label the delete entry.
     */
    private List<ImgBean>         deletedImgList;

    /**
     * Photos already kept and not yet categorised, loaded with the same query at inflation and
     * after the folder window closes.
     */
    private List<ImgBean>         keepedImgList;

    /**
     * This session's decisions in the order they were made, each ImgBean carrying its
     * PhotoOperate. Undo pops the newest entry, and saveOperateData empties the list after
     * writing.
     */
    private List<ImgBean>         operatedImages       = new ArrayList<ImgBean>();

    private ClassifyLayout        classifyLayout;
    /**
     * Holder of the pending cards; its getDataList and getTopImgBean feed getUntreatedList.
     */
    private PhotoViewContent      mMidPhotoContent;
    private ImageButton           btnKeep;
    private ImageButton           btnDelete;
    private ImageButton           btnUndo;
    private TextView              tvKeep;
    private TextView              tvDelete;

    /**
     * Set from outside through setActivity; the click handlers, TD.onEvent calls and the category
     * dialog's fragment manager all read it.
     */
    private FragmentActivity      activity;

    public FragmentActivity getActivity() {
        return activity;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public PhotoRootView(Context context) {
        super(context);
    }

    public PhotoRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                PhotoRootView.this.mMidPhotoContent.setVisibility(View.VISIBLE);
            }
        });
        // The children exist by now, so the lookups below resolve. initMoveView runs first, which
        // appends the wrapper after all inflated children so it draws on top.
        initMoveView();
        classifyLayout = (ClassifyLayout) findViewById(R.id.clayout);
        mMidPhotoContent = (PhotoViewContent) findViewById(R.id.content);
        btnKeep = (ImageButton) findViewById(R.id.btn_keep);
        btnDelete = (ImageButton) findViewById(R.id.btn_delete);
        tvKeep = (TextView) findViewById(R.id.tv_keep_photos);
        tvDelete = (TextView) findViewById(R.id.tv_delete_photos);
        btnUndo = (ImageButton) findViewById(R.id.ibtn_undo);
        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VLog.i("==========btnDelete=========");
                // Three guards stop a second tap, or a tap during a drag, from starting another
                // fling: clickDisable, mMoving and the content's own flag. clickDisable is raised
                // here and lowered by playMoveAnimation's end or cancel callback.
                if (!clickDisable && !mMoving
                        && !mMidPhotoContent.isClickDisable()) {
                    mMidPhotoContent.setClickDisable(true);
                    clickDisable = true;
                    // startMoveAction runs before playMoveAnimation, which takes the card from the
                    // wrapper's first child and reports to mSource. Direction -1 selects DELETE
                    // with a leftward fling.
                    mMidPhotoContent.startMoveAction();
                    playMoveAnimation(-1f);
                    TD.onEvent(activity, "筛选-点击delete");
                }
            }
        });

        btnKeep.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VLog.i("==========btnKeep=========");
                if (!clickDisable && !mMoving
                        && !mMidPhotoContent.isClickDisable()) {
                    mMidPhotoContent.setClickDisable(true);
                    clickDisable = true;
                    // Same sequence as delete, but direction 1 selects KEEP with a rightward
                    // fling.
                    mMidPhotoContent.startMoveAction();
                    playMoveAnimation(1f);
                    TD.onEvent(activity, "筛选-点击keep");
                }
            }
        });

        btnUndo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TD.onEvent(activity, "筛选-撤销");
                // An empty stack does nothing. The popped bean is animated back before its operate
                // is cleared, because playUndoAnimation picks the entry side and overlay from that
                // operate.
                if (operatedImages.size() > 0) {
                    ImgBean bean = operatedImages
                            .remove(operatedImages.size() - 1);
                    playUndoAnimation(bean);
                    bean.setOperate(null);
                }
            }
        });

        cActionBar = (CActionBar) findViewById(R.id.actionbar);
        // The left button closes the activity without saving. The right button writes pending
        // decisions to the table before the folder window opens.
        cActionBar.initActionBar(R.drawable.ic_back, null,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                        TD.onEvent(activity, "筛选-返回按钮");
                    }
                }, getContext().getString(R.string.title_sort),
                R.drawable.icon_attention, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveOperateData();
                        showAtLocationDismiss();
                    }
                });

        // The stored lists are loaded before updatePhotosData, which adds this session's decisions
        // on top of them.
        deletedImgList = TblImg.getDeleteAll();
        keepedImgList = TblImg.getAll("is_delete = 0 and is_show = 1 and classify_id = 0 and photoclazz =1");

        initTouchData();
        // This runs while operatedImages still holds its initial empty list, so the undo button
        // starts hidden.
        updateButtonStateAfterOperate();
        operatedImages = new ArrayList<ImgBean>();
        updatePhotosData();
    }

    private void showAtLocationDismiss() {
        // The window is built once. Its dismiss listener repeats the inflation-time loading, so
        // the content, counts and buttons are rebuilt from the table and the undo stack starts
        // empty after the window closes.
        if (window == null) {
            window = new SelectFolderWindow(activity);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mMidPhotoContent.initData();
                    deletedImgList = TblImg.getDeleteAll();
                    keepedImgList = TblImg.getAll("is_delete = 0 and is_show = 1 and classify_id = 0 and photoclazz =1");

                    initTouchData();
                    updateButtonStateAfterOperate();
                    operatedImages = new ArrayList<ImgBean>();
                    updatePhotosData();
                    if (window.checkData()) {
                    }
                }
            });
        }

        // The visible display frame's top is the first row below the status bar. The window is
        // shown at x 0 and that y, with the action bar's right button supplying the window token.
        Rect frame = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);

        window.showAtLocation(cActionBar.getBtnRight(), Gravity.NO_GRAVITY, 0,
                frame.top);
    }

    /**
     * Returns the cards still waiting. When the top bean is in the content's data list, that list
     * itself is returned, not a copy. Otherwise a copy is made, and the top bean is appended only
     * if it has no operate yet. Example: five in the list plus an undecided top bean that is not
     * among them gives six.
     */
    private List<ImgBean> getUntreatedList() {
        List<ImgBean> list = null;
        if (mMidPhotoContent.getTopImgBean() != null
                && mMidPhotoContent.getDataList().contains(
                mMidPhotoContent.getTopImgBean())) {
            list = mMidPhotoContent.getDataList();
        } else {
            list = new ArrayList<ImgBean>();
            if (mMidPhotoContent.getDataList().size() > 0) {
                list.addAll(mMidPhotoContent.getDataList());
            }
            if (mMidPhotoContent.getTopImgBean() != null && mMidPhotoContent.getTopImgBean().getOperate() == null) {
                list.add(mMidPhotoContent.getTopImgBean());
            }

        }
        return list;
    }

    /**
     * Rebuilds the title count and the keep and delete entries. Each count is stored rows plus
     * this session's decisions of that kind; CLASSIFY decisions count in neither. An entry turns
     * INVISIBLE, keeping its space, when its count is zero, and both listeners are replaced on
     * every call.
     */
    private void updatePhotosData() {
        VLog.d("PhotoRootView updatePhotosData ");
        cActionBar.getTvTitle().setText(
                getContext().getString(R.string.title_sort,
                        "" + getUntreatedList().size()));

        List<ImgBean> keepList = new ArrayList<ImgBean>();
        keepList.addAll(keepedImgList);

        List<ImgBean> deleteList = new ArrayList<ImgBean>();
        deleteList.addAll(deletedImgList);
        for (ImgBean bean : operatedImages) {
            if (bean.getOperate() == PhotoOperate.KEEP) {
                keepList.add(bean);
            } else if (bean.getOperate() == PhotoOperate.DELETE) {
                deleteList.add(bean);
            }
        }

        if (keepList.size() > 0) {
            VLog.d("PhotoRootView updatePhotosData 1");
            tvKeep.setVisibility(View.VISIBLE);
        } else {
            VLog.d("PhotoRootView updatePhotosData 2");
            tvKeep.setVisibility(View.INVISIBLE);
        }

        if (deleteList.size() > 0) {
            VLog.d("PhotoRootView updatePhotosData 3");
            tvDelete.setVisibility(View.VISIBLE);
        } else {
            VLog.d("PhotoRootView updatePhotosData 4");
            tvDelete.setVisibility(View.INVISIBLE);
        }

        tvKeep.setText(getContext().getString(R.string.view_photos,
                keepList.size()));
        tvDelete.setText(getContext().getString(R.string.view_photos,
                deleteList.size()));

        tvKeep.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TD.onEvent(activity, "筛选-已保留入口");
                // Pending decisions are written before the detail screen opens. ext_type 2 goes
                // with the keep entry and 3 with the delete entry below.
                saveOperateData();
                Intent intent = new Intent(getContext(),
                        ClassifyDetailActivity.class);
                intent.putExtra("ext_type", 2);
                getContext().startActivity(intent);
            }
        });

        tvDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TD.onEvent(activity, "筛选-已删除入口");
                saveOperateData();
                Intent intent = new Intent(getContext(),
                        ClassifyDetailActivity.class);
                intent.putExtra("ext_type", 3);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Writes every pending decision and empties the undo stack, so saved decisions can no longer
     * be undone. The list is copied before clearing because getOperatedImages returns the live
     * field. DELETE paths go to deleteToBak in one call with a Handler made on the calling thread,
     * CLASSIFY and KEEP are written per bean, and beans with no operate are skipped.
     */
    public void saveOperateData() {
        showProgressDialog("Saving data...");
        List<ImgBean> imgBeanList = new ArrayList<ImgBean>();
        imgBeanList.addAll(getOperatedImages());
        getOperatedImages().clear();
        List<String> deletePathList = new ArrayList<String>();
        for (ImgBean bean : imgBeanList) {
            if (bean.getOperate() == PhotoOperate.DELETE) {
                deletePathList.add(bean.getImagePath());
            } else if (bean.getOperate() == PhotoOperate.CLASSIFY) {
                TblImg.updatePhotoClassify(bean);
            } else if (bean.getOperate() == PhotoOperate.KEEP) {
                TblImg.keepImgBean(bean.getId());
            }
        }
        TblImg.deleteToBak(deletePathList, new Handler());
        dismissProgressDialog();
    }

    /**
     * Dismisses only a dialog that exists and is currently showing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The dialog is created once and reused; it is not cancelable, so it cannot be dismissed while
     * saving.
     */
    private void showProgressDialog(String title) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(title);
        progressDialog.show();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mLastX = mCurrX = (int) ev.getX();
                mLastY = mCurrY = (int) ev.getY();
                break;
        }
        XLog.i("---onInterceptTouchEvent--mMoving:" + mMoving + ",mTouching:"
                + mTouching);
        return mMoving;
    }

    /**
     * Raised by a keep or delete tap and lowered only when that fling ends or is cancelled.
     */
    private boolean clickDisable   = false;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        initVelocityTrackerIfNeeded();
        mVelocityTracker.addMovement(event);
        // Input is ignored while an animation owns the card (moving but not touching) or while the
        // content has locked clicks; the event was still added to the tracker.
        if (!mTouching && mMoving || mMidPhotoContent.isClickDisable()) {
            return result;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                VLog.i("----ACTION_DOWN----");
                initTouchData();
                mLastX = (int) event.getX();
                mLastY = (int) event.getY();
                if (mTopMarginAtDownAction == -1) {
                    mTopMarginAtDownAction = ((FrameLayout.LayoutParams) mWrapperView
                            .getLayoutParams()).topMargin;
                }
                if (mLeftMarginAtDownAction == -1) {
                    mLeftMarginAtDownAction = ((FrameLayout.LayoutParams) mWrapperView
                            .getLayoutParams()).leftMargin;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                VLog.i("----ACTION_MOVE----");
                handleMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                VLog.i("----ACTION_UP----");
                mVelocityTracker.computeCurrentVelocity(500);
                // afterHandUp must run before initTouchData because it reads curMoveState, mDeltaX
                // and maxClassifyBean. The animations it starts read these at once, and
                // playClassifyAnimation copies the tile into a local for its callbacks.
                afterHandUp();
                recycleVelocityTracker();
                mLastX = mCurrX = 0;
                mLastY = mCurrY = 0;
                mTouching = false;
                initTouchData();
                break;
        }
        VLog.i("---onTouchEvent--mMoving:" + mMoving + ",mTouching:"
                + mTouching);
        // The event is consumed only while the lifted card is under the finger and the content
        // allows clicks.
        if (mMoving && mTouching && !mMidPhotoContent.isClickDisable()) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Resets the state of one gesture; it is called on DOWN, after release and when data reloads.
     * mTouching, mMoving and the lifted card are left to resetAfterMoving.
     */
    private void initTouchData() {
        maxClassifyBean = null;
        mScale = 1.0f;
        mRotate = 0.0f;
        mDeltaX = 0;
        mDeltaY = 0;
        curMoveState = MoveState.INIT;
        mPecX = 0.0f;
        mPecY = 0.0f;
    }

    /**
     * Undo is hidden while the stack is empty. When no untreated cards remain, the content gives
     * way to the empty view and keep and delete are disabled. Undo is re-enabled here because
     * disableButtons turns it off at the start of each animation.
     */
    private void updateButtonStateAfterOperate() {
        if (operatedImages.size() == 0) {
            btnUndo.setVisibility(View.GONE);
        } else {
            btnUndo.setVisibility(View.VISIBLE);
        }
        if (getUntreatedList().size() > 0) {
            mMidPhotoContent.setVisibility(View.VISIBLE);
            findViewById(R.id.emptyview).setVisibility(View.GONE);
            btnDelete.setEnabled(true);
            btnKeep.setEnabled(true);
        } else {
            mMidPhotoContent.setVisibility(View.GONE);
            findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
            btnDelete.setEnabled(false);
            btnKeep.setEnabled(false);
        }
        btnUndo.setEnabled(true);
    }

    /**
     * Called at the start of every animation so no button fires partway through; resetAfterMoving
     * turns them back on through updateButtonStateAfterOperate.
     */
    private void disableButtons() {
        btnDelete.setEnabled(false);
        btnKeep.setEnabled(false);
        btnUndo.setEnabled(false);
    }

    /**
     * Ends a card's move. Callers report to mSource first, because it and mCPhotoLayout are nulled
     * here. Clearing mMoving lets touches and buttons through again; the wrapper is emptied and
     * hidden, and then buttons and counts are refreshed to include the decision just recorded.
     */
    private void resetAfterMoving() {

        mTouching = false;
        mMoving = false;
        mSource = null;
        mCPhotoLayout = null;
        mWrapperView.reset();
        updateButtonStateAfterOperate();
        updatePhotosData();
    }

    /**
     * Applies one move step. The step's dx and dy shift the wrapper's margins so the card follows
     * the finger, while the totals drive scale, rotation, overlay and state. Example on a
     * 1000x2000 view with totals dx -250, dy -50: mPecX 0.25, mPecY 0.025, xp 1.25, yp 0.25, scale
     * 0.825, rotation -7.5 and overlay alpha capped at 0.8, giving state KEEP_DELETE with the red
     * delete look.
     */
    @SuppressWarnings("deprecation")
    private void handleMove(MotionEvent ev) {
        mCurrX = (int) ev.getX();
        mCurrY = (int) ev.getY();
        int dx = mCurrX - mLastX;
        int dy = mCurrY - mLastY;
        mDeltaX += dx;
        mDeltaY += dy;
        mLastX = mCurrX;
        mLastY = mCurrY;
        mPecX = Math.abs((float) mDeltaX / getWidth());
        mPecY = Math.abs((float) mDeltaY / getHeight());
        mScale = 1.0f
                - 0.7f
                * Math.min(1.0f, mPecY / MAX_Y_PERCENT);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mWrapperView
                .getLayoutParams();
        lp.leftMargin += dx;
        lp.topMargin += dy;
        mWrapperView.requestLayout();
        float xp = mPecX / MAX_X_PERCENT;
        float yp = mPecY / MAX_Y_PERCENT;
        float alpha = Math.min(xp, MAX_STATE_LAYOUT_ALPHA);
        mRotate = ((float) mDeltaX / getWidth()) * ROTATE_COMPLETE;
        // Sideways wins when it dominates or when the card has moved down at all; upward needs yp
        // to dominate and a negative total. With totals dx 50, dy -300 on that view, xp is 0.25
        // and yp is 1.5, giving CLASSIFY. Neither branch goes back to INIT.
        if ((xp >= yp || mDeltaY > 0) && xp >= 1.0f) {
            curMoveState = MoveState.KEEP_DELETE;
        } else if (yp >= xp && yp >= 1.0f && mDeltaY < 0) {
            curMoveState = MoveState.CLASSIFY;
        }
        mWrapperView.setRotation(mRotate);
        CPhotoLayout cPhotoLayout = (CPhotoLayout) mWrapperView.getChildAt(0);
        // The overlay look follows only the sign of the total, so a total of zero shows delete. In
        // CLASSIFY, calculateMaxOverlap overwrites the colour, text and alpha afterwards.
        if (mDeltaX > 0) {
            cPhotoLayout.getRyState().setBackgroundResource(R.color.green_theme);
            cPhotoLayout.getTvState()
                    .setText(getContext().getString(R.string.keep));
        } else {
            cPhotoLayout.getRyState().setBackgroundResource(R.color.red);
            cPhotoLayout.getTvState().setText(
                    getContext().getString(R.string.delete_photo));
        }
        cPhotoLayout.getRyState().setAlpha(alpha);
        mMidPhotoContent.handlerMove(mPecX, mPecY);

        // Scaling, the category strip and the action bar respond only while the card is level with
        // or above its start; on a downward drag they keep their last values.
        if (mDeltaY <= 0) {
            mWrapperView.setScaleX(mScale);
            mWrapperView.setScaleY(mScale);

            float movePercent = mPecY / MAX_Y_PERCENT;
            if (movePercent >= 1) {
                movePercent = 1;
            }
            classifyLayout.updateSituation(movePercent);
            // The action bar slides up by its own height times movePercent and is fully off at
            // movePercent 1.
            cActionBar.setTranslationY(-cActionBar.getHeight() * movePercent);
            if (curMoveState == MoveState.CLASSIFY) {
                calculateMaxOverlap();
            } else {
                // KEEP_DELETE falls back to INIT once the card comes back within 20% of the width,
                // so a release there springs back instead of flinging. This fallback only runs on
                // this upward-or-level path.
                if (curMoveState == MoveState.KEEP_DELETE && mPecX < MAX_X_PERCENT) {
                    curMoveState = MoveState.INIT;
                }
            }
        }
    }

    /**
     * Scores each category tile by its overlap with the card's drawn footprint, which is the
     * laid-out rectangle shrunk about its centre to MIN_PHOTO_SCALE, with rotation ignored. The
     * score is the overlap over the scaled card area plus the overlap over the tile area, from 0
     * to 2. Example: a 600x800 card at left 100, top 200 becomes 310..490 by 480..720 (43200). A
     * 20000 tile overlapping it by 10000 scores 0.231 + 0.5 = 0.73, grows 1.29 times and brings
     * the overlay to 0.8.
     */
    private void calculateMaxOverlap() {
        mScale = MIN_PHOTO_SCALE;
        List<ClassifyBean> classifyBeans = classifyLayout.getClassifyBeans();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mWrapperView
                .getLayoutParams();
        int left = lp.leftMargin;
        int top = lp.topMargin;
        int right = left + lp.width;
        int bottom = top + lp.height;
        Log.i("==",
                "==============================================================");
        Log.i("==", "scale:" + mScale);
        int deltaScaledX = (int) ((1 - mScale) * lp.width / 2.0f);
        int deltaScaledY = (int) ((1 - mScale) * lp.height / 2.0f);
        left += deltaScaledX;
        right -= deltaScaledX;
        top += deltaScaledY;
        bottom -= deltaScaledY;
        Log.i("==", "===after scale===");
        Log.i("==", "left:" + left);
        Log.i("==", "right:" + right);
        Log.i("==", "top:" + top);
        Log.i("==", "bottom:" + bottom);
        Log.i("==", "W*H:" + lp.width * mScale + "*" + lp.height * mScale + "="
                + lp.width * mScale * lp.height * mScale);
        maxClassifyBean = null;
        for (ClassifyBean bean : classifyBeans) {
            int bt = Math.max(top, bean.top);
            int bm = Math.min(bottom, bean.bottom);
            int bl = Math.max(left, bean.left);
            int br = Math.min(right, bean.right);
            int x = br - bl;
            int y = bm - bt;
            int overlap = 0;
            if (x > 0 && y > 0) {
                overlap = x * y;
            }
            float overlapPercent = 0;
            Log.i("==", "overlap:" + overlap);
            if (overlap > 0) {
                overlapPercent = 1.0f * overlap
                        / (lp.width * mScale * lp.height * mScale) + 1.0f
                        * overlap / bean.getArea();
                Log.i("==", "bean.getArea():" + bean.getArea());
                Log.i("==", "overlapPercent:" + overlapPercent);
            }
            bean.overlapPercent = overlapPercent;
            // Strict > keeps the earliest tile on ties. When nothing overlaps, the first tile is
            // still chosen with score 0 and the overlay stays transparent.
            if (maxClassifyBean == null
                    || bean.overlapPercent > maxClassifyBean.overlapPercent) {
                maxClassifyBean = bean;
            }
            bean.view.setScaleX(1.0f + 0.4f * bean.overlapPercent);
            bean.view.setScaleY(1.0f + 0.4f * bean.overlapPercent);
        }
        CPhotoLayout cPhotoLayout = (CPhotoLayout) mWrapperView.getChildAt(0);
        // The chosen tile is stored on the card's ImgBean at every move step, whether or not the
        // card is later dropped there.
        cPhotoLayout.getImgBean().setClassifyBean(maxClassifyBean);
        cPhotoLayout.getRyState().setBackgroundColor(maxClassifyBean.color);
        if (maxClassifyBean.isAddMode) {
            cPhotoLayout.getTvState().setText(R.string.add_category);
        } else {
            cPhotoLayout.getTvState().setText(maxClassifyBean.name);
        }

        float overlapPP = maxClassifyBean.overlapPercent
                / STANDARD_OVERLAP_PERCENT;
        if (overlapPP > 1.0f) {
            overlapPP = 1.0f;
        }
        XLog.i("overlapPP overlapPP" + overlapPP);
        cPhotoLayout.getRyState().setAlpha(MAX_STATE_LAYOUT_ALPHA * overlapPP);
    }

    /**
     * Release decision: a CLASSIFY drag whose best tile scored at least 0.5 files the card;
     * otherwise a KEEP_DELETE drag flings it, with direction 0 meaning the sign of mDeltaX, and
     * anything else springs back. A CLASSIFY drag scoring 0.4 therefore springs back.
     */
    private void afterHandUp() {
        if (!(curMoveState == MoveState.CLASSIFY && maxClassifyBean != null && maxClassifyBean.overlapPercent >= STANDARD_OVERLAP_PERCENT)) {
            if (curMoveState == MoveState.KEEP_DELETE) {
                if (mDeltaX > 0) {
                    TD.onEvent(activity, "筛选-滑动keep");
                } else {
                    TD.onEvent(activity, "筛选-滑动delete");
                }
                playMoveAnimation(0);
            } else {
                playMoveBackAnimation();
            }

        } else {
            playClassifyAnimation();
            TD.onEvent(activity, "筛选-滑动分类");

        }
    }

    private void initVelocityTrackerIfNeeded() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Runs once. The wrapper waits invisible at wrap_content until startMove gives it a card and a
     * real size.
     */
    private void initMoveView() {
        if (mWrapperView == null) {
            mWrapperView = new WrapperView(getContext());
            FrameLayout.LayoutParams lp = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(mWrapperView, lp);
            VLog.d("mWrapperView.setVisibility(View.INVISIBLE)");
            mWrapperView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Floating container that holds one lifted card at a time. leftMargin and topMargin record
     * where it was placed for that card.
     */
    class WrapperView extends FrameLayout {
        /**
         * Copies of the margins computed in addView, so the card's starting position survives the
         * margin changes handleMove makes.
         */
        int                 leftMargin;

        int                 topMargin;

        /**
         * MoveInfo of the current card, held until reset.
         */
        IPhotoController.MoveInfo mMoveInfo;

        public WrapperView(Context context) {
            super(context);
        }

        /**
         * Acts only when info is a MoveInfo; anything else leaves the wrapper empty. Subtracting
         * parent's getLocationInWindow position from mi.x and mi.y gives offsets inside parent, so
         * mi.y 400 with parent at y 75 gives topMargin 325. The bounds are set directly so the
         * size is mi.w by mi.h before the next layout pass.
         */
        @SuppressLint("NewApi")
        public void addView(View parent, View child, Object info) {
            if (info instanceof IPhotoController.MoveInfo) {
                VLog.d("WrapperView addView..");
                IPhotoController.MoveInfo mi = (IPhotoController.MoveInfo) info;
                mMoveInfo = mi;
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
                int[] location = new int[2];
                parent.getLocationInWindow(location);
                lp.width = mi.w;
                lp.height = mi.h;
                setLeft(0);
                setRight(mi.w);
                setTop(0);
                setBottom(mi.h);
                lp.leftMargin = mi.x - location[0];
                lp.topMargin = mi.y - location[1];
                leftMargin = lp.leftMargin;
                topMargin = lp.topMargin;
                super.addView(child);
            }
        }

        /**
         * Undoes the translation, scale and rotation left by the release animations. The top margin
         * is the outer view's mTopMarginAtDownAction, captured at the first ACTION_DOWN. leftMargin
         * is this wrapper's own field, set in addView.
         */
        void reset() {
            setAlpha(1.0f);
            mWrapperView.setTranslationX(0.0f);
            mWrapperView.setTranslationY(0.0f);
            mWrapperView.setScaleX(1.0f);
            mWrapperView.setScaleY(1.0f);
            mWrapperView.setRotation(0);
            mWrapperView.removeAllViews();
            VLog.d("mWrapperView.setVisibility(View.INVISIBLE)");
            mWrapperView.setVisibility(View.INVISIBLE);
            mWrapperView.clearAnimation();
            mMoveInfo = null;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.topMargin = mTopMarginAtDownAction;
            lp.leftMargin = leftMargin;
            requestLayout();
        }
    }

    /**
     * On ACTION_DOWN the card is detached from its current parent, since a view can have only one
     * parent, and put into the wrapper at its old position, measured against this view. mMoving
     * then makes onInterceptTouchEvent claim the gesture. Any other action reports an unfinished
     * move to the source stored at the last ACTION_DOWN.
     */
    @Override
    public void startMove(View curCLayout, IPhotoSource source, Object info,
                          int action) {
        if (action == MotionEvent.ACTION_DOWN) {
            mSource = source;
            mTouching = true;
            ViewGroup parent = (ViewGroup) curCLayout.getParent();
            if (parent != null) {
                parent.removeView(curCLayout);
            }
            mCPhotoLayout = (CPhotoLayout) curCLayout;
            mWrapperView.addView(this, curCLayout, info);
            VLog.d("mWrapperView.setVisibility(View.VISIBLE)");
            mWrapperView.setVisibility(View.VISIBLE);
            mMoving = true;
        } else {
            mSource.onMoveCompleted(curCLayout, false);
        }
    }

    /**
     * Flings the lifted card off the side; direction 0 comes from a swipe, -1 from the delete
     * button and 1 from keep. The translation adds to the margins handleMove already moved, so for
     * a swipe it is the screen width minus mDeltaX. A 300-pixel swipe right on a 1080-pixel screen
     * animates translationX to 780, 1080 in total. Buttons have mDeltaX 0 and use the full width.
     */
    private void playMoveAnimation(final float direction) {
        mMoving = true;
        mTouching = false;
        // Puts back the category strip and the action bar, which a level or upward sideways drag
        // may have moved.
        playClassifyBackAnimation();
        mMidPhotoContent.startLoadAnimation();
        float tx = mDeltaX, ty = 0, tr = 0;
        CPhotoLayout cPhotoLayout = (CPhotoLayout) mWrapperView.getChildAt(0);
        int standardX = getResources().getDisplayMetrics().widthPixels;
        if (direction == 0) {
            if (tx > 0) {
                tx = standardX - tx;
            } else {
                tx = -standardX - tx;
            }
            if (mDeltaX > 0) {
                tr = ROTATE_COMPLETE;
            } else {
                tr = -ROTATE_COMPLETE;
            }
        } else if (direction == -1) {
            tx = -standardX;
            tr = -ROTATE_COMPLETE;
            cPhotoLayout.getRyState().setBackgroundResource(R.color.red);
            cPhotoLayout.getTvState().setText(
                    getContext().getString(R.string.delete_photo));
            cPhotoLayout.getRyState().setAlpha(0.0f);
        } else if (direction == 1) {
            tx = standardX;
            tr = ROTATE_COMPLETE;
            cPhotoLayout.getRyState().setBackgroundResource(R.color.green);
            cPhotoLayout.getTvState().setText(
                    getContext().getString(R.string.keep));
            cPhotoLayout.getRyState().setAlpha(0.0f);
        }
        final PhotoOperate operate;
        // The operate mirrors the direction; for a swipe it follows the sign of mDeltaX, with 0
        // counting as DELETE, matching the overlay.
        if (direction == -1) {
            operate = PhotoOperate.DELETE;
        } else if (direction == 1) {
            operate = PhotoOperate.KEEP;
        } else {
            if (mDeltaX > 0) {
                operate = PhotoOperate.KEEP;
            } else {
                operate = PhotoOperate.DELETE;
            }
        }

        final ObjectAnimator alphaAnimate = ObjectAnimator.ofFloat(
                cPhotoLayout.getRyState(), "alpha", MAX_STATE_LAYOUT_ALPHA);

        alphaAnimate.setInterpolator(new DecelerateInterpolator());
        VLog.i("move animation", "rotation:" + tr);
        VLog.i("move animation", "translationX:" + tx);
        VLog.i("move animation", "translationY:" + ty);
        PropertyValuesHolder rotate = PropertyValuesHolder
                .ofFloat("rotation", tr);
        PropertyValuesHolder transX = PropertyValuesHolder.ofFloat(
                "translationX", tx);
        PropertyValuesHolder transY = PropertyValuesHolder.ofFloat(
                "translationY", ty);
        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(mWrapperView,
                transX, transY, rotate);
        oa.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                alphaAnimate.start();
                disableButtons();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Order matters: the decision is recorded from mCPhotoLayout, then the source is
                // told, then resetAfterMoving nulls both and refreshes the counts. Cancel takes
                // the same path but reports false, and the decision is still recorded.
                updateImageAfterMoved(operate, -1);
                mSource.onMoveCompleted(mCPhotoLayout, true);
                resetAfterMoving();
                clickDisable = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                updateImageAfterMoved(operate, -1);
                mSource.onMoveCompleted(mCPhotoLayout, false);
                resetAfterMoving();
                clickDisable = false;
            }
        });

        oa.setInterpolator(new DecelerateInterpolator());
        oa.start();

    }

    /**
     * Shrinks the card to a tenth while moving its centre onto the chosen tile's pivot; a centre
     * of 400,600 and a pivot of 150,100 give a translation of -250,-500. The tile's enlarged scale
     * animates back to 1 at the same time.
     */
    private void playClassifyAnimation() {
        XLog.i("mFloatAnimator ---playClassifyAnimation---");
        mMoving = true;
        mTouching = false;
        mMidPhotoContent.startLoadAnimation();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mWrapperView
                .getLayoutParams();
        int y = lp.topMargin + lp.height / 2;
        int x = lp.leftMargin + lp.width / 2;
        float tx = maxClassifyBean.getPrivotX() - x;
        float ty = maxClassifyBean.getPrivotY() - y;
        float tr = 720f;
        PropertyValuesHolder rotate = PropertyValuesHolder
                .ofFloat("rotation", tr);
        PropertyValuesHolder transX = PropertyValuesHolder.ofFloat(
                "translationX", tx);
        PropertyValuesHolder transY = PropertyValuesHolder.ofFloat(
                "translationY", ty);
        PropertyValuesHolder sX = PropertyValuesHolder.ofFloat("scaleX", 0.1f);
        PropertyValuesHolder sY = PropertyValuesHolder.ofFloat("scaleY", 0.1f);

        ObjectAnimator mFloatAnimator = ObjectAnimator.ofPropertyValuesHolder(
                mWrapperView, transX, transY, sX, sY);
        PropertyValuesHolder maxSx = PropertyValuesHolder
                .ofFloat("scaleX", 1.0f);
        PropertyValuesHolder maxSy = PropertyValuesHolder
                .ofFloat("scaleY", 1.0f);
        final ObjectAnimator maxClassify = ObjectAnimator.ofPropertyValuesHolder(
                maxClassifyBean.view, maxSx, maxSy);
        maxClassify.setInterpolator(new DecelerateInterpolator());
        // Copied into finals because onTouchEvent clears maxClassifyBean through initTouchData
        // right after afterHandUp returns, before this animation ends.
        final ClassifyBean maxCBean = maxClassifyBean;
        final ImgBean curImgBean = mCPhotoLayout.getImgBean();
        mFloatAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                XLog.w("mFloatAnimator onAnimationStart");
                disableButtons();
                maxClassify.start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                XLog.w("mFloatAnimator onAnimationRepeat");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                XLog.w("mFloatAnimator onAnimationEnd");
                // For the add-category tile no decision is recorded yet; the dialog records one on
                // confirm, or brings the card back on cancel.
                if (maxCBean.isAddMode) {
                    showAddCategoryDialog(curImgBean);
                } else {
                    updateImageAfterMoved(PhotoOperate.CLASSIFY,
                            maxCBean.id);
                }
                playClassifyBackAnimation();
                mSource.onMoveCompleted(mCPhotoLayout, true);
                resetAfterMoving();

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (maxCBean.isAddMode) {
                    showAddCategoryDialog(curImgBean);
                } else {
                    updateImageAfterMoved(PhotoOperate.CLASSIFY,
                            maxCBean.id);
                }
                playClassifyBackAnimation();
                mSource.onMoveCompleted(mCPhotoLayout, false);
                resetAfterMoving();
            }
        });
        mFloatAnimator.setInterpolator(new DecelerateInterpolator());
        if (maxClassifyBean != null
                && maxClassifyBean.overlapPercent >= STANDARD_OVERLAP_PERCENT) {
            mFloatAnimator.start();
        } else {
            playClassifyBackAnimation();
        }
    }

    /**
     * Confirm creates a category named by the entered text and stores the returned id on the
     * ImgBean as a CLASSIFY decision. It then pushes the bean onto the undo stack, refreshes the
     * counts and rebuilds the category strip so the new tile appears. Cancel returns the card
     * through playUndoAnimation with no decision recorded.
     */
    private void showAddCategoryDialog(final ImgBean imgBean) {
        TD.onEvent(activity, "筛选", "显示创建分类对话框");
        new MaterialDialogBuild()
                .setType(MaterialDialog.TYPE_CREATE)
                .setEtValue(
                        activity.getString(R.string.new_category_name))
                .setLeftBtn(activity.getString(R.string.cancel),
                        new MaterialDialog.OnMaterialDialogClickListener() {
                            @Override
                            public void click(MaterialDialog dialog,
                                              String result) {
                                dialog.dismiss();
                                playUndoAnimation(imgBean);
                                TD.onEvent(activity,
                                        "筛选", "取消创建分类");
                            }
                        })
                .setRightBtn(activity.getString(R.string.ok),
                        new MaterialDialog.OnMaterialDialogClickListener() {
                            @Override
                            public void click(MaterialDialog dialog,
                                              String result) {
                                dialog.dismiss();
                                ClassifyBean bean = new ClassifyBean();
                                bean.name = result;
                                int classifyId = (int) ClassifyManager
                                        .getInstance(
                                                getContext())
                                        .add(bean);
                                imgBean.setOperate(PhotoOperate.CLASSIFY);
                                imgBean.setClassifyId(classifyId);
                                operatedImages.add(imgBean);
                                updateButtonStateAfterOperate();
                                updatePhotosData();

                                classifyLayout.refreshClassifyData();
                                classifyLayout.requestLayout();
                                TD.onEvent(activity,
                                        "筛选", "成功创建分类");
                                TD.onEvent(activity, "筛选-新建相册分类");
                            }
                        }).setTitle(activity.getString(R.string.new_category))
                .build()
                .show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * Resets the category strip and slides the action bar back to translationY 0. It also sets
     * mMoving, which stays set until a caller runs resetAfterMoving.
     */
    private void playClassifyBackAnimation() {
        mTouching = false;
        mMoving = true;
        classifyLayout.playResetAnimation();
        ObjectAnimator animator = ObjectAnimator.ofFloat(cActionBar,
                "translationY", 0.0f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();

    }

    /**
     * Springs the card back to where it was lifted. Translating to minus the drag totals cancels
     * the margin offsets from handleMove, so a drag of +120,-40 animates translationX to -120 and
     * translationY to 40. Scale and rotation return to 1 and 0 and the overlay fades out, all over
     * 500 ms; the source is then told the move did not complete, and reset restores the margins.
     */
    private void playMoveBackAnimation() {
        mTouching = false;
        mMoving = true;
        // The strip is reset only when its alpha is above 0.
        if (classifyLayout.getAlpha() > 0f) {
            playClassifyBackAnimation();
        }
        mMidPhotoContent.startMoveBackAnimation();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mWrapperView
                .getLayoutParams();
        VLog.i("moveback mWrapperView.height:" + mWrapperView.getHeight());
        VLog.i("moveback mWrapperView.width:" + mWrapperView.getWidth());
        float sx = (float) (mWrapperView.getWidth() * 1.0) / lp.width;
        float sy = (float) (mWrapperView.getHeight() * 1.0) / lp.height;
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX",
                1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY",
                1.0f);
        VLog.i("moveback sx:" + sx);
        VLog.i("moveback sy:" + sy);
        float tx = -mDeltaX;
        float ty = -mDeltaY;
        VLog.i("moveback tx:" + tx);
        VLog.i("moveback ty:" + ty);
        PropertyValuesHolder rotate = PropertyValuesHolder.ofFloat("rotation",
                0.0f);
        PropertyValuesHolder transX = PropertyValuesHolder.ofFloat(
                "translationX", tx);
        PropertyValuesHolder transY = PropertyValuesHolder.ofFloat(
                "translationY", ty);
        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(mWrapperView,
                transX, transY, scaleX, scaleY, rotate);
        oa.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                disableButtons();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mSource.onMoveCompleted(mCPhotoLayout, false);
                resetAfterMoving();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mSource.onMoveCompleted(mCPhotoLayout, false);
                resetAfterMoving();
            }
        });
        ObjectAnimator alphaAnimate = ObjectAnimator.ofFloat(
                ((CPhotoLayout) mWrapperView.getChildAt(0)).getRyState(),
                "alpha", 0.0f);
        alphaAnimate.setInterpolator(new DecelerateInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(oa, alphaAnimate);
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(500);
        set.start();

    }

    /**
     * Brings a decided card back into view from where it left: off the right edge tilted 30
     * degrees for KEEP, off the left for DELETE, or one screen height above at scale 0 for
     * CLASSIFY. It animates the card returned by addUndoImage directly, not the wrapper. Four
     * evenly spaced keyframes over 500 ms, about 167 ms per segment, add a 5-degree overshoot
     * while the overlay fades from 1 to 0. For any other operate the card starts at rest with a
     * transparent overlay.
     */
    private void playUndoAnimation(final ImgBean bean) {
        mMoving = true;
        mTouching = false;
        mCPhotoLayout = mMidPhotoContent.addUndoImage(bean);
        int standardX = getResources().getDisplayMetrics().widthPixels;
        int standardY = getResources().getDisplayMetrics().heightPixels;
        float tx = 0, ty = 0, scale = 1f, rotateStart = 0, rotateEnd = 0, alpha = 0f;
        if (bean.getOperate() == PhotoOperate.KEEP) {
            tx = standardX;
            rotateStart = ROTATE_COMPLETE;
            rotateEnd = -5.0f;
            mCPhotoLayout.getRyState().setBackgroundResource(R.color.green);
            mCPhotoLayout.getTvState().setText(R.string.keep);
            alpha = 1.0f;
        } else if (bean.getOperate() == PhotoOperate.DELETE) {
            tx = -standardX;
            rotateStart = -ROTATE_COMPLETE;
            rotateEnd = 5.0f;
            mCPhotoLayout.getRyState().setBackgroundResource(R.color.red);
            mCPhotoLayout.getTvState().setText(R.string.delete_photo);
            alpha = 1.0f;
        } else if (bean.getOperate() == PhotoOperate.CLASSIFY) {
            ty = -standardY;
            scale = 0f;
            rotateEnd = -5.0f;
            mCPhotoLayout.getRyState().setBackgroundColor(
                    bean.getClassifyBean().color);
            mCPhotoLayout.getTvState().setText(bean.getClassifyBean().name);
            alpha = 1.0f;
        }
        PropertyValuesHolder rotate = PropertyValuesHolder.ofFloat("rotation",
                rotateStart, 0, rotateEnd, 0);
        PropertyValuesHolder transX = PropertyValuesHolder.ofFloat(
                "translationX", tx, 0, 0, 0);
        PropertyValuesHolder transY = PropertyValuesHolder.ofFloat(
                "translationY", ty, 0, 0, 0);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX",
                scale, 1, 1, 1);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY",
                scale, 1, 1, 1);
        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(mCPhotoLayout,
                transX, transY, scaleX, scaleY, rotate);
        oa.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                disableButtons();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // No onMoveCompleted call here, because this card came from addUndoImage rather
                // than through startMove.
                resetAfterMoving();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                resetAfterMoving();
            }
        });

        ObjectAnimator alphaAnimate = ObjectAnimator.ofFloat(
                mCPhotoLayout.getRyState(), "alpha", alpha, 0);
        alphaAnimate.setInterpolator(new DecelerateInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(oa, alphaAnimate);
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(500);
        set.start();
    }

    /**
     * Marks the lifted card's ImgBean and pushes it onto the undo stack; keep and delete pass
     * classifyId -1. It must run before resetAfterMoving, which nulls mCPhotoLayout.
     */
    private void updateImageAfterMoved(PhotoOperate operate, int classifyId) {
        ImgBean bean = mCPhotoLayout.getImgBean();
        bean.setOperate(operate);
        bean.setClassifyId(classifyId);
        operatedImages.add(bean);
    }

    /**
     * Returns the live list, so when saveOperateData clears it through this getter, the undo stack
     * is emptied as well.
     */
    public List<ImgBean> getOperatedImages() {
        return operatedImages;
    }
}
