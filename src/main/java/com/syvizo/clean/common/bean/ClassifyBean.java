/*
 * Mutable holder for one classification item: its image list, view, color, mode flag and a
 * rectangle given by left, top, right and bottom. The size and centre getters derive everything
 * from that rectangle. allColors offers a fixed ten-entry palette parsed once when the class
 * loads.
 */
package com.syvizo.clean.common.bean;

import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.syvizo.clean.db.ImgBean;

import java.util.ArrayList;
import java.util.List;

public class ClassifyBean {
    public int pivotX;
    public int pivotY;
    public int id;
    public float overlapPercent;
    public int r;
    public String name;
    public List<ImgBean> imgBeanList = new ArrayList<>();
    public View view;
    public int color;
    public boolean isAddMode = false;
    public String path;
    public int position;
    public int left;
    public int right;
    public int top;
    public int bottom;
    /**
     * Logs the four edges, then multiplies width by height; the result is negative if exactly one
     * span is inverted, and it can overflow int for very large spans.
     */
    public int getArea(){
        Log.i("==","ClassifyBean left:"+left);
        Log.i("==","ClassifyBean right:"+right);
        Log.i("==","ClassifyBean top:"+top);
        Log.i("==","ClassifyBean bottom:"+bottom);
        return (right-left)*(bottom-top);
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    /**
     * The centre uses integer division, e.g. left 10 and right 15 give width 5, half 2, so 12;
     * getPrivotY does the same vertically.
     */
    public int getPrivotX(){
        return left+ getWidth()/2;
    }

    public int getPrivotY(){
        return top+ getHeight()/2;
    }

    static int color1 = Color.parseColor("#59a0d5");
    static int color2 = Color.parseColor("#ff6383");
    static int color3 = Color.parseColor("#ff6463");
    static int color4 = Color.parseColor("#63ff88");
    static int color5 = Color.parseColor("#aec4ab");
    static int color6 = Color.parseColor("#d7a7ef");
    static int color7 = Color.parseColor("#f9ea88");
    static int color8 = Color.parseColor("#5ae6d8");
    static int color9 = Color.parseColor("#eee28f");
    static int color10 = Color.parseColor("#7b7b7b");

    /**
     * Indexes run 0 to 9, so callers picking a color by position must keep the index in that
     * range.
     */
    public static int[] allColors = {color1,color2,color3,color4,color5,color6,color7,color8,color9,color10};
}
