/*
 * Each call performs one GET under the OAP service URL. The balance is parsed from a string field.
 * Both detail lists go through getDetail, which tags each entry with 0 for top-up or 1 for
 * spending, depending on the endpoint.
 */
package com.nd.android.u.cloud.com;

import android.content.Context;

import com.nd.android.u.cloud.bean.CoinDetailInfo;
import com.nd.android.u.cloud.com.base.OapConfiguration;
import com.nd.android.u.cloud.com.base.OapSupportCom;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 钱币接口：余额、充值明细、消费明细。请求失败时余额为0，明细为null
 */
public class ScoreCom extends OapSupportCom {

	private static final String MONEYURL			= "/score/money";
	private static final String ADDDETAILURL		= "/score/adddetail";
	private static final String CONSUMEDETAILURL	= "/score/consumedetail";

	/**
	 * 当前用户的钱币余额
	 */
	public float getUserMoney() {
		try {
			JSONObject json = oapApi.get(OapConfiguration.getOAPServiceUrl() + MONEYURL).asJSONObject();
			if (json != null) {
				// The balance arrives as text. For example, "12.50" parses to 12.5, and a
				// non-numeric value falls to the NumberFormatException catch, which returns 0.
				return Float.valueOf(JSONObjecthelper.getString(json, "money"));
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Also reached when the response is null, so a failed call looks the same as a zero
		// balance.
		return 0;
	}

	/**
	 * 充值明细
	 */
	public ArrayList<CoinDetailInfo> getAddMoneyDetail(Context context) {
		return getDetail(ADDDETAILURL, 0, context);
	}

	/**
	 * 消费明细
	 */
	public ArrayList<CoinDetailInfo> getConsumeDetail(Context context) {
		return getDetail(CONSUMEDETAILURL, 1, context);
	}

	/**
	 * 应答{"data":[{"FreeMoneyChange":"10.00","CreateTime":秒}]}
	 * @param type 0充值，1消费（买花）
	 */
	private ArrayList<CoinDetailInfo> getDetail(String path, int type, Context context) {
		// Stays null when the request throws or the response has no "data" array. An empty array
		// gives an empty list.
		ArrayList<CoinDetailInfo> list = null;
		try {
			JSONObject json = oapApi.get(OapConfiguration.getOAPServiceUrl() + path).asJSONObject();
			JSONArray data = JSONObjecthelper.getJSONArray(json, "data");
			if (data != null) {
				list = new ArrayList<CoinDetailInfo>();
				for (int i = 0; i < data.length(); i++) {
					JSONObject obj = JSONObjecthelper.getJSONObject(data, i);
					// Null entries are skipped, so the list can be shorter than the array.
					if (obj != null) {
						CoinDetailInfo info = new CoinDetailInfo();
						info.LoadFromJson(obj, context);
						// Set after LoadFromJson so the type always matches the endpoint that was
						// called.
						info.type = type;
						list.add(info);
					}
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return list;
	}
}
