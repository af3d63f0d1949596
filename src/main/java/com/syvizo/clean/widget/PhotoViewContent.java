/*
 * Shows a stack of photos from TblImg class 0 as CPhotoLayout children, with the last child on
 * top, and hands the top one to an ancestor IPhotoController for dragging. dataList acts as a
 * queue: initData loads it, convertDataToView removes its front bean into a new child, and
 * startLoadAnimation brings that child into view. A touch-down calls startMoveAction, which saves
 * the child's layout params in its tag, starts the controller's move, and queues the next bean in
 * once no child remains. The controller answers through onMoveCompleted: on failure the child is
 * re-added with the saved params, and on success its bitmap and cache entry are dropped and
 * removeListener is told. The view also recycles bitmaps that LruMemoryCache reports through
 * onTrimToSize, unless a shown child still uses that key.
 */
package com.syvizo.clean.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvizo.clean.Appifo;
import com.syvizo.clean.common.ImageLoad;
import com.syvizo.clean.common.PixValue;
import com.syvizo.clean.common.VLog;
import com.syvizo.clean.common.bean.MoveBean;
import com.syvizo.clean.db.ImgBean;
import com.syvizo.clean.db.TblImg;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xc.pic.international.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PhotoViewContent extends RelativeLayout implements IPhotoSource, IPhotoTarget, LruMemoryCache.IRecyleListener {
    private static final int RETAINMAX = 1;
    /**
     * Photo reported to removeListener as current; set by initData, addUndoImage and
     * updateCurrentTopData, and cleared in onDestroy.
     */
    private ImgBean topImgBean = null;
    /**
     * Beans not yet shown; convertDataToView removes from the front, and addImgBean puts beans
     * back at the front.
     */
    private List<ImgBean> dataList = new ArrayList<ImgBean>();
    /**
     * Image id of the last successfully moved photo, reset to -1 after a failed move; here it is
     * only logged.
     */
    private int movedId = -1;
    /**
     * Static, so every instance shares it; each constructor overwrites it and onDestroy zeroes it.
     */
    private static int thumbWidth = 200;
    private static int thumbHeight = 280;
    IRemoveListener removeListener;
    /**
     * True while the load animation runs, so a touch-down cannot start a move on a child that is
     * still animating.
     */
    private boolean clickDisable = false;

    public ImgBean getTopImgBean() {
        return topImgBean;
    }

    public PhotoViewContent(Context context) {
        this(context, null);
    }

    public PhotoViewContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With a width of 1080 px and valueOf(30) returning 90: 1080 / 2.6 = 415.38, truncated to
        // 415, minus 90 gives 325.
        thumbWidth = (int) (Appifo.getWidth() / 2.6) - PixValue.dip.valueOf(30);
        thumbHeight = (int) (Appifo.getHeight() / 2.6) - PixValue.dip.valueOf(30);
        // Enables the onTrimToSize callback; onDestroy unregisters it.
        LruMemoryCache.regRecycleListener(this);
        dataList = TblImg.getImgs4Clazz(0);
    }

    public boolean isClickDisable() {
        return clickDisable;
    }

    public void setClickDisable(boolean clickDisable) {
        this.clickDisable = clickDisable;
    }

    public List<ImgBean> getDataList() {
        return dataList;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The stack is rebuilt from the table only when the bounds change, and initData removes
        // every child, so each size change restarts the stack.
        if (changed) {
            initData();
        }
        super.onLayout(changed, l, t, r, b);
    }

    public void refresh() {
        removeAllViews();
        initData();
    }
    public void initData() {
        VLog.d("content initData..");
        removeAllViews();
        // Replaces the list reference, so any bean still queued from an earlier load is dropped.
        dataList = TblImg.getImgs4Clazz(0);
        if (dataList != null && dataList.size() > 0) {
            // Taken before convertDataToView removes this bean from the queue.
            topImgBean = dataList.get(0);
            if (removeListener != null) {
                // The count is 1 rather than getViewCount because the child for this bean has not
                // been added yet.
                removeListener.current(convertBean(topImgBean),1);
            }
            // Any bitmap already attached to a loaded bean is recycled and cleared, so the
            // null-bitmap path below decodes from the file instead.
            for (ImgBean imgBean : dataList) {
                if (imgBean.bitmap != null && !imgBean.bitmap.isRecycled()) {
                    imgBean.bitmap.recycle();
                    imgBean.bitmap = null;
                }
            }
            convertDataToView(null);
            // The child added just above is the top one, so it is the one animated.
            startLoadAnimation();
        } else {
            if (removeListener != null) {
                // An empty table is reported as a null bean with size 0.
                removeListener.current(null,0);
            }
        }
    }

    /**
     * Measures only the queue; children already shown do not count.
     */
    private boolean hasNextData() {
        return dataList.size() > 0;
    }
    /**
     * Adds the next queued bean only when no child is left. It recurses while convertDataToView
     * returns false with beans still queued, which happens when the removed front bean was null.
     * That bean is consumed, so each pass shortens the queue.
     */
    private synchronized void loadNextDataToView() {
        VLog.d("loadNextDataToView getChildCount:"+getChildCount());
        for (int i = 0; i < getChildCount(); i++) {
            // Every child must be a CPhotoLayout, or this cast throws.
            CPhotoLayout view = (CPhotoLayout) getChildAt(i);
            VLog.i("start move cur img id:" + view.getImgBean().getId());
        }
        if (getChildCount() < 1) {
            VLog.d("hasNextData:"+ hasNextData());
            if (hasNextData()) {
                // There are no children here, so toPos is -1 and the new view is appended.
                boolean state = convertDataToView(getChildCount() - 1, null);
                VLog.d("convertDataToView:"+state);
                if (!state && hasNextData() && getChildCount() < 1) {
                    loadNextDataToView();
                }
            }
        }
    }

    public int getViewCount() {
        return getChildCount();
    }
    public boolean isEmpty() {
        // True only when the queue and the child list are both empty.
        return !hasNextData() && getViewCount() == 0;
    }

    private void convertDataToView(Bitmap bitmap) {
        VLog.d("content convertDataToView 1 ..");
        convertDataToView(-1, bitmap);
    }

    public static final void syncLoadContentBitmapToCache(String source, ImageLoader.SyncImageLoadingListener listener) {
   }
    /**
     * Returns true only when a view was added. The bean is stored on the layout under
     * R.string.view_data, where getViewInfo and updateCurrentTopData read it back.
     */
    private boolean convertDataToView(int toPos,Bitmap bitmap) {
        boolean isAddedView = false;
        if (dataList.size() == 0) {
            return isAddedView;
        }
        // The front bean is removed even when it is null, so a null entry is skipped rather than
        // retried.
        final ImgBean loadingImgBean = dataList.remove(0);
        if (loadingImgBean != null) {
            VLog.i("=-=convertDataToView=,remove::"+loadingImgBean.getId());
            final CPhotoLayout cPhotoLayout = CPhotoLayout.newInstance(getContext(), loadingImgBean, this);
            cPhotoLayout.setTag(R.string.view_data, loadingImgBean);
            if (bitmap!=null) {
                VLog.w("bitmap是否被回收?"+bitmap.isRecycled());
            }
            // A null or recycled bitmap means the image is loaded from its file URI into the
            // layout's ImageView; otherwise the given bitmap is shown directly.
            if(bitmap==null || bitmap.isRecycled()) {
                VLog.d("content convertDataToView 2 file://" + loadingImgBean.getImagePath());
                ImageLoad.loadImg(cPhotoLayout.getContext(),"file://" + loadingImgBean.getImagePath(), ImageView.ScaleType.CENTER_CROP, cPhotoLayout.getIvPhoto());
                ImageLoad.loadImg(cPhotoLayout.getContext(),"file://" + loadingImgBean.getImagePath(), ImageView.ScaleType.CENTER_CROP, cPhotoLayout.getIvPhoto());
            } else {
                loadingImgBean.bitmap = bitmap;
                ViewGroup.LayoutParams layoutParams = cPhotoLayout.getLayoutParams();
                // Integer math, multiplying first: a width of 300 and a 600x800 bitmap give 300 *
                // 600 / 800 = 225. The bitmap height must be non-zero.
                layoutParams.height = layoutParams.width * bitmap.getWidth() / bitmap.getHeight();
                cPhotoLayout.getIvPhoto().setImageBitmap(loadingImgBean.bitmap);
            }
            // Child order is drawing order, so an index inserts beneath later children, while
            // appending puts the view on top.
            if (toPos > -1) {
                VLog.d("content convertDataToView 2 addView 1 ..");
                addView(cPhotoLayout, toPos);
            } else {
                VLog.d("content convertDataToView 2 addView 2 ..");
                addView(cPhotoLayout);
            }
            // Starting state for the entry animation. startLoadAnimation resets the translation to
            // 0 but animates scale from this 0.3 up to 1.
            cPhotoLayout.setAlpha(1);
            cPhotoLayout.setTranslationY(-getResources().getDisplayMetrics().heightPixels);
            cPhotoLayout.setScaleX(0.3f);
            cPhotoLayout.setScaleY(0.3f);
            isAddedView = true;
        }
        return isAddedView;
    }
    /**
     * The current top child's bean goes back to the front of the queue while that child animates
     * out. A new layout for the given bean is then appended on top, made current, and returned to
     * the caller.
     */
    public CPhotoLayout addUndoImage(ImgBean loadingImgBean) {
        startMoveBackAnimation();
        final CPhotoLayout cPhotoLayout = CPhotoLayout.newInstance(getContext(), loadingImgBean, this);
        addView(cPhotoLayout);
        topImgBean = loadingImgBean;
        return cPhotoLayout;
    }

    private void addImgBean(ImgBean imgBean){
        // Uses the bean's equals, so a bean already queued is not queued twice.
        if(!dataList.contains(imgBean)){
            dataList.add(0, imgBean);
        }
    }
    /**
     * Animates the top child up by the screen height over 100 ms, fading it to 0 and scaling it to
     * 0.3. The view is removed whether the animation ends or is cancelled, so it never stays
     * attached.
     */
    public void startMoveBackAnimation() {
        final CPhotoLayout layout = (CPhotoLayout) getChildAt(getChildCount() - 1);
        if (layout != null) {
            VLog.i("=-=addImgBean=,addmoveback::"+layout.getImgBean());
            addImgBean(layout.getImgBean());
            int heightPixels =
                    getResources().getDisplayMetrics().heightPixels;
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.3f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.3f);
            PropertyValuesHolder transY = PropertyValuesHolder.ofFloat("translationY", -heightPixels);
            ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(layout,alpha, scaleX, scaleY, transY);
            oa.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    VLog.d("startMoveBackAnimation scaleX=" + layout.getScaleX() + " height=" + layout.getHeight());
                    removeView(layout);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    removeView(layout);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            oa.setDuration(100);
            oa.start();
        }
    }

    public void startLoadAnimation() {
        // If there is no child, this flag stays true until a later load animation ends or is
        // cancelled.
        setClickDisable(true);
        VLog.d("content startLoadAnimation getChildCount = " + getChildCount());
        if (getChildCount() > 0) {
            final CPhotoLayout layout = (CPhotoLayout) getChildAt(getChildCount() - 1);
            VLog.d("content startLoadAnimation translationY = " + layout.getTranslationY());
            // Reset first so the translation keyframes run 0, then 10 px down, then back to 0,
            // which gives a small bounce.
            layout.setTranslationY(0);
            int heightPixels =
                    getResources().getDisplayMetrics().heightPixels;
            PropertyValuesHolder transY = PropertyValuesHolder.ofFloat("translationY", layout.getTranslationY(), 10, 0);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", layout.getScaleX(), 1.0f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", layout.getScaleY(), 1.0f);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", layout.getAlpha(), 1f);
            ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(layout, transY, scaleX, scaleY, alpha);
            oa.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // New RelativeLayout params keep the child's size but centre it, replacing
                    // whatever params the layout had.
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(layout.getLayoutParams().width,  layout.getLayoutParams().height);
                    rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layout.setLayoutParams(rlp);
                    setClickDisable(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    setClickDisable(false);
                }
            });
            oa.setInterpolator(new DecelerateInterpolator());
            oa.setDuration(200);
            oa.start();
        }
    }

    /**
     * pec is the larger of the two fractions. With a screen height of 1920 and pec 0.5, the top
     * child sits 480 px up with alpha 0.5 and scale 0.75. At pec 1 it rests in place at full size;
     * at pec 0 it is 960 px up, invisible, at half size.
     */
    public void handlerMove(float pecX, float pecY) {
        if (getChildCount() > 0) {
            final CPhotoLayout layout = (CPhotoLayout) getChildAt(getChildCount() - 1);
            float pec = Math.max(pecX, pecY);
            VLog.i("move,pec :"+pec);
            int ty = getResources().getDisplayMetrics().heightPixels;
            layout.setTranslationY(-(ty*(1-pec) / 2f));
            layout.setAlpha(pec);
            layout.setScaleX(0.5f + pec * 0.5f);
            layout.setScaleY(0.5f + pec * 0.5f);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        VLog.i("---child,onTouchEvent--");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch-down starts a move, and only while no load animation is running.
                if (!isClickDisable()) {
                    startMoveAction();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void startMoveAction() {
        // getChildAt(-1) returns null when there are no children, so nothing happens then.
        final View view = getChildAt(getChildCount() - 1);
        for (int i = 0; i < getChildCount(); i++) {
            CPhotoLayout cPhotoLayout = (CPhotoLayout) getChildAt(i);
            VLog.i("start move cur img id:" + cPhotoLayout.getImgBean().getId());
        }
        if (view != null) {
            Object moveInfo = getViewInfo(view, 0);
            // The id is only logged.
            int imgid = ((IPhotoController.MoveInfo) moveInfo).data.getImageId();
            VLog.d("当前移动View data,imgid=" + imgid + ",preid:" + movedId);
            // The plain tag keeps the current layout params so that a failed move can re-add the
            // view where it was.
            view.setTag(view.getLayoutParams());
            // The view must sit under an ancestor implementing IPhotoController, or getController
            // returns null and this call throws.
            getController(this).startMove(view, this, moveInfo, 0);
            // Runs after the move starts, so the next queued photo appears once the moved child is
            // no longer counted.
            loadNextDataToView();
        }
    }

    /**
     * Walks up the parent chain recursively and returns the nearest ancestor implementing
     * IPhotoController.
     */
    private IPhotoController getController(View self) {
        ViewParent pt = self.getParent();
        if (pt != null) {
            if (pt instanceof IPhotoController) {
                return (IPhotoController) pt;
            }
            return getController((View) pt);
        }
        return null;
    }

    /**
     * Sets FIT_CENTER before the measurements are taken. Window position and measured size fill
     * both the current and the start fields. nVel > 0 gives direct DOWN; the only caller passes 0.
     */
    private Object getViewInfo(View view, int nVel) {

        ((CPhotoLayout) view).getIvPhoto().setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Built from the bean that convertDataToView stored on the view under R.string.view_data.
        IPhotoController.MoveInfo info = new IPhotoController.MoveInfo((ImgBean) view.getTag(R.string.view_data));
        int[] pos = new int[2];
        view.getLocationInWindow(pos);
        info.direct = (nVel > 0) ? IPhotoController.MoveInfo.DOWN : IPhotoController.MoveInfo.UP;
        info.x = info.startX = pos[0];
        info.y = info.startY = pos[1];
        info.w = info.startW = view.getMeasuredWidth();
        info.h = info.startH = view.getMeasuredHeight();
        info.view = view;


        return info;
    }

    @Override
    public synchronized void onMoveCompleted(View target, boolean success) {
        // The target is detached from wherever the controller placed it, set back to FIT_CENTER,
        // and re-added here on top with the params that startMoveAction saved in its tag.
        if (!success) {
            movedId = -1;
            ViewGroup parent = (ViewGroup) target.getParent();
            if (parent != null) {
                parent.removeView(target);

            }
            //add img scaletype
            if (target instanceof CPhotoLayout) {
                ImageView imageView = ((CPhotoLayout) target).getIvPhoto();
                if (imageView.getScaleType() != ImageView.ScaleType.FIT_CENTER) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }

            // The tag must hold RelativeLayout.LayoutParams, as startMoveAction leaves it, or this
            // cast throws.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) target.getTag();
            addView(target, lp);
        } else if (target != null && target instanceof CPhotoLayout) {
            // Success is handled only for a target still carrying the saved params in its tag, and
            // only when its ImageView holds a bean under R.string.view_data.
            if (target.getTag() != null) {
                VLog.d("往上下移动成功!!!");
                ImageView imageView = ((CPhotoLayout) target).getIvPhoto();
                ImgBean imgBean = (ImgBean) imageView.getTag(R.string.view_data);
                if (imgBean != null) {
                    movedId = imgBean.getImageId();
                    removeFromCache(imgBean);
                    //通知
                    if (removeListener != null) {
                        // Reports the number of children this group holds at this point.
                        removeListener.to(getViewCount());
                    }
                    updateCurrentTopData();
                    // Clearing the ImageView's tags means onTrimToSize no longer protects this
                    // bean's cache key, and onDestroy skips it.
                    imageView.setTag(R.string.view_data, null);
                    imageView.setTag(null);
                }
            }
        }
    }

    /**
     * Recycles the bean's bitmap if it is still live. Either way the cacheKey entry is removed
     * from ImageLoader's memory cache. That removal happens inside the log argument, so deleting
     * the log line would also drop the cache eviction.
     */
    private void removeFromCache(ImgBean imgBean) {
        if (imgBean.bitmap != null && !imgBean.bitmap.isRecycled()) {
            imgBean.bitmap.recycle();
            imgBean.bitmap = null;
            VLog.w("recycle filter_content bitmap!" + imgBean.cacheKey + ",move4cache:" + (ImageLoader.getInstance().getMemoryCache().remove(imgBean.cacheKey) != null));
        } else {
            VLog.w("recycle filter_content ,move4cache:" + (ImageLoader.getInstance().getMemoryCache().remove(imgBean.cacheKey) != null));
        }
    }

    @Override
    public boolean onMoveStart() {
        // Always false.
        return false;
    }

    @Override
    public synchronized boolean onMoveDone(IPhotoSource source, Object info) {
        return false;
    }

    private boolean isExistData(ImgBean bean) {
        boolean isExist = false;
        if (dataList == null || dataList.size() == 0) {
            return isExist;
        }
        for (ImgBean imgBean : dataList) {
            if (imgBean.getId() == bean.getId()) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    @Override
    public boolean acceptDrop(IPhotoSource source, Object dragInfo) {
        // Accepts every drop.
        return true;
    }


    @Override
    public boolean getPositonInTarget(View view, Rect rect) {
        int contentHeight = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();
        int contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int imgLeft = 0;
        int imgTop = 0;
        if (view instanceof CPhotoLayout) {
            ((CPhotoLayout) view).getIvPhoto().setScaleType(ImageView.ScaleType.FIT_CENTER);
            final Drawable drawable = ((CPhotoLayout) view).getIvPhoto().getDrawable();
            if (drawable == null) {
                return false;
            }
            final int intrinsicWidth = drawable.getIntrinsicWidth();
            final int intrinsicHeight = drawable.getIntrinsicHeight();
            imgLeft = (contentWidth - intrinsicWidth) / 2;
            imgTop = (contentHeight - intrinsicHeight) / 2;
        }

        int[] location = new int[2];
        getLocationInWindow(location);
        int top = location[1] + getPaddingTop();
        int bottom = top + contentHeight;
        int left = location[0] + getPaddingLeft();
        int right = left + contentWidth;

        rect.set(left, top, right, bottom);
        return false;
    }

    /**
     * Tears down in this order: unregister the eviction callback, drop the listener, recycle the
     * top bitmap, release each child's bean and clear its tags, recycle queued bitmaps, then empty
     * the queue and the children. Zeroing the static sizes affects every instance.
     */
    public void onDestroy() {
        VLog.i("photoView content onDestroy!");
        thumbWidth = 0;
        thumbHeight = 0;
        LruMemoryCache.unRecycleListener(this);
        setRemoveListener(null);
        if (topImgBean != null && topImgBean.bitmap != null && !topImgBean.bitmap.isRecycled()) {
            topImgBean.bitmap.recycle();
            topImgBean.bitmap = null;
        }
        topImgBean = null;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof CPhotoLayout) {
                ImageView iv = ((CPhotoLayout) view).getIvPhoto();
                Object obj = iv.getTag(R.string.view_data);
                if (obj != null && obj instanceof ImgBean) {
                    ImgBean b = (ImgBean) obj;
                    if (b != null && b.bitmap != null && !b.bitmap.isRecycled()) {
                        b.bitmap.recycle();
                        b.bitmap = null;
                        VLog.d("PhotoVieCOntent回收大图~~");
                    } else {
                        // When there is no live bitmap, the cache entry is evicted by key instead.
                        if (b.cacheKey != null) {
                            ImageLoader.getInstance().getMemoryCache().remove(b.cacheKey);
                        }
                    }
                }
                iv.setTag(R.string.view_data, null);
                iv.setTag(null);
            }

        }
        if (dataList != null) {
            for (ImgBean data : dataList) {
                if (data.bitmap != null && !data.bitmap.isRecycled()) {
                    data.bitmap.recycle();
                    data.bitmap = null;
                }
            }
            dataList.clear();
        }
        removeAllViews();

    }

    public void setRemoveListener(IRemoveListener removeListener) {
        // Passing null detaches the listener; onDestroy does this. A non-null listener is told the
        // current top photo and the child count at once, if a top photo exists.
        this.removeListener = removeListener;
        if (removeListener != null && topImgBean != null) {
            removeListener.current(convertBean(topImgBean), getViewCount());
        }
    }

    private void updateCurrentTopData() {
        updateCurrentTopData(null);
    }

    private void updateCurrentTopData(ImgBean imgBean) {
        // Does nothing when there are no children or no listener.
        if (getChildCount() == 0 || removeListener == null) {
            return ;
        }
        if (imgBean != null) {
            // A given bean is reported without becoming topImgBean; with no bean, the top child's
            // bean is read from the layout's tag and becomes topImgBean.
            removeListener.current(convertBean(imgBean), getViewCount());
        } else {
            View v = getChildAt(getChildCount() - 1);
            if(v instanceof CPhotoLayout) {
                imgBean = (ImgBean) v.getTag(R.string.view_data);
                topImgBean = imgBean;
                removeListener.current(convertBean(imgBean), getViewCount());
            }
        }

    }


    /**
     * Copies only the date and path; a null bean gives null.
     */
    private MoveBean convertBean(ImgBean ibean) {
        if (ibean == null) {
            return null;
        }
        MoveBean bean = new MoveBean();
        bean.date = ibean.getImageDate();
        bean.path = ibean.getImagePath();
        return bean;
    }

    @Override
    public void onTrimToSize(String key, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Keys ending in the horizontal-list size are left alone; if HLWH were 120, a key like
        // "a_120x120" returns here.
        if (StringUtils.endsWithIgnoreCase(key, "_" + HorizontalListView.HLWH + "x" + HorizontalListView.HLWH)) {
            return;
        }
        boolean isExist = false;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof CPhotoLayout) {
                CPhotoLayout lay = (CPhotoLayout) v;
                ImageView iv = lay.getIvPhoto();
                Object obj = iv.getTag(R.string.view_data);
                if (obj != null && obj instanceof ImgBean) {
                    ImgBean b = (ImgBean) obj;
                    if (key.equals(b.cacheKey)) {
                        isExist = true;
                        break;
                    }
                }
            }
        }
        if (!isExist) {
            bitmap.recycle();
            VLog.w("bitmap recycle!key:" + key);
        }
    }

    public interface IRemoveListener {
        /**
         * After a successful move, receives the child count at that moment.
         */
        void to(int size);
        void come(int size);
        /**
         * Receives the top photo and the count, or null and 0 once the table is empty.
         */
        void current(MoveBean bean,int size);
    }

}
