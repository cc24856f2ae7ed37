/*
 * Posts the old password, the new one and its repeat to the OAP service and turns HTTP failures
 * into ComException.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.com.base.OapConfiguration;
import com.nd.android.u.cloud.com.base.OapSupportCom;
import com.nd.android.u.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号接口：修改当前用户的密码
 */
public class UapCom extends OapSupportCom {

	private static final String MODIFYPWDURL = "/user/modipwd";

	/**
	 * 服务器拒绝时抛出ComException，带应答码和应答中的msg
	 */
	public boolean changeUserPwd(String oldPwd, String newPwd, String repeatPwd) throws ComException {
		JSONObject json = new JSONObject();
		try {
			json.put("oldpassword", oldPwd);
			json.put("newpassword", newPwd);
			json.put("repeatpassword", repeatPwd);
			// The post is inside the try so an HttpException can be rewritten into a ComException
			// below.
			oapApi.post(OapConfiguration.getOAPServiceUrl() + MODIFYPWDURL, json);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			String msg = e.getMessage();
			try {
				// When the error body is JSON, only its "msg" is kept. For example, {"msg":"wrong
				// password"} gives "wrong password". Anything else keeps the raw message.
				msg = new JSONObject(msg).getString("msg");
			} catch (Exception e1) {
				// 应答不是JSON时用原文
			}
			throw new ComException(e.getStatusCode(), msg);
		}
		// Reached only when building the JSON body threw a JSONException.
		return false;
	}
}
