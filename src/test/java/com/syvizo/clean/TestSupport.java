package com.syvizo.clean;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.syvizo.clean.activity.HomeActivity;
import com.syvizo.clean.activity.LoadingActivity;
import com.syvizo.clean.db.ClassifyManager;
import com.syvizo.clean.db.DatabaseManager;
import com.syvizo.clean.notify.BaseNotification;
import com.syvizo.clean.notify.CleanNotification;
import com.syvizo.stubs.MediaStoreStub;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the app's tests: the MediaStore stand-in, image files under the emulated
 * external storage, the start of the home screen with its scan, and the reset of the static
 * singletons that outlive Robolectric's fresh application of each test.
 */
public class TestSupport {

    /**
     * Fixed date of the written images (2024-05-01 noon, local time), so they share one day.
     */
    public static final long IMAGE_TIME = new java.util.GregorianCalendar(2024, 4, 1, 12, 0).getTimeInMillis();

    public static MediaStoreStub registerMediaStore() {
        return Robolectric.setupContentProvider(MediaStoreStub.class, "media");
    }

    public static File storage(String relPath) {
        return new File(Environment.getExternalStorageDirectory(), relPath);
    }

    /**
     * Writes a 128x96 JPEG under external storage. The picture is picked by seed, with its shapes
     * outside the plain top-left quarter; a non-zero variant adds its own slight noise, so equal
     * seeds give near-copies.
     */
    public static File writeJpeg(String relPath, int seed, int variant) throws Exception {
        int w = 128, h = 96;
        int[] pixels = new int[w * h];
        Random shapes = new Random(seed);
        int bg = shapes.nextInt(256);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = bg;
        }
        for (int r = 0; r < 6; r++) {
            int x0 = shapes.nextInt(w), y0 = shapes.nextInt(h);
            int x1 = x0 + 10 + shapes.nextInt(w / 2), y1 = y0 + 8 + shapes.nextInt(h / 2);
            int level = shapes.nextInt(256);
            for (int y = y0; y < Math.min(y1, h); y++) {
                for (int x = y < h / 2 ? Math.max(x0, w / 2) : x0; x < Math.min(x1, w); x++) {
                    pixels[y * w + x] = level;
                }
            }
        }
        Random noise = new Random(variant);
        for (int i = 0; i < pixels.length; i++) {
            int g = pixels[i];
            if (variant != 0) {
                g = Math.max(0, Math.min(255, g + noise.nextInt(13) - 6));
            }
            pixels[i] = 0xff000000 | g << 16 | g << 8 | g;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        File file = storage(relPath);
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        file.setLastModified(IMAGE_TIME);
        return file;
    }

    /**
     * Starts the launcher, opens the home screen it asks for, waits for the scan thread that home
     * starts and delivers the scan's messages.
     */
    public static HomeActivity startHome() throws Exception {
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = shadowOf(loading).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Home's scan runs on a plain Thread ("Thread-N"); library pools name theirs otherwise.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(60000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Closes and drops the singletons kept in static fields, for the next test's application.
     */
    public static void reset() throws Exception {
        DatabaseManager db = (DatabaseManager) staticField(DatabaseManager.class, "instance").get(null);
        if (db != null) {
            db.closeDatabase();
        }
        Field classify = staticField(ClassifyManager.class, "instance");
        if (classify.get(null) != null) {
            ((ClassifyManager) classify.get(null)).closeDB();
            classify.set(null, null);
        }
        staticField(CleanNotification.class, "single").set(null, null);
        staticField(BaseNotification.class, "notificationManager").set(null, null);
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
