/*
 * Single shared notification that reminds the user to clean up when TblImg reports at least 30
 * images for class 0. Below that threshold sendCleanNotify cancels it. Otherwise it records
 * today's date in the default preferences and posts the notification with the clean title and
 * text.
 */
package com.syvizo.clean.notify;

import android.content.Intent;
import android.content.SharedPreferences;

import com.syvizo.clean.CleanApplication;
import com.syvizo.clean.common.Sharedp;
import com.syvizo.clean.common.utils.DateUtils;
import com.syvizo.clean.db.TblImg;
import com.xc.pic.international.R;

import java.util.Date;

public class CleanNotification extends BaseNotification {


    private static CleanNotification single = null;

    /**
     * Lazily creates the one instance under the class lock; once it exists, calls return it
     * without locking.
     */
    public static CleanNotification getInstance() {
        if (single == null) {
            synchronized (CleanNotification.class) {
                if (single == null) {
                    single = new CleanNotification();
                }
            }
        }
        return single;
    }

    private CleanNotification() {
        icon = R.drawable.icon;
        // FLAG_AUTO_CANCEL makes the notification disappear when the user taps it.
        flags |= FLAG_AUTO_CANCEL;
    }


    @Override
    protected Intent createContentIntent() {
        Intent notificationIntent = new Intent();
        notificationIntent.putExtra("entry", 0);
        return notificationIntent;
    }

    public void sendCleanNotify() {

        int unsortedCount = TblImg.getImgs4ClazzCount(0);
        // For example, 29 images cancels any posted reminder and returns, while 30 or more posts
        // it.
        if (unsortedCount < 30) {
            cancel();
            return;
        }
        SharedPreferences sp = Sharedp.getDefault(CleanApplication.getInstance());
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("sendCleanRemindDate", DateUtils.convertDate2String(new Date()));
        // commit writes synchronously, so the date is stored before the notification is posted.
        edit.commit();

        tickerText = getString(R.string.notify_clean_content);
        CharSequence contentTitle = getString(R.string.notify_clean_title);
        notify(contentTitle, tickerText);

    }


}
