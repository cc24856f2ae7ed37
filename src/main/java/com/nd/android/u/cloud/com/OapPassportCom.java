/*
 * Performs logins through the inherited passport calls and packs the results into Passport beans.
 * A password login generates a new blowfish string and stores it on the passport before sending it
 * with the credentials. A ticket login reuses a blowfish string and ticket supplied by the caller.
 * The reply JSON is attached to the passport unparsed.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.Passport;
import com.nd.android.u.cloud.com.base.OapPassportSupportCom;
import com.nd.android.u.helper.BlowfishUtils;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class OapPassportCom extends OapPassportSupportCom {
	private static final String TAG = "OapPassportCom";
	
	/**
	 * 用户登录，并填充用户信息
	 * */
	public Passport doLogin(String account, String password, int unitid, long uid) throws HttpException, JSONException {
		Passport passport = new Passport(account, password);
		// The same string is kept on the passport and sent in the login request.
		String blowfish = BlowfishUtils.getBlowFishBylen(16, 64);
		passport.setBlowfish(blowfish);
		// This calls the inherited six-argument doLogin overload, not this method.
		passport.setLoginJson(doLogin(account, password, blowfish, -1, unitid, uid));
		
		return passport;
	}

	public String getUap_sid(String blowfish, String ticket, int unitid, long uid) throws HttpException, JSONException {
		String uap_sid = null;
		// Uses the same ticket login as doLoginByTicket, but keeps only the "uap_sid" field. Null
		// comes back when there is no reply.
		JSONObject loginJson = doLogin(blowfish, ticket, -1, unitid, uid);
		
		if(loginJson != null){
			uap_sid = JSONObjecthelper.getString(loginJson, "uap_sid");
		}

		return uap_sid;
	}
	
	
	/**
	 * 用户登录，并填充用户信息
	 * */
	public Passport doLoginByTicket(String blowfish, String ticket, int unitid, long uid) throws HttpException, JSONException {
		Passport passport = new Passport();
		passport.setBlowfish(blowfish);
		passport.setTicket(ticket);
		passport.setLoginJson(doLogin(blowfish, ticket, -1, unitid, uid));

		return passport;
	}
	/**
	 * Null input returns null without a request. The isadmin flag is updated only when the server
	 * replies; otherwise the user comes back unchanged.
	 */
	public BindUser QueryCurrentUserIsAdmin(BindUser bindUser) throws HttpException {
		if(bindUser == null){
			return null;
		}
		JSONObject json = doQueryCurrentUser();
		if(json != null){
			int isAdmin = JSONObjecthelper.getInt(json, "isadmin");
			bindUser.setIsadmin(isAdmin);
		}
		return bindUser;
	}

}
