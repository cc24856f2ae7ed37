/*
 * Shows a schoolmate's profile for the uid passed in the launching intent. It first fills the
 * header, gender and department fields from the cached user. It then starts one background fetch
 * of extra profile details, which are written to the database and the user cache. When that fetch
 * finishes, the view is refreshed, and phone, email and the weibo link are revealed only if the
 * contact-sharing rules allow it. Leaving through the header button or the back key cancels a
 * running fetch and returns the cached user to the caller.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapDepartManager;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.weibo.ui.TweetProfileActivity;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.PersonThirdInfo;

import org.json.JSONObject;

public class SchoolMateContact extends HeaderActivity {

	protected static final String TAG = "SchoolMateContact";
	/**
	 * Stays 0 when the intent carries no "lUid"; gotoTweetProfile refuses to open a profile in
	 * that case.
	 */
	private long m_lUid = 0L;
	private Button m_btnReturn;
	private TextView m_tvHeadTitle;
	private TextView m_tvSex;
	private TextView m_tvNativePlace;
	private LinearLayout m_llAssociation;
	private TextView m_tvMobilePhone;
	private TextView m_tvEmail;
	private RelativeLayout m_rlWeibo;
	private TextView m_tvWeibo;
	private TextView m_tvCollege;
	private TextView m_tvMajor;
	private TextView m_tvCollegeAge;
	
	/**
	 * Written by the background task and read on the UI thread once the task has finished; null
	 * until a fetch returns data.
	 */
	private PersonThirdInfo m_personThirdInfo;
	
	/**
	 * Result of the last fetch converted to an OapUser; reset to null at the start of each fetch
	 * so a failed fetch never re-caches stale data.
	 */
	private OapUser m_userToWrite;
	
	/**
	 * User loaded from the cache at start-up; this instance, not the fetched one, is handed back
	 * in finishActivity.
	 */
	private OapUser m_oapUser;
	protected GenericTask m_getInfoTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The uid must be read before the init methods run, because initComponentValue looks the
		// user up by it.
		m_lUid = getIntent().getLongExtra("lUid", 0);
		initComponent();
		initComponentValue();
		initEvent();
	}

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
	    
	    // The window feature and layout are applied only when the base class accepts creation, but
	    // true is returned either way.
	    if(super._onCreate(savedInstanceState))	    {
    	    requestWindowFeature(Window.FEATURE_NO_TITLE);
    	    setContentView(R.layout.school_mate_contact);
	    }
	    
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		
	    m_btnReturn = (Button)findViewById(R.id.header_btn_left);
	    m_tvHeadTitle = (TextView)findViewById(R.id.header_text_title);
	    m_tvSex = (TextView)findViewById(R.id.xy_contact_tv_sex);
	    m_tvNativePlace = (TextView)findViewById(R.id.xy_contact_native_place);
	    m_llAssociation = (LinearLayout)findViewById(R.id.xy_contact_association);
	    m_tvMobilePhone = (TextView)findViewById(R.id.xy_contact_tx_mobilephone);
	    m_tvEmail = (TextView)findViewById(R.id.xy_contact_tx_email);
	    m_rlWeibo = (RelativeLayout)findViewById(R.id.xy_contact_rl_weibo);
	    m_tvWeibo = (TextView)findViewById(R.id.xy_contact_tv_weibo);
	    m_tvCollege = (TextView)findViewById(R.id.userinfo_ext_text_major);
	    m_tvMajor = (TextView)findViewById(R.id.userinfo_ext_text_class);
	    m_tvCollegeAge = (TextView)findViewById(R.id.userinfo_ext_text_grade);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		
		m_oapUser = UserCacheManager.getInstance().getUser(m_lUid);
		// With no cached user the screen stays at its layout defaults, the weibo row is made
		// unclickable and no fetch is started.
		if(m_oapUser == null){
			m_rlWeibo.setClickable(false);
		}else{
			m_tvHeadTitle.setText(String.format(getResources().getString(R.string.personal_onwer), m_oapUser.getUserName()));
			// Gender 1 maps to male, 0 to secret, and any other value to female.
			m_tvSex.setText(m_oapUser.getGender()==1 ? getString(R.string.male) : (m_oapUser.getGender()==0 ? getString(R.string.secret):getString(R.string.female)));
			
			// Contact details stay hidden until setPersonThirdInfoToView decides they may be
			// shown.
			m_llAssociation.setVisibility(View.GONE);
			
			// One department id feeds three lookups: its superior department fills the college
			// line, its parent department the major line, and the department itself the grade
			// line.
			int nDeptid = OapDepartManager.getInstance().getDeptid(m_lUid);
			m_tvCollege.setText(TextHelper.getFliteStr(OapDepartManager.getInstance().getSuperiorDepartNameByDeptid(nDeptid)));
			m_tvMajor.setText(TextHelper.getFliteStr(OapDepartManager.getInstance().getParentDepartNameByDeptid(nDeptid)));
			m_tvCollegeAge.setText(TextHelper.getFliteStr(OapDepartManager.getInstance().getDepartNameByDeptId(nDeptid)));

			getPersonThirdInfo();
			
		}
		
        
	}
	
	private void getPersonThirdInfo(){
		// A new task is started only if none exists or the previous one is no longer RUNNING, so
		// repeated calls never run two fetches at once.
		if (null == m_getInfoTask || m_getInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
			m_getInfoTask = new GetThirdPersonInfoTask();
			m_getInfoTask.setListener(mGetInfoTaskListener);
			TaskParams params = new TaskParams();
            m_getInfoTask.execute(params);
		}
	}
	
	protected TaskListener mGetInfoTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// A null here means the fetch found nothing, and the cache keeps its old entry.
			if (null != m_userToWrite) {
				UserCacheManager.getInstance().putCache(m_lUid, m_userToWrite);
			}
			setPersonThirdInfoToView();
		}
    };
    
    private void setPersonThirdInfoToView(){
    	if(null != m_personThirdInfo){
    		m_tvHeadTitle.setText(String.format(getResources().getString(R.string.personal_onwer), m_personThirdInfo.getUserName()));
    		// Gender values other than 0, 1 and 2 leave the text set earlier from the cached user.
    		switch(m_personThirdInfo.getGender()){
			case 0:m_tvSex.setText(getString(R.string.secret));break;
			case 1:m_tvSex.setText(getString(R.string.male));break;
			case 2:m_tvSex.setText(getString(R.string.female));break;
    		}
    		m_tvNativePlace.setText(new StringBuilder().append(m_personThirdInfo.getProvince()).append(m_personThirdInfo.getCity()).toString());
    		// Contacts are shown when the open level is 2, or when it is 1 and both following
    		// flags are 1. For example, open level 1 with following 1 and followed_by 0 hides
    		// them.
    		if(2 == m_personThirdInfo.getContackOpen() ||
    		   (1 == m_personThirdInfo.getContackOpen() && 1 == m_personThirdInfo.getFollowing() && 1 == m_personThirdInfo.getFollowed_by())){
    			m_tvMobilePhone.setText(m_personThirdInfo.getMobilephone());
    			m_tvEmail.setText(m_personThirdInfo.getEmail());
    			m_tvWeibo.setText(new StringBuilder().append(m_personThirdInfo.getUserName()).append(getString(R.string.weibo_site)).toString());
    			
                // Clickability is switched on here because initComponentValue switches it off when
                // the user is not cached.
                m_rlWeibo.setClickable(true);
                m_llAssociation.setVisibility(View.VISIBLE);
    		}else{
    			m_llAssociation.setVisibility(View.GONE);
    		}
    	}
    }
    
	
	@Override
	protected void initEvent() {
		super.initEvent();
		
		m_btnReturn.setOnClickListener(detailOnClick);
		m_rlWeibo.setOnClickListener(detailOnClick);
	}
	
	protected View.OnClickListener detailOnClick = new View.OnClickListener() 
	{
		public void onClick(View v) {
			switch (v.getId()) 
			{
			case R.id.header_btn_left:
				finishActivity();
				break;
			case R.id.xy_contact_rl_weibo:
				gotoTweetProfile();
				break;
				default :
					break;
			}
		}
	};
	
	private void finishActivity(){
		// Cancelling first keeps the task from writing into fields of an activity that is
		// finishing.
		if (null != m_getInfoTask && m_getInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			m_getInfoTask.cancel(true);
		}
		Intent intent = new Intent();
		// The user read from the cache at start-up is returned with RESULT_OK, whether or not the
		// fetch updated the cache.
		intent.putExtra("oapUser", m_oapUser);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent event) {
		switch (nKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			// finishActivity runs before the key is passed on to the superclass, so the caller's
			// result is set either way.
			finishActivity();
			break;
		default:
			break;
		}
		return super.onKeyDown(nKeyCode, event);
	}
	
	private void gotoTweetProfile() {
		// Taps arrive before the fetch completes, or when it returned nothing, are ignored.
		if (0 != m_lUid && null != m_personThirdInfo) {
			Intent intent = new Intent(SchoolMateContact.this, TweetProfileActivity.class);
			intent.putExtra("uid", m_lUid);
			intent.putExtra("username", m_personThirdInfo.getUserName());
			startActivity(intent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	protected class GetThirdPersonInfoTask extends GenericTask {   
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
        	m_userToWrite = null;
        	
        	// Runs off the UI thread, and the result goes straight into the activity field that
        	// onPostExecute later reads.
        	m_personThirdInfo = NdWeiboManager.getInstance(SchoolMateContact.this).getPersonThirdInfo(m_lUid);
    		if (null != m_personThirdInfo) {
    			JSONObject jsonToWrite = m_personThirdInfo.getJsonObject();
    			m_userToWrite  = new OapUser(jsonToWrite);
    			// The uid set on the record comes from GlobalVariable, not from m_lUid.
    			m_userToWrite.setUid(GlobalVariable.getInstance().getUid());
    			DaoFactory.getInstance().getOapUserDao().updateUser(m_userToWrite);//写入数据
    		}
    		// OK is reported even when no details came back; onPostExecute tells the two cases
    		// apart through m_personThirdInfo and m_userToWrite.
    		return TaskResult.OK;
        }
	}
}
