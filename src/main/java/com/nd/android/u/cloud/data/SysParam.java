package com.nd.android.u.cloud.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.business.service.SynObtainService;

/**
 * System parameters
 */
public class SysParam {
	
	/**
	 * Created lazily by getInstance(); every caller shares this one object.
	 */
	private static SysParam instance;

	/**
	 * Each obtain flag uses 0 for not yet fetched and 1 for fetched; clear() restores the starting
	 * values.
	 */
	private int obtainApp = 0;		//0:Default, no further calculation; 1:have get
	private int obtainUnitContact= 0; //0:Default, no further calculation; 1:have get
	private int obtainGroup = 0; //0:Default, no further calculation; 1:have get
	private int obtainFriend = 1; //1:have get
	private int obtainSendMultiMsgPerm = 0; //0:Default, no further calculation; 1:have get
	private int obtainUpdateTime = 0;
	
	private SysParam() {
		
	}
	
	public static SysParam getInstance() {
		if (instance == null) {
			instance = new SysParam();
		}
		return instance;
	}
	
	/**
	 * Resets to the starting values: obtainFriend goes back to 1, not 0, matching its initial
	 * value.
	 */
	public void clear() {
		obtainApp = 0;
		obtainUnitContact= 0;
		obtainGroup = 0;
		obtainFriend = 1;
		obtainSendMultiMsgPerm=0;
		obtainUpdateTime = 0;
	}
	
	public int getObtainUpdateTime() {
		return obtainUpdateTime;
	}

	public void setObtainUpdateTime(int obtainUpdateTime) {
		this.obtainUpdateTime = obtainUpdateTime;
	}

	public int getObtainApp() {
		return obtainApp;
	}

	public void setObtainApp(int obtainApp) {
		this.obtainApp = obtainApp;
	}

	public int getObtainUnitContact() {
		return obtainUnitContact;
	}

	public void setObtainUnitContact(int obtainUnitContact) {
		this.obtainUnitContact = obtainUnitContact;
	}

	public int getObtainGroup() {
		return obtainGroup;
	}

	public void setObtainGroup(int obtainGroup) {
		this.obtainGroup = obtainGroup;
	}

	public int getObtainFriend() {
		return obtainFriend;
	}

	public void setObtainFriend(int obtainFriend) {
		this.obtainFriend = obtainFriend;
	}

	public int getObtainSendMultiMsgPerm() {
		return obtainSendMultiMsgPerm;
	}

	public void setObtainSendMultiMsgPerm(int obtainSendMultiMsgPerm) {
		this.obtainSendMultiMsgPerm = obtainSendMultiMsgPerm;
	}
	
	/**
	 * Returns the stored per-user flag, 0 when none is stored. The first call after clear() also
	 * requests the value through obtainService(OBTAINSENDMULTIMSGPERM, null). The value returned is
	 * the one stored before that request.
	 */
	public int getSendMulitMsgPerm(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext());
		// The key is the uid followed by "SendMultiMsg", so uid 123 gives "123SendMultiMsg".
		int flag = sp.getInt(GlobalVariable.getInstance().getUid()+"SendMultiMsg", 0);
		// Request the permission from the server once per session
		if(obtainSendMultiMsgPerm==0){
			SynObtainService.getInstance().obtainService(SynObtainService.OBTAINSENDMULTIMSGPERM, null);
			// Marked so that later calls do not repeat the request until clear() sets it back to
			// 0.
			obtainSendMultiMsgPerm=1;
		}
		return flag;
	}
	
	/**
	 * Uses the same uid-prefixed key that getSendMulitMsgPerm reads. commit() writes before
	 * returning.
	 */
	public void setSendMulitMsgPerm(int perm){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(GlobalVariable.getInstance().getUid()+"SendMultiMsg", perm);
		editor.commit();
	}
	
	/**
	 * One-shot per user. It returns true only the first time, because a missing key defaults to
	 * true, and then stores false. Every later call for that uid returns false.
	 */
	public boolean isCalculate(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext());
		boolean bCalculate = sp.getBoolean(GlobalVariable.getInstance().getUid()+"isCalculate", true);
		if(bCalculate) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(GlobalVariable.getInstance().getUid()+"isCalculate", false);
			editor.commit();
		}
		return bCalculate;
	}
}
