/*
 * Holds shared constants: an app id, a numeric site value and two string keys.
 */
package com.nd.android.u.cloud.helper;

public class ConstDefine {

    public static final String APPID = "";
    public static final int SITEFLAT = 419;


    public static final String KEYMYFLOWER = "KEYMYFLOWER";//我的鲜花

    public static final String KEYMYCOIN = "KEYMYCOIN";
}
