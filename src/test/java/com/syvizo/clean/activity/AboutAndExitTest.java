/*
 * Robolectric tests that drive the home screen, the about screen and a screen with a back button
 * through clicks. They then check the started intents, the shared ActivityStack list, toasts and
 * whether each activity is finishing. setUp empties the static activity list and sets the static
 * exit timestamp on AbsActivity to zero by reflection, so nothing from an earlier test carries
 * over. Started activities are not launched by the framework: each test reads the next started
 * intent from the shadow and builds that activity itself with Robolectric.buildActivity.
 */
package com.syvizo.clean.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.syvizo.clean.TestSupport;
import com.syvizo.clean.common.ActivityStack;
import com.syvizo.clean.view.CActionBar;
import com.xc.pic.international.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The about screen and the drawer, back buttons and the press-again exit.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutAndExitTest {

    @Before
    public void setUp() throws Exception {
        // The stack and the exit window are static and outlive the activities of earlier tests.
        ActivityStack.getActivityList().clear();
        // The field is read reflectively; passing null as the target to set works only because the
        // field is static.
        Field window = AbsActivity.class.getDeclaredField("lastExitToastTime");
        window.setAccessible(true);
        window.set(null, 0L);
        TestSupport.registerMediaStore();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void drawerAboutShowsNameAndVersionAndOpensStorePage() throws Exception {
        HomeActivity home = TestSupport.startHome();
        home.findViewById(R.id.tv_about).performClick();
        // The about screen is built from the intent that the drawer click recorded, so it receives
        // the extras a real launch would carry.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // The three spaces between the name and the version are part of the expected text.
        assertEquals("Photo Clean   V1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        Uri store = Uri.parse("market://details?id=com.xc.pic.international");
        // Both buttons must open the same store page with ACTION_VIEW. getNextStartedActivity
        // consumes the intent it returns, so each pass of the loop sees only its own click's
        // intent.
        for (int id : new int[]{R.id.tv_feedback, R.id.tv_love_us}) {
            about.findViewById(id).performClick();
            Intent view = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(store, view.getData());
        }
    }

    @Test
    public void menuTogglesDrawerAndSimilarBackClosesOnlyItsScreen() throws Exception {
        HomeActivity home = TestSupport.startHome();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        View left = home.findViewById(R.id.left_drawer);
        View menu = ((CActionBar) home.findViewById(R.id.actionbar)).getBtnLeft();
        // Each click toggles the drawer: the first opens it and the second closes it. settle runs
        // before each check so the slide has finished.
        menu.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(left));
        menu.performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(left));

        home.findViewById(R.id.ry_similar_texts).performClick();
        ActivityController<SimilarActivity> similar = Robolectric.buildActivity(SimilarActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // The test expects both activities on the stack, in the order they were created.
        assertEquals(Arrays.asList(home, similar.get()), ActivityStack.getActivityList());
        // Back on a screen that is not the last one finishes it directly, with no press-again
        // toast.
        similar.get().findViewById(R.id.backBtn).performClick();
        assertTrue(similar.get().isFinishing());
        assertNull(ShadowToast.getLatestToast());
        // The stack is checked only after the controller has driven the screen through destroy.
        similar.pause().stop().destroy();
        assertEquals(Arrays.<AbsActivity>asList(home), ActivityStack.getActivityList());
        assertFalse(home.isFinishing());
    }

    @Test
    public void lastScreenExitsOnlyOnSecondBackWithinTwoSeconds() throws Exception {
        // No home screen here. About is built first and is the only activity left once similar is
        // destroyed, so its back button takes the last-screen path.
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        ActivityController<SimilarActivity> similar = Robolectric.buildActivity(SimilarActivity.class).setup();
        assertEquals(Arrays.<AbsActivity>asList(about.get(), similar.get()), ActivityStack.getActivityList());
        similar.pause().stop().destroy();
        assertEquals(Arrays.<AbsActivity>asList(about.get()), ActivityStack.getActivityList());

        View back = about.get().findViewById(R.id.backBtn);
        String tip = about.get().getString(R.string.tip_double_exit_app);
        // The device has been up a while: the clock starts near zero here.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // The first press, at about 3 s, shows the tip toast and keeps the activity.
        back.performClick();
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        // The next press comes 2.1 s later, outside the window. It counts as a new first press: a
        // second toast is shown and the activity does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
        back.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(about.get().isFinishing());

        // The next press comes 1.9 s later, inside the window. No new toast is shown and the
        // activity finishes. The clock runs 3000 ms, then 5100 ms, then 7000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS);
        back.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(about.get().isFinishing());
    }

    /**
     * Robolectric draws no frames, so the drawer's slide is stepped here as a frame would.
     */
    private static void settle(DrawerLayout drawer) {
        // Advancing the main looper clock makes the pending callbacks due. computeScroll then
        // steps the drawer's scroller, and idle runs whatever that posted.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
