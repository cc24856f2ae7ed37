package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.proxy.MenuProxy;
import com.nd.android.u.chat.data.proxy.OnClickListenerProxy;
import com.nd.android.u.chat.menu.MenuItem;
import com.nd.android.u.chat.menu.PopGridViewMenu;
import com.nd.android.u.chat.ui.adapter.RecentContactAdapter;
import com.nd.android.u.chat.ui.dialog.ContactHandlerDialog;
import com.nd.android.u.menu.MenuItemhelper;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近联系人：主界面的第一页。搜索栏下是最近会话列表，输入关键字时换成搜索结果
 */
public class RecentContactActivity extends NetWarnActivity {

	private ListView recentListView;
	private RecentContactAdapter recentContactAdapter;
	private PopGridViewMenu popGridViewMenu;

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
		// 外壳在 onResume 之后才把本页重新挂上，列表那时按新数据重排
		recentListView.requestLayout();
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

	/** 菜单键：查找用户、查找组织、清除、返回 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_MENU) {
			return super.onKeyDown(keyCode, event);
		}
		if (popGridViewMenu == null) {
			List<MenuItem> items = new ArrayList<MenuItem>();
			for (com.nd.android.u.menu.MenuItem item : MenuItemhelper.getInstance().getMenuItemList(R.raw.main_recentcontact_menu)) {
				items.add(new MenuItem(items.size(), 0, item.getTitle()));
			}
			popGridViewMenu = new PopGridViewMenu(this, items);
			popGridViewMenu.setPopMenuEventListener(MenuProxy.getInstance().getObtainMenuResInterface()
					.getRecentContactActivityMenuOnItemClickListener(popGridViewMenu, this));
		}
		popGridViewMenu.showMenuWindow(getWindow().getDecorView());
		return true;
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
