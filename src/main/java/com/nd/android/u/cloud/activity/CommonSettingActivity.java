/*
 * Shows a settings screen whose toggles mirror fields of the shared common config in
 * GlobalVariable, plus the current user's receive-group-messages flag. _onCreate builds it in a
 * fixed order, and each step relies on the one before it: initComponent finds the views,
 * initComponentValue loads the stored values into the toggles, and initEvent attaches one shared
 * click listener. Every click except the receive-period row changes a config value. The whole
 * config is then written through the DAO and ChatModulerParam.initChatFuntionParam is run again.
 * While new-message notification is off, the sound and vibrate rows are greyed and disabled.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.cloud.ChatModulerParam;
import com.nd.android.u.cloud.business.OapGroupPro;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.sass.R;

public class CommonSettingActivity extends HeaderActivity {
	@SuppressWarnings("unused")
	private final String TAG = "SystemConfigActivity";
	private RelativeLayout receive_msg_time_layout = null;
	private RelativeLayout sound_layout = null;
	private ToggleButton sound_cb = null;
	private RelativeLayout group_msg_layout = null;
	private ToggleButton group_msg_cb = null;
	private RelativeLayout new_msg_notification_layout = null;
	private ToggleButton new_msg_notification_cb = null;
	private RelativeLayout touchVibrate_layout = null;
	private ToggleButton touchVibrate_cb = null;
	private RelativeLayout popup_reminder_layout = null;
	private ToggleButton popup_reminder_cb = null;
	private RelativeLayout landscape_mode_layout = null;
	private ToggleButton landscape_mode_cb = null;

	private TextView enable_tx_sound = null; // sound 提醒文字显示状态
	private TextView enable_tx_vibrate = null; // sound 提醒文字显示状态

	private RelativeLayout rlLightReminder = null;

	private ToggleButton cbLightReminder = null;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// The layout and listeners are set up only when the base class accepts creation; true is
		// returned either way.
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.common_setting);
			this.initComponent();
			this.initComponentValue();
			this.initEvent();
		}

		return true;
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		// The header's right button is hidden because each change is stored as soon as it is
		// clicked, with no separate save action.
		titleText.setText(getString(R.string.common_settings));
		rightBtn.setVisibility(View.GONE);

		// Any value other than 1 counts as notifications off, and setEnabled then greys and
		// disables the sound and vibrate rows to match.
		if (GlobalVariable.getInstance().getCommonconfig().getNewmsg_notification() != 1) {
			new_msg_notification_cb.setChecked(false);
			setEnabled(false);
		} else {
			new_msg_notification_cb.setChecked(true);
			setEnabled(true);
		}

		// With no current user the group-message toggle starts unchecked.
		if (GlobalVariable.getInstance().getCurrentUser() != null && GlobalVariable.getInstance().getCurrentUser().getReceivegroupmsg() == 1) {
			group_msg_cb.setChecked(true);
		} else {
			group_msg_cb.setChecked(false);
		}
		// Each toggle is checked when its config value is 1, except the light reminder below.
		sound_cb.setChecked(GlobalVariable.getInstance().getCommonconfig().getSilent() == 1);
		touchVibrate_cb.setChecked(GlobalVariable.getInstance().getCommonconfig().getTouchVibrate() == 1);
		touchVibrate_cb.setChecked(GlobalVariable.getInstance().getCommonconfig().getTouchVibrate() == 1);
		popup_reminder_cb.setChecked(GlobalVariable.getInstance().getCommonconfig().getPopup_reminder() == 1);
		landscape_mode_cb.setChecked(GlobalVariable.getInstance().getCommonconfig().getLandscape_mode() == 1);
		// The light reminder is stored inverted: 0 shows as checked (on) and 1 as unchecked (off).
		cbLightReminder.setChecked(GlobalVariable.getInstance().getCommonconfig().getLightReminder() == 0 ? true : false);
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		// Every view must be found here before initComponentValue and initEvent use it; an id
		// missing from the layout would leave its field null and fail in those later steps.
		receive_msg_time_layout = (RelativeLayout) findViewById(R.id.receive_msg_time_layout);
		sound_layout = (RelativeLayout) findViewById(R.id.sound_layout);
		sound_cb = (ToggleButton) findViewById(R.id.sound_cb);
		group_msg_layout = (RelativeLayout) findViewById(R.id.group_msg_layout);
		group_msg_cb = (ToggleButton) findViewById(R.id.group_msg_cb);
		new_msg_notification_layout = (RelativeLayout) findViewById(R.id.new_msg_notification_layout);
		new_msg_notification_cb = (ToggleButton) findViewById(R.id.new_msg_notification_cb);
		touchVibrate_layout = (RelativeLayout) findViewById(R.id.touchVibrate_layout);
		touchVibrate_cb = (ToggleButton) findViewById(R.id.touchVibrate_cb);
		popup_reminder_layout = (RelativeLayout) findViewById(R.id.popup_reminder_layout);
		popup_reminder_cb = (ToggleButton) findViewById(R.id.popup_reminder_cb);
		landscape_mode_layout = (RelativeLayout) findViewById(R.id.landscape_mode_layout);
		landscape_mode_cb = (ToggleButton) findViewById(R.id.landscape_mode_cb);

		enable_tx_sound = (TextView) findViewById(R.id.enable_tx_sound);
		enable_tx_vibrate = (TextView) findViewById(R.id.enable_tx_vibrate);
		cbLightReminder = (ToggleButton) findViewById(R.id.light_reminder_cb);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		// Each row and its own toggle both get the listener, so a tap on either reaches onClick
		// with a different id.
		receive_msg_time_layout.setOnClickListener(onclicklistener);
		sound_layout.setOnClickListener(onclicklistener);
		sound_cb.setOnClickListener(onclicklistener);
		group_msg_layout.setOnClickListener(onclicklistener);
		group_msg_cb.setOnClickListener(onclicklistener);
		new_msg_notification_layout.setOnClickListener(onclicklistener);
		new_msg_notification_cb.setOnClickListener(onclicklistener);
		touchVibrate_layout.setOnClickListener(onclicklistener);
		touchVibrate_cb.setOnClickListener(onclicklistener);
		popup_reminder_layout.setOnClickListener(onclicklistener);
		popup_reminder_cb.setOnClickListener(onclicklistener);
		landscape_mode_layout.setOnClickListener(onclicklistener);
		landscape_mode_cb.setOnClickListener(onclicklistener);
		
		findViewById(R.id.lightReminder).setOnClickListener(onclicklistener);
		cbLightReminder.setOnClickListener(onclicklistener);
	}

	/**
	 * Serves both the rows and their toggles. A ToggleButton has already flipped itself when
	 * onClick runs, so toggle cases read the new state and only store it. Row cases read the old
	 * state, flip the toggle by hand and store the opposite. For example, tapping sound_layout
	 * while it is checked unchecks it and stores silent 0, while tapping sound_cb while it is
	 * unchecked leaves it checked and stores silent 1.
	 */
	protected View.OnClickListener onclicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			int i = v.getId();
			switch (i) {
			case R.id.receive_msg_time_layout:
				Intent intent = new Intent();
				intent.setClass(CommonSettingActivity.this, ReceiveMsgPeriodActivity.class);
				startActivity(intent);
				// Returns instead of breaking, so opening the receive-period screen skips the
				// config save and chat reinit at the end.
				return;
			case R.id.sound_layout:
				if (sound_cb.isChecked()) {
					FlurryAgent.onEvent("关闭声音提醒");
					sound_cb.setChecked(false);
					GlobalVariable.getInstance().getCommonconfig().setSilent(0);
				} else {
					FlurryAgent.onEvent("开启声音提醒");
					sound_cb.setChecked(true);
					GlobalVariable.getInstance().getCommonconfig().setSilent(1);
				}
				break;
			case R.id.sound_cb:
				// sound_cb was flipped before this ran, so checked here means the user just
				// checked it, and 1 is stored to match the checked-when-1 rule used on load.
				if (sound_cb.isChecked()) {
					FlurryAgent.onEvent("关闭声音提醒");
					GlobalVariable.getInstance().getCommonconfig().setSilent(1);
				} else {
					FlurryAgent.onEvent("开启声音提醒");
					GlobalVariable.getInstance().getCommonconfig().setSilent(0);
				}
				break;
			case R.id.group_msg_layout:
				if (group_msg_cb.isChecked()) {
					FlurryAgent.onEvent("屏蔽群消息");
					group_msg_cb.setChecked(false);
					// Without a current user the toggle still flips, but nothing is saved and
					// OapGroupPro is not called.
					if (GlobalVariable.getInstance().getCurrentUser() != null) {
						GlobalVariable.getInstance().getCurrentUser().setReceivegroupmsg(0);
						GlobalVariable.getInstance().getCurrentUser().save();
						OapGroupPro.getInstance().togleReceiveGroupMsg();
					}
				} else {
					FlurryAgent.onEvent("接收群消息");
					group_msg_cb.setChecked(true);
					if (GlobalVariable.getInstance().getCurrentUser() != null) {
						GlobalVariable.getInstance().getCurrentUser().setReceivegroupmsg(1);
						GlobalVariable.getInstance().getCurrentUser().save();
						OapGroupPro.getInstance().togleReceiveGroupMsg();
					}
				}
				break;
			case R.id.group_msg_cb:
				// Same post-flip rule as sound_cb: checked now means the user chose to receive
				// group messages, so 1 is saved.
				if (group_msg_cb.isChecked()) {
					FlurryAgent.onEvent("接收群消息");
					if (GlobalVariable.getInstance().getCurrentUser() != null) {
						GlobalVariable.getInstance().getCurrentUser().setReceivegroupmsg(1);
						GlobalVariable.getInstance().getCurrentUser().save();
						OapGroupPro.getInstance().togleReceiveGroupMsg();
					}
				} else {
					FlurryAgent.onEvent("屏蔽群消息");
					if (GlobalVariable.getInstance().getCurrentUser() != null) {
						GlobalVariable.getInstance().getCurrentUser().setReceivegroupmsg(0);
						GlobalVariable.getInstance().getCurrentUser().save();
						OapGroupPro.getInstance().togleReceiveGroupMsg();
					}
				}
				break;
			case R.id.new_msg_notification_layout:
				if (new_msg_notification_cb.isChecked()) {
					FlurryAgent.onEvent("关闭接收新消息通知");
					new_msg_notification_cb.setChecked(false);
					// Greying follows the new state: turning notifications off disables the sound
					// and vibrate rows, and turning them on re-enables them.
					setEnabled(false);
					GlobalVariable.getInstance().getCommonconfig().setNewmsg_notification(0);
				} else {
					FlurryAgent.onEvent("接收新消息通知");
					new_msg_notification_cb.setChecked(true);
					setEnabled(true);
					GlobalVariable.getInstance().getCommonconfig().setNewmsg_notification(1);
				}
				break;
			case R.id.new_msg_notification_cb:
				if (new_msg_notification_cb.isChecked()) {
					FlurryAgent.onEvent("关闭接收新消息通知");
					setEnabled(true);
					GlobalVariable.getInstance().getCommonconfig().setNewmsg_notification(1);
				} else {
					FlurryAgent.onEvent("接收新消息通知");
					setEnabled(false);
					GlobalVariable.getInstance().getCommonconfig().setNewmsg_notification(0);
				}
				break;
			case R.id.touchVibrate_layout:
				// Same row pattern as sound_layout: checked before the tap means switching vibrate
				// off, so the toggle is cleared and 0 stored.
				if (touchVibrate_cb.isChecked()) {
					FlurryAgent.onEvent("关闭震动提醒");
					touchVibrate_cb.setChecked(false);
					GlobalVariable.getInstance().getCommonconfig().setTouchVibrate(0);
				} else {
					FlurryAgent.onEvent("开启震动提醒");
					touchVibrate_cb.setChecked(true);
					GlobalVariable.getInstance().getCommonconfig().setTouchVibrate(1);
				}
				break;
			case R.id.touchVibrate_cb:
				if (touchVibrate_cb.isChecked()) {
					FlurryAgent.onEvent("关闭震动提醒");
					GlobalVariable.getInstance().getCommonconfig().setTouchVibrate(1);
				} else {
					FlurryAgent.onEvent("开启震动提醒");
					GlobalVariable.getInstance().getCommonconfig().setTouchVibrate(0);
				}
				break;
			case R.id.popup_reminder_layout:
				if (popup_reminder_cb.isChecked()) {
					FlurryAgent.onEvent("关闭弹窗提醒");
					popup_reminder_cb.setChecked(false);
					GlobalVariable.getInstance().getCommonconfig().setPopup_reminder(0);
				} else {
					FlurryAgent.onEvent("开启弹窗提醒");
					popup_reminder_cb.setChecked(true);
					GlobalVariable.getInstance().getCommonconfig().setPopup_reminder(1);
				}
				break;

			case R.id.popup_reminder_cb:
				if (popup_reminder_cb.isChecked()) {
					FlurryAgent.onEvent("关闭弹窗提醒");
					GlobalVariable.getInstance().getCommonconfig().setPopup_reminder(1);
				} else {
					FlurryAgent.onEvent("开启弹窗提醒");
					GlobalVariable.getInstance().getCommonconfig().setPopup_reminder(0);
				}
				break;

			case R.id.landscape_mode_layout:
				if (landscape_mode_cb.isChecked()) {
					landscape_mode_cb.setChecked(false);
					GlobalVariable.getInstance().getCommonconfig().setLandscape_mode(0);
				} else {
					landscape_mode_cb.setChecked(true);
					GlobalVariable.getInstance().getCommonconfig().setLandscape_mode(1);
				}

				break;
			case R.id.landscape_mode_cb:
				if (landscape_mode_cb.isChecked()) {
					GlobalVariable.getInstance().getCommonconfig().setLandscape_mode(1);
				} else {
					GlobalVariable.getInstance().getCommonconfig().setLandscape_mode(0);
				}
				break;
			// The row and its toggle share this branch; the toggle's own flip is undone first. A
			// checked state means the reminder is on, so turning it off clears any lit
			// notification first, then stores 1 for off.
			case R.id.light_reminder_cb:
				cbLightReminder.toggle();
			case R.id.lightReminder:
				boolean lightReminderStatus = cbLightReminder.isChecked();
				if (lightReminderStatus) {
					NotificationMsg.getInstance().cancelLigthNotify();
				}
				cbLightReminder.setChecked(!lightReminderStatus);
				GlobalVariable.getInstance().getCommonconfig().setLightReminder(lightReminderStatus ? 1 : 0);
				break;
			default:
				break;
			}

			// Reached by every case except the receive-period row, default included, so the whole
			// config is written again even when the clicked view changed nothing.
			DaoFactory.getInstance().getCommonSettingConfigDao().insertCommonSettingConfig(GlobalVariable.getInstance().getCommonconfig());
			ChatModulerParam.initChatFuntionParam();
		}
	};

	/*
	 * sound提醒文字显示变灰
	 */
	private void setEnabled(boolean enabled) {
		// Enabled uses a dark text colour and disabled uses plain grey. The sound and vibrate
		// toggles and rows are also disabled, so taps on them deliver no click while notifications
		// are off. Callers keep this in step with new_msg_notification_cb.
		if (enabled) {
			enable_tx_sound.setTextColor(0xFF3A3F43);
			enable_tx_vibrate.setTextColor(0xFF3A3F43);
		} else {
			enable_tx_sound.setTextColor(Color.GRAY);
			enable_tx_vibrate.setTextColor(Color.GRAY);
		}

		sound_cb.setEnabled(enabled);
		sound_layout.setEnabled(enabled);
		touchVibrate_cb.setEnabled(enabled);
		touchVibrate_layout.setEnabled(enabled);
	}
}
