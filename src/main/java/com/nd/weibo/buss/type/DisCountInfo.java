package com.nd.weibo.buss.type;

/**
 * 鲜花折扣：买 flower_number 朵花的价格 price（校友币，按服务端给的文本）
 */
public class DisCountInfo {
	public int flower_number;
	public String price;
}
