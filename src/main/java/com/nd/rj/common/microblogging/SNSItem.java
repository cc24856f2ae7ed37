package com.nd.rj.common.microblogging;

/**
 * 内置的SNS项(服务器尚未告知支持的SNS时使用)
 */
public class SNSItem {
	public int Type;
	public int nameRes;
	public boolean bIsSetInfo;

	public SNSItem(int type, int nameRes) {
		this.Type = type;
		this.nameRes = nameRes;
	}
}
