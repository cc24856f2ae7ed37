/*
 * Shows a custom-layout dialog for editing one text value, typed as phone, email or discussion
 * text. Construction only stores the title, hint, default value and theme. onCreate inflates the
 * layout, wires the three buttons to one click listener and fills the field. Save rejects empty
 * input and checks the phone and email types against a regex. It then hands the text to the
 * registered listener and closes the dialog; if no listener is set, Save does nothing after
 * validation.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.u.oap.sass.R;

import java.util.regex.Pattern;

public class DlgModifyText extends Dialog 
{
	private Context m_context;
	private TextView m_tvTitle;
	private EditText m_etTextValue;
	private Button m_btnCancel;
	private Button m_btnSave;
	private Button m_btnReset;
	private String m_strHint;  //提示信息
	private String m_strDlgTitle;  //对话框名字
	private String m_strDefaultValue;  //默认字符显示
	private boolean m_bNum;  //是否数字
	private OnDlgModifyTextDismissListener m_DismissListener;
	/**
	 * Starts at -1, but the only constructor overwrites it. Values other than the three constants
	 * are checked with the phone pattern, because only TEXT_TYPE_EMAIL selects the email regex.
	 */
	private int m_iTextType = -1;
	
	public static final int TEXT_TYPE_PHONE = 0;
	public static final int TEXT_TYPE_EMAIL = 1;
	public static final int TEXT_TYPE_DISCUSSION = 2;
	
	public DlgModifyText(Context context, int iTextType, String strDlgTitle
							,String strHint, String strDefaultVaule, int Resid)
	{
		// Resid is passed to Dialog as the theme resource.
		super(context, Resid);
		this.m_context = context;
		this.m_iTextType = iTextType;
		this.m_strDlgTitle=strDlgTitle;
		this.m_strHint = strHint;
		this.m_strDefaultValue = strDefaultVaule;
	}
	
	public void setOnAfterDismissListener(OnDlgModifyTextDismissListener dismissListener)
	{
		this.m_DismissListener = dismissListener;
	}
	
	 protected View.OnClickListener clickListener = new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
	            int id = v.getId();
	            switch (id)
	            {
	            case R.id.button_cancel:  //关闭dialog
	                dismiss();
	                break;
	            case R.id.button_reset:  //清空内容
	            	m_etTextValue.setText("");
	            	break;
	            case R.id.button_ok:  //将值传给传入者
	            	//判断输入值是否合法(1、不能空   2、不能非法)
	                String strName = m_etTextValue.getText().toString().trim();
	            	// Emptiness is tested on the trimmed text, so whitespace-only input is
	            	// rejected with the personal_save toast.
	            	if(TextUtils.isEmpty(strName))
	            	{
	            		Toast.makeText(m_context, m_context.getString(R.string.personal_save, m_strHint), Toast.LENGTH_LONG).show();
	            		break;
	            	}
	      
	            	if (m_iTextType != TEXT_TYPE_DISCUSSION)
	            	{
		            	//判断是否合法
		            	String strErrorInfo = m_context.getString(R.string.personal_input, m_strHint);
		            	// Phone means exactly 11 digits starting with 1: an 11-digit string
		            	// beginning with 1 matches, while 10 digits or a leading 2 fail.
		            	String strPhone = "1\\d{10}";
		            	// Email allows lowercase letters, digits, dot, underscore and hyphen
		            	// before the @, then one or more labels each followed by a dot, then a
		            	// final two- or three-letter lowercase part; uppercase letters fail.
		            	String strEmail = "^[0-9a-z._-]+@(([0-9a-z]+)[.])+[a-z]{2,3}$";
		            	String strNeed = m_iTextType == TEXT_TYPE_EMAIL ? strEmail : strPhone;
		            	
	
		    		    Pattern pattern = Pattern.compile(strNeed);  
		    		    // The regex runs on the untrimmed text, so a value with leading or
		    		    // trailing spaces fails here even though it passed the empty check.
		    		    if (!pattern.matcher(m_etTextValue.getText().toString()).matches())
		    		    {
		    	    	   Toast.makeText(m_context, strErrorInfo, Toast.LENGTH_LONG).show();
		    	    	   break;
		    		    }
	            	}
	        	   if (m_DismissListener != null)
	        	   {
	        		  	 getValueAndDismiss();
	        	   }
	            	
	                break;
	            }
	        }
	    };
	    
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    // Must come before setContentView, as Android requires for window features.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.dlg_modify_text);
	    
	    //button初始化
	    m_btnCancel = (Button) findViewById(R.id.button_cancel);
	    m_btnSave = (Button) findViewById(R.id.button_ok);
	    m_btnReset = (Button) findViewById(R.id.button_reset);
	    m_btnCancel.setOnClickListener(clickListener);
	    m_btnSave.setOnClickListener(clickListener);
	    m_btnReset.setOnClickListener(clickListener);
	    
	    //dialog名字
	    m_tvTitle = (TextView) findViewById(R.id.dlg_title);
	    m_tvTitle.setText(this.m_strDlgTitle);
	    
	    //提示字
	    m_etTextValue = (EditText) findViewById(R.id.text_value);
	    m_etTextValue.setHint(m_context.getString(R.string.personal_input, m_strHint));
	    
	    //数字限定
	    if (m_iTextType ==  TEXT_TYPE_PHONE )
	    {
	    	m_etTextValue.setInputType(InputType.TYPE_CLASS_NUMBER);
	    }
	    // 默认文字
	    if (!TextUtils.isEmpty(m_strDefaultValue))
	    {
		    m_etTextValue.setText(m_strDefaultValue);
		    // Places the cursor after the default text.
		    m_etTextValue.setSelection(m_strDefaultValue.length());
	    }
	}
	
   
	
	private void getValueAndDismiss()
	{
		// The listener receives the untrimmed text.
		m_DismissListener.GetTextValue(m_etTextValue.getText().toString());
		dismiss();
	}
	
	public interface OnDlgModifyTextDismissListener
	{
		public void GetTextValue(String strText);
	} 
}
