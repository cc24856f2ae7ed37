/*
 * Drives joining an organisation over HTTP. getVerificationCode asks the server for a code.
 * verifyCheck or verifyIDCard then checks identity and appends one unit from the reply to the
 * output bean's unit list. loginAndJoin or regAndJoin sends the input bean's unit list as indexed
 * form fields and, on success, stores the returned login data in the login singletons. A reply
 * whose code is not 200 becomes a ComException carrying the server's message; most network and
 * JSON errors are only printed and make the method return false. changeUserIden and applyService
 * are separate single calls.
 */
package com.nd.android.u.cloud.com;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.bean.OapAddOrgParamsIn;
import com.nd.android.u.cloud.bean.OapAddOrgParamsOut;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpCom;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.Response;
import com.nd.android.u.http.ResponseException;
import com.nd.android.u.oap.sass.R;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.NdLoginComFun;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapAddOrgCom
{
	/**
	 * Only gates the error log in loginAndJoin.
	 */
	private static final boolean DEBUG = true;

	/**
	 * Expected value of the reply's code field; applyService compares it with the HTTP status
	 * instead.
	 */
	public static final int CODE_SUCCESS = 200;
	public static final String RET_CODE = "code";
	public static final String RET_MSG = "msg";

	public static final String joinverify = "join/verify";
	public static final String verifycheck = "join/verifycheck";
	public static final String verifyidcard = "join/verifyidcard";
	public static final String regjoin = "register/regjoin";
	public static final String loginjoin = "register/loginjoin";
	public static final String servicesim = "unit/servicesim";
	/**
	 * Prefix joined with the endpoint path constants for the verify and join calls; applyService
	 * uses Configuration.OUTOAPSERVICEURL instead.
	 */
	private static String BaseURL = "http://service.example/";
	/**
	 * Per-instance JSON client used by the three verify calls and applyService; the two join calls
	 * post through HttpRequest instead.
	 */
	protected HttpCom moapApi = new HttpCom();

	/**
	 * 加入校友团发送验证码
	 * 
	 * @param 姓名
	 * @param 手机
	 *            /邮箱 至少必填其中之一
	 * @throws ComException
	 */
	public boolean getVerificationCode(OapAddOrgParamsIn params) throws ComException {
		boolean bret = false;
		JSONObject request = new JSONObject();
		try {
			request.put("name", params.getName());
			// Empty mobile or email keys are left out of the body rather than sent blank, while
			// name is always sent.
			if (!TextUtils.isEmpty(params.getMobile())) {
				request.put("mobile", params.getMobile());
			}
			if (!TextUtils.isEmpty(params.getEmail())) {
				request.put("email", params.getEmail());
			}

			JSONObject json = moapApi.post((BaseURL + joinverify), request).asJSONObject();
			// A null body returns false with no exception. Transport and JSON errors are printed
			// and also give false.
			if (json != null) {
				int retcode = json.getInt(RET_CODE);
				if (retcode != CODE_SUCCESS) {
					throw new ComException(retcode, json.getString(RET_MSG));
				}
				else {
					bret = true;
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (HttpAuthException e) {
			e.printStackTrace();
		}
		catch (ResponseException e) {
			e.printStackTrace();
		}
		catch (HttpServerException e) {
			e.printStackTrace();
		}
		catch (HttpException e) {
			e.printStackTrace();
		}

		return bret;
	}

	/**
	 * 用户加入机构，校验验证码
	 * 
	 * @param 用户名
	 * @param 邮箱
	 * @param 电话
	 * @param 验证码
	 * @param 用户标识
	 * @param 用户信息
	 * @return
	 * @throws ComException
	 */
	public boolean verifyCheck(OapAddOrgParamsIn paramsIn, OapAddOrgParamsOut paramsOut) throws ComException {
		boolean bret = false;
		JSONObject request = new JSONObject();
		try {
			request.put("name", paramsIn.getName());
			
			if (!TextUtils.isEmpty(paramsIn.getMobile())) {
				request.put("mobile", paramsIn.getMobile());
			}
			
			if (!TextUtils.isEmpty(paramsIn.getEmail())) {
				request.put("email", paramsIn.getEmail());
			}
			// The verification code and usersflag are always sent, even when empty.
			request.put("verifycode", paramsIn.getVerifyCode());
			request.put("usersflag", paramsIn.getFlag());

			JSONObject json = moapApi.post((BaseURL + verifycheck), request).asJSONObject();
			if (json != null) {
				int retcode = json.getInt(RET_CODE);
				if (retcode != CODE_SUCCESS) {
					throw new ComException(retcode, json.getString(RET_MSG));
				}
				else {
					bret = true;
					// bret is set before parsing, and searchFRFromJson catches its own JSON
					// errors, so a malformed users array still returns true with nothing added.
					searchFRFromJson(json, paramsOut);
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (HttpAuthException e) {
			e.printStackTrace();
		}
		catch (ResponseException e) {
			e.printStackTrace();
		}
		catch (HttpServerException e) {
			e.printStackTrace();
		}
		catch (HttpException e) {
			e.printStackTrace();
		}

		return bret;
	}
	/**
	 * Parses the reply's users array into units and appends just one of them to paramsOut's list.
	 * For example, users [{unit_id 5,...},{unit_id 7,...}] adds unit 5. If there is no users key
	 * or the array is empty, nothing is added. If any entry lacks unit_id, unitname or uid, the
	 * exception leaves the loop and nothing is added either.
	 */
	private void searchFRFromJson(JSONObject json, OapAddOrgParamsOut paramsOut)
	{
		try {
			if(json.has("users")){
				JSONArray jsonarray = json.getJSONArray("users");
				ArrayList<OapUnit> unitlist = new ArrayList<OapUnit>();
				boolean findFR = false;
				int frIndex = -1;
				for (int i = 0; i < jsonarray.length(); i++){
					JSONObject unitobj = jsonarray.getJSONObject(i);
					OapUnit unit = new OapUnit();
					unit.setUnitid(unitobj.getInt("unit_id"));
					unit.setUnitname(unitobj.getString("unitname"));
					unit.setUid(unitobj.getInt("uid"));
					unitlist.add(unit);
				}
				
				OapUnit choise = null;
				if(findFR){
					choise = unitlist.get(frIndex);
				}else if(unitlist.size()>0){
					choise = unitlist.get(0);
				}
				
				if(choise!=null){
					paramsOut.getUnitlist().add(choise);
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 身份证验证
	 * @param paramsIn
	 * @param paramsOut
	 * @return
	 * @throws ComException
	 */
	public boolean verifyIDCard(OapAddOrgParamsIn paramsIn, OapAddOrgParamsOut paramsOut) throws ComException {
		boolean bret = false;
		JSONObject request = new JSONObject();
		try {
			// Sends the ID card number in place of a verification code, together with name and
			// usersflag.
			if (!TextUtils.isEmpty(paramsIn.getMobile())) {
				request.put("mobile", paramsIn.getMobile());
			}
			
			if (!TextUtils.isEmpty(paramsIn.getEmail())) {
				request.put("email", paramsIn.getEmail());
			}
			request.put("name", paramsIn.getName());
			request.put("idcard", paramsIn.getIdcard());
			request.put("usersflag", paramsIn.getFlag());

			JSONObject json = moapApi.post((BaseURL + verifyidcard), request).asJSONObject();
			if (json != null) {
				int retcode = json.getInt(RET_CODE);
				if (retcode != CODE_SUCCESS) {
					throw new ComException(retcode, json.getString(RET_MSG));
				}
				else {
					bret = true;
					searchFRFromJson(json, paramsOut);
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (HttpAuthException e) {
			e.printStackTrace();
		}
		catch (ResponseException e) {
			e.printStackTrace();
		}
		catch (HttpServerException e) {
			e.printStackTrace();
		}
		catch (HttpException e) {
			e.printStackTrace();
		}

		return bret;
	}

	/**
	 * 外校老师加入学校（已有帐号）
	 * 
	 * @param 姓名
	 * @param 帐号
	 * @param 密码
	 * @param 手机
	 * @param 邮箱
	 * @param 验证码
	 * @param 用户信息
	 * @return
	 * @throws ComException
	 */
	public boolean loginAndJoin(Context ctx, OapAddOrgParamsIn params, StringBuilder msFirstLogin) throws ComException
	{
		boolean bret = false;
		try {
			// Sent as a UTF-8 form body rather than JSON, so nested user entries are flattened
			// into bracketed keys.
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("name", params.getName()));
			pairs.add(new BasicNameValuePair("account", params.getAccount()));
			pairs.add(new BasicNameValuePair("password", params.getPassword()));
			
			if (!TextUtils.isEmpty(params.getMobile())) {
				pairs.add(new BasicNameValuePair("mobile", params.getMobile()));
			}
			
			if (!TextUtils.isEmpty(params.getEmail())) {
				pairs.add(new BasicNameValuePair("email", params.getEmail()));
			}
			
			if (!TextUtils.isEmpty(params.getIdcard())) {
				pairs.add(new BasicNameValuePair("idcard", params.getIdcard()));
			}
			
			pairs.add(new BasicNameValuePair("verifycode", params.getVerifyCode()));
			
			// Each unit adds four fields. Two units give users[0][unit_id], users[0][uid],
			// users[0][unitname] and users[0][username], then the same four for users[1]. username
			// repeats the params name every time.
			if(params.unitlist!=null && params.unitlist.size()>0){
				for(int i=0;i<params.unitlist.size();i++){
					pairs.add(new BasicNameValuePair("users["+i+"][unit_id]", String.valueOf(params.unitlist.get(i).getUnitid())));
					pairs.add(new BasicNameValuePair("users["+i+"][uid]", String.valueOf(params.unitlist.get(i).getUid())));
					pairs.add(new BasicNameValuePair("users["+i+"][unitname]", params.unitlist.get(i).getUnitname()));
					pairs.add(new BasicNameValuePair("users["+i+"][username]", params.getName()));
				}
			}
			
			StringBuilder receive = new StringBuilder();
			// A non-200 HTTP status skips parsing and returns false without throwing; only a 200
			// reply whose body code is not 200 raises ComException.
			if (200 == HttpRequest.getInstance(ctx).doPost((BaseURL + loginjoin), new UrlEncodedFormEntity(pairs, "UTF-8"), receive)) {
				JSONObject json = new JSONObject(receive.toString());
				int retcode = json.getInt(RET_CODE);
				if (retcode != CODE_SUCCESS)
				{
					if(DEBUG){
						Log.e("OapAddOrgCom", "loginAndJoin err : "+json.toString());
					}
					
					throw new ComException(retcode, json.getString(RET_MSG));
				}
				else
				{
					bret = true;
					// These steps run only after a successful code. The new UserInfo is stored in
					// LoginPro and the global configuration, then WeiBoModuler.loginSid gets
					// msFirstLogin, followed by LoginManager and the platform callback, in this
					// order.
					UserInfo user = createUserInfo(json.getJSONObject("logininfo"), params);
					LoginPro.getInstance(ctx).setUserInfo(user);
					GlobalVariable.getInstance().setSysconfiguration(user);
					WeiBoModuler.loginSid(msFirstLogin);
					LoginManager.onLoginProcess(user);
					CallPlatformIImpl.getInstance().getupdateAndlogin();
					
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return bret;
	}

	/**
	 * 外校老师加入学校（注册帐号）
	 * 
	 * @param 姓名
	 * @param 帐号
	 * @param 密码
	 * @param 手机
	 * @param 邮箱
	 * @param 验证码
	 * @param 用户信息
	 * @return
	 * @throws ComException
	 */
	public boolean regAndJoin(Context ctx, OapAddOrgParamsIn params) throws ComException
	{
		boolean bret = false;
		try {
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("name", params.getName()));
			pairs.add(new BasicNameValuePair("account", params.getAccount()));
			pairs.add(new BasicNameValuePair("password", params.getPassword()));
			
			if (!TextUtils.isEmpty(params.getMobile())) {
				pairs.add(new BasicNameValuePair("mobile", params.getMobile()));
			}
			
			if (!TextUtils.isEmpty(params.getEmail())) {
				pairs.add(new BasicNameValuePair("email", params.getEmail()));
			}
			
			if (!TextUtils.isEmpty(params.getIdcard())) {
				pairs.add(new BasicNameValuePair("idcard", params.getIdcard()));
			}
			
			// Both codes are optional here, whereas loginAndJoin always sends verifycode; only
			// this method sends verifycodeforjoin.
			if(!TextUtils.isEmpty(params.getVerifyCode())){
				pairs.add(new BasicNameValuePair("verifycode", params.getVerifyCode()));
			}
			
			if(!TextUtils.isEmpty(params.getVerifyCodeforjoin())){
				pairs.add(new BasicNameValuePair("verifycodeforjoin", params.getVerifyCodeforjoin()));
			}
			
			if(params.unitlist!=null && params.unitlist.size()>0){
				for(int i=0;i<params.unitlist.size();i++){
					pairs.add(new BasicNameValuePair("users["+i+"][unit_id]", String.valueOf(params.unitlist.get(i).getUnitid())));
					pairs.add(new BasicNameValuePair("users["+i+"][uid]", String.valueOf(params.unitlist.get(i).getUid())));
					pairs.add(new BasicNameValuePair("users["+i+"][unitname]", params.unitlist.get(i).getUnitname()));
					pairs.add(new BasicNameValuePair("users["+i+"][username]", params.getName()));
				}
			}

			StringBuilder receive = new StringBuilder();
			if (200 == HttpRequest.getInstance(ctx).doPost((BaseURL + regjoin), new UrlEncodedFormEntity(pairs, "UTF-8"), receive)) {
				JSONObject json = new JSONObject(receive.toString());
				int retcode = json.getInt(RET_CODE);
				if (retcode != CODE_SUCCESS)
					throw new ComException(retcode, json.getString(RET_MSG));
				else
				{
					bret = true;
					UserInfo user = createUserInfo(json.getJSONObject("logininfo"), params);
					LoginPro.getInstance(ctx).setUserInfo(user);
					GlobalVariable.getInstance().setSysconfiguration(user);
					// Same post-login sequence as loginAndJoin, except that loginSid gets null
					// instead of a caller buffer.
					WeiBoModuler.loginSid(null);
					LoginManager.onLoginProcess(user);
					CallPlatformIImpl.getInstance().getupdateAndlogin();
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return bret;
	}
	
	/**
	 * 切换用户
	 * @param unit
	 * @return
	 */
	public boolean changeUserIden(OapUnit unit){
		boolean bret = false;
		try {
			// Returns true only when the passport call finishes without one of the caught
			// exceptions; any of them is printed and gives false.
			OapComFactory.getInstance().getOapPassportCom().doChangeUser(String.valueOf(unit.getUnitid()), unit.getUid());
			bret = true;
		}
		catch (HttpAuthException e) {
			e.printStackTrace();
		}
		catch (ResponseException e) {
			e.printStackTrace();
		}
		catch (HttpServerException e) {
			e.printStackTrace();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (HttpException e) {
			e.printStackTrace();
		}
		
		return bret;
	}
	
	/**
	 * Builds the saved login record from the reply's logininfo object plus the caller's account
	 * and password. A missing key stops filling at that point, yet the partly filled UserInfo is
	 * still returned. The account, password fields, flags and is_phone are set only after all four
	 * server values have been read.
	 */
	public UserInfo createUserInfo(JSONObject json, OapAddOrgParamsIn params)
	{
		UserInfo user = new UserInfo();
		try {
			user.setSessionId(json.getString("sid"));
			user.setOapUid(json.getLong("oap_uid"));
			user.setOapUnitId(json.getInt("unit_id"));
			user.setUapUid(json.getLong("uap_uid"));
			user.setUserName(params.getAccount());
			// 密码用RSA公钥（模数、指数）加密后保存
			user.setUserPass(NdLoginComFun.RSAEncrypt(params.getPassword(),
					"ECBC644F598318E42CA7ED92497BFB8019D4C166B62A60D0E83E73321FC6CE8596421F981545CAF93EE8231CA4D544BEBF0A6AEA3F9305A6ED675C96A4CA87A9",
					"10001"));
			// Both an encrypted form and an MD5 digest of the password are kept. is_phone below is
			// 1 when a mobile was given and 0 otherwise.
			user.setUserPassMd5(NdLoginComFun.Md5Digest(params.getPassword()));
			user.setIsSaveAccount(true);
			user.setIsAutoLogin(true);
			user.setIs_phone((TextUtils.isEmpty(params.getMobile()))?0:1);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return user;
	}
	
	/**
	 * 申请服务
	 * 
	 */
	public boolean applyService(OapAddOrgParamsIn params, Context context) throws ComException {
		boolean bret = false;
		try {
			JSONObject request = new JSONObject();
			// The request carries fixed appid and code values plus a readable message.
			request.put("appid", 191);
			request.put("code", 9090);
			
			// Format arguments fill the add_request_msg resource in this order: name, unit name,
			// mobile, ID card, specialty.
			String msg = String.format(context.getResources().getString(R.string.add_request_msg), params.getName(), params.getUnitName(), 
					params.getMobile(), params.getIdcard(), params.getSpecialty());
			request.put("msg", msg);
			
			Response res = moapApi.post((Configuration.OUTOAPSERVICEURL + servicesim), request);
			// Success is judged by the HTTP status code, not a JSON code field; any other status
			// throws ComException with the apply_fail text.
			int retcode = res.getHttpResponse().getStatusLine().getStatusCode();
			
			if (retcode!= CODE_SUCCESS) {
				throw new ComException(retcode, context.getResources().getString(R.string.apply_fail));
			}
			else {
				bret = true;
			}
		}
		catch (HttpException e) {
			// Network failures become a ComException carrying the exception's status code, while
			// JSON errors are only printed and return false.
			throw new ComException(e.getStatusCode(), context.getResources().getString(R.string.apply_fail));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bret;
	}
}
