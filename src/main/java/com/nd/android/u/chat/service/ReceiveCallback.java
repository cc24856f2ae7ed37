/*
 * Receives the commands BaseMsgBroadCastReceiver dispatches, one method per code. The Bundle
 * parameter is the broadcast's extras. handler_CMD_16 serves codes 16, 120, 399 and 400.
 */
package com.nd.android.u.chat.service;

import android.os.Bundle;

public interface ReceiveCallback {
			void handler_CMD_16();
			void handler_CMD_SHOWLEFT();
			void handler_CMD_SHOWRIGHT();
			void handler_CMD_Suggest();
			void handler_CMD_31();
			void handler_CMD_404();
			void handler_CMD_405();
			void handler_CMD_403();
			void handler_CMD_51();
			void handler_CMD_30010();
			void handler_CMD_36864();
			/**
			 * The bundle holds the int "code" from sendGroupJoin.
			 */
			void handler_CMD_65060(Bundle bundle);
			void handler_CMD_39();
			void handler_CMD_65063();
			/**
			 * The bundle may or may not contain a long "gid", depending on which sender method
			 * produced code 11009.
			 */
			void handler_CMD_RemoveGroup(Bundle bundle);
			/**
			 * The bundle holds the "str" string from sendNotifygroupAddMember.
			 */
			void handler_CMD_GroupAddMember(Bundle bundle);
			void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(Bundle bundle);
			void handler_CMD_12000();
			void handler_CMD_53();
			void handler_CMD_89();
			void handler_CMD_33();
			void handler_CMD_GETAPPINFO();
			void handler_CMD_49156(Bundle bundle);
			void handler_CMD_119();
			void handler_CMD_506();
			void handler_CMD_507();
			void handler_CMD_85674();
			void handler_CMD_5502();
			void handler_CMD_505();
			void handler_CMD_30011();
			void handler_CMD_402(Bundle bundle);
			void handler_CMD_9();
			void handler_CMD_630();
			void handler_CMD_631();
			void handler_CMD_635();
			
}
