/*
 * Hosts the photo filter screen: PhotoRootView receives this activity, and PhotoViewContent
 * reports movement through IRemoveListener callbacks that do nothing here. Constants.isChangeData
 * is cleared in onCreate, and onResume refreshes the content only when something has set it since.
 * Back goes straight to finish, which releases the content view, has the root view save its
 * operation data, then finishes.
 */
package com.syvizo.clean.activity;

import android.os.Bundle;

import com.syvizo.clean.common.Constants;
import com.syvizo.clean.common.Sharedp;
import com.syvizo.clean.common.VLog;
import com.syvizo.clean.common.bean.MoveBean;
import com.syvizo.clean.widget.PhotoRootView;
import com.syvizo.clean.widget.PhotoViewContent;
import com.xc.pic.international.R;

public class FilterCoreActivity extends DeleteActivity implements PhotoViewContent.IRemoveListener {
    private final static String GUIDE_KEY_MAIN = "filterguideshowed";
    boolean isShowedGuideView = false;
    private PhotoViewContent contentView;
    private PhotoRootView rootView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_filter);
        rootView = (PhotoRootView) findViewById(R.id.photo_root_view);
        rootView.setActivity(this);
        // Read from default preferences and stored; nothing else in this class reads it.
        isShowedGuideView = Sharedp.getDefault(this).getBoolean(GUIDE_KEY_MAIN, false);
        // Cleared so that onResume refreshes only after something sets the shared flag again.
        Constants.isChangeData = false;
        contentView = (PhotoViewContent) findViewById(R.id.content);
        contentView.setRemoveListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Constants.isChangeData) {
            reloadData();
            if(contentView != null)
                contentView.setRemoveListener(this);
        }
    }
    private void reloadData() {
        VLog.d("FilterCoreActivity reloadData..");
        contentView.refresh();
    }

    private void clearData() {
        // A second finish before destroy finds the content already released.
        if (contentView == null) return;
        contentView.onDestroy();
        contentView = null;
    }

    @Override
    public synchronized void to(int currentIndex) { //左移动中
    }

    @Override
    public synchronized void come(int currentIndex) { //右移动中

    }

    @Override
    public void current(MoveBean bean, int currentIndex) { //当前展现

    }

    @Override
    public void cleanEnd() {

    }
    @Override
    public void onBackPressed() {
        // Skips BaseActivity's page logging and double-press exit, so back always closes this
        // screen.
        finish();
    }
    @Override
    public void finish() {
        clearData();
        // Runs on every finish call, even when clearData returned early because the content view
        // was already released.
        rootView.saveOperateData();
        super.finish();
    }
}
