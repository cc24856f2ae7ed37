/*
 * Mutable settings for the IMS module, seeded from Configuration and overwritten through setters
 * when the message service starts. Every field is static and unsynchronized plain shared state.
 * Settings should therefore be applied before IMS code reads them.
 */
package com.nd.android.u;

/**
 * IMS模块的配置，由消息服务启动时设置
 */
public class IMSConfiguration {

	private static String LBS_URL = Configuration.LBS_URL;
	private static int LBS_PORT = Configuration.LBS_PORT;
	private static String OAP_MULITDESC = "";
	private static String PACKAGENAME = "";
	private static String PATH = Configuration.PATH;
	/**
	 * This field is public and also has a setter; both routes change the same value.
	 */
	public static String ACTION_KEEPALIVE = Configuration.ACTION_KEEPALIVE;
	/** 接收通知和心跳广播的类 */
	public static Class<?> CLS;
	/** 是否处理好友状态改变信息 */
	public static boolean ISDEAL_FRIENDSTATUSCHANGE = false;
	/** 多点登录 */
	public static int USEMULTIPOINT = 1;

	public static String getLBS_URL() {
		return LBS_URL;
	}

	public static void setLBS_URL(String url) {
		LBS_URL = url;
	}

	public static int getLBS_PORT() {
		return LBS_PORT;
	}

	public static void setLBS_PORT(int port) {
		LBS_PORT = port;
	}

	/**
	 * Returns the value stored by setOAP_MULITDESC, which is an empty string until that setter is
	 * called.
	 */
	public static String getMulitdesc() {
		return OAP_MULITDESC;
	}

	public static void setOAP_MULITDESC(String desc) {
		OAP_MULITDESC = desc;
	}

	public static void setPACKAGENAME(String name) {
		PACKAGENAME = name;
	}

	public static String getPATH() {
		return PATH;
	}

	public static void setPATH(String path) {
		PATH = path;
	}

	public static void setACTION_KEEPALIVE(String action) {
		ACTION_KEEPALIVE = action;
	}

	public static Class<?> getCLS() {
		return CLS;
	}

	public static void setCLS(Class<?> cls) {
		CLS = cls;
	}

	public static void setISDEAL_FRIENDSTATUSCHANGE(boolean deal) {
		ISDEAL_FRIENDSTATUSCHANGE = deal;
	}
}
