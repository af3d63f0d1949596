/*
 * Static analytics facade. Most report and lifecycle methods take their arguments and return
 * without acting. The event helpers at the end build a key/value map from folder or entry data and
 * pass it to the onActionEvent overloads. onApplicationCreate records the application in mApp, and
 * getDeviceInfo separately gathers identifiers from system services into a JSON string. The
 * helpers use fixed event names such as fun_entry_click and bucket_detail.
 */
package com.syvizo.clean.common;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.syvizo.clean.CleanApplication;
import com.syvizo.clean.db.BucketNumBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Analytics hooks; the reporting methods are currently no-ops.
 */
public class VLUmeng {
    /**
     * Application instance recorded by onApplicationCreate; it stays null until that call.
     */
    private static CleanApplication mApp;
    public static void reportUserFolders(Context context, String folders) {
    }

    public static void reportDefaultFolders(Context context, String folders) {
    }

    public static void reportSelectFolders(Context context, String folders) {
    }

    public static void reportNoSelectFolders(Context context, String folders) {
    }

    public static void onActivityResume(Activity activity) {
    }

    public static void onActivityPause(Activity activity) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void reportCrash(Context context, String infoString) {
    }


    public static void reportFeedBack(Context context, String infoString) {
    }


    public static void onActionEvent(Context context, String eventValue) {

    }

    public static void onActionEvent(Context context, String funNames, Map<String, String> disp) {
    }

    public static void onActionEvent(Context context, String funName, Map<String, String> disp, int count) {
    }

    public static void onActionEvent(Context context, String eventValue, int value) {
        HashMap<String, String> disp = new HashMap<String, String>();
        disp.put(eventValue, eventValue);
    }

    /**
     * Stores the application in the static mApp; a later call replaces the earlier one.
     */
    public static void onApplicationCreate(CleanApplication context) {
        mApp = context;
    }

    /**
     * Returns a JSON string with the device's mac and device_id, or null on failure.
     * The device id falls back to the mac, then to the Android id.
     */
    public static String getDeviceInfo(CleanApplication context) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            // Any exception along the way, such as a missing system service giving a null manager,
            // lands in the catch block, so the method returns null rather than throwing.
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            // The mac goes into the JSON as read, even when empty, before it is reused as the
            // device_id fallback.
            json.put("mac", mac);

            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            // Checked again because the mac may itself be empty; the Android id is the last
            // resort.
            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void onEventFunClick(Context context, String quickName) {
        Map<String, String> disp = new HashMap<>();
        // The entry name goes under one fixed key, and the event is sent without a count.
        disp.put("入口", quickName);
        VLUmeng.onActionEvent(context,
                "fun_entry_click", disp);
    }

    public static void onEventBucketDetail(Context context, String name, int size) {
        Map<String, String> disp = new HashMap<>();
        disp.put("文件夹名称", name);
        // size is forwarded as the count argument of the four-argument overload.
        VLUmeng.onActionEvent(context,
                "bucket_detail", disp, size);
    }

    public static void onEventBucketDetail(Context context, List<BucketNumBean> bucketNumList) {
        // Sends one bucket_detail event per bucket; an empty list sends nothing.
        for (int i = 0; i < bucketNumList.size(); i++) {
            Map<String, String> disp = new HashMap<>();
            // is_show picks which flagged key carries the name, and the name is also stored under
            // the plain key, so every map has two entries; e.g. a shown bucket named Camera maps
            // both the default-flagged key and the plain key to Camera.
            if(bucketNumList.get(i).is_show()){
                disp.put("文件夹名称(默认)", bucketNumList.get(i).getBucketName());
                disp.put("文件夹名称",bucketNumList.get(i).getBucketName());
            }else {
                disp.put("文件夹名称(非默认)",bucketNumList.get(i).getBucketName());
                disp.put("文件夹名称",bucketNumList.get(i).getBucketName());
            }
            // Each bucket's own count is passed as the event count.
            VLUmeng.onActionEvent(context, "bucket_detail", disp, bucketNumList.get(i).getCount());
        }
    }

}
