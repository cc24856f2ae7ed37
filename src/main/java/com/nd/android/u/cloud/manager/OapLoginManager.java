/*
 * Wraps the login library for the app: it reads the last stored account, runs ticket login to one
 * or both servers, switches the server address, and clears stored accounts or passwords. The
 * three-argument login copies the session and id fields from the server reply into the given
 * UserInfo and then saves it, so the caller sees the updated account through the same object.
 */
package com.nd.android.u.cloud.manager;

import android.content.Context;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.NdLoginplatform;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.communication.OapCom;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.weibo.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类功能：登录管理类
 */
public class OapLoginManager {
	private final static String TAG = "OapLoginManager";
	private static OapLoginManager instance;
	
	/**
	 * 获取 OapLoginManager 类的实例对象
	 * @return OapLoginManager : OapLoginManager 类的静态实例对象
	 * 可能抛出的异常与原因：无
	 */
	public static OapLoginManager getInstance(){
 		// The instance is created on the first call rather than when the class loads.
 		if(instance == null)
 			instance=new OapLoginManager();
 		return instance;
 	}
	
	/**
	 * 获取上次登录的登录账户 （同步）
	 * @return UserInfo ：上次登录的UserInfo 账户信息  ， 如果为空则表示未上次未进行登录操作
	 * 可能抛出的异常与原因：无
	 */
	public  UserInfo getLastUserSysconfig(){
 		return NdLoginplatform.getInstance(419).getLastUserInfo(OapApplication.getContext());
 	} 
 	
	/**
	 * 登录到UAP
	 * @param uinfo：用户信息
	 * @return int ：操作执行结果
	 * 可能抛出的异常与原因：无
	 */
 	public int loginSync(UserInfo uinfo ){
 		StringBuilder receive = new StringBuilder();
 		// The reply written into receive is never read; only the result code is returned.
 		int ireturn = LoginPro.getInstance(OapApplication.getContext()).userLoginByTicket(1, uinfo, receive);
		return ireturn;
 	}
 	
 	/**
	 * 登录到UAP和OAP
	 * @param uinfo：用户信息
	 * @param untid：企业id
	 * @param uid：用户id
	 * @return int ：操作执行结果
	 * 可能抛出的异常与原因：JSONException
	 */
 	public int loginSync(UserInfo uinfo ,int untid ,long uid){
 		StringBuilder receive = new StringBuilder();
 		int ireturn = LoginPro.getInstance(OapApplication.getContext()).userLoginByTicket(1, uinfo, untid, uid, receive);
 		// Only a zero result is parsed; any other code is returned unchanged.
 		if(ireturn == 0){
 			try {
 	 			JSONObject obj = new JSONObject(receive.toString());
 	 			uinfo.setSessionId(obj.getString("uap_sid"));
 	 			uinfo.setUapUid(obj.getLong("uap_uid"));
 	 			uinfo.setOapUid(obj.getLong("uid"));
 	 			uinfo.setOapUnitId(obj.getInt("unitid"));
 	 			// From here the return value comes from saving the updated account, not from the
 	 			// login call.
 	 			ireturn = OperUserInfo.getInstance().SetUserInfo(uinfo);
 	 		} catch (JSONException e) {
 	 			e.printStackTrace();
 	 			// A parse failure is reported as a string resource id, so the caller receives that
 	 			// id in place of a login code.
 	 			ireturn = R.string.nd_json_error;
 	 		}
 		}
		return ireturn;
 	}
	
 	/**
	 * 企业切换
	 * @param ctx:上下文
	 * @param url：OAP服务器URL
	 * @return 无
	 * 可能抛出的异常与原因：无
	 */
 	public void setOapComUrl(Context ctx,String url) {
		OapCom.getInstance(ctx).setOapUrl(url);
	}

	/**
	 * 删除保存在本地的所有用户
	 * 可能抛出的异常与原因：无
	 */
	public void deleteAllUsers() {
		OperUserInfo.getInstance().deleteAllUsers();
 	}

	/**
	 * 登录账户清空密码
	 */
	public void clearUserPassWord() {
		// Without a current configuration nothing is cleared; otherwise the password of its UAP
		// account is dropped.
		if(GlobalVariable.getInstance().getSysconfiguration()!=null)
			OperUserInfo.getInstance().clearUserPassWord(GlobalVariable.getInstance().getSysconfiguration()
				.getUapUid());
	}

}
