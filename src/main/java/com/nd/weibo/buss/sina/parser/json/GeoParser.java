/*
 * Maps a location object between JSON and GeoInfo, copying seven string fields one to one under
 * the same keys in both directions, so the coordinates stay as text.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.type.GeoInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoParser extends AbstractObjParser<GeoInfo>
{

    @Override
    public GeoInfo parse(JSONObject json) throws JSONException
    {
        GeoInfo geo = new GeoInfo();
        // optString yields an empty string for a missing key, so parse never fails on an
        // incomplete location object.
        geo.setLongitude(json.optString("longitude"));
        geo.setLatitude(json.optString("latitude"));
        geo.setCity(json.optString("city"));
        geo.setProvince(json.optString("province"));
        geo.setCityName(json.optString("city_name"));
        geo.setProvinceName(json.optString("province_name"));
        geo.setAddress(json.optString("address"));
        return geo;
    }

    @Override
    public JSONObject toJSONObject(GeoInfo t) throws JSONException
    {
        JSONObject geo = new JSONObject();
        // JSONObject.put with a null value removes the key, so null fields are simply absent from
        // the output.
        geo.put("longitude", t.getLongitude());
        geo.put("latitude", t.getLatitude());
        geo.put("city", t.getCity());
        geo.put("province", t.getProvince());
        geo.put("city_name", t.getCityName());
        geo.put("province_name", t.getProvinceName());
        geo.put("address", t.getAddress());
        return geo;
    }
}
