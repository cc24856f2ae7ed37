package com.nd.android.u.cloud.ui.adapter;

/**
 * BaseRefreshAdapter under the name the newer adapters implement.
 */
public interface RefreshBaseAdapter extends BaseRefreshAdapter {
}
