/*
 * Reads a sign-in result whose coin balance and added coins arrive as strings and are converted
 * with Float.valueOf. A value such as "3" becomes 3.0f, while text that is not a number throws
 * NumberFormatException.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.SignResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SignResultParser extends AbstractObjParser<SignResultInfo>{

	@Override
	public SignResultInfo parse(JSONObject jObj) throws JSONException,
			NumberFormatException {
		SignResultInfo result=new SignResultInfo();
		result.setAlumnusCoin(Float.valueOf(jObj.getString("alumnus_coin")));
		result.setAddcoin(Float.valueOf(jObj.getString("addcoin")));
		return result;
	}

	@Override
	public JSONObject toJSONObject(SignResultInfo t) throws JSONException {
		return null;
	}
}
