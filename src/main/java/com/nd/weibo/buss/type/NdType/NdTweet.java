package com.nd.weibo.buss.type.NdType;

import com.nd.weibo.buss.type.Tweet;

/**
 * 本站微博。contentType is the server's topic_type (text, image, music, video, vote, longtopic);
 * the subclasses keep their extra data in the five data slots, which the database stores as they
 * are.
 */
public class NdTweet extends Tweet {
	private String contentType;
	private long mediaId;
	private long unitId;
	private String data1;
	private String data2;
	private String data3;
	private String data4;
	private String data5;

	public NdTweet() {
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public long getMediaId() {
		return mediaId;
	}

	public void setMediaId(long mediaId) {
		this.mediaId = mediaId;
	}

	public long getUnitId() {
		return unitId;
	}

	public void setUnitId(long unitId) {
		this.unitId = unitId;
	}

	public String getData1() {
		return data1;
	}

	public void setData1(String data1) {
		this.data1 = data1;
	}

	public String getData2() {
		return data2;
	}

	public void setData2(String data2) {
		this.data2 = data2;
	}

	public String getData3() {
		return data3;
	}

	public void setData3(String data3) {
		this.data3 = data3;
	}

	public String getData4() {
		return data4;
	}

	public void setData4(String data4) {
		this.data4 = data4;
	}

	public String getData5() {
		return data5;
	}

	public void setData5(String data5) {
		this.data5 = data5;
	}
}
