/*
 * Receives an OapUser through refresh, the user counterpart of the group callback.
 */
package com.nd.android.u.cloud.cache;

import com.nd.android.u.cloud.bean.OapUser;

public interface ProfileUserCacheCallback
{
	void refresh(OapUser user);
}
