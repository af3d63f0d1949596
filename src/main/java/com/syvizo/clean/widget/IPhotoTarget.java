package com.syvizo.clean.widget;

import android.graphics.Rect;
import android.view.View;

/**
 * 张片拖动功能的被动方
 */
public interface IPhotoTarget {
    /**
     * 判断放置的view是否可以放到这个里面
     *
     * @param dragLayout 当前拖动的布局
     */
    boolean acceptDrop(IPhotoSource dragLayout, Object data);

    /**
     * 表示当前控件在拖动过程中由 不可以被放置,变成了可以被放置状态
     */
    boolean onMoveStart();

    /**
     * 
     * 移动完成回调 
     */
    boolean onMoveDone(IPhotoSource source, Object data);

    /**
     * 获取当前容器在父布局中的位置 
     */
    boolean getPositonInTarget(View view, Rect outRect);
}
