/*
 * Lists group function rows, each a name and an optional checkbox that controls whether messages
 * of this one group are received. The checkbox state drawn in getView comes from the global
 * receive-group-message flag and a per-group boolean preference keyed by the group's key prefix. A
 * click on the checkbox writes that preference, sends a group login or logout command when online,
 * signals the handler and broadcasts a group-info change, so other screens can reread the state.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.GroupFruction;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.sass.R;

import java.util.List;

public class GroupFunctionAdapter extends BaseAdapter{
	private Context mContext=null;
	private List<GroupFruction> groupFunList=null;
	private OapGroup group=null;
	private Handler handler=null;
	
	public GroupFunctionAdapter (Context context,List<GroupFruction> list,OapGroup group,Handler handler){
		mContext=context;
		this.groupFunList=list;
		this.group=group;
		this.handler=handler;
	}
	
	public int getCount() {
		return groupFunList==null?0:groupFunList.size();
	}

	public Object getItem(int position) {
		return groupFunList==null?null:groupFunList.get(position);
	}

	public long getItemId(int position) {
		return groupFunList==null?0:position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext)
					.inflate(R.layout.groupfun_list_item, null);
			holder.funtext=(TextView)convertView.findViewById(R.id.groupfun_list_tx_name);
			holder.cb=(CheckBox)convertView.findViewById(R.id.groupfun_list_cb);
			// The listener is attached once, when the row is created; it acts on the adapter's
			// single group, not on the row's item, so every checkbox row controls the same group.
			holder.cb.setOnClickListener(myOnClick);
			convertView.setTag(holder);
		}
		
		GroupFruction gf=groupFunList.get(position);
		holder=(ViewHolder)convertView.getTag();
		// Items whose isCheck is 0 hide the checkbox; any other value shows it.
		if(gf.getIsCheck()==0){
			holder.cb.setVisibility(View.GONE);
		}else{
			holder.cb.setVisibility(View.VISIBLE);
			int receive = GlobalVariable.getInstance().getReceivegroupmsg();
			// While the global receive flag is 0 the box shows unchecked whatever is stored;
			// otherwise it shows the per-group preference, which defaults to true when never
			// written.
			if(receive == 0){
				holder.cb.setChecked(false);
			}else{
				holder.cb.setChecked(PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext()).getBoolean(group.getGroupKeyPre(), true));
			}
		}
		holder.funtext.setText(gf.getFunName());
		return convertView;
	}
	
	public View.OnClickListener myOnClick=new View.OnClickListener(){

		public void onClick(View v) {
			// Clicks on any other view, or with no group set, do nothing.
			if(v.getId()==R.id.groupfun_list_cb && group!=null){
				CheckBox cb=(CheckBox)v;
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor editor = preferences.edit();
				// A CheckBox toggles itself before its click listener runs, so isChecked here is
				// already the state the user just chose.
				if(!cb.isChecked()){
					editor.putBoolean(group.getGroupKeyPre(), false);
					// Logout is sent only while online and while the global receive flag is 1,
					// since with the flag at 0 the group is not receiving anyway.
					if (IMSGlobalVariable.getInstance().isOnline()
							&& GlobalVariable.getInstance().getReceivegroupmsg()==1) {
						ImsSendGroupCommand.getInstance().groupLogout(
								group.getGroupKey(), group.getChatGroupType());
					}
				}else{
					editor.putBoolean(group.getGroupKeyPre(), true);
					int receive = GlobalVariable.getInstance().getReceivegroupmsg();
					// Checking a box while global receiving is off turns it on for the current
					// user and saves it; without this, getView would keep drawing the box
					// unchecked.
					if(receive == 0){
						GlobalVariable.getInstance().getCurrentUser().setReceivegroupmsg(1);
						GlobalVariable.getInstance().getCurrentUser().save();
					}
					if (IMSGlobalVariable.getInstance().isOnline()) {
						ImsSendGroupCommand.getInstance().groupLogin(
								group.getGroupKey(), group.getChatGroupType());
					}
				}
				// Preferences are written only after both branches have put the new value, so one
				// commit covers either case.
				editor.commit();
				if(handler!=null){
					// The handler gets an empty message with code 10000 after every toggle; a null
					// handler is simply skipped.
					handler.sendEmptyMessage(10000);
				}					
				SendBroadcastMsg.getInstance().sendGroupInfoChange("");
			}
		}
	};
	
	private class ViewHolder{
		TextView funtext=null;
		CheckBox cb=null;
	}
}
