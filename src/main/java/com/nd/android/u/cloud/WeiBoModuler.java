/*
 * Thin wrapper over the NdWeiboManager singleton, fetched with the application context on each
 * call, for login, version marking, blacklist operations and closing its database. Add, remove and
 * local blacklist listing are gated on a current user, but checkUidIsBlackList is not. loginSid
 * and setVersion record the guide flag for the configured uid through
 * LoginManager.saveGuideBefore.
 */
package com.nd.android.u.cloud;

import android.util.Log;

import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.BlackListPerson;

import java.util.ArrayList;

/**
 * 用于适用微博客户端sdk
 */
public class WeiBoModuler {
	
	public static final String sIsFirstLogin="1";
	public static final String sIsNotFirstLogin="0";
	private  static String alumnus_version="1";
	
	/**
	 * 登录微博
	 * 
	 * @param guideFlag 是否是第一次登陆 1第一次 0非第一次
	 * 
	 * 需要注意的是guideFlag这个参数的意义，前段的逻辑是 如果是返回1，网络访问错误的情况下，再次将他置为1，如果是0，则不会操作
	 * @return 是否登录成功
	 */
	public static boolean loginSid(StringBuilder guideFlag)
	{
		StringBuilder return_version=new StringBuilder();
		// The SDK writes the account's version into return_version.
		boolean bret=NdWeiboManager.getInstance(OapApplication.getContext()).loginSid(return_version);
		if (bret) {
			if (guideFlag==null) {
				guideFlag=new StringBuilder();
			}
			
			// Version "0" appends "1" and records the guide as not yet seen. Any other value
			// appends "0" and records it as seen: version "2" gives "0" and true. Appending keeps
			// the caller's existing text. A null guideFlag is replaced by a local builder, so the
			// flag text does not reach the caller, though the preference is still saved.
			if (return_version.toString().equals("0")) {
				guideFlag.append(sIsFirstLogin);
				LoginManager.saveGuideBefore(OapApplication.getContext(),
						GlobalVariable.getInstance().getSysconfiguration().getOapUid(), false);
			}else {
				guideFlag.append(sIsNotFirstLogin);
				LoginManager.saveGuideBefore(OapApplication.getContext(),
						GlobalVariable.getInstance().getSysconfiguration().getOapUid(), true);
			}
		}
		return bret;
	}
	
	/**
	 * 设置版本状态
	 * @return
	 */
	public static boolean setVersion()
	{
		// Sends the fixed alumnus_version "1". Only on success is the guide marked as seen.
		boolean bret=NdWeiboManager.getInstance(OapApplication.getContext()).setVersion(alumnus_version);
		if(bret)
		{
			LoginManager.saveGuideBefore(OapApplication.getContext(),
					GlobalVariable.getInstance().getSysconfiguration().getOapUid(), true);
		}
		return bret;
	}
	
	/**
	 * 更新校友圈的用户状态
	 * @param version 
	 * @return
	 */
	public static boolean setVersionMessage(String version)
	{
		boolean bret=NdWeiboManager.getInstance(OapApplication.getContext()).setVersionMessage(version);
		if(!bret)
		{
			Log.e("WeiBoModuler", "setVersionMessage error:"+version);
		}
		return bret;
	}

	/**
	 * 更新微群组信息
	 */
	public static void updateWeiboData() {
		// 获取未读数、	微群组
		SynObtainService.getInstance().obtainService(SynObtainService.UPDATEBLACKLIST);
		// Queues a blacklist refresh and then a following-list refresh.
		SynObtainService.getInstance().obtainService(SynObtainService.UPDATEFOLLOWINGLIST);
	}
	
	/**
	 * 加入黑名单
	 * @param blacklistuid
	 * @return
	 */
	public static boolean addToBlackList(long blacklistuid)
	{
		if(GlobalVariable.getInstance().getCurrentUser()!=null)
		{
			// Without a current user, false is returned and the SDK is not called.
			return NdWeiboManager.getInstance(OapApplication.getContext()).addToBlackList(blacklistuid, 0);
		}
		else
		{
			return false;
		}	
	}
	
	/**
	 * 移除黑名单
	 * @param blacklistuid
	 * @return
	 */
	public static boolean delFromBlackList(long blacklistuid)
	{
		if(GlobalVariable.getInstance().getCurrentUser()!=null)
		{
			return NdWeiboManager.getInstance(OapApplication.getContext()).delFromBlackList(blacklistuid, 0);
		}
		else
		{
			return false;
		}	
	}

	/**
	 * 获取我的黑名单列表(本地)
	 * @return
	 */
	public static ArrayList<BlackListPerson> getBlackListFromLocal()
	{
		if(GlobalVariable.getInstance().getCurrentUser()!=null)
		{
			return NdWeiboManager.getInstance(OapApplication.getContext()).getMyBlackListFromLocal();
		}
		else
		{
			// Returns null, not an empty list, when there is no current user.
			return null;
		}
		
	}
	
	/**
	 * 查询某人是否是我的黑名单（本地）
	 * @param blacklistuid
	 * @return true为黑名单，false不为黑名单
	 */
	public static boolean checkUidIsBlackList(long blacklistuid)
	{
		// Not gated on a current user, unlike the other blacklist calls.
		return NdWeiboManager.getInstance(OapApplication.getContext()).checkUidIsBlackList(blacklistuid);
	}
	
	/**
	 * 关闭缓存DB
	 */
	public static void closeDB()
	{
		NdWeiboManager.getInstance(OapApplication.getContext()).closeDB();
	}

}
