package com.nd.rj.common.microblogging;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.nd.rj.common.microblogging.SNSShare.OnShareProcessListener;
import com.nd.rj.common.microblogging.help.ConfigSet;

import java.util.ArrayList;

/**
 * 把文字(和图片)发到各个已关联的SNS，一次只发一条
 */
public class SNSModleMgr {
	private static SNSModleMgr instance = null;
	private Context mContext;
	private int mAppId;
	private String mAppCode;
	private Bitmap mBitmap;
	private volatile boolean mSending = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private SNSModleMgr(Context ctx) {
		mContext = ctx.getApplicationContext();
	}

	public static synchronized SNSModleMgr GetInstance(Context ctx) {
		if (instance == null) {
			instance = new SNSModleMgr(ctx);
		}
		return instance;
	}

	public void SetAppId(int appid) {
		mAppId = appid;
	}

	public void SetAppCode(String appCode) {
		mAppCode = appCode;
	}

	public void SetBitMap(Bitmap bmp) {
		mBitmap = bmp;
	}

	public Bitmap GetBitMap() {
		return mBitmap;
	}

	/** 没有正在发送的分享、可以发新的分享时为true */
	public boolean canSend() {
		return !mSending;
	}

	/** 以设备号登录分享服务器，已登录时直接返回0 */
	public int login() {
		ServerInterface si = ServerInterface.GetInstance(mContext);
		if (si.isLogin()) {
			return 0;
		}
		String did = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return si.loginByDeviceID(mAppId, did == null ? "" : did, mAppCode);
	}

	/** 在后台发到各个已关联的SNS，逐个通知结果 */
	public void send(final String content) {
		mSending = true;
		new Thread() {
			@Override
			public void run() {
				ServerInterface si = ServerInterface.GetInstance(mContext);
				boolean logined = login() == 0;
				ConfigSet set = new ConfigSet(mContext);
				ArrayList<Object> items = ConfigFile.getInstance(mContext).GetSNSSupport();
				for (Object obj : items) {
					int type;
					String name;
					if (obj instanceof SNSItem) {
						type = ((SNSItem) obj).Type;
						name = mContext.getString(((SNSItem) obj).nameRes);
					} else {
						type = Integer.parseInt(((SNSType) obj).snstype);
						name = ((SNSType) obj).snsname;
					}
					if (!set.getBindState(type, false)) {
						continue;
					}
					String text = SNSShare.getFromWhere(type) == null ? content : content + SNSShare.getFromWhere(type);
					int r = -5;
					if (logined) {
						r = mBitmap == null ? si.shareText(type, text) : si.shareBitMapText(type, text, mBitmap);
					}
					report(type, name, r == 0 ? OnShareProcessListener.SNS_SEND_SUCCESS
							: OnShareProcessListener.SNS_SEND_FIALURE);
				}
				mBitmap = null;
				mSending = false;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						OnShareProcessListener l = SNSShare.getInstance().getShareProcessListener();
						if (l != null) {
							l.OnFinish();
						}
					}
				});
			}
		}.start();
	}

	private void report(final int type, final String name, final int status) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				OnShareProcessListener l = SNSShare.getInstance().getShareProcessListener();
				if (l != null) {
					l.OnItemFinishRes(type, name, status);
				}
			}
		});
	}
}
