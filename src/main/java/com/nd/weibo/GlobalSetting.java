package com.nd.weibo;

import android.content.Context;

import com.nd.rj.common.login.NdLoginplatform;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;

/**
 * The microblog session: the logged-in user's uid and sid come from the last login, and the Sina
 * binding is kept in the user's microblog database and cached in accessTokenSina.
 */
public class GlobalSetting {
	/** 新浪微博上用来同步关注的分组名 */
	public static String defaultGroupName = "校友";

	/** null when no Sina account is bound or the binding has not been read yet. */
	public static Oauth2AccessTokenEx accessTokenSina;

	private static UserInfo getUser(Context context) {
		return NdLoginplatform.getInstance(1).getLastUserInfo(context);
	}

	/** 0 when nobody is logged in. */
	public static long getUid(Context context) {
		UserInfo user = getUser(context);
		return user == null ? 0 : user.getOapUid();
	}

	/** "" when nobody is logged in. */
	public static String getSid(Context context) {
		UserInfo user = getUser(context);
		return user == null || user.getSessionId() == null ? "" : user.getSessionId();
	}

	public static Oauth2AccessTokenEx getOauth2AccessToken(Context context) {
		if (accessTokenSina == null) {
			accessTokenSina = NdWeiboDatabase.getInstance(context).getSinaBind();
		}
		return accessTokenSina;
	}

	/** null only forgets the cached binding, so the next get reads the current user's. */
	public static void setOauth2AccessToken(Context context, Oauth2AccessTokenEx token) {
		accessTokenSina = token;
		if (token != null) {
			NdWeiboDatabase.getInstance(context).setSinaBind(token);
		}
	}

	public static void deleteOauth2AccessToken(Context context) {
		NdWeiboDatabase.getInstance(context).deleteSinaToken(getOauth2AccessToken(context));
		accessTokenSina = null;
	}
}
