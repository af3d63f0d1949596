/*
 * Exercises the similar-photos screen and the TblImg and TblSimilarImg calls behind it under
 * Robolectric. Tests write JPEGs into the stub media store and open the screen from home through
 * openSimilar. They unwrap the SimilarAdapter from the sticky-header grid and click the select-all
 * and per-cell check views. Deletion is confirmed through confirmDelete, which finds the shown
 * MaterialDialog fragment and presses its right button. The tests then check the recycle-bin rows,
 * the files on disk, the remaining similar rows and the delete label. Two tests call the table
 * methods directly without opening the screen.
 */
package com.syvizo.clean.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syvizo.clean.CleanApplication;
import com.syvizo.clean.TestSupport;
import com.syvizo.clean.activity.adapter.SimilarAdapter;
import com.syvizo.clean.common.utils.Utils;
import com.syvizo.clean.db.ImgBean;
import com.syvizo.clean.db.SimilarBean;
import com.syvizo.clean.db.TblImg;
import com.syvizo.clean.db.TblSimilarImg;
import com.syvizo.clean.view.MaterialDialog;
import com.syvizo.stubs.MediaStoreStub;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.xc.pic.international.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The similar screen groups near-copies by day and source, marks the largest as best,
 * selects all but the best and moves the selection to the recycle bin.
 */
@RunWith(RobolectricTestRunner.class)
public class SimilarActivityTest {

    /**
     * Kept from setUp so a test can query the stub directly to use up media ids.
     */
    private MediaStoreStub media;

    @Before
    public void setUp() throws Exception {
        media = TestSupport.registerMediaStore();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void selectAllDeletesAllButTheBestAndReloads() throws Exception {
        // a, a2 and a3 share one first writeJpeg argument, and b and b2 share another; c, the only
        // file with 4, has no near-copy, which leaves two groups.
        File a = TestSupport.writeJpeg("DCIM/Camera/a.jpg", 1, 0);
        File a2 = TestSupport.writeJpeg("DCIM/Camera/a2.jpg", 1, 5);
        File a3 = TestSupport.writeJpeg("DCIM/Camera/a3.jpg", 1, 3);
        File b = TestSupport.writeJpeg("DCIM/Camera/b.jpg", 2, 0);
        File b2 = TestSupport.writeJpeg("DCIM/Camera/b2.jpg", 2, 5);
        TestSupport.writeJpeg("DCIM/Camera/c.jpg", 4, 0);
        SimilarActivity similar = openSimilar();
        SimilarAdapter adapter = adapter(similar);
        // One header per group; c forms none.
        assertEquals(2, adapter.getNumHeaders());
        assertEquals("2024-05-01", headerText(similar, adapter, 0));

        // selectBtn toggles. The first click selects everything except each group's best, the
        // second clears the selection, and the third selects again.
        View selectAll = similar.findViewById(R.id.selectBtn);
        selectAll.performClick();
        // The noisy copies are the larger files: a2 and b2 are best and stay unselected.
        assertEquals(paths(a, a3, b), new HashSet<String>(adapter.getSelectedFilePaths()));
        // The label begins with the selected count of 3 followed by a slash; split keeps only that
        // count.
        assertEquals(similar.getString(R.string.delete_btn_num, 3), label(similar).split("/")[0]);
        selectAll.performClick();
        // With nothing selected the label is the zero count alone, without a slash part.
        assertEquals(similar.getString(R.string.delete_btn_num, 0), label(similar));
        selectAll.performClick();
        // Keep b and a3 by unticking their cells (grid child 9: header row of 3, group a of 3,
        // filler of 3; group a's cells are children 3 to 5).
        ViewGroup grid = (ViewGroup) similar.findViewById(R.id.gv_photos);
        // The first view of child 9 is b's cell. b is not best, so its best marker is GONE, and
        // clicking its check unticks it.
        ViewGroup cellB = (ViewGroup) ((ViewGroup) grid.getChildAt(9)).getChildAt(0);
        assertEquals(View.GONE, cellB.findViewById(R.id.photobest).getVisibility());
        cellB.findViewById(R.id.photo_check_btn).performClick();
        // Group a fills adapter positions 0 to 2 in an order the test does not fix, so the loop
        // finds a3's position and clicks grid child 3 + i.
        for (int i = 0; i < 3; i++) {
            if (((SimilarBean) adapter.getItem(i)).getSimilarImgPath().equals(a3.getAbsolutePath())) {
                ((ViewGroup) grid.getChildAt(3 + i)).getChildAt(0).findViewById(R.id.photo_check_btn).performClick();
            }
        }
        // Only a is still selected, so the count before the slash is 1.
        assertTrue(label(similar).startsWith(similar.getString(R.string.delete_btn_num, 1) + "/"));

        CleanApplication.getInstance().setSdcardStatus(true);
        // a's size is read before the delete, because File.length returns 0 once a has been moved
        // away.
        long freed = a.length();
        confirmDelete(similar);
        // The toast reports 1 photo and the freed size from Utils.bytes2kb, with one space on each
        // side.
        assertEquals(similar.getString(R.string.notify_after_delete, 1, " " + Utils.bytes2kb(freed) + " "),
                ShadowToast.getTextOfLatestToast());
        assertFalse(a.exists());
        // a is moved to its path plus ".b", and that path is the only recycle-bin row.
        assertTrue(new File(a.getPath() + ".b").exists());
        assertEquals(paths(new File(a.getPath() + ".b")), deletedPaths());
        // a2 and a3 still show as one group beside b's, nothing selected.
        assertEquals(paths(a2, a3, b, b2), similarPaths());
        // Group a still has a2 and a3, so both sections remain and the label falls back to zero.
        assertEquals(2, adapter.getNumHeaders());
        assertEquals(similar.getString(R.string.delete_btn_num, 0), label(similar));

        // Select-all now picks a3 and b, the members that are not best. Deleting them leaves each
        // group with one photo, so no similar rows remain and the empty view replaces the grid.
        selectAll.performClick();
        confirmDelete(similar);
        assertFalse(a3.exists());
        assertEquals(0, TblSimilarImg.getCount());
        assertEquals(View.VISIBLE, similar.findViewById(R.id.emptyPhotos).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        assertTrue(b2.exists());
    }

    /**
     * Sections follow the listed groups even where source ids differ in length (9 and 10), and
     * the largest file of each group is the best.
     */
    @Test
    public void groupsKeepTheirCellsAndBestIsTheLargestFile() throws Exception {
        // Spend media ids 1..8 so that the two sources get ids 9 and 10.
        for (int i = 0; i < 8; i++) {
            // The stub is queried after the write and again after the delete, so it sees the
            // throwaway file appear and vanish in each of the eight rounds.
            File spent = TestSupport.writeJpeg("DCIM/Camera/x.jpg", 9, 0);
            media.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).close();
            assertTrue(spent.delete());
            media.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).close();
        }
        // c shares a's first argument and b2 and b3 share b's, which gives groups of 2 and 3.
        TestSupport.writeJpeg("DCIM/Camera/a.jpg", 1, 0);
        TestSupport.writeJpeg("DCIM/Camera/b.jpg", 2, 0);
        TestSupport.writeJpeg("DCIM/Camera/b2.jpg", 2, 5);
        TestSupport.writeJpeg("DCIM/Camera/b3.jpg", 2, 3);
        TestSupport.writeJpeg("DCIM/Camera/c.jpg", 1, 7);
        SimilarAdapter adapter = adapter(openSimilar());

        // All five photos belong to some group.
        assertEquals(5, TblImg.getAllSimilar().size());
        assertEquals(2, adapter.getNumHeaders());
        // position walks the flat adapter across both sections. Within a section every item must
        // share a source id, and only the largest file may be marked best.
        int position = 0;
        for (int section = 0; section < 2; section++) {
            SimilarBean first = (SimilarBean) adapter.getItem(position);
            SimilarBean best = first;
            for (int i = 0; i < adapter.getCountForHeader(section); i++) {
                SimilarBean bean = (SimilarBean) adapter.getItem(position++);
                assertEquals(first.getSrcImgId(), bean.getSrcImgId());
                // The strict comparison keeps the earlier item when two sizes are equal.
                if (new File(bean.getSimilarImgPath()).length() > new File(best.getSimilarImgPath()).length()) {
                    best = bean;
                }
            }
            // The second pass over the same section compares by identity, so isBest must be true
            // for the chosen bean and false for every other.
            for (int i = position - adapter.getCountForHeader(section); i < position; i++) {
                assertEquals(adapter.getItem(i) == best, ((SimilarBean) adapter.getItem(i)).isBest);
            }
        }
        // Sections of 2 and 3 account for all 5 items, with none left over.
        assertEquals(5, position);
    }

    @Test
    public void clearRedundancySimilarDropsSourcesLeftAlone() throws Exception {
        // Each pair is (source id, similar id): 50 and 60 pair with themselves, 60 also pairs with
        // 61, and 70 pairs only with 71.
        TblImg.addSimilar(Arrays.asList(pair(50, 50), pair(60, 60), pair(60, 61), pair(70, 71)));
        TblSimilarImg.clearRedundancySimilar();
        // Keys take the form source_similar; only source 60's two rows survive, while 50's lone
        // self-pair and 70's single pair are both removed.
        assertEquals(new HashSet<String>(Arrays.asList("60_60", "60_61")), TblSimilarImg.getAllSimilarMap().keySet());
    }

    @Test
    public void deletingTheBestDropsTheRestOfItsGroup() throws Exception {
        // Home's scan groups the three near-copies into three similar rows.
        TestSupport.writeJpeg("DCIM/Camera/a.jpg", 1, 0);
        File a2 = TestSupport.writeJpeg("DCIM/Camera/a2.jpg", 1, 5);
        TestSupport.writeJpeg("DCIM/Camera/a3.jpg", 1, 3);
        TestSupport.startHome();
        assertEquals(3, TblSimilarImg.getCount());
        // Deleting a2 alone through deleteToBak, with a null second argument, clears every similar
        // row of its group, not just a2's row.
        TblImg.deleteToBak(Arrays.asList(a2.getAbsolutePath()), null);
        assertEquals(0, TblSimilarImg.getCount());
    }

    /**
     * Clicks home's similar entry and builds SimilarActivity from the intent that home started. It
     * then idles the main looper so loading posted there finishes before returning.
     */
    static SimilarActivity openSimilar() throws Exception {
        HomeActivity home = TestSupport.startHome();
        home.findViewById(R.id.ry_similar_texts).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        SimilarActivity similar = Robolectric.buildActivity(SimilarActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return similar;
    }

    /**
     * The grid holds StickyGridHeaders' wrapper, and the SimilarAdapter sits inside it.
     */
    static SimilarAdapter adapter(SimilarActivity similar) {
        AdapterView<?> grid = (AdapterView<?>) similar.findViewById(R.id.gv_photos);
        return (SimilarAdapter) ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
    }

    static String label(SimilarActivity similar) {
        return ((TextView) similar.findViewById(R.id.deletenums)).getText().toString();
    }

    /**
     * Builds a fresh header view for the section, with the grid as parent, and reads its text.
     */
    private static String headerText(SimilarActivity similar, SimilarAdapter adapter, int section) {
        return ((TextView) adapter.getHeaderView(section, null, (ViewGroup) similar.findViewById(R.id.gv_photos))).getText().toString();
    }

    /**
     * Presses delete and idles so the dialog fragment gets added. It takes the last added
     * MaterialDialog, presses its right button and idles again so the delete and reload run.
     */
    static void confirmDelete(SimilarActivity similar) {
        similar.findViewById(R.id.delete_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = null;
        for (Fragment f : similar.getSupportFragmentManager().getFragments()) {
            if (f instanceof MaterialDialog && f.isAdded()) {
                dialog = (MaterialDialog) f;
            }
        }
        dialog.getView().findViewById(R.id.tv_right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Set<String> deletedPaths() {
        Set<String> set = new HashSet<String>();
        // Collects the paths of all recycle-bin rows returned by TblImg.getDeleteAll.
        for (ImgBean bean : TblImg.getDeleteAll()) {
            set.add(bean.getImagePath());
        }
        return set;
    }

    static Set<String> similarPaths() {
        Set<String> set = new HashSet<String>();
        for (SimilarBean bean : TblImg.getAllSimilar()) {
            set.add(bean.getSimilarImgPath());
        }
        return set;
    }

    static Set<String> paths(File... files) {
        Set<String> set = new HashSet<String>();
        for (File f : files) {
            set.add(f.getAbsolutePath());
        }
        return set;
    }

    /**
     * Builds a bean holding only ids and a path made from the similar id; for example, pair(60,
     * 61) has path /p/61.
     */
    private static SimilarBean pair(int src, int other) {
        SimilarBean bean = new SimilarBean();
        bean.setSrcImgId(src);
        bean.setSimilarImgId(other);
        bean.setSimilarImgPath("/p/" + other);
        return bean;
    }
}
