/*
 * Prepares the messaging layer and then starts the base message service. onCreate runs init before
 * the base class's onCreate, so the shared IMS configuration, context and data providers are
 * already set when the base code runs. init builds a pipe-separated client description from the
 * app id, the device model, empty fields and a cached version name. It then sets the server
 * address and port, package name, keep-alive action, receiver class and storage path. onStart and
 * onDestroy only defer to the base class, and actionStop does nothing.
 */
package com.nd.android.u.cloud.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nd.android.u.Configuration;
import com.nd.android.u.IMSConfiguration;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.com.impl.IMSDataDecoupImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.ims.service.ReceiveMessageServiceBase;
import com.nd.android.u.utils.impl.CommDataDecoupImpl;
import com.nd.android.u.utils.impl.GroupDataDecoupImpl;
import com.nd.android.u.utils.impl.UserDataDecoupImpl;

public class ReceiveMessageService extends ReceiveMessageServiceBase{

	@Override
	public void onCreate() {
		init();
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void init(){
		//-----oap_mulitdesc 包含“appid 设备型号 ClientID 手机号码 网络类型 客户版本号”
		StringBuffer mulitdest = new StringBuffer();
		mulitdest.append(Configuration.OAP_APPID);
		mulitdest.append("|");
		String model = Build.MODEL;
		// Longer device models are cut to their first 19 characters, so a 25-character model keeps
		// only its first 19.
		if(model != null && model.length()>19)
			model = model.substring(0, 19);
		mulitdest.append(model);
		// Leaves two empty fields after the model and prefixes the version with V.
		mulitdest.append("|||V");
		String versonname = SharedPreferenceHelper.getInstance(this).loadKey("versionname");
		// The version name is read from preferences first; only when it is empty is it taken from
		// the package and saved back for later starts.
		if(TextHelper.isEmpty(versonname))
		{
			versonname = PubFunction.getAppVersionName(this);
			SharedPreferenceHelper.getInstance(this).saveKey("versionname", versonname);
		}
		
		if(!TextHelper.isEmpty(versonname))
		{
			// Only the first 6 characters of the version are kept, so "2.10.15" becomes "2.10.1"
			// and the description ends in "|||V2.10.1".
			if(versonname.length()>6)
				mulitdest.append(versonname.substring(0, 6));
			else
				mulitdest.append(versonname);
		}
		IMSConfiguration.setOAP_MULITDESC(mulitdest.toString());
		IMSConfiguration.setLBS_URL(Configuration.LBS_URL);
		IMSConfiguration.setLBS_PORT(Configuration.LBS_PORT);
		IMSConfiguration.setPACKAGENAME(this.getPackageName());
		IMSConfiguration.setACTION_KEEPALIVE(Configuration.ACTION_KEEPALIVE);
		IMSConfiguration.setCLS(ServiceReceiver.class);
		//是否要处理添加好友的状态改变信息，true应用从增加好友，更新获取单个好友信息，更新该好友信息，false应用直接处理，不做判断
		IMSConfiguration.setISDEAL_FRIENDSTATUSCHANGE(false);
		//设置头像图片的保存目录
		IMSGlobalVariable.getInstance().setmContext(OapApplication.getContext());
		IMSConfiguration.setPATH(Configuration.PATH);
		// Wires the user, common and group data providers into the shared decoupling object before
		// cancelNotify is called on it.
		datadecoup = IMSDataDecoupImpl.getInstance();
		datadecoup.setUserDataDecoup(UserDataDecoupImpl.getInstance());
		datadecoup.setCommDataDecoup(new CommDataDecoupImpl());
		datadecoup.setGroupDataDecoup(new GroupDataDecoupImpl());
		datadecoup.cancelNotify();
	}

	@Override
	public void actionStop(Context ctx, long uid, String lbs_url, int port) {

	}
}
