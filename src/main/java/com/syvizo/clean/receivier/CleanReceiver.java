/*
 * Receives media and USB broadcasts and reports storage and USB state to the CleanApplication
 * singleton. Removal, bad removal, sharing and unmounting all mark the SD card unavailable, and
 * mounting marks it available. A USB state broadcast sets USB mode from its connected extra. Any
 * exception, such as one from a null action or a missing extras bundle, is printed and the
 * broadcast is ignored.
 */
package com.syvizo.clean.receivier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvizo.clean.CleanApplication;

public class CleanReceiver extends BroadcastReceiver {


    static final String USB_CONNECT_ACTION = "android.hardware.usb.action.USB_STATE";


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        try {
            if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL) || action.equals(Intent.ACTION_MEDIA_REMOVED) || action.equals(Intent.ACTION_MEDIA_SHARED) ||
                    action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                CleanApplication.getInstance().setSdcardStatus(false);
            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                CleanApplication.getInstance().setSdcardStatus(true);
            } else if (USB_CONNECT_ACTION.equals(action)) {
                Bundle extras = intent.getExtras();
                // A missing "connected" extra counts as false, which means not in USB mode.
                boolean connected = extras.getBoolean("connected", false);
                CleanApplication.getInstance().setUsbModel(connected);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
