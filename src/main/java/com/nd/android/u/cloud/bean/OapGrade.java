/*
 * Grade record decoded from JSON, holding its classes in a public list and a UI selection flag.
 * The JSON constructor delegates to initJSONValue, which logs the raw JSON with Log.d before
 * reading five scalar keys; a null JSON leaves the object untouched. oapclass is never read from
 * JSON and stays null until setOapclass or a direct assignment.
 */
package com.nd.android.u.cloud.bean;

import android.util.Log;

import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 年级
 */
public class OapGrade implements Serializable
{
	private static final String TAG = "OapGrade";
	
	private int gradeid;
	private String gradename;
	private int term; //学期
	private int begin_year;
	private int status;
	
	/**
	 * Public and also exposed through a getter and setter; both return or store the same list
	 * reference.
	 */
	public ArrayList<OapClass> oapclass;

	/**
	 * Selection state for the UI; it starts false and is not part of the JSON.
	 */
	private boolean isChecked;
	
	public OapGrade(){}
	
	public OapGrade(JSONObject json)
	{
		initJSONValue(json);
	}

	/**
	 * Can be called again to refresh; it overwrites only gradeid, gradename, term, begin_year and
	 * status, so oapclass and isChecked persist.
	 */
	public void initJSONValue(JSONObject json)
	{
		if(json == null)
		{
			return;
		}
		Log.d(TAG, String.format("[json]=%s", json));
		this.gradeid = JSONObjecthelper.getInt(json, "gradeid");
		this.gradename = JSONObjecthelper.getString(json, "gradename");
		this.term= JSONObjecthelper.getInt(json, "term");
		this.begin_year= JSONObjecthelper.getInt(json, "begin_year");
		this.status= JSONObjecthelper.getInt(json, "status");
	}


	public int getGradeid() {
		return gradeid;
	}

	public void setGradeid(int gradeid) {
		this.gradeid = gradeid;
	}

	public String getGradename() {
		return gradename;
	}

	public void setGradename(String gradename) {
		this.gradename = gradename;
	}

	public int getTerm() {
		return term;
	}

	public void setTerm(int term) {
		this.term = term;
	}

	public int getBegin_year() {
		return begin_year;
	}

	public void setBegin_year(int begin_year) {
		this.begin_year = begin_year;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ArrayList<OapClass> getOapclass() {
		return oapclass;
	}

	public void setOapclass(ArrayList<OapClass> oapclass) {
		this.oapclass = oapclass;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) 
	{
		this.isChecked = isChecked;
	}
	
}
