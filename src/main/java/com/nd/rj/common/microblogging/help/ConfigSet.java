package com.nd.rj.common.microblogging.help;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 各SNS的关联状态(保存在 sns_config)
 */
public class ConfigSet {
	private SharedPreferences mPrefs;

	public ConfigSet(Context context) {
		mPrefs = context.getSharedPreferences("sns_config", Context.MODE_PRIVATE);
	}

	public boolean getBindState(Object snsType, boolean defValue) {
		return mPrefs.getBoolean("bind_" + snsType, defValue);
	}

	public void setBindState(Object snsType, boolean bind) {
		mPrefs.edit().putBoolean("bind_" + snsType, bind).commit();
	}
}
