/*
 * Drives the sorting screen's folder popup under Robolectric. Each test opens sorting from home,
 * presses the right action-bar button to get the popup, ticks or unticks folder rows by name, and
 * presses the window's close view. It then checks the is_show and photoclazz columns of tbl_img,
 * the title count and toasts. setUp writes three JPEGs: two under DCIM/Camera and one under
 * DCIM/Trip, so the window lists two folders. The private helpers locate rows and read their name,
 * count and checkbox views, and close idles so the stored choice is visible to the assertions.
 */
package com.syvizo.clean.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rey.material.widget.CheckBox;
import com.syvizo.clean.TestSupport;
import com.syvizo.clean.db.ImgBean;
import com.syvizo.clean.db.TblImg;
import com.xc.pic.international.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static com.syvizo.clean.activity.FilterCoreActivityTest.click;
import static com.syvizo.clean.activity.FilterCoreActivityTest.openSorting;
import static com.syvizo.clean.activity.FilterCoreActivityTest.row;
import static com.syvizo.clean.activity.FilterCoreActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sorting screen's right action-bar button opens the folder window; closing it stores
 * which folders are sorted.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectFolderWindowTest {

    /**
     * Set in setUp: a and b share the Camera folder and c sits alone in Trip, so unticking Trip
     * touches only c's row.
     */
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        TestSupport.registerMediaStore();
        a = TestSupport.writeJpeg("DCIM/Camera/a.jpg", 1, 0);
        b = TestSupport.writeJpeg("DCIM/Camera/b.jpg", 2, 0);
        c = TestSupport.writeJpeg("DCIM/Trip/c.jpg", 3, 0);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void listsFoldersAndUntickedFolderLeavesTheQueue() throws Exception {
        FilterCoreActivity f = openSorting(TestSupport.startHome());
        PopupWindow window = openWindow(f);

        // Maps each folder name to its displayed count text; a map size of 2 then shows one row
        // per folder with no name repeated.
        Map<String, String> counts = new HashMap<String, String>();
        for (View row : rows(window)) {
            counts.put(name(row), ((TextView) row.findViewById(R.id.item_num)).getText().toString());
            // Every folder starts ticked, so all three photos are in the sorting queue before the
            // first close.
            assertTrue(check(row).isChecked());
        }
        assertEquals(2, counts.size());
        // Camera holds a and b, giving a count of 2; Trip holds only c, giving 1.
        assertEquals(f.getString(R.string.number_unit, 2), counts.get("Camera"));
        assertEquals(f.getString(R.string.number_unit, 1), counts.get("Trip"));

        // Unticks Trip; the following close stores the choice.
        check(rowOf(window, "Trip")).performClick();
        close(window);
        assertFalse(window.isShowing());
        // Only c's is_show drops to 0, while Camera's a stays 1, and the title now counts the 2
        // photos left.
        assertEquals("0", row(c.getPath(), "is_show"));
        assertEquals("1", row(a.getPath(), "is_show"));
        assertEquals(f.getString(R.string.title_sort, "2"), text(f, R.id.tv_title_mid));
        // Class 0 lists no bean for c's path, so the hidden photo has left the queue.
        for (ImgBean bean : TblImg.getImgs4Clazz(0)) {
            assertFalse(c.getPath().equals(bean.getImagePath()));
        }
    }

    @Test
    public void hidingResetsKeptPhotosAndClosingWithNoFolderIsRefused() throws Exception {
        HomeActivity home = TestSupport.startHome();
        FilterCoreActivity f = openSorting(home);
        click(f, R.id.btn_keep); // c, the Trip photo, kept (saved when the window opens)
        PopupWindow window = openWindow(f);
        // A photoclazz of 1 marks c as kept before its folder is hidden.
        assertEquals("1", row(c.getPath(), "photoclazz"));
        check(rowOf(window, "Trip")).performClick();
        close(window);
        // A kept photo in a hidden folder goes back to unsorted.
        assertEquals("0 0", row(c.getPath(), "is_show, photoclazz"));

        // Every Camera photo deleted: the only folder left is the hidden Trip.
        click(f, R.id.btn_delete);
        // The two deletes remove a and b, so Camera has no photos left.
        click(f, R.id.btn_delete);
        // Back leaves sorting; reopening it from home rebuilds the screen, which now has nothing
        // to sort, so the empty view shows.
        f.onBackPressed();
        f = openSorting(home);
        assertEquals(View.VISIBLE, f.findViewById(R.id.emptyview).getVisibility());
        window = openWindow(f);
        // Camera no longer appears, so there is one row, and Trip keeps the unticked state stored
        // earlier.
        assertEquals(1, rows(window).length);
        assertFalse(check(rowOf(window, "Trip")).isChecked());
        // No toast exists yet, so the later toast check can only see one raised by close.
        assertNull(ShadowToast.getTextOfLatestToast());

        // With every folder unticked the close is refused: the window stays open, a
        // notify_default_bucket toast appears and c's is_show is left at 0.
        close(window);
        assertTrue(window.isShowing());
        assertEquals(f.getString(R.string.notify_default_bucket), ShadowToast.getTextOfLatestToast());
        assertEquals("0", row(c.getPath(), "is_show"));

        // Ticking Trip again lets the close go through; c returns to the queue and the title
        // counts its single photo.
        check(rowOf(window, "Trip")).performClick();
        close(window);
        assertFalse(window.isShowing());
        assertEquals("1", row(c.getPath(), "is_show"));
        assertEquals(f.getString(R.string.title_sort, "1"), text(f, R.id.tv_title_mid));
    }

    /**
     * Takes the newest popup recorded by Robolectric's application shadow after the button click
     * and asserts that it is showing.
     */
    private static PopupWindow openWindow(FilterCoreActivity f) {
        click(f, R.id.btn_right);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window;
    }

    /**
     * Idles through FilterCoreActivityTest after the click, so posted work finishes before the
     * caller reads the database or title.
     */
    private static void close(PopupWindow window) {
        window.getContentView().findViewById(R.id.window_close).performClick();
        FilterCoreActivityTest.idle();
    }

    /**
     * Reads the list's laid-out children; checking their count against the adapter shows that
     * every folder row is on screen, so a lookup by child cannot miss a folder.
     */
    private static View[] rows(PopupWindow window) {
        ListView list = (ListView) window.getContentView().findViewById(R.id.photos);
        View[] rows = new View[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getChildAt(i);
        }
        assertEquals(list.getAdapter().getCount(), rows.length);
        return rows;
    }

    /**
     * Returns the first row whose name text equals folder, and fails the test when no row matches.
     */
    private static View rowOf(PopupWindow window, String folder) {
        for (View row : rows(window)) {
            if (folder.equals(name(row))) {
                return row;
            }
        }
        throw new AssertionError("no row " + folder);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.item_name)).getText().toString();
    }

    private static CheckBox check(View row) {
        return (CheckBox) row.findViewById(R.id.selectBtn);
    }

    @Test
    public void reopeningKeepsTheFolderOrder() throws Exception {
        FilterCoreActivity f = openSorting(TestSupport.startHome());
        PopupWindow window = openWindow(f);
        // Joins the first two names, such as "CameraTrip", into a string that records the order.
        String first = name(rows(window)[0]) + name(rows(window)[1]);
        close(window);
        openWindow(f);
        assertEquals(first, name(rows(window)[0]) + name(rows(window)[1]));
    }
}
