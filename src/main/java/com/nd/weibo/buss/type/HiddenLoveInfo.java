package com.nd.weibo.buss.type;

import java.io.Serializable;

/**
 * 匿名爱 info
 */
public class HiddenLoveInfo implements Serializable, BaseType {
	/**
	 * These have no defaults: strings start null and numbers start 0 until assigned.
	 */
	public long uid; // 好友uid
	public int mutual; // 0 对方没有匿名爱你 1 对方匿名爱你
	public String begintime2; // 开始匿名爱的时间
	public String begintime; // 开始匿名爱的时间
	public String endtime; // 结束匿名爱的时间
	public String nickname; // 好友的昵称

}
