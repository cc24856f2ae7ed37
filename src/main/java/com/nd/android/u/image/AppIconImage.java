/*
 * Identifies an app icon by user id, app id, url and code, and can be passed between components as
 * a Parcelable or Serializable. AppIconImageManager uses it as the key of its icon cache, so
 * equals and hashCode decide cache hits.
 */
package com.nd.android.u.image;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.android.u.chat.image.ImageManager;

import java.io.Serializable;

public class AppIconImage implements Parcelable, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private long uid;
	private int appid;
	private String url;
	private String code;
	
	public AppIconImage() {
	}
	
	/**
	 * 
	 * @param uid 用户ID
	 * @param appid 应用ID
	 * @param url 图片url
	 * @param code 图片code
	 */
	public AppIconImage(long uid, int appid,String url, String code) {
		this.uid = uid;
		this.url = url;
		this.appid = appid;
		this.code = code;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
	
	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Without a url the name is the numeric sum of uid and appid plus .png, so uid 10 and appid 5
	 * give 15.png. With a non-empty url it is ImageManager.getMd5(url).
	 */
	public String getFileName() {
		String key = String.valueOf(uid+appid)+".png";
		if(null!=url && !"".equals(url))
			key = ImageManager.getMd5(url);
		
		return key;
	}
	
	/**
	 * Hashes only uid, so all icons of one user share a bucket and equals tells them apart.
	 */
	public int hashCode() {
		return (int)uid;
	}
	
	/**
	 * Equal only when uid and appid match and code and url are both non-null and equal to the
	 * other's.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof AppIconImage) {
			AppIconImage image = (AppIconImage)obj;
			return uid == image.uid && null!=code && code.equals(image.getCode())
				&& appid == image.appid && null!=url && url.equals(image.getUrl());
		}
		
		return false;
	}

	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		
		// The field order here must match the reads in CREATOR.createFromParcel.
		dest.writeLong(uid);
		dest.writeInt(appid);
		dest.writeString(url);
		dest.writeString(code);
		
	}
	
	public static final Parcelable.Creator<AppIconImage> CREATOR = 
		new Parcelable.Creator<AppIconImage>() {
			@Override
			public AppIconImage createFromParcel(Parcel source) {
				AppIconImage image = new AppIconImage();
				image.uid = source.readLong();
				image.appid = source.readInt();
				image.url = source.readString();
				image.code = source.readString();
				
				return image;
			}

			@Override
			public AppIconImage[] newArray(int size) {
				
				return new AppIconImage[size];
			}
			
	};
	
    public String toString() {
    	StringBuffer strbuf = new StringBuffer();
    	strbuf.append("uid="+uid);
    	strbuf.append(",appid="+appid);
    	strbuf.append(",url="+url);
    	strbuf.append(",code="+code);
    	
    	return strbuf.toString();
    }

}
