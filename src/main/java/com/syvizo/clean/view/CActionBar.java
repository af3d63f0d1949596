/*
 * Custom action bar view that inflates its own layout into itself and exposes a left button, a
 * right button and title text views. Callers fill it through one of the initActionBar overloads,
 * and can reach each child through the getters for further changes. Both overloads change only
 * what they are given: a zero icon id, a null or empty text or a null listener leaves that part of
 * the layout as inflated.
 */
package com.syvizo.clean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xc.pic.international.R;

public class CActionBar extends RelativeLayout {

    private RelativeLayout btnLeft;
    private ImageView ivLeft;
    private TextView tvLeft;
    private RelativeLayout btnRight;
    private ImageView ivRight;
    private TextView tvRight;

    private TextView tvTitle;

    private TextView tvTitleLeft;

    public CActionBar(Context context) {
        super(context);
        init();
    }

    public CActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public CActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    /**
     * Each constructor calls this, so the child fields are set before any initActionBar call or
     * getter; inflating with attachToRoot true adds the layout's views directly under this
     * RelativeLayout.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_customer_actionbar, this, true);
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvLeft = (TextView) findViewById(R.id.tv_left);

        btnRight = (RelativeLayout) findViewById(R.id.btn_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        tvRight = (TextView) findViewById(R.id.tv_right);

        // Neither overload sets tvTitleLeft; it is reachable only through getTvTitleLeft.
        tvTitleLeft = (TextView) findViewById(R.id.tv_title_left);

        tvTitle = (TextView) findViewById(R.id.tv_title_mid);

    }


    /**
     * Each listener goes on the whole left or right container, not on its icon or text, so a tap
     * anywhere in that area triggers it. Calling again with zero or empty values keeps the earlier
     * icon, text and listener.
     */
    public void initActionBar(int leftIconId, String leftText, OnClickListener leftClick, String titleText, int rightIcon, String rightText, OnClickListener rightClick) {
        if (leftIconId != 0) {
            ivLeft.setImageResource(leftIconId);
        }
        if (leftText != null && leftText.length() > 0)
            tvLeft.setText(leftText);
        if (leftClick != null)
            btnLeft.setOnClickListener(leftClick);

        if (titleText != null && titleText.length() > 0) {
            tvTitle.setText(titleText);
        }

        if (rightIcon != 0) {
            ivRight.setImageResource(rightIcon);
        }
        if (rightText != null && rightText.length() > 0)
            tvRight.setText(rightText);
        if (rightClick != null)
            btnRight.setOnClickListener(rightClick);
    }


    /**
     * Same as the longer overload but without texts, so any label already in tvLeft or tvRight
     * stays.
     */
    public void initActionBar(int leftIconId,  OnClickListener leftClick, String titleText, int rightIcon,
                              OnClickListener rightClick) {
        if (leftIconId != 0) {
            ivLeft.setImageResource(leftIconId);
        }

        if (leftClick != null)
            btnLeft.setOnClickListener(leftClick);

        if (titleText != null && titleText.length() > 0) {
            tvTitle.setText(titleText);
        }

        if (rightIcon != 0) {
            ivRight.setImageResource(rightIcon);
        }


        if (rightClick != null)
            btnRight.setOnClickListener(rightClick);
    }

    public RelativeLayout getBtnLeft() {
        return btnLeft;
    }

    public ImageView getIvLeft() {
        return ivLeft;
    }

    public TextView getTvLeft() {
        return tvLeft;
    }

    public RelativeLayout getBtnRight() {
        return btnRight;
    }

    public ImageView getIvRight() {
        return ivRight;
    }

    public TextView getTvRight() {
        return tvRight;
    }


    public TextView getTvTitleLeft() {
        return tvTitleLeft;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }
}
