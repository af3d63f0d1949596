/*
 * Checks that leaving home sets the application's paused flag and that a scan holds its
 * fingerprinting until an activity resumes. The test leaves home and writes a new photo, then runs
 * the launcher and creates home again without resuming it. It finds the scan thread by comparing
 * live threads before and after, waits until that thread's stack shows waitWhilePaused, and
 * resumes home to let the scan finish.
 */
package com.syvizo.clean.common;

import android.content.Intent;
import android.os.Looper;

import com.syvizo.clean.CleanApplication;
import com.syvizo.clean.TestSupport;
import com.syvizo.clean.activity.HomeActivity;
import com.syvizo.clean.activity.LoadingActivity;
import com.syvizo.clean.db.ImgBean;
import com.syvizo.clean.db.TblImg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Leaving the app pauses the scan's fingerprinting; coming back releases it.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerSparerTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void leavingPausesTheScanAndResumingReleasesIt() throws Exception {
        TestSupport.registerMediaStore();
        TestSupport.writeJpeg("DCIM/Camera/a.jpg", 1, 0);
        HomeActivity home = TestSupport.startHome();
        // Robolectric's instrumentation delivers the user-leaving callback, after which the paused
        // flag must be set.
        getInstrumentation().callActivityOnUserLeaving(home);
        assertTrue(CleanApplication.getInstance().isPaused());

        File c = TestSupport.writeJpeg("DCIM/Camera/c.jpg", 1, 7);
        // Snapshot of the threads alive before the relaunch; a new thread whose name starts with
        // "Thread-" is taken as the scan.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = shadowOf(loading).getNextStartedActivity();
        // Home is only created, not started or resumed, so the app stays paused while the scan
        // begins.
        ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class, next).create();
        Thread scan = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                scan = t;
            }
        }
        // The new photo is listed, but its fingerprint waits while the app is away.
        while (scan.isAlive() && !Arrays.toString(scan.getStackTrace()).contains("waitWhilePaused")) {
            scan.join(10);
        }
        assertTrue(scan.isAlive());
        // c already has a tbl_img row with no pHash, so listing went ahead while fingerprinting
        // waited.
        assertEquals(c.getAbsolutePath(), TblImg.getImgs4EmptypHash().get(0).getImagePath());

        // Resuming clears the flag. The long join lets the scan finish, and idling runs any
        // results it posted to the main thread.
        again.start().resume();
        assertFalse(CleanApplication.getInstance().isPaused());
        scan.join(60000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TblImg.getImgs4EmptypHash().isEmpty());
        // Every photo now has a fingerprint, and the two photos form two similar rows.
        assertEquals(2, TblImg.getAllSimilar().size());
    }
}
