/*
 * Handles an HTTP authentication failure by logging in again synchronously with the stored system
 * configuration. It returns the new session id on success. It returns null whenever re-login is
 * not allowed, no configuration is available, the network is down, the identity has expired or the
 * login fails.
 */
package com.nd.android.u.chat.impl;

import com.nd.android.u.cloud.ChatModulerParam;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.manager.OapLoginManager;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.http.HttpAuthExceptionHandlerInter;

public class HttpAuthExceptionHandlerImpl implements HttpAuthExceptionHandlerInter {

	@Override
	public String authExceptionHandler() {
		
		// If the global configuration has been cleared, it is restored from the last user's saved
		// configuration so the checks and login below have credentials to use.
		if(GlobalVariable.getInstance().getSysconfiguration() == null){
			GlobalVariable.getInstance().setSysconfiguration(OapLoginManager.getInstance().getLastUserSysconfig());
		}

		/**
		 * 执行登录操作检查
		 * 1：是否可以重新登录
		 * 2：用户配置文件是否加载
		 * 3：查看网络是否已经连上
		 * 4：判断用户是否已经被踢 
		 */
		if(!GlobalVariable.getInstance().checkCanRelogin() ||
				GlobalVariable.getInstance().getSysconfiguration() == null || 
				!CommUtil.JudgeNetWorkStatus() ||
				IMSGlobalVariable.getInstance().isIdentityExpired()){
			// Null tells the caller that no new session id is available.
			return null;
		}

		/**
		 * 进行用户登录操作
		 * 更新sid生效开始时间和OapHeart的失败标志
		 * 返回sessionId
		 */
		int returncode = OapLoginManager.getInstance().loginSync(GlobalVariable.getInstance().getSysconfiguration());
		// On code 0 the sid validity start time is reset and the heartbeat failure flag is cleared
		// before the fresh session id is returned.
		if(returncode == 0){
			IMSGlobalVariable.getInstance().setSidStartValidTime(System.currentTimeMillis());
			IMSGlobalVariable.getInstance().setFailOapHeart(false);
			ChatModulerParam.initUapSid();
			return GlobalVariable.getInstance().getSysconfiguration().getSessionId();
		}else if(returncode == 403){			
			// Code 403 marks the identity as expired, so later calls stop at the check above
			// without trying to log in again.
			IMSGlobalVariable.getInstance().setIdentityExpired(true);
		}		

		return null;
	}

}
