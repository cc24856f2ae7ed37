/*
 * Shows a three-tab contacts screen: a pager backed by ContactFragmentAdapter, with a title
 * indicator that is handed `handler`. The handler reads msg.what as the selected tab index. It
 * stores that index in mCurrentTabId, refreshes that page and shows or hides the add and wall
 * header buttons. Header clicks, the menu key and the options menu all act on mCurrentTabId. The
 * handler_CMD_* overrides react to commands from the base receiver by refreshing one page or the
 * group list. onStart finishes the activity when the global configuration or current user is
 * missing, and onResume skips its refresh in the same case.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.adapter.ContactFragmentAdapter;
import com.nd.android.u.cloud.ui.adapter.MyViewPager;
import com.nd.android.u.oap.sass.R;
import com.viewpagerindicator.TitlePageIndicatorExl;

public class MainActivity extends BaseReceiverFragmentActivity implements View.OnClickListener {
	/**
	 * Set in onCreate before initComponent runs, because initComponent builds the adapter from it;
	 * calling initComponent earlier would pass a null manager.
	 */
	public static FragmentManager fm;
	public Handler[] handlers = new Handler[3];

	@Override
	public void handler_CMD_631() {
		super.handler_CMD_631();
		// Refreshes SECOND_VIEW only, whatever tab is showing.
		adapter.refresh(SECOND_VIEW);
	}

	@Override
	public void handler_CMD_31() {
		// Unlike the other handlers, this one refreshes whichever tab is current and does not call
		// the super version.
		adapter.refresh(mCurrentTabId);
	}

	@Override
	public void handler_CMD_RemoveGroup(Bundle data) {
		super.handler_CMD_RemoveGroup(data);
		adapter.refreshGroupList();
	}

	@Override
	public void handler_CMD_89() {
		// Refreshes FIRST_VIEW whatever tab is showing.
		adapter.refresh(FIRST_VIEW);
	}

	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED() {
		adapter.refreshGroupList();
	}

	/**
	 * The handler compares msg.what against these, and onClick and onKeyDown compare
	 * mCurrentTabId with them.
	 */
	public static final int FIRST_VIEW = 0;
	public static final int SECOND_VIEW = 1;
	public static final int THIRD_VIEW = 2;
	public static final String FIRST_INTENT_TAG = "first";
	public static final String SECOND_INTENT_TAG = "second";
	public static final String THIRD_INTENT_TAG = "third";
	/**
	 * Starts at 0 (FIRST_VIEW) by Java default, so until the handler gets a message every
	 * tab-dependent action behaves as on the first tab.
	 */
	private int mCurrentTabId;
	private ImageView mLeftBtn;
	private ImageView mAddBtn;
	private TextView mTitleText;
	private ImageView mSearchBtn;
	private ImageView mWallBtn;
	public static final int SENDNOTICEAPPID = 15;
	public static final String SENDNOTICEAPPCODE = "2011";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.nd.weibo.R.layout.main);
		fm = getSupportFragmentManager();
		initComponent();
		initEvent();
	}

	private ContactFragmentAdapter adapter;

	protected void initComponent() {
		mLeftBtn = (ImageView) findViewById(R.id.main_header_btn_left);
		// INVISIBLE hides the button but keeps its space in the header layout.
		mLeftBtn.setVisibility(View.INVISIBLE);
		mAddBtn = (ImageView) findViewById(R.id.main_header_btn_add);
		mWallBtn = (ImageView) findViewById(R.id.main_header_wall);
		mWallBtn.setVisibility(View.VISIBLE);
		mSearchBtn = (ImageView) findViewById(R.id.main_header_btn_search);
		mTitleText = (TextView) findViewById(R.id.main_header_text_title);
		adapter = new ContactFragmentAdapter(fm);
		MyViewPager pager = (MyViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TitlePageIndicatorExl indicator = (TitlePageIndicatorExl) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);
		// handleMessage reads msg.what as a tab index, so any message sent through this handler
		// must carry 0, 1 or 2 in what.
		indicator.setmHandler(handler);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	}

	/**
	 * Example: a message with what = 2 sets mCurrentTabId to 2, refreshes page 2, hides the wall
	 * button and shows the add button with bt_add_bg. Any other value is still stored and
	 * refreshed, but leaves both buttons as they were.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mCurrentTabId = msg.what;
			adapter.refresh(msg.what);
			switch (msg.what) {
			case FIRST_VIEW:
				// The image set in the THIRD_VIEW case is not reset here, so after visiting the
				// third tab the add button keeps bt_add_bg.
				mAddBtn.setVisibility(View.VISIBLE);
				mWallBtn.setVisibility(View.VISIBLE);
				break;
			case SECOND_VIEW:
				mAddBtn.setVisibility(View.GONE);
				mWallBtn.setVisibility(View.VISIBLE);
				break;
			case THIRD_VIEW:
				mWallBtn.setVisibility(View.GONE);
				mAddBtn.setVisibility(View.VISIBLE);
				mAddBtn.setImageResource(R.drawable.bt_add_bg);
				break;
			}
		}
	};

	protected void initEvent() {
		mAddBtn.setOnClickListener(this);
		mWallBtn.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
	}

	// 创建菜单项
	public boolean onCreateOptionsMenu(Menu menu) {
		// 创建一个菜单项
		menu.add(getResources().getString(R.string.refresh)).setIcon(
				R.drawable.refresh);
		// The menu holds a single refresh entry, which is why onOptionsItemSelected does not check
		// which item was chosen.
		return super.onCreateOptionsMenu(menu);
	}

	// 菜单键交给当前的页：好友页、单位页、群页弹出各自的菜单
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed and forwarded to the current tab's fragment. Other keys, or a
		// tab id outside 0–2, fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && mCurrentTabId == FIRST_VIEW) {
			adapter.getFriendFragment().onKeyDown();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU && mCurrentTabId == SECOND_VIEW) {
			adapter.getContactFragment().onKeyDown();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU && mCurrentTabId == THIRD_VIEW) {
			adapter.getGroupFragment().onKeyDown();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 对菜单项的监听
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selected item reloads the data of the current tab.
		adapter.refreshData(mCurrentTabId);
		return super.onOptionsItemSelected(item);
	}

	protected void onStart() {
		super.onStart();
		// Without a system configuration or a current user, the screen cannot work, so it closes;
		// otherwise the header title is set on each start.
		if (GlobalVariable.getInstance().getSysconfiguration() == null
				|| GlobalVariable.getInstance().getCurrentUser() == null) {
			finish();
		} else if(GlobalVariable.getInstance().getCurrentUser()!=null){
			mTitleText.setText(R.string.tab_contacts);
		}
	}

	protected void goToActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.main_header_btn_left:
			this.finish();
			break;
		case R.id.main_header_wall:
			// The wall button opens the same screen on FIRST_VIEW and SECOND_VIEW; the handler
			// hides it on THIRD_VIEW.
			if (mCurrentTabId == FIRST_VIEW) {
				goToActivity(WaterFallActivity.class);
			} else if (mCurrentTabId == SECOND_VIEW) {
				goToActivity(WaterFallActivity.class);
			}
			break;
		case R.id.main_header_btn_add:
			// Add opens user search on FIRST_VIEW and group creation on THIRD_VIEW; the handler
			// hides it on SECOND_VIEW.
			if (mCurrentTabId == FIRST_VIEW) {
				goToActivity(SearchUserActivity.class);
			} else if (mCurrentTabId == THIRD_VIEW) {
				goToActivity(CreateGroupActivity.class);
			}
			break;
		// Each tab opens its own search screen: friends, unit members or local groups.
		case R.id.main_header_btn_search:
			if (mCurrentTabId == FIRST_VIEW) {
				goToActivity(SearchMyFriendActivity.class);
			} else if (mCurrentTabId == SECOND_VIEW) {
				goToActivity(SearchUnitMemberActivity.class);
			} else if (mCurrentTabId == THIRD_VIEW) {
				goToActivity(SearchLocalGroupActivity.class);
			}
		default:
			break;
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// Same check as onStart; without a configuration or current user, no page is refreshed.
		if (GlobalVariable.getInstance().getSysconfiguration() == null
				|| GlobalVariable.getInstance().getCurrentUser() == null) {
			return;
		};
		adapter.refresh(mCurrentTabId);
	}
}
