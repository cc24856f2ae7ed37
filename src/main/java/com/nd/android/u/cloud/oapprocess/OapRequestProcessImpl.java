/*
 * Implements OapRequestProcess as one shared object whose methods forward their arguments to a
 * component fetched from OapComFactory.getInstance() and return that component's result, plus a
 * few extra lookups not on the interface. Several methods run CommUtil.checkSid() before
 * forwarding; the others go straight to the component. Only checkSession uses the passport
 * component captured when the object is built, while every other method asks the factory again on
 * each call. Nothing is caught here, so failures reach the caller as the declared exceptions.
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
import com.nd.android.u.cloud.com.OapPassportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OapRequestProcessImpl implements OapRequestProcess {

	/**
	 * Created eagerly when the class loads, which also runs the oapPassportCom initializer and so
	 * touches OapComFactory at that moment.
	 */
	private static OapRequestProcessImpl instance = new OapRequestProcessImpl();
	/**
	 * Captured once per instance and read only by checkSession; the other passport calls fetch the
	 * component from the factory each time.
	 */
	private OapPassportCom oapPassportCom = OapComFactory.getInstance().getOapPassportCom();
	private final static String TAG = "OapLoginProcessImpl";

	/**
	 * Private so the shared object is obtained through getInstance.
	 */
	private OapRequestProcessImpl() {

	}

	/**
	 * Returns the shared object, constructing one only if the static field is still null.
	 */
	public static OapRequestProcessImpl getInstance() {
		if (instance == null) {
			instance = new OapRequestProcessImpl();
		}

		return instance;
	}

	public Passport sendDoLoginCodeByPawssWord(String username, String password, int unitid, long uid) throws HttpAuthException, ResponseException,
			HttpServerException, HttpException, JSONException {
		return OapComFactory.getInstance().getOapPassportCom().doLogin(username, password, unitid, uid);
	}

	public Passport sendDoLoginCodeByTicket(String blowfish, String ticket, int unitid, long uid) throws HttpAuthException, ResponseException, HttpServerException, HttpException,
			JSONException {
		return OapComFactory.getInstance().getOapPassportCom().doLoginByTicket(blowfish, ticket, unitid, uid);
	}
	
	/**
	 * 根据ticket,blowfish获得UAP_SID
	 */
	public String getUap_sid(String blowfish, String ticket, int unitid, long uid) throws HttpAuthException, ResponseException, HttpServerException, HttpException,
			JSONException {
		// Not declared in OapRequestProcess, so callers need the concrete type; arguments reach
		// the passport component unchanged and its String result is returned.
		return OapComFactory.getInstance().getOapPassportCom().getUap_sid(blowfish, ticket, unitid, uid);
	}

	/**
	 * 获取绑定用户
	 */
	public ArrayList<BindUser> getBindUserList(int unitid) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {
		// CommUtil.checkSid runs first; if it throws, the lookup is never sent.
		CommUtil.checkSid();
		return OapComFactory.getInstance().getOapUserCom().getBindUserList(unitid);
	}
	
	/**
	 * 通过绑定用户列表获取单位名称
	 */
	public String getUnitNameByBindUserList(int unitid) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {
		
		// Unlike getBindUserList, this goes to the user component without the checkSid step.
		return OapComFactory.getInstance().getOapUserCom().getUnitNameByBindUserList(unitid);
	}

	/**
	 * 获取UNIT信息，只返回列表中的第一个
	 */
	public OapUnit getUnitInfos(String unitids) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {
		// trim strips only leading and trailing whitespace, so " 12 " is sent as "12"; a null
		// unitids throws NullPointerException before any request.
		List<OapUnit> oapUnitList = OapComFactory.getInstance().getOapUnitCom().getUnitInfos(unitids.trim());
		// A null or empty list yields null, so callers must check the result.
		return (oapUnitList!=null && oapUnitList.size()>0)?oapUnitList.get(0):null;
	}

	/**
	 * 切换用户
	 */
	public void doChangeUser(String unitid, long uid) throws HttpAuthException, ResponseException, HttpServerException, JSONException, HttpException {
		OapComFactory.getInstance().getOapPassportCom().doChangeUser(unitid, uid);
	}

	public BindUser queryCurrentUserIsAdmin(BindUser currentBindUser) throws HttpAuthException, ResponseException, HttpServerException, HttpException {
		return OapComFactory.getInstance().getOapPassportCom().QueryCurrentUserIsAdmin(currentBindUser);
	}

	/**
	 * Forwarded without checkSid, unlike getUserInfoExt.
	 */
	public BindUser getBindUserInfo(long selectUid) throws HttpAuthException, ResponseException, HttpServerException, HttpException {
		return OapComFactory.getInstance().getOapUserCom().getBindUserInfo(selectUid);
	}

	/**
	 * 通过用户ID获得用户全部信息
	 */
	public BindUser getUserInfoExt(long uid, BindUser bindUser) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {
		// Runs checkSid, then forwards uid and bindUser together to the user component.
		CommUtil.checkSid();
		return OapComFactory.getInstance().getOapUserCom().getUserInfoExt(uid, bindUser);
	}

	/**
	 * 修改用户资料
	 */
	public boolean modifyUser(JSONObject json) throws  HttpAuthException, HttpServerException, HttpException {
		// json is handed over as given after checkSid; the user component's boolean is returned.
		CommUtil.checkSid();
		return OapComFactory.getInstance().getOapUserCom().modifyUser(json);
	}

	/**
	 * 删除分组
	 */
	public boolean delFriendGroup(int tagid) throws JSONException, HttpException {
		// Declares only JSONException and HttpException, fewer than the interface, so callers
		// holding the concrete type can catch just those.
		CommUtil.checkSid();
		return OapComFactory.getInstance().getOapFriendGroupcom().delFriendGroup(tagid);
	}

	/**
	 * 修改分组名称
	 */
	public boolean modifyFriendGroup(int tagid, String tagname) throws JSONException, HttpException {
		CommUtil.checkSid();
		return OapComFactory.getInstance().getOapFriendGroupcom().modifyFriendGroup(tagid, tagname);
	}

	/**
	 * 添加分组
	 */
	public boolean addFriendGroup(String tagtitle) throws JSONException, HttpAuthException, HttpServerException, HttpException {
		// Skips checkSid and returns only a boolean; addFriendGroupreturncode below runs checkSid
		// and returns the numeric code.
		return OapComFactory.getInstance().getOapFriendGroupcom().addFriendGroup(tagtitle);
	}
	/**
	 * 添加分组并返回错误码
	 */
	public int addFriendGroupreturncode(String tagtitle) throws JSONException, HttpException {
		CommUtil.checkSid();
		return OapComFactory.getInstance().getOapFriendGroupcom().addFriendGroupreturncode(tagtitle);
	}

	public BindUser getUserInfoupdate(BindUser bindUser) throws HttpAuthException, ResponseException, HttpServerException, HttpException {
		return OapComFactory.getInstance().getOapUserCom().getUserInfoupdate(bindUser);
	}

	/**
	 * 发送UAP_SID进行校验
	 */
	public boolean checkSession() throws JSONException, HttpAuthException, HttpServerException, HttpException {
		// Sent when no system configuration is loaded, so doCheck never receives null from this
		// method.
		String uap_sid = "";
		if (GlobalVariable.getInstance().getSysconfiguration() != null) {
			uap_sid = GlobalVariable.getInstance().getSysconfiguration().getSessionId();
		}
		// Uses the captured oapPassportCom field rather than a fresh factory lookup; doCheck's
		// boolean is returned as is.
		return oapPassportCom.doCheck(uap_sid);
	}

	public HashMap<String, Object> search(String keyword, int unitid, int start, int size) throws HttpAuthException, ResponseException, HttpServerException,
			HttpException {
		// keyword, unitid, start and size are forwarded without checks; the map is built by the
		// unit component.
		return OapComFactory.getInstance().getOapUnitCom().search(keyword, unitid, start, size);
	}
	
	/**
	 * 查询单位
	 */
	public List<OapUnit> searchDetail(int unitid) throws HttpAuthException, ResponseException, HttpServerException, HttpException{
		// Not on the interface; returns the unit component's list for one unitid.
		return OapComFactory.getInstance().getOapUnitCom().searchDetail(unitid);
		
	}

	public boolean modifyImage(String f_40, String f_100) throws JSONException, HttpAuthException, HttpServerException, HttpException {
		// Runs checkSid, then forwards f_40 and f_100 in that order.
		CommUtil.checkSid();
		return OapComFactory.getInstance().getOapImageSupportCom().modifyImage(f_40, f_100);
	}

	public Object doUserBind(String authcode, int query) throws HttpAuthException, ResponseException, HttpServerException, JSONException, HttpException {
		// The Object returned depends on the organization component's handling of query.
		return OapComFactory.getInstance().getOapOrganizationCom().doUserBind(authcode, query);
	}

	/**
	 * 绑定用户申请提交
	 */
	public boolean doUserBindApply(int unitid, int classid, String username, String mobilephone, String applydesc) throws JSONException, HttpAuthException,
			ResponseException, HttpServerException, HttpException {
		return OapComFactory.getInstance().getOapOrganizationCom().doUserBindApply(unitid, classid, username, mobilephone, applydesc);
	}
	/**
	 * 查询年级列表
	 */
	public List<OapGrade> getClassGrades(int year) throws HttpAuthException, ResponseException, HttpServerException, HttpException {
		return OapComFactory.getInstance().getOapClassCom().getClassGrades(year);
	}

	/**
	 * 查询当前年级下面的班级列表
	 */
	public List<OapClass> getOapClasses(int unitid, int gradeid, int year) throws HttpAuthException, ResponseException, HttpServerException,
			HttpException {
		// All three ints are forwarded with no checkSid step.
		return OapComFactory.getInstance().getOapClassCom().getOapClasses(unitid, gradeid, year);
	}

	/**
	 * 发送消息
	 */
	public String getSmsid(int receiver_type, long[] receiver_ids, int receiver_admit, String smsbody) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {
		// Takes numeric receiver ids; sendsms below is the overload for String ids.
		return OapComFactory.getInstance().getOapSendCom().getSmsid(receiver_type, receiver_ids, receiver_admit, smsbody);
	}
	public String sendsms(int receiver_type, String[] receiver_ids, int receiver_admit, String smsbody) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {
		// Not on the interface; it calls the send component's getSmsid with String receiver ids
		// and returns the same kind of id.
		return OapComFactory.getInstance().getOapSendCom().getSmsid(receiver_type, receiver_ids, receiver_admit, smsbody);
	}
	
	
	
	/**
	 * 查询消息_根据SMSID
	 */
	public MessageInfo getQuerysms(MessageInfo querysmssearch, String smsid) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {
		// querysmssearch and smsid both go to the send component, and the MessageInfo it returns
		// is passed back.
		return OapComFactory.getInstance().getOapSendCom().getQuerysms(querysmssearch, smsid);
	}

	/**
	 * 查询明细
	 */
	public List<SmsQueryDetailBean> getQuerysmsdetail(String smsid, int pageno, int pagesize) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {
		// pageno and pagesize occupy the interface's start and size slots and are forwarded
		// unchanged.
		return OapComFactory.getInstance().getOapSendCom().getQuerysmsdetail(smsid, pageno, pagesize);
	}
	
	/**
	 * 通过消息ID查询所有回复消息列表
	 */
	public List<SmsReplyBean> getQuerysmsreplys(String smsid) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {
		return OapComFactory.getInstance().getOapSendCom().getQuerysmsreplys(smsid);
	}
	
	/**
	 * 通过发送回复ID查询回复内容
	 */
	public SmsReplyBean getQueryreplysms(SmsReplyBean sbean, String replyid) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {
		// sbean and replyid are forwarded together; the returned SmsReplyBean comes from the send
		// component.
		return OapComFactory.getInstance().getOapSendCom().getQueryreplysms(sbean, replyid);
	}
	
	@Override
	public boolean sendemail(int receiver_type,long[] receiver_ids,int receiver_admit,String mailtitle,String mailbody) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException{
		boolean result = true;
		// Any return value of this call is not read; result stays true unless an exception escapes
		// first.
		OapComFactory.getInstance().getOapSendCom().sendemail(receiver_type, receiver_ids, receiver_admit, mailtitle, mailbody);
		return result;
	}
	
	@Override
	public boolean sendim(int receiver_type,long[] receiver_ids,int receiver_admit,int type,String msgbody) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException{
		boolean result = true;
		// As in sendemail, true only means the call returned without throwing.
		OapComFactory.getInstance().getOapSendCom().sendim(receiver_type, receiver_ids, receiver_admit, type, msgbody);
		return result;
	}
	/**
	 * 成员加入TAG
	 */
	public boolean memberAddGroup(String gid, long[] uids) throws JSONException, HttpAuthException, HttpServerException, HttpException {
		// gid is a String here, while memberremove takes a long tag_id; both go to the group
		// component.
		return OapComFactory.getInstance().getOapGroupCom().memberAddGroup(gid, uids);
	}
	
	/**
	 * 成员删除TAG
	 */
	public boolean memberremove(long tag_id, long uid) throws JSONException, HttpAuthException, HttpServerException, HttpException {
		// Not on the interface; removes one uid from one tag per call.
		return OapComFactory.getInstance().getOapGroupCom().memberremove(tag_id, uid);
	}
	
	public OapApp getAppByAppid(int app_id, String language) throws HttpException{
		// app_id and language are forwarded to the app component's getOapApp.
		return OapComFactory.getInstance().getOapAppCom().getOapApp(app_id, language);
	}

	
}
