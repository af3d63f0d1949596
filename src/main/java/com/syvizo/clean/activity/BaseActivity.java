/*
 * Adds shared behaviour for activities that are not built on fragments. A static MConfig records
 * the first scaledDensity it sees and writes that value divided by the current font scale back
 * into DisplayMetrics, before AbsActivity.onCreate and again on each configuration change.
 * onBackPressed(String) logs the page through VLUmeng, then finishes or falls back to toastOrExit
 * depending on how many activities ActivityStack holds. The class also reads a purchase flag from
 * preferences and holds bitmap helpers, including a centre-crop to a square.
 */
package com.syvizo.clean.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import com.syvizo.clean.common.ActivityStack;
import com.syvizo.clean.common.PixValue;
import com.syvizo.clean.common.VLUmeng;
import com.syvizo.clean.common.VLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有非基于Fragment的Activity的基类
 */
public abstract class BaseActivity extends AbsActivity {
    /**
     * Static, so the base scaledDensity is captured once, by the first activity created, and
     * reused by every later one.
     */
    public final static MConfig CONFIG = new MConfig();
    /**
     * Set to this in onCreate before anything else, so CONFIG.adjust and the later handlers can
     * use it.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        // Runs before super.onCreate, so DisplayMetrics are already changed when subclasses
        // inflate their layouts.
        CONFIG.adjust(context);
        //可以根据当前的配置设置scaledDensity,跟fontScale的值(默认1)有关
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CONFIG.adjust4Config(context, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 统计当前页面后返回,只剩一个页面时提示再点一次退出
     *
     * @param currentPage 当前页面名称
     */
    public final void onBackPressed(String currentPage) {
        //统计
        Map<String, String> map = new HashMap<String, String>();
        map.put("当前页面", currentPage);
        VLUmeng.onActionEvent(context, "page_back", map);

        // With two or more tracked activities this one just finishes. When it is the only one, the
        // first press shows the toast and a second press within two seconds exits the app.
        List<AbsActivity> lists = ActivityStack.getActivityList();
        if (lists.size() > 1)
            finish();
        else toastOrExit();
    }

    /**
     * 判断是否解锁购买去除广告
     */
    protected boolean isUpgradeByPay() {
        // Reads "isPayed" from the private "noad_pay_info" preferences, which gives false when it
        // was never written.
        boolean isPayed = getSharedPreferences("noad_pay_info",
                Context.MODE_PRIVATE).getBoolean("isPayed", false);
        VLog.d("TAG", "Loaded data: isPayed = " + isPayed);
        return isPayed;
    }

    private Bitmap mergeThumbnailBitmap(Bitmap bmp1, Bitmap bmp2, Bitmap bmp3,
                                        Bitmap bmp4) {
        // A 512x512 RGB_565 canvas on white, with the four bitmaps placed as a 2x2 grid of
        // 256-pixel cells: top-left, top-right, bottom-left, bottom-right. A bitmap larger than
        // 256 runs into the cells beside it.
        Bitmap bmRet = Bitmap.createBitmap(256 * 2, 256 * 2, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmRet);
        Paint paint = new Paint();
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmp1, 0, 0, null);
        canvas.drawBitmap(bmp2, 256, 0, null);
        canvas.drawBitmap(bmp3, 0, 256, null);
        canvas.drawBitmap(bmp4, 256, 256, null);
        return bmRet;
    }

    private Bitmap getBitmap(String path) {
        Bitmap srcBit = BitmapFactory.decodeFile(path);
        // Decodes the file, crops it to a 128 square, then draws it onto a 128x128 tile. The white
        // stroke is centred on the tile's edge, so about half its 10dp width shows inside the
        // tile.
        srcBit = centerSquareScaleBitmap(srcBit, 128);        //变成128*128
        Bitmap bmRet = Bitmap.createBitmap(128, 128, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmRet);
        canvas.drawBitmap(srcBit, 0, 0, null);
        Paint border = new Paint();
        border.setStyle(Paint.Style.STROKE);
        border.setAntiAlias(true);
        border.setColor(Color.WHITE);
        border.setStrokeWidth(PixValue.dip.valueOf(10));
        canvas.drawRect(0, 0, 128, 128, border);
        return bmRet;
    }

    /**
     * 根据原图和边长绘制居中的截图。
     *
     * @param bitmap       原图
     * @param edgeLength   希望得到的正方形部分的边长
     * @return 缩放截取正中部分后的位图。
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        // Returns null for a null bitmap or a non-positive edge length.
        if (null == bitmap || edgeLength <= 0) {
            return null;
        }
        Bitmap result = bitmap;
        int widthOrg = bitmap.getWidth();
        int heightOrg = bitmap.getHeight();
        // Scales only when both sides exceed edgeLength. Otherwise the input bitmap itself is
        // returned unchanged, and it may not be square.
        if (widthOrg > edgeLength && heightOrg > edgeLength) {
            // Example: 800x600 with edge 128 gives longerEdge 128*800/600 = 170 by integer
            // division, a scaled size of 170x128, and a crop starting at x=(170-128)/2=21, y=0,
            // which yields 128x128.
            int longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math
                    .min(widthOrg, heightOrg);
            int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
            int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
            Bitmap scaledBitmap = null;
            result = null;
            try {
                scaledBitmap = Bitmap
                        .createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            } catch (Exception e) {
                // result was cleared above, so a scaling failure returns null.
                return result;
            }
            int xTopLeft = (scaledWidth - edgeLength) / 2;
            int yTopLeft = (scaledHeight - edgeLength) / 2;
            try {
                result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft,
                        edgeLength, edgeLength);
                // Recycles only the intermediate scaled bitmap; the input bitmap is left alone.
                scaledBitmap.recycle();
            } catch (Exception e) {
                return null;
            }
        }
        return result;
    }

    public static class MConfig {
        /**
         * scaledDensity is 0 until the first capture; adjScaledDensity is the value last written
         * into DisplayMetrics.
         */
        private float scaledDensity = 0;
        private float adjScaledDensity = 0;

        public final float getScaledDensity() {
            return adjScaledDensity;
        }

        /**
         * Does nothing until adjust has captured a positive density, and writes only when the
         * result changes. Example: base 3.0 with fontScale 1.5 gives 2.0.
         */
        void adjust4Config(Context context, Configuration config) {
            if (scaledDensity <= 0) {
                return;
            }
            try {
                float newSd = scaledDensity / config.fontScale;
                if (newSd != adjScaledDensity) {
                    adjScaledDensity = newSd;
                    context.getResources().getDisplayMetrics().scaledDensity = adjScaledDensity;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void adjust(Context context) {
            if (scaledDensity == 0) {
                scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
            }
            if (scaledDensity <= 0) {
                return;
            }
            try {
                Configuration config = context.getResources().getConfiguration();
                float sd = scaledDensity / config.fontScale;
                // With fontScale 1 the ratio equals the base, so only the stored value is updated
                // and DisplayMetrics are left untouched. Otherwise the base divided by fontScale
                // is written when it differs from the last written value.
                if (scaledDensity == sd) {
                    adjScaledDensity = scaledDensity;
                } else {
                    if (sd != adjScaledDensity) {
                        adjScaledDensity = sd;
                        context.getResources().getDisplayMetrics().scaledDensity = adjScaledDensity;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
