/*
 * Shows a full-screen swipeable pager of one list's images and lets the user tick or untick each
 * one, returning the updated selection to the caller. onCreate reads the start page, list type,
 * class id and incoming selection from the intent extras, then initContentView loads the image
 * list and builds the pager and its adapter. The activity and the adapter share one selection
 * list, so ticks made through the checkbox are the same ones setResultData sends back on close or
 * back. Each page's image request is kept per position so it can be cleared when the page is
 * dropped or the activity is destroyed.
 */
package com.syvizo.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;
import com.syvizo.clean.common.ClickValider;
import com.syvizo.clean.common.ImageLoad;
import com.syvizo.clean.common.TD;
import com.syvizo.clean.common.VLog;
import com.syvizo.clean.common.utils.ListUtils;
import com.syvizo.clean.db.ImgBean;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.rey.material.widget.CheckBox;
import com.xc.pic.international.R;

import java.util.List;

public class PhotoGalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    public static final String PHOTO_INDEX = "photo_index";
    public static final String PHOTO_DTYPE = "photo_dtype";
    public static final String PHOTO_CLASS = "photo_class";
    /**
     * The selection travels as one string, turned into a list with ListUtils.toList on entry and
     * back with ListUtils.toString when the result is set.
     */
    public static final String PHOTO_SELED = "photo_selected";

    /**
     * SimilarActivity also passes this value as its request code when it starts this screen.
     */
    public static final int RESULT_CODE = 9;

    private int classId;
    /**
     * Current page, first taken from PHOTO_INDEX and then kept in step by onPageSelected; the
     * checkbox handler and checkbox() use it to pick the image path.
     */
    private int index;
    private int dtype;

    private JazzyViewPager gallery;
    private PageAdapter adapter;
    private List<ImgBean> mList;
    private final ClickValider mClickValider = new ClickValider(100);
    private List<String> selectPhotos = null;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true for a down event consumes the whole gesture, so no view sees any touch
        // while isNotValid() reports true.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mClickValider.isNotValid()) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt gives 0 for a missing key, so a caller that omits PHOTO_CLASS, as
        // SimilarActivity does, gets class id 0.
        index = bundle.getInt(PHOTO_INDEX);
        dtype = bundle.getInt(PHOTO_DTYPE);
        classId = bundle.getInt(PHOTO_CLASS);
        selectPhotos = ListUtils.toList(bundle.getString(PHOTO_SELED)) ;
        initContentView();
    }

    private CheckBox checkboxView;

    private void initContentView() {
        setContentView(R.layout.layout_photo_gallery_detail);
        gallery = (JazzyViewPager) findViewById(R.id.gallery);
        // The gallery shows the same list, in the same order, as ClassifyDetailActivity returns
        // for this type and class, so PHOTO_INDEX must be an index into that list.
        mList = ClassifyDetailActivity.getImgListByType(dtype, classId);
            //Create our Adapter
        adapter = new PageAdapter(gallery, this, mList, selectPhotos);

		//Set the pager with an adapter
        gallery.setAdapter(adapter);

		//Show only two pages left/right
        gallery.setOffscreenPageLimit(2);

        // Lets page views draw outside the pager's bounds.
        gallery.setClipChildren(false);

        gallery.setCurrentItem(index);
        gallery.setOnPageChangeListener(this);
        checkboxView = (CheckBox) findViewById(R.id.photo_check_btn);
        // Type 4 lists are view-only: the checkbox is hidden, but the selection is still returned
        // unchanged on exit.
        if (dtype == 4) {
            checkboxView.setVisibility(View.GONE);
        }
        checkbox();
        checkboxView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the current image's path: a path already in the list is removed and the
                // box unticked, otherwise it is added and the box ticked.
                synchronized (selectPhotos) {
                    if (selectPhotos.contains(mList.get(index).getImagePath())) {
                        selectPhotos.remove(mList.get(index).getImagePath());
                        checkboxView.setChecked(false);
                    } else {
                        selectPhotos.add(mList.get(index).getImagePath());
                        checkboxView.setChecked(true);
                    }
                }
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResultData();
                finish();
            }
        });
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        index = arg0;
        checkbox();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Syncs the checkbox with whether the current page's image path is in the selection; run once
     * at start-up and again on every page change.
     */
    public void checkbox() {
        TD.onEvent(this, "照片浏览界面", checkboxView.isChecked() ? "选择照片" : "取消选择");
        checkboxView.setChecked(selectPhotos.contains(mList.get(index).getImagePath()));
    }

    /**
     * Pager adapter that inflates one image page per position and tracks that page's image-load
     * target so the request can be cleared later.
     */
    private static class PageAdapter extends PagerAdapter {

        private final LayoutInflater inflater;
        private final List<String> selectedList;

        public PageAdapter(JazzyViewPager mPager, Context context, List<ImgBean> list, List<String> selectList) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.mPager = mPager;
            this.context = context;
            this.list = list;
            this.selectedList = selectList;
            VLog.i("gallery count:" + list.size());
            // One slot per list entry, indexed by page position.
            targets = new Target<?>[list.size()];
        }

        public List<String> getSelecteds() {
            return selectedList;
        }

        private Context context;
        private List<ImgBean> list;
        private JazzyViewPager mPager;
        private Target<?>[] targets;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            VLog.d("gallery instantiateItem...." + position);
            ImgBean bean = list.get(position);
            View view = inflater.inflate(R.layout.abs_gallery_item, null);


            ImageView v = (ImageView) view.findViewById(com.rey.material.R.id.image);
            // The returned target is stored so destroyItem or destroyTarget can clear this page's
            // request.
            targets[position] = ImageLoad.loadImgForList(context, bean.getImagePath(), v);

            container.addView(view);
            mPager.setObjectForPosition(view, position);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            VLog.i("gallery destroyItem::" + position);
            // Clears the pending or finished image request for a page leaving the pager's window,
            // releasing its image.
            if (targets != null && targets[position] != null) {
                targets[position].getRequest().clear();
            }
            try {
                // The page is looked up through the pager by position; any failure while removing
                // it is ignored.
                container.removeView(mPager.findViewFromObject(position));
            } catch (Exception e) {

            }
        }

        @Override
        public int getCount() {
            // If the list size no longer matches the target array, all current requests are
            // cleared and a fresh array of the new size is made, so positions stay in range.
            if (targets.length != list.size()) {
                destroyTarget();
                targets = new Target<?>[list.size()];
            }
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // JazzyViewPager may wrap each page in an OutlineContainer, so the page's first child
            // is compared with the object instantiateItem returned.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }

        /**
         * Clears every stored request and drops the array; called from onDestroy.
         */
        public void destroyTarget() {
            if (targets != null) {
                for (int i = 0; i < targets.length; i++) {
                    if (targets[i] != null) {
                        targets[i].getRequest().clear();
                    }
                }
                targets = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Image requests are cleared before the adapter is detached and the pages removed.
        adapter.destroyTarget();
        gallery.setAdapter(null);
        gallery.removeAllViews();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        setResultData();
        super.onBackPressed();
    }

    private void setResultData() {
        if (adapter != null) {
            VLog.i("GalleryActivity onDestroy.setResult...");
            Intent intent = new Intent();
            // Sends back the list the checkbox has been editing, since the adapter holds the same
            // list reference.
            intent.putExtra(PHOTO_SELED, ListUtils.toString(adapter.getSelecteds()));
            setResult(RESULT_CODE, intent);
        }
    }
}
