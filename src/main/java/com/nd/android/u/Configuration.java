package com.nd.android.u;

import java.io.File;

import android.os.Environment;

/**
 * 应用配置：服务地址、应用编号、广播动作、存储目录
 */
public class Configuration {

	/** OAP服务地址 */
	public static final String OUTOAPSERVICEURL = "http://oap.example/";
	/** 相册服务地址 */
	public static final String ALBUM_SERVICE_URL = "http://share.example/album/";
	/** 文件共享服务地址，登录IMS后由LBS下发的地址替换 */
	public static String SHARE_FILE_SERVICE_URL = "http://sfs.example/";
	/** 找回密码 */
	public static final String GETPASS_URL = "http://account.example/uaplogin/forget/phone";
	/** 官方网站 */
	public static final String OFFICIALWEBSITE_URL = "http://portal.example/";

	/** IMS登录前的LBS地址与端口 */
	public static final String LBS_URL = "lbs.example";
	public static final int LBS_PORT = 8000;

	/** 本应用在OAP的编号 */
	public static final int OAP_APPID = 30;
	/** 升级检测用的应用编号与产品标识 */
	public static final int MYAPPID = 101;
	public static final String MYPRODUCT = "oap";
	/** 暗恋应用编号 */
	public static final int SECRETLOVEAPPID = 102;
	/** 意见反馈的产品编号与名称 */
	public static final String SUGGESTPRODID = "1001";
	public static final String SUGGESTPRODNAME = "组织助手";
	public static final String FLURRYKEY = "flurry-key";

	/** 短信最大字数 */
	public static final int MESSAGELENG = 70;

	/** SD卡上的目录名 */
	public static final String PATH = "oap";
	public static final char separatorChar = File.separatorChar;
	public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ separatorChar + PATH + separatorChar + "download" + separatorChar;

	/** 广播动作 */
	public static final String ACTION_KEEPALIVE = "com.nd.android.u.oap.sass.ACTION_KEEPALIVE";
	public static final String MSGACTION = "com.nd.android.u.oap.sass.MSGACTION";
	public static final String SYSACTION = "com.nd.android.u.oap.sass.SYSACTION";
	public static final String APPACTION = "com.nd.android.u.oap.sass.APPACTION";
	public static final String HEADLINEACTION = "com.nd.android.u.oap.sass.HEADLINEACTION";

	public static String getAlbumServiceUrl() {
		return ALBUM_SERVICE_URL;
	}

	public static String getShareFileServiceUrl() {
		return SHARE_FILE_SERVICE_URL;
	}

	/** LBS下发的文件共享服务地址 */
	public static void setSFSLBS(String sfs) {
		if (sfs != null && !"".equals(sfs)) {
			SHARE_FILE_SERVICE_URL = sfs;
		}
	}
}
