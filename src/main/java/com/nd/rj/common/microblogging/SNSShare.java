/*
 * Process-wide singleton that is the entry point for sharing text and images to linked social
 * networks. Each share path first checks the network. If no network is bound (IsAssociation), it
 * opens SNSSet; otherwise it opens SNSEditWeiBo, with the bitmap held in SNSModleMgr. Static maps
 * keep a per-network "from" suffix and a follow user name, keyed by network type, for other
 * screens to read back. ShowSnsSet and the bound path of ShowEditBitmapBlog also start one
 * QuerySupportThread, which the singleton keeps.
 */
package com.nd.rj.common.microblogging;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.nd.rj.common.R;
import com.nd.rj.common.microblogging.help.ConfigSet;
import com.nd.rj.common.microblogging.help.HttpTool;
import com.nd.rj.common.microblogging.help.StrFun;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SNSShare {
	
	/**
	 * ShowShareProcessTip turns each of these statuses into a toast: 1 waiting, 0 success, -1
	 * failure.
	 */
	public interface OnShareProcessListener{
		int SNS_SEND_WAIT = 1;
		int SNS_SEND_SUCCESS = 0;
		int SNS_SEND_FIALURE = -1;
		void OnItemFinishRes(int nType, String nickName, int iSendStatus);
		void OnFinish();
	}

	public interface OnShareSetListener{
		void OnFinish();
	}

	private Context mContext;
	private ConfigSet m_Set;
	/**
	 * IsAssociation replaces this list on every call.
	 */
	private ArrayList<Object> m_Items = new ArrayList<Object>(); 
	private static SNSShare share = null;

	/**
	 * Created on first call. Every caller shares this instance and its fields, including the
	 * stored listener and context.
	 */
	public static SNSShare getInstance() {
		if (share == null) {
			share = new SNSShare();
		}
		return share;
	}

	private QuerySupportThread mQuerySupport = null;
	/**
	 * mQuerySupport is never reset in this class, so the thread is started at most once and later
	 * calls do nothing.
	 */
	private void startQuerySupport(Context ctx){
		if (mQuerySupport==null){
			mQuerySupport = new QuerySupportThread(ctx);
			mQuerySupport.start(); 
		}
	}
	
	private static HashMap<Integer,String> m_SnsFromString = new HashMap<Integer, String>();
	private static HashMap<Integer,String> m_SnsFollowUserName = new HashMap<Integer, String>();
	/**
	 * Longest from-string length, measured with StrFun.getSNSStringLength, across all stored
	 * entries.
	 */
	private static int maxFromLen = 0;
	
	public static String getFromWhere(int snsType){
		return m_SnsFromString.get(snsType);
	}
	
	/**
	 * Stores the suffix, then rescans every entry to recompute the maximum, so a shorter
	 * replacement can lower it. For example, lengths 10 and 25 give 25; overwriting the 25 entry
	 * with a length-5 value gives 10.
	 */
	public static void setFromWhere(int snsType,String strWhere){
		m_SnsFromString.put(snsType, strWhere);
		Iterator<Map.Entry<Integer,String>> iter = m_SnsFromString.entrySet().iterator();
		// The reset to zero is needed for the rescan; without it the maximum could only grow.
		maxFromLen=0;
		while(iter.hasNext()){
			Map.Entry<Integer,String> entry = iter.next();
			String val = entry.getValue().toString();
			int iLen = StrFun.getSNSStringLength(val);
			if (iLen>maxFromLen){
				maxFromLen= iLen;
			}
		}
	}
	
	public static int getMaxFromWhereLength(){
		return maxFromLen;
	}
	
	public static String getSnsFollowUserName(int snsType){
		return m_SnsFollowUserName.get(snsType);
	}
	
	public static  void setSnsFollowUserName(int snsType, String UserName){
		m_SnsFollowUserName.put(snsType,UserName);
	}
	
	private String m_snsFollowName;
	public String getSnsFollowName(){
		return m_snsFollowName;
	}
	
	public void setSnsFollowName(String snsFollowName){
		m_snsFollowName=snsFollowName;
	}
	
	// 检查是否有关联的微博
	public boolean IsAssociation(Context ctx) {

		// Reloads the supported list from ConfigFile and writes each item's bind state into
		// bIsSetInfo. It returns true at the first bound item, so items after it keep their old
		// bIsSetInfo. An empty list returns false.
		m_Items = ConfigFile.getInstance(ctx).GetSNSSupport();

		// Built once, from the first context passed; later contexts are not used for it.
		if (m_Set == null) {
			m_Set = new ConfigSet(ctx);
		}

		if (m_Items.size() > 0) {
			for (int i = 0; i < m_Items.size(); i++) {
				Object obj = m_Items.get(i);
				if (obj instanceof SNSItem) {
					SNSItem item = (SNSItem) obj;
					item.bIsSetInfo = m_Set.getBindState(item.Type, false);
					if (item.bIsSetInfo) {
						return true;
					}
				} else {
					SNSType tp = (SNSType) obj;
					tp.bIsSetInfo = m_Set.getBindState(tp.snstype, false);
					if (tp.bIsSetInfo) {
						return true;
					}
				}
			}
		}
		return false;
	}

	
	public void SnsLoginOut(Context ctx){
		ServerInterface.GetInstance(ctx).loginOut();
	}
	
	public void ShowEditBitmapBlog(Context ctx, int appid,String appCode, String strContent, final Bitmap mb, OnShareProcessListener onShareListener) {
		
		// When offline, CheckNet has already shown a toast and the method just returns.
		if (!CheckNet(ctx)) return;
		
		SNSModleMgr instance = SNSModleMgr.GetInstance(ctx);
		if (instance.canSend()) {
			instance.SetAppId(appid);
			instance.SetAppCode(appCode);
			if (!this.IsAssociation(ctx)) {
				// With no bound network, SNSSet opens without a pending share. strContent and the
				// bitmap are not passed on, so the user only binds.
				ShowSnsSet(ctx, appid, appCode, null, null, null, null);
			} else {
				try {
					// The listener is stored for getShareProcessListener. The bitmap reaches the
					// editor through SNSModleMgr, not the intent.
					this.mOnShareListener = onShareListener;
					Intent intent = new Intent(ctx, SNSEditWeiBo.class);
					intent.putExtra("SNS_CONTENT", strContent);
					SNSModleMgr.GetInstance(ctx).SetBitMap(mb);
					ctx.startActivity(intent);
				} catch (Exception e) {
					Log.e("ShowEditBitmapBlog", e.toString());
				}
				startQuerySupport(ctx);
			}
		} else {
			Toast.makeText(ctx, ctx.getString(R.string.sns_sending), Toast.LENGTH_SHORT).show();
		}
	}

	public void ShowSnsSet(Context ctx,
			int appid,String appCode,
			HashMap<Integer,String> params,
			String content, Bitmap bmp, String downloadUrl) {
		if (!CheckNet(ctx)) return;
		// The follow name is reset to the project name on every call.
		m_snsFollowName = ctx.getString(R.string.project_name);
		SNSModleMgr mgr = SNSModleMgr.GetInstance(ctx);
		mgr.SetAppId(appid);
		mgr.SetAppCode(appCode);
		// SNSSet's back button reads these statics.
		SNSSet.APP_ID=appid;
		SNSSet.APP_CODE=appCode;
		SNSSet.PARAMS=params;
		SNSSet.CONTENT=content;
		SNSSet.BMP=bmp;
		SNSSet.DOWNLOAD_URL=downloadUrl;
		// 调整到关联列表
		Intent intent = new Intent(ctx, SNSSet.class);
		ctx.startActivity(intent);
		startQuerySupport(ctx);
	}

	private OnShareProcessListener mOnShareListener;
	public OnShareProcessListener getShareProcessListener() {
		return mOnShareListener;
	}
	
	/**
	 * Returns true only when the network is up, SNSModleMgr allows a send and some network is
	 * bound. Otherwise a toast has been shown or SNSSet has been opened with the share stored, and
	 * the caller should not send now.
	 */
	public boolean CheckSnsStateAndShowTip(final Context ctx,
			int appid, String appCode ,
			HashMap<Integer, String> params,String content,
			Bitmap bmp, String downloadUrl) {
		if (!CheckNet(ctx)) return false;
		boolean r = false;
		SNSModleMgr instance = SNSModleMgr.GetInstance(ctx);
		if (instance.canSend()) {
			instance.SetAppId(appid);
			instance.SetAppCode(appCode);

			if (!this.IsAssociation(ctx)) {
				ShowSnsSet(ctx, appid,appCode,params, content, bmp, downloadUrl);
			} else {
				r = true;
			}
		} else {
			Toast.makeText(ctx, ctx.getString(R.string.sns_sending), Toast.LENGTH_SHORT).show();
		}
		return r;
	}
	
	public void ShowShareProcessTip(Context ctx, int nType, String nickName, int iSendStatus) {
		String strTip = "";
		switch (iSendStatus) {
		case OnShareProcessListener.SNS_SEND_FIALURE:
			strTip = nickName + "发送失败!";
			break;
		case OnShareProcessListener.SNS_SEND_SUCCESS:
			strTip = nickName + "发送成功!";
			break;
		case OnShareProcessListener.SNS_SEND_WAIT:
			strTip = String.format(ctx.getString(R.string.sns_send_wait),nickName);
			break;
		}
		
		Toast.makeText(ctx, strTip, Toast.LENGTH_SHORT).show();
	}
	
	private OnShareProcessListener onShareListener = new OnShareProcessListener(){

		@Override
		public void OnItemFinishRes(int nType, String nickName, int iSendStatus) {
			// mContext is the context last passed to SendTextAndImage, which sets it before
			// handing this listener out.
			SNSShare.getInstance().ShowShareProcessTip(mContext, nType, nickName, iSendStatus);
		}

		@Override
		public void OnFinish() {
			Toast.makeText(mContext, "发送完成!", Toast.LENGTH_SHORT).show();
		}
		
	};
	
	/**
	 * Returns false after a long toast when HttpTool reports no active network.
	 */
	boolean CheckNet(Context ctx) {
		boolean bHasNet = true;
		if (HttpTool.getActiveNetWorkName(ctx) == null){
			Toast.makeText(ctx, R.string.sns_network_unavailable,
					Toast.LENGTH_LONG).show();
			bHasNet = false;
		}
		return bHasNet;
	}
	
	public void ShowBindingActivity(Context ctx, HashMap<Integer,String> params , int appid,String appCode) {
		// Each params entry maps a network type to a follow user name and is stored statically.
		// The binding screen then opens with no pending share.
		Iterator<Integer> iter = params.keySet().iterator();
		while(iter.hasNext()){
			Integer key = iter.next();
			String value = params.get(key);
			setSnsFollowUserName(key, value);
		}
		ShowSnsSet(ctx, appid,appCode, null,null,null,null);
	}
	
	public void SendTextAndImage(Context ctx, HashMap<Integer,String> params , int appid, String appCode,
			String content, Bitmap bmp, String downloadUrl) {
		// For each network, the from-string is sns_format filled with that network's param, with
		// downloadUrl appended when it is non-null. For example, a format "via %s " with param
		// "App" and url "u" gives "via App u".
		String fromFormat = ctx.getString(R.string.sns_format);
		Iterator<Integer> iter = params.keySet().iterator();
		while(iter.hasNext()){
			Integer key = iter.next();
			String value = params.get(key);
			String temp = String.format(fromFormat,value);
			if (downloadUrl!=null) 
				temp+=downloadUrl;
			setFromWhere(key, temp);
		}
		// mContext must be set before ShowEditBitmapBlog runs, because the listener passed there
		// uses it for its toasts.
		mContext = ctx;
		ShowEditBitmapBlog(ctx, appid,appCode, content, bmp, onShareListener);
	}

}
