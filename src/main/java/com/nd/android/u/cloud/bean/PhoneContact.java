/*
 * Stores a pinyin name and derives its upper-cased first letter once, in the constructor.
 */
package com.nd.android.u.cloud.bean;

/**
 * 手机联系人；只有拼音名时即为分组标题（如 "A"、"#"）
 */
public class PhoneContact {
	private String contactPinYinName;
	private String firstPinyin;
	/**
	 * Defaults to 0 until setPosition is called.
	 */
	private int position;

	public PhoneContact(String contactPinYinName) {
		this.contactPinYinName = contactPinYinName;
		// For example, "zhang" gives "Z". An empty string throws StringIndexOutOfBoundsException,
		// and null throws NullPointerException.
		this.firstPinyin = contactPinYinName.substring(0, 1).toUpperCase();
	}
	public String getContactPinYinName() {
		return contactPinYinName;
	}
	public String getFirstPinyin() {
		return firstPinyin;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
}
