/*
 * Reads a flower purchase result in which the coin balance and the spend arrive as strings.
 * Float.valueOf converts them, so "12.5" becomes 12.5f, and a non-numeric value throws
 * NumberFormatException.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.BuyFlowerResult;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyFlowerParser extends AbstractObjParser<BuyFlowerResult>{

	@Override
	public BuyFlowerResult parse(JSONObject jObj) throws JSONException,
			NumberFormatException {
		BuyFlowerResult result=new BuyFlowerResult();
		result.setCoin(Float.valueOf(jObj.getString("alumnus_coin")));
		result.setFlower(jObj.getInt("t_flower_count"));
		result.setSpend(Float.valueOf(jObj.getString("spend")));
		return result;
	}

	@Override
	public JSONObject toJSONObject(BuyFlowerResult t) throws JSONException {
		return null;
	}
}
