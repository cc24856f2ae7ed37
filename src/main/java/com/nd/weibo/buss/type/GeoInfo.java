/*
 * Holds seven location fields as text and converts them to and from a flat JSON string under
 * matching keys. When no field is null, parseJsonString(toJsonString()) restores the same values.
 */
package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a tweet was posted. Every field is kept as the text the server sent.
 */
public class GeoInfo implements BaseType {
	private String longitude = "";
	private String latitude = "";
	private String city = "";
	private String province = "";
	private String cityName = "";
	private String provinceName = "";
	private String address = "";

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String toJsonString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("longitude", longitude);
			obj.put("latitude", latitude);
			obj.put("city", city);
			obj.put("province", province);
			obj.put("cityName", cityName);
			obj.put("provinceName", provinceName);
			obj.put("address", address);
		} catch (JSONException e) {
			// With string values, put throws only for a null key, which cannot happen here, so
			// this branch is not expected to run. A field set to null, however, is left out,
			// because put with a null value removes the key.
			return null;
		}
		return obj.toString();
	}

	public boolean parseJsonString(String jsonStr) {
		try {
			// Fields are assigned one by one, so a missing key stops the parse partway: earlier
			// fields already hold the new values, later ones keep the old, and false is returned.
			JSONObject obj = new JSONObject(jsonStr);
			// getString turns a non-string value into text, so a numeric 116.4 is stored as
			// "116.4".
			longitude = obj.getString("longitude");
			latitude = obj.getString("latitude");
			city = obj.getString("city");
			province = obj.getString("province");
			cityName = obj.getString("cityName");
			provinceName = obj.getString("provinceName");
			address = obj.getString("address");
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
