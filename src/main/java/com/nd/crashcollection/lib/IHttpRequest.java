package com.nd.crashcollection.lib;

/**
 * 上传崩溃记录用的http请求
 */
public interface IHttpRequest {
    /** body按ISO-8859-1逐字节发送；返回http状态码，网络失败返回-1；应答写入receive */
    int doPost(String url, String body, StringBuilder receive);
}
