package com.nd.rj.common.login.entity;

import java.io.Serializable;

/**
 * 登录账户：帐号、密码(加密后)、票据及登录后的会话与身份
 */
public class UserInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String userName = "";
	private String userPass = "";
	private String userPassMd5 = "";
	private String userPassMixedMd5 = "";
	private String blowfish = "";
	private String ticket = "";
	private String sessionId = "";
	private long uapUid;
	private long oapUid;
	private int oapUnitId;
	private int is_phone;
	private boolean isSaveAccount = true;
	private boolean isAutoLogin;

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getUserPass()
	{
		return userPass;
	}

	public void setUserPass(String userPass)
	{
		this.userPass = userPass;
	}

	public String getUserPassMd5()
	{
		return userPassMd5;
	}

	public void setUserPassMd5(String userPassMd5)
	{
		this.userPassMd5 = userPassMd5;
	}

	public String getUserPassMixedMd5()
	{
		return userPassMixedMd5;
	}

	public void setUserPassMixedMd5(String userPassMixedMd5)
	{
		this.userPassMixedMd5 = userPassMixedMd5;
	}

	public String getBlowfish()
	{
		return blowfish;
	}

	public void setBlowfish(String blowfish)
	{
		this.blowfish = blowfish;
	}

	public String getTicket()
	{
		return ticket;
	}

	public void setTicket(String ticket)
	{
		this.ticket = ticket;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public long getUapUid()
	{
		return uapUid;
	}

	public void setUapUid(long uapUid)
	{
		this.uapUid = uapUid;
	}

	public long getOapUid()
	{
		return oapUid;
	}

	public void setOapUid(long oapUid)
	{
		this.oapUid = oapUid;
	}

	public int getOapUnitId()
	{
		return oapUnitId;
	}

	public void setOapUnitId(int oapUnitId)
	{
		this.oapUnitId = oapUnitId;
	}

	public int getIs_phone()
	{
		return is_phone;
	}

	public void setIs_phone(int is_phone)
	{
		this.is_phone = is_phone;
	}

	public boolean getIsSaveAccount()
	{
		return isSaveAccount;
	}

	public void setIsSaveAccount(boolean isSaveAccount)
	{
		this.isSaveAccount = isSaveAccount;
	}

	public boolean getIsAutoLogin()
	{
		return isAutoLogin;
	}

	public void setIsAutoLogin(boolean isAutoLogin)
	{
		this.isAutoLogin = isAutoLogin;
	}
}
