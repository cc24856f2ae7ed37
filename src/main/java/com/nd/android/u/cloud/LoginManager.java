/*
 * Static helpers that drive the signed-in user's lifecycle against the OAP service. They
 * re-authenticate when a session lapses, load the current BindUser into GlobalVariable and the
 * local user table, refresh it when the server's update stamps differ from the stored ones, and
 * clear state on logout. Shared state lives in the GlobalVariable and IMSGlobalVariable
 * singletons. onLoginProcess sets the system configuration and current user before calling
 * initFirstLogin, and getUpdateInformation expects both to be set already. Per-user flags go
 * through ConfigHelper, named by the uid's decimal string.
 */
package com.nd.android.u.cloud;

import android.content.Context;

import com.nd.android.u.api.util.Log;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.helper.utils.ConfigHelper;
import com.nd.android.u.cloud.helper.utils.TextHelper;
import com.nd.android.u.cloud.manager.OapLoginManager;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.proxy.LoginCallbackListener;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.http.HttpException;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.weibo.GlobalSetting;

import java.util.List;

public class LoginManager {
	
	private static final String TAG = "LoginManager";
	
	/**
	 * 获取当前用户权限与单位类型
	 * 
	 * @param user
	 */
	public static synchronized void getBusinessInfo(BindUser user) {
		// Type 3 users only get a missing unit name filled in. Other types query admin rights and
		// then unit details. Each remote step that throws leaves the other fields untouched and
		// sets updatetime to -1.
		if (user.getType() == 3) {
			if (TextHelper.isEmpty(user.getUnitname())) {
				try {
					// The name is looked up by the configured OAP unit id, not by the user's own
					// unitid.
					String unitname = OapRequestProcessImpl.getInstance().getUnitNameByBindUserList(
							GlobalVariable.getInstance().getSysconfiguration().getOapUnitId());
					user.setUnitname(unitname);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "get unitname  fail");
					user.setUpdatetime(-1);
				}
			}
		} else {
			try {
				//可获得部分信息，但是有超管权限但是不一定是当前机构
				OapRequestProcessImpl.getInstance().queryCurrentUserIsAdmin(user);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "get admin type fail");
				user.setUpdatetime(-1);
			}
			try {
				List<OapUnit> list = OapRequestProcessImpl.getInstance().searchDetail(user.getUnitid());
				// Only the first returned unit is used. A null or empty list leaves unitcode and
				// unittype unchanged.
				if (list != null && list.size() > 0) {
					OapUnit oapunit = list.get(0);
					user.setUnitcode(oapunit.getUnitcode());
					user.setUnittype(oapunit.getUnittype());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "get unittype fail");
				user.setUpdatetime(-1);
			}
		}
	}
	
	/**
	 * 用于会话过期判断，如果过期重新登陆
	 * 
	 * @param userInfo
	 * @return
	 * @throws HttpException
	 */
	public static int loginauthentication(UserInfo userInfo,StringBuilder guideFlag ) throws HttpException {
		// Once the identity has been flagged expired, every call fails at once with 402 and the
		// server is not contacted.
		if (IMSGlobalVariable.getInstance().isIdentityExpired())
		{
			throw new HttpException("",402);
		}
		int returncode = -1;
		//返回ret_code=403，表示帐号过期，但是不排除可能会单点登录等的原因
		for (int i = 0; i < 2; i++) {
			returncode = OapLoginManager.getInstance().loginSync(userInfo);
			if (returncode == 0) {				
				//处理sid
				IMSGlobalVariable.getInstance().setSidStartValidTime(System.currentTimeMillis());
				IMSGlobalVariable.getInstance().setFailOapHeart(false);
				ChatModulerParam.initUapSid();
				WeiBoModuler.loginSid(guideFlag);
				doAfterChangeIdentity(OapApplication.getContext());
				break;
			}
		}

		Log.i(TAG, "ticket returncode:" + returncode);
		if (returncode == 0) {
			return returncode;
		} else {
			// A 403 sets the expired flag and broadcasts it, so later calls take the fast-fail
			// path above. Any other nonzero code is reported as 402; for example, two results of
			// 500 give HttpException 402.
			if (returncode == 403)
			{
				IMSGlobalVariable.getInstance().setIdentityExpired(true);
				SendBroadcastMsg.getInstance().sendNotifyIdentityExpired();
			}
			else
				returncode = 402;
			throw new HttpException("", returncode);
		}
	}
	
	/**
	 * Same two-try login using an explicit unit id and uid. This overload neither checks nor sets
	 * the expired flag and sends no broadcast; it only maps 403 to 403 and everything else to 402.
	 */
	public static int loginauthentication(UserInfo userInfo, int untid, long uid, StringBuilder guideFlag) throws HttpException {
		int returncode = -1;
		//返回ret_code=403，表示帐号过期，但是不排除可能会单点登录等的原因
		for (int i = 0; i < 2; i++) {
			returncode = OapLoginManager.getInstance().loginSync(userInfo, untid, uid);
			if (returncode == 0) {				
				//处理sid
				IMSGlobalVariable.getInstance().setSidStartValidTime(System.currentTimeMillis());
				IMSGlobalVariable.getInstance().setFailOapHeart(false);
				ChatModulerParam.initUapSid();
				WeiBoModuler.loginSid(guideFlag);
				doAfterChangeIdentity(OapApplication.getContext());
				break;
			}
		}
		
		Log.e(TAG, "returncode:" + returncode);
		if (returncode == 0) {
			return returncode;
		} else {			
			throw new HttpException("",returncode == 403?403:402);
		}
	}
	
	/**
	 * 获取当前用户信息 （联系人信息）
	 * 
	 * @throws HttpException
	 */
	public static synchronized void getMyInformation(long uid) throws HttpException  {
		// At most two fetches. Whatever the server returns, including null, becomes the current
		// user; initFirstLogin checks for null afterwards.
		for (int i = 0; i < 2; i++) {
			try {
				BindUser binduser = OapRequestProcessImpl.getInstance().getBindUserInfo(uid);
				GlobalVariable.getInstance().setCurrentUser(binduser);
				break;
			} catch (HttpException e) {
				e.printStackTrace();
				// A first failure is rethrown at once only when CommUtil.JudgeNetWorkStatus()
				// returns false; otherwise one retry is made. A second failure is always rethrown.
				if ((i == 0 && !CommUtil.JudgeNetWorkStatus())
						|| i == 1) {
					throw e;
				}
			}
		}
	}

	/**
	 * 登录成功后执行同步操作
	 */
	public static void doSyncAfterLogin()
	{
		WeiBoModuler.updateWeiboData();
	}
	
	public static boolean isBinding(UserInfo userinfo)
	{
		// Null input, a zero uid or a zero unit id reports failure code -1 through
		// LoginCallbackListener before returning false.
		if (userinfo == null || userinfo.getOapUid() == 0 ||userinfo.getOapUnitId() == 0)
		{
			LoginCallbackListener.onLoginFailProcess(-1);
			return false;
		}
		else
		{
			return true;
		}
	}
	
	
	/**
	 * 更新用户信息
	 */
	public static void updateUserInfo(){
		SynObtainService.getInstance().obtainService(SynObtainService.UPDATEUSERINFO);
	}
	
	
	public static synchronized void getUpdateInformation(){
		// Index 0 is compared with the user-info stamp and index 1 with the friend stamp, both
		// read locally for the configured uid.
		long[] updatetime = DaoFactory.getInstance().getUserInfoDAO().findUpdateTime(GlobalVariable.getInstance().getSysconfiguration().getOapUid());
		BindUser user = null;
		// Fetches the server's stamps for the current user. On failure it falls back to the
		// current user object and writes the local stamps onto it, so both comparisons below match
		// and nothing is refreshed.
		try {
			user = OapRequestProcessImpl.getInstance().getUserInfoupdate(GlobalVariable.getInstance().getCurrentUser());	
		} catch (Exception e) {
			e.printStackTrace();
			if(user == null){
				user = GlobalVariable.getInstance().getCurrentUser();
			}
			user.setUpdatetime(updatetime[0]);
			user.setFriend_updatetime(updatetime[1]);
		}
		
		// When the user-info stamp differs, the server record is merged into the current user,
		// isgetextinfo is reset to 0, business info is reloaded and the row is saved. On failure
		// the current user is reloaded from the database by GlobalVariable's uid.
		if (updatetime[0] != user.getUpdatetime()){
			Log.v(TAG, "get userinfo");
			try{
				BindUser updateuser = OapRequestProcessImpl.getInstance().getBindUserInfo(GlobalVariable.getInstance().getSysconfiguration().getOapUid());
				GlobalVariable.getInstance().getCurrentUser().updateUser(updateuser);
				GlobalVariable.getInstance().getCurrentUser().setIsgetextinfo(0);
				getBusinessInfo(GlobalVariable.getInstance().getCurrentUser());
				DaoFactory.getInstance().getUserInfoDAO().updateUserInfo(GlobalVariable.getInstance().getCurrentUser());
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "get userinfo fail");
				GlobalVariable.getInstance().getCurrentUser().setIsgetextinfo(0);
				GlobalVariable.getInstance().setCurrentUser(DaoFactory.getInstance().getUserInfoDAO().findUserInfo(GlobalVariable.getInstance().getUid()));
			}
		}
		
		// When the friend stamp differs, friends are reinitialised and the new stamp is saved.
		// GetInformationFlag ends false on success and true on failure.
		if (updatetime[1] != user.getFriend_updatetime()){
			Log.v(TAG, "get update friendinfo");
			try {
				GlobalVariable.getInstance().initFriendValue(true);
				GlobalVariable.getInstance().getCurrentUser().setFriend_updatetime(user.getFriend_updatetime());
				DaoFactory.getInstance().getUserInfoDAO().updateUserInfo(GlobalVariable.getInstance().getCurrentUser());	
				GlobalVariable.getInstance().setGetInformationFlag(false);
			} catch (Exception e) {
				e.printStackTrace();				
				Log.e(TAG, "get update friendinfo fail");
				GlobalVariable.getInstance().setGetInformationFlag(true);
			}
		}
	}
	
	/**
	 * 首次登录时获取用户信息并初始化联系人，
	 * 已有本地数据时直接从数据库初始化联系人
	 * @return
	 * @throws HttpException
	 */
	public static boolean initFirstLogin(UserInfo userInfo) throws HttpException {		
		boolean returncode = false;
		// The first-login path runs when there is no current user or its friend stamp is -1.
		// Otherwise friends are built from the database alone.
		if (GlobalVariable.getInstance().getCurrentUser() == null || GlobalVariable.getInstance().getCurrentUser().getFriend_updatetime() == -1
				)
		{
			Log.v(TAG, "First access to user's information");
			if (GlobalVariable.getInstance().getCurrentUser() == null)
			{
				getMyInformation(userInfo.getOapUid());
			}
			// Returns false only here, when fetching the user produced null.
			if (GlobalVariable.getInstance().getCurrentUser() == null){
				Log.v(TAG, "get user data is empty");
				return returncode;
			}
			getBusinessInfo(GlobalVariable.getInstance().getCurrentUser());
			//新增联系人置为0
			GlobalVariable.getInstance().getCurrentUser().setIsgetall(0);
			GlobalVariable.getInstance().getCurrentUser().setFriend_updatetime(-1);
			DaoFactory.getInstance().getUserInfoDAO().insertUserInfo(GlobalVariable.getInstance().getCurrentUser());
			try {
				GlobalVariable.getInstance().onlyInitFriendGroup(true);
				// The stamp becomes 0 only after friend groups load. An HttpException from friend
				// loading is caught, and the method still returns true.
				GlobalVariable.getInstance().getCurrentUser().setFriend_updatetime(0);
				DaoFactory.getInstance().getUserInfoDAO().updateUserInfo(GlobalVariable.getInstance().getCurrentUser());
				GlobalVariable.getInstance().initFriendValue(true);
			}
			catch(HttpException e)
			{
				
			}
		}
		else {
			GlobalVariable.getInstance().initFriendValueByDB();
		}
		
		return true;
	}
	
	/**
	 * 是否没有openid 或没有uid
	 * @param userInfo
	 * @return
	 */
	public static boolean isNotBinding(UserInfo userInfo)
	{
		// True only when both ids are zero. isBinding needs just one zero: uid 5 with unit 0 makes
		// both methods return false.
		return userInfo.getOapUid()==0 &&  userInfo.getOapUnitId()==0;
				
	}
	
	
	//引导页
	public static boolean isGuideBefore(Context context ,long uid){
		// Stored per user under the uid string with key "guidebefore". WeiBoModuler.loginSid and
		// setVersion write it.
		return ConfigHelper.loadBooleanKey(context, String.valueOf(uid), "guidebefore");
	}
	
	public static void saveGuideBefore(Context context,long uid, boolean state){
		ConfigHelper.saveBooleanKey(context, String.valueOf(uid), "guidebefore", state);
	}
	
	//是否已阅读改版说明
	public static boolean ReadTestDetailAlready(Context context ,long uid){
		// Same per-user storage as the guide flag, under key "ReadTestDetail".
		return ConfigHelper.loadBooleanKey(context, String.valueOf(uid), "ReadTestDetail");
	}
	
	public static void saveReadTestDetail(Context context,long uid, boolean state){
		ConfigHelper.saveBooleanKey(context, String.valueOf(uid), "ReadTestDetail", state);
	}
	
	
	/**
	 * 退出
	 */
	public static void doAfterLogout(Context context)
	{
		// Clears the sync service, tells the IMS side about the logout and then sends the exit
		// code, cancels notifications, empties the wl sid and drops the weibo OAuth2 token.
		SynObtainService.getInstance().clear();
		ImsSendCommand.getInstance().sendTellLogoutCode();
		NotificationMsg.getInstance().cancelNotify();
		
		ImsSendCommand.getInstance().sendDoExitCode();
		GlobalVariable.getInstance().setWlSid("");
		GlobalSetting.setOauth2AccessToken(context, null);
	}

	public static void doAfterChangeIdentity(Context context) {
		// Runs after every successful re-authentication, so the stored OAuth2 token is not reused
		// under the new sid.
		GlobalSetting.setOauth2AccessToken(context, null);
	}
	
	
	/**
	 * 
	 * @param userinfo
	 * @return
	 */
	public static boolean onLoginProcess(UserInfo userinfo)
	{
		// Same id test as isBinding but with no failure callback. Invalid input returns true
		// without doing anything.
		boolean b = userinfo != null && userinfo.getOapUid() != 0 && userinfo.getOapUnitId() != 0;
		if (b)
		{
			LoginManager.doSyncAfterLogin();
			// Configuration and current user must be set before initFirstLogin, which reads the
			// current user and may need the configured uid.
			GlobalVariable.getInstance().setSysconfiguration(userinfo);
			GlobalVariable.getInstance().setCurrentUser(DaoFactory.getInstance().getUserInfoDAO().findUserInfo(userinfo.getOapUid()));
			//登陆时处理Identity
			IMSGlobalVariable.getInstance().setSidStartValidTime(System.currentTimeMillis());
			IMSGlobalVariable.getInstance().setFailOapHeart(false);
			ChatModulerParam.initUapSid();
			//处理是否为新用户并请求联系人
			try {
				// Returns false only when initFirstLogin throws. A false result from it, meaning
				// no user data, still ends in true.
				LoginManager.initFirstLogin(userinfo);
			} catch (HttpException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
}
