/*
 * Lists the current user's stored SMS message records, lets the user switch into a multi-select
 * delete mode, and resends a single record in the background. Records are loaded from the message
 * DAO into groupList and shown through MessageRecordsAdapter, which is also given romovelist (the
 * records picked for deletion) and myHandler, whose message codes drive select-all, single delete
 * and resend. showface holds the mode: 1 for browsing with the "发短信" header, 2 for deleting.
 * onStart reloads the list only in mode 1. A resend first stores the record in resendMsgInfo and
 * then starts ReSendMessageTask; the listener writes the outcome to the database and reloads the
 * list.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.MessageInfo;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.adapter.MessageRecordsAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class MessageRecordsActivity extends HeaderActivity {
	 
	private static final String TAG = "MessageRecordsActivity";
	private ListView listView=null;
	private List<MessageInfo> groupList; 
	private MessageRecordsAdapter adapter; 
	/**
	 * The same list object is handed to the adapter, so it is cleared in place and never replaced.
	 */
	private ArrayList<MessageInfo> romovelist = new ArrayList<MessageInfo>();
	private LinearLayout createMessageHeader;   //  "发短信"布局
	private Button  deletebtn,createmessage_bn;
	/**
	 * Set to 2 by rightBtnHandle; set back to 1 by the back key, by leftBtnHandle, or when a
	 * delete empties the list.
	 */
	private int showface =1;
	/**
	 * Mirrors the select-all checkbox and is flipped by a tap on the box or its row.
	 */
	private boolean isCheck = false;
	private ProgressDialog my_dialog;
	private LinearLayout select_layout;  //全选布局
	private CheckBox selectall_bt;    //全选按钮
	
	private GenericTask reSendTask;
	/**
	 * Read by the background task and then by its listener, so it must be set before the task is
	 * executed.
	 */
	private MessageInfo resendMsgInfo;
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// The UI is built only when base setup succeeds, but true is returned either way.
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.message_records_layout);
			initComponent();
			initComponentValue();   
			initEvent();  
		}
		return true;
	} 
	@Override
	protected void onStart() {
		super.onStart();
		// In delete mode the current list and selection are kept so the user's picks survive a
		// restart; otherwise the records are reloaded and all selection state is reset.
		if(showface==2){
			rightBtn.setVisibility(View.GONE);
			deletebtn.setVisibility(View.VISIBLE);
			select_layout.setVisibility(View.VISIBLE);
			adapter.setShowFlag(true);
			adapter.notifyDataSetChanged();
		}else{
			groupList = getMessageRecords(); 
			romovelist.clear();
			adapter.setGroupList(groupList);
			rightBtn.setVisibility(View.VISIBLE);
			deletebtn.setVisibility(View.GONE);
			select_layout.setVisibility(View.GONE);
			adapter.setShowFlag(false);
			adapter.notifyDataSetChanged();
			selectall_bt.setChecked(false);
			isCheck = false; 
		}
		FlurryAgent.onEvent("event_sendJXLsms");
	}

	@Override
	protected void initComponent() { 
		super.initComponent(); 
		// 一开始的整体布局  显示 发短信 按钮
		createMessageHeader = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.create_message_list_head, null);
		listView = (ListView) this.findViewById(R.id.message_records_list);
		// The header must be added before setAdapter; later re-adds detach the adapter first for
		// the same reason.
		listView.addHeaderView(createMessageHeader); 
		groupList = getMessageRecords(); 
		adapter = new MessageRecordsAdapter(this,groupList,romovelist,myHandler); 
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		// Second header button from the chat module's resources, shown only in delete mode.
		deletebtn = (Button) this.findViewById(com.nd.android.u.chat.R.id.header_btn_right2);
		createmessage_bn = (Button) this.findViewById(R.id.createmessage_bn);
		select_layout = (LinearLayout)findViewById(R.id.select_layout);
		selectall_bt = (CheckBox)findViewById(R.id.selectall_bt);
	}



	@Override
	public void initComponentValue() {
		super.initComponentValue();
		titleText.setText(getString(R.string.messagerecords_title));
		// Hidden and then shown again, so the net state is visible.
		rightBtn.setVisibility(View.GONE);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(com.nd.android.u.chat.R.string.del);
		rightBtn.setBackgroundResource(com.nd.android.u.chat.R.drawable.bt_header_right_bg);
		deletebtn.setVisibility(View.GONE);
		deletebtn.setText(com.nd.android.u.chat.R.string.del);
		deletebtn.setBackgroundResource(com.nd.android.u.chat.R.drawable.bt_header_right_bg);
		rightBtn.setOnClickListener(imgOnClick);
		deletebtn.setOnClickListener(imgOnClick);
		createmessage_bn.setOnClickListener(imgOnClick);
		selectall_bt.setOnClickListener(imgOnClick);
		select_layout.setOnClickListener(imgOnClick);
	}
	/**
	 * Codes: 1 after a row is checked, 2 after one is unchecked, 3 deletes the record in obj, 4
	 * resends the record in obj.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Select-all is ticked only when every record is picked, e.g. 3 records with 3
				// selected gives 3 == 3.
				if(groupList.size() == romovelist.size()) {
					setCheckBoxState(true);

				}
				break;
			case 2:
				setCheckBoxState(false);

				break;
			case 3:
				MessageInfo msginfo = (MessageInfo) msg.obj;
				if (msginfo != null) {
					// The message row is deleted by id, and the detail rows are deleted by smsid
					// for the current uid, before both in-memory lists drop the record.
					DaoFactory.getInstance().getMessageInfodao().deleteMessageInfoById(msginfo.getId());
					DaoFactory.getInstance().getSmsQueryDetailDAO().deleteSmsQueryDetailById(msginfo.getSmsid(), GlobalVariable.getInstance().getUid());
					groupList.remove(msginfo);
					romovelist.remove(msginfo);
					adapter.notifyDataSetChanged();
				}
				break;
				case 4:
					MessageInfo msginfo1 = (MessageInfo) msg.obj;
					if (msginfo1 != null) {
						resendMessage2C(msginfo1);
					}
					break;
			default: 
				break;
			}
		};
	};
	private View.OnClickListener imgOnClick = new View.OnClickListener() {
		// These buffers live with the listener and are reused across clicks, so each delete resets
		// them with setLength(0).
		StringBuffer ids = new StringBuffer();       //批量删除msginfo id 
		StringBuffer smsids = new StringBuffer(); 	//批量删除msginfo smsid
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.createmessage_bn:
				Intent intent = new Intent();
				intent.setClass(MessageRecordsActivity.this, SelectMemberActivity.class);
				startActivity(intent);
				break;
			case com.nd.android.u.chat.R.id.header_btn_right2:
				int size = romovelist.size();
				// Nothing happens when no record is selected.
				if (romovelist != null && size > 0) {
					ids.setLength(0);
					smsids.setLength(0);
					// Builds matching comma lists in selection order, e.g. records with ids 7 and
					// 9 give "7,9", with their smsids in the same order.
					for (int i=0;i<size;i++){
						ids.append(romovelist.get(i).getId()); 
						smsids.append(romovelist.get(i).getSmsid()); 
						if (i!=size-1) {
							ids.append(",");
							smsids.append(",");
						}
					}
					AlertDialog dialog = new DeleteMessageInfoDialog(MessageRecordsActivity.this, ids.toString(),smsids.toString()).create();
					dialog.show();
				}
				break;
			case R.id.selectall_bt:
			case R.id.select_layout:
				
// Flips isCheck; setCheckbox then pushes it to the box and to every adapter row.
if(isCheck) isCheck = false; else isCheck = true;
		        setCheckbox(); 
				break; 
			default:
				break;
			}
		}
	};
	private TaskListener reSendMessageTaskListener = new TaskAdapter(){

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The record gets the current time plus issuccess 100 on success or -1 on failure, and
			// is written with insertMessageInfo in both cases.
			if (result == TaskResult.OK) {
				resendMsgInfo.setTime(Calendar.getInstance().getTime());
				resendMsgInfo.setIssuccess(100);
				DaoFactory.getInstance().getMessageInfodao().insertMessageInfo(resendMsgInfo);
				ToastUtils.display(MessageRecordsActivity.this, R.string.send_msg_request_success);
			} else {
				// The task message holds the HTTP status code as text; 403, 406 and 411 get
				// specific toasts, and anything else, including "0" from a JSON error, gets the
				// generic failure toast.
				String statuscode = task.getMessage();
				if (statuscode!=null&&statuscode.equals("403")) {
					ToastUtils.display(MessageRecordsActivity.this, R.string.no_authority_to_send);
				} else if (statuscode!=null&&statuscode.equals("406")) {
					ToastUtils.display(MessageRecordsActivity.this, R.string.send_2_too_many_friends);
				} else if (statuscode!=null&&statuscode.equals("411")) {
					ToastUtils.display(MessageRecordsActivity.this, R.string.unit_has_not_enough_msg_to_send);
				} else {
					ToastUtils.display(MessageRecordsActivity.this, R.string.send_msg_request_fail);
				}
				resendMsgInfo.setTime(Calendar.getInstance().getTime());
				resendMsgInfo.setIssuccess(-1);
				DaoFactory.getInstance().getMessageInfodao().insertMessageInfo(resendMsgInfo);
			}
			if (my_dialog != null) {
				my_dialog.dismiss();
			}
			// Reloads so the new send status shows in the list.
			groupList = getMessageRecords();
			adapter.setGroupList(groupList);
			adapter.notifyDataSetChanged();		
		}

		@Override
		public void onPreExecute(GenericTask task) {
        	onBegin(getResources().getString(R.string.send_addfriend));
		}
		
	};
	/**
	 * With no current user the existing groupList is returned unchanged, which is null before the
	 * first load.
	 */
	protected List<MessageInfo> getMessageRecords() {
		if(GlobalVariable.getInstance().getCurrentUser() != null) {
			groupList=DaoFactory.getInstance().getMessageInfodao().findMessageInfo(GlobalVariable.getInstance().getUid().longValue());
		
		}
		return groupList;
	}
	private void setCheckbox(){
		selectall_bt.setChecked(isCheck);
		adapter.setSelect(isCheck); 
	    adapter.notifyDataSetChanged();   
	}
	private void setCheckBoxState(boolean isSelect){
		selectall_bt.setChecked(isSelect); 
		isCheck = isSelect;
	}
	@Override
	protected void rightBtnHandle() {
		// Delete mode is entered only when there are records; the header is removed so only record
		// rows remain.
		if(groupList!=null && groupList.size()!=0){
			select_layout.setVisibility(View.VISIBLE);
			showface =2;
			rightBtn.setVisibility(View.GONE);
			deletebtn.setVisibility(View.VISIBLE);
			adapter.setShowFlag(true);
			listView.removeHeaderView(createMessageHeader);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void leftBtnHandle() {
		// deletebtn being visible marks delete mode; the header is re-added with the adapter
		// detached, as older ListView versions reject addHeaderView after setAdapter.
		if(deletebtn.isShown()) {
			showface =1;
			listView.setAdapter(null);
			listView.addHeaderView(createMessageHeader); 
			listView.setAdapter(adapter);
			rightBtn.setVisibility(View.VISIBLE);
			deletebtn.setVisibility(View.GONE);
			select_layout.setVisibility(View.GONE);
			adapter.setShowFlag(false);
			adapter.notifyDataSetChanged();
		} else {
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;	
		switch (keyCode) { 
		case KeyEvent.KEYCODE_BACK:
			// Only the first back press leaves delete mode; key repeats fall through to the
			// default handling.
			if (event.getRepeatCount() == 0) {
				if(deletebtn.isShown()){
					showface =1;
					listView.setAdapter(null);
					listView.addHeaderView(createMessageHeader); 
					listView.setAdapter(adapter);
					rightBtn.setVisibility(View.VISIBLE);
					deletebtn.setVisibility(View.GONE);
					select_layout.setVisibility(View.GONE);
					adapter.setShowFlag(false);
					adapter.notifyDataSetChanged(); 
				}else{
					ret = super.onKeyDown(keyCode, event);
				}
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	// 重新发送短信消息
	public void resendMessage2C(MessageInfo msginfo) {
        // A resend request is ignored while a previous one is still running.
        if(reSendTask != null && reSendTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        } else {
        	this.resendMsgInfo = msginfo;
        	reSendTask = new ReSendMessageTask();
        	reSendTask.setListener(reSendMessageTaskListener);
            TaskParams params = new TaskParams();
            reSendTask.execute(params);
        }
	}
	
    private void onBegin(String str) {
    	// Indeterminate and cancelable; the resend listener dismisses it when the task ends.
    	my_dialog = ProgressDialog.show(MessageRecordsActivity.this, "", str, true);
        my_dialog.setCancelable(true);
    }
		
    @Override
	protected void onDestroy() {
        // Stops a running resend and closes the dialog so neither outlives the activity.
        if (reSendTask != null && reSendTask.getStatus() == AsyncTask.Status.RUNNING) {
            reSendTask.cancel(true);
        }
		if (my_dialog != null) {
			my_dialog.cancel();
		}
		super.onDestroy();
	}
    
	/**
	 * Confirmation dialog that keeps the id and smsid lists as they were at click time.
	 */
	class DeleteMessageInfoDialog extends AlertDialog.Builder { 
		private String ids,smsids;
		public DeleteMessageInfoDialog(Context context,String ids,String smsids) { 
			super(context);
			this.ids = ids;
			this.smsids = smsids;
			setTitle(R.string.delete_record);
			setMessage(R.string.sure_delete_selected_msg); 
			initEvent(); 
		}

		public void initEvent() {
			setPositiveButton(com.nd.teamfile.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
			     DaoFactory.getInstance().getMessageInfodao().deleteMessageInfoById(ids);
			     DaoFactory.getInstance().getSmsQueryDetailDAO().deleteSmsQueryDetailById(smsids, GlobalVariable.getInstance().getUid());
			     // Every selected record is dropped; if none remain, the screen leaves delete mode
			     // exactly as leftBtnHandle does and restores the header.
			     groupList.removeAll(romovelist);
			     if(groupList.size()==0){
			    	listView.setAdapter(null);
					listView.addHeaderView(createMessageHeader); 
					listView.setAdapter(adapter);
					rightBtn.setVisibility(View.VISIBLE);
					deletebtn.setVisibility(View.GONE); 
					select_layout.setVisibility(View.GONE);
					adapter.setShowFlag(false);
					showface =1;
					selectall_bt.setChecked(false);
			     }
			     adapter.setSelect(false);
			     romovelist.clear(); 	
			     adapter.notifyDataSetChanged(); 
				}
			});
			setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}); 
		}
	}
	private class ReSendMessageTask extends GenericTask{

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// The stored receiver ids are split on commas into one entry per recipient.
			String[] ids = CommUtil.strBreak(resendMsgInfo.getReceiver_ids(), ",");
			try {
				int msgtype = resendMsgInfo.getMsgtype();
				// A message type of 5 is sent as type 1.
				if (msgtype == 5) {
					msgtype = 1;
				}
				// The body is prefixed with the current user name and a colon, e.g.
				// "<name>:<msg>"; the returned smsid replaces the record's old one.
				String smsid = OapRequestProcessImpl.getInstance().sendsms(msgtype, ids, resendMsgInfo.getReceiveradmit(), (new StringBuilder()).append(GlobalVariable.getInstance().getCurrentUserName()).append(":").append(resendMsgInfo.getMsg()).toString());
				resendMsgInfo.setSmsid(smsid);
			    Log.v(TAG, "smsid: "+smsid);
			} catch (HttpAuthException e) {
				e.printStackTrace();
				// The status code becomes the task message for the listener; the JSON failure
				// below uses "0".
				message = String.valueOf(e.getStatusCode());
				return TaskResult.FAILED;
			} catch (ResponseException e) {
				e.printStackTrace();
				message = String.valueOf(e.getStatusCode());
				return TaskResult.FAILED;
			} catch (HttpServerException e) {
				e.printStackTrace();
				message = String.valueOf(e.getStatusCode());
				return TaskResult.FAILED;
			} catch (HttpException e) {
				e.printStackTrace();
				message = String.valueOf(e.getStatusCode());
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				message = String.valueOf(0);
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
}
