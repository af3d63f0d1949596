/*
 * Keeps a local SQLite table of device media in step with the gallery, along with the pairs stored
 * in tbl_similar_img, and moves or renames the files on disk when a row changes state. Each row's
 * is_delete column tracks its lifecycle: 0 active, PRI_PHOTO_MARK private, 1 renamed to a ".b"
 * backup, -1 removed. photoclazz records the sorting result as 0, 1, 2 or 4. Most reads filter on
 * is_delete=0 and is_show=1, so the bucket visibility written by initBucketList and
 * changeBucketShow decides what the lists and counters see. Deletion runs through deleteToBak,
 * then either recovery with recoveryData brings files back or cleanExpired removes backups older
 * than seven days. Every method except the constructor is static and goes through the shared
 * DatabaseManager instance.
 */
package com.syvizo.clean.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.syvizo.clean.CleanApplication;
import com.syvizo.clean.common.IFileDeleteListener;
import com.syvizo.clean.common.SingleExecutor;
import com.syvizo.clean.common.VLog;
import com.syvizo.clean.common.XLog;
import com.syvizo.clean.common.bean.ClassifyBean;
import com.syvizo.clean.common.bean.DelResultBean;
import com.syvizo.clean.common.bean.NumBean;
import com.syvizo.clean.common.utils.FileUtil;
import com.syvizo.clean.common.utils.FileUtils;
import com.syvizo.clean.common.utils.Log_;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TblImg {

    /**
     * Instance-level column names. update_time is stamped when a row enters is_delete=1, and both
     * the getDeleteAll ordering and the getDeleteExpiredAll cutoff read it.
     */
    private final String UPDATE_TIME = "update_time";
    private final String DELETE_TIME = "delete_time";



    /**
     * Column names of tbl_img. is_delete has no constant and appears as a literal in the SQL
     * below, so renaming that column means editing every query string.
     */
    private static final String ID = "id";
    private static final String TABLE_NAME = "tbl_img";
    private static final String P_ID = "pid";
    private static final String P_DATA = "p_data";
    private static final String P_TIME = "p_time";
    private static final String IMG_DATE = "imgdate";
    private static final String IMGTYPE = "imgtype";
    private static final String PSIZE = "p_size";
    private static final String PHOTO_CLAZZ = "photoclazz";
    private static final String PHASH = "hashcode";
    private static final String IS_SHOW = "is_show";
    private static final String BUCKET_PATH = "bucket_path";
    private static final String BUCKET_ID = "bucket_id";
    private static final String BUCKET_NAME = "bucket_name";
    private static final String OLD_PATH = "old_path";
    private static final String CLASSIFY_ID = "classify_id";
    private static final String FINISH_DATE = "finish_date";

    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    /**
     * Written into is_delete when an image is moved to the private folder. getAllPrivate selects
     * on it, and every is_delete=0 filter therefore leaves private rows out.
     */
    public static final int PRI_PHOTO_MARK = -100;

    /**
     * Maps column names to integer positions. The map is static, but it is filled by the instance
     * initializer below.
     */
    private static final HashMap<String, Integer> PARAMS = new HashMap<String, Integer>();

    {
        // This block runs on each construction of TblImg and not at class load, so PARAMS stays
        // empty until an instance exists. Later constructions put the same 14 keys again, and put
        // replaces existing entries, so the size stays 14.
        PARAMS.put(P_ID, 0);
        PARAMS.put(P_DATA, 1);
        PARAMS.put(ID, 13);
        PARAMS.put(P_TIME, 2);
        PARAMS.put(IMG_DATE, 3);
        PARAMS.put(IMGTYPE, 4);
        PARAMS.put(BUCKET_ID, 5);
        PARAMS.put(BUCKET_PATH, 6);
        PARAMS.put(BUCKET_NAME, 7);
        PARAMS.put(OLD_PATH, 8);
        PARAMS.put(PHOTO_CLAZZ, 9);
        PARAMS.put(PHASH, 10);
        PARAMS.put(PSIZE, 11);
        PARAMS.put(UPDATE_TIME, 12);
    }

    /**
     * A projection of ten tbl_img columns in a fixed order. It leaves out p_time, imgdate, is_show
     * and the date columns.
     */
    private static final String[] COLUMNS = new String[]{
            P_ID, P_DATA, ID, IMGTYPE, BUCKET_ID, BUCKET_PATH,
            BUCKET_NAME, OLD_PATH, PHOTO_CLAZZ, PSIZE
    };

    /**
     * id is the local autoincrement key, and pid holds the gallery id taken from
     * ImgBean.getImageId. The DEFAULT values matter to inserts that omit columns, as batchInsert
     * does: photoclazz 0 makes a new row count in getEmptyClazzCount, is_delete 0 makes it active,
     * and hashcode '' makes it show up in getImgs4EmptypHash.
     */
    static final String createTableStatement =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                    + ID + " integer primary key autoincrement,"
                    + P_DATA + " varchar(200) , "
                    + P_ID + " INTEGER, "
                    + P_TIME + " NUMERIC(10),"
                    + IMGTYPE + " varchar(20) DEFAULT 'photo',"
                    + PSIZE + " integer,"
                    + PHOTO_CLAZZ + " INTEGER DEFAULT 0 ,"
                    + CLASSIFY_ID + " INTEGER DEFAULT 0 ,"
                    + IMG_DATE + " varchar(10),"
                    + BUCKET_ID + " integer,"
                    + BUCKET_PATH + " varchar(200) , "
                    + BUCKET_NAME + " varchar(64) , "
                    + OLD_PATH + " varchar(200) , "
                    + FINISH_DATE + " NUMERIC(10) DEFAULT 0 , "
                    + PHASH + "  varchar(128) DEFAULT '',"
                    + IS_SHOW + " INTEGER DEFAULT 0 ,"
                    + "is_delete INTEGER DEFAULT 0 , "
                    + "update_time NUMERIC(10) DEFAULT 0, "
                    + "delete_time NUMERIC(10) DEFAULT 0"
                    + ")";


    /**
     * Copies rows back from the renamed table and appends '0' as an extra trailing value. The old
     * table must therefore have exactly one column fewer than the new one, and that column must
     * come last. It reads _tbl_img and writes tbl_img, so it only works after renameTempTable and
     * createTableStatement have run, and before dropTempTable.
     */
    static final String dataSaveTable6 = "insert into " + TABLE_NAME
            + " select *,'0' from _"
            + TABLE_NAME;

    /**
     * Moves the current table aside as _tbl_img so that createTableStatement can build the new
     * layout under the original name.
     */
    static final String renameTempTable = "alter table " + TABLE_NAME + " rename to "
            + "_" + TABLE_NAME;
    /**
     * Removes the temporary copy once dataSaveTable6 has copied its rows.
     */
    static final String dropTempTable = "drop table " + "_" + TABLE_NAME;
    static final String dropTableStatement = "DROP TABLE IF EXISTS " + TABLE_NAME;


    /**
     * Constructing an instance runs the initializer that fills PARAMS.
     */
    public TblImg() {
    }

    /**
     * Returns every pid in ascending order with no is_delete or is_show filter, so private,
     * backed-up and removed rows are included. If an exception occurs, the pids read before it are
     * still returned.
     */
    public static List<Integer> getIdList() {
        List<Integer> list = new ArrayList<Integer>();
        try {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            Cursor mCursor = dbManager.getSQLite().query(
                    TABLE_NAME, new String[]{P_ID}, null,
                    new String[]{}, null, null, P_ID);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    int pid = mCursor.getInt(0);
                    list.add(pid);
                }
                mCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Inserts new media rows, or, for beans flagged updatePid, re-points an existing row (matched
     * by p_data) to the new pid. Beans with imageId -1 are skipped and not counted. The return
     * value is the number of beans handled.
     */
    public static final int batchInsert(List<ImgBean> beans) {
        int result = 0;
        if (beans != null && beans.size() > 0) {
            // Bucket visibility is read once, before the transaction starts. Each incoming bean
            // then takes the is_show already stored for its bucket path. A bucket path that is not
            // yet in the table gives null from the map.
            Map<String, Integer> map = getBucketShowMap();

            DatabaseManager dbManager = DatabaseManager.getInstance();
            try {
                // Every write runs in one transaction. An exception ends the loop early and skips
                // setTransactionSuccessful, so endTransaction in finally rolls back the rows
                // written so far. result still holds the count reached before the failure.
                dbManager.getSQLite().beginTransaction();
                for (ImgBean bean : beans) {
                    bean.setDefaultIs_show(map.get(bean.getBucketPath()));
                    if (bean.getImageId() != -1) {
                        // The row to re-point is found by p_data, not by id. Every row stored
                        // under that file path takes the new pid.
                        if (bean.updatePid) {
                            VLog.i("成功运行" + bean.getImageId());
                            dbManager.getSQLite().execSQL(
                                    "update " + TABLE_NAME
                                            + " set pid=? where "
                                    + P_DATA
                                    + "=?", new Object[]{bean.getImageId(),
                                    bean.getImagePath()});
                            // Similar pairs stored under the previous pid are deleted whether it
                            // appears as img_id or as similar_id. An oldPid of 0 or less skips
                            // this step.
                            if (bean.oldPid > 0) {
                                dbManager.getSQLite().execSQL(
                                        "delete from tbl_similar_img where similar_id=?  or img_id=?",
                                        new Object[]{bean.oldPid,
                                                bean.oldPid});
                            }
                        } else {
                            // photoclazz, classify_id, hashcode and is_delete are left out of the
                            // insert, so a new row starts unsorted, unhashed and active.
                            dbManager.getSQLite()
                                    .execSQL(
                                            "insert into "
                                                    + TABLE_NAME
                                                    + "(pid,"
                                                    + P_DATA
                                                    + ","
                                                    + P_TIME
                                                    + ","
                                                    + IMGTYPE
                                                    + ","
                                                    + IMG_DATE
                                                    + ","
                                                    + PSIZE
                                                    + ","
                                                    + BUCKET_ID
                                                    + ","
                                                    + BUCKET_PATH
                                                    + ","
                                                    + BUCKET_NAME
                                                    + ","
                                                    + IS_SHOW
                                                    + ")"
                                                    + "values(?,?,?,?,?,?,?,?,?,?)",
                                            new Object[]{
                                                    bean.getImageId(),
                                                    bean.getImagePath(),
                                                    bean.getImageTime(),
                                                    bean.getImageType(),
                                                    bean.getImageDate(),
                                                    bean.getSize(),
                                                    bean.getBucketId(),
                                                    bean.getBucketPath(),
                                                    bean.getBucketName(),
                                                    bean.getIs_show()});
                            VLog.i("成功运行" + bean.toString());
                        }
                        // Both the re-point path and the insert path are counted. Beans with
                        // imageId -1 never reach this line.
                        result++;
                    }
                }
                dbManager.getSQLite().setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbManager.getSQLite().endTransaction();
            }
            VLog.i("成功插入" + result + "条记录!!!");
        }
        return result;
    }

    /**
     * Sets photoclazz by local id. Both values are ints, so they are concatenated straight into
     * the SQL. A failure is only printed, and the caller cannot tell whether the update happened.
     */
    public static final void updatePhotoClazz(int id, int clazz) {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        try {

            dbManager.getSQLite().execSQL(
                    "update " + TABLE_NAME + " set " + PHOTO_CLAZZ + "="
                            + clazz + " where " + ID + "=" + id);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Marks one row as kept (photoclazz 1). There is no try block, so a database exception reaches
     * the caller.
     */
    public static final void keepImgBean(int id) {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        ContentValues cv = new ContentValues();
        cv.put(PHOTO_CLAZZ, 1);
        dbManager.getSQLite().update(TABLE_NAME, cv, ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Sets photoclazz 2 and is_delete 1 in one statement. The row leaves every is_delete=0 query
     * and appears in getDeleteAll, with p_data left as it was and without a ".b" suffix.
     */
    public static final void deleteImgBean(int id) {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        dbManager.getSQLite().execSQL("update " + TABLE_NAME + " set " + PHOTO_CLAZZ + " = 2 , is_delete =1 where " + ID + " = " + id);
    }

    /**
     * Moves one active image into its classify folder. The bean's classifyId must name an existing
     * ClassifyBean, because classBean.path and classBean.name are read outside the try block.
     */
    public static final void updatePhotoClassify(ImgBean bean) {
        XLog.i("---updatePhotoClassify----");
        ClassifyManager classifyManager = ClassifyManager.getInstance(CleanApplication.getInstance().getApplicationContext());
        ClassifyBean classBean = classifyManager.query(bean.getClassifyId());
        DatabaseManager dbManager = DatabaseManager.getInstance();
        XLog.i("---bean.getBucketPath():" + bean.getBucketPath());
        XLog.i("---classBean.path:" + classBean.path);
        XLog.i("---oldPath:" + bean.getImagePath());
        // The bucket path inside the image path is swapped for the classify folder, so the file
        // keeps its name. For example, /sdcard/DCIM/Camera/a.jpg with bucket /sdcard/DCIM/Camera
        // and folder /sdcard/Album/Pets becomes /sdcard/Album/Pets/a.jpg. String.replace changes
        // every occurrence of the bucket path, not just the first.
        String newPath = bean.getImagePath().replace(bean.getBucketPath(), classBean.path);
        XLog.i("---newPath:" + newPath);
        try {
            ContentValues cv = new ContentValues();
            cv.put(OLD_PATH, bean.getImagePath());
            // old_path is written only while classify_id is still 0, so it keeps the location from
            // before the first classification. A later move between classify folders leaves it
            // alone, and restoreClassify depends on that.
            dbManager.getSQLite().update(TABLE_NAME, cv, ID + "=? and " + CLASSIFY_ID + "=0", new String[]{String.valueOf(bean.getId())});


            cv = new ContentValues();
            cv.put(PHOTO_CLAZZ, 1);
            cv.put(CLASSIFY_ID, bean.getClassifyId());
            cv.put(P_DATA, newPath);
            cv.put(BUCKET_PATH, classBean.path);
            cv.put(BUCKET_NAME, classBean.name);

            // Marks the row as kept and points its path and bucket fields at the classify folder.
            // This runs after the old_path update, which tests classify_id before it changes.
            dbManager.getSQLite().update(TABLE_NAME, cv, ID + "=?", new String[]{String.valueOf(bean.getId())});

            // The row is rewritten before the file moves. The new path is passed first and the
            // current path second, the same argument order that addToPrivate, restorePrivate and
            // restoreClassify use.
            FileUtil.moveToSync(newPath, bean.getImagePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns private rows ordered by id, with old_path filled in. restorePrivate needs those
     * beans, because getImgBean only returns rows with is_delete=0.
     */
    public static final List<ImgBean> getAllPrivate() {
        return getAll("is_delete = " + PRI_PHOTO_MARK);
    }

    public static final void addToPrivate(List<Integer> ids) {
        for (int id : ids) {
            // getImgBean only returns rows with is_delete=0. An id that is already private or
            // deleted yields null here and is skipped.
            ImgBean bean = getImgBean(id);
            if (bean == null) {
                continue;
            }
            addToPrivate(bean);
        }
    }

    public static final void addToPrivate(ImgBean bean) {
        XLog.i("---addToPrivate----");
        // Every private file goes into one fixed folder under external storage. The bucket part of
        // the path is replaced and ".pri" is appended, so /sdcard/DCIM/Camera/a.jpg becomes <that
        // folder>/a.jpg.pri.
        String pri_path  = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PhotoClean/Album/0/1/0/1/0/1/0/1";
        XLog.i("---bean.getBucketPath():" + bean.getBucketPath());
        XLog.i("---classBean.path:" + pri_path);
        XLog.i("---oldPath:" + bean.getImagePath());
        String newPath = bean.getImagePath().replace(bean.getBucketPath(), pri_path);
        newPath = newPath + ".pri";
        XLog.i("---newPath:" + newPath);
        try {
            ContentValues cv;
            cv = new ContentValues();
            // PRI_PHOTO_MARK removes the row from every is_delete=0 read. old_path keeps the
            // original location so that restorePrivate can move the file back.
            cv.put("is_delete", PRI_PHOTO_MARK);
            cv.put(P_DATA, newPath);
            cv.put(OLD_PATH, bean.getImagePath());
            DatabaseManager dbManager = DatabaseManager.getInstance();
            dbManager.getSQLite().update(TABLE_NAME, cv, ID + "=?", new String[]{String.valueOf(bean.getId())});
            FileUtil.moveToSync(newPath, bean.getImagePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reverses addToPrivate. p_data goes back to old_path and is_delete returns to 0. old_path is
     * then overwritten with the private path the file is leaving, so after a restore it no longer
     * holds the pre-private location.
     */
    public static final void restorePrivate(ImgBean bean) {
        XLog.i("---restorePrivate----");
        String newPath = bean.getOldPath();
        XLog.i("---newPath:" + newPath);
        try {
            ContentValues cv;
            cv = new ContentValues();
            cv.put("is_delete", 0);
            cv.put(P_DATA, newPath);
            cv.put(OLD_PATH, bean.getImagePath());
            DatabaseManager dbManager = DatabaseManager.getInstance();
            dbManager.getSQLite().update(TABLE_NAME, cv, ID + "=?", new String[]{String.valueOf(bean.getId())});
            FileUtil.moveToSync(newPath, bean.getImagePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies one classify id to a batch of local ids. Ids that are not active make getImgBean
     * return null and are skipped. The classify id is set on each bean before updatePhotoClassify
     * reads it.
     */
    public static final void updatePhotoClassify(List<Integer> ids, int classifyID) {
        for (int id : ids) {
            ImgBean bean = getImgBean(id);
            if (bean == null) {
                continue;
            }
            bean.setClassifyId(classifyID);
            TblImg.updatePhotoClassify(bean);
        }
    }

    /**
     * Visits every active row filed under that classify id and restores each one by its local id.
     */
    public static final void restoreClassifyByClassID(int classifyId){
        List<ImgBean> imgBeanList = getClassifyImgList(classifyId);
        for (ImgBean bean : imgBeanList){
            restoreClassify(bean.getId());
        }
    }

    /**
     * Moves an image out of its classify folder back to old_path and rebuilds the bucket fields
     * from that path. If the id is not active, getImgBean returns null, the exception that follows
     * is caught and printed, and nothing changes.
     */
    public static final void restoreClassify(int imgBeanId) {
        try {
            ImgBean bean = getImgBean(imgBeanId);

            String newPath = bean.getOldPath();
            String[] splits  = newPath.split("/");
            for (String s : splits){
                XLog.i("splite:" + s );
            }

            // For old_path /sdcard/DCIM/Camera/a.jpg, the split gives fileName a.jpg and albumName
            // Camera. Removing "/a.jpg" leaves albumPath /sdcard/DCIM/Camera. A path with fewer
            // than two separators throws here and is caught below.
            String fileName = splits[splits.length - 1];
            String albumName = splits[splits.length - 2];
            String albumPath = newPath.replace("/" + fileName , "");

            ContentValues cv = new ContentValues();
            cv.put(PHOTO_CLAZZ, 1);
            // classify_id returns to 0 so that a later updatePhotoClassify records old_path again.
            cv.put(CLASSIFY_ID, 0);
            cv.put(P_DATA, newPath);
            cv.put(BUCKET_PATH, albumPath);
            cv.put(BUCKET_NAME, albumName);
            DatabaseManager dbManager = DatabaseManager.getInstance();
            dbManager.getSQLite().update(TABLE_NAME, cv, ID + "=?", new String[]{String.valueOf(bean.getId())});
            // This call uses moveTo where the other move paths use moveToSync, with the same
            // argument order of new path first.
            FileUtil.moveTo(newPath, bean.getImagePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves every active, visible row with photoclazz 1 to 4 and returns how many rows were
     * selected. The count does not change if an update fails partway.
     */
    public static final int updatePhotoClazzToFinish() {
        List<ImgBean> list = getDataByClazz(1);
        DatabaseManager dbManager = DatabaseManager.getInstance();
        try {
            // One timestamp is taken for the whole batch, so every row finished in this call has
            // the same finish_date.
            long time = System.currentTimeMillis();
            for (ImgBean b : list) {
                dbManager.getSQLite().execSQL(
                        "update " + TABLE_NAME + " set " + PHOTO_CLAZZ + "=4 , " + FINISH_DATE + "="+time+" where "
                                + ID + "=?", new String[]{String.valueOf(b.getId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list.size();
    }

    /**
     * The same transition, matched by file path instead of id. photoclazz is not checked, so any
     * row with a listed path becomes 4. There is no transaction, so earlier updates remain if a
     * later one throws.
     */
    public static final void updatePhotoClazzToFinish(List<String> pathlist) {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        try {
            long time = System.currentTimeMillis();
            for (String path : pathlist) {
                dbManager.getSQLite().execSQL(
                        "update " + TABLE_NAME + " set " + PHOTO_CLAZZ + "=4 , "+FINISH_DATE+"="+time+" where "
                                + P_DATA + "=?", new String[]{path});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the computed hashes in one transaction. Beans with a blank hash are skipped, so a
     * stored value is never cleared. The hash text is quoted straight into the SQL.
     */
    public static final void insertImgPhash(List<ImgBean> list) {
        if (list != null && list.size() > 0) {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            try {
                dbManager.getSQLite().beginTransaction();
                for (ImgBean bean : list) {
                    if (!StringUtils.isBlank(bean.getPhash())) {
                        dbManager.getSQLite().execSQL(
                                "update " + TABLE_NAME + " set " + PHASH
                                        + "='" + bean.getPhash()
                                        + "' where " + ID + "="
                                        + bean.getId());
                    }
                }
                dbManager.getSQLite().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbManager.getSQLite().endTransaction();
            }
        }
    }

    /**
     * Marks the row removed (is_delete -1) with delete_time set to now, then deletes the file if
     * it exists. Every exception is swallowed, so a failed update or delete gives no signal.
     */
    public static final void deleteImg(int id, String p_data) {
        try {
            long time = System.currentTimeMillis();
            DatabaseManager.getInstance().getSQLite().execSQL(
                    "update " + TABLE_NAME + " set is_delete=-1,delete_time="+time+" where "
                            + ID + "=" + id);
            if (StringUtils.isNotBlank(p_data)) {
                File f = new File(p_data);
                if (f.exists()) {
                    f.delete();
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns active, visible rows of one imgtype ordered by pid. Each bean is built from the pid,
     * and setId then stores the local row id, so the two ids stay separate on the bean.
     */
    public static final List<ImgBean> getImgs4Type(String imgtype) {
        List<ImgBean> list = new ArrayList<ImgBean>();
        try {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            Cursor mCursor = dbManager.getSQLite().query(
                    TABLE_NAME,
                    new String[]{P_ID, P_DATA, ID,
                            IMGTYPE, PHOTO_CLAZZ,
                            PSIZE, BUCKET_ID,
                            BUCKET_NAME,
                            BUCKET_PATH, P_TIME,
                            IMG_DATE, FINISH_DATE, PHASH}, IMGTYPE + "=? and is_delete=0 and " + IS_SHOW + "=1", new String[]{imgtype},
                    null, null, P_ID);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    int _id = mCursor.getInt(0);
                    ImgBean imgBean = new ImgBean(_id);
                    imgBean.setImagePath(mCursor.getString(1));
                    imgBean.setId(mCursor.getInt(2));
                    imgBean.setImageType(mCursor.getString(3));
                    imgBean.setImgClazz(mCursor.getInt(4));
                    imgBean.setSize(mCursor.getInt(5));
                    imgBean.setBucketId(mCursor.getInt(6));
                    imgBean.setBucketName(mCursor.getString(7));
                    imgBean.setBucketPath(mCursor.getString(8));
                    imgBean.setImageTime(mCursor.getLong(9));
                    imgBean.setImageDate(mCursor.getString(10));
                    imgBean.setFinishDate(mCursor.getLong(11));
                    imgBean.setPhash(mCursor.getString(12));
                    list.add(imgBean);
                }
                mCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds on getImgs4Type("photo") and keeps the rows whose hash is blank. The column default
     * is '', so these are the rows that insertImgPhash has not yet filled.
     */
    public static final List<ImgBean> getImgs4EmptypHash() {
        List<ImgBean> list = new ArrayList<ImgBean>();

        for (ImgBean b : getImgs4Type("photo")) {
            if (StringUtils.isBlank(b.getPhash())) {
                list.add(b);
            }
        }
        return list;
    }

    /**
     * 根据分组获取
     */
    public static final List<ImgBean> getImgs4Clazz(int photoclazz) {
        List<ImgBean> list = new ArrayList<ImgBean>();
        try {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            Cursor mCursor = dbManager.getSQLite().query(
                    TABLE_NAME,
                    new String[]{P_ID, P_DATA, ID, PSIZE, IMG_DATE,
                            BUCKET_PATH, P_TIME}, PHOTO_CLAZZ + "=? and is_delete=0 and " + IS_SHOW + "=1 ",
                    new String[]{String.valueOf(photoclazz)}, null,
                    null, P_ID + " DESC");
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    int _id = mCursor.getInt(0);
                    ImgBean imgBean = new ImgBean(_id);
                    imgBean.setImagePath(mCursor.getString(1));
                    imgBean.setId(mCursor.getInt(2));
                    imgBean.setSize(mCursor.getInt(3));
                    imgBean.setImageDate(mCursor.getString(4));
                    imgBean.setBucketPath(mCursor.getString(5));
                    imgBean.setImageTime(mCursor.getLong(6));
                    // Each bean that lacks a size opens its file to read the bounds. The cost
                    // therefore grows with the number of rows returned.
                    if (imgBean.getHeight() == 0 || imgBean.getWidth() == 0) {
                        // 只读取图片尺寸，不解码像素
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(
                                imgBean.getImagePath(), opts);
                        imgBean.setWidth(opts.outWidth);
                        imgBean.setHeight(opts.outHeight);
                    }
                    list.add(imgBean);
                }
                mCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Counts the same rows that getImgs4Clazz would return. The loop reads only the first result
     * row, and 0 is returned if the query fails.
     */
    public static final int getImgs4ClazzCount(int photoclazz) {
        int s = 0;
        Cursor mCursor = null;
        try {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            mCursor = dbManager.getSQLite().rawQuery(
                    "select count(1) as c from " + TABLE_NAME + " where "
                            + PHOTO_CLAZZ + "=? "
                            + " and is_delete=0 and " + IS_SHOW + "=1 ",
                    new String[]{String.valueOf(photoclazz)});
            while (mCursor.moveToNext()) {
                s = mCursor.getInt(0);
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                try {

                    mCursor.close();
                } catch (Exception e2) {
                }
            }
        }
        return s;
    }

    /**
     * Counts active, visible rows of one imgtype. It uses the same filter as getImgs4Type, so the
     * two results agree.
     */
    public static final int getCount(String imgtype) {
        int s = 0;
        DatabaseManager dbManager = DatabaseManager.getInstance();
        Cursor mCursor = null;
        try {

            mCursor = dbManager.getSQLite().rawQuery(
                    "select count(1) as c from " + TABLE_NAME + " where "
                            + IMGTYPE + "=? and is_delete=0 and "
                            + IS_SHOW + "=1 ", new String[]{imgtype});
            while (mCursor.moveToNext()) {
                s = mCursor.getInt(0);
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                try {

                    mCursor.close();
                } catch (Exception e2) {
                }
            }
        }
        return s;
    }

    /**
     * Counts all active, visible rows. getNums gets its totalNum from the same filter.
     */
    public static final int getCount() {
        int s = 0;
        Cursor mCursor = null;
        try {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            mCursor = dbManager.getSQLite().rawQuery(
                    "select count(1) as c from " + TABLE_NAME + "  where is_delete=0 and is_show=1",
                    new String[]{});
            while (mCursor.moveToNext()) {
                s = mCursor.getInt(0);
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                try {

                    mCursor.close();
                } catch (Exception e2) {
                }
            }
        }
        return s;
    }

    /**
     * Finds active rows whose file is gone from disk and passes their paths to deletes. That marks
     * them -1 and drops the similar pairs keyed by those paths. Rows with a blank path are left
     * alone.
     */
    public static final void clearRedundancy() {
        List<ImgBean> alllist = getAll();
        List<String> deletelist = new ArrayList<String>();
        if (alllist != null && alllist.size() > 0) {
            for (ImgBean bean : alllist) {
                if (bean != null
                        && StringUtils.isNotBlank(bean.getImagePath())) {
                    File file = new File(bean.getImagePath());
                    if (!file.exists()) {
                        deletelist.add(bean.getImagePath());
                    }
                }
            }
        }
        if (deletelist.size() > 0) {
            VLog.w("删除冗余数据.." + deletelist.size());

            deletes(deletelist);
        }

    }

    /**
     * Puts the listed paths back to photoclazz 0 in one transaction, skipping blank entries. A
     * failure rolls back the whole batch.
     */
    public static final void resetClazz(List<String> pathlist) {
        if (pathlist != null && pathlist.size() > 0) {
            DatabaseManager dbManager = DatabaseManager
                    .getInstance();
            try {
                dbManager.getSQLite().beginTransaction();
                for (String path : pathlist) {
                    if (!StringUtils.isBlank(path)) {
                        dbManager.getSQLite().execSQL(
                                "update  " + " " + TABLE_NAME
                                        + " set " + PHOTO_CLAZZ
                                        + "=0 where " + P_DATA + "=?",
                                new Object[]{path});
                    }
                }
                dbManager.getSQLite().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbManager.getSQLite().endTransaction();
            }
        }
    }

    /**
     * Counts active, visible rows that have not been sorted yet. This is the same value getNums
     * reports as notCleanNum.
     */
    public static final int getEmptyClazzCount() {
        int s = 0;
        Cursor mCursor = null;
        try {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            mCursor = dbManager.getSQLite().rawQuery(
                    "select count(1) as c from " + TABLE_NAME
                            + " where  " + PHOTO_CLAZZ
                            + " =0 " + " and is_delete=0 and "
                            + IS_SHOW + "=1",
                    new String[]{});
            while (mCursor.moveToNext()) {
                s = mCursor.getInt(0);
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                try {

                    mCursor.close();
                } catch (Exception e2) {
                }
            }
        }
        return s;
    }

    /**
     * Returns active, visible rows ordered by id. Unlike getAll, it leaves old_path unread.
     */
    public static final List<ImgBean> getAllShow() {
        List<ImgBean> list = new ArrayList<ImgBean>();
        DatabaseManager dbManager = DatabaseManager.getInstance();
        try {
            Cursor mCursor = dbManager.getSQLite().query(
                    TABLE_NAME,
                    new String[]{P_ID, P_DATA, ID,
                            IMGTYPE, PHOTO_CLAZZ,
                            PSIZE, BUCKET_ID,
                            BUCKET_NAME,
                            BUCKET_PATH, P_TIME,
                            IMG_DATE, IS_SHOW, FINISH_DATE}, "is_delete=0 and "
                            + IS_SHOW + "=1 ", null, null, null,
                    ID);
            if (mCursor != null) {
                VLog.d("照片总数allshow" + mCursor.getCount());
                while (mCursor.moveToNext()) {
                    int _id = mCursor.getInt(0);
                    ImgBean imgBean = new ImgBean(_id);
                    imgBean.setImagePath(mCursor.getString(1));
                    imgBean.setId(mCursor.getInt(2));
                    imgBean.setImageType(mCursor.getString(3));
                    imgBean.setImgClazz(mCursor.getInt(4));
                    imgBean.setSize(mCursor.getInt(5));
                    imgBean.setBucketId(mCursor.getInt(6));
                    imgBean.setBucketName(mCursor.getString(7));
                    imgBean.setBucketPath(mCursor.getString(8));
                    imgBean.setImageTime(mCursor.getLong(9));
                    imgBean.setImageDate(mCursor.getString(10));
                    imgBean.setIs_show(mCursor.getInt(11));
                    imgBean.setFinishDate(mCursor.getLong(12));
                    list.add(imgBean);
                }
                mCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns every active row whatever its is_show, with old_path. clearRedundancy and
     * getBucketList both depend on hidden buckets being included here.
     */
    public static final List<ImgBean> getAll() {
        List<ImgBean> list = new ArrayList<ImgBean>();
        DatabaseManager dbManager = DatabaseManager.getInstance();
        try {
            Cursor mCursor = dbManager.getSQLite().query(
                    TABLE_NAME,
                    new String[]{P_ID, P_DATA, ID,
                            IMGTYPE, PHOTO_CLAZZ,
                            PSIZE, BUCKET_ID,
                            BUCKET_NAME,
                            BUCKET_PATH, P_TIME,
                            IMG_DATE, IS_SHOW, FINISH_DATE, OLD_PATH}, "is_delete=0 ", null, null, null,
                    ID);
            if (mCursor != null) {
                VLog.d("照片总数" + mCursor.getCount());
                while (mCursor.moveToNext()) {
                    int _id = mCursor.getInt(0);
                    ImgBean imgBean = new ImgBean(_id);
                    imgBean.setImagePath(mCursor.getString(1));
                    imgBean.setId(mCursor.getInt(2));
                    imgBean.setImageType(mCursor.getString(3));
                    imgBean.setImgClazz(mCursor.getInt(4));
                    imgBean.setSize(mCursor.getInt(5));
                    imgBean.setBucketId(mCursor.getInt(6));
                    imgBean.setBucketName(mCursor.getString(7));
                    imgBean.setBucketPath(mCursor.getString(8));
                    imgBean.setImageTime(mCursor.getLong(9));
                    imgBean.setImageDate(mCursor.getString(10));
                    imgBean.setIs_show(mCursor.getInt(11));
                    imgBean.setFinishDate(mCursor.getLong(12));
                    imgBean.setOldPath(mCursor.getString(13));
                    list.add(imgBean);
                }
                mCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The where text is passed to SQLite as given, with no bound arguments. Values inside it must
     * already be SQL literals, as in getAllPrivate.
     */
    public static final List<ImgBean> getAll(String where) {
        List<ImgBean> list = new ArrayList<ImgBean>();
        DatabaseManager dbManager = DatabaseManager.getInstance();
        try {
            Cursor mCursor = dbManager.getSQLite().query(
                    TABLE_NAME,
                    new String[]{P_ID, P_DATA, ID,
                            IMGTYPE, PHOTO_CLAZZ,
                            PSIZE, BUCKET_ID,
                            BUCKET_NAME,
                            BUCKET_PATH, P_TIME,
                            IMG_DATE, IS_SHOW, FINISH_DATE, OLD_PATH}, where, null, null, null,
                    ID);
            if (mCursor != null) {
                VLog.d("照片总数" + mCursor.getCount());
                while (mCursor.moveToNext()) {
                    int _id = mCursor.getInt(0);
                    ImgBean imgBean = new ImgBean(_id);
                    imgBean.setImagePath(mCursor.getString(1));
                    imgBean.setId(mCursor.getInt(2));
                    imgBean.setImageType(mCursor.getString(3));
                    imgBean.setImgClazz(mCursor.getInt(4));
                    imgBean.setSize(mCursor.getInt(5));
                    imgBean.setBucketId(mCursor.getInt(6));
                    imgBean.setBucketName(mCursor.getString(7));
                    imgBean.setBucketPath(mCursor.getString(8));
                    imgBean.setImageTime(mCursor.getLong(9));
                    imgBean.setImageDate(mCursor.getString(10));
                    imgBean.setIs_show(mCursor.getInt(11));
                    imgBean.setFinishDate(mCursor.getLong(12));
                    imgBean.setOldPath(mCursor.getString(13));
                    list.add(imgBean);
                }
                mCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Looks up one row by local id, but only if is_delete is 0. Private, backed-up and removed
     * rows give null, and the batch helpers use that to skip them.
     */
    public static final ImgBean getImgBean(int id) {

        DatabaseManager dbManager = DatabaseManager.getInstance();
        try {
            Cursor mCursor = dbManager.getSQLite().query(
                    TABLE_NAME,
                    new String[]{P_ID, P_DATA, ID,
                            IMGTYPE, PHOTO_CLAZZ,
                            PSIZE, BUCKET_ID,
                            BUCKET_NAME,
                            BUCKET_PATH, P_TIME,
                            IMG_DATE, IS_SHOW, FINISH_DATE, OLD_PATH}, "is_delete=0 and id=" + id, null, null, null,
                    ID);
            if (mCursor == null) {
                return null;
            }
            VLog.d("照片总数" + mCursor.getCount());
            // A while around moveToFirst acts as a single if. The first row is read and returned,
            // or the cursor is empty and the loop never runs.
            while (mCursor.moveToFirst()) {
                int _id = mCursor.getInt(0);
                ImgBean imgBean = new ImgBean(_id);
                imgBean.setImagePath(mCursor.getString(1));
                imgBean.setId(mCursor.getInt(2));
                imgBean.setImageType(mCursor.getString(3));
                imgBean.setImgClazz(mCursor.getInt(4));
                imgBean.setSize(mCursor.getInt(5));
                imgBean.setBucketId(mCursor.getInt(6));
                imgBean.setBucketName(mCursor.getString(7));
                imgBean.setBucketPath(mCursor.getString(8));
                imgBean.setImageTime(mCursor.getLong(9));
                imgBean.setImageDate(mCursor.getString(10));
                imgBean.setIs_show(mCursor.getInt(11));
                imgBean.setFinishDate(mCursor.getLong(12));
                imgBean.setOldPath(mCursor.getString(13));
                mCursor.close();
                return imgBean;
            }
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns active rows filed under one classify id, ordered by id. is_show is not checked, and
     * classify_id is copied onto each bean.
     */
    public static final List<ImgBean> getClassifyImgList(int classifyId) {
        List<ImgBean> list = new ArrayList<ImgBean>();
        DatabaseManager dbManager = DatabaseManager.getInstance();
        try {
            Cursor mCursor = dbManager.getSQLite().query(
                    TABLE_NAME,
                    new String[]{P_ID, P_DATA, ID,
                            IMGTYPE, PHOTO_CLAZZ,
                            PSIZE, BUCKET_ID,
                            BUCKET_NAME,
                            BUCKET_PATH, P_TIME,
                            IMG_DATE, IS_SHOW, FINISH_DATE, CLASSIFY_ID}, "is_delete=0 and " + CLASSIFY_ID + " = " + classifyId, null, null, null,
                    ID);
            if (mCursor != null) {
                VLog.d("照片总数" + mCursor.getCount());
                while (mCursor.moveToNext()) {
                    int _id = mCursor.getInt(0);
                    ImgBean imgBean = new ImgBean(_id);
                    imgBean.setImagePath(mCursor.getString(1));
                    imgBean.setId(mCursor.getInt(2));
                    imgBean.setImageType(mCursor.getString(3));
                    imgBean.setImgClazz(mCursor.getInt(4));
                    imgBean.setSize(mCursor.getInt(5));
                    imgBean.setBucketId(mCursor.getInt(6));
                    imgBean.setBucketName(mCursor.getString(7));
                    imgBean.setBucketPath(mCursor.getString(8));
                    imgBean.setImageTime(mCursor.getLong(9));
                    imgBean.setImageDate(mCursor.getString(10));
                    imgBean.setIs_show(mCursor.getInt(11));
                    imgBean.setFinishDate(mCursor.getLong(12));
                    imgBean.setClassifyId(mCursor.getInt(13));
                    list.add(imgBean);
                }
                mCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Inserts similar pairs in one transaction and returns how many inserts were attempted. On an
     * exception the transaction rolls back, but the returned count still reflects the inserts made
     * before it.
     */
    public static int addSimilar(List<SimilarBean> beans) {
        int i = 0;
        if (beans != null && beans.size() > 0) {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            try {
                dbManager.getSQLite().beginTransaction();
                for (SimilarBean bean : beans) {
                    dbManager.getSQLite()
                            .execSQL(
                                    "insert into tbl_similar_img(img_id,similar_id,spath) values(?,?,?)",
                                    new Object[]{bean.getSrcImgId(),
                                            bean.getSimilarImgId(),
                                            bean.getSimilarImgPath()});
                    i++;
                }
                dbManager.getSQLite().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbManager.getSQLite().endTransaction();
            }
        }
        return i;
    }

    /**
     * Joins tbl_similar_img to tbl_img on pid = img_id. Pairs whose source image is inactive or
     * hidden are dropped. The ordering uses imgdate, which the table stores as text.
     */
    public static final List<SimilarBean> getAllSimilar() {
        List<SimilarBean> result = new ArrayList<SimilarBean>();
        try {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            Cursor mCursor = dbManager.getSQLite().rawQuery(
                    "select img_id,p_data,similar_id,spath,imgdate,p_size from " + TABLE_NAME
                            + ",tbl_similar_img where " + TABLE_NAME + "."
                            + P_ID + "= tbl_similar_img.img_id and  " + TABLE_NAME + ".is_delete=0 and " + TABLE_NAME + ".is_show=1"
                            + "  order by imgdate", new String[]{});
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    SimilarBean bean = new SimilarBean();
                    bean.setSrcImgId(mCursor.getInt(0));
                    bean.setSrcImgPath(mCursor.getString(1));
                    bean.setSimilarImgId(mCursor.getInt(2));
                    bean.setSimilarImgPath(mCursor.getString(3));
                    bean.setImageDate(mCursor.getString(4));
                    bean.setSize(mCursor.getInt(5));
                    result.add(bean);
                }
                mCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Makes a single pass over active, visible rows. Unsorted (photoclazz 0) and delete-marked
     * (photoclazz 2) rows are counted separately. Screenshots are counted on their own and also
     * fall under one of the photoclazz values. If the query fails, every count stays 0.
     */
    public static NumBean getNums() {
        NumBean bean = new NumBean();
        int totalNum = 0;
        int delNum = 0;
        int screenshotNum = 0;
        int notCleanNum = 0;
        try {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            Cursor mCursor = dbManager.getSQLite().rawQuery(
                    "select id,photoclazz,imgtype  from " + TABLE_NAME + " where is_delete=0 and " + IS_SHOW + "=1"
                    , new String[]{});
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    totalNum++;
                    int clazz = mCursor.getInt(1);
                    if (clazz == 0) {
                        notCleanNum++;
                    } else if (clazz == 2) {
                        delNum++;
                    }
                    if ("screenshot".equals(mCursor.getString(2))) {
                        screenshotNum++;
                    }
                }
                bean.setNotCleanNum(notCleanNum);
                bean.setDelNum(delNum);
                bean.setScreenshotNum(screenshotNum);
                bean.setTotalNum(totalNum);
                // The similar count is the number of joined pairs, not the number of distinct
                // images. An image with three similar matches adds three.
                bean.setSimilNum(TblImg.getAllSimilar().size());
                mCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Maps each active path to its pid. Rows are read in ascending pid order and later puts
     * replace earlier ones, so a path stored twice with pids 5 and 9 maps to 9.
     */
    public static Map<String, Integer> getAllBase4Map() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        DatabaseManager dbManager = DatabaseManager.getInstance();
        Cursor mCursor = null;
        try {
            mCursor = dbManager.getSQLite().query(
                    TABLE_NAME, new String[]{P_DATA, P_ID},
                    " is_delete=0", new String[]{}, null, null, P_ID);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    map.put(mCursor.getString(0), mCursor.getInt(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return map;
    }

    /**
     * The handler gets what=0 before any work and what=1 with a DelResultBean at the end. Nothing
     * is sent when the list is null or empty. Each existing file is renamed to path + ".b", and
     * its size and count are added to the totals.
     */
    public static final void deleteToBak(List<String> pathList, Handler handler) {
        DelResultBean dr = new DelResultBean(0L,0L);
        if (pathList != null && pathList.size() > 0) {
            XLog.d("deleteToBak","开始假删除照片" + pathList.size());
            List<String> deletelist = new ArrayList<String>();
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
            for (String path : pathList) {
                File file = new File(path);
                if (file.exists()) {
                    dr.totalSize += file.length();
                    dr.totalCount++;
                    String bakFilePath = file.getAbsolutePath() + ".b";
                    boolean state = file.renameTo(new File(bakFilePath));
                    XLog.d("deleteToBak","改名是否成功" + state + "新名" + bakFilePath);
                    // A failed rename whose ".b" target already exists is still treated as backed
                    // up. A failed rename without such a file puts the original path on the list
                    // for direct deletion.
                    if (!state) {
                        if (new File(bakFilePath).exists()) {
                            XLog.d("deleteToBak","改名失败" + "," + "文件存在新名" + bakFilePath);
                            TblImg.bak(file.getAbsolutePath());
                            XLog.d("已备份一张照片:" + bakFilePath);
                        } else {
                            XLog.w("备份照片失败！" + file.getAbsolutePath());
                            deletelist.add(path);
                        }
                    } else {
                        TblImg.bak(file.getAbsolutePath());
                        XLog.d("已备份一张照片:" + bakFilePath);
                    }
                } else {
                    XLog.d("deleteToBak","文件不存在"  + path);
                }
                // The MediaStore entry is removed for every listed path, including files that were
                // not found on disk.
                TblImg.delete4System(file.getAbsolutePath());
            }
            // logicDeletes matches rows on the original paths. Rows that bak already moved to ".b"
            // no longer carry those paths, so its update reaches only the others, while its
            // tbl_similar_img cleanup still runs for every path.
            TblImg.logicDeletes(pathList);
            if (deletelist.size() > 0) { // 未能备份的文件直接删除
                VLog.d("备份失败的，直接删除，len:"+deletelist.size());
                Log_.d("deleteToBak", "直接删除的"+deletelist.size());
                deletes(deletelist);
                FileUtils.delete(deletelist,null);
            }
            // The result message is sent after all database writes, so the receiver sees the final
            // totals. Files that went through direct deletion are still included in them.
            if (handler != null) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = dr;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Rewrites the row that points at path. is_delete becomes 1, update_time becomes now, and
     * p_data gains ".b". For example, /x/a.jpg becomes /x/a.jpg.b, the form getDeleteAll and
     * recoveryData expect.
     */
    private static void bak(String path) {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        dbManager.getSQLite().execSQL(
                "update  " + TABLE_NAME + " set " + "is_delete" + "=1" + " ,update_time=?" + ",p_data=?" + " where " + P_DATA + "=?",
                new String[]{""+System.currentTimeMillis(),path + ".b", path});
    }

    /**
     * For each path, sets is_delete 1 with the current update_time and drops the similar pairs
     * whose spath matches, all in one transaction. After the commit,
     * TblSimilarImg.clearRedundancySimilar runs once.
     */
    private static void logicDeletes(List<String> deleteList) {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        dbManager.getSQLite().beginTransaction();
        for (String path : deleteList) {
            VLog.w("删除数据..." + path);
            dbManager.getSQLite().execSQL(
                    "update  " + " " + TABLE_NAME + " set is_delete=1 ,update_time=? where  " + P_DATA
                            + "=?",
                    new Object[]{System.currentTimeMillis(),path});
            dbManager.getSQLite().execSQL(
                    "delete from  tbl_similar_img where  "
                            + "spath" + "=?",
                    new Object[]{path});
        }
        dbManager.getSQLite().setTransactionSuccessful();
        dbManager.getSQLite().endTransaction();
        TblSimilarImg.clearRedundancySimilar();
    }

    /**
     * Returns backed-up rows (is_delete 1), most recent first. originalPath is p_data with one
     * trailing ".b" removed, so /x/a.jpg.b gives /x/a.jpg. A path without the suffix comes back
     * unchanged. Only pid and the two paths are filled in.
     */
    public static final List<ImgBean> getDeleteAll() {
        List<ImgBean> list = new ArrayList<ImgBean>();
        DatabaseManager dbManager = DatabaseManager.getInstance();
        Cursor mCursor = null;
        try {
            mCursor = dbManager.getSQLite().query(
                    TABLE_NAME,
                    new String[]{P_ID, P_DATA},
                    "is_delete=1", null,    null, null,
                    "update_time DESC");
            if (mCursor == null) {
                return list;
            }
            while (mCursor.moveToNext()) {
                ImgBean bean = new ImgBean(mCursor.getInt(0));
                bean.originalPath =  StringUtils.removeEnd(mCursor.getString(1), ".b");
                bean.setImagePath(mCursor.getString(1));
                list.add(bean);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor!=null){
                mCursor.close();
            }

        }
        return list;
    }

    /**
     * Removes MediaStore image entries whose _data column equals path exactly. The number of
     * deleted entries is only logged, and failures are printed.
     */
    private static  void delete4System(String path) {
        try {
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = CleanApplication.getInstance().getContentResolver();
            int s = mContentResolver.delete(mImageUri, "_data=?",
                    new String[] { path });
            XLog.d("删除系统表中记录:" + s + ",path:" + path );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cutoff is seven days in milliseconds, 7 × 24 × 3600 × 1000 = 604,800,000. A row
     * qualifies once its update_time is at or before now minus that amount. The 1000L keeps the
     * product in long arithmetic.
     */
    public  static final List<String> getDeleteExpiredAll() {
        List<String> list = new ArrayList<String>();
        DatabaseManager dbManager = DatabaseManager.getInstance();
        Cursor mCursor = null;
        try {
            mCursor = dbManager.getSQLite().query(
                    TABLE_NAME,
                    new String[]{P_DATA},
                    "is_delete=1 and update_time<="+(System.currentTimeMillis() - 7*24*3600 * 1000L), new String[]{},    null, null,
                    "id");
            if (mCursor == null) {
                return list;
            }
            while (mCursor.moveToNext()) {
                list.add(mCursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor!=null){
                mCursor.close();
            }
        }
        return list;
    }

    /**
     * The expired list is read on the calling thread, and the files are deleted one by one on
     * SingleExecutor. Each successful deletion posts its row update and MediaStore removal to the
     * main looper. A file that fails to delete keeps is_delete 1 and is picked up again on the
     * next call.
     */
    public  static void cleanExpired() {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        final List<String> list = getDeleteExpiredAll();
        SingleExecutor.submit(new Runnable() {

            @Override
            public void run() {
                for (final String bakpath : list) {
                    if (FileUtils.deleteFile(bakpath)) {
                        VLog.w("删除了一张过期照片:" + bakpath);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                long time = System.currentTimeMillis();
                                // The row is matched by the ".b" path just deleted. It becomes -1
                                // with a delete_time and drops out of getDeleteAll.
                                dbManager.getSQLite().execSQL(
                                        "update " + TABLE_NAME + " set is_delete=-1,delete_time=? where "
                                                + P_DATA + "=?",
                                        new Object[]{time, bakpath});
                                TblImg.delete4System(bakpath);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Marks each path removed (-1) with delete_time and drops the similar pairs whose spath
     * matches, in one transaction. Unlike logicDeletes, it does not call clearRedundancySimilar
     * afterwards.
     */
    private static void deletes(List<String> deleteList) {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        dbManager.getSQLite().beginTransaction();
        for (String path : deleteList) {
            long time = System.currentTimeMillis();
            dbManager.getSQLite().execSQL(
                    "update " + TABLE_NAME + " set is_delete=-1,delete_time=? where "
                            + P_DATA + "=?",
                    new Object[]{time,path});
            dbManager.getSQLite().execSQL(
                    "delete from  tbl_similar_img where  "
                            + "spath" + "=?",
                    new Object[]{path});
        }
        dbManager.getSQLite().setTransactionSuccessful();
        dbManager.getSQLite().endTransaction();
    }

    /**
     * Handler protocol: what=0 at start, then what=1 with no obj if nothing matched, otherwise
     * what=2 progress strings and finally what=1 with the list of restored original paths.
     * Requested paths must be the stored ".b" paths, because they are compared with getImagePath.
     */
    public static final void recovery(List<String> pathlist, final Handler handler) {
        final List<ImgBean> alllist = getDeleteAll();
        final List<ImgBean> reclist = new ArrayList<>();
        handler.sendEmptyMessage(0);
        for (String rpath : pathlist) {
            for (ImgBean bean : alllist) {
                if (rpath.equals(bean.getImagePath())) {
                    reclist.add(bean);
                    break;
                }
            }
        }
        if (reclist.size() == 0) {
            handler.sendEmptyMessage(1);
        } else {
            Message msg = new Message();
            msg.what = 2;
            // The first progress message reads "(0/N)" before any file has moved.
            msg.obj ="(0/"+ reclist.size()+")";
            handler.sendMessage(msg);
            SingleExecutor.submit(new Runnable() {
                public void run() {
                    VLog.i("正在还原...共:" + reclist.size() + " 张。");
                    int i = 0;
                    List<String> successlist = new ArrayList<String>();
                    for (ImgBean bean : reclist) {
                        File bakfile = new File(bean.getImagePath());
                        boolean state = false;
                        if (bakfile.exists()) {
                            try {
                                // The backup is renamed back to the path with ".b" removed. A
                                // failed rename sends no progress message and leaves the file out
                                // of successlist.
                                state = bakfile.renameTo(new File(bean.originalPath));
                                Log_.d("恢复照片是否成功", state + "\n" + bean.toString() );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (state) {
                                Message msg = new Message();
                                msg.what = 2;
                                // i++ is post-increment, so the first success reports "(0/N)"
                                // again and the last of N successes reports "(N-1/N)".
                                msg.obj = "("+(i++)+"/"+ reclist.size()+")";
                                handler.sendMessage(msg);
                                successlist.add(bean.originalPath);
                                VLog.i("还原成功~TO:" + bean.originalPath);

                            }
                        }else{
                            Log_.d("改照片不存在", bean.getImagePath() + "\n" + bean.toString() );
                        }
                    }
                    // Only files are restored here, and no row changes. successlist holds the
                    // original paths, the form recoveryData takes, since it matches rows by path +
                    // ".b".
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = successlist;
                    handler.sendMessage(msg);
                }
            });

        }
    }


    /**
     * Marks every path removed in the table before deleting the files, then returns true no matter
     * how the file deletions turn out.
     */
    public static final boolean deleteAndFile(List<String> pathlist) {
        TblImg.deletes(pathlist);
        for (String f : pathlist) {
            try {
                File file = new File(f);
                if (file.exists()) {
                    boolean b = file.delete();
                    XLog.d("删除文件[" + f + "]状态:" + b);
                } else {
                    XLog.w("删除文件失败:[" + f + "]不存在");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returns false for an empty list. Otherwise the rows are marked removed first, and the file
     * deletion along with its listener callbacks is handed to FileUtils.delete.
     */
    public static final boolean deleteAndFile(List<String> pathlist, IFileDeleteListener deleteListener) {
        for(String path : pathlist){
            XLog.i("delete file path:" + path);
        }
        boolean result = true;
        if (pathlist != null && pathlist.size() > 0 ){
            TblImg.deletes(pathlist);
            FileUtils.delete(pathlist, deleteListener);
        }else{
            result = false;
        }
        return result;
    }

    /**
     * Matches each row by path + ".b", so /x/a.jpg updates the row stored as /x/a.jpg.b. p_data is
     * set back to the plain path and photoclazz to 0, so the image is treated as unsorted again.
     * All paths run in one transaction.
     */
    public static final void recoveryData(List<String> pathlist) {

        DatabaseManager dbManager = DatabaseManager.getInstance();
        dbManager.getSQLite().beginTransaction();
        for (String path : pathlist) {
            dbManager
                    .getSQLite()
                    .execSQL(
                            "update  "
                                    + " "
                                    + TblImg.TABLE_NAME
                                    + " set "
                                    + TblImg.PHOTO_CLAZZ
                                    + "=0"
                                    +" , is_delete=0 and update_time=0, " + TblImg.P_DATA + "=?"
                                    + " where "
                                    + TblImg.P_DATA
                                    + "=?",
                            new Object[]{path, path + ".b"});
        }
        dbManager.getSQLite().setTransactionSuccessful();
        dbManager.getSQLite().endTransaction();
    }

    /**
     * Reads the distinct (bucket_path, is_show) pairs of active rows. If one bucket has rows with
     * different is_show values, the pair read last replaces the earlier one in the map.
     */
    private static Map<String, Integer> getBucketShowMap() {
        Map<String, Integer> maps = new HashMap<String, Integer>();
        try {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            String sql = "select distinct "
                    + BUCKET_PATH
                    + "," + IS_SHOW
                    + " from " + TABLE_NAME + " where is_delete=0" + " order by "
                            + BUCKET_PATH;
            Cursor mCursor = dbManager.getSQLite().rawQuery(sql, new String[]{});
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    maps.put(mCursor.getString(0),
                            mCursor.getInt(1));
                    VLog.d(mCursor.getString(0) + "---" + mCursor.getInt(1));
                }
                mCursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return maps;
    }

    /**
     * Puts every sorted row in a hidden bucket (is_show 0) back to photoclazz 0. Returns false if
     * the update throws.
     */
    public static final boolean resetBucketStatus() {
        boolean r = true;
        try {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            dbManager.getSQLite().execSQL(
                    "update " + TblImg.TABLE_NAME + " set " + TblImg.PHOTO_CLAZZ + "=0" + " where " + IS_SHOW + "=0" + " and " + PHOTO_CLAZZ + "!=0");

        } catch (Exception e) {
            r = false;
        }
        return r;
    }
    /**
     * Writes each bucket's is_show to every row with that bucket path, including deleted and
     * private rows, so batchInsert later gives new files in that bucket the same value. There is
     * no transaction, so updates before a failure remain and false is returned.
     */
    public static final boolean changeBucketShow(List<BucketNumBean> list) {
        boolean r = true;
        try {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            for (BucketBean bean : list) {
                dbManager.getSQLite().execSQL(
                        "update   " + TABLE_NAME + " set " + IS_SHOW + "=?" + " where " + BUCKET_PATH + "=?",
                        new Object[]{bean.getIs_show(), bean.getBucketPath()});
            }
        } catch (Exception e) {
            r = false;
        }
        return r;
    }

    /**
     * A bucket with 30 or more active images is shown. A bucket with 29 is shown only if
     * isDefalutShowFold is true, and otherwise it is hidden. Returns false if anything throws
     * before changeBucketShow runs.
     */
    public static final boolean initBucketList(){
        boolean result = false;
        try {
            List<BucketNumBean> showList = getBucketList();
            for (BucketNumBean bean : showList){
                if (bean.getCount() >= 30) {
                    bean.setIs_show(1);
                } else if (bean.isDefalutShowFold()) {
                    bean.setIs_show(1);
                } else {
                    bean.setIs_show(0);
                }
            }
            result = changeBucketShow(showList);
        } catch (Exception e){

        }
        return result;
    }

    /**
     * Turns every is_show value of 2 into 0. After this, getNewBucket returns false until some row
     * is set to 2 again.
     */
    public static final boolean changeBucketStatus() {
        boolean r =false;
        try {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            dbManager.getSQLite().execSQL(
                    "update  " + TABLE_NAME + " set " + IS_SHOW + "=0" + " where " + IS_SHOW + "=2",
                    new Object[]{});
            r = true;
        } catch (Exception e) {

        }
        return r;
    }

    /**
     * Returns true if any bucket carries is_show 2. getBucketList takes each bucket's is_show from
     * its lowest-id active row, so only that row counts.
     */
    public static final boolean getNewBucket() {
        List<BucketNumBean> list = getBucketList();
        for (BucketNumBean b : list) {
            VLog.d(b.getBucketPath() + ";;;;" + b.getIs_show());
            if (2 == b.getIs_show()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns finished rows (photoclazz 4) whose image time, formatted as "yyyy.MM" in the default
     * time zone, equals key. The key is the year, a dot and the two-digit month. The sort is done
     * first, so the result comes out oldest first.
     */
    public static final List<ImgBean> getAlbumList(final String key) {
        List<ImgBean> data = TblImg.getDataByClazz(4);
        Collections.sort(data, new Comparator<ImgBean>() {

            @Override
            public int compare(ImgBean lhs, ImgBean rhs) {
                // Ascending by image time.
                return Long.compare(lhs.getImageTime(), rhs.getImageTime());
            }
        });
        List<ImgBean> list = new ArrayList<ImgBean>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM");
        for (ImgBean bean : data) {


            if (key.equals(sdf.format(new Date(bean.getImageTime())))) {
                list.add(bean);
            }

        }
        return list;

    }

    /**
     * Uses a throwaway key list, so the caller gets the map without any month order.
     */
    public static final  Map<String, List<ImgBean>> getAlbumList() {
        return getAlbumList(new ArrayList<String>());
    }

    /**
     * The caller's list is cleared and refilled with month keys in ascending order, because data
     * is sorted before grouping. The returned HashMap has no order of its own, so callers should
     * iterate keys to walk the months.
     */
    public static final Map<String, List<ImgBean>> getAlbumList(final List<String> keys) {
        keys.clear();
        List<ImgBean> data = TblImg.getDataByClazz(4);
        Collections.sort(data, new Comparator<ImgBean>() {

            @Override
            public int compare(ImgBean lhs, ImgBean rhs) {
                return Long.compare(lhs.getImageTime(), rhs.getImageTime());
            }
        });
        Map<String, List<ImgBean>> list = new HashMap<String, List<ImgBean>>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM");
        for (ImgBean bean : data) {

            String key = sdf.format(new Date(bean.getImageTime()));

            // A key already in the list always has a map entry, because both are added together in
            // the else branch.
            if (keys.contains(key)) {
                list.get(key).add(bean);
            } else {
                keys.add(key);
                List<ImgBean> l = new ArrayList<ImgBean>();
                l.add(bean);
                list.put(key, l);
            }

        }
        return list;

    }

    /**
     * Groups active rows, whatever their is_show, by bucket path in order of first appearance by
     * id. The first row of a bucket supplies its is_show, cover path, id and name. Rows in buckets
     * A, B, A give [A count 2, B count 1]. Each row scans the list built so far.
     */
    public static final List<BucketNumBean> getBucketList() {
        List<ImgBean> data = TblImg.getAll();
        List<BucketNumBean> list = new ArrayList<BucketNumBean>();
        boolean have = false;
        VLog.d("数据" + data.size());
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getBucketPath().equals(data.get(i).getBucketPath())) {
                    have = true;
                    list.get(j).setCount(list.get(j).getCount() + 1);
                    break;
                }
            }
            if (!have) {
                BucketNumBean bean = new BucketNumBean();
                bean.setCount(1);
                bean.setIs_show(data.get(i).getIs_show());
                bean.setImg_url(data.get(i).getImagePath());
                bean.setBucketId(data.get(i).getBucketId());
                bean.setBucketName(data.get(i).getBucketName());
                bean.setBucketPath(data.get(i).getBucketPath());
                list.add(bean);
            }
            // have is reset after each row, so the next row starts unmatched.
            have = false;
        }

        return list;
    }

    /**
     * Returns active, visible rows with one photoclazz value, ordered by id. The
     * updatePhotoClazzToFinish and getAlbumList methods all read through this method.
     */
    public static final List<ImgBean> getDataByClazz(int clazz) {
        List<ImgBean> list = new ArrayList<ImgBean>();
        try {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            Cursor mCursor = dbManager.getSQLite().query(
                    TABLE_NAME,
                    new String[]{P_ID, P_DATA, ID,
                            IMGTYPE, PHOTO_CLAZZ,
                            PSIZE, BUCKET_ID,
                            BUCKET_NAME,
                            BUCKET_PATH, P_TIME,
                            IMG_DATE, IS_SHOW, FINISH_DATE}, "is_delete=0 and " + IS_SHOW + "=1 and " + PHOTO_CLAZZ + "=? ", new String[]{String.valueOf(clazz)}, null, null,
                    ID);
            if (mCursor != null) {
                VLog.d("照片总数 " + clazz + " byClazz" + mCursor.getCount());
                while (mCursor.moveToNext()) {
                    int _id = mCursor.getInt(0);
                    ImgBean imgBean = new ImgBean(_id);
                    imgBean.setImagePath(mCursor.getString(1));
                    imgBean.setId(mCursor.getInt(2));
                    imgBean.setImageType(mCursor.getString(3));
                    imgBean.setImgClazz(mCursor.getInt(4));
                    imgBean.setSize(mCursor.getInt(5));
                    imgBean.setBucketId(mCursor.getInt(6));
                    imgBean.setBucketName(mCursor.getString(7));
                    imgBean.setBucketPath(mCursor.getString(8));
                    imgBean.setImageTime(mCursor.getLong(9));
                    imgBean.setImageDate(mCursor.getString(10));
                    imgBean.setIs_show(mCursor.getInt(11));
                    imgBean.setFinishDate(mCursor.getLong(12));
                    list.add(imgBean);
                }
                mCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
