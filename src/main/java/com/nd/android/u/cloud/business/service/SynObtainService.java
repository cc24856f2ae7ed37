/*
 * Runs OAP download and sync jobs one at a time on a single background worker thread, which reads
 * integer job types from a bounded queue. The jobs cover apps, discussion groups, organization
 * units, friends, send permission, weibo lists, user-show images and user info. obtainService
 * marks a job as requested in SysParam, records an optional caller Handler for that type, enqueues
 * the type and starts a new worker when none is running. The worker runs the matching sync, writes
 * success or failure back to SysParam and posts the type and result to the field Handler. That
 * Handler forwards the type to the caller's Handler and sends completion broadcasts, and the
 * worker ends itself once the queue is empty.
 */
package com.nd.android.u.cloud.business.service;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.business.OapGroupPro;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.business.SynOapClassPro;
import com.nd.android.u.cloud.business.SynOapGroupPro;
import com.nd.android.u.cloud.business.SynOapImagePro;
import com.nd.android.u.cloud.business.SynOapUnitPro;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.OapAppCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.helper.UnitDataCopyHelper;
import com.nd.android.u.cloud.helper.utils.FileUtils;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 作用：从oap下载数据
 */

public class SynObtainService {

    /**
     * Job type codes: these values go on the queue, key mCallbackMap and come back as the what of
     * the caller's message. A queued type with no case in run still completes and reports false.
     */
    public static final int OBTAINAPPTYPE = 0;// 获取应用信息
    public static final int OBTAINGROUPTYPE = 1;// 获取联系人--讨论组
    public static final int OBTAINUNITTYPE = 2;// 获取联系人--单位
    public static final int OBTAINFRIENDTYPE = 3;// 获取联系人--好友
    /**
     * This type, and the three that follow, plus UPDATEUSERINFO, have no SysParam request flag in
     * obtainService. Only the queue check and the current-job check keep them from being queued
     * twice.
     */
    public static final int OBTAINSENDMULTIMSGPERM = 5;// 获取是否有发送群发消息权限
    public static final int UPDATEBLACKLIST = 7;
    public static final int UPDATESOCIETY = 8;
    public static final int UPDATEFOLLOWINGLIST = 9;
    public static final int UPDATEUSERSHOW = 10;
    public static final int UPDATEUSERINFO = 11;
    public static final String EXTRA_TYPE = "extra_type";
    /**
     * errorHandler never puts this key, so a failed job reads as false through getBoolean's
     * default.
     */
    private static final String EXTRA_RESULT = "extra_result";

    /**
     * Pending job types, capacity 10; put blocks the calling thread while ten types are waiting.
     */
    private BlockingQueue<Integer> mTypeList = new ArrayBlockingQueue<Integer>(10);

    /**
     * Holds one caller Handler per type, possibly null. A second request for a type that is queued
     * or running does not replace the first caller's Handler, and the entry is removed when the
     * completion message is handled.
     */
    private HashMap<Integer, Handler> mCallbackMap = new HashMap<Integer, Handler>();

    /**
     * The type the worker is running, or -1 between jobs. It is volatile because obtainService
     * reads it on the caller's thread.
     */
    private volatile int currentHandlerType;

    /**
     * Created eagerly at class load, which also builds the field Handler, so that Handler binds to
     * the Looper of whichever thread first uses this class.
     */
    private static SynObtainService instance = new SynObtainService();

    private SynObtainService() {

    }

    /**
     * Counts waiting types only; the job being run is already taken off the queue.
     */
    public int getListSize() {
        return mTypeList.size();
    }

    public static SynObtainService getInstance() {
        return instance;
    }

    /**
     * With no caller Handler, completion is signalled only through the broadcasts.
     */
    public void obtainService(int type) {
        obtainService(type, null);
    }

    /**
     * Returns early when the type's SysParam flag is already 1; this call itself sets 1, so repeat
     * requests are dropped while pending or after success. The worker writes 2 on failure so a
     * later call can retry. Example: OBTAINGROUPTYPE with flag 2 sets 1 and queues 1, and the
     * worker later writes 1 or 2.
     */
    public void obtainService(int type, Handler handler) {
        switch (type) {
            case OBTAINAPPTYPE:
                if (SysParam.getInstance().getObtainApp() != 1) {
                    SysParam.getInstance().setObtainApp(1);
                } else {
                    return;
                }
                break;
            case OBTAINGROUPTYPE:
                if (SysParam.getInstance().getObtainGroup() != 1) {
                    SysParam.getInstance().setObtainGroup(1);
                } else {
                    return;
                }
                break;
            case OBTAINUNITTYPE:
                if (SysParam.getInstance().getObtainUnitContact() != 1) {
                    SysParam.getInstance().setObtainUnitContact(1);
                } else {
                    return;
                }
                break;
            case OBTAINFRIENDTYPE:
                if (SysParam.getInstance().getObtainFriend() != 1) {
                    SysParam.getInstance().setObtainFriend(1);
                } else {
                    return;
                }
                break;
            case UPDATEUSERSHOW:
                if(SysParam.getInstance().getObtainUpdateTime() != 1){
                    SysParam.getInstance().setObtainUpdateTime(1);
                } else {
                    return;
                }
                break;
            default:
                break;
        }
        try {
            // -1 is the worker's idle value. A type already waiting or being run is not queued
            // again and gets no new callback.
            if (type != -1 && !mTypeList.contains(type) && type != currentHandlerType) {
                synchronized (mCallbackMap) {
                    mCallbackMap.put(type, handler);
                }
                // An interrupt while blocked here skips queuing, but the worker start below is
                // still attempted.
                mTypeList.put(type);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The worker checks for an empty queue under this same lock, and this put happens before
        // the lock is taken. So either the worker sees the new type, or it has already set
        // mTaskTerminated and a new thread is started here.
        synchronized (mTaskLock) {
            try {
                // A NEW thread is started and a live one is left to poll the type. A finished or
                // self-terminated worker is replaced, since a Thread cannot be started twice.
                Thread.State state = mTask.getState();
                if (Thread.State.NEW == state) {
                    mTask.start();
                } else if (Thread.State.TERMINATED == state || mTask.mTaskTerminated) {
                    mTask = new GetServiceTask();
                    mTask.start();
                }
            } catch (RuntimeException e) {
            } catch (Error e) {
            }
        }
    }

    /**
     * Drops waiting types only. Their callbacks stay in mCallbackMap and their SysParam flags stay
     * 1, so later requests for flagged types return early.
     */
    public void clear() {
        if (mTypeList != null) {
            mTypeList.clear();
        }
    }

    /**
     * The "show" preference defaults to true, so the first call deletes the file and stores false,
     * and later calls do nothing.
     */
    public void deleteShowFile() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext());
        boolean isReload = prefs.getBoolean("show", true);
        if (isReload) {
            FileUtils.deleteShowFile();
            prefs = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("show", false);
            editor.commit();
        }
    }

    /*
     * 后台获取数据的进程 必须是单例进程
     */
    private GetServiceTask mTask = new GetServiceTask();

    private final Object mTaskLock = new Object();

    /**
     * Each worker runs until it finds the queue empty after a job or poll, and obtainService then
     * creates a fresh one. It shares result, currentHandlerType and the queue with the outer
     * instance.
     */
    private class GetServiceTask extends Thread {
        private static final int TIMEOUT = 5;
        private static final String TAG = "GetServiceTask";
        /**
         * Kept as a field so the catch blocks can pass it to errorHandler.
         */
        int type;
        /**
         * Written only by the loop's finally block and read by obtainService to decide whether a
         * fresh worker is needed.
         */
        private volatile boolean mTaskTerminated = false;

        public GetServiceTask() {
            super();
        }

        @Override
        public void run() {
            while (mTaskTerminated == false) {
                // Reset per job, so types that never assign it report false.
                result = false;
                try {
                    // Waits at most 5 ms. A null poll still runs the finally below, so an idle
                    // worker stops within about 5 ms once the queue is empty.
                    Integer polled = mTypeList.poll(TIMEOUT, TimeUnit.MILLISECONDS);
                    if (polled == null)
                        continue;
                    type = polled;
                    // Set before the job runs, so obtainService will not queue this type again
                    // meanwhile.
                    currentHandlerType = type;
                    Handler loaderHandler = null;
                    // This Handler is only handed to obtinServiceOrgInfo; the completion callback
                    // is looked up again by the field handler.
                    synchronized (mCallbackMap) {
                        if (mCallbackMap.containsKey(type)) {
                            loaderHandler = mCallbackMap.get(type);
                        }
                    }
                    // Every case ends by sending the completion message after the switch,
                    // including types that have no case.
                    switch (type) {
                        // For flagged types, 2 marks failure so obtainService accepts a retry, and
                        // 1 keeps later requests blocked.
                        case OBTAINAPPTYPE:
                            result = obtinServiceAppInfo();
                            if (!result) {
                                SysParam.getInstance().setObtainApp(2);
                            } else {
                                SysParam.getInstance().setObtainApp(1);
                            }
                            break;
                        case OBTAINGROUPTYPE:
                            result = obtinServiceGroupInfo();
                            if (!result) {
                                SysParam.getInstance().setObtainGroup(2);
                            } else {
                                SysParam.getInstance().setObtainGroup(1);
                            }
                            break;
                        case OBTAINUNITTYPE:
                            // 拷贝组织数据
                            UnitDataCopyHelper helper = new UnitDataCopyHelper();
                            // Unit data is copied before reLoadUnit chooses between a full load
                            // and an incremental sync.
                            helper.copyUnitDataByDB();
                            // True only when the per-user reload preference was still missing or
                            // true, meaning the units were just loaded in full.
                            boolean isReload = reLoadUnit();
                            if (isReload) {
                                // 重新加载了组织内容
                                GlobalVariable.getInstance().initUnits(1, true);
                                GlobalVariable.getInstance().initDepartGroups();
                                SysParam.getInstance().setObtainUnitContact(1);
                                PhotoScreenCondition.getInstance().setUnitConditionChanage(true);
                                result = true;
                            } else {
                                // The flag is set to 1 on both outcomes, so a failed incremental
                                // sync is retried through obtainService only if an exception
                                // reaches errorHandler.
                                boolean orgResult = obtinServiceOrgInfo(loaderHandler);
                                result = orgResult;
                                SysParam.getInstance().setObtainUnitContact(1);
                                // After a failure, the in-memory tree is rebuilt from local data
                                // only when it is empty; an existing tree is kept.
                                if (!orgResult) {// 组织初始化失败
                                    if (GlobalVariable.getInstance().getNodeList() == null
                                            || GlobalVariable.getInstance().getNodeList().size() == 0) {// 手机里面还没有组织树，此时则重新初始化
                                        GlobalVariable.getInstance().initUnits(1, false);
                                        GlobalVariable.getInstance().initDepartGroups();
                                    }
                                } else {
                                    // After success, the tree is rebuilt now and again 1500 ms
                                    // later with the second argument true, through
                                    // TO_UPDATE_INCREMENTAL.
                                    GlobalVariable.getInstance().initUnits(1, false);
                                    GlobalVariable.getInstance().initDepartGroups();
                                    PhotoScreenCondition.getInstance().setUnitConditionChanage(true);
                                    Message msg = new Message();
                                    msg.what = TO_UPDATE_INCREMENTAL;
                                    handler.sendMessageDelayed(msg, 1500);
                                }
                            }
                            // Cleared after either path. UPDATEUSERSHOW is then queued from this
                            // worker thread; it is accepted because the current type is
                            // OBTAINUNITTYPE, unless its flag is already 1.
                            UserCacheManager.getInstance().clear();// 清空cache
                            // 更新最后一个时间坐标
                            obtainService(UPDATEUSERSHOW);
                            break;
                        case OBTAINFRIENDTYPE:
                            // The show file is removed before friends are synced.
                            deleteShowFile();
                            result = obtinServiceFriendInfo();
                            if (!result) {
                                SysParam.getInstance().setObtainFriend(2);
                            } else {
                                SysParam.getInstance().setObtainFriend(1);
                            }
                            break;
                        // The method records the permission itself. result stays false here, but
                        // the field handler sends this type's broadcast anyway.
                        case OBTAINSENDMULTIMSGPERM:
                            obtainSendMultiMesPerm();// 通过读取OAP获取是否有发送群发消息的权限
                            break;
                        case UPDATEBLACKLIST:
                            NdWeiboManager.getInstance(OapApplication.getContext()).updateMyBlackListFromNet();
                            break;
                        case UPDATESOCIETY:
                            NdWeiboManager.getInstance(OapApplication.getContext()).updateAllSocietiesFromNet();
                            break;
                        case UPDATEFOLLOWINGLIST:
                            NdWeiboManager.getInstance(OapApplication.getContext()).updateMyAttentionUserList(1);
                            break;
                        case UPDATEUSERSHOW:
                            new SynOapImagePro().synOapImageUpdate();
                            break;
                        case UPDATEUSERINFO:
                            LoginManager.getUpdateInformation();
                            break;
                        default:
                            break;
                    }
                    // Routed through the field handler, so callback lookup and broadcasts run on
                    // that Handler's thread. msg.what stays 0, apart from TO_UPDATE_INCREMENTAL.
                    Message msg = handler.obtainMessage();
                    Bundle b = msg.getData();
                    b.putInt(EXTRA_TYPE, type);
                    b.putBoolean(EXTRA_RESULT, result);
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    errorHandler(type);
                } catch (HttpException e) {
                    e.printStackTrace();
                    errorHandler(type);
                } catch (RuntimeException re) {
                    re.printStackTrace();
                    errorHandler(type);
                } finally {
                    // Reset so the finished type can be queued again.
                    currentHandlerType = -1;
                    // The loop only exits here. An item queued after this check is picked up by
                    // the new worker that obtainService starts once this one has set mTaskTerminated.
                    synchronized (mTaskLock) {
                        if (mTypeList.size() <= 0)
                            mTaskTerminated = true;
                    }
                }
            }
        }
    }

    /**
     * Writes 2 only for the three types it lists; other flagged types, such as OBTAINFRIENDTYPE,
     * keep the 1 set by obtainService. The completion message carries no result, which the field
     * handler reads as false.
     */
    public void errorHandler(int type) {
        switch (type) {
            case OBTAINAPPTYPE:
                SysParam.getInstance().setObtainApp(2);
                break;
            case OBTAINGROUPTYPE:
                SysParam.getInstance().setObtainGroup(2);
                break;
            case OBTAINUNITTYPE:
                SysParam.getInstance().setObtainUnitContact(2);
                break;
            default:
                break;
        }
        Message msg = handler.obtainMessage();
        Bundle b = msg.getData();
        b.putInt(EXTRA_TYPE, type);
        handler.sendMessage(msg);
    }

    /**
     * Used only by the worker loop, which resets it at the start of each job.
     */
    boolean result = false;

    /**
     * Runs on the Looper of the thread that created the singleton, while messages arrive from the
     * worker thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The delayed unit follow-up runs on its own thread, so the rebuild stays off this
            // Handler's thread.
            if (msg.what == TO_UPDATE_INCREMENTAL) {
                new Thread() {
                    public void run() {
                        GlobalVariable.getInstance().initUnits(1, true);// 重新初始化组织树
                    }
                }.start();
            } else {
                Bundle b = msg.getData();
                int type = b.getInt(EXTRA_TYPE);
                Handler myHandler;
                synchronized (mCallbackMap) {
                    // Removing the entry lets a later obtainService call register a new Handler
                    // for this type.
                    myHandler = mCallbackMap.get(type);
                    mCallbackMap.remove(type);
                }
                // The caller receives an empty message whose what is the job type; null callbacks
                // from obtainService(type) are skipped.
                if (myHandler != null) {
                    myHandler.sendEmptyMessage(type);
                }
                // 通知界面改变
                if (type == OBTAINUNITTYPE) {
                    // The unit broadcast goes out only on success, the permission broadcast
                    // whatever the query did, and the broadcast with 31 after every completion
                    // message.
                    if (b.getBoolean(EXTRA_RESULT)) {
                        SendBroadcastMsg.getInstance().sendNotifyProcessComplete(631);
                    }
                } else if (type == OBTAINSENDMULTIMSGPERM) {
                    SendBroadcastMsg.getInstance().sendNotifyProcessComplete(630);
                }
                SendBroadcastMsg.getInstance().sendNotifyProcessComplete(31);
            }
        }

    };

    /*
     * 获取oap应用
     */
    private boolean obtinServiceAppInfo() throws HttpException {
        // Runs only while the preference named by the uid followed by "-loadApp" is missing or
        // true. Otherwise it returns false, which the worker records as flag 2.
        long currentUid = GlobalVariable.getInstance().getUid();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext());
        boolean isReload = prefs.getBoolean(currentUid + "-loadApp", true);
        if (isReload) {
            boolean initAppInfo = SynOapApp.initAppInfo(GlobalVariable.getInstance().getUid());
            // A successful load stores false under the same uid-reLoadUnit key that reLoadUnit
            // checks, so a later unit job for this user takes the incremental path.
            if (initAppInfo) {
                prefs = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(currentUid + "-reLoadUnit", false);
                editor.commit();
            }
            return initAppInfo;
        }
        return false;
    }

    /*
     * 获取oap组织
     */
    private synchronized boolean obtinServiceOrgInfo(Handler loaderHandler) {
        // Incremental unit sync for the current uid. Like the other sync helpers, it is
        // synchronized on the singleton, so they never run at the same time.
        return new SynOapUnitPro().initOapUnit(GlobalVariable.getInstance().getUid());
    }

    /*
     * 同步班级信息
     */
    private synchronized boolean obtinServiceClassInfo(Handler loaderHandler) throws HttpException {
        // Without a current user there is no unit id, so it returns false; otherwise it syncs
        // class info and returns true whatever the sync did.
        if (GlobalVariable.getInstance().getCurrentUser() == null) {
            return false;
        }
        SynOapClassPro.getInstance().initOapClassInfo(GlobalVariable.getInstance().getCurrentUser().getUnitid(), GlobalVariable.getInstance().getUid());
        return true;
    }

    /*
     * 同步讨论组信息
     */
    private synchronized boolean obtinServiceGroupInfo() {
        try {
            // If fetching the server's group update time fails, the list fetch is skipped but
            // setGroupList still runs.
            long upTime = JSONObjecthelper.getLong(OapComFactory.getInstance().getOapUserCom().getUserInfoUpdate(), "group_updatetime");
            // The full group list is fetched again only when this check returns true for the user
            // and time.
            if (OapGroupPro.getInstance().vaildateGroupUpdate(GlobalVariable.getInstance().getUid(), upTime)) {
                try {
                    SynOapGroupPro.getInstance().initGroupList(GlobalVariable.getInstance().getUid());
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }
        } catch (HttpException e1) {
            e1.printStackTrace();
        }
        // Refreshes the in-memory list from stored data and reports true even when both network
        // steps failed. The worker records success unless an exception escapes.
        GlobalVariable.getInstance().setGroupList();
        return true;
    }

    /*
     * 获取oap好友信息
     */
    private synchronized boolean obtinServiceFriendInfo() throws HttpException {
        // Unlike the group sync, an HttpException here reaches the worker's catch; only a failed
        // friend reload is swallowed.
        long upTime = JSONObjecthelper.getLong(OapComFactory.getInstance().getOapUserCom().getUserInfoUpdate(), "friend_updatetime");
        if (OapGroupPro.getInstance().vaildateFriendGroupUpdate(GlobalVariable.getInstance().getUid(), upTime)) {
            try {
                GlobalVariable.getInstance().initFriendValue(true);
            } catch (HttpException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 获取发送群发消息权限
     */
    private void obtainSendMultiMesPerm() {
        // Fixed app id and permission code; the returned value is stored as is.
        int appid = 11;
        String permCode = "1002";
        try {
            int perm = new OapAppCom().getAppIsPerm(appid, permCode);
            SysParam.getInstance().setSendMulitMsgPerm(perm);
            SysParam.getInstance().setObtainSendMultiMsgPerm(1);
        } catch (HttpException e) {
            // On HttpException neither the permission nor the obtained flag is written, so earlier
            // values remain.
            e.printStackTrace();
        }
    }

    /**
     * 是否需要重新加载组织
     *
     * @return
     */
    public boolean reLoadUnit() {
        long currentUid = GlobalVariable.getInstance().getUid();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext());
        // Per-user key defaulting to true. For uid 42 the key is "42-reLoadUnit": on the first run
        // it is absent, so units load in full and false is stored; later calls return false at
        // once.
        boolean isReload = prefs.getBoolean(currentUid + "-reLoadUnit", true);
        if (isReload) {
            System.out.println("开始载入组织");
            long timeStart = System.currentTimeMillis();
            new SynOapUnitPro().loadOapUnit();
            System.out.println("载入时间差：" + (System.currentTimeMillis() - timeStart) + "ms");
            // 设置为false
            prefs = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(currentUid + "-reLoadUnit", false);
            editor.commit();
        }
        // Returns the value read before loading, so true means a full load just ran.
        return isReload;
    }

    /**
     * Its what value differs from the 0 of completion messages, which is how handleMessage tells
     * them apart.
     */
    public static final int TO_UPDATE_INCREMENTAL = 100001;
}
