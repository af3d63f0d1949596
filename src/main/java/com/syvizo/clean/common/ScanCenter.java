package com.syvizo.clean.common;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.syvizo.clean.CleanApplication;
import com.syvizo.clean.common.fp.PHash;
import com.syvizo.clean.common.utils.DateUtils;
import com.syvizo.clean.db.ImgBean;
import com.syvizo.clean.db.SimilarBean;
import com.syvizo.clean.db.TblImg;
import com.syvizo.clean.db.TblSimilarImg;
import com.syvizo.clean.notify.CleanNotification;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Brings tbl_img up to date with the media index, fingerprints new photos and stores groups of
 * similar ones. Runs on the caller's thread. Every message to the handler has arg1 = tag:
 * what=-1 with the image count as text, 1 with the row id of a photo fingerprinted, 2 when the
 * table has changed, 9 when done, 11 when the index holds no image.
 */
public class ScanCenter {

    /**
     * Fingerprints of photos of one day that differ in at most this many bits are similar.
     */
    static final int MAX_DISTANCE = 8;

    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    /**
     * Synchronized so that two scans never insert the same media rows twice.
     */
    public static synchronized void scanSimilar(Context context, Handler handler, int tag) {
        List<ImgBean> media = readMedia(context);
        send(handler, -1, tag, String.valueOf(media.size()));
        insertNew(media);
        TblImg.clearRedundancy();
        if (media.isEmpty()) {
            send(handler, 11, tag, null);
        } else {
            send(handler, 2, tag, null);
            List<ImgBean> photos = TblImg.getImgs4EmptypHash();
            for (ImgBean bean : photos) {
                waitWhilePaused();
                bean.setPhash(PHash.hash(bean.getImagePath()));
                send(handler, 1, tag, String.valueOf(bean.getId()));
            }
            TblImg.insertImgPhash(photos);
            storeSimilar();
            send(handler, 9, tag, null);
        }
        CleanNotification.getInstance().sendCleanNotify();
    }

    private static List<ImgBean> readMedia(Context context) {
        List<ImgBean> list = new ArrayList<ImgBean>();
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, MediaStore.Images.Media._ID);
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                String path = c.getString(1);
                String date = DateUtils.convertDate2String(new Date(c.getLong(2)), DateUtils.LONG_DATE_FORMAT);
                ImgBean bean = new ImgBean(c.getInt(0), path, date, c.getString(5));
                bean.setSize(c.getInt(3));
                bean.setBucketId(c.getInt(4));
                bean.setBucketName(c.getString(5));
                bean.setBucketPath(new File(path).getParent());
                list.add(bean);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Media ids already in the table are skipped. A known path under a new id re-points its row.
     */
    private static void insertNew(List<ImgBean> media) {
        Set<Integer> known = new HashSet<Integer>(TblImg.getIdList());
        Map<String, Integer> paths = TblImg.getAllBase4Map();
        List<ImgBean> fresh = new ArrayList<ImgBean>();
        for (ImgBean bean : media) {
            if (known.contains(bean.getImageId())) {
                continue;
            }
            Integer oldPid = paths.get(bean.getImagePath());
            if (oldPid != null) {
                bean.updatePid = true;
                bean.oldPid = oldPid;
            }
            fresh.add(bean);
        }
        TblImg.batchInsert(fresh);
    }

    /**
     * Photos of one day are grouped around the first one (lowest media id) not yet in a group;
     * each group is stored as (best,best), (best,other)... by media id, skipping stored pairs.
     */
    private static void storeSimilar() {
        Map<String, List<ImgBean>> days = new LinkedHashMap<String, List<ImgBean>>();
        for (ImgBean bean : TblImg.getImgs4Type("photo")) {
            if (bean.getPhash() == null || bean.getPhash().isEmpty() || bean.getImageDate() == null) {
                continue;
            }
            List<ImgBean> day = days.get(bean.getImageDate());
            if (day == null) {
                day = new ArrayList<ImgBean>();
                days.put(bean.getImageDate(), day);
            }
            day.add(bean);
        }
        Map<String, Object> stored = TblSimilarImg.getAllSimilarMap();
        List<SimilarBean> pairs = new ArrayList<SimilarBean>();
        for (List<ImgBean> day : days.values()) {
            boolean[] grouped = new boolean[day.size()];
            for (int i = 0; i < day.size(); i++) {
                if (grouped[i]) {
                    continue;
                }
                ImgBean src = day.get(i);
                List<ImgBean> group = new ArrayList<ImgBean>();
                for (int j = i + 1; j < day.size(); j++) {
                    if (!grouped[j] && PHash.distance(src.getPhash(), day.get(j).getPhash()) <= MAX_DISTANCE) {
                        grouped[j] = true;
                        group.add(day.get(j));
                    }
                }
                if (group.isEmpty()) {
                    continue;
                }
                group.add(0, src);
                ImgBean best = best(group, stored);
                for (ImgBean other : group) {
                    if (!stored.containsKey(best.getImageId() + "_" + other.getImageId())) {
                        SimilarBean pair = new SimilarBean();
                        pair.setSrcImgId(best.getImageId());
                        pair.setSrcImgPath(best.getImagePath());
                        pair.setSimilarImgId(other.getImageId());
                        pair.setSimilarImgPath(other.getImagePath());
                        pair.setImageDate(best.getImageDate());
                        pair.setSize(other.getSize());
                        pairs.add(pair);
                    }
                }
            }
        }
        TblImg.addSimilar(pairs);
        TblSimilarImg.clearRedundancySimilar();
    }

    /**
     * The group's source: a member already stored as a source keeps its rows, else the largest
     * file (the first on a tie), which SimilarAdapter marks best and "select all" leaves alone.
     */
    private static ImgBean best(List<ImgBean> group, Map<String, Object> stored) {
        ImgBean best = group.get(0);
        for (ImgBean bean : group) {
            if (stored.containsKey(bean.getImageId() + "_" + bean.getImageId())) {
                return bean;
            }
            if (new File(bean.getImagePath()).length() > new File(best.getImagePath()).length()) {
                best = bean;
            }
        }
        return best;
    }

    private static void waitWhilePaused() {
        while (CleanApplication.getInstance().isPaused()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void send(Handler handler, int what, int tag, Object obj) {
        Message.obtain(handler, what, tag, 0, obj).sendToTarget();
    }
}
