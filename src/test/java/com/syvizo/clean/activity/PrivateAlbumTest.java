/*
 * Exercises the private album: the shake that reveals its entry in home's drawer, the password
 * screen in front of it, and moving photos into hidden .pri files, restoring them and deleting
 * them for good. Shakes reach home through the shadow SensorManager's listeners, using an
 * accelerometer added in setUp. The password and the first-shake flag are read back from the
 * "user" shared preferences. Jobs on SingleExecutor are awaited by drain before the main looper
 * runs, so each file and row check follows the job that changes it. The last two tests call TblImg
 * directly.
 */
package com.syvizo.clean.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvizo.clean.TestSupport;
import com.syvizo.clean.common.SingleExecutor;
import com.syvizo.clean.db.DatabaseManager;
import com.syvizo.clean.db.ImgBean;
import com.syvizo.clean.db.TblImg;
import com.syvizo.clean.view.CActionBar;
import com.syvizo.clean.view.MaterialDialog;
import com.xc.pic.international.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A shake in the open drawer reveals the private entry, a 4-digit password guards the private
 * album, and photos picked from all photos move to hidden ".pri" files and back.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateAlbumTest {

    private File a, b;
    /**
     * Shared by setUp and shake: shake sends readings from this sensor to whatever listeners the
     * sensor manager holds.
     */
    private Sensor accelerometer;
    private SensorManager sensors;

    @Before
    public void setUp() throws Exception {
        TestSupport.registerMediaStore();
        a = TestSupport.writeJpeg("DCIM/Camera/a.jpg", 1, 0);
        b = TestSupport.writeJpeg("DCIM/Camera/b.jpg", 2, 0);
        // The host's accelerometer, which home asks for when its drawer opens.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Full path from shake to album: an x of 20 reveals the entry and the password is set by
     * typing it twice. Both photos then move into the hidden folder, a is restored, and b is
     * deleted for good.
     */
    @Test
    public void shakeAndPasswordOpenPrivateAlbumWhosePhotosMoveAwayAndBack() throws Exception {
        HomeActivity home = TestSupport.startHome();
        toggleDrawer(home);
        // An x reading of 20 toggles the entry, where 12 in the next test does not.
        shake(20f);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_private).getVisibility());
        home.findViewById(R.id.ll_private).performClick();
        PriPwdActivity pwd = Robolectric.buildActivity(PriPwdActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Setting the text alone submits, with no button press; the same four digits twice store
        // the password under pwd.
        type(pwd, "1234");
        type(pwd, "1234");
        assertEquals("1234", prefs().getString("pwd", null));
        // The matching second entry starts the album screen.
        ClassifyDetailActivity album = Robolectric.buildActivity(ClassifyDetailActivity.class, shadowOf(pwd).getNextStartedActivity()).setup().get();
        // Empty before any photo is moved in.
        assertEquals(0, count(album));

        // "add photo" opens all photos; both are picked and OK moves them.
        album.findViewById(R.id.tv_bottom).performClick();
        Intent pick = shadowOf(album).getNextStartedActivity();
        ClassifyDetailActivity all = Robolectric.buildActivity(ClassifyDetailActivity.class, pick).setup().get();
        assertEquals(2, count(all));
        // iv_select enters selection mode and tv_left_all selects every item; only then is the
        // bottom OK button shown.
        all.findViewById(R.id.iv_select).performClick();
        all.findViewById(R.id.tv_left_all).performClick();
        assertEquals(View.VISIBLE, all.findViewById(R.id.tv_bottom).getVisibility());
        all.findViewById(R.id.tv_bottom).performClick();
        // drain waits for the move job; only after it has run has the picker finished.
        drain();
        assertTrue(all.isFinishing());
        // The picker's result is delivered by hand, and the album reloads from it.
        shadowOf(album).receiveResult(pick, shadowOf(all).getResultCode(), shadowOf(all).getResultIntent());
        idle();

        assertEquals(2, count(album));
        // The folder the moved files land in, as the code under test builds it.
        String hidden = TestSupport.storage("PhotoClean/Album/0/1/0/1/0/1/0/1").getAbsolutePath();
        // Each private file keeps its name with .pri appended.
        assertEquals(set(hidden + "/a.jpg.pri", hidden + "/b.jpg.pri"), paths(TblImg.getAllPrivate()));
        assertFalse(a.exists());
        assertTrue(new File(hidden, "a.jpg.pri").exists());
        // Private photos drop out of both the all-photos query and the class 0 query.
        assertEquals(0, ClassifyDetailActivity.getImgListByType(-1, 0).size());
        assertEquals(0, TblImg.getImgs4Clazz(0).size());

        // Restore a: its file and row come back and all photos lists it again.
        album.findViewById(R.id.iv_select).performClick();
        RecyclerView grid = (RecyclerView) album.findViewById(R.id.recycleView);
        grid.getChildAt(0).findViewById(R.id.checkbox).performClick();
        assertEquals(View.VISIBLE, album.findViewById(R.id.iv_right2).getVisibility());
        album.findViewById(R.id.iv_right2).performClick();
        // Presses the dialog's right button and waits for the restore job.
        confirm(album);
        assertEquals(1, count(album));
        assertTrue(a.exists());
        assertFalse(new File(hidden, "a.jpg.pri").exists());
        assertEquals(set(a.getAbsolutePath()), paths(ClassifyDetailActivity.getImgListByType(-1, 0)));

        // Delete b for good: file gone, row removed.
        album.findViewById(R.id.iv_select).performClick();
        album.findViewById(R.id.tv_left_all).performClick();
        album.findViewById(R.id.iv_right1).performClick();
        confirm(album);
        assertEquals(0, count(album));
        assertFalse(new File(hidden, "b.jpg.pri").exists());
        assertFalse(b.exists());
        assertEquals(-1, isDelete(hidden + "/b.jpg.pri"));
    }

    /**
     * Thresholds and timing of the shake toggle: 12 does nothing, -18 shows the entry and sets
     * is_first to false, and a second 20 within the same second is ignored. One more 20 after a
     * real second hides the entry again. The tip stays hidden across drawer toggles, and a
     * listener is registered only while the drawer is open and home is resumed.
     */
    @Test
    public void shakeTogglesEntryAtMostOncePerSecondAndHidesTipForGood() throws Exception {
        HomeActivity home = TestSupport.startHome();
        View entry = home.findViewById(R.id.ll_private);
        View tip = home.findViewById(R.id.ll_private_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(View.GONE, entry.getVisibility());
        // The drawer is closed: nothing listens to the sensor yet.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        toggleDrawer(home);
        shake(12f);
        assertEquals(View.GONE, entry.getVisibility());
        // With no toggle, the first-shake flag is not written either.
        assertFalse(prefs().contains("is_first"));

        // A reading of -18 toggles as 20 does, so a negative x counts too.
        shake(-18f);
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertEquals(View.GONE, tip.getVisibility());
        assertFalse(prefs().getBoolean("is_first", true));
        // Within a second of the last toggle, so the entry stays as it is.
        shake(20f);
        assertEquals(View.VISIBLE, entry.getVisibility());

        // The debounce reads the wall clock, so let a real second pass.
        Thread.sleep(1100);
        shake(20f);
        assertEquals(View.GONE, entry.getVisibility());

        // Closing the drawer unregisters the listener; reopening it keeps both the tip and the
        // entry hidden.
        toggleDrawer(home);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        toggleDrawer(home);
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(View.GONE, entry.getVisibility());

        // Leaving home with the drawer open stops the listening and the icon's swing; back, it listens again.
        home.onPause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // onResume with the drawer still open registers exactly one listener again.
        home.onResume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        home.onPause();
        // The swing is home's private animator field, reached by reflection; it must not be
        // running after onPause.
        Field swing = HomeActivity.class.getDeclaredField("animator");
        swing.setAccessible(true);
        assertFalse(((ValueAnimator) swing.get(home)).isStarted());
    }

    /**
     * Three fresh screens share one preference store. The first sets 1234 after a mismatch, and
     * the second must match it to open the album. The third changes the password only after the
     * current one is typed, clearing pwd before the new one is entered twice.
     */
    @Test
    public void passwordIsSetTwiceCheckedAndChangedOnlyAfterTypingIt() throws Exception {
        PriPwdActivity first = Robolectric.buildActivity(PriPwdActivity.class).setup().get();
        assertEquals(first.getString(R.string.set_a_pwd), tip(first));
        type(first, "1234");
        assertEquals(first.getString(R.string.enter_pwd_again), tip(first));
        type(first, "5678");
        assertEquals(first.getString(R.string.pwd_not_match), tip(first));
        // A mismatch stores nothing and opens nothing.
        assertFalse(prefs().contains("pwd"));
        assertNull(shadowOf(first).getNextStartedActivity());
        // The next entry is compared with the first one again.
        type(first, "1234");
        assertEquals("1234", prefs().getString("pwd", null));
        // The album screen is started with EXT_TYPE -100, the same value the checked entry below
        // gets.
        assertEquals(-100, shadowOf(first).getNextStartedActivity().getIntExtra(ClassifyDetailActivity.EXT_TYPE, 0));
        assertTrue(first.isFinishing());

        // With pwd stored, a new screen asks for it instead of setting one.
        PriPwdActivity again = Robolectric.buildActivity(PriPwdActivity.class).setup().get();
        assertEquals(again.getString(R.string.enter_pwd), tip(again));
        type(again, "4321");
        assertEquals(again.getString(R.string.pwd_not_match), tip(again));
        assertNull(shadowOf(again).getNextStartedActivity());
        type(again, "1234");
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(ClassifyDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-100, next.getIntExtra(ClassifyDetailActivity.EXT_TYPE, 0));

        PriPwdActivity modify = Robolectric.buildActivity(PriPwdActivity.class).setup().get();
        ((CActionBar) modify.findViewById(R.id.actionbar)).getBtnRight().performClick();
        // The right action bar button shows a popup, and its tv_modify entry starts the change.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_modify).performClick();
        // "Change password" first asks for the current one: a wrong one changes nothing.
        assertEquals(modify.getString(R.string.enter_pwd), tip(modify));
        type(modify, "4321");
        assertEquals(modify.getString(R.string.pwd_not_match), tip(modify));
        assertEquals("1234", prefs().getString("pwd", null));
        type(modify, "1234");
        // In change mode the right current password opens no album; it clears pwd and asks for a
        // new one.
        assertNull(shadowOf(modify).getNextStartedActivity());
        assertFalse(prefs().contains("pwd"));
        assertEquals(modify.getString(R.string.set_a_pwd), tip(modify));
        type(modify, "9999");
        type(modify, "9999");
        assertEquals("9999", prefs().getString("pwd", null));
    }

    /**
     * Calls TblImg directly. A private row keeps PRI_PHOTO_MARK through a rescan, which leaves two
     * ids while the base map lists only b. After a restore and another rescan there are still two
     * ids, and both paths are listed again.
     */
    @Test
    public void privateRowsOutliveRescanAndRestoredPhotoKeepsOneRow() throws Exception {
        TestSupport.startHome();
        // beanOf finds a's row as the first home start indexed it.
        TblImg.addToPrivate(beanOf(a.getAbsolutePath()));
        String hidden = TestSupport.storage("PhotoClean/Album/0/1/0/1/0/1/0/1/a.jpg.pri").getAbsolutePath();
        assertEquals(TblImg.PRI_PHOTO_MARK, isDelete(hidden));

        // The moved file is neither a vanished photo nor a new one to the next scan.
        TestSupport.startHome();
        assertEquals(TblImg.PRI_PHOTO_MARK, isDelete(hidden));
        // Two ids, not three: the moved file got no new row, and the private row was not dropped.
        assertEquals(2, TblImg.getIdList().size());
        assertEquals(set(b.getAbsolutePath()), TblImg.getAllBase4Map().keySet());

        ImgBean priv = TblImg.getAllPrivate().get(0);
        // The private row keeps the path the file came from, and restorePrivate puts it back
        // there.
        assertEquals(a.getAbsolutePath(), priv.getOldPath());
        TblImg.restorePrivate(priv);
        assertTrue(a.exists());
        // Back at its old path with is_delete 0, and out of the private list.
        assertEquals(0, isDelete(a.getAbsolutePath()));
        assertEquals(0, TblImg.getAllPrivate().size());

        // The file comes back to the media index under a new id; its row is re-pointed.
        TestSupport.startHome();
        // Still two ids after this rescan, and both paths are in the base map again.
        assertEquals(2, TblImg.getIdList().size());
        assertEquals(set(a.getAbsolutePath(), b.getAbsolutePath()), TblImg.getAllBase4Map().keySet());
    }

    /**
     * Linear search over all rows by exact path; fails the test if the path was never indexed.
     */
    private static ImgBean beanOf(String path) {
        for (ImgBean bean : TblImg.getAll()) {
            if (bean.getImagePath().equals(path)) {
                return bean;
            }
        }
        throw new AssertionError("no row for " + path);
    }

    /**
     * Presses the action bar's menu button and lets the drawer's slide run: the host draws no
     * frames by itself, so one frame is drawn after the animation time has passed.
     */
    private static void toggleDrawer(HomeActivity home) {
        ((CActionBar) home.findViewById(R.id.actionbar)).getBtnLeft().performClick();
        // One second covers the slide's animation time before the frame is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = home.getWindow().getDecorView();
        // The decor is drawn into a bitmap of its own size, and the idle after it runs what that
        // frame set off.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
    }

    /**
     * Sends one reading with x as given, y 0 and z 9.8, about gravity on a device lying flat, so
     * only x varies between shakes; idle runs what the listener posts.
     */
    private void shake(float x) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{x, 0f, 9.8f}).build());
        idle();
    }

    /**
     * Only sets the text; the screen reacts to the change itself, with no submit press.
     */
    private static void type(PriPwdActivity activity, String digits) {
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(digits);
    }

    private static String tip(PriPwdActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_tip)).getText().toString();
    }

    /**
     * The "user" file in private mode, where the tests read back pwd and is_first.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Counts the adapter's items, not the laid-out children, so photos off screen count too.
     */
    private static int count(ClassifyDetailActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycleView)).getAdapter().getItemCount();
    }

    /**
     * Presses the right button of the confirmation the screen shows, then waits for its job.
     */
    private static void confirm(ClassifyDetailActivity activity) throws Exception {
        // Lets the dialog fragment be added before the fragment manager is searched.
        idle();
        // Every MaterialDialog found is confirmed, not only the first.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MaterialDialog) {
                ((MaterialDialog) f).getDialog().findViewById(R.id.tv_right_button).performClick();
            }
        }
        drain();
    }

    /**
     * Blocks on the future of an empty task queued on SingleExecutor, then runs the main looper so
     * callbacks posted by finished jobs take effect.
     */
    private static void drain() throws Exception {
        SingleExecutor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        idle();
    }

    /**
     * Runs only what is due now, without advancing the clock as FilterCoreActivityTest.idle does.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails when no row has the path; otherwise returns that row's is_delete.
     */
    private static int isDelete(String path) {
        Cursor c = DatabaseManager.getInstance().getSQLite().rawQuery(
                "select is_delete from tbl_img where p_data=?", new String[]{path});
        try {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /**
     * Collects the beans' paths as a set, so order and duplicates don't affect the comparisons.
     */
    private static Set<String> paths(Iterable<ImgBean> beans) {
        Set<String> paths = new HashSet<String>();
        for (ImgBean bean : beans) {
            paths.add(bean.getImagePath());
        }
        return paths;
    }

    /**
     * Builds the expected side of those set comparisons.
     */
    private static Set<String> set(String... paths) {
        Set<String> set = new HashSet<String>();
        for (String p : paths) {
            set.add(p);
        }
        return set;
    }

    /**
     * a is made private alone, then a list with a's and b's ids is made private. The result is two
     * private rows, a once and b, with no duplicate of a.
     */
    @Test
    public void addingAListWithAPhotoAlreadyPrivateMovesTheOthers() throws Exception {
        TestSupport.startHome();
        ImgBean first = beanOf(a.getAbsolutePath());
        TblImg.addToPrivate(first);
        TblImg.addToPrivate(Arrays.asList(first.getId(), beanOf(b.getAbsolutePath()).getId()));
        assertEquals(2, TblImg.getAllPrivate().size());
    }
}
