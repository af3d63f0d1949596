/*
 * Shows a dismissible tip banner (R.id.prompt_view) inside a given view tree by sliding it down
 * from above its place, and pushes an optional bottom view down by the banner's height. Default
 * SharedPreferences store whether to show it, under the name of the class passed in, defaulting to
 * true. Tapping the OK button writes false and slides the banner back up, so the tip stays hidden
 * for that class on later constructions.
 */
package com.syvizo.clean.activity.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvizo.clean.common.PixValue;
import com.syvizo.clean.common.Sharedp;
import com.xc.pic.international.R;

public class PromptActivityHepler implements View.OnClickListener {
    private View prompt;
    private int height;
    private Context context;
    private SharedPreferences sp;
    private View bottom;
    private Class className;

    public PromptActivityHepler(Context context, View decorView, String info, View bottom, Class className) {
        this.context = context;
        sp = Sharedp.getDefault(context);
        this.bottom = bottom;
        this.className = className;
        init(decorView, info, sp.getBoolean(className.getName(), true));
    }

    /**
     * This constructor matches the first one, but can then give the banner a 9-dip top margin. The
     * prompt must sit in a RelativeLayout, because its params are cast to
     * RelativeLayout.LayoutParams.
     */
    public PromptActivityHepler(Context context, View decorView, String info, View bottom, Class className, boolean aroundpadding) {
        this.context = context;
        sp = Sharedp.getDefault(context);
        this.bottom = bottom;
        this.className = className;
        init(decorView, info, sp.getBoolean(className.getName(), true));
        if (aroundpadding) {
            RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) prompt.getLayoutParams());
            lp.topMargin = PixValue.dip.valueOf(9.0F);
            prompt.setLayoutParams(lp);
        }
    }


    private void init(View decorView, String info, boolean show) {
        prompt = decorView.findViewById(R.id.prompt_view);
        decorView.findViewById(R.id.prompt_ok).setOnClickListener(this);
        ((TextView) decorView.findViewById(R.id.prompt_text)).setText(info);
        // Measuring with unspecified specs yields the banner's natural height even though it is
        // about to be set GONE; the slide distance and the bottom margin depend on it.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        prompt.measure(widthSpec, heightSpec);
        prompt.setVisibility(View.GONE);
        // The height field is only assigned when the banner is shown; animationHide reuses it for
        // the slide back up.
        if (show) animationShow(this.height = prompt.getMeasuredHeight());
    }

    private void animationShow(int height) {
        // Starts one banner-height above its final place and moves to zero offset over one second.
        TranslateAnimation anim = new TranslateAnimation(0f, 0f, -height, 0f);
        anim.setDuration(1000L);
        prompt.setVisibility(View.VISIBLE);
        prompt.startAnimation(anim);
        if (bottom != null) {
            TranslateAnimation anim2 = new TranslateAnimation(0f, 0f, -height, 0f);
            anim2.setDuration(1000L);
            bottom.startAnimation(anim2);
            // The bottom view's new top margin makes room for the banner, while its animation
            // starts from the old position so it appears to slide down.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
            lp.topMargin = height;
            bottom.setLayoutParams(lp);
        }
    }

    private void animationHide() {
        TranslateAnimation anim = new TranslateAnimation(0f, 0f, 0f, -height);
        anim.setDuration(1000L);
        prompt.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The banner is hidden only when the slide ends, so it stays visible while moving
                // up.
                prompt.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (bottom != null) {
            // The margin drops to zero immediately, and the animation starts one banner-height
            // lower, so the view appears to glide up from where it was.
            TranslateAnimation anim2 = new TranslateAnimation(0f, 0f, height, 0f);
            anim2.setDuration(1000L);
            bottom.startAnimation(anim2);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
            lp.topMargin = 0;
            bottom.setLayoutParams(lp);
        }
    }

    @Override
    public void onClick(View v) {
        // commit writes the flag synchronously, so the banner is not shown again for this class
        // even if the app exits right away.
        sp.edit().putBoolean(className.getName(), false).commit();
        animationHide();
    }
}
