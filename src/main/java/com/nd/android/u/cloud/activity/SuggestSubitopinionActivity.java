/*
 * Lets the user type a feedback message of up to 140 characters, send it, and see the list of
 * earlier suggestions. onCreate looks up the views and the length filter in SetCtrl, then InitData
 * binds the adapter to m_suggestInfos and starts GetSuggestTask. The header's right button runs
 * SubmitOpint, which checks the trimmed text and starts SubmitTask. On success, SubmitTask clears
 * both edit boxes and starts a fresh GetSuggestTask. Both tasks send mUid, read once in InitData,
 * and both refresh the same list instance the adapter holds.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.manager.SuggestManager;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.rj.common.suggest.SuggestPro;
import com.nd.rj.common.suggest.entity.SuggestInfo;
import com.nd.rj.common.suggest.view.SuggestListAdapter;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.R;

import java.util.ArrayList;

/**
 * 类名: 用户反馈提交意见界面.
 */
public class SuggestSubitopinionActivity extends HeaderActivity {
	protected EditText m_editSubMessage;	//意见反馈内容编辑框
	protected EditText m_editConti;
	protected TextView m_textViewHit;		//输入次数显示，默认剩余140
	protected ArrayList<SuggestInfo> m_suggestInfos = null;
	protected SuggestListAdapter m_suggestListAdapter = null;
	protected ListView m_SuggestListView;
	
	/**
	 * User id read from GlobalVariable in InitData; both tasks send it, so InitData must run
	 * before either task starts.
	 */
	private long mUid;
	/**
	 * Upper bound for the submitted text, the remaining-count hint and the LengthFilter in SetCtrl.
	 */
	private static final int BLOG_MAX_LEN=140;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.nd.android.u.oap.sass.R.layout.suggest_submitopinion);
        
        // SetCtrl must run before InitData, because InitData sets the adapter on
        // m_SuggestListView, which SetCtrl looks up.
        SetCtrl();
        InitData();
        
        initComponent();
        initEvent();
        titleText.setText(com.nd.android.u.oap.sass.R.string.data_suggestsubitopinion);
        rightBtn.setText(com.nd.android.u.oap.sass.R.string.modify_submit);
        rightBtn.setVisibility(View.VISIBLE);
    }
    
    //初始化对话框控件
    void SetCtrl() {
    	m_textViewHit = (TextView) findViewById(com.nd.android.u.oap.sass.R.id.suggest_submitopinion_textViewHit);
    	m_editSubMessage = (EditText) findViewById(com.nd.android.u.oap.sass.R.id.suggest_submitopinion_edtBlogId);
    	
    	// The watcher recomputes the hint after every edit, so the fixed suggest_remain text set
    	// below is replaced as soon as typing starts.
    	m_editSubMessage.addTextChangedListener(textwatcher);
    	
    	m_editConti = (EditText) findViewById(com.nd.android.u.oap.sass.R.id.suggest_submitopinion_contactId);
    	m_SuggestListView = (ListView) findViewById(com.nd.android.u.oap.sass.R.id.suggest_submitopinion_SuggestList);
    	
    	m_textViewHit.setText(R.string.suggest_remain);
    	//设置最大输入字符长度为140
    	m_editSubMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(BLOG_MAX_LEN)});
    }
    
    //初始化数据
    void InitData() {
    	mUid = GlobalVariable.getInstance().getUid();
    	if( m_suggestInfos == null ) {
    		m_suggestInfos = new ArrayList<SuggestInfo>();
    	}
    	// The adapter shows this one list instance; GetSuggestTask loads into its own list and
    	// copies the result into it in onPostExecute, on failure too.
    	m_suggestInfos.clear();
    	 if (m_suggestListAdapter == null) {
    		 m_suggestListAdapter = new SuggestListAdapter(this, m_suggestInfos);
    	 }
    	 
    	m_SuggestListView.setAdapter(m_suggestListAdapter);
    	
		new GetSuggestTask(this, R.string.suggest_downing).execute();
    }
    

    
    @Override
    public void rightBtnHandle() {
    	SubmitOpint();
    }

	private boolean SubmitOpint() {

		String strSuggest = m_editSubMessage.getText().toString().trim();
		// The text is trimmed first, so a message of only spaces counts as empty and is refused
		// with a toast.
		if( strSuggest.length() < 1) {
			Toast.makeText(this, R.string.suggest_empty, Toast.LENGTH_LONG).show();
			return false;
		}
		
		// Second check of the 140 limit, on the trimmed text; the LengthFilter already caps what
		// the edit box accepts.
		if( strSuggest.length() > BLOG_MAX_LEN ) {
			Toast.makeText(this, R.string.suggest_too_long, Toast.LENGTH_LONG).show();
			return true;
		}
		
		// SubmitTask reads the text from the edit box again itself rather than receiving
		// strSuggest.
		new SubmitTask(this, R.string.suggest_uploading).execute();
		
		return true;
	}
	
	
	private TextWatcher textwatcher = new TextWatcher(){
		public void onTextChanged(CharSequence s, int start, int before, int count){ 
		} 
		public void beforeTextChanged(CharSequence s, int start, int count, int after){ 
			
		} 
		public void afterTextChanged(Editable s){ 
			// Counts the raw, untrimmed length: 25 characters typed gives 140 - 25 = 115 in the
			// hint.
			int ilen = BLOG_MAX_LEN-m_editSubMessage.getText().toString().length();
			String desc = String.format(getString(R.string.suggest_sns_count_hint), ilen);
			m_textViewHit.setText(desc);
		} 
    }; 
    

    
    
    private class GetSuggestTask extends ProgressTask {
    	
		private Context mCtx;
		/**
		 * Private buffer filled by getSuggestList on the worker thread, so the adapter's list is
		 * only changed on the UI thread in onPostExecute.
		 */
		private final ArrayList<SuggestInfo> mLoaded = new ArrayList<SuggestInfo>();
    	public GetSuggestTask(Context context, int msgId) {
    		super(context, msgId);
    		mCtx = context;
    	}

		@Override
		protected void onPostExecute(Integer result) {
			// getSuggestList fills the list from the local store on failure too.
			m_suggestInfos.clear();
			m_suggestInfos.addAll(mLoaded);
			m_suggestListAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected void doSuccess() {
			 m_suggestListAdapter.notifyDataSetChanged();
			 SuggestManager.setSugguestPer(false);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The Integer returned here is the result handed to onPostExecute and then to the base
			// class.
			return SuggestPro.getInstance(SuggestSubitopinionActivity.this).getSuggestList(mCtx, Configuration.SUGGESTPRODID, mUid, mLoaded, true);//获取所有的建议
		}
    }
    
    private class SubmitTask extends ProgressTask {
    	
		private Context mCtx;
    	public SubmitTask(Context context, int msgId) {
    		super(context, msgId);
    		mCtx = context;
    	}

		@Override
		protected void doSuccess() {
			Toast.makeText(SuggestSubitopinionActivity.this, R.string.suggest_success, Toast.LENGTH_LONG).show();
			// Clearing the message also fires the text watcher, which resets the hint to 140
			// remaining.
			m_editSubMessage.setText("");
			m_editConti.setText("");
			
			// Reloads the list so the new suggestion appears; mCtx is the activity passed in from
			// SubmitOpint.
			new GetSuggestTask(mCtx, R.string.suggest_downing).execute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Sends the untrimmed text; its length was checked only in SubmitOpint.
			String suggest = m_editSubMessage.getText().toString();
			return SuggestPro.getInstance(SuggestSubitopinionActivity.this).addNewSuggest(mCtx, mUid, Configuration.SUGGESTPRODID, Configuration.SUGGESTPRODNAME, suggest);
		}
    }
}
