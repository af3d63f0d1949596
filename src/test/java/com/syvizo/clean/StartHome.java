package com.syvizo.clean;

import android.widget.TextView;

import com.syvizo.clean.activity.HomeActivity;
import com.xc.pic.international.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertNotNull;

/**
 * The start: runs the app's launcher over a folder of images and prints the home screen.
 * mvn -q test -Dtest=StartHome -Dimages=/some/folder
 * Images whose path names a screenshot go to Pictures/Screenshots, the rest to DCIM/Camera, with
 * their subfolders and file dates kept. Plain "mvn test" skips this class (no Test in its name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartHome {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void start() throws Exception {
        String images = System.getProperty("images");
        assertNotNull("name a folder of images: -Dimages=/some/folder", images);
        File root = new File(images).getAbsoluteFile();
        copy(root, root);
        TestSupport.registerMediaStore();

        HomeActivity home = TestSupport.startHome();

        System.out.println("Images copied from " + root);
        print(home, "Unsorted", R.id.tv_desc);
        print(home, "Similar", R.id.tv_similar_count);
        print(home, "Similar size", R.id.tv_similar_release);
        print(home, "Screenshots", R.id.tv_screenshot_count);
        print(home, "Screenshot size", R.id.tv_screenshot_release);
    }

    private static void copy(File root, File dir) throws Exception {
        File[] children = dir.listFiles();
        assertNotNull("not a folder: " + dir, children);
        for (File f : children) {
            if (f.isDirectory()) {
                copy(root, f);
                continue;
            }
            String rel = root.toURI().relativize(f.toURI()).getPath();
            String into = rel.toLowerCase().contains("screenshot") ? "Pictures/Screenshots/" : "DCIM/Camera/";
            File target = TestSupport.storage(into + rel);
            target.getParentFile().mkdirs();
            Files.copy(f.toPath(), target.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    private static void print(HomeActivity home, String label, int id) {
        System.out.println(label + ": " + ((TextView) home.findViewById(id)).getText());
    }
}
