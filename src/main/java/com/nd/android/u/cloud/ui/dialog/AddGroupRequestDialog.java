/*
 * Builds a dialog for asking to join a group. It shows the group name with its gid, the creator's
 * name, a fixed group icon and a note field. The creator's profile is requested from
 * UserCacheManager in the constructor, and the cache callback rewrites the creator label when the
 * profile arrives. On Send, if the gid is already in the first entry of the global groups list, it
 * shows already_in_group and sends nothing. Otherwise it sends addGroupRequest through
 * ImsSendGroupCommand straight from the click handler, with no background task or progress dialog.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroups;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.ProfileUserCacheCallback;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.sass.R;

import java.util.List;

public class AddGroupRequestDialog extends AlertDialog.Builder {
	final String TAG = "AddFriendDialog";
	private Context mContext;
	private OapUser user;
	private OapGroup group;
	private TextView groupNameText;
	private TextView createrNameText;
	private ImageView faceImg;
	private EditText edit ;
	
	public AddGroupRequestDialog(Context context, OapGroup group) {
		super(context);
		this.mContext = context;
		this.group = group;
		// The returned user fills the creator label at once in getView, and a null result is
		// handled there; the refresh callback later overwrites the label with the name followed by
		// the creator id in parentheses.
		this.user = UserCacheManager.getInstance().get(group.getCreatorid(), new ProfileUserCacheCallback() {
			
			@Override
			public void refresh(OapUser user) {
				if (user != null) {
					createrNameText.setText(user.getUserName() + "(" + group.getCreatorid() + ")");
				}
			}
		});
		// getView reads both group and user, so both must be assigned before this call.
		this.setView(getView());
		this.setListener();
	}
	

	public View getView(){
		this.setTitle(R.string.add_group_d);
		LayoutInflater inflater =LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.addgroup_request_dialog, null);
		groupNameText=(TextView)view.findViewById(R.id.addgroup_request_dialog_tx_groupname);
		createrNameText=(TextView)view.findViewById(R.id.addgroup_request_dialog_tx_creatername);
		faceImg=(ImageView)view.findViewById(R.id.addgroup_request_dialog_img_face);
		edit=(EditText)view.findViewById(R.id.addgroup_request_dialog_edit_check);
		// For example, a group named Dev with gid 1001 is shown as "Dev(1001)".
		if (group != null) {
			groupNameText.setText(group.getGroupName() + "(" + group.getGid() + ")");
		}
		// A null user or an empty name shows the refresh placeholder until the cache callback
		// supplies a name.
		if (user == null || "".equals(user.getUserName())) {
			createrNameText.setText(R.string.refresh);
		} else {
			createrNameText.setText(user.getUserName());
		}
		faceImg.setImageResource(R.drawable.group_face);
		return view;
	}
	
	public void setListener(){
		this.setPositiveButton(mContext.getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the group list of the first OapGroups entry is checked for membership; if
				// any link in that chain is null, the request is sent without a check.
				if (null != GlobalVariable.getInstance().getOapGroupsList()
						&& null != GlobalVariable.getInstance().getOapGroupsList().get(0)
						&& null != GlobalVariable.getInstance().getOapGroupsList().get(0).getOapGroupList()) {
					List<OapGroup> tempGroupList = GlobalVariable.getInstance().getOapGroupsList().get(0).getOapGroupList();
					for (OapGroup grouptemp : tempGroupList) {
						if (group.getGid() == grouptemp.getGid()) {
							ToastUtils.display(mContext, R.string.already_in_group);
							// Returns before sending the request or calling dismiss.
							return;
						}
					}
				}
				// The note is read from the EditText at click time and sent with the gid.
				ImsSendGroupCommand.getInstance().addGroupRequest(group.getGid(), edit.getText().toString());
				dialog.dismiss();
			}
		});
		this.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
}
