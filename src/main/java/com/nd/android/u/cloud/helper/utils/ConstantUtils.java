/*
 * Integer codes that mark a phone entry as unknown, from a friend, or from the address book.
 */
package com.nd.android.u.cloud.helper.utils;

public class ConstantUtils {
	public static final int UNKNOW_PHONE=0;//未知
	public static final int FRIEND_PHONE=1;//朋友
	public static final int CONTACT_PHONE=2;//通讯录
	
}
