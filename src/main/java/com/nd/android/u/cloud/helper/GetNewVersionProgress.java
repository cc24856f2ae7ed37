/*
 * Asks the server for the latest release of this app while a progress dialog is shown, and offers
 * to download it when it is newer than the installed build. doProcedure runs getVerInfo on the
 * worker thread, which appends the server's version code, name, notes and download URL to four
 * StringBuffers. doSuccess then reads them on the handler thread. Choosing to update checks
 * external storage and hands the URL to a DownloadModule that saves under Configuration.PATH plus
 * /download/.
 */
package com.nd.android.u.cloud.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.helper.utils.FileUtils;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;

public class GetNewVersionProgress extends DoWithProgress {
    private final static String TAG = "GetNewVersionProgress";
    /**
     * These buffers are filled by getVerInfo on the worker thread and read by doSuccess only after
     * the worker's message arrives, so the two never run at the same time.
     */
    private StringBuffer versonCode;
    private StringBuffer versonName;
    private StringBuffer notes;
    private StringBuffer url;

    private String downPath;

    private String path = Configuration.PATH
            + "/download/";

    /**
     * Handler
     */
    private Handler handler;
    /**
     * The Handler receives an empty message with what 1 when a newer version is found, before the
     * dialog appears.
     */
    public GetNewVersionProgress(Activity activity, Handler handler,
            int message) {
        super(activity, message);

        this.handler = handler;

        versonCode = new StringBuffer();
        versonName = new StringBuffer();
        notes = new StringBuffer();
        url = new StringBuffer();

    }

    @Override
    public int doProcedure() {
        int errorcode = getVerInfo();

        return errorcode;

    }

    @Override
    public void doSuccess() {
        super.doSuccess();

        Log.v(TAG, "versonCode:" + versonCode + "  versonName:" + versonName
                + " url" + url);
        // An empty URL means no version data arrived, which also happens when the request failed
        // while the network was up. Both cases show the newest-version toast.
        if (url != null && url.length() > 0) { // 成功获取到更新链接
            int checkversoncode = CommUtil.parseInt(versonCode.toString());
            // Example: server version 12 and installed version code 10 give 2, so the dialog
            // opens; any difference of 0 or less falls through to the toast.
            int newversion = checkversoncode
                    - PubFunction.getAppVersionCode(mContext);
            if (newversion > 0) {

                // 将数据返回给主线程
                handler.sendEmptyMessage(1);
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setIcon(R.drawable.dialog_icon);
                dialog.setTitle(R.string.new_version_update);

                String messagestr = "";

                messagestr = mContext.getResources().getString(
                        R.string.find_latest_version)
                        + versonName.toString();
                // The update_content text and the notes are added only when notes exist; the
                // prompt to download now always ends the message.
                if (notes.length() > 0) {
                    messagestr += mContext.getResources().getString(
                            R.string.update_content)
                            + notes;
                }

                messagestr += mContext.getResources().getString(
                        R.string.download_and_update_now);

                dialog.setMessage(messagestr);
                dialog.setPositiveButton(R.string.update_now,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                downloadFile(url.toString());
                                dialog.cancel();
                            }
                        });
                dialog.setNegativeButton(R.string.update_late,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                dialog.cancel();
                            }
                        });
                dialog.create();
                dialog.show();
            } else {
                ToastUtils.display(mContext, PubFunction.getResourcesString(R.string.newest_version));

            }

        } else {
            ToastUtils.display(mContext, PubFunction.getResourcesString(R.string.newest_version));
        }
    }

    /**
     * Downloads only when the external storage state is MEDIA_MOUNTED; otherwise a long toast asks
     * for an SD card and nothing is saved.
     */
    private void downloadFile(String downloadUrl) {
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            Log.v(TAG, "请装SD卡后更新版本");
            Toast.makeText(
                    mContext,
                    mContext.getResources().getString(
                            R.string.install_sdcard_for_update),
                    Toast.LENGTH_LONG).show();

        } else {
            // downPath is resolved here, before startDownload reads it, from the /download/ folder
            // under Configuration.PATH.
            downPath = FileUtils.getSDFilePath(path);
            startDownload(downloadUrl);
        }
    }

    /**
     * The app name serves as both the displayed name and the saved file name. The icon and the
     * value 10001 given to setSoftUid are fixed.
     */
    private void startDownload(String downloadUrl) {

        DownloadModule down = new DownloadModule(mContext);
        down.setSoftName(PubFunction.getResourcesString(com.nd.weibo.R.string.app_name));
        down.setDownloadDirPath(downPath);
        down.setDownloadFileName(PubFunction.getResourcesString(com.nd.weibo.R.string.app_name));
        down.setIntentClassName(null);

        down.setSoftUrl(downloadUrl);
        down.setDownloadIco(R.drawable.uu_1);
        down.setSoftUid(10001);
        down.Start();

    }

    /**
     * 获取新版本信息
     *
     * @return 0 成功或仅请求失败, R.string.connect_server_error 无网络
     */
    private int getVerInfo() {
        // Returns 0 on success, and also on an HttpException while the network is reported
        // available, in which case doSuccess runs with empty buffers. Only a failure with no
        // network returns connect_server_error, which makes doFail open network settings.
        int result = 0;
        try {
            OapApp oapapp = OapRequestProcessImpl.getInstance().getAppByAppid(
                    Configuration.MYAPPID,
                    Configuration.MYPRODUCT);
            // 应用信息收集完毕
            versonCode.append(oapapp.getVer());
            versonName.append(oapapp.getVername());
            notes.append(oapapp.getNotes());// 获取更新说明
            url.append(oapapp.getDown_url());
            result = 0;

        } catch (HttpException e) {
            e.printStackTrace();
            if (!CommUtil.JudgeNetWorkStatus()) {// 只有没网的情况默认获取信息失败
                result = R.string.connect_server_error;
            }
        }
        return result;
    }
}
