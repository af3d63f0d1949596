/*
 * Drives the sorting screen end to end under Robolectric over three JPEGs written in setUp. Each
 * test starts home and opens the sorting activity from home's tap button. It then feeds the screen
 * clicks and synthetic drags and reads back the title counter, the keep and delete counters, the
 * category tiles and the tbl_img rows. Every UI step ends with idle, so animations and posted
 * callbacks finish before the next assertion reads the screen or the database.
 */
package com.syvizo.clean.activity;

import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvizo.clean.TestSupport;
import com.syvizo.clean.common.bean.ClassifyBean;
import com.syvizo.clean.db.ClassifyManager;
import com.syvizo.clean.db.DatabaseManager;
import com.syvizo.clean.view.MaterialDialog;
import com.syvizo.clean.widget.PhotoViewContent;
import com.xc.pic.international.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's tap button opens the sorting screen; keep, delete, undo, drags onto category tiles,
 * and leaving the screen saves.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterCoreActivityTest {

    /**
     * Kept as fields so the tests can check where each photo's file was moved or renamed once the
     * screen saves.
     */
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        // Runs before any photo is written, the same order setUp keeps in each test class here.
        TestSupport.registerMediaStore();
        // Cards come newest media id first: c, b, a.
        a = TestSupport.writeJpeg("DCIM/Camera/a.jpg", 1, 0);
        b = TestSupport.writeJpeg("DCIM/Camera/b.jpg", 2, 0);
        c = TestSupport.writeJpeg("DCIM/Camera/c.jpg", 3, 0);
    }

    @After
    public void tearDown() throws Exception {
        // Clears what the TestSupport calls built up, so each test starts over with only its own
        // setUp.
        TestSupport.reset();
    }

    /**
     * Traces the card count through every action: 3 cards; keeping c leaves 2; deleting b leaves
     * 1; undo brings b back to 2; dragging b to the add tile files it under a new Trips category;
     * deleting a leaves 0 and disables both buttons. Leaving then writes c as kept, moves b into
     * the Trips folder and renames a with a .b suffix.
     */
    @Test
    public void keepDeleteUndoNewCategoryThenLeavingSaves() throws Exception {
        HomeActivity home = TestSupport.startHome();
        FilterCoreActivity f = openSorting(home);
        // Only one child view is in the card stack, although three photos wait to be sorted.
        assertEquals(1, content(f).getChildCount());
        // The title counts the cards still to sort, passed to the format as a string.
        assertEquals(f.getString(R.string.title_sort, "3"), text(f, R.id.tv_title_mid));

        click(f, R.id.btn_keep);
        assertEquals(f.getString(R.string.title_sort, "2"), text(f, R.id.tv_title_mid));
        assertEquals(f.getString(R.string.view_photos, 1), text(f, R.id.tv_keep_photos));
        assertEquals(View.VISIBLE, f.findViewById(R.id.tv_keep_photos).getVisibility());
        click(f, R.id.btn_delete);
        assertEquals(f.getString(R.string.view_photos, 1), text(f, R.id.tv_delete_photos));
        assertEquals(View.VISIBLE, f.findViewById(R.id.tv_delete_photos).getVisibility());
        assertEquals(f.getString(R.string.title_sort, "1"), text(f, R.id.tv_title_mid));

        // Undo brings b back and takes it off the delete counter.
        click(f, R.id.ibtn_undo);
        // INVISIBLE rather than GONE once the delete counter drops back to zero.
        assertEquals(View.INVISIBLE, f.findViewById(R.id.tv_delete_photos).getVisibility());
        assertEquals(f.getString(R.string.title_sort, "2"), text(f, R.id.tv_title_mid));
        assertEquals(View.VISIBLE, content(f).getVisibility());

        // b dragged up onto the "add category" tile (top left) asks for a name.
        drag(f, -80, -193);
        // The name dialog is a MaterialDialog fragment; the button press and idle let its save run
        // before the category query.
        MaterialDialog dialog = dialog(f);
        ((EditText) dialog.getView().findViewById(R.id.et_input)).setText("Trips");
        dialog.getView().findViewById(R.id.tv_right_button).performClick();
        idle();
        // get(0) is the only category, since none existed before the drag.
        assertEquals("Trips", ClassifyManager.getInstance(f).query().get(0).name);
        // One tile for Trips and one to add a category, no leftovers of the first build.
        assertEquals(2, ((ViewGroup) f.findViewById(R.id.clayout)).getChildCount());

        // Deletes a, the last card: the empty view shows and both action buttons turn off.
        click(f, R.id.btn_delete);
        assertEquals(View.VISIBLE, f.findViewById(R.id.emptyview).getVisibility());
        assertFalse(f.findViewById(R.id.btn_keep).isEnabled());
        assertFalse(f.findViewById(R.id.btn_delete).isEnabled());

        // The rows below are read after both presses, so a repeated save must leave them as one
        // save would.
        f.onBackPressed();
        assertTrue(f.isFinishing());
        f.onBackPressed(); // a second quick press, before the screen is destroyed
        // c was kept with no category: photoclazz 1, is_delete 0, classify_id 0.
        assertEquals("1 0 0", row(c.getPath(), "photoclazz, is_delete, classify_id"));
        // b was filed under Trips: its file moved into the folder named after the category, and
        // its row holds the new path with the old one in old_path.
        File album = TestSupport.storage("PhotoClean/Album/Trips/b.jpg");
        assertTrue(album.exists() && !b.exists());
        assertEquals("1 0 " + b.getPath(), row(album.getPath(), "photoclazz, is_delete, old_path"));
        // a was deleted: the file is renamed with a .b suffix rather than removed, and the renamed
        // path's row has is_delete 1.
        assertTrue(new File(a.getPath() + ".b").exists() && !a.exists());
        assertEquals("1", row(a.getPath() + ".b", "is_delete"));

        // The recycle bin opens a detail list that shows a, the one deleted photo.
        home.findViewById(R.id.ll_recycle_bin).performClick();
        ClassifyDetailActivity bin = Robolectric.buildActivity(ClassifyDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(1, ((RecyclerView) bin.findViewById(R.id.recycleView)).getAdapter().getItemCount());
    }

    /**
     * One category exists before sorting, so the tiles are the add tile on the left and Trips on
     * the right. Two drags that decide nothing change no counter; then each of the three decisive
     * drags counts once.
     */
    @Test
    public void swipesPastThresholdsDecideAndTileOverlapChoosesTheCategory() throws Exception {
        HomeActivity home = TestSupport.startHome();
        ClassifyBean trips = new ClassifyBean();
        trips.name = "Trips";
        // The id returned by add is checked later against a's classify_id.
        int tripsId = (int) ClassifyManager.getInstance(home).add(trips);
        FilterCoreActivity f = openSorting(home);

        // Below both thresholds (20% of the width, 10% of the height): the card comes back.
        drag(f, 30, -20);
        // Up past the height threshold but over no tile: no category, the card comes back.
        drag(f, 0, -60);
        // Still 3 cards and no undo button, so neither drag counted as a decision.
        assertEquals(f.getString(R.string.title_sort, "3"), text(f, R.id.tv_title_mid));
        assertEquals(View.GONE, f.findViewById(R.id.ibtn_undo).getVisibility());

        drag(f, 100, 0);   // c: swipe right keeps
        drag(f, -100, 30); // b: swipe left (and a little down) deletes
        drag(f, 80, -193); // a: onto the right-hand tile, Trips (the add tile is on the left)
        // One keep, one delete and one filed card: the filed card counts on neither counter.
        assertEquals(f.getString(R.string.view_photos, 1), text(f, R.id.tv_keep_photos));
        assertEquals(f.getString(R.string.view_photos, 1), text(f, R.id.tv_delete_photos));
        assertEquals(f.getString(R.string.title_sort, "0"), text(f, R.id.tv_title_mid));
        // Filing a into Trips added no category; only the one this test added remains.
        assertEquals(1, ClassifyManager.getInstance(f).query().size());

        // The keep counter saves and opens the kept list.
        f.findViewById(R.id.tv_keep_photos).performClick();
        // The kept list is started by the sorting screen itself, not by home.
        ClassifyDetailActivity kept = Robolectric.buildActivity(ClassifyDetailActivity.class,
                shadowOf(f).getNextStartedActivity()).setup().get();
        assertEquals(1, ((RecyclerView) kept.findViewById(R.id.recycleView)).getAdapter().getItemCount());
        // Saved on the counter tap with no back press: c kept with no category, b renamed and
        // marked deleted, a moved under Trips with bucket_name set to the category name.
        assertEquals("1 0", row(c.getPath(), "photoclazz, classify_id"));
        assertEquals("1", row(b.getPath() + ".b", "is_delete"));
        assertEquals(tripsId + " Trips", row(TestSupport.storage("PhotoClean/Album/Trips/a.jpg").getPath(),
                "classify_id, bucket_name"));
    }

    /**
     * Robolectric records the start instead of launching it, so the activity is built from the
     * intent home recorded; idle lets the screen build its first card.
     */
    static FilterCoreActivity openSorting(HomeActivity home) {
        home.findViewById(R.id.btn_tap).performClick();
        FilterCoreActivity f = Robolectric.buildActivity(FilterCoreActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        return f;
    }

    static void click(FilterCoreActivity f, int id) {
        f.findViewById(id).performClick();
        // Lets animations and work posted by the click finish before the caller asserts.
        idle();
    }

    /**
     * A finger on the top card's centre, moved by (dx, dy) in ten steps and lifted.
     */
    static void drag(FilterCoreActivity f, float dx, float dy) {
        PhotoViewContent content = content(f);
        // The last child is the top card, drawn above the others.
        View card = content.getChildAt(content.getChildCount() - 1);
        int[] loc = new int[2];
        card.getLocationInWindow(loc);
        // The card's centre in window coordinates, the frame the activity's dispatchTouchEvent
        // takes.
        float x = loc[0] + card.getWidth() / 2f, y = loc[1] + card.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        f.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart, each a tenth of the way. For dx = -80 the x offsets run -8, -16 …
        // -80, so the last move reaches the target before the up at 120 ms.
        for (int i = 1; i <= 10; i++) {
            f.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x + dx * i / 10, y + dy * i / 10, 0));
        }
        f.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /**
     * Returns the first MaterialDialog among the fragments; the AssertionError fails the test when
     * the drag opened none.
     */
    static MaterialDialog dialog(FilterCoreActivity f) {
        for (Fragment fragment : f.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MaterialDialog) {
                return (MaterialDialog) fragment;
            }
        }
        throw new AssertionError("no dialog");
    }

    static PhotoViewContent content(FilterCoreActivity f) {
        return (PhotoViewContent) f.findViewById(R.id.content);
    }

    static String text(FilterCoreActivity f, int id) {
        return ((TextView) f.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock by two seconds and runs all work that falls due, so delayed
     * work posted within that time, such as animations, runs before the next step.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The stored columns of the tbl_img row of a path, joined by spaces.
     */
    public static String row(String path, String columns) {
        // columns is spliced into the SQL text, so callers pass column names only; the path is
        // bound as an argument.
        Cursor cursor = DatabaseManager.getInstance().getSQLite().rawQuery(
                "select " + columns + " from tbl_img where p_data=?", new String[]{path});
        try {
            // moveToFirst is false when no row has the path, and the message names it.
            assertTrue("no row for " + path, cursor.moveToFirst());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // getString renders each column as text, so numbers come out as digits, e.g. "1 0
                // 0" for photoclazz, is_delete, classify_id.
                sb.append(i == 0 ? "" : " ").append(cursor.getString(i));
            }
            return sb.toString();
        } finally {
            // Closed even when the assertion above fails.
            cursor.close();
        }
    }
}
