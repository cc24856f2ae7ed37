/*
 * Checks in the background whether the server offers a newer build than the installed package. If
 * it does, it posts an empty message with what 1 to the Handler given at construction. checkUpdate
 * starts a CheckUpdateTask, which reads the installed PackageInfo into pinfo and the server
 * version into versonCode; the listener compares the two once the task ends. Those two fields are
 * written on the worker thread and read in onPostExecute.
 */
package com.nd.android.u.cloud.helper;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

public class CheckForUpdateUtils {

    private static final String TAG = "CheckForUpdateUtils";


    private GenericTask mcheckUpdateTask;

    /**
     * Version number reported by the server; it stays 0 until a fetch succeeds.
     */
    private int versonCode;


    private Handler handler;


    private PackageInfo pinfo;



    public CheckForUpdateUtils(Handler handlersend) {
        handler = handlersend;
    }
    /**
     * Runs after the task ends. Only an OK result, which means both pinfo and versonCode were
     * filled, can trigger the message. Example: installed versionCode 14 and server version 15
     * sends 1; equal versions send nothing.
     */
    private TaskListener mUpdateCheckTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK) {

                if (pinfo != null && pinfo.versionCode < versonCode) {
                    // 将数据返回给主线程
                    handler.sendEmptyMessage(1);
                }

            }

            if (mcheckUpdateTask != null
                    && mcheckUpdateTask.getStatus() == AsyncTask.Status.RUNNING) {
                mcheckUpdateTask.cancel(true);
            }
        }

    };
    public void checkUpdate() {

        if (!CommUtil.JudgeNetWorkStatus()) {
            return;
        }
        // A new task is made only when none exists or the last one is not RUNNING, so repeated
        // calls do not start overlapping checks.
        if (mcheckUpdateTask == null
                || mcheckUpdateTask.getStatus() != AsyncTask.Status.RUNNING) {
            mcheckUpdateTask = new CheckUpdateTask();
            mcheckUpdateTask.setListener(mUpdateCheckTaskListener);
            TaskParams params = new TaskParams();
            mcheckUpdateTask.execute(params);
        }
    }



    private class CheckUpdateTask extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                // 获取本地程序版本号
                pinfo = OapApplication.getContext()
                        .getPackageManager()
                        .getPackageInfo(
                                GlobalVariable.getInstance()
                                        .getPackagename(),
                                PackageManager.GET_CONFIGURATIONS);
            } catch (PackageManager.NameNotFoundException e) {
                return TaskResult.FAILED;
            }

            int errorcode = getVerInfo();

            if (errorcode != 0) {

                return TaskResult.FAILED;
            }

            return TaskResult.OK;
        }

    }

    private int getVerInfo() {
        // Starts as the connect_server_error resource id, so an HttpException leaves a non-zero
        // code and the task returns FAILED. Only a completed fetch sets 0.
        int result = R.string.connect_server_error;
        try {
            OapApp oapapp = OapRequestProcessImpl.getInstance().getAppByAppid(
                    Configuration.MYAPPID,
                    Configuration.MYPRODUCT);

            versonCode = oapapp.getVer();

            Log.v(TAG, "versonCode:" + versonCode);
            result = 0;

        } catch (HttpException e) {
        }
        return result;
    }


}
