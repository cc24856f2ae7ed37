/*
 * Actions for system messages: agresAddFriend returns a TaskResult of the kind
 * agresAddFriendPostExecute takes; the rest reject friend adds, edit a friend comment with a
 * Handler, approve group joins, and check app-message prompts.
 */
package com.nd.android.u.chat.data.proxy.inter;

import android.content.Context;
import android.os.Handler;

import com.nd.android.u.task.TaskResult;

public interface SystemMsgHandlerInterface
{
    TaskResult agresAddFriend(Context context, long fid);

    void agresAddFriendPostExecute(Context context, TaskResult result, long uid);

    void alertFriendComment(Context context, long uid, String comment, Handler handler);

    void rejectAddFriend(long uid, String resion);

    void approvedAgreeAddGroup(long gid, long toUid, int type);

    boolean isPromptAppMessage(int appId, String code);
}
