/*
 * Builds one photo tile: a RelativeLayout that inflates layout_cphoto into itself and shows three
 * things: the image, a date label from the bean's image time, and a state area that callers reach
 * through the getters. newInstance constructs the tile, then sizes and centers it to fit a parent
 * while keeping the photo's aspect ratio. It also tags the tile with the bean and starts loading
 * the image file.
 */
package com.syvizo.clean.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvizo.clean.common.ImageLoad;
import com.syvizo.clean.common.VLog;
import com.syvizo.clean.common.XLog;
import com.syvizo.clean.common.utils.DateUtils;
import com.syvizo.clean.db.ImgBean;
import com.xc.pic.international.R;

import java.util.Date;

/**
 * 每个的照片的布局<br/>
 * <br/>
 */
public class CPhotoLayout extends RelativeLayout {

    private Context mContext;
    /**
     * 用来显示照片的控件
     */
    private ImageView ivPhoto;
    private TextView tvLable;
    private RelativeLayout ryState;
    private TextView tvState;

    /**
     * 当前照片对应的bean对象
     */
    private ImgBean imgBean;

    /**
     * The bean is assigned before init because init reads its image time for the label.
     */
    public CPhotoLayout(Context context, ImgBean bean) {
        super(context);
        mContext = context;
        imgBean = bean;
        init();
    }

    /**
     * 初始化控件
     */
    private void init() {
        VLog.d("CPhotoLayout  init");
        View root = LayoutInflater.from(mContext).inflate(
                R.layout.layout_cphoto, this, true);

        ivPhoto = (ImageView) root.findViewById(R.id.iv_content);
        tvLable = (TextView) root.findViewById(R.id.tv_label);
        ryState = (RelativeLayout) root.findViewById(R.id.ry_state);
        tvState = (TextView) root.findViewById(R.id.tv_state);

        VLog.i("==imgBean.getImageTime()-->" + imgBean.getImageTime());
        // The image time is read as epoch milliseconds by new Date(long).
        String date = DateUtils.convertDate2String(new Date(imgBean.getImageTime()), DateUtils.DEFAULT_DATE_FORMAT);
        tvLable.setText(date);

    }

    public ImgBean getImgBean() {
        VLog.d("CPhotoLayout  getImgBean");
        return imgBean;
    }

    public void setImgBean(ImgBean imgBean) {
        VLog.d("CPhotoLayout  setImgBean");
        // Only the field changes; the label and image set at construction stay as they were.
        this.imgBean = imgBean;
    }

    public RelativeLayout getRyState() {
        return ryState;
    }

    public TextView getTvState() {
        return tvState;
    }

    public ImageView getIvPhoto() {
        return ivPhoto;
    }

    public TextView getTvLable() {
        return tvLable;
    }

    /**
     * 创建实例, 根据图片的高宽怎么适配目标容器
     *
     * @param context 上下文
     * @param bean    图片对应的bean对象
     * @param parent  图片的控件要放在的控件
     * @return 创建的照片布局
     */
    public static CPhotoLayout newInstance(Context context, ImgBean bean,
                                           View parent) {
        VLog.d("CPhotoLayout  newInstance");
        // The tile takes the smaller fit ratio so neither side overflows. For example, a 1080x1920
        // parent and a 4000x3000 photo give scaleX 0.27 and scaleY 0.64, so s is 0.27 and the tile
        // is 1080x810. The parent must already be laid out, because getWidth and getHeight return
        // 0 before layout.
        CPhotoLayout mCPhotoLayout = new CPhotoLayout(context, bean);
        // 获取 图片缩放到能正好放下parent的宽高的最大值
        // 以宽为基准放大的比例
        float scaleX = (float) (parent.getWidth() * 1.0 / bean.getWidth());
        // 以高为基准放大的比例
        float scaleY = (float) (parent.getHeight() * 1.0 / bean.getHeight());
        // 以最小比例放大
        float s = Math.min(scaleX, scaleY);
        // 缩放后的宽
        int width = (int) (bean.getWidth() * s);
        // 缩放后的高度
        int height = (int) (bean.getHeight() * s);

        XLog.i("====================================");
        XLog.i("parent.getWidth():" + parent.getWidth());
        XLog.i("parent.getHeight():" + parent.getHeight());
        XLog.i("bean.getWidth():" + bean.getWidth());
        XLog.i("bean.getHeight():" + bean.getHeight());
        XLog.i("scaleX:" + scaleX);
        XLog.i("scaleY:" + scaleY);
        XLog.i("width:" + width);
        XLog.i("height:" + height);

        // CENTER_IN_PARENT only takes effect when the tile is added to a RelativeLayout.
        LayoutParams rlp = new LayoutParams(width, height);
        rlp.addRule(CENTER_IN_PARENT);
        mCPhotoLayout.setLayoutParams(rlp);

        // Both the tile and its image view carry the bean under the same key, so a handler holding
        // either view can read it back.
        mCPhotoLayout.setTag(R.string.view_data, bean);
        mCPhotoLayout.getIvPhoto().setTag(R.string.view_data, bean);

        ImageLoad.loadImg(context, "file://" + bean.getImagePath(),
                ImageView.ScaleType.CENTER_CROP, mCPhotoLayout.getIvPhoto());

        VLog.i("file://" + bean.getImagePath());
        VLog.i("height=" + mCPhotoLayout.getLayoutParams().height);
        return mCPhotoLayout;
    }

}
