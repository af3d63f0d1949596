/*
 * Checks the clean reminder that the scan posts when home starts. With thirty photos the reminder
 * is posted with the clean title and text, and a send date is stored under sendCleanRemindDate.
 * After one photo is deleted and home starts again, the reminder is withdrawn and no notification
 * remains.
 */
package com.syvizo.clean.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.syvizo.clean.TestSupport;
import com.syvizo.clean.common.Sharedp;
import com.xc.pic.international.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A finished scan reminds the user to clean when 30 or more photos wait to be sorted.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanNotificationTest {

    /**
     * There are exactly thirty photos, so deleting one drops the count just below what the
     * reminder needs.
     */
    private File[] photos = new File[30];

    @Before
    public void setUp() throws Exception {
        TestSupport.registerMediaStore();
        for (int i = 0; i < photos.length; i++) {
            photos[i] = TestSupport.writeJpeg("DCIM/Camera/p" + i + ".jpg", 100 + i, 0);
        }
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void scanOfThirtyUnsortedPhotosPostsReminderAndOfFewerWithdrawsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow lets the test read posted notifications by id and count all that remain.
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        TestSupport.startHome();
        // The id comes from the singleton, so the test looks up whatever id the reminder is posted
        // under.
        int id = CleanNotification.getInstance().getId();
        Notification posted = manager.getNotification(id);
        assertNotNull(posted);
        assertEquals(app.getString(R.string.notify_clean_title), shadowOf(posted).getContentTitle().toString());
        assertEquals(app.getString(R.string.notify_clean_content), shadowOf(posted).getContentText().toString());
        // Only the presence of a stored date is checked, not its value.
        assertNotNull(Sharedp.getDefault(app).getString("sendCleanRemindDate", null));

        // This leaves 29 photos for the second scan.
        photos[0].delete();
        TestSupport.startHome();
        assertNull(manager.getNotification(id));
        // A size of 0 shows that no other notification took the reminder's place.
        assertEquals(0, manager.size());
    }
}
