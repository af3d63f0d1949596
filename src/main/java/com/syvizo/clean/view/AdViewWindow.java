/*
 * Popup window that only passes its context to PopupWindow; neither the constructor nor refresh
 * adds any behavior.
 */
package com.syvizo.clean.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class AdViewWindow extends PopupWindow {

    private Context mContext;
    private View view;

    public AdViewWindow(Context context) {
        super(context);

    }

    /*******
     * refresh
     */
    public void refresh() {


    }


}
