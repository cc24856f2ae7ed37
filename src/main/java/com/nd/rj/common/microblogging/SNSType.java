package com.nd.rj.common.microblogging;

/**
 * 服务器支持的SNS：类型号与名称
 */
public class SNSType {
	public String snstype;
	public String snsname;
	public boolean bIsSetInfo;
}
