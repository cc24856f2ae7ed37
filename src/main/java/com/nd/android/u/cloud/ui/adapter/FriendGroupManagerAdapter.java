/*
 * Backs a list of friend groups in which each row shows a group name and, when the delete flag is
 * on, a delete control. A tap on a row or its delete control builds a rename or delete dialog for
 * that row's position, group id and name. Confirming the dialog starts a background task that
 * calls the OapRequestProcessImpl singleton and then updates the shared friend group cache in
 * GlobalVariable. The task listeners open a progress dialog, held in m_dialog, before the task and
 * dismiss it afterwards, then refresh the list and show a success or failure toast. A new delete
 * or rename task starts only when the previous one of the same kind is not running.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.dialog.MyDialog;
import com.nd.android.u.cloud.ui.dialog.MyGroupDialog;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FriendGroupManagerAdapter extends BaseAdapter implements RefreshBaseAdapter{
	private static final String TAG = "FriendGroupManagerAdapter";
	private	Context			context = null;
	private List<OapFriendGroup> groupList = null;
	/**
	 * Controls whether each row's delete control is visible. setShowFlag only changes this field,
	 * so rows change on their next getView, for example after refresh.
	 */
	private boolean isShowFlag = false;
	
	
	/**
	 * Kept so doDeleteGroup and doRenameGroup can check whether their previous task is still
	 * running before starting another.
	 */
	private GenericTask deleteTask;
	private GenericTask renameTask;
	
	/**
	 * Progress dialog opened by begin and dismissed in both task listeners; each new task replaces
	 * the reference.
	 */
	private ProgressDialog                  m_dialog;
	
	public FriendGroupManagerAdapter(Context context, List<OapFriendGroup> groupList) {
		super();
		this.context = context;
		this.groupList = groupList;
	}
	
	public void setShowFlag(boolean isShowFlag) {
		this.isShowFlag = isShowFlag;
	}
	
	@Override
	public int getCount() {
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public Object getItem(int i) {
		return groupList == null ? null : groupList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		// Inflates the layout and builds the holder only when no recycled view is given; otherwise
		// the holder stored in the view's tag is reused.
		if(view == null)
		{
			LayoutInflater layoutinflater = LayoutInflater.from(context);
			view = layoutinflater.inflate(R.layout.friendgroup_manager_item, null);
			GroupHolder groupholder = new GroupHolder();
            groupholder.nametext = (TextView)view.findViewById(R.id.friendgroup_item_tx_name);
            groupholder.deletelayout = (LinearLayout)view.findViewById(R.id.btn_delete_layout);
            groupholder.deleteIcon = (Button)view.findViewById(R.id.friendgroup_item_btn_delete);
            view.setTag(groupholder);
		}
		GroupHolder groupholder = (GroupHolder)view.getTag();
		OapFriendGroup friendgroup=groupList.get(position);
		int gid = friendgroup.getFgid();
		groupholder.nametext.setText(friendgroup.getName());
		if(isShowFlag)
			groupholder.deletelayout.setVisibility(View.VISIBLE);
		else
			groupholder.deletelayout.setVisibility(View.GONE);
		// Listeners are replaced on every bind, so a recycled view carries the current row's
		// position, gid and name rather than those of the row it showed before.
		groupholder.deleteIcon.setOnClickListener(new GroupOnClickListener(position, gid,friendgroup.getName()));
		groupholder.deletelayout.setOnClickListener(new GroupOnClickListener(position, gid,friendgroup.getName()));
		view.setOnClickListener(new GroupOnClickListener(position, gid,friendgroup.getName()));
		return view;
	}
	
	/**
	 * Opens an indeterminate progress dialog with msg as its title and the wait string as its
	 * message, and keeps it so the task listener can dismiss it.
	 */
	protected void begin(String msg) {
		this.m_dialog = ProgressDialog.show(this.context, msg,
				this.context.getResources().getString(R.string.wait), true);
	}
	
	private class GroupHolder
	{
		private TextView            nametext;
		private LinearLayout        deletelayout;
		private Button        		deleteIcon;
	}

	/**
	 * One instance is created per bound view with a fixed row; which dialog it opens depends on
	 * the id of the view that was clicked.
	 */
	public class GroupOnClickListener implements View.OnClickListener
	{
		private int gid;
		private String grouptitle;
		private int position;
		private String event;
		MyDialog dialog=null;
		public GroupOnClickListener(int position,int gid,String grouptitle)
		{
			this.gid = gid;
			this.grouptitle=grouptitle;
			this.position = position;
		}
		
		
		public void onClick(View view)
		{
			// Row-area ids open the rename dialog and delete-control ids open the delete dialog,
			// both carrying this row's position, gid and current name.
			switch (view.getId()) 
			{
			case R.id.friendgroup_item_layout:
			case R.id.friendgroup_item_linlayout:
				dialog=new MyRenameGroupDialog(context, position, gid, context.getResources().getString(R.string.modify_group), grouptitle);
				break;
			case R.id.btn_delete_layout:
			case R.id.friendgroup_item_btn_delete:
				dialog=new MyDeleteGroupDialog(context, position, gid, context.getResources().getString(R.string.delete_group), grouptitle);
				break;
			}
			dialog.create();
			dialog.show();	
		}
	}
	
	/**
	 * The progress dialog is dismissed on both outcomes. On success the row is removed from
	 * groupList here, on the UI thread, and the list is refreshed.
	 */
	private TaskListener mDeleteTaskListener=new TaskAdapter(){
        @Override
        public void onPreExecute(GenericTask task) {
            begin(context.getResources().getString(R.string.deleting_group));
        }
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if(result== TaskResult.OK){
                if(m_dialog!=null){
                    m_dialog.dismiss();
                }
                // The index comes from removePosition, which DeleteTask sets only after the server
                // call has returned without throwing.
                groupList.remove(((DeleteTask) task).removePosition);
                refresh();
                ToastUtils.display(context, R.string.delete_group_success);
            }
            else{
                if(m_dialog!=null){
                    m_dialog.dismiss();
                }
                ToastUtils.display(context, R.string.delete_group_fail);
            }
            
        }
        @Override
        public String getName() {
            return "deleteGroup";
        }
	    
	};
	
	private void doDeleteGroup(int position,int gid){
		// A new delete starts only if none is running; a request made while one is still running
		// is dropped without any message.
		if(deleteTask == null || deleteTask.getStatus() != AsyncTask.Status.RUNNING){
			deleteTask = new DeleteTask();
			deleteTask.setListener(mDeleteTaskListener);
			TaskParams params = new TaskParams();
			// gid identifies the group on the server and in the cache; position is the row removed
			// once the task reports OK.
			params.put("gid", gid);
			params.put("position", position);
			deleteTask.execute(params);
		}
	}
	
	class DeleteTask extends GenericTask{
		private int removePosition;
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			int gid;
			int position;
			// Missing or unreadable parameters end the task as FAILED before any request is sent.
			try{
				gid = param.getInt("gid");
				position = param.getInt("position");
			}catch(Exception ex){
				ex.printStackTrace();
				return TaskResult.FAILED;
			}
			
			// A failing server call returns FAILED, leaving both the row list and the
			// GlobalVariable cache unchanged.
			try{
				OapRequestProcessImpl.getInstance().delFriendGroup(gid);
			}catch(Exception ex){
				ex.printStackTrace();
				return TaskResult.FAILED;
			}
			// The row itself is removed on the UI thread once the task reports OK.
			removePosition = position;
			// The cache entry is removed only after the server call has succeeded, on the task's
			// background thread.
			GlobalVariable.getInstance().getFriendGroups().deleteFriendGroup(gid);
			return TaskResult.OK;
		}
	}
	
	class MyDeleteGroupDialog extends MyGroupDialog{

		public MyDeleteGroupDialog(Context context, int position,int gid,String title,String value) {
			super(context,position,gid,title,value);
		}
		
		public void getView(){

			// Fills the sure_delete_group format string with the group name held in value.
			setMessage(String.format(context.getResources().getString(R.string.sure_delete_group), value));
		}
		
		public void setListener(){
			setNegativeButton(context.getResources().getString(R.string.cancel),new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			setPositiveButton(context.getResources().getString(com.nd.teamfile.R.string.ok),new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletion is refused with a toast while the cached group still lists any
					// friend ids; a missing cache or missing group lets the delete go ahead.
					if(GlobalVariable.getInstance().getFriendGroups() != null && 
							GlobalVariable.getInstance().getFriendGroups().getFriendGroupByGid(gid) != null &&
							GlobalVariable.getInstance().getFriendGroups().getFriendGroupByGid(gid).getFidList().size() > 0)
							ToastUtils.display(context, R.string.delete_friend_after_moveout);
					else
						doDeleteGroup(position,gid);
				}
			});
			
		}

	}
	
	private TaskListener mRenameTaskListener=new TaskAdapter(){
        @Override
        public void onPreExecute(GenericTask task) {
            begin(context.getResources().getString(R.string.updating));
        }
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // The progress dialog is dismissed first, whatever the result. RenameTask has already
            // written the new name, so on success the listener only refreshes and shows a toast.
            if(m_dialog!=null){
                m_dialog.dismiss();
            }
            if(result== TaskResult.OK){
                refresh();
                ToastUtils.display(context, R.string.modify_group_success);
            }
            else{
                ToastUtils.display(context, R.string.moodify_group_fail);
            }
        }
        @Override
        public String getName() {
            return "deleteGroup";
        }
        
    };
	
	private void doRenameGroup(int position,int gid,String newtitle){
		// A name already used by a cached group is rejected before any task starts. As with
		// delete, a rename requested while another is running is dropped.
		if (GlobalVariable.getInstance().getFriendGroups().containsGroupTitle(newtitle)) {
			ToastUtils.display(context, R.string.group_name_exist);
		}else{
			if(renameTask == null || renameTask.getStatus() != AsyncTask.Status.RUNNING){
				renameTask = new RenameTask();
				renameTask.setListener(mRenameTaskListener);
				TaskParams params = new TaskParams();
				params.put("gid", gid);
				params.put("position", position);
				params.put("newtitle", newtitle);
				renameTask.execute(params);
			}
		}
	}
	
	class RenameTask extends GenericTask{
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			int gid;
			int position;
			String newtitle;
			try{
				gid = param.getInt("gid");
				position = param.getInt("position");
				newtitle = param.getString("newtitle");
			}catch(Exception ex){
				ex.printStackTrace();
				return TaskResult.FAILED;
			}
			
			try{
				OapRequestProcessImpl.getInstance().modifyFriendGroup(gid,newtitle);
			}catch(Exception ex){
				ex.printStackTrace();
				return TaskResult.FAILED;
			}
			
			// The new name goes into the row object and the GlobalVariable cache only after the
			// server call succeeds; the listener's refresh then redraws the row.
			FriendGroupManagerAdapter.this.groupList.get(position).setName(newtitle);
			GlobalVariable.getInstance().getFriendGroups().updateFriendGroupName(gid,newtitle);

			return TaskResult.OK;
		}
	}
		
	class MyRenameGroupDialog extends MyGroupDialog{
		
		public MyRenameGroupDialog(Context context, int position,int gid,String title,String value) {
			super(context,position,gid,title,value);
		}

		public void setListener(){
			setNegativeButton(context.getResources().getString(R.string.cancel),new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Sets the mShowing flag, declared on the superclass of the dialog's
						// class, back to true before dismissing, so the dialog closes even if an
						// earlier OK with an empty name had set it to false.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
						dialog.dismiss();
					} catch (Exception e) {
					}
				}
			});
			
			setPositiveButton(context.getResources().getString(com.nd.teamfile.R.string.ok),new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String newTitle = edit.getText().toString();
					
					try {
						// Setting mShowing to false makes this dismiss, and the one the dialog
						// performs after a button click, treat the dialog as already hidden, so it
						// stays open after an empty name. A non-empty name sets the flag to true,
						// starts the rename and lets the dialog close. If the field lookup throws,
						// the catch skips both the rename and the dismiss.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						
						if (TextHelper.isEmpty(newTitle))
						{
							ToastUtils.display(context, R.string.group_name_not_null);
							field.set(dialog, false);
						}
						else
						{
							field.set(dialog, true);
							doRenameGroup(position, gid, newTitle);
							
						}
						dialog.dismiss();
					} catch (Exception e) {
					}
				}
			});
		}
	}
	
	public void refresh() {
        this.notifyDataSetChanged();
	}

	public List<OapFriendGroup> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<OapFriendGroup> groupList) {
		this.groupList = groupList;
	}

	/**
	 * Renames every row whose group id equals gid, then swaps in a new list holding the same group
	 * objects in the same order. It does not notify, so refresh must follow for the rows to
	 * redraw.
	 */
	public void updateGroupName(int gid,String grouptitle){
		List<OapFriendGroup> groupListTemp=new ArrayList<OapFriendGroup>();
		Iterator<OapFriendGroup> iter=groupList.iterator();
		while(iter.hasNext()){
			OapFriendGroup group= iter.next();
			if(group.getFgid()==gid){
				group.setName(grouptitle);
			}
			groupListTemp.add(group);
		}
		this.groupList=groupListTemp;
	}
}
