/*
 * Robolectric tests for the photo grid screen in three uses (screenshots, kept photos and the
 * recycle bin) and for the TblImg calls behind it. The UI tests click through home or the sort
 * screen and build each started activity from its recorded intent. They then check item counts,
 * view visibility and toasts. The data tests call TblImg directly and read tbl_img rows and files
 * back. Work queued on SingleExecutor reports through Handler messages on the main looper, so
 * tests idle the looper or drain the executor before asserting.
 */
package com.syvizo.clean.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvizo.clean.TestSupport;
import com.syvizo.clean.activity.adapter.ClassifyDetailAdapter;
import com.syvizo.clean.common.SingleExecutor;
import com.syvizo.clean.common.bean.ClassifyBean;
import com.syvizo.clean.common.bean.DelResultBean;
import com.syvizo.clean.db.ClassifyManager;
import com.syvizo.clean.db.DatabaseManager;
import com.syvizo.clean.db.ImgBean;
import com.syvizo.clean.db.TblImg;
import com.syvizo.clean.view.MaterialDialog;
import com.xc.pic.international.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screenshots, kept photos and the recycle bin, all shown by ClassifyDetailActivity, and the
 * TblImg rules behind them (backup as ".b", restore, delete for good, expiry after 7 days).
 * No test method names "screenshot": Robolectric's temporary folder, named after the test, is part
 * of every path, and ImgBean types any path holding that word as a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassifyDetailActivityTest {

    /**
     * Kept as a long so that 7 * DAY and the offsets from currentTimeMillis stay in long
     * arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        TestSupport.registerMediaStore();
        a = TestSupport.writeJpeg("DCIM/Camera/a.jpg", 1, 0);
        b = TestSupport.writeJpeg("DCIM/Camera/b.jpg", 2, 0);
        c = TestSupport.writeJpeg("DCIM/Camera/c.jpg", 5, 0);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void gridAdapterStartsAllSelectedWhenAskedAndSumsSizesPast2Gb() {
        List<ImgBean> beans = new ArrayList<ImgBean>();
        for (int id = 1; id <= 2; id++) {
            ImgBean bean = new ImgBean(id);
            // 1500 MB is 1,572,864,000 bytes, which fits in an int. Two of them make 3000 MB,
            // which is past Integer.MAX_VALUE, so the adapter must add the sizes as a long.
            bean.setSize(1500 * 1024 * 1024);
            beans.add(bean);
        }
        // The true argument is the one expected to start every item selected.
        ClassifyDetailAdapter adapter = new ClassifyDetailAdapter(RuntimeEnvironment.getApplication(), beans, true, null);
        assertEquals(2, adapter.getSelectedItemsCount());
        assertEquals(3000L * 1024 * 1024, adapter.getSelectedItemsSize());
    }

    @Test
    public void shotListSelectsAllAndMovesThemToTheBin() throws Exception {
        File s1 = TestSupport.writeJpeg("Pictures/Screenshots/s1.jpg", 3, 0);
        File s2 = TestSupport.writeJpeg("Pictures/Screenshots/s2.jpg", 4, 0);
        HomeActivity home = TestSupport.startHome();
        home.findViewById(R.id.ry_screenshot_texts).performClick();
        // Only the two screenshots are listed, not the three camera photos.
        ClassifyDetailActivity shots = open(shadowOf(home).getNextStartedActivity());
        assertEquals(2, items(shots));

        shots.findViewById(R.id.iv_select).performClick();
        // First select mode, then select all. The count reads 2 and the first action icon becomes
        // visible.
        shots.findViewById(R.id.tv_left_all).performClick();
        assertEquals("2", text(shots, R.id.tv_left_count));
        assertTrue(visible(shots, R.id.iv_right1));
        shots.findViewById(R.id.iv_right1).performClick();
        confirm(shots);

        assertEquals(shots.getString(R.string.tip_delete_to_bin), ShadowToast.getTextOfLatestToast());
        assertEquals(0, items(shots));
        assertTrue(visible(shots, R.id.emptyView));
        for (File s : new File[]{s1, s2}) {
            assertFalse(s.exists());
            assertTrue(new File(s + ".b").exists());
            assertEquals(1, isDelete(s + ".b"));
        }
        // Camera photo a is left alone by the screenshot delete.
        assertEquals(0, isDelete(a.getPath()));
    }

    @Test
    public void keptPhotosMoveToACategoryAndGoToTheBin() throws Exception {
        HomeActivity home = TestSupport.startHome();
        home.findViewById(R.id.btn_tap).performClick();
        FilterCoreActivity sort = Robolectric.buildActivity(FilterCoreActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Keep is pressed twice, with 5 s of main looper time run after each press before the
        // next.
        for (int i = 0; i < 2; i++) {
            sort.findViewById(R.id.btn_keep).performClick();
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        }
        sort.findViewById(R.id.tv_keep_photos).performClick();
        ClassifyDetailActivity kept = open(shadowOf(sort).getNextStartedActivity());
        // The kept rows are read from the type query so the test knows which file is first in the
        // grid.
        List<ImgBean> keptRows = ClassifyDetailActivity.getImgListByType(2, 0);
        assertEquals(2, keptRows.size());
        assertEquals(2, items(kept));
        File moved = new File(keptRows.get(0).getImagePath());
        File other = new File(keptRows.get(1).getImagePath());

        ClassifyBean trips = new ClassifyBean();
        trips.name = "Trips";
        // The category is added directly, and its id is kept to check classify_id after the move.
        int tripsId = (int) ClassifyManager.getInstance(kept).add(trips);
        kept.findViewById(R.id.iv_select).performClick();
        tick(kept, 0);
        kept.findViewById(R.id.iv_right1).performClick();
        ShadowActivity.IntentForResult move = shadowOf(kept).getNextStartedActivityForResult();
        ClassifyActivity albums = Robolectric.buildActivity(ClassifyActivity.class, move.intent).setup().get();
        // one thumbnail and the count text
        assertEquals(2, ((ViewGroup) albums.findViewById(R.id.ll_move_photos)).getChildCount());
        RecyclerView list = (RecyclerView) albums.findViewById(R.id.recycleView);
        list.getChildAt(1).performClick(); // 0 is the "add category" tile
        assertTrue(albums.isFinishing());
        // Handing back the move screen's own result code lets the grid refresh as it would after a
        // real return.
        shadowOf(kept).receiveResult(move.intent, shadowOf(albums).getResultCode(), null);

        File target = TestSupport.storage("PhotoClean/Album/Trips/" + moved.getName());
        assertTrue(target.exists());
        assertFalse(moved.exists());
        assertEquals(tripsId, intColumn("classify_id", target.getPath()));
        assertEquals(1, items(kept));

        kept.findViewById(R.id.iv_select).performClick();
        tick(kept, 0);
        // Here iv_right2 sends the remaining kept photo to the bin after confirmation.
        kept.findViewById(R.id.iv_right2).performClick();
        confirm(kept);
        assertEquals(0, items(kept));
        assertTrue(new File(other + ".b").exists());
        assertEquals(1, isDelete(other + ".b"));
    }

    @Test
    public void binListsNewestFirstRestoresAndDeletesForGood() throws Exception {
        HomeActivity home = TestSupport.startHome();
        TblImg.deleteToBak(Collections.singletonList(a.getPath()), null);
        // Spins until the millisecond clock moves on, so b's time in the bin is strictly later
        // than a's and the newest-first order is fixed.
        long t = System.currentTimeMillis();
        while (System.currentTimeMillis() <= t) {
            Thread.yield();
        }
        TblImg.deleteToBak(Collections.singletonList(b.getPath()), null);

        home.findViewById(R.id.ll_recycle_bin).performClick();
        ClassifyDetailActivity bin = open(shadowOf(home).getNextStartedActivity());
        assertEquals(Arrays.asList(b + ".b", a + ".b"), paths(TblImg.getDeleteAll()));
        assertEquals(2, items(bin));

        bin.findViewById(R.id.iv_select).performClick();
        tick(bin, 0);
        // In the bin, iv_right1 restores the ticked photo.
        bin.findViewById(R.id.iv_right1).performClick();
        confirm(bin);
        // The restore runs on SingleExecutor. drain waits for it and delivers its messages before
        // the files are checked.
        drain();
        assertTrue(b.exists());
        assertFalse(new File(b + ".b").exists());
        assertEquals(0, isDelete(b.getPath()));
        assertTrue(paths(TblImg.getAll()).contains(b.getPath()));
        assertEquals(1, items(bin));

        bin.findViewById(R.id.iv_select).performClick();
        tick(bin, 0);
        bin.findViewById(R.id.iv_right2).performClick();
        confirm(bin);
        drain();
        assertFalse(new File(a + ".b").exists());
        // Deleting for good removes the .b file but keeps its row, now with is_delete -1.
        assertEquals(-1, isDelete(a + ".b"));
        assertEquals(0, items(bin));
        assertTrue(visible(bin, R.id.emptyView));
    }

    @Test
    public void selectModeHidesIconsWithoutSelectionAndBackLeavesItFirst() throws Exception {
        HomeActivity home = TestSupport.startHome();
        // Both photos go to the bin before the bin screen is opened.
        TblImg.deleteToBak(Arrays.asList(a.getPath(), b.getPath()), null);
        home.findViewById(R.id.ll_recycle_bin).performClick();
        ClassifyDetailActivity bin = open(shadowOf(home).getNextStartedActivity());
        assertFalse(visible(bin, R.id.iv_right1));

        bin.findViewById(R.id.iv_select).performClick();
        assertTrue(visible(bin, R.id.tv_left_all));
        // Ticking toggles. Tapping the same item twice brings the count back to 0 and hides both
        // icons again.
        tick(bin, 1);
        assertTrue(visible(bin, R.id.iv_right1) && visible(bin, R.id.iv_right2));
        tick(bin, 1);
        assertEquals("0", text(bin, R.id.tv_left_count));
        assertFalse(visible(bin, R.id.iv_right1) || visible(bin, R.id.iv_right2));
        // Select-all also toggles: the first tap selects both and the second clears them.
        bin.findViewById(R.id.tv_left_all).performClick();
        assertEquals("2", text(bin, R.id.tv_left_count));
        bin.findViewById(R.id.tv_left_all).performClick();
        assertEquals("0", text(bin, R.id.tv_left_count));
        assertFalse(visible(bin, R.id.iv_right1) || visible(bin, R.id.iv_right2));

        // nothing selected: restore and delete open no dialog and change nothing
        bin.findViewById(R.id.iv_right1).performClick();
        bin.findViewById(R.id.iv_right2).performClick();
        assertNull(dialog(bin));
        assertEquals(1, isDelete(a + ".b"));
        assertTrue(new File(b + ".b").exists());

        // With one item ticked, back leaves select mode and keeps the screen. Entering the mode
        // again shows 0, so the selection is not kept.
        tick(bin, 0);
        bin.onBackPressed();
        assertFalse(bin.isFinishing());
        assertTrue(visible(bin, R.id.iv_select));
        assertFalse(visible(bin, R.id.tv_left_all) || visible(bin, R.id.iv_right1));
        bin.findViewById(R.id.iv_select).performClick();
        assertEquals("0", text(bin, R.id.tv_left_count));
        // Back in select mode, the first back press leaves the mode and the second finishes the
        // screen.
        bin.onBackPressed();
        bin.onBackPressed();
        assertTrue(bin.isFinishing());
    }

    @Test
    public void deleteToBakBacksUpWhatItCanRenameAndDeletesTheRest() throws Exception {
        // 254 characters: the ".b" name is too long for the file system, so the rename fails
        char[] x = new char[250];
        Arrays.fill(x, 'x');
        // Adding .b to the 254-character name makes 256 characters, past the usual 255-byte limit
        // on a file name.
        File longName = TestSupport.writeJpeg("DCIM/Camera/" + new String(x) + ".jpg", 6, 0);
        File missing = TestSupport.writeJpeg("DCIM/Camera/gone.jpg", 7, 0);
        TestSupport.startHome();
        // The file is deleted after home has started, so its row exists but its file does not.
        assertTrue(missing.delete());
        List<Message> msgs = new ArrayList<Message>();

        // Three paths: one that can be renamed, one whose rename fails, and one with no file.
        TblImg.deleteToBak(Arrays.asList(a.getPath(), longName.getPath(), missing.getPath()), recorder(msgs));
        idle();

        assertEquals(Arrays.asList(0, 1), whats(msgs));
        assertEquals(2, ((DelResultBean) msgs.get(1).obj).totalCount);
        assertTrue(new File(a + ".b").exists());
        assertEquals(1, isDelete(a + ".b"));
        // Where the rename fails, the original file is deleted and its row ends with is_delete -1.
        assertFalse(longName.exists());
        assertEquals(-1, isDelete(longName.getPath()));
        // a missing file is still marked deleted under its own path
        assertEquals(1, isDelete(missing.getPath()));
        List<String> bin = paths(TblImg.getDeleteAll());
        Collections.sort(bin);
        assertEquals(Arrays.asList(a + ".b", missing.getPath()), bin);
    }

    @Test
    public void recoveryRestoresExistingBackupsOnlyAndDeleteAndFileMarksRowsRemoved() throws Exception {
        TestSupport.startHome();
        // Photo a is kept before it is backed up. After recoveryData, its photoclazz reads 0.
        TblImg.keepImgBean(TblImg.getAllBase4Map().get(a.getPath()));
        TblImg.deleteToBak(Arrays.asList(a.getPath(), b.getPath(), c.getPath()), null);
        // b's backup file is removed by hand, so only a's backup can be restored.
        assertTrue(new File(b + ".b").delete());
        List<Message> msgs = new ArrayList<Message>();
        Handler handler = recorder(msgs);

        // Three paths: a real backup, a row whose file is gone, and a path with neither.
        TblImg.recovery(Arrays.asList(a + ".b", b + ".b", "/nowhere.jpg.b"), handler);
        drain();
        // The two 2s match the two paths that cannot be restored. The closing message, what 1,
        // lists only a's original path.
        assertEquals(Arrays.asList(0, 2, 2, 1), whats(msgs));
        assertEquals(Collections.singletonList(a.getPath()), msgs.get(3).obj);
        assertTrue(a.exists());
        assertFalse(new File(a + ".b").exists());
        // recovery brings the file back. recoveryData is the call that the next checks rely on to
        // reset the row.
        TblImg.recoveryData(Collections.singletonList(a.getPath()));
        assertEquals(0, isDelete(a.getPath()));
        assertEquals(0, intColumn("photoclazz", a.getPath()));
        // b's row stays in the bin because its backup file was missing.
        assertEquals(1, isDelete(b + ".b"));

        msgs.clear();
        // With nothing that can be restored, the closing message carries null rather than a list.
        TblImg.recovery(Collections.singletonList("/nowhere.jpg.b"), handler);
        idle();
        assertEquals(Arrays.asList(0, 1), whats(msgs));
        assertNull(msgs.get(1).obj);

        // deleteAndFile returns true even though b's .b file was already gone. Both rows end with
        // is_delete -1, and the bin is then empty.
        assertTrue(TblImg.deleteAndFile(Arrays.asList(b + ".b", c + ".b")));
        assertFalse(new File(c + ".b").exists());
        assertEquals(-1, isDelete(b + ".b"));
        assertEquals(-1, isDelete(c + ".b"));
        assertTrue(TblImg.getDeleteAll().isEmpty());
    }

    @Test
    public void homeStartRemovesBackupsOlderThanSevenDaysOnly() throws Exception {
        TestSupport.startHome();
        TblImg.deleteToBak(Arrays.asList(a.getPath(), b.getPath()), null);
        long now = System.currentTimeMillis();
        // One minute on either side of the 7-day mark: a is just past it and b is just inside it.
        setUpdateTime(a + ".b", now - 7 * DAY - 60000);
        setUpdateTime(b + ".b", now - 7 * DAY + 60000);
        assertEquals(Collections.singletonList(a + ".b"), TblImg.getDeleteExpiredAll());

        // A second home start is expected to run the expiry sweep, and drain waits for it to
        // finish.
        TestSupport.startHome();
        drain();
        assertFalse(new File(a + ".b").exists());
        assertEquals(-1, isDelete(a + ".b"));
        assertTrue(new File(b + ".b").exists());
        assertEquals(1, isDelete(b + ".b"));
    }

    // ---- helpers ----

    private static ClassifyDetailActivity open(Intent intent) {
        return Robolectric.buildActivity(ClassifyDetailActivity.class, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the single executor's queued jobs, then delivers what they posted. */
    private static void drain() throws Exception {
        SingleExecutor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        idle();
    }

    /** A main-looper handler that keeps a copy of each message. */
    private static Handler recorder(final List<Message> msgs) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The copy is needed because the looper recycles the original message once
                // handleMessage returns.
                msgs.add(Message.obtain(msg));
            }
        };
    }

    private static List<Integer> whats(List<Message> msgs) {
        List<Integer> whats = new ArrayList<Integer>();
        for (Message msg : msgs) {
            whats.add(msg.what);
        }
        return whats;
    }

    private static void setUpdateTime(String pData, long time) {
        // Backdates a bin row so that expiry can be tested without waiting seven days.
        DatabaseManager.getInstance().getSQLite().execSQL(
                "update tbl_img set update_time=? where p_data=?", new Object[]{time, pData});
    }

    private static MaterialDialog dialog(FragmentActivity activity) {
        // Idles first so that a dialog shown from a posted callback is attached before the search.
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MaterialDialog && f.isAdded()) {
                return (MaterialDialog) f;
            }
        }
        return null;
    }

    private static void confirm(FragmentActivity activity) {
        dialog(activity).getView().findViewById(R.id.tv_right_button).performClick();
        idle();
    }

    private static void tick(ClassifyDetailActivity activity, int position) {
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycleView);
        // getChildAt counts laid-out children, which match adapter positions only while the list
        // is not scrolled.
        list.getChildAt(position).findViewById(R.id.photo).performClick();
    }

    private static int items(ClassifyDetailActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycleView)).getAdapter().getItemCount();
    }

    private static boolean visible(ClassifyDetailActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(ClassifyDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int isDelete(String pData) {
        return intColumn("is_delete", pData);
    }

    /** The column of the tbl_img row at this path; -99 when there is none. */
    private static int intColumn(String column, String pData) {
        Cursor cursor = DatabaseManager.getInstance().getSQLite().rawQuery(
                "select " + column + " from tbl_img where p_data=?", new String[]{pData});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -99;
        } finally {
            cursor.close();
        }
    }

    private static List<String> paths(List<ImgBean> beans) {
        List<String> paths = new ArrayList<String>();
        for (ImgBean bean : beans) {
            paths.add(bean.getImagePath());
        }
        return paths;
    }
}
