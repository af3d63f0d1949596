/*
 * Builds a title-less dialog from the dialog_custom layout with a title, body text, a top image, a
 * rating bar and two text buttons. The text parts are set through chainable setters. Each
 * constructor requests the no-title feature before setting the content view, then init looks up
 * the views and wires both buttons so that a click reports to the optional listener and then
 * closes the dialog. Callers reach the other views through the getters and change them directly.
 */
package com.syvizo.clean.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.xc.pic.international.R;

public class CustomDialog extends Dialog implements DialogInterface {

    private TextView title;
    private TextView content;
    private TextView left;
    private TextView right;
    private LinearLayout layout;
    private RatingBar rating;
    private ImageView top;
    /**
     * Optional callback for the two buttons, typed as the nested interface below; while it is
     * null, a click only dismisses the dialog.
     */
    private OnClickListener mListener = null;

    public CustomDialog(Context context) {
        super(context);
        // Requested before setContentView, because a window feature has to be set before any
        // content is added to the window.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_custom);
        init();
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_custom);
        init();
    }

    protected CustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_custom);
        init();
    }

    private void init() {
        top = (ImageView) findViewById(R.id.item_top);
        title = (TextView) findViewById(R.id.item_title);
        content = (TextView) findViewById(R.id.item_content);
        left = (TextView) findViewById(R.id.item_left);
        right = (TextView) findViewById(R.id.item_right);
        layout = (LinearLayout) findViewById(R.id.item_layout);
        rating = (RatingBar) findViewById(R.id.item_rating);

        // The bar starts full, at five of five stars.
        rating.setRating(5);
        rating.setNumStars(5);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.leftClick(view);
                }
                // Runs whether or not a listener is set, so every click on either button closes
                // the dialog after the callback returns.
                dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.rightClick(view);
                }
                dismiss();
            }
        });
    }

    public CustomDialog setTitle(String str) {
        title.setText(str);
        // The title may start hidden in the layout; setting text makes it visible, and it stays
        // visible for later calls.
        if (title.getVisibility() == View.GONE) {
            title.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public CustomDialog setContent(String str) {
        content.setText(str);
        return this;
    }

    public CustomDialog setLeft(String str) {
        left.setText(str);
        return this;
    }

    public CustomDialog setRight(String str) {
        right.setText(str);
        return this;
    }

    public TextView getRight() {
        return right;
    }

    public TextView getLeft() {
        return left;
    }


    public ImageView getTop() {
        return top;
    }

    public TextView getContent() {
        return content;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public RatingBar getRating() {
        return rating;
    }

    /**
     * Returns this so it chains with the setters, e.g. new
     * CustomDialog(ctx).setTitle(a).setListener(l).show().
     */
    public CustomDialog setListener(OnClickListener mListener) {
        this.mListener = mListener;
        return this;
    }


    /**
     * Callbacks for the left and right buttons, each given the view that was clicked.
     */
    public interface OnClickListener {
        void leftClick(View v);

        void rightClick(View v);
    }


}
