/*
 * Shared integer constants; no logic here.
 */
package com.nd.android.u.chat.app;

/**
 * 应用程序常量
 */
public class AppConstant {

    public static final int NOTE = 102;
    public static final int MONEY = 105;
    public static final int JXLAPPID = 100 ;
    
}
