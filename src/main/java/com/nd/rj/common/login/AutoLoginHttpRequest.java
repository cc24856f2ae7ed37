/*
 * Wraps OapHttpRequest so that every request method can retry once after a rejected login. Each
 * override calls the parent, and when the status is 401 it logs in again by ticket through
 * LoginPro with the last stored user. It repeats the same request only if that login returns 0. A
 * single shared instance is created by whichever getInstance call comes first. An optional
 * IOnReLogin listener is told about each successful re-login.
 */
package com.nd.rj.common.login;

import android.content.Context;

import com.nd.rj.common.login.communication.OapHttpRequest;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.http.IHttpRequest;

import java.io.File;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 封装了自动登陆的http实现类
 */
public class AutoLoginHttpRequest extends OapHttpRequest {
	/**
	 * Created once; later getInstance calls return this object and ignore their type and listener
	 * arguments.
	 */
	protected static IHttpRequest _instance = null;
	protected Context mContext;
	/**
	 * Login type passed to userLoginByTicket on every re-login.
	 */
	protected int mType = 0;
	protected IOnReLogin mOnReLogin = null;

	protected AutoLoginHttpRequest(Context ctx,int type,IOnReLogin onLogin){
		super(ctx);
		// The application context is kept so that the shared instance does not hold on to a
		// short-lived context such as an Activity.
		mContext = ctx.getApplicationContext();
		mOnReLogin = onLogin;
		mType = type;
	}
	
	public static IHttpRequest getInstance(Context ctx,int type,IOnReLogin onLogin) {
		if (_instance == null) {
			_instance = new AutoLoginHttpRequest(ctx,type,onLogin);
		}
		return _instance;		
	}
	
    public static IHttpRequest getInstance(Context ctx,int type){
        if(_instance == null){
        	_instance = new AutoLoginHttpRequest(ctx,type,null);
        }
        return _instance;
    }
	
	@Override
	public int doDelete(String mStrURL,StringBuilder receive){
		int ireturn = super.doDelete(mStrURL,receive);
		// Only 401 triggers a re-login, and the request is retried at most once. A second 401 or a
		// failed re-login returns that status to the caller, and the overrides below follow the
		// same rule.
		if (ireturn == 401){
			if (doReLoginOap(receive)){
				ireturn = super.doDelete(mStrURL,receive);
			}
		}
		return ireturn;
	}
	
	@Override
	public int doDownFile(String mStrURL,File saveFile){
		int ireturn = super.doDownFile(mStrURL,saveFile);
		if (ireturn == 401){
			// Downloads have no receive buffer, so a fresh builder is passed to doReLoginOap.
			if (doReLoginOap(new StringBuilder())){
				ireturn = super.doDownFile(mStrURL,saveFile);
			}
		}
		return ireturn;
	}
	
	@Override
	public int doGet(String mStrURL,StringBuilder receive){
		int ireturn = super.doGet(mStrURL,receive);
		if (ireturn == 401){
			if (doReLoginOap(receive)){
				ireturn = super.doGet(mStrURL,receive);
			}
		}
		return ireturn;		
	}
	
	@Override
	public int doPost(String mStrURL,JSONObject c,StringBuilder receive){
		int ireturn = super.doPost(mStrURL,c,receive);
		if (ireturn == 401){
			if (doReLoginOap(receive)){
				ireturn = super.doPost(mStrURL,c,receive);
			}
		}
		return ireturn;		
	}
	
	@Override
	public int doPost(String mStrURL,String content,StringBuilder receive){
		int ireturn = super.doPost(mStrURL,content,receive);
		if (ireturn == 401){
			if (doReLoginOap(receive)){
				ireturn = super.doPost(mStrURL,content,receive);
			}
		}
		return ireturn;		
	}
	
	@Override
	public int doPost(String mStrURL,byte[] b,StringBuilder receive){
		int ireturn = super.doPost(mStrURL,b,receive);
		if (ireturn == 401){
			if (doReLoginOap(receive)){
				ireturn = super.doPost(mStrURL,b,receive);
			}
		}
		return ireturn;
	}
	
	@Override
	public int doPost(String url, HttpEntity en, StringBuilder receive) {
		int n = super.doPost(url, en,receive);
		if(n == 401){
			if (doReLoginOap(receive)){
				n = super.doPost(url, en, receive);
			}
		}
		return n;		
	}
	
	@Override
	public int doPut(String mStrURL,String content,StringBuilder receive){
		int ireturn = super.doPut(mStrURL,content,receive);
		if (ireturn == 401){
			if (doReLoginOap(receive)){
				ireturn = super.doPut(mStrURL,content,receive);
			}
		}
		return ireturn;		
	}
	
	@Override
	public int doPut(String mStrURL,JSONObject content,StringBuilder receive){
		int ireturn = super.doPut(mStrURL,content,receive);
		if (ireturn == 401){
			if (doReLoginOap(receive)){
				ireturn = super.doPut(mStrURL,content,receive);
			}
		}
		return ireturn;		
	}
	

	/**
	 * Returns true only when userLoginByTicket reports 0. The listener is called only in that
	 * case, with the same UserInfo that was used for the login.
	 */
	protected boolean doReLoginOap(StringBuilder errmsg){
		UserInfo u = LoginPro.getInstance(mContext).getLastUserInfo();
		int iret = LoginPro.getInstance(mContext).userLoginByTicket(mType,u, new StringBuilder());
		if (iret == 0 && mOnReLogin != null)
			mOnReLogin.onLogin(u);
		return iret == 0;
	}
	
	/**
	 * Receives the user whose ticket login succeeded during a retry.
	 */
	public interface IOnReLogin{
		void onLogin(UserInfo user);
	}
	
	public void setSid(String string) {
		super.setSessionId(string);
	}

}
