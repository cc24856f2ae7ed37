/*
 * Lets the user join an organization either by entering a verification code or by searching for an
 * organization name. The two input sections fold open one at a time. Clicking a section's header
 * or icon sets `type` to 1 (code) or 2 (search), shows that section and hides the other. The
 * confirm button reads `type` to decide which field to check and which screen to start for a
 * result. onActivityResult copies the returned value back into the field if that mode is still
 * open. Back and the left button leave to the login screen or to identity selection, depending on
 * the `loginFrom` launch extra.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.sass.R;

/**
 * 申请加入单位
 */
public class AddOrgActivity extends HeaderActivity {
    private final String TAG = "AddOrgActivity";
    
    //验证码和机构名称的展开或关闭
    private ImageView enterverificodeimgbn = null;
    private ImageView searchorgimgbn = null;
    //验证码和机构名称的提示
    private RelativeLayout enterverificoderelayout = null;
    private RelativeLayout searchorgrelayout = null;
    
    //验证码和机构名称
    private LinearLayout enterverificodelinlayout = null;
    private LinearLayout searchorglinlayout = null;
    
    //验证码和机构名称的文本框
    private EditText verificodetxt = null;
    private EditText searchorgtxt = null;
    
    //验证码和机构名称的确定按钮
    private Button verificodebn =null;
    private Button searchorgbn = null;
    
    //1代表验证码，2代表机构名称搜索
    private int type = 1;
    
    //申请加入组织的意图
    private Intent intent;
    /**
     * Set once in _onCreate from the launching intent, and read only by leftBtnHandle to pick the
     * screen to return to.
     */
    private boolean loginFrom;
    
    /**
     * 身份提交的时候
     */
    private final static int REQUEST_BIND_CAPTURE = 1;
    /**
     * 搜索后的回应接口
     */
    private final static int REQUEST_SEARCH_CAPTURE = 2;
    
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Setup runs only when the base class accepts creation, yet true is returned either way.
		if(super._onCreate(savedInstanceState)){
			setContentView(R.layout.addorganization_layout);
			
			intent = getIntent();
			// A launch without this extra counts as false, so leaving goes to
			// IdentityselectActivity rather than LoginActivity.
			loginFrom = intent.getBooleanExtra("loginFrom", false);
			
			// Order matters: initComponent looks up the views that initEvent then attaches
			// listeners to, and doing it the other way round would throw on null views.
			initComponent();
			initComponentValue();
			initEvent();			
		}
		return true;
	}
	
    /**
     * 控件初始化.
     */
	@Override
	public void initComponent() {
		super.initComponent();
		//图标
		enterverificodeimgbn = (ImageView)this.findViewById(R.id.enterverificodeimgbn);
		searchorgimgbn = (ImageView)this.findViewById(R.id.searchorgimgbn);
		
		//文本框
		verificodetxt = (EditText)this.findViewById(R.id.verificodetxt);
		searchorgtxt = (EditText)this.findViewById(R.id.searchorgtxt);
		
		//按钮
		verificodebn = (Button)this.findViewById(R.id.verificodebn);
		searchorgbn = (Button)this.findViewById(R.id.searchorgbn);
		//布局
		enterverificoderelayout =  (RelativeLayout)this.findViewById(R.id.enterverificodelayout);
		searchorgrelayout = (RelativeLayout)this.findViewById(R.id.searchorglayout);
		
		//主体布局
		enterverificodelinlayout = (LinearLayout)this.findViewById(R.id.enterverificodelinlayout);
		searchorglinlayout = (LinearLayout)this.findViewById(R.id.searchorglinlayout);
		
	}
	
	/**
	 * 控件初始值
	 */
	@Override
	public void initComponentValue() {
		super.initComponentValue();
		titleText.setText(getString(R.string.addorg_title));
		rightBtn.setVisibility(View.GONE);
	}
	
	/** 
     * 初始化事件.
     */
    @Override
    public void initEvent() {
        super.initEvent();
        
        // The header layout and the arrow icon of each section share one listener, so a click on
        // either switches the section.
        enterverificoderelayout.setOnClickListener(imgOnClick);
        searchorgrelayout.setOnClickListener(imgOnClick);
        
        enterverificodeimgbn.setOnClickListener(imgOnClick);
        searchorgimgbn.setOnClickListener(imgOnClick);
        
        verificodebn.setOnClickListener(bnOnClicked);
        searchorgbn.setOnClickListener(bnOnClicked);
        
    }
	//验证码还是机构名称的点击事件
	private View.OnClickListener imgOnClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.enterverificodelayout:
			case R.id.enterverificodeimgbn:
				// Clicking the section that is already open does nothing; it never folds shut.
				// Example: with type 1, clicking the code header changes nothing, while clicking
				// the search header sets type to 2.
				if(type != 1){
					enterverificodelinlayout.setVisibility(View.VISIBLE);
					searchorglinlayout.setVisibility(View.GONE);
					verificodetxt.requestFocus();
					enterverificodeimgbn.setBackgroundResource(R.drawable.icon_down);
					searchorgimgbn.setBackgroundResource(R.drawable.next_to);
					type = 1;
				}
				break;	
			case R.id.searchorglayout:
			case R.id.searchorgimgbn:
				if(type != 2){
					searchorglinlayout.setVisibility(View.VISIBLE);
					enterverificodelinlayout.setVisibility(View.GONE);
					searchorgimgbn.setBackgroundResource(R.drawable.icon_down);
					enterverificodeimgbn.setBackgroundResource(R.drawable.next_to);
					searchorgtxt.requestFocus();
					type = 2;
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	//验证码和机构名称的确定按钮点击事件
	View.OnClickListener bnOnClicked = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (type) {
			case 1:
				// An empty field shows a toast and starts nothing. The text is not trimmed, so
				// whitespace alone passes.
				if(verificodetxt.getText().toString() != null && !verificodetxt.getText().toString().equals("")){
					if(intent == null){
						intent = new Intent();						
					}
					// `intent` is the intent that launched this screen, reused here. The next
					// screen therefore receives its original extras, plus any extra added by an
					// earlier confirm. Only the target class is replaced.
					intent.setClass(AddOrgActivity.this, UserBindActivity.class);
					intent.putExtra("authcodevalue", verificodetxt.getText().toString());
					// The request code lets onActivityResult tell a bind result from a search
					// result.
					startActivityForResult(intent, REQUEST_BIND_CAPTURE);
					
				}else{
					ToastUtils.display(AddOrgActivity.this, R.string.verificode_not_null);
				}
				break;
			case 2:		
				if(searchorgtxt.getText().toString() != null && !searchorgtxt.getText().toString().equals("")){
					if(intent == null){
						intent = new Intent();
					}
					intent.setClass(AddOrgActivity.this, SearchOrgResultActivity.class);
					intent.putExtra("keyword", searchorgtxt.getText().toString());
					startActivityForResult(intent, REQUEST_SEARCH_CAPTURE);
					
				}else{
					ToastUtils.display(AddOrgActivity.this, R.string.unit_name_code_not_null);
				}			
				break;
			default:
				break;
			}
			
		}
		
	};
	
	@Override
	protected void leftBtnHandle() {
		// Both branches finish this activity after starting the next screen, so it is removed from
		// the back stack.
		if(loginFrom){
			Intent intent = new Intent();
	        intent.setClass(this, LoginActivity.class);
	        startActivity(intent);
	        finish();
		} else{
			Intent intent = new Intent();
	        intent.setClass(this, IdentityselectActivity.class);
	        startActivity(intent);
	        finish();
		}		
	}
	

    /**
     * 按下返回键的时候，执行返回操作.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press navigates; held-key repeats (repeat count above 0)
        // skip it and go straight to the base handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            leftBtnHandle();
        }
        return super.onKeyDown(keyCode, event);
    }
	

	   @Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		   super.onActivityResult(requestCode, resultCode, data);
		   // The value a screen returns is applied only if the same mode is still open. If the
		   // user switched sections meanwhile, the result is dropped.
		   if(requestCode == REQUEST_SEARCH_CAPTURE && resultCode == RESULT_OK){
			   String searchorg = data.getCharSequenceExtra("keyword").toString();
			   if(type == 2){
				   searchorgtxt.setText(searchorg);
			   }			   
		   }else if(requestCode == REQUEST_BIND_CAPTURE && resultCode == RESULT_OK){
			   String  verificodestr = data.getCharSequenceExtra("authcodevalue").toString();
			   if(type == 1){
				   verificodetxt.setText(verificodestr);
			   }
		   }
	      	      
	    }
}
