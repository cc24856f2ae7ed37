/*
 * Single callback with no arguments, so implementers must fetch any data they need themselves.
 */
package com.nd.android.u.cloud.cache;

/**
 * 应用角标取到后刷新界面
 */
public interface ProfileAppMenuCacheCallback {
	public abstract void refresh();
}
