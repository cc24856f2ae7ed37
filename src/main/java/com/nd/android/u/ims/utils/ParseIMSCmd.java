/*
 * Declares the handlers for incoming IMS commands, one per command number. Each receives the
 * parsed MsgData together with a Bundle, a DataDecoup, or both. All but one return void, so any
 * result has to leave through those arguments.
 */
package com.nd.android.u.ims.utils;

import android.os.Bundle;

import com.nd.android.u.com.DataDecoup;
import com.nd.android.u.ims.bean.MsgData;

/**
 * 解析IMS消息指令
 *
 */
public interface ParseIMSCmd {
	
	public void D_CMD_40(MsgData msgdata,Bundle b);//服务器推送好友列表
	public void D_CMD_36868(MsgData msgdata,DataDecoup dd);
	/**
	 * This is the only handler in this interface that takes both a Bundle and a DataDecoup.
	 */
	public void D_CMD_51(MsgData msgdata,Bundle b,DataDecoup dd);//msginfo 网友分组信息
	public void D_CMD_53(MsgData msgdata,Bundle b);//detail fieldNAME各项目字符串 每个以(回车换行)为分隔
	public void D_CMD_32(MsgData msgdata,DataDecoup dd);//群聊/单聊消息
	/**
	 * This is the only handler with a return value, so a caller can branch on the boolean after a
	 * status reply.
	 */
	public boolean D_CMD_16(MsgData msgdata,DataDecoup dd);//返回状态码
	public void D_CMD_36864(MsgData msgdata,DataDecoup dd);//服务器回复登陆结果
	public void D_CMD_36867(MsgData msgdata,Bundle b);//好友列表中好友的状态
	public void D_CMD_119(MsgData msgdata,DataDecoup dd); //转移连接
	public void D_CMD_117(MsgData msgdata,DataDecoup dd); //更新HOST信息
	public void D_CMD_38(MsgData msgdata,Bundle b);//离线消息
	public void D_CMD_39(MsgData msgdata,Bundle b);//好友状态信息
	public void D_CMD_67(MsgData msgdata,Bundle b);//好友状态
	public void D_CMD_30010(MsgData msgdata,DataDecoup dd);//签名设置版本号
	public void D_CMD_30011(MsgData msgdata,DataDecoup dd);//头像设置版本号
	public void D_CMD_20481(MsgData msgdata,DataDecoup dd);//解析服务器返回上传文件的IP和PORT等信息
	public void D_CMD_31(MsgData msgdata,DataDecoup dd);
}
