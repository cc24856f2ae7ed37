/*
 * Hands out the communication objects that call the server APIs for classes, units, users, groups,
 * discussions, tags, images, sending and other features. Only the eagerly created singleton
 * exists, but nothing is cached: every getter constructs a new object on each call. Callers such
 * as OapClassManager therefore get a fresh object on every request or retry.
 */
package com.nd.android.u.cloud.manager;

import com.nd.android.u.cloud.com.HomeInterviewCom;
import com.nd.android.u.cloud.com.OapAppCom;
import com.nd.android.u.cloud.com.OapClassCom;
import com.nd.android.u.cloud.com.OapDepartCom;
import com.nd.android.u.cloud.com.OapDiscussionCom;
import com.nd.android.u.cloud.com.OapFriendGroupCom;
import com.nd.android.u.cloud.com.OapGroupCom;
import com.nd.android.u.cloud.com.OapOrganizationCom;
import com.nd.android.u.cloud.com.OapPassportCom;
import com.nd.android.u.cloud.com.OapUnitCom;
import com.nd.android.u.cloud.com.OapUserCom;
import com.nd.android.u.cloud.com.TagCom;
import com.nd.android.u.cloud.com.WeiBoCom;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.com.base.OapSendSupportCom;

public class OapComFactory
{
	private static OapComFactory instance=new OapComFactory();
	/**
	 * The private constructor keeps the eager static instance the only factory.
	 */
	private OapComFactory(){}
	
	public static OapComFactory getInstance()
	{
		return instance;
	}
	
	public OapClassCom getOapClassCom()
	{
		// A new object is built on each call, so OapClassManager creates one per retry and per
		// class.
		return new OapClassCom();
	}
	
	public OapImageSupportCom getOapImageSupportCom()
	{
		return new OapImageSupportCom();
	}
	
	public OapAppCom getOapAppCom()
	{
		return new OapAppCom();
	}
	
	public OapDepartCom getOapDepartCom()
	{
		return new OapDepartCom();
	}
	
	public OapFriendGroupCom getOapFriendGroupcom()
	{
		return new OapFriendGroupCom();
	}
	
	public OapOrganizationCom getOapOrganizationCom()
	{
		return new OapOrganizationCom();
	}
	
	public OapPassportCom getOapPassportCom()
	{
		return new OapPassportCom();
	}
	
	public OapUnitCom getOapUnitCom()
	{
		return new OapUnitCom();
	}
	
	public OapUserCom getOapUserCom()
	{
		return new OapUserCom();
	}
	
	public OapGroupCom getOapGroupCom(){
		return new OapGroupCom();
	}
	
	public OapSendSupportCom getOapSendCom()
	{
		return new OapSendSupportCom();
	}
	
	public TagCom getTagCom()
	{
		return new TagCom();
	}
	
	public HomeInterviewCom getHomeInterviewCom(){
		return new HomeInterviewCom();
	}
	
	public OapDiscussionCom getOapDiscussionCom(){
		return new OapDiscussionCom();
	}
	
	public WeiBoCom getWeiBoCom()
	{
		return new WeiBoCom();
	}
}
