/*
 * Shows the user's bound identities (BindUser items) and lets them switch to one, open unit
 * creation or joining, or go back to login. The list comes from the GlobalVariable cache in
 * onStart. When the cache is empty, SearchUserTask fetches the list in the background, and its
 * listener refreshes the adapter and writes the result back to the cache. Picking an identity
 * sends IMS logout and login commands and shows init_dialog. The result arrives through
 * myprocesslistener, which is registered in initEvent and cleared in onDestroy, and is relayed to
 * mHandler as message 1 (failure) or 2 (success), which dismisses the dialog and navigates.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.proxy.LoginCallbackListener;
import com.nd.android.u.cloud.ui.adapter.IdentityResultAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.menu.GridViewMenu;
import com.nd.android.u.menu.MenuItem;
import com.nd.android.u.menu.MenuItemhelper;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.weibo.GlobalSetting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 选择身份界面
 */
public class IdentityselectActivity extends HeaderActivity{


	/**
	 * Log tag used by the verbose logs in onSearchSuccess and the login callbacks.
	 */
	private final String TAG	= "IdentityselectActivity";
	/**
	 * Identity list shown by the adapter; it may be null. onStart reads it from the global cache
	 * and the background search assigns it.
	 */
	private ArrayList < BindUser > resulList;
	//请稍候对话框
	private ProgressDialog 	m_dialog;
	private ListView 		resultListView          = null;
	private IdentityResultAdapter identityadapter; 	
	private ImageView		identity_bt_refresh;
	private RelativeLayout addidentityimgbn	= null;
	private Button createUnitBtn;
	/**
	 * Kept so searchUserIdentity can refuse to start a second search while one runs, and so
	 * onDestroy can cancel it.
	 */
	private GenericTask mSearchUserTask;
	/**
	 * One click handler for refresh, both create-unit buttons and both join-unit views,
	 * dispatching on the view id.
	 */
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// This refresh id belongs to the chat module's R class, while the other ids come from
			// this module's R.
			case com.nd.android.u.chat.R.id.identity_bt_refresh:
				searchUserIdentity();
				break;
			case R.id.identity_search_org_list_btn_createunit:
			case R.id.search_org_list_btn_createunit: {
				// 跳转至创建单位界面
				Intent intent = new Intent();
				intent.setClass(IdentityselectActivity.this, CreateUnitActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.identity_select_text_join_unit:
			case R.id.addidentityimgbn: {
				// 打开加入单位的网页
				String addUnit = "http://portal.example/m_join?type=91uandroid&h=0";
				new Intent(IdentityselectActivity.this, WebViewActivity.class);
				Bundle bundle = new Bundle();
				GlobalSetting.getSid(IdentityselectActivity.this);
				String url = addUnit;
				// The session id is appended only when a user configuration exists; otherwise the
				// join page opens without it.
				if (GlobalVariable.getInstance().getSysconfiguration() != null) {
					url = url + "&sid=" + GlobalVariable.getInstance().getSysconfiguration().getSessionId();
				}
				String title = getString(R.string.addnewidentity);
				bundle.putString(WebViewActivity.EXTARS_WEBVIEW_URL, url);
				bundle.putString(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, title);
				toActivity(WebViewActivity.class, bundle);
				break;
			}
			default:
				break;
			}
		}
	};
	
    /**
     * Created by showMainMenu, so it stays null until the menu is first opened; onKeyDown and
     * leftBtnHandle check it for null.
     */
    protected PopupWindow menupop;
	/**
	 * Shown while an identity switch is in progress; DialogOnKeyListener sets the global
	 * login-stop flag when back is pressed on it.
	 */
	private ProgressDialog init_dialog;
	
	private LinearLayout createUnitLayout;
	private Button search_org_list_btn_createunit;
	
	/**
	 * True when the intent extra "loginFrom" says the screen was opened from the login flow; back
	 * then returns to LoginActivity instead of just finishing.
	 */
	private boolean loginFrom;
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Views are set up only when the base class reports success, but the method returns true
		// either way.
		if(super._onCreate(savedInstanceState)){
			setContentView(R.layout.identityselect_layout);
			initComponent();
			initComponentValue();
			initEvent();
		}
		return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Both values are re-read on every start, and initEvent runs again so the adapter gets the
		// current list. The adapter built during _onCreate saw resulList null and loginFrom false,
		// because onStart had not yet run.
		loginFrom 	= getIntent().getBooleanExtra("loginFrom", false);
		resulList 	= GlobalVariable.getInstance().getBind_users_list();
		initEvent ();	
		// A network search starts only when nothing is cached, the network is reachable and
		// isBinding holds; a cached list is simply pushed to the adapter.
		if(resulList == null || resulList.size() == 0){
			if(CommUtil.JudgeNetWorkStatus()){
				if(isBinding()){
					searchUserIdentity ();
				}
			}
		}else{
			if(identityadapter != null){
				identityadapter.setGroupList(resulList);
				identityadapter.notifyDataSetChanged();
			}	
		}
		showCreateUnitLayout();
	}
	
	@Override
	public void initComponent() {
		super.initComponent ();
		resultListView = (ListView)findViewById(R.id.search_result_identity_list);		
		// Cache hint 0 (transparent) avoids a dark background while scrolling; dividers are
		// removed.
		resultListView.setCacheColorHint(0); 
		resultListView.setDivider(null);
		identity_bt_refresh = (ImageView)findViewById( com.nd.android.u.chat.R.id.identity_bt_refresh );
		createUnitBtn 		= (Button)findViewById(R.id.identity_search_org_list_btn_createunit);
		//列表尾部附加视图
		LinearLayout getMoreView = (LinearLayout)(LayoutInflater.from(this).inflate(R.layout.search_org_list_foot, null));
		// Because of this footer, list positions can reach past the adapter's item count;
		// listviewItemClickListener ignores those positions.
		resultListView.addFooterView(getMoreView);
		addidentityimgbn		= (RelativeLayout)findViewById(R.id.addidentityimgbn);
		search_org_list_btn_createunit	= (Button)findViewById(R.id.search_org_list_btn_createunit);

		// Built once and reused: onBegin() shows it when an identity is chosen, and mHandler
		// dismisses it on either login outcome.
		init_dialog = new ProgressDialog(this);
		init_dialog.setMessage(getString(R.string.init_logging));
		init_dialog.setIndeterminate(true);
		init_dialog.setCancelable(true);
		init_dialog.setOnKeyListener(new DialogOnKeyListener());
		createUnitLayout	= (LinearLayout) findViewById(R.id.identity_select_layout_no_unit);
	}
	
	
	@Override
	public void initComponentValue() {
		super.initComponentValue ();
		titleText.setText(getString(R.string.identityselect_title)); 
		identity_bt_refresh.setImageResource(R.drawable.refresh);
		identity_bt_refresh.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.GONE);
	}
	
	
	@Override
	public void initEvent() {
		super.initEvent ();
		// The first call creates and attaches the adapter; later calls only swap its list and
		// redraw.
		if(identityadapter == null){
			identityadapter = new IdentityResultAdapter (this,resulList,loginFrom);
			resultListView.setAdapter ( identityadapter );
		}else{
			identityadapter.setGroupList(resulList);
			identityadapter.notifyDataSetChanged();
		}
		identity_bt_refresh.setOnClickListener( mOnClick );
		createUnitBtn.setOnClickListener		(mOnClick);
		resultListView.setOnItemClickListener( listviewItemClickListener);
		addidentityimgbn.setOnClickListener		(mOnClick);
		search_org_list_btn_createunit.setOnClickListener(mOnClick);
        // Receives login results for identity switches. onDestroy sets it back to null so results
        // stop reaching a destroyed activity.
        LoginCallbackListener.setLoginProcessListener(myprocesslistener);
        findViewById(R.id.identity_select_text_join_unit).setOnClickListener(mOnClick);
	}
	
	public void showCreateUnitLayout() {
		// A null or empty list hides the list and shows the no-unit layout with create/join
		// actions. This runs after each start and after every search.
		if(resulList == null || resulList.size() == 0){
			createUnitLayout.setVisibility(View.VISIBLE);
			resultListView.setVisibility(View.GONE);
		}else{
			createUnitLayout.setVisibility(View.GONE);
			resultListView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		
		// Dialogs are cancelled before teardown so no dialog outlives its activity window.
		if (init_dialog != null){
			init_dialog.cancel();
		}
		
		if (m_dialog != null){ 
	    	m_dialog.cancel();
	    }
		// Only a running task is cancelled; cancel(true) also allows the background thread to be
		// interrupted.
		if(mSearchUserTask != null&&mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING ){
			mSearchUserTask.cancel( true );
		}
		
		//清除登录监听回调
        LoginCallbackListener.setLoginProcessListener( null);
		super.onDestroy();
	}

	/**
	 * 获取组织列表
	 */
	public void searchUserIdentity () {
			// A new task starts only when none exists or the last one has stopped, so repeated
			// refresh taps don't stack requests; the task takes no parameters.
			if ( mSearchUserTask == null
					|| mSearchUserTask.getStatus( ) != AsyncTask.Status.RUNNING ) {
				
				mSearchUserTask = new SearchUserTask ( );
				mSearchUserTask.setListener( mSearchUserTaskListener  );
				TaskParams params = new TaskParams ( );
				mSearchUserTask.execute( params );
			} 
	}
	
	private TaskListener mSearchUserTaskListener = new TaskAdapter ( ){

		@Override
		public void onPostExecute ( GenericTask task, TaskResult result ) {
			
			// Any result other than OK shows a fixed failure text rather than the exception
			// message. The empty-list layout is re-evaluated in both cases.
			if(result == TaskResult.OK){
				onSearchSuccess();
			}else
			{
				onSearchFailure(getResources().getString(R.string.search_list_fail));
			}
			showCreateUnitLayout();
		}

		@Override
		public void onPreExecute ( GenericTask task ) {
			onBegin( getResources().getString(R.string.waiting_for_refresh) );
				
		}
		
	};

	/**
	 * Assigns resulList directly from the background thread. When either exception is thrown, the
	 * assignment never happens, so resulList keeps its previous value and the task returns FAILED
	 * with the exception message stored.
	 */
	private class SearchUserTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground ( TaskParams... params ) {

				try {
					resulList = OapRequestProcessImpl.getInstance ().getBindUserList (-1);
				}catch(HttpException e){
					e.printStackTrace();
					message =e.getMessage();
					return TaskResult.FAILED;
				} catch (JSONException e) {
					e.printStackTrace();
					message =e.getMessage();
					return TaskResult.FAILED;
				}
				return TaskResult.OK;		
			
		}
	}
	//判断当前用户是否已绑定
	protected boolean isBinding(){
		// A user counts as bound only if a configuration exists and both the OAP uid and unit id
		// are non-zero.
		UserInfo user = GlobalVariable.getInstance().getSysconfiguration();
		if (user != null && user.getOapUid() != 0 && user.getOapUnitId() != 0) {
			return true;
		} else {
			return false;
		}
	}
	
	private void onSearchSuccess() {
		if(identityadapter == null){
			Log.v(TAG, "identityadapter == null");
			identityadapter = new IdentityResultAdapter (this,resulList,loginFrom);
			resultListView.setAdapter ( identityadapter );
		}else{
			identityadapter.setGroupList(resulList);
			identityadapter.notifyDataSetChanged();
		}
		// Caching the list lets the next onStart show it without a request.
		GlobalVariable.getInstance().setBind_users_list(resulList);
		
		if ( m_dialog != null ){
			m_dialog.dismiss ( );
		}		
	}
	
	private void onBegin(String dialog_text) {
		// Each call creates a new indeterminate dialog with an empty title and replaces m_dialog.
		m_dialog = ProgressDialog.show(this, "", dialog_text, true);
		m_dialog.setCancelable( true );
	}
	
	private void onSearchFailure(String result){
		  
		ToastUtils.display(this,result);
		if ( m_dialog != null ){
			 m_dialog.dismiss ( );
		  } 
	}
	
	/**
	 * Acts only on the first back event, not on auto-repeats. Returning false lets the cancelable
	 * dialog still handle back and close.
	 */
	class DialogOnKeyListener implements DialogInterface.OnKeyListener {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				GlobalVariable.getInstance().setLoginStopFlag(true);
			}
			return false;
		}
	}
	
	private AdapterView.OnItemClickListener listviewItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick( AdapterView< ? > parent,View view,	int position,	long id) 
		{			
			if (position >= identityadapter.getCount()) {
				return;
			}
			BindUser user = (BindUser)identityadapter.getItem(position);
			
			// A tagged item leads back to login. If IMS is online, "clearmem" is passed to
			// LoginActivity; otherwise the login-stop flag is set. IMS is then told to log out and
			// exit, notifications are cleared, LoginActivity is brought to the top with CLEAR_TOP,
			// and this screen finishes.
			if(user.isTag()){
				//先注销现在的身份再返回登录页面去登录其他身份	
				Intent intent = new Intent();
				if(IMSGlobalVariable.getInstance().isOnline()){
					intent.putExtra("clearmem", true);
				}else{
					GlobalVariable.getInstance().setLoginStopFlag( true );
				}
				/**
				 * ims 注销
				 */
				ImsSendCommand.getInstance().sendTellLogoutCode();
				NotificationMsg.getInstance().cancelNotify();
				ImsSendCommand.getInstance().sendDoExitCode();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(IdentityselectActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}else{
				// Any other item switches identity: init_dialog is shown, the current IMS session
				// is logged out and reset, and a login starts with the item's unit id and uid. The
				// outcome comes back later through myprocesslistener.
				onBegin();
				/**
				 * ims 注销
				 */
				ImsSendCommand.getInstance().sendDoLogoutCode();
				ImsSendCommand.getInstance().sendInitLogOffCode();
				ImsSendCommand.getInstance().sendDoLoginCodeByIdentity(String.valueOf(user.getUnitid ()),String.valueOf(user.getUid ()), 1);
			}
		}
	};
	
	
	/**
	 * Forwards results to mHandler, so dialog and navigation work happens in handleMessage:
	 * message 1 on failure (the status code is not passed on) and message 2 on success, with
	 * sExtInfo as obj.
	 */
	protected LoginCallbackListener.ILoginProListener myprocesslistener = new LoginCallbackListener.ILoginProListener() {
		public void onLoginFailProcess(int statuscode) {

			Log.v(TAG, "fail");
			// 停止进度显示
			IdentityselectActivity.this.mHandler.sendEmptyMessage(1);
		}
		
		public void onLoginSucessProcess(String sExtInfo) {
			Log.v(TAG, "success");
			// 停止进度显示
			Message msg = IdentityselectActivity.this.mHandler.obtainMessage();
			msg.what = 2;
			msg.obj = sExtInfo;
			IdentityselectActivity.this.mHandler.sendMessage(msg);
		}
	};
	
	private void onBegin() {
		if (init_dialog != null){
			init_dialog.show();	 
		}
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so it uses the main
	 * looper.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Failure: shows an error toast and dismisses init_dialog, leaving the user on this
			// screen to pick again.
			case 1:
				ToastUtils.display(IdentityselectActivity.this, getString(R.string.oap_login_error));
				super.handleMessage(msg);
				if (init_dialog != null && init_dialog.isShowing()){
					init_dialog.dismiss();
				}
				break;
			case 2:
				// Success: clears notifications and broadcasts ACTION_REFRESH_UNIT with ITEM -1 so
				// the group list drops its selection. It then opens MainFrameActivty with id 0 and
				// CLEAR_TOP, dismisses the dialog and finishes.
				NotificationMsg.getInstance().cancelNotify();
				String sExtInfo = (String)msg.obj;
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				//通知组列表界面清除已选择的组
				Intent i = new Intent(GlobalVariable.ACTION_REFRESH_UNIT);
				i.putExtra("ITEM", -1);
				LocalBroadcastManager.getInstance( IdentityselectActivity.this).sendBroadcast(i);
				Bundle bundle = new Bundle();
				bundle.putInt("id",0);
				intent.putExtras(bundle);
				// 跳转至主界面
				intent.setClass(IdentityselectActivity.this, MainFrameActivty.class);
				IdentityselectActivity.this.startActivity( intent );	
				if (init_dialog != null && init_dialog.isShowing()){
					init_dialog.dismiss();
				}
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// The menu key toggles the popup: it is dismissed if showing, otherwise a new one is
		// built.
		case KeyEvent.KEYCODE_MENU:
			if(menupop != null&&menupop.isShowing()){
				menupop.setFocusable(false);
				menupop.dismiss();
			}else{
				showMainMenu();
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			// Only the first back event is handled here; auto-repeats fall through to the final
			// super call.
			if(event.getRepeatCount()==0){
				if(loginFrom){
					Intent intent = new Intent();
					intent.setClass( this,LoginActivity.class);
					startActivity(intent);
					finish();
					return true;
				}else{
					return super.onKeyDown(keyCode,event);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void leftBtnHandle() {
		// While the menu popup is showing, the header's left button does nothing.
		if(menupop != null&&menupop.isShowing()){
			
		}else{
			if(loginFrom){
				Intent intent = new Intent();
				intent.setClass( this,LoginActivity.class);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
		}
	}

	public void showMainMenu(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View vPopupWindow = inflater.inflate(R.layout.menu_popupwindow, null, false);
		// Menu items are read from a raw resource, and the popup is anchored to the login_foot
		// view.
		List<MenuItem> menuitemList = MenuItemhelper.getInstance().getMenuItemList(R.raw.identityselect_menu);
		View parentView = findViewById(R.id.login_foot);
		menupop = new GridViewMenu(vPopupWindow, parentView, this, menuitemList , onItemClickListener);
	}
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions map to refresh (0), help (1), switch account (2, the same IMS logout
			// sequence as a tagged list item) and exit (3).
			switch(position){
			case 0://查询
				searchUserIdentity();
				break;
			case 1://帮助
				goTo(HelpActivity.class);
				break;
			case 2://切换帐号
				Intent intent = new Intent();
				if(IMSGlobalVariable.getInstance().isOnline()){
					intent.putExtra("clearmem", true);
				}else{
					GlobalVariable.getInstance().setLoginStopFlag( true );
				}
				/**
				 * ims 注销
				 */
				ImsSendCommand.getInstance().sendTellLogoutCode();
				NotificationMsg.getInstance().cancelNotify();
				ImsSendCommand.getInstance().sendDoExitCode();
				// ims 注销完毕
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(IdentityselectActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 3://退出系统
				eixtSys();
				break;
			}
			// Runs for every position, including ones that finish the activity, so the popup is
			// always closed.
			menupop.setFocusable(false);
			menupop.dismiss();
		}
	};	
}
