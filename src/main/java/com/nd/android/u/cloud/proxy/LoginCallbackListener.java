/*
 * Holds one static login listener and forwards login success and failure events to it; each
 * forwarding call does nothing while no listener is set, and setting another listener replaces the
 * previous one.
 */
package com.nd.android.u.cloud.proxy;

public class LoginCallbackListener {
	private static ILoginProListener mOnLoginProcessListener = null;

	public interface ILoginProListener {
		void onLoginSucessProcess(String sExtInfo);
		void onLoginFailProcess(int statuscode);
	}

	public static void setLoginProcessListener(ILoginProListener processListener){
		mOnLoginProcessListener = processListener;
	}

	public static void onLoginSuccessProcess(String sExtInfo){
		if(mOnLoginProcessListener != null ){
			mOnLoginProcessListener.onLoginSucessProcess(sExtInfo);
        }
	}
	
	public static void onLoginFailProcess(int statuscode){
		if(mOnLoginProcessListener != null ){
			mOnLoginProcessListener.onLoginFailProcess(statuscode);
        }
		
	}
}
