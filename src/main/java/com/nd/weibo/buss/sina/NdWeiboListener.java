/*
 * Receives a command's outcome by cmdId: a result object or an NdWeiboException.
 */
package com.nd.weibo.buss.sina;

/**
 * 回调接口
 */
public interface NdWeiboListener {

    void onComplete(int cmdId, Object obj);

    void onError(int cmdId, NdWeiboException e);
}
