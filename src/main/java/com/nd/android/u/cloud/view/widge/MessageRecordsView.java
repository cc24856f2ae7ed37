/*
 * Shows one row of a message-record list and works with its host through the removal list and
 * Handler passed to the constructor. initComponentValue binds a MessageInfo and a mode flag. In
 * normal mode the icon is visible, a tap opens MessageDetailActivity and a long press opens
 * NoteRecordDialog. In selection mode the checkbox is visible and a tap moves the message into or
 * out of the shared list, sending 1 to the Handler on add and 2 on removal. The checked state is
 * also written into the MessageInfo, so the next bind of a reused row restores the checkbox.
 */
package com.nd.android.u.cloud.view.widge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.MessageDetailActivity;
import com.nd.android.u.cloud.bean.MessageInfo;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.ui.dialog.NoteRecordDialog;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

public class MessageRecordsView extends LinearLayout
{
	private Context mcontext;
	
	private TextView nametext;
	
	private TextView msg;

	private TextView sendstatus;
	
	private LinearLayout messagerecords_layout;

	private MessageInfo messageinfo;
	
	private CheckBox record_cb;
	
	/**
	 * Receives what 1 after an add and 2 after a removal, and is handed to NoteRecordDialog.
	 */
	private Handler myHandler;
	
	/**
	 * Owned by the caller and shared across rows; this view only adds and removes its own message.
	 */
	private ArrayList<MessageInfo> romovelist;
	
	/**
	 * True puts the row in selection mode; set on each bind.
	 */
	private boolean isShowFlag;
	
	private ImageButton messageIcon;
	private ImageView im_logo;
	private ImageView message_logo;
	
	public MessageRecordsView(Context context,ArrayList<MessageInfo> romovelist,Handler myHandler) 
	{
		super(context);	
		this.myHandler=myHandler;
		this.romovelist=romovelist;
		mcontext = context;
		
		// Views are inflated once here; initComponentValue only updates them.
		getView();
	}
	
	public void getView() 
	{
		LayoutInflater inflater = LayoutInflater.from(mcontext);
		inflater.inflate(R.layout.message_records_list_item, this, true);
		
		nametext = (TextView) findViewById(R.id.message_records_list_item_usename);
		msg = (TextView) findViewById(R.id.message_records_list_item_msg);
		sendstatus = (TextView) findViewById(R.id.sendstatus);
		im_logo=(ImageView) findViewById(R.id.im_logo);
		message_logo=(ImageView) findViewById(R.id.message_logo);
		record_cb= (CheckBox)findViewById(R.id.record_cb);
		messageIcon=(ImageButton)findViewById(R.id.message_records_img);
		messagerecords_layout=(LinearLayout)findViewById(R.id.messagerecords_layout);
		// The row layout and the icon share both listeners, so tapping or long-pressing either one
		// behaves the same.
		messagerecords_layout.setOnClickListener(myonclicklistener);
		messageIcon.setOnClickListener(myonclicklistener);
		messagerecords_layout.setOnLongClickListener(longclicklistener);
		messageIcon.setOnLongClickListener(longclicklistener);
	}
	
	
	private OnLongClickListener longclicklistener=new OnLongClickListener() 
	{
		
		@Override
		public boolean onLongClick(View v)
		{
			// The dialog opens only while the checkbox is hidden, that is, outside selection mode.
			// Opening it consumes the long press. In selection mode, returning false leaves it
			// unconsumed, so the framework also delivers the click on release.
			if(!record_cb.isShown())
			{
			
				// The dialog gets the currently bound message and the host's Handler.
				AlertDialog noterecorddialog = new NoteRecordDialog(mcontext,messageinfo,myHandler).create();
				noterecorddialog.show();
				return true;
			}
				
			
			return false;
		}
	};
	
	/**
	 * 按钮事件监听
	 */
	protected OnClickListener myonclicklistener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Only the row layout and icon ids are handled; other views fall through without
			// action.
			switch(v.getId()) 
			{
			
				case R.id.messagerecords_layout:
				case R.id.message_records_img:
					
					if(!isShowFlag)
					{
						Intent intent=new Intent();
						// The bound message travels to the detail screen as the "messageinfo"
						// extra.
						intent.putExtra("messageinfo", messageinfo);
						intent.setClass(mcontext, MessageDetailActivity.class);
						mcontext.startActivity(intent);
					}
					else
					{
						// The checkbox state before the toggle decides the direction: checked
						// means remove, unchecked means add. The contains checks keep the shared
						// list free of duplicates and send no message when the list is unchanged.
						if(record_cb.isChecked())
						{
							if(romovelist.contains(messageinfo))
							{
								messageinfo.setCheck(false);
								romovelist.remove(messageinfo);
								myHandler.sendEmptyMessage(2);
							}
							
						}
						else
						{
							if(!romovelist.contains(messageinfo))
							{
								messageinfo.setCheck(true);
								romovelist.add(messageinfo);
								myHandler.sendEmptyMessage(1);
							}
							
						}
						// Flips the checkbox after the list and the model flag have been updated.
						record_cb.toggle();
					}
					
				break;
				
			}
		}
	};
	
	
	/**
	 * Mode and message are stored before the null check, but the views are updated only for a
	 * non-null message.
	 */
	public void initComponentValue(MessageInfo messageinfo,boolean isShowFlag) 
	{
		this.isShowFlag=isShowFlag;
		this.messageinfo=messageinfo;
		if(messageinfo!=null)
		{
			sendstatus.setText(CommUtil.getDateTime(messageinfo.getTime()));
			nametext.setText(messageinfo.getSendtoname());
			msg.setText(messageinfo.getMsg());
			
			if(isShowFlag)
			{
				record_cb.setVisibility(View.VISIBLE);
				messageIcon.setVisibility(View.GONE);
			}
			else
			{
				record_cb.setVisibility(View.GONE);
				messageIcon.setVisibility(View.VISIBLE);
			}
			
			// Restores the selection from the model, because the checkbox itself may still show
			// the state of a previously bound message.
			if(messageinfo.isCheck())
			{
				record_cb.setChecked(true);
			}
			else
			{
				record_cb.setChecked(false);
			}
			// An issuccess value of 100 shows im_logo; any other value shows message_logo.
			if(messageinfo.getIssuccess()==100)
			{
				message_logo.setVisibility(View.GONE);
				im_logo.setVisibility(View.VISIBLE);
				
			}
			else
			{
				message_logo.setVisibility(View.VISIBLE);
				im_logo.setVisibility(View.GONE);
			}
		}
	}
	
}
