/*
 * Static helpers for the login screens: MD5 through ComfunHelp, RSA encryption with a public key
 * given as hex numbers, and short toasts.
 */
package com.nd.rj.common.login;

import android.content.Context;
import android.widget.Toast;

import com.nd.rj.common.util.ComfunHelp;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * 登录模块的公用函数
 */
public class NdLoginComFun
{
	public static String Md5Digest(String src)
	{
		return ComfunHelp.Md5Digest(src);
	}

	/** 用十六进制给出的模和指数作RSA(PKCS1)加密，结果为十六进制 */
	public static String RSAEncrypt(String src, String modulus, String exponent)
	{
		try
		{
			// Both numbers are parsed in base 16; an invalid digit throws, and the method returns
			// "".
			RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16));
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 padding uses 11 bytes, so with a 1024-bit modulus the UTF-8 input can be at
			// most 128 - 11 = 117 bytes; longer input throws and the method returns "".
			return ComfunHelp.toHex(cipher.doFinal(src.getBytes("UTF-8")));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public static void ShowToast(Context ctx, int resId)
	{
		Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
	}

	public static void ShowToast(Context ctx, String msg)
	{
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
}
