/*
 * Stores and reads a per-user flag for a new suggestion message in the app's default shared
 * preferences, keyed by the current uid plus "-suggest". When the flag has never been set, a read
 * returns false.
 */
package com.nd.android.u.cloud.manager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.data.GlobalVariable;

/**
 * 该类功能描述： 用户建议处理类
 */

public class SuggestManager {
	
	public static boolean hasNewSugguestMsg(){
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext());
		boolean flag=sp.getBoolean(GlobalVariable.getInstance().getUid()+"-suggest", false);
		return flag;
	}
	
	public static void setSugguestPer(boolean bool){
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext().getApplicationContext());
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(GlobalVariable.getInstance().getUid()+"-suggest",bool);
		// commit writes synchronously, so the flag is stored before the method returns.
		e.commit();
	}
}
