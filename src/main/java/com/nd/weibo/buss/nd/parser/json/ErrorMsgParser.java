/*
 * Reads a server error into an ErrorMsg. parse takes the text from result and parseMsg takes it
 * from msg; both need an integer code and throw JSONException when their keys are missing.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.NdType.ErrorMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorMsgParser extends	AbstractObjParser<ErrorMsg>{

	@Override
	public ErrorMsg parse(JSONObject jObj) throws JSONException {
		ErrorMsg errorMsg= new ErrorMsg();
		errorMsg.setCode(jObj.getInt("code"));
		errorMsg.setResult(jObj.getString("result"));
		return errorMsg;
	}

	@Override
	public JSONObject toJSONObject(ErrorMsg t) throws JSONException {
		return null;
	}

	public ErrorMsg parseMsg(JSONObject jObj) throws JSONException {
		ErrorMsg errorMsg= new ErrorMsg();
		errorMsg.setCode(jObj.getInt("code"));
		errorMsg.setResult(jObj.getString("msg"));
		return errorMsg;
	}

	
}
