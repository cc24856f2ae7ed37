/*
 * Uploads crash records stored through CrashInfoSQLiteHelper to a collection server on the
 * IntentService worker thread. Each pass reads a batch of records and turns each one into a JSON
 * object holding device fields and the static app code. It then deflate-compresses the JSON array
 * and posts it through HttpRequest. The server answers with a JSON array of the crash_time values
 * it accepted, and setUploaded marks those times. Call setAppCode before the service runs, because
 * crashItem2Json reads CRASH_APP_CODE for every record.
 */
package com.nd.crashcollection.lib;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadCrashInfoService extends IntentService {

    private static final String ANDROID_RELEASE = "android_release";
    private static final String ANDROID_SDK = "android_sdk";
    private static final String APP_CODE = "app_code";
    private static final String APP_VERSION = "app_version";
    private static final String BRAND = "brand";
    private static final String CRASH_INFO = "crash_info";
    private static final String CRASH_STACK_MD5 = "crash_stack_md5";
    private static final String CRASH_TIME = "crash_time";
    private static final String CRASH_TYPE = "crash_type";
    private static final String IMEI = "imei";
    private static final String LANGUAGE = "language";
    private static final String MANUFACTURER = "manufacturer";
    private static final String MODEL = "model";
    private static final String NETWORK_TYPE = "network_type";

    private static final String SERVER_URI = "http://api.crash-collect.example/";
    /**
     * Shared by all service instances; it stays 0 unless setAppCode has been called.
     */
    private static int CRASH_APP_CODE = 0;

    public UploadCrashInfoService() {
        super("UploadCrashInfoService");
    }

    public static void setAppCode(int appCode) {
        CRASH_APP_CODE = appCode;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!isOnline(this)) {
            return;
        }

        // Batch size depends on the link: one record on a mobile network and five on Wi-Fi, where
        // the loop below also keeps going while records remain.
        int limit = 1;
        // Wifi下每批多取几条
        if (isWifiConn(this)) {
            limit = 5;
        }
        CrashInfoSQLiteHelper sqliteHelper = new CrashInfoSQLiteHelper(this);
        sqliteHelper.deleteUnusedItems();
        List<CrashInfo> crashInfoList = sqliteHelper.getCrashInfo(limit);
        while (!crashInfoList.isEmpty()) {
            JSONArray array = new JSONArray();
            // 生成请求body
            String imei = getDeviceId(this);
            for (CrashInfo crashInfo : crashInfoList) {
                JSONObject obj = crashItem2Json(imei, crashInfo);
                // A record whose serialisation failed is left out of the request and is not marked
                // uploaded in this pass.
                if (obj != null) {
                    array.put(obj);
                }
            }

            // 服务器返回已接收记录的crash_time列表
            String rtn = doPost(array.toString(), SERVER_URI + "CrashCollection/collect");
            // An empty body, or a body that fails to parse below, ends the run without marking
            // anything, so those records stay unmarked.
            if (TextUtils.isEmpty(rtn)) {
                return;
            }
            List<Long> crashTimeList = new ArrayList<Long>();
            try {
                JSONArray array1 = new JSONArray(rtn);
                for (int i = 0, j = array1.length(); i < j; i++) {
                    crashTimeList.add(array1.getLong(i));
                }
            } catch (JSONException e) {
                return;
            }

            // The returned times, not the records that were sent, decide what setUploaded marks;
            // an empty list ends the run.
            if (crashTimeList.isEmpty()) {
                return;
            }
            // 标记成已上传
            sqliteHelper.setUploaded(crashTimeList);
            // Wifi则循环上传
            if (!isWifiConn(this)) {
                // Wi-Fi is checked again after each batch, so a switch to a mobile network stops
                // the loop once the current batch is done.
                return;
            }
            // The loop ends only when this query returns an empty list or one of the early returns
            // above fires.
            crashInfoList = sqliteHelper.getCrashInfo(limit);
        }
    }

    private boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private boolean isWifiConn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns the id cached in the deviceId preferences. On first use it asks TelephonyManager,
     * and if that throws or yields nothing it falls back to a random UUID with the hyphens
     * removed, which is 32 hex characters. The chosen value is committed, so later calls and later
     * runs return it unchanged.
     */
    private String getDeviceId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("deviceId",
                Context.MODE_PRIVATE);
        String deviceId = settings.getString("deviceId", null);
        if (TextUtils.isEmpty(deviceId)) {
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            } catch (Exception e) {
                // ignore
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
            }
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("deviceId", deviceId);
            editor.commit();
        }
        return deviceId;
    }

    /**
     * Returns null if any put throws JSONException, and the caller then skips the record. A null
     * stack hash becomes an empty string because org.json removes a key whose value is null, so
     * crash_stack_md5 is present in every object.
     */
    private JSONObject crashItem2Json(String imei, CrashInfo crashInfo) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put(IMEI, imei);
            object.put(MANUFACTURER, Build.MANUFACTURER);
            object.put(BRAND, Build.BRAND);
            object.put(MODEL, Build.MODEL);
            object.put(APP_CODE, CRASH_APP_CODE);
            object.put(ANDROID_SDK, crashInfo.getAndroidSdk());
            object.put(ANDROID_RELEASE, crashInfo.getAndroidRelease());
            object.put(LANGUAGE, crashInfo.getLanguage());
            object.put(APP_VERSION, crashInfo.getAppVersion());
            object.put(NETWORK_TYPE, crashInfo.getNetworkType());
            object.put(CRASH_TYPE, crashInfo.getCrashType());
            object.put(CRASH_INFO, crashInfo.getCrashInfo());
            object.put(CRASH_TIME, crashInfo.getCrashTime());
            String md5 = crashInfo.getCrashStackMd5();
            if (md5 == null) {
                md5 = "";
            }
            object.put(CRASH_STACK_MD5, md5);
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    /**
     * Only the body collected in receive is returned. The status code from IHttpRequest.doPost
     * does not affect the result, and a request that yields no body returns an empty string.
     */
    private String doPost(String datas, String uri) {
        String s = compress(datas);
        IHttpRequest req = HttpRequest.getInstance(UploadCrashInfoService.this);
        StringBuilder receive = new StringBuilder();
        req.doPost(uri, s, receive);
        return receive.toString();
    }

    /**
     * 数据压缩
     */
    private String compress(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        String encode = "ISO-8859-1";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DeflaterOutputStream dos = new DeflaterOutputStream(out);
            dos.write(str.getBytes("UTF-8"));
            dos.close();
            str = out.toString(encode);
        } catch (Exception e) {
            str = "";
        }
        return str;
    }
}
