/*
 * Parses one recharge or spending record from JSON. FreeMoneyChange becomes a float amount, and
 * CreateTime, in seconds, becomes a month-day string using a pattern taken from app resources.
 */
package com.nd.android.u.cloud.bean;

import android.content.Context;

import com.nd.android.u.oap.sass.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值消费记录实体
 */
public class CoinDetailInfo {

	/**
	 * 日期
	 */
	public String date = "";
	
	/**
	 * 钱币变化
	 */
	public float money = 0;
	
	/**
	 * 变化类型
	 * 类型：1-普通充值，2-服务型充值，3-其他
	 */
	public int type = 0;
	
	/**
	 *从json格式数据读取的信息
	 */
	public void LoadFromJson(JSONObject obj,Context context) {
	    try {
		// The amount is read as text and then parsed, so non-numeric text throws
		// NumberFormatException, which is caught below and leaves date at "".
		money = Float.valueOf(obj.getString("FreeMoneyChange"));
		long date_long=obj.getLong("CreateTime");
		SimpleDateFormat sdf=new SimpleDateFormat(context.getResources().getString(R.string.month_day));
		// CreateTime is in seconds and Date needs milliseconds: 1000 s becomes 1,000,000 ms. The
		// multiplication is done in long, so it cannot overflow int.
		date=sdf.format(new Date(date_long*1000));
	    }catch(NumberFormatException  e){
		e.printStackTrace();
	    }catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
