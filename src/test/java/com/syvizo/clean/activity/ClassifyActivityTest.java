/*
 * Robolectric tests for the category list screen and a category's own photo screen. They check
 * both the rows on screen and the database rows written through ClassifyManager and TblImg. Tests
 * open the list from the home screen's category entry. They then drive it with clicks on
 * RecyclerView rows, the dialog fragment's right button, a row's popup menu and synthetic touch
 * drags. Results are read back from the category cursor and tbl_img, and from files under
 * PhotoClean/Album on external storage. The main looper is idled after most actions so that posted
 * UI updates have run before the assertions.
 */
package com.syvizo.clean.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvizo.clean.TestSupport;
import com.syvizo.clean.common.SingleExecutor;
import com.syvizo.clean.common.bean.ClassifyBean;
import com.syvizo.clean.db.ClassifyManager;
import com.syvizo.clean.db.DatabaseManager;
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
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's album categories: the list, add, rename, delete, reorder, and a category's
 * own photo screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassifyActivityTest {

    /**
     * Two camera photos, written fresh for each test, are followed by the move and delete tests as
     * they change folders.
     */
    private File a, b;

    @Before
    public void setUp() throws Exception {
        TestSupport.registerMediaStore();
        a = TestSupport.writeJpeg("DCIM/Camera/a.jpg", 1, 0);
        b = TestSupport.writeJpeg("DCIM/Camera/b.jpg", 2, 0);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void drawerOpensCategoriesWhereOneIsAddedFilledOpenedAndItsPhotosMovedAndDeleted() throws Exception {
        ActivityController<ClassifyActivity> screen = openCategories();
        ClassifyActivity list = screen.get();
        addCategory(list, "Trips");
        addCategory(list, "Pets");
        // Categories are listed in the order they were added, and each one gets an album folder
        // named after it.
        assertEquals(Arrays.asList("Trips", "Pets"), categories("name"));
        assertEquals(Arrays.asList(album("Trips"), album("Pets")), categories("path"));
        // The ids are read back rather than assumed, because the database assigns them.
        int trips = Integer.parseInt(categories("id").get(0));
        int pets = Integer.parseInt(categories("id").get(1));

        // Photos are assigned straight through TblImg. The screen is then paused and resumed, and
        // the list is expected to show the new count.
        TblImg.updatePhotoClassify(Arrays.asList(pid(a), pid(b)), trips);
        screen.pause().resume();
        idle();
        // Row 1 is used because row 0 is the add cell while it is shown.
        View tripsRow = row(list, 1);
        assertEquals("Trips", text(tripsRow, R.id.tv_title));
        assertEquals("2", text(tripsRow, R.id.tv_count));

        tripsRow.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(5, open.getIntExtra("ext_type", 0));
        ClassifyDetailActivity detail = Robolectric.buildActivity(ClassifyDetailActivity.class, open).setup().get();
        assertEquals("Trips", text(detail.getWindow().getDecorView(), R.id.tv_title));
        RecyclerView photos = (RecyclerView) detail.findViewById(R.id.recycleView);
        assertEquals(2, photos.getAdapter().getItemCount());

        // The first photo moves to Pets through the category list in move mode.
        tick(detail, photos);
        detail.findViewById(R.id.iv_right1).performClick();
        // The move goes through startActivityForResult. The list built from that intent is the
        // move-mode version of the screen.
        Intent moveIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        ClassifyActivity move = Robolectric.buildActivity(ClassifyActivity.class, moveIntent).setup().get();
        idle();
        // Row 2 is Pets: row 0 is the add cell and row 1 is Trips.
        row(move, 2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(move).getResultCode());
        assertTrue(move.isFinishing());
        // After the move, the photo's row is found by its new path. Its classify_id points at
        // Pets, and old_path keeps the camera path it left.
        int moved = pid(album("Pets") + "/a.jpg");
        assertEquals(String.valueOf(pets), column(moved, "classify_id"));
        assertEquals(a.getAbsolutePath(), column(moved, "old_path"));
        assertTrue(new File(album("Pets"), "a.jpg").exists());
        assertFalse(a.exists());
        // Robolectric does not deliver results by itself, so the OK result is fed back to the
        // detail screen, which then drops the moved photo.
        shadowOf(detail).receiveResult(moveIntent, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, photos.getAdapter().getItemCount());

        // The other one goes to the recycle bin.
        tick(detail, photos);
        // Here iv_right2 deletes. The confirmation dialog is answered without typing text.
        detail.findViewById(R.id.iv_right2).performClick();
        idle();
        answer(detail, null);
        // A deleted photo inside a category is renamed to its name plus .b in the same album
        // folder, and its row gets is_delete 1.
        assertTrue(new File(album("Trips"), "b.jpg.b").exists());
        assertEquals("1", column(pid(album("Trips") + "/b.jpg.b"), "is_delete"));
        assertEquals(0, photos.getAdapter().getItemCount());
    }

    @Test
    public void addKeepsOtherRowsCountsRenameSkipsEmptyNameAndDeleteSendsPhotosBackToTheirFolders() throws Exception {
        // A third photo in a different folder checks that deleting a category sends each photo
        // back to its own folder and bucket name.
        File holiday = TestSupport.writeJpeg("DCIM/Holiday/h.jpg", 4, 0);
        ActivityController<ClassifyActivity> screen = openCategories();
        ClassifyActivity list = screen.get();
        addCategory(list, "Pets");
        addCategory(list, "Trips");
        int pets = Integer.parseInt(categories("id").get(0));
        int trips = Integer.parseInt(categories("id").get(1));
        int ida = pid(a), idh = pid(holiday);
        // a passes through Pets first: its old folder must still be the camera folder.
        TblImg.updatePhotoClassify(Arrays.asList(ida), pets);
        TblImg.updatePhotoClassify(Arrays.asList(ida, idh), trips);
        assertEquals(album("Trips") + "/h.jpg", column(idh, "p_data"));
        screen.pause().resume();

        // Adding a category leaves the counts of the others as they are.
        addCategory(list, "Work");
        assertEquals(Arrays.asList("Pets", "Trips", "Work"), categories("name"));
        // Four rows: the add cell plus three categories.
        assertEquals(4, ((RecyclerView) list.findViewById(R.id.recycleView)).getAdapter().getItemCount());
        assertEquals("Trips", text(row(list, 2), R.id.tv_title));
        assertEquals("2", text(row(list, 2), R.id.tv_count));

        // Rename: an empty name changes nothing, a new name is stored.
        menu(list, 2, R.id.tv_rename);
        answer(list, "");
        assertEquals(Arrays.asList("Pets", "Trips", "Work"), categories("name"));
        menu(list, 2, R.id.tv_rename);
        answer(list, "Holiday");
        assertEquals(Arrays.asList("Pets", "Holiday", "Work"), categories("name"));
        assertEquals("Holiday", text(row(list, 2), R.id.tv_title));
        // Recreated by the system, the rename dialog has lost its listener: OK only closes it.
        menu(list, 2, R.id.tv_rename);
        list = screen.recreate().get();
        answer(list, "Lost");
        assertEquals(Arrays.asList("Pets", "Holiday", "Work"), categories("name"));
        // After OK on the recreated dialog, no MaterialDialog may still be attached.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof MaterialDialog && f.isAdded());
        }

        // Delete asks first, then each photo goes back to the folder it came from.
        menu(list, 2, R.id.tv_delete);
        // Nothing is removed until the dialog is confirmed.
        assertEquals(Arrays.asList("Pets", "Holiday", "Work"), categories("name"));
        answer(list, null);
        assertEquals(Arrays.asList("Pets", "Work"), categories("name"));
        // Three rows: the add cell, Pets and Work.
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.recycleView)).getAdapter().getItemCount());
        // Work takes the deleted row's place and shows none of its covers.
        assertEquals("Work", text(row(list, 2), R.id.tv_title));
        assertNull(((ImageView) row(list, 2).findViewById(R.id.iv_cover1)).getDrawable());
        // Waiting on an empty job lets the file moves queued earlier finish before the rows and
        // files are checked. This relies on the executor running jobs in the order they were
        // submitted.
        SingleExecutor.submit(new Runnable() {
            public void run() {
            }
        }).get();
        // Photo a, which passed through Pets, comes back with classify_id 0 and its original path,
        // folder and bucket name.
        assertEquals(Arrays.asList("0", a.getAbsolutePath(), a.getParent(), "Camera"),
                columns(ida, "classify_id", "p_data", "bucket_path", "bucket_name"));
        assertEquals(Arrays.asList("0", holiday.getAbsolutePath(), holiday.getParent(), "Holiday"),
                columns(idh, "classify_id", "p_data", "bucket_path", "bucket_name"));
        assertTrue(a.exists());
        assertTrue(holiday.exists());
        assertFalse(new File(album("Trips"), "a.jpg").exists());
    }

    @Test
    public void draggingByTheHandleSwapsNeighboursAndStoresTheOrderWithOrWithoutTheAddCell() throws Exception {
        ActivityController<ClassifyActivity> screen = openCategories();
        ClassifyActivity list = screen.get();
        for (String name : new String[]{"A", "B", "C"}) {
            addCategory(list, name);
        }
        // With the add cell at 0, rows 1 and 2 are the first two categories.
        drag(list, 1, 2);
        // Dragging row 1 down by one row swaps the first two categories, and the new order is
        // already stored.
        assertEquals(Arrays.asList("B", "A", "C"), categories("name"));
        // After a reload, B is first, so the order survives being read back.
        screen.pause().resume();
        idle();
        assertEquals("B", text(row(list, 1), R.id.tv_title));

        // Seven more categories are added straight through the manager to reach ten without using
        // the dialog.
        ClassifyManager manager = ClassifyManager.getInstance(list);
        for (int i = 3; i < 10; i++) {
            ClassifyBean bean = new ClassifyBean();
            bean.name = "N" + i;
            manager.add(bean);
        }
        screen.pause().resume();
        idle();
        // Ten categories: no add cell, row 0 is the first category.
        assertEquals("B", text(row(list, 0), R.id.tv_title));
        // Row 0 is dragged onto row 1, which swaps B and A back. The other seven stay after C.
        drag(list, 0, 1);
        assertEquals(Arrays.asList("A", "B", "C"), categories("name").subList(0, 3));
        assertEquals(10, categories("name").size());
    }

    // ---- helpers ----

    private static ActivityController<ClassifyActivity> openCategories() throws Exception {
        // Starts home, taps the category entry and builds the list from the recorded intent. idle
        // lets the list load its rows before the caller reads them.
        HomeActivity home = TestSupport.startHome();
        home.findViewById(R.id.ll_category).performClick();
        ActivityController<ClassifyActivity> screen = Robolectric.buildActivity(ClassifyActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        idle();
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String album(String name) {
        // These strings are compared with the stored p_data values, so they must be built with the
        // same separators.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/PhotoClean/Album/" + name;
    }

    private static View row(Activity activity, int position) {
        // Idles first so a pending adapter update has laid out the row.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the
        // next line then throws.
        idle();
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycleView);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void addCategory(ClassifyActivity list, String name) {
        // Row 0 must be the add cell, so this helper works only while that cell is shown. It is
        // absent at ten categories.
        row(list, 0).performClick();
        idle();
        answer(list, name);
    }

    /** Opens the row's menu and picks an entry of its popup. */
    private static void menu(ClassifyActivity list, int position, int entry) {
        row(list, position).findViewById(R.id.iv_menu).performClick();
        // The popup is not in the activity's view tree, so it is fetched through the application's
        // shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(entry).performClick();
        idle();
    }

    /** Enters select mode and ticks the first photo. */
    private static void tick(ClassifyDetailActivity detail, RecyclerView photos) {
        detail.findViewById(R.id.iv_select).performClick();
        idle();
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo).performClick();
    }

    /** Presses a row's handle and moves the finger one row and a quarter down. */
    private static void drag(ClassifyActivity list, int from, int to) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycleView);
        View item = row(list, from);
        View handle = item.findViewById(R.id.iv_handler);
        // The coordinates are in the RecyclerView's frame: the row's offset plus the handle's
        // offset, aimed at the centre of the handle.
        float x = item.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = item.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // Example: a drag from 1 to 2 with 100 px rows gives dy = 125, which carries the finger a
        // quarter row past the next row.
        float dy = (to - from) * item.getHeight() * 1.25f;
        long t = SystemClock.uptimeMillis();
        // All events share the down time t. Three moves 20 ms apart each cover another third of
        // dy, then UP comes at t + 80 on the end point.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 3, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    /** Types text (when given) into the open dialog and presses its right button. */
    private static void answer(FragmentActivity activity, String text) {
        // Keeps the last added MaterialDialog. With none open, dialog stays null and getView
        // throws a NullPointerException.
        MaterialDialog dialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MaterialDialog && f.isAdded()) {
                dialog = (MaterialDialog) f;
            }
        }
        View view = dialog.getView();
        if (text != null) {
            ((EditText) view.findViewById(R.id.et_input)).setText(text);
        }
        view.findViewById(R.id.tv_right_button).performClick();
        idle();
    }

    private static List<String> categories(String column) {
        List<String> values = new ArrayList<String>();
        Cursor cur = ClassifyManager.getInstance(null).queryTheCursor();
        // The cursor's row order is the list order that the tests compare against.
        while (cur.moveToNext()) {
            values.add(cur.getString(cur.getColumnIndex(column)));
        }
        cur.close();
        return values;
    }

    private static int pid(File f) {
        return pid(f.getAbsolutePath());
    }

    private static int pid(String path) {
        Cursor cur = DatabaseManager.getInstance().getSQLite().rawQuery("select id from tbl_img where p_data=?", new String[]{path});
        // The path is the failure message, so a missing row names the path that was looked up.
        assertTrue(path, cur.moveToFirst());
        int id = cur.getInt(0);
        cur.close();
        return id;
    }

    private static String column(int id, String column) {
        return columns(id, column).get(0);
    }

    private static List<String> columns(int id, String... names) {
        // The values come back in the order the columns were named, each read as a string.
        Cursor cur = DatabaseManager.getInstance().getSQLite().query("tbl_img", names, "id=?",
                new String[]{String.valueOf(id)}, null, null, null);
        assertTrue(cur.moveToFirst());
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < names.length; i++) {
            values.add(cur.getString(i));
        }
        cur.close();
        return values;
    }

    @Test
    public void movingAListWithAPhotoNoLongerLiveMovesTheOthers() throws Exception {
        TestSupport.startHome();
        ClassifyBean trips = new ClassifyBean();
        trips.name = "Trips";
        ClassifyManager.getInstance(RuntimeEnvironment.getApplication()).add(trips);
        // Both ids are captured before a goes to the bin, so the move list holds one photo whose
        // file is gone.
        ArrayList<Integer> ids = new ArrayList<Integer>(Arrays.asList(pid(a), pid(b)));
        TblImg.deleteToBak(Arrays.asList(a.getAbsolutePath()), null);
        // The move screen is opened directly with the action and the extra, with no detail screen
        // behind it.
        Intent moveIntent = new Intent(ClassifyActivity.ACTION_MOVE_TO)
                .putIntegerArrayListExtra(ClassifyActivity.EXT_SELECTED_PHOTOS, ids);
        ClassifyActivity move = Robolectric.buildActivity(ClassifyActivity.class, moveIntent).setup().get();
        // Row 1 is Trips, after the add cell. b must still reach the album even though a cannot be
        // moved.
        row(move, 1).performClick();
        assertTrue(new File(album("Trips"), "b.jpg").exists());
    }
}
