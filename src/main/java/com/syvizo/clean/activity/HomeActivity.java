/*
 * Drives the main screen of a photo-cleaning app. It starts a background scan through ScanCenter,
 * takes the scan's messages on similarHandler, and fills the similar and screenshot counts, sizes
 * and progress bars from TblImg. A left drawer leads to other screens. While the drawer is open
 * and the activity is resumed, strong accelerometer readings vibrate the phone and post to
 * handler, which toggles a hidden private-photo entry and stores in the "user" preferences that
 * the shake tip was seen. Animations and sensor listening start in onResume or on drawer open and
 * stop in onPause or on drawer close, so these calls must stay paired.
 */
package com.syvizo.clean.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvizo.clean.CleanApplication;
import com.syvizo.clean.activity.helper.SettingActivityHepler;
import com.syvizo.clean.common.ImageLoad;
import com.syvizo.clean.common.ScanCenter;
import com.syvizo.clean.common.TD;
import com.syvizo.clean.common.VLog;
import com.syvizo.clean.common.XLog;
import com.syvizo.clean.common.bean.NumBean;
import com.syvizo.clean.common.utils.PX;
import com.syvizo.clean.db.ImgBean;
import com.syvizo.clean.db.SimilarBean;
import com.syvizo.clean.db.TblImg;
import com.syvizo.clean.view.AdViewWindow;
import com.syvizo.clean.view.CActionBar;
import com.syvizo.clean.view.WaveHelper;
import com.syvizo.clean.view.WaveView;
import com.umeng.analytics.MobclickAgent;
import com.xc.pic.international.R;

import java.util.List;

/**
 * Serves as the click listener for the tap button, both summary rows and the drawer entries;
 * onClick routes each click by view id.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private CActionBar cActionBar;

    private TextView tvTotalPhoto;

    private Button btnTap;
    private TextView tvSimilarCount;
    private TextView tvSimilarSize;

    private TextView tvScreenShotCount;
    private TextView tvScreenShotSize;

    private ProgressBar pbSimilar;
    private ProgressBar pbScreenShot;

    private ImageView ivCover;
    private ImageView ivMinPhoto;

    private DrawerLayout drawerLayout;
    private RelativeLayout leftDraw;
    private View btnPrivate;
    private View btnPrivateTip;

    private WaveHelper waveHelper;
    private WaveView waveView;

    private SensorManager sensorManager;

    private Vibrator vibrator;

    /**
     * Holds the "is_first" preference, defaulting to true, as read by the last updateLeftPri call;
     * true means the shake tip row is still shown.
     */
    private boolean isFirst;


    /**
     * Stays null until the drawer first opens, and is replaced with a new animator on each open;
     * onPause pauses it and onResume resumes it.
     */
    private ObjectAnimator eyeAnimator;
    /**
     * A new rotation animator is built on every onResume and cancelled in onPause.
     */
    private ObjectAnimator animator;
    private ImageView ivEyes;

    private AdViewWindow mAdWindow;
    private boolean isAdShowed=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_home);
        cActionBar = (CActionBar) findViewById(R.id.actionbar);
        // The menu icon toggles the left drawer, closing it if it is open and opening it
        // otherwise.
        cActionBar.initActionBar(R.drawable.home_btn_menu, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(drawerLayout.isDrawerOpen(leftDraw)){
                    drawerLayout.closeDrawers();
                }else{
                    drawerLayout.openDrawer(leftDraw);
                }
            }
        }, getString(R.string.photo_clean), 0, null, null);

        btnTap = (Button) findViewById(R.id.btn_tap);
        btnTap.setOnClickListener(this);

        tvTotalPhoto = (TextView) findViewById(R.id.tv_desc);

        tvSimilarCount = (TextView) findViewById(R.id.tv_similar_count);
        tvSimilarSize = (TextView) findViewById(R.id.tv_similar_release);

        tvScreenShotCount = (TextView) findViewById(R.id.tv_screenshot_count);
        tvScreenShotSize = (TextView) findViewById(R.id.tv_screenshot_release);

        pbSimilar = (ProgressBar) findViewById(R.id.pb_similar);
        pbScreenShot = (ProgressBar) findViewById(R.id.pb_screenshot);

        ivCover = (ImageView) findViewById(R.id.iv_cover);
        ivMinPhoto = (ImageView) findViewById(R.id.iv_icon_photo);

        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        leftDraw = (RelativeLayout)findViewById(R.id.left_drawer);
        btnPrivate = findViewById(R.id.ll_private);
        btnPrivateTip = findViewById(R.id.ll_private_tip);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                onDrawOpened();
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                onDrawClosed();
            }
            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // Shows zero counts and sizes until the scan or onResume supplies real values from TblImg.
        tvTotalPhoto.setText(getString(R.string.home_mid_desc, 0));

        tvSimilarCount.setText(getString(R.string.count_photos, 0));
        tvScreenShotCount.setText(getString(R.string.count_photos, 0));

        tvSimilarSize.setText(getString(R.string.release_size,0));
        findViewById(R.id.ry_similar_texts).setOnClickListener(this);

        tvScreenShotSize.setText(getString(R.string.release_size,0));
        findViewById(R.id.ry_screenshot_texts).setOnClickListener(this);

        initLeftDraw();
        // The scan runs off the main thread; its progress comes back through similarHandler, which
        // runs on the main looper, so the UI updates there are allowed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // tag this scan so that messages from older scans are ignored
                ScanCenter.scanSimilar(HomeActivity.this, similarHandler, handlertime = (int) (System.currentTimeMillis() % DateUtils.DAY_IN_MILLIS));
            }
        }).start();


        waveView = (WaveView)findViewById(R.id.waveview);
        waveView.setShapeType(WaveView.ShapeType.SQUARE);
        waveHelper = new WaveHelper(waveView);

        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        ivEyes = (ImageView)findViewById(R.id.iv_eyes);

        updateLeftPri();

        requestNewInterstitial();
        mAdWindow = new AdViewWindow(this);
        // Every dismissal of the popup calls refresh on the window.
        mAdWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mAdWindow.refresh();
            }
        });
        // Tapping the action bar title toggles the popup, showing it centred over content_frame.
        cActionBar.getTvTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAdWindow.isShowing()){
                    mAdWindow.dismiss();
                }else{
                    mAdWindow.showAtLocation((View) findViewById(R.id.content_frame), Gravity.CENTER, 0, 0);
                }
            }
        });
        CleanApplication.getInstance().cleanExpiredData();
    }


    /**
     * A count of 0 shows the end-of-cleaning text instead of the count; other counts are passed
     * into the format string as text.
     */
    private void updateTotalTip(int totalNum){
        if(totalNum==0){
            tvTotalPhoto.setText(getString(R.string.tip_clean_end));
        }else {
            tvTotalPhoto.setText(getString(R.string.home_mid_desc, totalNum + ""));
        }
    }

    private void requestNewInterstitial() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void updateLeftPri(){
        SharedPreferences sharedPreferences = getSharedPreferences("user",
                Context.MODE_PRIVATE);
        isFirst = sharedPreferences.getBoolean("is_first", true);
        // Both branches hide btnPrivate, so the private entry shows only after a shake toggles it,
        // and the next drawer open or close hides it again.
        if(isFirst){
            btnPrivate.setVisibility(View.GONE);
            btnPrivateTip.setVisibility(View.VISIBLE);
        }else{
            btnPrivate.setVisibility(View.GONE);
            btnPrivateTip.setVisibility(View.GONE);
        }
    }

    /**
     * The accelerometer is only listened to while the drawer is open and the screen is resumed;
     * onPause stops the listening and the eyes, onResume starts them again. onDrawClosed cancels
     * eyeAnimator and unregisters the listener, so it relies on this method having run first.
     */
    private void onDrawOpened(){
        TD.onEvent(this, "首页-侧边栏");
        updateLeftPri();
        // Moves the eyes 4 dp to the left and back over one second, restarting without end until
        // it is paused or cancelled.
        eyeAnimator=  ObjectAnimator.ofFloat(ivEyes, "translationX", 0f, -PX.dp2px(4, getApplicationContext()),0f);
        eyeAnimator.setRepeatMode(ObjectAnimator.RESTART);
        eyeAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        eyeAnimator.setDuration(1000);
        eyeAnimator.setInterpolator(new DecelerateInterpolator());
        eyeAnimator.start();
        VLog.d("onDrawOpened sensorManager="+sensorManager);
        // Accelerometer readings reach sensorEventListener only from here or from onResume.
        if(sensorManager!=null) {
            sensorManager.registerListener(sensorEventListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void onDrawClosed(){
        updateLeftPri();
        // Cancels the animator made by the matching drawer-open call; a new one is built on the
        // next open.
        eyeAnimator.cancel();
        if(sensorManager!=null){
            sensorManager.unregisterListener(sensorEventListener);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);          //统计时长

        // Uses the first image of class 0 as the cover; an empty list leaves the cover as it was.
        List<ImgBean> imglist = TblImg.getImgs4Clazz(0);
        if (imglist.size() > 0) {
            ImageLoad.loadImg(HomeActivity.this, "file://" + imglist.get(0).getImagePath(), ImageView.ScaleType.CENTER_CROP, ivCover);
        }

        // The tip counts the class 0 images, so an empty list shows the end-of-cleaning text.
        updateTotalTip(imglist.size());

        waveHelper.start();

        // The icon swings 10 degrees each way and back once a second, repeating until onPause.
        animator = ObjectAnimator.ofFloat(ivMinPhoto, "rotation", 0f, -10f,0f,10f,0f);
        animator.setDuration(1000);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        // The drawer may still be open from before the pause: listen to shakes again.
        if (sensorManager != null && drawerLayout.isDrawerOpen(leftDraw)) {
            sensorManager.registerListener(sensorEventListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (eyeAnimator != null) {
            eyeAnimator.resume();
        }

        updateProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
        // Stops the rotation started in onResume, so that animations do not stack up across pause
        // and resume cycles.
        ivMinPhoto.clearAnimation();
        animator.cancel();
        waveHelper.cancel();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
        if (eyeAnimator != null) {
            eyeAnimator.pause();
        }
    }

    /**
     * Both bars use the total photo count as their maximum, and their progress is the number of
     * similar items or screenshots. For example, 40 similar items out of 200 photos fill a fifth
     * of the bar.
     */
    private void updateProgress(){
        pbSimilar.setMax(TblImg.getNums().getTotalNum());
        pbScreenShot.setMax(TblImg.getNums().getTotalNum());

        tvSimilarCount.setText(getString(R.string.count_photos, TblImg.getAllSimilar().size()));
        long similarSize = 0;
        for (SimilarBean bean : TblImg.getAllSimilar()) {
            similarSize += bean.getSize();
        }
        // Converts bytes to megabytes rounded to two decimals. For example, 1,572,864 bytes gives
        // 150 after scaling by 100 and dividing by 1024 twice, then 1.5.
        tvSimilarSize.setText(getString(R.string.release_size, "" + (float) Math.round(similarSize * 100f / 1024 / 1024) / 100));
        pbSimilar.setProgress(TblImg.getAllSimilar().size());

        tvScreenShotCount.setText(getString(R.string.count_photos, TblImg.getImgs4Type("screenshot").size()));
        long screenshotSize = 0;
        for (ImgBean bean : TblImg.getImgs4Type("screenshot")) {
            screenshotSize += bean.getSize();
        }
        tvScreenShotSize.setText(getString(R.string.release_size, "" + (float) Math.round(screenshotSize * 100f / 1024 / 1024) / 100));
        pbScreenShot.setProgress(TblImg.getImgs4Type("screenshot").size());

    }

    private void initLeftDraw(){
        findViewById(R.id.ll_category).setOnClickListener(this);
        findViewById(R.id.ll_private).setOnClickListener(this);
        findViewById(R.id.ll_recycle_bin).setOnClickListener(this);
        findViewById(R.id.tv_rate).setVisibility(View.GONE);

        // Pushes the About entry 80 dp down and 25 dp in from the left, in place of the hidden
        // rate entry above it.
        findViewById(R.id.tv_about).setPadding(PX.dp2px(25,context),PX.dp2px(80,context),0,0);
        findViewById(R.id.tv_about).setOnClickListener(this);
    }

    /**
     * Registered only while the drawer is open and the activity is resumed, so shakes in any other
     * state are not reported.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            int sensorType = sensorEvent.sensor.getType();
            if(sensorType==Sensor.TYPE_ACCELEROMETER){
                float[] values = sensorEvent.values;
                float x = values[0]; // x轴方向的重力加速度，向右为正
                float y = values[1]; // y轴方向的重力加速度，向前为正
                float z = values[2]; // z轴方向的重力加速度，向上为正
                XLog.i("x轴方向的重力加速度" + x +  "；y轴方向的重力加速度" + y +  "；z轴方向的重力加速度" + z);
                VLog.d("SensorEventListener", " onSensorChanged x %f y %f z %f" ,x,y,z);

                // The limit is in m/s² per axis. A device at rest reads about 9.8 on the axis
                // facing gravity, so only a sharp movement goes past 17.
                int shakeThreshold = 17;
                if (Math.abs(x) > shakeThreshold || Math.abs(y) > shakeThreshold || Math.abs(z) > shakeThreshold) {
                    // Every reading over the limit vibrates for 200 ms and posts a message; the
                    // one-second debounce is applied later, in handler.
                    vibrator.vibrate(200);
                    Message msg = new Message();
                    msg.what = SENSOR_SHAKE;
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
            VLog.d("SensorEventListener onAccuracyChanged");
        }
    };

    /**
     * The time of the last shake that handler accepted; 0 lets the first shake through.
     */
    private long lastShakeTime=0;
    private static final int SENSOR_SHAKE = -1010;
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SENSOR_SHAKE:
                    // Shakes less than a second after the last accepted one are dropped. For
                    // example, if a shake is accepted at 5000 ms, one at 5600 ms is ignored and
                    // one at 6000 ms is accepted.
                    if( System.currentTimeMillis() - lastShakeTime >= 1000) {
                        lastShakeTime = System.currentTimeMillis();
                        if(btnPrivate.getVisibility()== View.VISIBLE) {
                            btnPrivate.setVisibility(View.GONE);
                        }else{
                            btnPrivate.setVisibility(View.VISIBLE);
                            TD.onEvent(context,"侧边栏-摇一摇");
                        }
                        // The first accepted shake hides the tip and stores "is_first" as false,
                        // so later updateLeftPri calls keep the tip hidden.
                        if(btnPrivateTip.getVisibility()== View.VISIBLE) {
                            btnPrivateTip.setVisibility(View.GONE);
                            SharedPreferences sharedPreferences = getSharedPreferences("user",
                                    Context.MODE_PRIVATE);
                            sharedPreferences.edit().putBoolean("is_first",false).commit();
                        }
                    }
                    break;

            }
        }
    };


    /**
     * Stays 0 until the scan thread assigns it milliseconds since UTC midnight, which run from 0
     * to 86,399,999 and fit in an int.
     */
    private int handlertime=0;
     final Handler similarHandler = new Handler(){
        boolean hasNewData = false;
        @Override
        public void handleMessage(Message msg) {
            // Drops any message whose arg1 does not match the tag of the current scan, so results
            // from an older scan never touch the views.
            if(msg.arg1 == handlertime) {
                switch (msg.what) {
                   case -1:
                       // The total comes as decimal text in obj and resets the maximum of both
                       // bars before any progress arrives.
                       int total = Integer.parseInt(msg.obj.toString());
                       pbScreenShot.setMax(total);
                       pbSimilar.setMax(total);
                       break;
                   case 1:
                       hasNewData = true;
                       int msgid = Integer.parseInt(msg.obj.toString());
                         break;
                   case 2:
                       updateProgress();
                       break;
                   case 9:
                       hasNewData = false;
                       // Reads the counts back from TblImg and shows the number of photos not yet
                       // cleaned, then refreshes both summary rows.
                       NumBean numBean = TblImg.getNums();
                       updateTotalTip(numBean.getNotCleanNum());
                       updateProgress();
                       break;
                   case 11:
                       hasNewData = false;
                       break;
               }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Every branch logs an event through TD before acting, and the drawer entries close the
        // drawer before starting the next screen.
        switch (v.getId()){
            case R.id.btn_tap:
                TD.onEvent(context,"首页-筛选入口");
                startActivity(new Intent(this, FilterCoreActivity.class));
                break;
            case R.id.ry_similar_texts:
                TD.onEvent(context,"首页-相似照片");
                startActivity(new Intent(this, SimilarActivity.class));
                break;
            case R.id.ry_screenshot_texts:
                TD.onEvent(context,"首页-截图照片");
                Intent screenshotIntent = new Intent(context, ClassifyDetailActivity.class);
                // ClassifyDetailActivity is opened with ext_type 1 here and with ext_type 3 for
                // the recycle bin entry below.
                screenshotIntent.putExtra("ext_type", 1);
                context.startActivity(screenshotIntent);
                break;
            case R.id.ll_category:
                TD.onEvent(context,"侧边栏-相册分类");
                drawerLayout.closeDrawers();
                Intent i = new Intent(this,ClassifyActivity.class);
                startActivity(i);
                break;
            case R.id.ll_private:
                //进入私密照片
                TD.onEvent(context,"侧边栏-私密照片");
                drawerLayout.closeDrawers();
                Intent privateIntent = new Intent(context, PriPwdActivity.class);
                context.startActivity(privateIntent);
                break;
            case R.id.ll_recycle_bin:
                TD.onEvent(context,"侧边栏-回收站");
                drawerLayout.closeDrawers();
                Intent intent = new Intent(context, ClassifyDetailActivity.class);
                intent.putExtra("ext_type", 3);
                context.startActivity(intent);
                break;
            case R.id.tv_rate:
                TD.onEvent(context,"侧边栏-评分");
                drawerLayout.closeDrawers();
                SettingActivityHepler.openAppRating(this);
                break;
            case R.id.tv_about:
                TD.onEvent(context,"侧边栏-关于我们");
                drawerLayout.closeDrawers();
                startActivity(new Intent(context,AboutActivity.class));
                break;
        }
    }

}
