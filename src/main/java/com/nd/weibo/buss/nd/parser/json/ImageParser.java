/*
 * Converts one image between JSON and NdImage: an id, five image URLs, and the pixel width and
 * height. parse requires all eight keys and throws JSONException on any missing one; toJSONObject
 * writes the same eight keys.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.NdType.NdImage;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageParser extends AbstractObjParser<NdImage>{

	public NdImage parse(JSONObject jObj) throws JSONException {
		NdImage image = new NdImage();
		
		image.setId(jObj.getLong("id"));
		image.setImageUrl(jObj.getString("image"));
		image.setSmallImageUrl(jObj.getString("image_small"));
		image.setMiddleImageUrl(jObj.getString("image_middle"));
		image.setLargeImageUrl(jObj.getString("image_big"));
		image.setOriginalImageUrl(jObj.getString("image_original"));
		
		// Width and height must be readable as integers, or getInt throws JSONException.
		image.setWidth(jObj.getInt("image_width"));
		image.setHeight(jObj.getInt("image_height"));
		
		return image;
	}

	@Override
	public JSONObject toJSONObject(NdImage t) throws JSONException {
		JSONObject jObj = new JSONObject();
		
		jObj.put("id", t.getId());
		jObj.put("image", t.getImageUrl());
		jObj.put("image_small", t.getSmallImageUrl());
		jObj.put("image_middle", t.getMiddleImageUrl());
		jObj.put("image_big", t.getLargeImageUrl());
		jObj.put("image_original", t.getOriginalImageUrl());
		jObj.put("image_width", t.getWidth());
		jObj.put("image_height", t.getHeight());
		
		return jObj;	}
}
