package com.nd.rj.common.microblogging;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.rj.common.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器支持的SNS列表(querysupports的应答 [{"snstype","snsname"}]，保存在 sns_config)
 */
public class ConfigFile {
	private static ConfigFile instance = null;
	private SharedPreferences mPrefs;

	private ConfigFile(Context ctx) {
		mPrefs = ctx.getSharedPreferences("sns_config", Context.MODE_PRIVATE);
	}

	public static synchronized ConfigFile getInstance(Context ctx) {
		if (instance == null) {
			instance = new ConfigFile(ctx.getApplicationContext());
		}
		return instance;
	}

	public void SaveSNSSupport(String json) {
		mPrefs.edit().putString("supports", json).commit();
	}

	/** SNSType的列表；还没取到服务器的列表时为内置的SNSItem */
	public ArrayList<Object> GetSNSSupport() {
		ArrayList<Object> items = new ArrayList<Object>();
		try {
			JSONArray array = new JSONArray(mPrefs.getString("supports", "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				SNSType tp = new SNSType();
				tp.snstype = o.getString("snstype");
				tp.snsname = o.getString("snsname");
				items.add(tp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (items.isEmpty()) {
			items.add(new SNSItem(1, R.string.sns_sina));
			items.add(new SNSItem(2, R.string.sns_qq));
		}
		return items;
	}
}
