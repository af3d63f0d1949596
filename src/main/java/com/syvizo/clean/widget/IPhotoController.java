/*
 * Defines how a photo drag animation starts and a listener notified at its start and end. It also
 * defines MoveInfo, which carries a dragged photo's bean, view, geometry and direction.
 */
package com.syvizo.clean.widget;

import android.view.View;

import com.syvizo.clean.db.ImgBean;

/**
 * 照片拖动动画的控制器
 */
public interface IPhotoController {
    /**
     * action takes ACTION_MOVE or ACTION_COPY.
     */
    public void startMove(View target, IPhotoSource source, Object params, int action);

    /**
     * Fields in an interface are implicitly public static final.
     */
    static final int ACTION_MOVE = 0; // 移动
    static final int ACTION_COPY = 1; // 拷贝

    /**
     * 拖动动画执行完毕的监听器
     */
    static interface IMoveListener {
        public void onMoveStart(View target, IPhotoSource source, Object params, int action);

        public void onMoveEnd();
    }

    /**
     * 图片跟随拖动的信息类
     */
    static class MoveInfo {
        public static final int UP = 0; // 向上
        public static final int DOWN = 1; // 向下

        /**
         * Only the bean is set here; all geometry starts at 0 and view at null.
         */
        public MoveInfo(ImgBean data) {
            this.data = data;
        }

        ImgBean data;
        View view;
        /* 拖动图片的初始 xy位置和宽高 */
        int x, y, w, h;
        /* 拖动的终点图片的x,y 宽高 */
        int startX;
        int startY;
        int endX;
        int endY;
        int startW, startH, endW, endH;
        /** 移动方向 向上或向下 */
        int direct;

        @Override
        public String toString() {
            // Only x, y, w and h are printed, followed by a newline.
            StringBuffer sb = new StringBuffer();
            sb.append("x = " + x);
            sb.append(", y = " + y);
            sb.append(", w = " + w);
            sb.append(", h = " + h);
            sb.append("\n");
            return sb.toString();
        }
    }
}
