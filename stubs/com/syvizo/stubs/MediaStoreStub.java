// Stand-in for the device's media index (the MediaStore provider, authority "media"), which the
// test host lacks. It lists the image files under external storage, answers queries on
// MediaStore.Images.Media.EXTERNAL_CONTENT_URI and deletes rows by _data. Only the start and the
// tests register it (Robolectric.setupContentProvider); the app's own code never names it.
package com.syvizo.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreStub extends ContentProvider {

    private static final String[] ALL_COLUMNS = new String[]{
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
    private static final String[] IMAGE_ENDINGS = new String[]{".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    /**
     * Path to media id; a path keeps its id while its file exists, and ids are never reused.
     */
    private final Map<String, Long> ids = new HashMap<String, Long>();
    private long lastId = 0;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * selection, selectionArgs and sortOrder are ignored, and every image file under external
     * storage comes back sorted by path, unlike the MediaStore provider, which filters and orders
     * rows by them.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return null;
        }
        List<File> files = new ArrayList<File>();
        collect(Environment.getExternalStorageDirectory(), files);
        Collections.sort(files);
        Map<String, Long> present = new HashMap<String, Long>();
        for (File f : files) {
            Long id = ids.get(f.getAbsolutePath());
            present.put(f.getAbsolutePath(), id != null ? id : ++lastId);
        }
        ids.clear();
        ids.putAll(present);

        String[] columns = projection != null ? projection : ALL_COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File f : files) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(columns[i], f);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private Object value(String column, File f) {
        switch (column) {
            case MediaStore.Images.Media._ID:
                return ids.get(f.getAbsolutePath());
            case MediaStore.Images.Media.DATA:
                return f.getAbsolutePath();
            case MediaStore.Images.Media.DATE_TAKEN:
                return f.lastModified();
            case MediaStore.Images.Media.SIZE:
                return f.length();
            case MediaStore.Images.Media.BUCKET_ID:
                return f.getParentFile().getAbsolutePath().toLowerCase().hashCode();
            case MediaStore.Images.Media.BUCKET_DISPLAY_NAME:
                return f.getParentFile().getName();
            default:
                throw new IllegalArgumentException("no column " + column);
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, out);
            } else if (isImage(f.getName())) {
                out.add(f);
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase();
        for (String ending : IMAGE_ENDINGS) {
            if (lower.endsWith(ending)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes only "_data=?": the row and its file go, as on a device.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        // Any other selection throws here, whereas the MediaStore provider accepts general where
        // clauses.
        if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri) || !"_data=?".equals(selection)) {
            throw new IllegalArgumentException("unsupported delete " + uri + " " + selection);
        }
        String path = selectionArgs[0];
        boolean indexed = ids.remove(path) != null;
        File f = new File(path);
        boolean removed = f.exists() && isImage(f.getName()) && f.delete();
        return indexed || removed ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This stub refuses inserts, which the MediaStore provider accepts.
        throw new UnsupportedOperationException("the app inserts no media");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app updates no media");
    }
}
