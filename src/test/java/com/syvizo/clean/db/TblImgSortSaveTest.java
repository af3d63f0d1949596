/*
 * Checks that sorting one photo into category X and then into Y moves its file twice, so it ends
 * up only under PhotoClean/Album/Y. It also checks that the image table row keeps, as old_path,
 * the path the file had before the first move rather than the X path.
 */
package com.syvizo.clean.db;

import com.syvizo.clean.TestSupport;
import com.syvizo.clean.common.bean.ClassifyBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.syvizo.clean.activity.FilterCoreActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the sorting screen's save rests on: updatePhotoClassify (deleteToBak is tested with the
 * recycle bin in ClassifyDetailActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class TblImgSortSaveTest {

    private File a;

    @Before
    public void setUp() throws Exception {
        TestSupport.registerMediaStore();
        // This file is the photo being sorted, and its path is both the key for finding its row
        // and the expected old_path.
        a = TestSupport.writeJpeg("DCIM/Camera/a.jpg", 1, 0);
        // The id lookup below relies on the table holding a row for a.jpg once home has started,
        // so the file must be written first.
        TestSupport.startHome();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void classifyingAgainMovesTheFileOnAndKeepsTheFirstOldPath() throws Exception {
        ClassifyManager classify = ClassifyManager.getInstance(RuntimeEnvironment.getApplication());
        // add returns a long id, which is cast to int for setClassifyId.
        int x = (int) classify.add(category("X"));
        int y = (int) classify.add(category("Y"));
        // This stays -1 only if no row in the table has a's path.
        int id = -1;
        for (ImgBean bean : TblImg.getAll()) {
            if (bean.getImagePath().equals(a.getPath())) {
                id = bean.getId();
            }
        }

        ImgBean bean = TblImg.getImgBean(id);
        bean.setClassifyId(x);
        TblImg.updatePhotoClassify(bean);
        // The bean is reloaded so that the second update starts from the row as the first update
        // left it.
        bean = TblImg.getImgBean(id);
        bean.setClassifyId(y);
        TblImg.updatePhotoClassify(bean);

        File inY = TestSupport.storage("PhotoClean/Album/Y/a.jpg");
        assertTrue(inY.exists());
        assertFalse(TestSupport.storage("PhotoClean/Album/X/a.jpg").exists() || a.exists());
        // The expected string lists the four columns in order, separated by spaces: photoclazz 1,
        // Y's id, bucket Y, and a's first path rather than the X path.
        assertEquals("1 " + y + " Y " + a.getPath(), row(inY.getPath(), "photoclazz, classify_id, bucket_name, old_path"));
    }

    private static ClassifyBean category(String name) {
        ClassifyBean bean = new ClassifyBean();
        bean.name = name;
        return bean;
    }
}
