/*
 * Declares the client operations against the OAP service: login by password or ticket, session
 * checks, bound-user and unit lookups, profile and avatar edits, friend groups and tags, grade and
 * class lists, and sending and querying SMS, mail and IM messages. Each method returns its result
 * directly and reports failures through the checked exceptions it declares. OapRequestProcessImpl
 * implements every method by forwarding its arguments to a component from OapComFactory.
 */
package com.nd.android.u.cloud.oapprocess;

import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.MessageInfo;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.bean.OapGrade;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.Passport;
import com.nd.android.u.cloud.bean.SmsQueryDetailBean;
import com.nd.android.u.cloud.bean.SmsReplyBean;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface OapRequestProcess {

	/**
	 * In OapRequestProcessImpl this goes to the passport component's doLogin with unitid and uid
	 * unchanged.
	 */
	public abstract Passport sendDoLoginCodeByPawssWord(String username, String password, int unitid, long uid) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException;

	/**
	 * Same shape as the password login, but authenticates with a blowfish value and a ticket
	 * through doLoginByTicket.
	 */
	public abstract Passport sendDoLoginCodeByTicket(String blowfish, String ticket, int unitid, long uid) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException;

	public abstract ArrayList<BindUser> getBindUserList(int unitid) throws HttpAuthException, ResponseException, HttpServerException, HttpException,
			JSONException;

	/**
	 * Unit ids travel as one String; the Impl trims it and returns only the first unit, or null
	 * when none come back.
	 */
	public abstract OapUnit getUnitInfos(String unitids) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException;

	/**
	 * unitid is a String here although the other methods take it as int.
	 */
	public abstract void doChangeUser(String unitid, long uid) throws HttpAuthException, ResponseException, HttpServerException, JSONException, HttpException;

	/**
	 * The Impl hands the given BindUser to the passport component and returns whatever BindUser it
	 * gives back.
	 */
	public abstract BindUser queryCurrentUserIsAdmin(BindUser bindUser) throws HttpAuthException, ResponseException, HttpServerException, HttpException;

	public abstract BindUser getBindUserInfo(long uid) throws HttpAuthException, ResponseException, HttpServerException, HttpException;

	public abstract BindUser getUserInfoExt(long uid, BindUser bindUser) throws HttpAuthException, ResponseException, HttpServerException, HttpException,JSONException;

	/**
	 * The Impl forwards json untouched and returns the user component's boolean.
	 */
	public abstract boolean modifyUser(JSONObject json) throws  HttpAuthException, HttpServerException, HttpException;

	public abstract boolean delFriendGroup(int tagid) throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException;

	public abstract boolean modifyFriendGroup(int tagid, String tagname) throws JSONException, HttpAuthException, HttpServerException, HttpException;

	public abstract boolean addFriendGroup(String tagtitle) throws JSONException, HttpAuthException, HttpServerException, HttpException;

	public abstract BindUser getUserInfoupdate(BindUser bindUser) throws HttpAuthException, ResponseException, HttpServerException, HttpException;

	public abstract boolean memberAddGroup(String gid, long[] uids) throws JSONException, HttpAuthException, HttpServerException, HttpException;

	/**
	 * In the Impl the session id comes from the global system configuration, not from a parameter.
	 */
	public abstract boolean checkSession() throws JSONException, HttpAuthException, HttpServerException, HttpException;

	/**
	 * start and size are forwarded unchanged; results come back as a String-keyed map.
	 */
	public abstract HashMap<String, Object> search(String keyword, int unitid, int start, int size) throws HttpAuthException, ResponseException,
			HttpServerException, HttpException;

	public abstract boolean modifyImage(String f_40, String f_100) throws JSONException, HttpAuthException, HttpServerException, HttpException;

	/**
	 * Returns Object, so callers must cast according to the query value they passed.
	 */
	public abstract Object doUserBind(String authcode, int query) throws HttpAuthException, ResponseException, HttpServerException, JSONException, HttpException;

	public abstract boolean doUserBindApply(int unitid, int classid, String username, String mobilephone, String applydesc) throws JSONException,
			HttpAuthException, ResponseException, HttpServerException, HttpException;

	public abstract List<OapGrade> getClassGrades(int year) throws HttpAuthException, ResponseException, HttpServerException, HttpException;

	public abstract List<OapClass> getOapClasses(int unitid, int gradeid, int year) throws HttpAuthException, ResponseException, HttpServerException,
			HttpException;

	/**
	 * Sends smsbody to the receivers identified by receiver_type and receiver_ids and returns a
	 * String id; the query methods below take an smsid String.
	 */
	public abstract String getSmsid(int receiver_type, long[] receiver_ids, int receiver_admit, String smsbody) throws HttpAuthException,
			ResponseException, HttpServerException, HttpException, JSONException;

	public abstract MessageInfo getQuerysms(MessageInfo messageInfo, String smsid) throws HttpAuthException, ResponseException, HttpServerException,
			HttpException, JSONException;

	/**
	 * The Impl names these pageno and pagesize and forwards them unchanged.
	 */
	public abstract List<SmsQueryDetailBean> getQuerysmsdetail(String smsid, int start, int size) throws HttpAuthException, ResponseException,
			HttpServerException, HttpException, JSONException;

	public abstract List<SmsReplyBean> getQuerysmsreplys(String smsid) throws HttpAuthException, ResponseException, HttpServerException, HttpException,JSONException;

	public abstract SmsReplyBean getQueryreplysms(SmsReplyBean sbean, String replyid) throws HttpAuthException, ResponseException, HttpServerException,
			HttpException, JSONException;

	/**
	 * In the Impl the result is true whenever the send call returns without throwing.
	 */
	boolean sendemail(int receiver_type, long[] receiver_ids, int receiver_admit, String mailtitle, String mailbody) throws HttpAuthException,
			ResponseException, HttpServerException, HttpException, JSONException;

	boolean sendim(int receiver_type, long[] receiver_ids, int receiver_admit, int type, String msgbody) throws HttpAuthException,
			ResponseException, HttpServerException, HttpException, JSONException;

	/**
	 * Declares only HttpException, unlike the other methods.
	 */
	OapApp getAppByAppid(int app_id, String language) throws HttpException;

	/**
	 * Variant of addFriendGroup that returns an int code instead of a boolean.
	 */
	int addFriendGroupreturncode(String tagtitle) throws JSONException, HttpAuthException, HttpServerException, HttpException;

}
