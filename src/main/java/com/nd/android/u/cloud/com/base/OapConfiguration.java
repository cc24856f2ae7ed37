/*
 * Supplies the base OAP service URL, read from Configuration.OUTOAPSERVICEURL, that request
 * builders prefix to endpoint paths, plus avatar size names.
 */
package com.nd.android.u.cloud.com.base;

import com.nd.android.u.Configuration;

public class OapConfiguration {
	  /** 小头像  */
    public static final String IMAGE_SMALL = "small";
    /** 中头像  */
    public static final String IMAGE_MIDDLE = "middle";
    /** 大头像  */
    public static final String IMAGE_BIG = "big";
	
    public static String getOAPServiceUrl(){
    	return Configuration.OUTOAPSERVICEURL;
    }
}
