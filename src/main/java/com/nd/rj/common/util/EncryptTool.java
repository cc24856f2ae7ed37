/*
 * MD5 of a string encoded in a caller-chosen charset, returned as uppercase hex built by
 * ComfunHelp.toHex.
 */
package com.nd.rj.common.util;

import java.security.MessageDigest;

/**
 * 加密工具
 */
public class EncryptTool
{
	/** 按指定字符集取字节后作MD5，大写十六进制；失败返回空串 */
	public static String getMD5str(String src, String charset)
	{
		try
		{
			return ComfunHelp.toHex(MessageDigest.getInstance("MD5").digest(src.getBytes(charset))).toUpperCase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
}
