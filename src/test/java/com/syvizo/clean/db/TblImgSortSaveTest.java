package com.syvizo.clean.db;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syvizo.clean.TestSupport;
import com.syvizo.clean.common.bean.ClassifyBean;
import com.syvizo.clean.common.bean.DelResultBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.syvizo.clean.activity.FilterCoreActivityTest.idle;
import static com.syvizo.clean.activity.FilterCoreActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the sorting screen's save rests on: deleteToBak and updatePhotoClassify.
 */
@RunWith(RobolectricTestRunner.class)
public class TblImgSortSaveTest {

    private File a, b;

    @Before
    public void setUp() throws Exception {
        TestSupport.registerMediaStore();
        a = TestSupport.writeJpeg("DCIM/Camera/a.jpg", 1, 0);
        b = TestSupport.writeJpeg("DCIM/Camera/b.jpg", 2, 0);
        TestSupport.startHome();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void deleteToBakBacksUpFilesAndStillMarksRowsWhoseFileIsGone() throws Exception {
        assertTrue(b.delete());
        final List<Message> messages = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        long size = a.length();

        TblImg.deleteToBak(Arrays.asList(a.getPath(), b.getPath()), handler);
        idle();

        File bak = new File(a.getPath() + ".b");
        assertTrue(bak.exists() && !a.exists());
        assertEquals("1", row(bak.getPath(), "is_delete"));
        assertEquals("1", row(b.getPath(), "is_delete"));
        assertEquals(new HashSet<String>(Arrays.asList(bak.getPath(), b.getPath())), deletedPaths());
        assertEquals(2, messages.size());
        assertEquals(0, messages.get(0).what);
        assertEquals(1, messages.get(1).what);
        DelResultBean result = (DelResultBean) messages.get(1).obj;
        assertEquals(1, result.totalCount);
        assertEquals(size, result.totalSize);
    }

    @Test
    public void classifyingAgainMovesTheFileOnAndKeepsTheFirstOldPath() throws Exception {
        ClassifyManager classify = ClassifyManager.getInstance(RuntimeEnvironment.getApplication());
        int x = (int) classify.add(category("X"));
        int y = (int) classify.add(category("Y"));
        int id = -1;
        for (ImgBean bean : TblImg.getAll()) {
            if (bean.getImagePath().equals(a.getPath())) {
                id = bean.getId();
            }
        }

        ImgBean bean = TblImg.getImgBean(id);
        bean.setClassifyId(x);
        TblImg.updatePhotoClassify(bean);
        bean = TblImg.getImgBean(id);
        bean.setClassifyId(y);
        TblImg.updatePhotoClassify(bean);

        File inY = TestSupport.storage("PhotoClean/Album/Y/a.jpg");
        assertTrue(inY.exists());
        assertFalse(TestSupport.storage("PhotoClean/Album/X/a.jpg").exists() || a.exists());
        assertEquals("1 " + y + " Y " + a.getPath(), row(inY.getPath(), "photoclazz, classify_id, bucket_name, old_path"));
    }

    private static ClassifyBean category(String name) {
        ClassifyBean bean = new ClassifyBean();
        bean.name = name;
        return bean;
    }

    private static HashSet<String> deletedPaths() {
        HashSet<String> paths = new HashSet<String>();
        for (ImgBean bean : TblImg.getDeleteAll()) {
            paths.add(bean.getImagePath());
        }
        return paths;
    }
}
