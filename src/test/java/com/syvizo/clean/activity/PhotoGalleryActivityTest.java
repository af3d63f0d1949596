/*
 * Checks the photo gallery from the two lists that open it: the similar-photos grid and a classify
 * detail list. Each test taps a photo, builds the gallery from the recorded start intent, toggles
 * the check box and closes the gallery. Robolectric does not deliver activity results by itself,
 * so the gallery's result code and intent are handed to the opener through receiveResult. The
 * assertions then read the selection back from the opener: the selected paths, delete label and
 * checked cells for the grid, and the left counter for the detail list.
 */
package com.syvizo.clean.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.rey.material.widget.CheckBox;
import com.syvizo.clean.CleanApplication;
import com.syvizo.clean.TestSupport;
import com.syvizo.clean.activity.adapter.SimilarAdapter;
import com.syvizo.clean.db.TblImg;
import com.xc.pic.international.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tapped photo opens the gallery at that photo; its check box toggles the selection, and
 * close or back hand the selection back to the list that opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryActivityTest {

    @Before
    public void setUp() throws Exception {
        // Only the media store is set up here; each test writes its own photos.
        TestSupport.registerMediaStore();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Two selection round trips, then a delete. The gallery opened at a3 ticks it; the one opened
     * at a sees a3 already ticked and adds a. The delete then takes exactly those two and leaves
     * a2.
     */
    @Test
    public void galleryTogglesSelectionAndReturnsItToSimilarScreen() throws Exception {
        File a = TestSupport.writeJpeg("DCIM/Camera/a.jpg", 1, 0);
        File a2 = TestSupport.writeJpeg("DCIM/Camera/a2.jpg", 1, 7);
        File a3 = TestSupport.writeJpeg("DCIM/Camera/a3.jpg", 1, 3);
        SimilarActivity similar = SimilarActivityTest.openSimilar();
        SimilarAdapter adapter = SimilarActivityTest.adapter(similar);

        // Nothing is selected yet: tap a3 (grid child 5 after the header row), tick it, close.
        PhotoGalleryActivity gallery = tapCell(similar, 5);
        // Child 5 opens page 2 and child 3 opens page 0 below, so the pager counts only photos,
        // starting at the first cell after the header.
        assertEquals(2, ((JazzyViewPager) gallery.findViewById(R.id.gallery)).getCurrentItem());
        CheckBox check = (CheckBox) gallery.findViewById(R.id.photo_check_btn);
        assertFalse(check.isChecked());
        check.performClick();
        assertTrue(check.isChecked());
        gallery.findViewById(R.id.close).performClick();
        // Close finishes the gallery the way back does; its result is read from the shadow
        // afterwards.
        assertTrue(gallery.isFinishing());
        returnTo(similar, gallery);
        // The selection comes back as file paths, here only a3's.
        assertEquals(Arrays.asList(a3.getAbsolutePath()), adapter.getSelectedFilePaths());
        // The part of the delete label before the slash carries the selected count, 1 here.
        assertEquals(similar.getString(R.string.delete_btn_num, 1), SimilarActivityTest.label(similar).split("/")[0]);
        ViewGroup grid = (ViewGroup) similar.findViewById(R.id.gv_photos);
        // The grid cell itself is re-bound with the returned selection.
        assertTrue(((CheckBox) grid.getChildAt(5).findViewById(R.id.photo_check_btn)).isChecked());

        // Open at a, page to a3 (ticked) and back to a, tick a and leave with the back key.
        gallery = tapCell(similar, 3);
        JazzyViewPager pager = (JazzyViewPager) gallery.findViewById(R.id.gallery);
        check = (CheckBox) gallery.findViewById(R.id.photo_check_btn);
        // Opened at a, which is unticked; paging to 2 shows a3's tick from the selection passed
        // in, so the check box follows the current page.
        assertFalse(check.isChecked());
        pager.setCurrentItem(2);
        assertTrue(check.isChecked());
        pager.setCurrentItem(0);
        check.performClick();
        gallery.onBackPressed();
        returnTo(similar, gallery);
        // Compared as sets, so the order of the returned paths does not matter.
        assertEquals(SimilarActivityTest.paths(a, a3), new HashSet<String>(adapter.getSelectedFilePaths()));

        // The returned selection is what the delete takes.
        CleanApplication.getInstance().setSdcardStatus(true);
        SimilarActivityTest.confirmDelete(similar);
        // Deleted photos are renamed with a .b suffix; a2 was never selected and stays.
        assertTrue(new File(a.getPath() + ".b").exists());
        assertTrue(new File(a3.getPath() + ".b").exists());
        assertTrue(a2.exists());
    }

    /**
     * Screenshot detail list: tapping item 1 opens the gallery at page 1, ticking it returns that
     * one path under PHOTO_SELED, and the detail screen's left counter reads 1 after receiving it.
     */
    @Test
    public void galleryServesTheDetailListsTheSameWay() throws Exception {
        TestSupport.writeJpeg("Pictures/Screenshots/s1.jpg", 3, 0);
        TestSupport.writeJpeg("Pictures/Screenshots/s2.jpg", 5, 0);
        HomeActivity home = TestSupport.startHome();
        home.findViewById(R.id.ry_screenshot_texts).performClick();
        ClassifyDetailActivity detail = Robolectric.buildActivity(ClassifyDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycleView);
        list.getChildAt(1).findViewById(R.id.photo).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, open).setup().visible().get();
        assertEquals(1, ((JazzyViewPager) gallery.findViewById(R.id.gallery)).getCurrentItem());
        gallery.findViewById(R.id.photo_check_btn).performClick();
        gallery.onBackPressed();
        Intent back = shadowOf(gallery).getResultIntent();
        // The returned path is the screenshot query's item at index 1, the same position that was
        // tapped in the list.
        assertEquals(TblImg.getImgs4Type("screenshot").get(1).getImagePath(), back.getStringExtra(PhotoGalleryActivity.PHOTO_SELED));
        shadowOf(detail).receiveResult(open, shadowOf(gallery).getResultCode(), back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_left_count)).getText().toString());
    }

    /**
     * performItemClick gets child as both position and id, which holds only while grid children
     * line up with adapter positions, as they do with no scrolling.
     */
    private static PhotoGalleryActivity tapCell(SimilarActivity similar, int child) {
        AdapterView<?> grid = (AdapterView<?>) similar.findViewById(R.id.gv_photos);
        grid.performItemClick(grid.getChildAt(child), child, child);
        Intent open = shadowOf(similar).getNextStartedActivity();
        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, open).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    private static void returnTo(SimilarActivity similar, PhotoGalleryActivity gallery) {
        // The gallery's own intent is passed back as the request, the one the grid started it
        // with.
        shadowOf(similar).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
