/*
 * Runs home's scan against four JPEGs in the stub media store and checks what lands in tbl_img, in
 * the similar rows and in home's totals. a and a2 are written as near-copies, b as a different
 * photo, and s.jpg under Pictures/Screenshots. The tests read back image types and compare
 * fingerprint distances with ScanCenter.MAX_DISTANCE. They also check what a second scan keeps,
 * drops or repoints after files change, and that a scan fills the database when a version number
 * is already saved.
 */
package com.syvizo.clean.common;

import android.provider.MediaStore;
import android.widget.TextView;

import com.syvizo.clean.TestSupport;
import com.syvizo.clean.activity.HomeActivity;
import com.syvizo.clean.common.fp.PHash;
import com.syvizo.clean.db.ImgBean;
import com.syvizo.clean.db.SimilarBean;
import com.syvizo.clean.db.TblImg;
import com.syvizo.stubs.MediaStoreStub;
import com.xc.pic.international.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The launcher opens home, whose scan fills tbl_img from the media index, groups near-copies
 * and shows the totals.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanCenterTest {

    /**
     * Kept so a test can remove a row from the stub's index without deleting the file itself.
     */
    private MediaStoreStub media;
    private File a, a2, b, shot;

    @Before
    public void setUp() throws Exception {
        media = TestSupport.registerMediaStore();
        a = TestSupport.writeJpeg("DCIM/Camera/a.jpg", 1, 0);
        a2 = TestSupport.writeJpeg("DCIM/Camera/a2.jpg", 1, 7);
        b = TestSupport.writeJpeg("DCIM/Camera/b.jpg", 2, 0);
        // shot is the only file under Pictures/Screenshots; the scan types it "screenshot" and the
        // DCIM files "photo".
        shot = TestSupport.writeJpeg("Pictures/Screenshots/s.jpg", 3, 0);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void homeScansPhotosGroupsNearCopiesAndShowsTotals() throws Exception {
        HomeActivity home = TestSupport.startHome();

        Map<String, String> types = new HashMap<String, String>();
        for (ImgBean bean : TblImg.getAll()) {
            types.put(bean.getImagePath(), bean.getImageType());
        }
        // One map entry per path, so each of the four files is listed once.
        assertEquals(4, types.size());
        assertEquals("photo", types.get(a.getAbsolutePath()));
        assertEquals("photo", types.get(b.getAbsolutePath()));
        assertEquals("screenshot", types.get(shot.getAbsolutePath()));

        // Only the near-copies a and a2 get similar rows; b and the screenshot get none.
        assertEquals(set(a, a2), similarPaths());

        // tv_desc counts all 4 photos; the similar count is 2 (a and a2) and the screenshot count
        // is 1.
        assertEquals(home.getString(R.string.home_mid_desc, "4"), text(home, R.id.tv_desc));
        assertEquals(home.getString(R.string.count_photos, 2), text(home, R.id.tv_similar_count));
        assertEquals(home.getString(R.string.count_photos, 1), text(home, R.id.tv_screenshot_count));
    }

    @Test
    public void fingerprintsOfNearCopiesAreCloseAndOfOtherPhotosFar() throws Exception {
        String ha = PHash.hash(a.getAbsolutePath());
        // The fingerprint is a 64-character string, and PHash.distance between two fingerprints is
        // measured against ScanCenter.MAX_DISTANCE.
        assertEquals(64, ha.length());
        assertTrue(PHash.distance(ha, PHash.hash(a2.getAbsolutePath())) <= ScanCenter.MAX_DISTANCE);
        assertTrue(PHash.distance(ha, PHash.hash(b.getAbsolutePath())) > ScanCenter.MAX_DISTANCE);
        assertTrue(PHash.distance(ha, PHash.hash(shot.getAbsolutePath())) > ScanCenter.MAX_DISTANCE);
    }

    @Test
    public void rescanAddsNothingTwiceRepointsReindexedFilesAndDropsVanishedOnes() throws Exception {
        TestSupport.startHome();
        // a2's id in the path-to-id map before the rescan, kept to compare with the id it gets
        // afterward.
        int oldPid = TblImg.getAllBase4Map().get(a2.getAbsolutePath());
        // b disappears; a2 leaves the media index and comes back under a new id.
        assertTrue(b.delete());
        // Removing a2 only from the stub's index by its _data path, then writing it again, makes
        // the stub index the same file anew.
        media.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{a2.getAbsolutePath()});
        TestSupport.writeJpeg("DCIM/Camera/a2.jpg", 1, 7);

        TestSupport.startHome();

        assertEquals(4, TblImg.getIdList().size());
        Map<String, Integer> live = TblImg.getAllBase4Map();
        // The live map has dropped the deleted b and still holds a2.
        assertEquals(set(a, a2, shot), live.keySet());
        int newPid = live.get(a2.getAbsolutePath());
        assertTrue(newPid != oldPid);
        assertEquals(set(a, a2), similarPaths());
        Set<Integer> similarIds = new HashSet<Integer>();
        for (SimilarBean bean : TblImg.getAllSimilar()) {
            similarIds.add(bean.getSimilarImgId());
        }
        // The similar rows point at a2's new id, so the group follows the reindexed file.
        assertTrue(similarIds.contains(newPid));
    }

    @Test
    public void scanFillsANewDatabaseFileWhenAVersionIsAlreadySaved() throws Exception {
        // As after a restore of the app's preferences without its database.
        Sharedp.getDefault(RuntimeEnvironment.getApplication()).edit().putInt("DB_CURR_VER", 7).commit();
        // With a version already saved, the scan still fills the database with all 4 photos.
        TestSupport.startHome();
        assertEquals(4, TblImg.getAll().size());
    }

    private static Set<String> similarPaths() {
        List<SimilarBean> similar = TblImg.getAllSimilar();
        Set<String> paths = new HashSet<String>();
        for (SimilarBean bean : similar) {
            paths.add(bean.getSimilarImgPath());
        }
        // Equal sizes show that no path appears in two similar rows.
        assertEquals(paths.size(), similar.size());
        return paths;
    }

    private static Set<String> set(File... files) {
        Set<String> paths = new HashSet<String>();
        for (File f : files) {
            paths.add(f.getAbsolutePath());
        }
        return paths;
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
