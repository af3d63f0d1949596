/*
 * Stores pairs of image ids judged similar in the SQLite table tbl_similar_img and offers static
 * reads and deletes over it through the shared DatabaseManager connection. When a query throws,
 * the error is printed and swallowed, so reads return empty or partial results and a count of 0.
 * The two delete methods each run inside one transaction, so a failure midway leaves the table as
 * it was. clearRedundancySimilar first reads all rows through getAllSimilar, then deletes rows by
 * primary key.
 */
package com.syvizo.clean.db;

import android.database.Cursor;

import com.syvizo.clean.common.bean.RedunSimilarBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TblSimilarImg {

    private static final String TABLE_NAME = "tbl_similar_img";
    private static final String IMG_ID = "img_id";
    private static final String IMG_SIMILAR_ID = "similar_id";

    /**
     * Each row links img_id to similar_id; id is the key that clearRedundancySimilar deletes by,
     * and no query here reads spath.
     */
    static final String createTableStatement = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            "( " +
            "id integer primary key autoincrement," +
            IMG_ID + " integer ," +
            IMG_SIMILAR_ID + " INTEGER," +
            "spath varchar(200) " +
            ")";

    static final String dropTableStatement = "DROP TABLE IF EXISTS " + TABLE_NAME;


    /**
     * Keys are built as img_id + "_" + similar_id with null values, so the map acts as a set of
     * pairs; a row with img_id 12 and similar_id 40 gives the key "12_40", and a repeated pair
     * collapses into one key.
     */
    public static Map<String, Object> getAllSimilarMap() {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            Cursor mCursor = dbManager.getSQLite().rawQuery("select img_id,similar_id from tbl_similar_img order by img_id", new String[]{});
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    result.put(mCursor.getString(0) + "_" + mCursor.getString(1), null);
                }
                mCursor.close();
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static final int getCount() {
        DatabaseManager dbManager = null;
        Cursor mCursor = null;
        int count = 0;
        try {
            dbManager = DatabaseManager.getInstance();
            // count(1) yields exactly one row, so the loop returns on its first pass; the finally
            // block still closes the cursor after that return.
            mCursor = dbManager.getSQLite().rawQuery("select count(1) as c from tbl_similar_img", new String[]{});
            while (mCursor.moveToNext()) {
                count = mCursor.getInt(0);
                return count;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e) {

                }
            }
        }
        return count;
    }

    /**
     * Loads every row into beans ordered by img_id; an exception stops the read and returns the
     * rows loaded so far.
     */
    private static List<RedunSimilarBean> getAllSimilar() {
        DatabaseManager dbManager = null;
        Cursor rs = null;
        List<RedunSimilarBean> list = new ArrayList<RedunSimilarBean>();
        dbManager = DatabaseManager.getInstance();
        try {
            rs = dbManager.getSQLite().rawQuery("select id,img_id,similar_id from tbl_similar_img order by img_id", new String[]{});
            if (rs == null)
                return list;
            while (rs.moveToNext()) {
                RedunSimilarBean b = new RedunSimilarBean();
                b.id = rs.getInt(0);
                b.srcId = rs.getInt(1);
                b.similarId = rs.getInt(2);
                list.add(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null)
                try {
                    rs.close();
                } catch (Exception e) {

                }
        }
        return list;
    }

    /**
     * 清空所有相似照片
     */
    public static final void clearSimilarAll() {
        // endTransaction in the finally block commits only when setTransactionSuccessful was
        // reached, so a failing delete leaves all rows in place.
        try {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            dbManager.getSQLite().beginTransaction();
            try {
                dbManager.getSQLite().execSQL("delete from tbl_similar_img");
                dbManager.getSQLite().setTransactionSuccessful();
            } finally {
                dbManager.getSQLite().endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清理多余的相似照片
     */
    public static final void clearRedundancySimilar() {
        // Keeps a row only when its img_id group holds two or more rows and either the row pairs
        // an image with itself or its img_id also appears as some row's similar_id. Example: rows
        // (id 1, img 5, sim 5) and (id 2, img 5, sim 7) both stay, since group 5 has two rows and
        // 5 is a similar_id; a lone row (id 3, img 9, sim 9) is deleted because its group has one
        // row.
        List<RedunSimilarBean> list = TblSimilarImg.getAllSimilar();
        if (list != null && list.size() > 0) {
            // pSet holds every similar_id in the table and maps groups rows by img_id; both must
            // be complete before any delete is decided.
            Set<Integer> pSet = new HashSet<Integer>();
            Map<Integer, List<RedunSimilarBean>> maps = new HashMap<Integer, List<RedunSimilarBean>>();
            for (RedunSimilarBean b : list) {
                pSet.add(b.similarId);//auto dup
                if (maps.containsKey(b.srcId)) {
                    List<RedunSimilarBean> hList = maps.get(b.srcId);
                    hList.add(b);
                } else {
                    List<RedunSimilarBean> hList = new ArrayList<RedunSimilarBean>();
                    hList.add(b);
                    maps.put(b.srcId, hList);
                }
            }
            if (maps.size() == 0) return;
            DatabaseManager dbManager = DatabaseManager.getInstance();
            dbManager.getSQLite().beginTransaction();
            try {
                for (Map.Entry<Integer, List<RedunSimilarBean>> entry : maps.entrySet()) {
                    List<RedunSimilarBean> l = entry.getValue();
                    if (l.size() == 0) continue;
                    // A group of one row is deleted whatever its values, before the pSet test is
                    // reached.
                    if (l.size() == 1) {
                        dbManager.getSQLite().execSQL("delete from tbl_similar_img where id=" + l.get(0).id);
                        continue;
                    }
                    for (RedunSimilarBean b : l) {
                        // Example: rows (id 4, img 8, sim 11) and (id 5, img 8, sim 12), with no
                        // row whose similar_id is 8, are both deleted; a self row would put 8 into
                        // pSet and spare the whole group.
                        if (b.srcId != b.similarId && !pSet.contains(b.srcId)) {
                            dbManager.getSQLite().execSQL("delete from tbl_similar_img where id=" + b.id);
                        }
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

}
