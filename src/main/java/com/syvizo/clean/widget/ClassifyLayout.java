/*
 * Lays out category tiles from ClassifyManager in two columns, adding an add tile when fewer than
 * 10 categories exist. Each tile starts shifted up by its own bottom. updateSituation slides all
 * tiles by a fraction of that distance, and playResetAnimation animates them back.
 * refreshClassifyData rebuilds everything from a fresh query.
 */
package com.syvizo.clean.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvizo.clean.common.XLog;
import com.syvizo.clean.common.bean.ClassifyBean;
import com.syvizo.clean.common.utils.PX;
import com.syvizo.clean.db.ClassifyManager;
import com.xc.pic.international.R;

import java.util.List;

public class ClassifyLayout extends FrameLayout {

	private List<ClassifyBean> classifyBeans;

	private int[] bgResId = new int[] {

	R.drawable.classify_item_1,

	R.drawable.classify_item_2,

	R.drawable.classify_item_3,

	R.drawable.classify_item_4,

	R.drawable.classify_item_5,

	R.drawable.classify_item_6,

	R.drawable.classify_item_7,

	R.drawable.classify_item_8,

	R.drawable.classify_item_9,

	R.drawable.classify_item_10 };

	public ClassifyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public ClassifyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClassifyLayout(Context context) {
		super(context);
		init();
	}

	public List<ClassifyBean> getClassifyBeans() {
		return classifyBeans;
	}

	public void refreshClassifyData() {
		// Old tiles go first because initLayout adds a new view for every bean.
		removeAllViews();
		init();
	}

	private void init() {
		// initLayout may append to this list, so the query result must be mutable.
		classifyBeans = ClassifyManager.getInstance(getContext()).query();
		initLayout();
	}

	public void playResetAnimation() {
		for (int i = 0; i < classifyBeans.size(); i++) {
			ClassifyBean bean = classifyBeans.get(i);
			View classView = bean.view;
			// Animates back to the offset -bottom at full scale.
			PropertyValuesHolder ty = PropertyValuesHolder.ofFloat("translationY", -bean.bottom);
			PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f);
			PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f);
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(classView, ty, scaleX, scaleY);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.start();
		}
	}

	/**
	 * movePercent 1 puts tiles at rest and 0 hides them. For example, movePercent 0.5 with bottom
	 * 130 gives ty = -65.
	 */
	public void updateSituation(float movePercent) {
		for (int i = 0; i < classifyBeans.size(); i++) {
			ClassifyBean bean = classifyBeans.get(i);
			View classView = bean.view;
			int ty = (int) ((movePercent - 1) * bean.bottom);
			XLog.i("---ty---" + ty);
			classView.setTranslationY(ty);
		}
	}

	public void initLayout() {
		// Each column is half the screen width less 10dp.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int width = screenWidth / 2 - PX.dp2px(10, getContext());
		// At density 3 on a 1080px screen, each tile is 510x135 px.
		int height = PX.dp2px(45, getContext());
		if (classifyBeans.size() < 10) {
			ClassifyBean addBean = new ClassifyBean();
			addBean.isAddMode = true;
			classifyBeans.add(addBean);
		}
		for (int i = 0; i < classifyBeans.size(); i++) {
			// Beans are placed in reverse, so the last one, the add tile when present, takes slot
			// 0 at the top-left.
			ClassifyBean bean = classifyBeans.get(classifyBeans.size() - 1 - i);
			// i % 2 * screenWidth / 2 groups left to right, giving 0 or half the screen, plus 5dp:
			// 15 and 555 in the example above.
			bean.left = i % 2 * screenWidth / 2 + PX.dp2px(5, getContext());
			bean.right = bean.left + width;

			 // Rows step by 45dp less 5dp, so neighboring rows overlap by 5dp; row 2 at density 3
			 // starts at 240.
			 bean.top = i / 2 * height - (i / 2 ) * PX.dp2px(5, getContext());

			bean.bottom = bean.top + height;
			TextView classView = new TextView(getContext());
			classView.setGravity(Gravity.CENTER);
			// Slot 0 always takes the tenth background and color. Other slots use the bean's list
			// index modulo 10, which stays inside both ten-entry arrays; with five beans, slot 1
			// (list index 3) uses entry 3.
			if (i == 0) {
				classView.setBackgroundResource(bgResId[9]);
			} else {
				classView.setBackgroundResource(bgResId[(classifyBeans.size() - 1 - i) % 10]);
			}
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);

			lp.leftMargin = bean.left;
			lp.topMargin = bean.top;
			classView.setLayoutParams(lp);
			if (bean.isAddMode) {
				classView.setText(R.string.add_category);
			} else {
				classView.setText(bean.name);
			}
			if (i == 0) {
				bean.color = ClassifyBean.allColors[9];
			} else {
				bean.color = ClassifyBean.allColors[(classifyBeans.size() - 1 - i) % 10];
			}
			addView(classView);
			bean.view = classView;
			// Starting at -bottom puts the tile's bottom edge at the layout's top.
			classView.setTranslationY(-bean.bottom);
		}

	}

	/**
	 * Builds an oval filled with color whose intrinsic size and bounds are r by r.
	 */
	private ShapeDrawable getDrawable(int color, int r) {
		ShapeDrawable biggerCircle = new ShapeDrawable(new OvalShape());
		biggerCircle.setIntrinsicHeight(r);
		biggerCircle.setIntrinsicWidth(r);
		biggerCircle.setBounds(new Rect(0, 0, r, r));
		biggerCircle.getPaint().setColor(color);
		return biggerCircle;
	}
}
