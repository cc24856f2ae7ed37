/*
 * Fills a HiddenLoveInfo from JSON, copying each of its six fields only when its key exists.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.HiddenLoveInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class HiddenLoveParser extends AbstractObjParser<HiddenLoveInfo>{

	public HiddenLoveInfo parse(JSONObject jObj) throws JSONException {
		
		HiddenLoveInfo hiddenLoveInfo = new HiddenLoveInfo();
		// A null object gives an empty info. A JSONException from a value that cannot be read as
		// the needed type is printed and swallowed, so fields set before it stay and the rest keep
		// their defaults.
		try{
			if(jObj!=null){
				if(jObj.has("uid"))hiddenLoveInfo.uid = jObj.getLong("uid");
				if(jObj.has("begintime"))hiddenLoveInfo.begintime = jObj.getString("begintime");
				if(jObj.has("begintime2"))hiddenLoveInfo.begintime2 = jObj.getString("begintime2");
				if(jObj.has("mutual"))hiddenLoveInfo.mutual = jObj.getInt("mutual");
				if(jObj.has("nickname"))hiddenLoveInfo.nickname = jObj.getString("nickname");
				if(jObj.has("endtime"))hiddenLoveInfo.endtime = jObj.getString("endtime");
			}
		} catch (JSONException e){
			e.printStackTrace();
		}
		return hiddenLoveInfo;
	}

	@Override
	public JSONObject toJSONObject(HiddenLoveInfo t) throws JSONException {
		return null;
	}
}
