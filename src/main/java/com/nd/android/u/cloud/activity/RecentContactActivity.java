package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.proxy.OnClickListenerProxy;
import com.nd.android.u.chat.ui.adapter.RecentContactAdapter;
import com.nd.android.u.chat.ui.dialog.ContactHandlerDialog;
import com.nd.android.u.oap.sass.R;

/**
 * 最近联系人：主界面的第一页。搜索栏下是最近会话列表，输入关键字时换成搜索结果
 */
public class RecentContactActivity extends NetWarnActivity {

	private ListView recentListView;
	private RecentContactAdapter recentContactAdapter;

	/** 删除最近联系人后刷新列表 */
	private Handler recentHandler = new Handler() {
		public void handleMessage(Message msg) {
			refreshRecentContactList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_contact);
		initComponent();
		initComponentValue();
		initEvent();
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		recentListView = (ListView) findViewById(R.id.recentcontact_list);
		recentContactAdapter = new RecentContactAdapter(this);
		recentListView.setAdapter(recentContactAdapter);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		setActivityTitle(getString(R.string.recent_contact_title));
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		recentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OnClickListenerProxy.getInstance().onItemClick(RecentContactActivity.this, recentContactAdapter, position);
			}
		});
		recentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Contact contact = (Contact) recentContactAdapter.getItem(position);
				new ContactHandlerDialog(RecentContactActivity.this, contact, recentHandler).create().show();
				return true;
			}
		});
		findViewById(R.id.header_btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnClickListenerProxy.getInstance().recentContactRightBtnOnClick(RecentContactActivity.this);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshRecentContactList();
	}

	private void refreshRecentContactList() {
		recentContactAdapter.notifyDataSetChanged();
	}

	/** 关键字为空时回到最近会话列表 */
	@Override
	protected void switchList(boolean bool) {
		super.switchList(bool);
		recentListView.setVisibility(bool ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void hideRecentContactListView() {
		recentListView.setVisibility(View.GONE);
	}

	/** 新消息、删除联系人 */
	@Override
	public void handler_CMD_31() {
		refreshRecentContactList();
	}

	/** 在线状态变化 */
	@Override
	public void handler_CMD_UserStatus() {
		refreshRecentContactList();
	}
}
