/*
 * Holds one image's id, five URL variants and its pixel width and height as plain fields with
 * getters and setters. The URLs start as null and the numbers as 0, so a caller must check any URL
 * that was never set before using it.
 */
package com.nd.weibo.buss.type.NdType;

import com.nd.weibo.buss.type.BaseType;

/** Nd图片：各尺寸的地址和原图宽高 */
public class NdImage implements BaseType {
	private long id;
	/**
	 * imageUrl is kept apart from the four sized URLs, and nothing here fills one from another.
	 */
	private String imageUrl;
	private String smallImageUrl;
	private String middleImageUrl;
	private String largeImageUrl;
	private String originalImageUrl;
	private int width;
	private int height;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

	public String getMiddleImageUrl() {
		return middleImageUrl;
	}

	public void setMiddleImageUrl(String middleImageUrl) {
		this.middleImageUrl = middleImageUrl;
	}

	public String getLargeImageUrl() {
		return largeImageUrl;
	}

	public void setLargeImageUrl(String largeImageUrl) {
		this.largeImageUrl = largeImageUrl;
	}

	public String getOriginalImageUrl() {
		return originalImageUrl;
	}

	public void setOriginalImageUrl(String originalImageUrl) {
		this.originalImageUrl = originalImageUrl;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
