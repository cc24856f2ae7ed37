/*
 * Converts between a JSON array of image objects and an NdImageList, delegating each element in
 * order to one ImageParser in both directions.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.NdType.NdImage;
import com.nd.weibo.buss.type.NdType.NdImageList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageListparser extends AbstractArrayParser<NdImage>{

	public NdImageList parse(JSONArray jArray) throws JSONException {
		NdImageList ret = new NdImageList();
		int len = jArray.length();
		
		ImageParser itemParser = new ImageParser();
		for (int i=0; i<len; ++i) {
			JSONObject jObj = jArray.getJSONObject(i);
			NdImage image = itemParser.parse(jObj);
			ret.add(image);
		}
		
		return ret;	}

	@Override
	public JSONArray toJSONArray(List<NdImage> group) throws JSONException {
		JSONArray jArray = new JSONArray();
		ImageParser itemParser = new ImageParser();
		// Each image becomes one JSON object in list order, so the array has exactly as many
		// entries as the list.
		for (NdImage item : group) {
			jArray.put(itemParser.toJSONObject(item));
		}
		return jArray;
	}
}
