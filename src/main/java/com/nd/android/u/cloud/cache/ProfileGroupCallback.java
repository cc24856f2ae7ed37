/*
 * Receives a group loaded in the background; the load managers call it only when a group arrived.
 */
package com.nd.android.u.cloud.cache;

import com.nd.android.u.cloud.bean.OapGroup;

public interface ProfileGroupCallback
{
	void refresh(OapGroup group);
}
