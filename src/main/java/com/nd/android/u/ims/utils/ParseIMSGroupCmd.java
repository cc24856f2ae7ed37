/*
 * Declares the handlers for incoming IMS group commands, each taking the parsed MsgData plus a
 * Bundle, a DataDecoup, or both, with no return value.
 */
package com.nd.android.u.ims.utils;

import android.os.Bundle;

import com.nd.android.u.com.DataDecoup;
import com.nd.android.u.ims.bean.MsgData;

/**
 * 解析IMS群组消息指令
 *
 */
public interface ParseIMSGroupCmd {

	public void D_CMD_65025(MsgData msgdata,Bundle bundle); //进入群组返回结果
	public void D_CMD_65344(MsgData msgdata,DataDecoup dd); //返回群组信息  
	public void D_CMD_65027(MsgData msgdata,Bundle bundle); //获取群全部用户信息返回结果
	public void D_CMD_65346(MsgData msgdata,DataDecoup dd);//获取群所有者
	public void D_CMD_65348(MsgData msgdata,DataDecoup dd); //获取群权限返回结果
	public void D_CMD_65350(MsgData msgdata,DataDecoup dd);
	public void D_CMD_65088(MsgData msgdata,DataDecoup dd); //群聊消息返回
	public void D_CMD_65352(MsgData msgdata,DataDecoup dd); //获得群的消息免打扰状态
	public void D_CMD_65360(MsgData msgdata,DataDecoup dd); //获得用户在所有群里面的消息免打扰信息
	public void parseMsgGroupKey(MsgData msgdata,Bundle bundle);
	/**
	 * Unlike the other group handlers, this one takes both a Bundle and a DataDecoup.
	 */
	public void D_CMD_65285(MsgData mdata,Bundle b,DataDecoup dd);
	public void D_CMD_65281(MsgData mdata,DataDecoup dd);
}
