/*
 * Base for every activity here. onCreate reads the orientation from Config, loads the theme's open
 * and close transition animation ids, and pushes the activity onto ActivityStack; onDestroy pops
 * it again, so the stack tracks live activities. onResume calls PowerSparer.release and
 * onUserLeaveHint calls PowerSparer.checkSpareable. The back key is routed to onBackPressed, and
 * finish plays the theme's close transition. toastOrExit implements press-twice-to-exit, with a
 * static timestamp shared by all instances.
 */
package com.syvizo.clean.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.syvizo.clean.CleanApplication;
import com.syvizo.clean.common.ActivityStack;
import com.syvizo.clean.common.Config;
import com.syvizo.clean.common.PowerSparer;
import com.xc.pic.international.R;

/**
 * 所有　Activity的基类
 */
public abstract class AbsActivity extends FragmentActivity {
    /**
     * Set from Config in onCreate; subclasses read or replace it through the accessors, and
     * nothing in this class applies it to the window.
     */
    private int mOrientation;
    /**
     * Activity跳转动画,有打开和关闭
     */
    protected int activityOpenEnterAnimation;
    protected int activityOpenExitAnimation;
    protected int activityCloseEnterAnimation;
    protected int activityCloseExitAnimation;

    protected int getOrientation() {
        return mOrientation;
    }

    protected void setOrientation(int mOrientation) {
        this.mOrientation = mOrientation;
    }

    /**
     * The view argument only decides whether anything happens; the keyboard is hidden using the
     * decor view's window token, so it goes away whichever field in this window has focus.
     */
    public void hideKeyBoard(Context ctx, View etFromContent) {
        if (etFromContent != null) {
            final InputMethodManager imm = (InputMethodManager) ctx
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }

    /**
     * Looked up lazily on the first call to hideKeyBoard() and reused afterwards.
     */
    private InputMethodManager imm;

    /**
     * <p>Description:隐藏输入法</p>
     */
    protected final void hideKeyBoard() {
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        View view = getCurrentFocus();
        // 只有当 imm.isActive() 返回true时才隐藏当前焦点视图窗口的软键盘
        if (view != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * <p>Description:显示输入法</p>
     */
    protected final void showKeyBoard(View txtView) {
        // 显示软件盘
        InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        // Falls back to the focused view when no view is passed; if neither exists, nothing is
        // shown. Focus is requested first so the keyboard attaches to that view.
        View view = txtView;
        if (view == null) {
            view = getCurrentFocus();
        }
        if (view != null) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);// 显示输入框
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so a subclass that sets its content after calling super
        // already has the orientation, the animation ids and its stack entry.
        mOrientation = Config.getOrientation();
        initAnim();
        ActivityStack.push(this);
    }

    private void initAnim() {
        // 获取系统的Activity跳转动画id
        final TypedArray windowStyle = getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowAnimationStyle});
        // Resource id of the theme's windowAnimationStyle, 0 when the attribute is missing. The
        // indexes passed to getResourceId below follow the order of the attribute array, so
        // reordering that array means changing the indexes too. Each TypedArray is recycled once
        // its values are read.
        final int windowAnimationStyleResId = windowStyle.getResourceId(0, 0);
        windowStyle.recycle();

        final TypedArray windowAnimationStyle = getTheme()
                .obtainStyledAttributes(windowAnimationStyleResId, new int[]{
                        android.R.attr.activityCloseEnterAnimation, //0
                        android.R.attr.activityCloseExitAnimation,  //1
                        android.R.attr.activityOpenEnterAnimation,  //2
                        android.R.attr.activityOpenExitAnimation,   //3
                });

        // Get the resource IDs from the array.
        activityCloseEnterAnimation = windowAnimationStyle
                .getResourceId(0, 0);
        activityCloseExitAnimation = windowAnimationStyle
                .getResourceId(1, 0);
        activityOpenEnterAnimation = windowAnimationStyle
                .getResourceId(2, 0);
        activityOpenExitAnimation = windowAnimationStyle
                .getResourceId(3, 0);
        windowAnimationStyle.recycle();
    }


    @Override
    protected void onResume() {
        super.onResume();
        PowerSparer.release();
    }

    @Override
    protected void onDestroy() {
        // Popped before super.onDestroy, so ActivityStack stops listing this activity as soon as
        // its destruction begins.
        ActivityStack.pop(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        PowerSparer.checkSpareable();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Static, so the two-second window spans activities: a press in one activity and a second
     * press in another still exits.
     */
    private static long lastExitToastTime;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While finishing, the menu item is not added but true is still returned.
        if (isFinishing())
            return true;
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown, even though onCreateOptionsMenu
        // adds an item.
        return false;
    }

    final void toastOrExit() {
        long now = SystemClock.uptimeMillis();
        // 两秒内再次触发则退出应用
        if (now - lastExitToastTime > 2000) {
            lastExitToastTime = now;
            Toast.makeText(this, R.string.tip_double_exit_app, Toast.LENGTH_SHORT)
                    .show();
        } else {
            CleanApplication.getInstance().exitApp();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and passed to onBackPressed, so subclasses change back
        // behaviour by overriding onBackPressed; the default key handling never runs for back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // 设置内部activity跳转动画
        overridePendingTransition(activityCloseEnterAnimation,
                activityCloseExitAnimation);
    }
}
