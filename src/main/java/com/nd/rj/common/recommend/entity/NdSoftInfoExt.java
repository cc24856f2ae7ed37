/*
 * Serializable holder for one recommended app: id, name, category, license, company, description,
 * rating, icon path and download URL, read and written only through getters and setters. Every
 * String field starts as "", so a fresh object returns non-null strings until a setter stores
 * null, and the float rating starts at 0.
 */
package com.nd.rj.common.recommend.entity;

import java.io.Serializable;

/**
 * 推荐的软件
 */
public class NdSoftInfoExt implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String softId = "";
	private String softName = "";
	private String typeName = "";
	private String license = "";
	private String scompany = "";
	private String dsescribe = "";
	/**
	 * No range is enforced on the rating, so whatever value a setter passes is kept as is.
	 */
	private float fRating;
	private String icoPath = "";
	private String softUrl = "";

	public String getSoftId()
	{
		return softId;
	}

	public void setSoftId(String softId)
	{
		this.softId = softId;
	}

	public String getSoftName()
	{
		return softName;
	}

	public void setSoftName(String softName)
	{
		this.softName = softName;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}

	public String getLicense()
	{
		return license;
	}

	public void setLicense(String license)
	{
		this.license = license;
	}

	public String getScompany()
	{
		return scompany;
	}

	public void setScompany(String scompany)
	{
		this.scompany = scompany;
	}

	public String getDsescribe()
	{
		return dsescribe;
	}

	public void setDsescribe(String dsescribe)
	{
		this.dsescribe = dsescribe;
	}

	public float getFRating()
	{
		return fRating;
	}

	public void setFRating(float fRating)
	{
		this.fRating = fRating;
	}

	public String getIcoPath()
	{
		return icoPath;
	}

	public void setIcoPath(String icoPath)
	{
		this.icoPath = icoPath;
	}

	public String getSoftUrl()
	{
		return softUrl;
	}

	public void setSoftUrl(String softUrl)
	{
		this.softUrl = softUrl;
	}
}
