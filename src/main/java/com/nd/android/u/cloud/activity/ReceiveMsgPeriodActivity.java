/*
 * Lets the user set a daily time window for receiving messages, plus a switch to receive
 * background messages all day. All of these live in the shared common config from GlobalVariable.
 * initComponentValue shows the saved times and switch state. When the switch is on,
 * setEnabled(false) greys out and disables both time rows. Tapping a time row parses its label
 * back into 24-hour time to seed a TimePickerDialog; a picked time updates the label, the config
 * and the database. Toggling the switch, directly or through its row, flips the stored flag, logs
 * a Flurry event and saves the config.
 */
package com.nd.android.u.cloud.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.sass.R;

import java.util.Calendar;

public class ReceiveMsgPeriodActivity extends HeaderActivity
{
	private final String TAG = "ReceiveMsgPeriodActivity";
	private TextView receive_begin_txt = null;
	private TextView receive_end_txt = null;
	private RelativeLayout receive_begin_ly = null;
	private RelativeLayout receive_end_ly = null;
	private RelativeLayout rec_msg_backgroup_ly  = null;  //全天收后台消息check
	private ToggleButton rec_msg_backgroup_cb = null;       
	/**
	 * Captured once in _onCreate. Its hour and minute seed a picker only when the label is empty,
	 * so that default is the creation time, not the click time.
	 */
	Calendar c;
	protected boolean _onCreate(Bundle savedInstanceState)
	{
		if (super._onCreate(savedInstanceState))
		{
			setContentView(R.layout.receive_msg_period);
			
			c = Calendar.getInstance();
			initComponent();
			initComponentValue();
			initEvent();
		}
		return true;
	}

	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();
		titleText.setText(getString(R.string.receive_msg_time));
		rightBtn.setVisibility(View.GONE);
		
		receive_begin_txt.setText(CommUtil.getHourMinute(GlobalVariable.getInstance().getCommonconfig().getReceivestart_hour(),GlobalVariable.getInstance().getCommonconfig().getReceivestart_minute()));
		receive_end_txt.setText(CommUtil.getHourMinute(GlobalVariable.getInstance().getCommonconfig().getReceiveend_hour(),GlobalVariable.getInstance().getCommonconfig().getReceiveedn_minute()));
		// A flag of 1 means the switch is on and the time rows are locked; any other value leaves
		// them editable.
		if(GlobalVariable.getInstance().getCommonconfig().getRecmsg_background() == 1)
		{
			rec_msg_backgroup_cb.setChecked(true);
			setEnabled(false);
		}
		else
		{
			rec_msg_backgroup_cb.setChecked(false);
			setEnabled(true);
		}
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();
		receive_begin_txt = (TextView)findViewById(R.id.receive_begin_txt);
		receive_end_txt = (TextView)findViewById(R.id.receive_end_txt);
		receive_begin_ly = (RelativeLayout)findViewById(R.id.receive_begin_ly);
		receive_end_ly = (RelativeLayout)findViewById(R.id.receive_end_ly);
		
		rec_msg_backgroup_ly  = (RelativeLayout)findViewById(R.id.rec_msg_backgroup_ly);
		rec_msg_backgroup_cb = (ToggleButton)findViewById(R.id.rec_msg_backgroup_cb);
	}
	
	/**
	 * true gives dark text and enabled rows; false gives grey text and disabled rows, so the time
	 * pickers cannot open.
	 */
	private void setEnabled(boolean flag)
	{
		if(flag)
		{
			 receive_begin_txt.setTextColor(0xff3a3f43); 
			 receive_end_txt.setTextColor(0xff3a3f43); 
		}
		else
		{
			receive_begin_txt.setTextColor(0xff888888); 
			receive_end_txt.setTextColor(0xff888888); 
		}
		receive_begin_ly.setEnabled(flag);
		receive_end_ly.setEnabled(flag);
	}

	@Override
	protected void initEvent()
	{
		super.initEvent();
		rec_msg_backgroup_ly.setOnClickListener(onclicklistener);
		rec_msg_backgroup_cb.setOnClickListener(onclicklistener);
		receive_begin_ly.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				int hour = c.get(Calendar.HOUR_OF_DAY);   
				int minute = c.get(Calendar.MINUTE);
				
				// The label must hold hour:minute, a space, then a marker. Splitting on the space
				// and then on ':' gives the hour and minute.
				if(!TextHelper.isEmpty(receive_begin_txt.getText().toString()))
				{
					String[] strbreak1 = CommUtil.strBreak(receive_begin_txt.getText().toString()," ");
					String[] strbreak = CommUtil.strBreak(strbreak1[0],":");
					hour = CommUtil.parseInt(strbreak[0]);
					minute = CommUtil.parseInt(strbreak[1]);
					// "AM" turns 12 into 0. Any other marker adds 12 unless the hour is 12. For
					// example, "9:30 PM" gives 21:30 and "12:15 AM" gives 0:15.
					if(strbreak1[1].equals("AM"))
					{
						if(hour == 12)
						{
							hour = 0;
						}
					}
					else
					{
						if(hour != 12)
						{
							hour += 12;
						}
					}
					
				}
			    
			    // false asks for a 12-hour picker; the picker still reports hourOfDay on the
			    // 24-hour scale.
			    TimePickerDialog tpd = new TimePickerDialog(ReceiveMsgPeriodActivity.this, new TimePickerDialog.OnTimeSetListener() 
			    {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
					{
		    			receive_begin_txt.setText(CommUtil.getHourMinute(hourOfDay, minute));
		    			// The start time is stored in the config and the whole config is written
		    			// to the database straight away.
		    			GlobalVariable.getInstance().getCommonconfig().setReceivestart_hour(hourOfDay);
		    			GlobalVariable.getInstance().getCommonconfig().setReceivestart_minute(minute);
		    			DaoFactory.getInstance().getCommonSettingConfigDao().insertCommonSettingConfig(GlobalVariable.getInstance().getCommonconfig());
					}
				},hour,minute,false);
			    tpd.show();
			}
		});
		
		receive_end_ly.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int hour = c.get(Calendar.HOUR_OF_DAY);   
				int minute = c.get(Calendar.MINUTE);
				
				// Same parsing as the start row, applied to the end label.
				if(!TextHelper.isEmpty(receive_end_txt.getText().toString()))
				{
					String[] strbreak1 = CommUtil.strBreak(receive_end_txt.getText().toString()," ");
					String[] strbreak = CommUtil.strBreak(strbreak1[0],":");
					hour = CommUtil.parseInt(strbreak[0]);
					minute = CommUtil.parseInt(strbreak[1]);
					if(strbreak1[1].equals("AM"))
					{
						if(hour == 12)
						{
							hour = 0;
						}
					}
					else
					{
						if(hour != 12)
						{
							hour += 12;
						}
					}
				}
			    
			    TimePickerDialog tpd = new TimePickerDialog(ReceiveMsgPeriodActivity.this, new TimePickerDialog.OnTimeSetListener() 
			    {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
					{
						receive_end_txt.setText(CommUtil.getHourMinute(hourOfDay, minute));
						// The end time uses the setReceiveedn_minute setter, matching the getter
						// used in initComponentValue.
						GlobalVariable.getInstance().getCommonconfig().setReceiveend_hour(hourOfDay);
						GlobalVariable.getInstance().getCommonconfig().setReceiveedn_minute(minute);
						DaoFactory.getInstance().getCommonSettingConfigDao().insertCommonSettingConfig(GlobalVariable.getInstance().getCommonconfig());
					}
				},hour,minute,false);
			    tpd.show();
			}
		});
	}
	
	/**
	 * Handles the switch itself and its surrounding row, with both writing the same flag and
	 * Flurry events.
	 */
	protected View.OnClickListener onclicklistener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.rec_msg_backgroup_cb:                //全天接收后台消息
				// the toggle has already flipped its own state when this runs
				if(rec_msg_backgroup_cb.isChecked())
				{
					FlurryAgent.onEvent("\u5168\u5929\u63a5\u6536\u540e\u53f0\u6d88\u606f");
					setEnabled(false);
					GlobalVariable.getInstance().getCommonconfig().setRecmsg_background(1);
				}
				else
				{
					FlurryAgent.onEvent("\u4e0d\u5168\u5929\u63a5\u6536\u540e\u53f0\u6d88\u606f");
					setEnabled(true);
					GlobalVariable.getInstance().getCommonconfig().setRecmsg_background(0);
				}
				break;
				
			case R.id.rec_msg_backgroup_ly:
				// Clicking the row does not change the toggle, so this branch flips it by hand,
				// using the current state to pick the new one.
				if(rec_msg_backgroup_cb.isChecked())
				{
					FlurryAgent.onEvent("\u4e0d\u5168\u5929\u63a5\u6536\u540e\u53f0\u6d88\u606f");
					rec_msg_backgroup_cb.setChecked(false);
					setEnabled(true);
					GlobalVariable.getInstance().getCommonconfig().setRecmsg_background(0);
				}
				else
				{
					FlurryAgent.onEvent("\u5168\u5929\u63a5\u6536\u540e\u53f0\u6d88\u606f");
					rec_msg_backgroup_cb.setChecked(true);
					setEnabled(false);
					GlobalVariable.getInstance().getCommonconfig().setRecmsg_background(1);
				}
				break;
				
			default:
				break;
			}
			// The config is saved after every click, including ones that reach the default case.
			DaoFactory.getInstance().getCommonSettingConfigDao().insertCommonSettingConfig(GlobalVariable.getInstance().getCommonconfig());
		}
	};
	
}
