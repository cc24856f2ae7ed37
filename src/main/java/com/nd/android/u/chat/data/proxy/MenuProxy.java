/*
 * Singleton holder for the ObtainMenuResInterface that an outside app supplies. Until
 * setObtainmenuResInterface is called, the getter returns null, so callers must check before using
 * it.
 */
package com.nd.android.u.chat.data.proxy;

import com.nd.android.u.chat.data.proxy.inter.ObtainMenuResInterface;

/**
 * 菜单的代理，由外部应用设置菜单的实现
 */
public class MenuProxy {

	private static MenuProxy instance;
	private ObtainMenuResInterface mObtainMenuResInterface;

	public static synchronized MenuProxy getInstance() {
		if (instance == null) {
			instance = new MenuProxy();
		}
		return instance;
	}

	public void setObtainmenuResInterface(ObtainMenuResInterface obtainMenuResInterface) {
		mObtainMenuResInterface = obtainMenuResInterface;
	}

	public ObtainMenuResInterface getObtainMenuResInterface() {
		return mObtainMenuResInterface;
	}
}
